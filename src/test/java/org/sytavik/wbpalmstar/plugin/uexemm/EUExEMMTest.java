/*
 * Exercises EUExEMM's script-facing methods end to end against the EMMServer started in setUp.
 * Each call goes in by reflection, as a script call would, and its answer is read from the
 * JavaScript the plug-in hands to the EBrowserView. Login, token, certificate, grid and account
 * requests are checked against server answers. Offline paths are forced by removing the active
 * network, and local getters are checked after values are written directly through SharedPrefUtils
 * and EMMUtils.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.sytavik.emm.server.EMMServer;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;

@RunWith(RobolectricTestRunner.class)
public class EUExEMMTest {
    private final Context mApp = RuntimeEnvironment.getApplication();
    private final EBrowserView mView = new EBrowserView();
    private EUExEMM mEMM;

    @Before
    public void setUp() throws Exception {
        EMMServer.start(mApp);
        EUExEMM.onApplicationCreate(mApp);
        mEMM = new EUExEMM(Robolectric.buildActivity(EBrowserActivity.class).setup().get(), mView);
    }

    /** Calls the plug-in method and gives the argument of the named JS callback. */
    private String call(String method, String arg, String callback) throws Exception {
        // Clearing first limits the search to scripts produced by this call. The loop idles the
        // looper and sleeps 10 ms up to 1000 times, about ten seconds.
        mView.scripts.clear();
        // The cast to Object passes the array as the single String[] argument instead of spreading
        // it as varargs.
        EUExEMM.class.getMethod(method, String[].class).invoke(mEMM, (Object) new String[]{arg});
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String js : mView.scripts) {
                if (js.contains("uexEMM." + callback + "(")) {
                    // Takes the text between the first '(' after the first '{' and the last ");}".
                    // For example, a script like "if(x){uexEMM.cbLogin('ok');}" yields 'ok' with
                    // its quotes.
                    return js.substring(js.indexOf('(', js.indexOf('{')) + 1, js.lastIndexOf(");}"));
                }
            }
            Thread.sleep(10);
        }
        fail("no " + callback);
        return null;
    }

    private void setOffline() {
        // A null active network is what switches login and getLoginProperty to their offline
        // paths.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startUpRecordsMainAppAndChecksSignature() {
        // onApplicationCreate in setUp records the main app id both on the root widget and in the
        // "app" preferences.
        assertEquals("zhoudaodriver", EMMAgent.s_rootWgt.m_appId);
        assertEquals("zhoudaodriver", SharedPrefUtils.getString(mApp, "app", "appid"));
        AppStatusVO status = new AppStatusVO();
        status.startReport = true;
        status.isCheckAppSign = true;
        // With signature checking enabled, initApp ends by showing a dialog once the main looper
        // runs.
        EMMAgent.getInstance().setAppStatus(status);
        EMMAgent.getInstance().initApp(mApp, EMMAgent.s_rootWgt, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginProperty() throws Exception {
        // Online, the answer carries the app id, while asking for offline data gives the literal
        // null. Offline, the answer carries isOfflineLogin until the app status flag is cleared,
        // after which it is null again.
        assertTrue(call("getLoginProperty", "{}", "cbGetLoginProperty").contains("zhoudaodriver"));
        assertEquals("null", call("getLoginProperty", "{\"isGetOfflineData\":true}", "cbGetLoginProperty"));
        setOffline();
        assertTrue(call("getLoginProperty", "{}", "cbGetLoginProperty").contains("isOfflineLogin"));
        EMMAgent.getAppStatus().isOfflineLogin = false;
        assertEquals("null", call("getLoginProperty", "{}", "cbGetLoginProperty"));
    }

    @Test
    public void loginOnlineThenOffline() throws Exception {
        String params = "{\"loginName\":\"li\",\"password\":\"pw\"}";
        String answer = call("login", params, "cbLogin");
        assertTrue(answer.contains("accessToken"));
        String token = call("getAccessToken", "{}", "cbGetAccessToken");
        // The token callback quotes its value, so the quotes are stripped before looking for it
        // inside the login answer.
        assertTrue(answer.contains(token.replace("'", "")));
        String saved = SharedPrefUtils.getString(mApp, "loginInfo", "");
        // A repeated successful login rewrites the stored loginInfo, and a login without a
        // password fails.
        call("login", params, "cbLogin");
        assertNotEquals(saved, SharedPrefUtils.getString(mApp, "loginInfo", ""));
        assertTrue(call("login", "{\"loginName\":\"li\"}", "cbLogin").contains("fail"));
        // Offline, the credentials from the earlier online login allow an offline login, and a
        // wrong password gives the offline-login error text.
        setOffline();
        assertTrue(call("login", params, "cbLogin").contains("isOfflineLogin"));
        assertTrue(call("login", "{\"loginName\":\"li\",\"password\":\"x\"}", "cbLogin")
                .contains(EUExUtil.getString("plugin_uexemm_offline_login_error")));
    }

    @Test
    public void certificateLoginQueryAndGrid() throws Exception {
        // A CA login without name and password is a parameter error. With them it succeeds and
        // writes the user's certificate to the path EMMUtils derives from the login name.
        assertTrue(call("login", "{\"isCaAuth\":true}", "cbLogin")
                .contains(EUExUtil.getString("plugin_uexemm_parm_error")));
        assertTrue(call("login", "{\"isCaAuth\":true,\"loginName\":\"wang\",\"password\":\"pw\"}", "cbLogin")
                .contains("accessToken"));
        String certPath = EMMUtils.getCertPathByLoginName(mApp, "wang");
        assertEquals("client certificate of wang", new String(Files.readAllBytes(new File(certPath).toPath())));
        // queryUserCertFile stores the certificate of a user who never logged in and answers with
        // its quoted path.
        String queried = call("queryUserCertFile", "{\"userName\":\"zhao\"}", "cbQueryUserCertFile");
        certPath = EMMUtils.getCertPathByLoginName(mApp, "zhao");
        assertEquals("'" + certPath + "'", queried);
        assertEquals("client certificate of zhao", new String(Files.readAllBytes(new File(certPath).toPath())));
        assertTrue(call("loginGrid", "{\"loginName\":\"li\",\"password\":\"pw\",\"jwtKey\":\"k1\"}", "cbLogin")
                .contains("accessToken"));
        // loginGrid also stores the jwtKey under the main app id.
        assertEquals("k1", EMMUtils.getJwtKeyForAppid(mApp, "zhoudaodriver"));
    }

    @Test
    public void requestsReachServerAndAnswerReachesJs() throws Exception {
        String[][] calls = {{"regist", "cbRegist"}, {"ssoLogin", "cbSsoLogin"},
                {"bindUserRelation", "cbBindUserRelation"}, {"releaseUserRelation", "cbReleaseUserRelation"},
                {"validateCode", "cbValidateCode"}, {"validateBindCode", "cbValidateBindCode"},
                {"boundOtherInfo", "cbBoundOtherInfo"}, {"changePassword", "cbChangePassword"},
                {"valitionJwtToken", "cbValitionJwtToken"}, {"logout", "cbLogout"}};
        for (String[] c : calls) {
            // Each request sends a jwtToken unique to its method, so finding it in the answer
            // shows the server received that method's own parameters.
            String answer = call(c[0], "{\"jwtToken\":\"t-" + c[0] + "\"}", c[1]);
            assertTrue(answer, answer.contains("t-" + c[0]) && answer.contains("\"ok\""));
        }
        assertTrue(call("getVerificationImage", "{}", "cbGetVerificationImage").contains("\"ok\""));
        assertTrue(call("getGridList", "{}", "cbGetGridList").contains("zhoudaodriver"));
    }

    @Test
    public void logoutRemovesTokenAndUnreachableServerFails() throws Exception {
        call("login", "{\"loginName\":\"li\",\"password\":\"pw\"}", "cbLogin");
        call("logout", "{}", "cbLogout");
        // After logout, the token callback gets an empty quoted string.
        assertEquals("''", call("getAccessToken", "{}", "cbGetAccessToken"));
        String url = EMMAgent.getEMMConfig().serverUrl;
        // Nothing listens on port 1 of localhost, so the request fails and the callback carries
        // the network error text. The finally block restores the shared config for later tests.
        EMMAgent.getEMMConfig().serverUrl = "http://127.0.0.1:1";
        try {
            assertTrue(call("regist", "{}", "cbRegist").contains(EUExUtil.getString("plugin_uexemm_network_error_msg")));
        } finally {
            EMMAgent.getEMMConfig().serverUrl = url;
        }
    }

    @Test
    public void localReads() throws Exception {
        // Values are written straight into storage so each getter's callback can be compared with
        // a known quoted string.
        SharedPrefUtils.putString(mApp, "zhoudaodriver", "appParam", "p1");
        SharedPrefUtils.putString(mApp, "zhoudaodriver", "disablePlugins", "uexA");
        SharedPrefUtils.putString(mApp, "zhoudaodriver", "disableWindows", "winB");
        EMMUtils.saveWidgetReportResult(mApp, "zhoudaodriver", "r1");
        EMMUtils.saveTenantAccount(mApp, "t1", false);
        mEMM.outputLogFile(new String[0]);
        assertEquals("'p1'", call("getOnlineParams", "{}", "cbGetOnlineParams"));
        assertEquals("'uexA'", call("getDisablePlugins", "{}", "cbGetDisablePlugins"));
        assertEquals("'winB'", call("getDisableWindows", "{}", "cbGetDisableWindows"));
        assertEquals("'r1'", call("getWidgetReportResult", "{}", "cbGetWidgetReportResult"));
        assertEquals("'t1'", call("getTenantAccount", "{}", "cbGetTenantAccount"));
        assertTrue(call("getWidgetInfo", "{\"appId\":\"sub\",\"version\":\"2\"}", "cbGetWidgetInfo").contains("sub"));
        // Only checks that the soft token is longer than its two quotes.
        assertTrue(call("getSoftToken", "{}", "cbGetSoftToken").length() > 2);
        mEMM.saveGridListInfo(new String[]{"{\"grid\":1}"});
        assertEquals("{\"grid\":1}", SharedPrefUtils.getString(mApp, "emm", "gridListInfo"));
    }

    @Test
    public void fileEncryptAndDecrypt() throws Exception {
        File file = new File(mApp.getFilesDir(), "a.txt");
        Files.write(file.toPath(), "secret".getBytes());
        String path = call("fileEncrypt", "{\"path\":\"file://" + file + "\"}", "cbFileEncrypt");
        assertEquals("'" + file + "'", path);
        assertTrue(!"secret".equals(new String(Files.readAllBytes(file.toPath()))));
        File dst = new File(mApp.getFilesDir(), "b/b.txt");
        // The destination's directory "b" is not created by the test, yet decryption must still
        // write the plaintext there.
        call("fileDecrypt", "{\"srcPath\":\"" + file + "\",\"dstPath\":\"" + dst + "\"}", "cbFileDecrypt");
        assertEquals("secret", new String(Files.readAllBytes(dst.toPath())));
        // A path the plug-in cannot resolve gives an empty quoted answer.
        assertEquals("''", call("fileEncrypt", "{\"path\":\"bad\"}", "cbFileEncrypt"));
    }
}
