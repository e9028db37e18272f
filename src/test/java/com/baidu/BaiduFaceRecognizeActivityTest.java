package com.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaiduFaceRecognizeActivityTest {

    private BaiduFaceRecognizeActivity open() {
        BaiduFaceRecognizeActivity activity = Robolectric.buildActivity(BaiduFaceRecognizeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        return activity;
    }

    @Test
    public void asksForCameraAndReportsTheAnswer() {
        BaiduFaceRecognizeActivity granted = open();
        granted.onRequestPermissionsResult(10000, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertTrue(shadowOf(granted).getResultIntent().getBooleanExtra("grant", false));

        BaiduFaceRecognizeActivity denied = open();
        denied.onRequestPermissionsResult(10000, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertFalse(shadowOf(denied).getResultIntent().getBooleanExtra("grant", true));

        BaiduFaceRecognizeActivity empty = open();
        empty.onRequestPermissionsResult(10000, new String[0], new int[0]);
        assertTrue(empty.isFinishing());
        assertFalse(shadowOf(empty).getResultIntent().getBooleanExtra("grant", true));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BaiduFaceRecognizeActivity already = Robolectric.buildActivity(BaiduFaceRecognizeActivity.class).setup().get();
        assertTrue(already.isFinishing());
        assertTrue(shadowOf(already).getResultIntent().getBooleanExtra("grant", false));
    }
}
