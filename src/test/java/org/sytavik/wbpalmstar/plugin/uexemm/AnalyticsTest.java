/*
 * Checks that analytics events recorded through EUExEMM either reach the EMMServer or stay in
 * local report data, depending on the report strategy and the network type. setUp starts the
 * server and initialises the plug-in for the application. It then builds an activity, shortens
 * SubWidgetAnalyticsThread's interval and clears the server's recorded events and version, so each
 * test starts from an empty log. The tests drive a SubWidgetAnalyticsThread through run, which
 * starts it and waits for a condition, and stop, which asks it to end and joins it.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.sytavik.emm.server.EMMServer;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.SubWidgetAnalyticsThread;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * App id whose stored report data the tests read and write through AnalyticsUtility;
     * EUExEMMTest shows it is the root widget's m_appId.
     */
    private static final String APP = "zhoudaodriver";
    private Activity mActivity;
    private final EBrowserView mView = new EBrowserView();
    private EUExEMM mEMM;

    @Before
    public void setUp() throws Exception {
        EMMServer.start(RuntimeEnvironment.getApplication());
        EUExEMM.onApplicationCreate(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(EBrowserActivity.class).setup().get();
        mEMM = new EUExEMM(mActivity, mView);
        // INTERVAL_TIME is static and is set here before any thread is made, so every thread in
        // these tests uses the short value.
        SubWidgetAnalyticsThread.INTERVAL_TIME = 20;
        EMMServer.events.clear();
        EMMServer.version = null;
    }

    /**
     * Polls up to 500 times, draining the main looper so posted work runs and then sleeping 10 ms,
     * which gives roughly five seconds. The final assertTrue checks once more, so a timeout fails
     * the test instead of passing silently.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Searches the string form of all events the server has received, so a hit means the text
     * appears anywhere in any event.
     */
    private static boolean sent(String text) {
        return EMMServer.events.toString().contains(text);
    }

    /**
     * Builds the one-element JSON argument array that plug-in methods take; the id is pasted in
     * unescaped.
     */
    private void event(String id) {
        mEMM.setEvent(new String[]{"{\"eventId\":\"" + id + "\"}"});
    }

    private SubWidgetAnalyticsThread run(int strategy, Callable<Boolean> done) throws Exception {
        SubWidgetAnalyticsThread thread = new SubWidgetAnalyticsThread(EMMAgent.s_rootWgt, mActivity, strategy);
        thread.start();
        await(done);
        // The extra 100 ms lets the thread finish its current round before the caller checks state
        // or stops it.
        Thread.sleep(100);
        return thread;
    }

    private void stop(SubWidgetAnalyticsThread thread) throws Exception {
        thread.stopSelf();
        // The join is bounded at 2000 ms, so a thread that does not stop cannot hang the test.
        thread.join(2000);
    }

    private void setNetwork(int type) {
        // Makes the shadow ConnectivityManager report a connected network of the given type, which
        // the strategy-3 thread in strategies() responds to.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void eventsReachServerUntilClear() throws Exception {
        // Under report strategy 1, events reach the server directly, with no
        // SubWidgetAnalyticsThread running.
        EMMServer.reportStrategy = 1;
        event("e1");
        mEMM.beginEvent(new String[]{"{\"eventId\":\"e2\",\"type\":\"page\"}"});
        mEMM.endEvent(new String[]{"{\"eventId\":\"e2\"}"});
        mEMM.widgetStartReport(new String[]{"{}"});
        // "duration" shows up only once the begin/end pair for e2 has been reported.
        await(() -> sent("e1") && sent("duration"));
        // After clear, new events must no longer reach the server; the sleeps give any pending
        // send time to land before the negative check.
        EMMAgent.getInstance().clear();
        Thread.sleep(200);
        event("e3");
        Thread.sleep(300);
        assertFalse(sent("e3"));
    }

    @Test
    public void strategies() throws Exception {
        event("none");
        // Strategy -2 leaves the event in local report data, which is what the wait condition
        // looks for.
        stop(run(-2, () -> AnalyticsUtility.getReportData(mActivity, APP).contains("none")));
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        event("mobile");
        // Strategy 3 on a mobile network keeps both events local, so the server log stays empty.
        // Switching to wifi lets the same thread send both, after which local data is the empty
        // string.
        SubWidgetAnalyticsThread wifi = run(3, () -> AnalyticsUtility.getReportData(mActivity, APP).contains("mobile"));
        assertTrue(EMMServer.events.isEmpty());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        await(() -> sent("none") && sent("mobile"));
        stop(wifi);
        assertEquals("", AnalyticsUtility.getReportData(mActivity, APP));

        AnalyticsUtility.saveReportData(mActivity, APP, "stored0\n");
        // Strategy 0 sends data stored before the thread started but keeps events recorded later
        // local.
        SubWidgetAnalyticsThread atStart = run(0, () -> sent("stored0"));
        event("later0");
        await(() -> AnalyticsUtility.getReportData(mActivity, APP).contains("later0"));
        assertFalse(sent("later0"));
        stop(atStart);

        // Strategy 2 starts with no stored report time. Its first round sends the pending later0
        // and records a time, after which later2 stays local.
        assertNull(AnalyticsUtility.getReportTime(mActivity, APP));
        SubWidgetAnalyticsThread daily = run(2, () -> sent("later0"));
        assertNotNull(AnalyticsUtility.getReportTime(mActivity, APP));
        event("later2");
        await(() -> AnalyticsUtility.getReportData(mActivity, APP).contains("later2"));
        assertFalse(sent("later2"));
        stop(daily);
    }

    @Test
    public void saveReportData() {
        AnalyticsUtility.saveReportData(mActivity, APP, "a\n");
        // The three-argument form appends. With a server answer as the fourth argument, status
        // fail keeps the given data as stored data, and status ok returns "success" and empties
        // it.
        AnalyticsUtility.saveReportData(mActivity, APP, "b\n");
        assertEquals("a\nb\n", AnalyticsUtility.getReportData(mActivity, APP));
        AnalyticsUtility.saveReportData(mActivity, APP, "c\na\nb\n", "{\"status\":\"fail\"}");
        assertEquals("c\na\nb\n", AnalyticsUtility.getReportData(mActivity, APP));
        assertEquals("success", AnalyticsUtility.saveReportData(mActivity, APP, "c\n", "{\"status\":\"ok\"}"));
        assertEquals("", AnalyticsUtility.getReportData(mActivity, APP));
    }
}
