/*
 * Drives widgetStartReport through each kind of server answer: nothing to do, an upgrade, a patch,
 * network failure, an app error, disabling with erase, and forced and gray-release updates. It
 * checks the dialogs shown, what is stored and the final cbWidgetStartReport callback. setUp
 * resets every server flag, mounts external storage and clears EMMAgent's mEMM field by reflection
 * before building the activity and plug-in. Dialogs are found by the texts their visible TextViews
 * show and buttons are pressed by text, so the strings must match what the plug-in displays.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.sytavik.emm.server.EMMServer;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.EmmDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.EMMUpgradeUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

@RunWith(RobolectricTestRunner.class)
public class StartReportTest {
    private final Context mApp = RuntimeEnvironment.getApplication();
    private final EBrowserView mView = new EBrowserView();
    private EBrowserActivity mActivity;
    private EUExEMM mEMM;

    @Before
    public void setUp() throws Exception {
        EMMServer.start(mApp);
        EMMServer.version = EMMServer.updateHints = EMMServer.replaceVerUrl = EMMServer.errorInfo = null;
        EMMServer.pkgType = "upgrade";
        EMMServer.forceUpdate = EMMServer.grayRelease = EMMServer.appDisabled = EMMServer.erase = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EUExEMM.onApplicationCreate(mApp);
        // EMMAgent is reached through getInstance, so its mEMM is cleared here rather than left
        // from earlier work.
        ReflectionHelpers.setField(EMMAgent.getInstance(), "mEMM", null);
        mActivity = Robolectric.buildActivity(EBrowserActivity.class).setup().get();
        mEMM = new EUExEMM(mActivity, mView);
    }

    /**
     * Unlike the analytics helper, this one advances the main looper's clock 50 ms per round so
     * delayed posts run, and fails outright after 500 rounds.
     */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private void startReport(String params) {
        mView.scripts.clear();
        mEMM.widgetStartReport(new String[]{params});
    }

    private void awaitCallback() throws Exception {
        await(() -> mView.scripts.stream().anyMatch(js -> js.contains("cbWidgetStartReport(")));
    }

    /**
     * Collects visible TextView texts in tree order, each wrapped in brackets, so a search for
     * "[x]" matches a whole text and not part of a longer one. Hidden views and their children are
     * skipped.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String s = view instanceof TextView ? "[" + ((TextView) view).getText() + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s += texts(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    /** Waits until a showing dialog shows all the texts. */
    private Dialog dialog(String... shown) throws Exception {
        // A one-element array lets the lambda hand the matching dialog out.
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                String all = d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
                if (Arrays.stream(shown).allMatch(t -> all.contains("[" + t + "]"))) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Clicks the first text once a dialog shows all of them. */
    private void click(String... shown) throws Exception {
        // Only the first text is clicked; the rest only identify the dialog. Every touchable
        // TextView with exactly that text gets clicked.
        for (View v : dialog(shown).getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && shown[0].contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
        // Idling runs the handlers the click posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an in-memory zip holding one entry, which the server then serves as a package.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    @Test
    public void nothingToDoStoresAnswerAndCallsBack() throws Exception {
        EMMServer.appParam = "{\"k\":1}";
        EMMServer.disablePlugins = "uexCamera";
        startReport("{}");
        awaitCallback();
        assertEquals("{\"k\":1}", EMMAgent.getInstance().getOnlineParams(mApp, "zhoudaodriver"));
        assertEquals("uexCamera", SharedPrefUtils.getString(mApp, "zhoudaodriver", "disablePlugins"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void upgradeDownloadsResumingThenInstalls() throws Exception {
        // A fixed seed makes the package bytes repeatable.
        byte[] apk = new byte[100000];
        new java.util.Random(1).nextBytes(apk);
        EMMServer.files.put("app.apk", apk);
        EMMServer.version = "2.0";
        EMMServer.pkgUrl = EMMServer.baseUrl + "/files/app.apk";
        EMMServer.updateHints = "修复若干问题";
        // A 40000-byte partial file plus stored update info with a total of 100000 and 40000 done
        // makes the download resume at byte 40000.
        File part = new File(EMMUpgradeUtils.getUpgradeTempFileName(mApp) + ".apk");
        Files.write(part.toPath(), new byte[40000]);
        EMMUpgradeUtils.updateUpdateVO(mApp, part.getPath(), "upgrade", EMMServer.pkgUrl, apk.length, 40000);
        startReport("{}");
        click("立即更新", "舟道司机", "修复若干问题", "稍后更新");
        click("以后再说", "下载完成", "安装升级");
        awaitCallback();
        // The install is started as an activity with the APK mime type.
        Intent install = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] got = Files.readAllBytes(part.toPath());
        // Bytes 0 to 39999 are still the zeros written earlier, and bytes 40000 to 99999 equal the
        // served package's tail, so the download appended instead of rewriting.
        assertArrayEquals(new byte[40000], Arrays.copyOf(got, 40000));
        assertArrayEquals(Arrays.copyOfRange(apk, 40000, apk.length), Arrays.copyOfRange(got, 40000, got.length));

        // With external storage removed, clicking the update text still ends in the callback.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        startReport("{}");
        click("立即更新");
        awaitCallback();
    }

    @Test
    public void patchUnpackedOverWidgetFiles() throws Exception {
        EMMServer.files.put("p.zip", zip("js/index.js", "v2"));
        EMMServer.version = "2.0";
        EMMServer.pkgType = "patch";
        EMMServer.pkgUrl = EMMServer.baseUrl + "/files/p.zip";
        startReport("{}");
        dialog("立即更新");
        Thread.sleep(100);
        // No callback is sent while the update dialog waits; it comes only after the patch is
        // applied.
        assertTrue(mView.scripts.isEmpty());
        click("立即更新");
        awaitCallback();
        // The patch entry is unpacked under files/widget/<appId>, so the widget's file now holds
        // the new content.
        File js = new File(mApp.getFilesDir(), "widget/zhoudaodriver/js/index.js");
        assertEquals("v2", new String(Files.readAllBytes(js.toPath()), "UTF-8"));
    }

    @Test
    public void failureExitAndEraseDialogs() throws Exception {
        String url = EMMAgent.getEMMConfig().serverUrl;
        // The unreachable server produces the network error dialog, and finally restores the URL.
        EMMAgent.getEMMConfig().serverUrl = "http://127.0.0.1:1";
        try {
            startReport("{}");
            click("继续", "网络异常");
        } finally {
            EMMAgent.getEMMConfig().serverUrl = url;
        }
        // An errorInfo answer shows it in a dialog. Clearing it before the retry click lets the
        // retry succeed and the callback arrive.
        EMMServer.errorInfo = "应用未注册";
        startReport("{}");
        dialog("应用未注册", "退出应用");
        EMMServer.errorInfo = null;
        click("重试");
        awaitCallback();

        // For sub app sub1, with erase and disabled set, a data file and a token are planted
        // first.
        File data = new File(mApp.getFilesDir(), "widgetone/apps/sub1/a.txt");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), new byte[1]);
        SharedPrefUtils.putString(mApp, "sub1", "accessToken", "t");
        EMMServer.erase = EMMServer.appDisabled = true;
        EMMServer.replaceVerUrl = "http://example.com/v3";
        startReport("{\"appId\":\"sub1\"}");
        click("前往替代版本", "该应用已被停用");
        // The first button opens replaceVerUrl. The exit button then finishes the activity,
        // deletes the file and token and leaves the progress dialog dismissed.
        assertEquals("http://example.com/v3", shadowOf(mActivity).getNextStartedActivity().getDataString());
        click("退出子应用");
        assertTrue(mActivity.isFinishing());
        assertFalse(data.exists());
        assertNull(SharedPrefUtils.getString(mApp, "sub1", "accessToken"));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));

        // Showing and dismissing the erase dialog from a background thread must leave it hidden
        // once the main looper runs the posted work.
        Thread eraser = new Thread(() -> {
            EmmDialog.showEraseDataDialog(mActivity, "擦除");
            EmmDialog.dismissEraseDataDialog();
        });
        eraser.start();
        eraser.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forcedOrNotAndFailedPatchRetried() throws Exception {
        EMMServer.version = "2.0";
        EMMServer.forceUpdate = true;
        startReport("{}");
        // In the forced-update dialog, the first text kills the process, and the callback still
        // arrives.
        click("退出应用", "立即更新");
        awaitCallback();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        EMMServer.forceUpdate = false;
        EMMServer.grayRelease = true;
        // For a gray release declined while the server is unreachable, the offered version is
        // stored under the grayRelease preferences. It is removed once the server offers no
        // version.
        String url = EMMAgent.getEMMConfig().serverUrl;
        startReport("{}");
        dialog("稍后更新");
        EMMAgent.getEMMConfig().serverUrl = "http://127.0.0.1:1";
        click("稍后更新");
        awaitCallback();
        EMMAgent.getEMMConfig().serverUrl = url;
        assertEquals("2.0", SharedPrefUtils.getString(mApp, "grayRelease", "zhoudaodriver"));
        EMMServer.version = null;
        startReport("{}");
        awaitCallback();
        await(() -> SharedPrefUtils.getString(mApp, "grayRelease", "zhoudaodriver") == null);

        EMMServer.version = "2.0";
        EMMServer.grayRelease = false;
        EMMServer.pkgType = "patch";
        // late.zip is not on the server yet, so the download fails and a retry dialog appears.
        // Adding the file and then retrying completes the patch.
        EMMServer.pkgUrl = EMMServer.baseUrl + "/files/late.zip";
        startReport("{}");
        click("立即更新");
        dialog("下载失败", "以后再说", "重新下载");
        EMMServer.files.put("late.zip", zip("late.txt", "ok"));
        click("重新下载");
        awaitCallback();
        assertTrue(new File(mApp.getFilesDir(), "widget/zhoudaodriver/late.txt").exists());
    }
}
