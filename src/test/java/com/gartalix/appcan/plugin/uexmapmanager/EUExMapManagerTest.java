/*
 * Robolectric tests of the map manager plug-in's script callbacks. Each test builds the plug-in on
 * a page-holding activity and a recording page view. It calls `init`, `start` or `stop` with
 * string parameters: a JSON config or shipping-note array first, then an optional callback id. It
 * then checks the last script the view received, or that the view received none. Calls that should
 * succeed run `init` first with a valid config.
 */
package com.gartalix.appcan.plugin.uexmapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.rendanex.EnterpriseZhoudaoDriver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;

@RunWith(RobolectricTestRunner.class)
public class EUExMapManagerTest {
    /**
     * All four config fields are non-empty.
     */
    private static final String CONFIG = "{\"appId\":\"a\",\"appSecurity\":\"s\",\"enterpriseSenderCode\":\"c\",\"environment\":\"debug\"}";
    private EBrowserView mView;
    private EUExMapManager mPlugin;

    @Before
    public void setUp() {
        // A fresh view per test keeps `scripts` limited to this test's callbacks, which the checks
        // rely on.
        mView = new EBrowserView();
        // `setup()` takes the activity through its start-up lifecycle before the plug-in gets it
        // as context.
        mPlugin = new EUExMapManager(Robolectric.buildActivity(EBrowserActivity.class).setup().get(), mView);
    }

    private static String notes(String number) {
        // Example: `notes("S2")` gives `[{"shippingNoteNumber":"S2","serialNumber":"0000"}]`.
        return "[{\"shippingNoteNumber\":\"" + number + "\",\"serialNumber\":\"0000\"}]";
    }

    /**
     * Matches what `callbackToJs` writes for one string argument with no further callbacks.
     * Example: id 3, status 0 gives `javascript:uexCallback.callback(3,0,"{\"status\":0}");`.
     */
    private void assertLast(int id, int status) {
        assertEquals("javascript:uexCallback.callback(" + id + ",0,\"{\\\"status\\\":" + status + "}\");",
                mView.scripts.get(mView.scripts.size() - 1));
    }

    @Test
    public void onApplicationCreatePostsKeepAliveNotification() {
        Application app = RuntimeEnvironment.getApplication();
        EUExMapManager.onApplicationCreate(app);
        // Checks only the first notification posted.
        Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("舟道司机", shadowOf(n).getContentTitle());
        assertEquals("定位工作中", shadowOf(n).getContentText());
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
    }

    @Test
    public void initCallsBackSuccess() {
        mPlugin.init(new String[]{CONFIG, "1"});
        assertLast(1, 0);
    }

    @Test
    public void startCallsBackSuccess() {
        // No callback id is given here, so only the `start` callback is expected.
        mPlugin.init(new String[]{CONFIG});
        mPlugin.start(new String[]{notes("S1"), "2"});
        assertLast(2, 0);
    }

    @Test
    public void stopCallsBackSuccessOnceForARunningNote() {
        mPlugin.init(new String[]{CONFIG});
        mPlugin.start(new String[]{notes("S2"), "2"});
        mPlugin.stop(new String[]{notes("S2"), "3"});
        assertLast(3, 0);
        // Stopping the same note again is expected to fail, with status -1.
        mPlugin.stop(new String[]{notes("S2"), "4"});
        assertLast(4, -1);
    }

    @Test
    public void malformedConfigOrNotesCallBackFailure() {
        // A config cut off after `{appId` is not valid JSON.
        mPlugin.init(new String[]{"{appId", "5"});
        assertLast(5, -1);
        mPlugin.init(new String[]{CONFIG});
        mPlugin.start(new String[]{"[{]", "6"});
        assertLast(6, -1);
    }

    @Test
    public void missingParamsOrBadCallbackIdCallNothingBack() {
        // The final assertion checks only that no script was posted. It does not check whether any
        // of these calls took effect.
        mPlugin.init(new String[0]);
        mPlugin.init(new String[]{CONFIG, ""});
        mPlugin.start(new String[]{notes("S4")});
        mPlugin.start(new String[]{notes("S4"), "x"});
        mPlugin.stop(new String[]{notes("S4"), ""});
        assertTrue(mView.scripts.isEmpty());
    }
}
