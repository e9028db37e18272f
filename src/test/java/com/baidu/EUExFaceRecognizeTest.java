package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.baidu.idl.facelive.api.FaceLiveManager;
import com.baidu.idl.facelive.api.entity.FaceLiveConfig;
import com.baidu.idl.facelive.api.entity.FaceLivenessType;
import com.baidu.model.LivenessVsIdcardResult;
import com.baidu.util.FaceException;
import com.baidu.util.PoliceCheckResultParser;

import java.util.Arrays;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;

@RunWith(RobolectricTestRunner.class)
public class EUExFaceRecognizeTest {
    private static final String PARAMS = "{\"access_token\":\"t\",\"name\":\"张三\",\"id_card\":\"110101199001011234\"}";
    private EBrowserActivity activity;
    private EBrowserView view;
    private EUExFaceRecognize plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(EBrowserActivity.class).setup().get();
        view = new EBrowserView();
        plugin = new EUExFaceRecognize(activity, view);
    }

    private void grantCamera() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private void answerPermissionScreen(boolean grant) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BaiduFaceRecognizeActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1638, asked.requestCode);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("grant", grant));
    }

    @Test
    public void initBaiduSdkLogsBothRefusals() {
        plugin.plugin_initBaiduSdk(new String[0]);
        assertTrue(ShadowLog.getLogsForTag("ocr callback").get(0).msg.startsWith("resultCode:110,"));
        assertTrue(ShadowLog.getLogsForTag("init callback").get(0).msg.startsWith("resultCode:2,"));
    }

    @Test
    public void startOcrToastsTheSdkAnswer() {
        plugin.plugin_startOcr(new String[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("110:no OCR access token"));
        assertTrue(view.scripts.isEmpty());
    }

    @Test
    public void getPermissionOpensTheScreenAndReportsTheAnswer() {
        plugin.plugin_getPermission(new String[0]);
        answerPermissionScreen(false);
        assertEquals("权限申请被拒绝", ShadowToast.getTextOfLatestToast());
        plugin.plugin_getPermission(new String[0]);
        answerPermissionScreen(true);
        assertEquals("实名信息错误请重试！", ShadowToast.getTextOfLatestToast());
        grantCamera();
        plugin.plugin_getPermission(new String[0]);
        assertEquals("已授予相机权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startFaceRecognizeResumesAfterGrantAndReportsTheResult() {
        plugin.plugin_initBaiduSdk(new String[0]);
        plugin.plugin_startFaceRecognize(new String[]{PARAMS});
        assertTrue(view.scripts.isEmpty());
        grantCamera();
        answerPermissionScreen(true);
        assertEquals(1, view.scripts.size());
        assertTrue(view.scripts.get(0).contains("uexFaceRecognize.onRecognizeResult('{\"status\":0,\"msg\":\"SDK本地错误码:2:licence refused"));
        FaceLiveConfig config = FaceLiveManager.getInstance().getFaceConfig();
        assertEquals(0.5f, config.blurness, 0);
        assertEquals(FaceLivenessType.ACTIONLIVENESS, config.livenessType);
        assertEquals(Arrays.asList("Eye", "Mouth"), config.livenessModel.actionList);
        assertEquals(2, config.livenessModel.actionRandomNumber);
    }

    @Test
    public void startFaceRecognizeStopsOnAnEmptyField() {
        grantCamera();
        plugin.plugin_startFaceRecognize(new String[]{"{\"name\":\"张三\",\"id_card\":\"1\"}"});
        assertEquals("access_token 为空", ShadowToast.getTextOfLatestToast());
        plugin.plugin_startFaceRecognize(new String[]{"{\"access_token\":\"t\",\"id_card\":\"1\"}"});
        assertEquals("姓名 为空", ShadowToast.getTextOfLatestToast());
        plugin.plugin_startFaceRecognize(new String[]{"{\"access_token\":\"t\",\"name\":\"张三\",\"id_card\":\"\"}"});
        assertEquals("身份证号 为空", ShadowToast.getTextOfLatestToast());
        assertTrue(view.scripts.isEmpty());
    }

    @Test
    public void parserRules() throws Exception {
        PoliceCheckResultParser parser = new PoliceCheckResultParser();
        LivenessVsIdcardResult ok = parser.parse("{\"error_code\":0,\"result\":{\"score\":88.5,\"risk_level\":3,\"idcard_image\":\"img\"}}");
        assertEquals(88.5, ok.getScore(), 0);
        assertEquals(3, ok.getRiskLevel());
        assertEquals("img", ok.getIdcardImage());
        try {
            parser.parse("{\"error_code\":222356,\"error_msg\":\"blurred\",\"result\":null}");
            fail();
        } catch (FaceException e) {
            assertEquals(222356, e.getErrorCode());
            assertEquals("blurred", e.getMessage());
        }
        assertNull(parser.parse("{\"error_code\":0,\"result\":null}"));
        try {
            parser.parse("{\"error_code\":");
            fail();
        } catch (JSONException expected) {
        }
    }
}
