/*
 * A Robolectric test that loads the plug-in class named by a system property, does the engine's
 * part around it and prints each effect it can observe as a tagged line. run drives the sequence.
 * After every step, settle moves the main looper forward and then calls print. print reports only
 * what is new since its last run: it keeps counters for scripts, toasts and notifications and a
 * map holding each dialog's last text. click and answerStartedActivities work on what earlier
 * steps left behind, so they see only dialogs and activities that already exist.
 */
package org.sytavik.wbpalmstar.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;

/**
 * The example host: does the engine's part for one plug-in under Robolectric and prints what follows.
 * <pre>
 * mvn -q test -Dtest=ExampleHost -Dplugin=CLASS -Dcall='method|arg|arg' [-Dcall2=... -Dcall3=...]
 *     [-Dgrant=PERMISSION,...] [-Danswer=granted|denied] [-Dwait=SECONDS]
 * </pre>
 * It calls the plug-in's static onApplicationCreate hook, creates the plug-in in an EBrowserActivity,
 * calls each method with its arguments as String[], and after each call lets the main looper and
 * background work run for "wait" seconds (default 2); a dialog is printed again when its texts
 * change. The pseudo-call "click|TEXT" clicks the view showing TEXT in a shown dialog. For EUExEMM it
 * starts the EMM server stand-in first (see README). With "answer", a permission that a started
 * activity asks for is answered and that activity's result is handed back to the plug-in, as the
 * system would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * The Robolectric application: permissions are granted on it, and toasts, the notification
     * manager and plain started activities are read from its shadow.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private EBrowserActivity mActivity;
    private EBrowserView mView;
    /**
     * Counts of scripts, toasts and notifications already printed; print resumes from these
     * indices, so each entry of those growing lists is printed once.
     */
    private int mScripts, mToasts, mNotifications;
    /**
     * Last text printed per dialog. A dialog whose label goes from " [Loading]" to " [Done]" is
     * printed twice, and an unchanged dialog is not printed again.
     */
    private final java.util.Map<Dialog, String> mDialogs = new java.util.HashMap<>();

    @Test
    public void run() throws Exception {
        // Without -Dplugin the property is null and the test fails here, before anything runs.
        Class<?> pluginClass = Class.forName(System.getProperty("plugin"));
        String grant = System.getProperty("grant", "");
        if (!grant.isEmpty()) {
            // Given "-Dgrant=A,B", both permissions are granted before the hook runs, so
            // permission checks in onApplicationCreate already pass.
            shadowOf(mApp).grantPermissions(grant.split(","));
        }
        // Starting the EMM server and mounting external storage happen before onApplicationCreate,
        // so the hook already sees both.
        if (pluginClass.getSimpleName().equals("EUExEMM")) {
            org.sytavik.emm.server.EMMServer.start(mApp);
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        }
        try {
            // The hook is looked up as a public static method taking a Context and invoked with a
            // null receiver. A missing hook is only reported; an exception thrown inside it fails
            // the test.
            pluginClass.getMethod("onApplicationCreate", Context.class).invoke(null, mApp);
        } catch (NoSuchMethodException e) {
            System.out.println("(no onApplicationCreate)");
        }
        // setup() takes the activity through its creation and resume, so the plug-in gets a live
        // activity as its context.
        mActivity = Robolectric.buildActivity(EBrowserActivity.class).setup().get();
        mView = new EBrowserView();
        // The plug-in needs a public (Context, EBrowserView) constructor.
        Object plugin = pluginClass.getConstructor(Context.class, EBrowserView.class).newInstance(mActivity, mView);
        // Effects of the hook and the constructor are printed before the first call.
        settle();
        // Properties are read as call, call2, call3 and so on. The loop stops at the first missing
        // number, so setting call and call3 without call2 runs only call.
        for (int i = 1; System.getProperty(i == 1 ? "call" : "call" + i) != null; i++) {
            // The limit -1 keeps trailing empty fields: "login|{}|" gives parts ["login","{}",""],
            // so the method receives two arguments, the second being "".
            String[] parts = System.getProperty(i == 1 ? "call" : "call" + i).split("\\|", -1);
            String[] args = new String[parts.length - 1];
            System.arraycopy(parts, 1, args, 0, args.length);
            System.out.println("CALL: " + String.join(" | ", parts));
            // "click" is taken as the pseudo-call, so a plug-in method of that name cannot be
            // reached this way.
            if ("click".equals(parts[0])) {
                click(args[0]);
            } else {
                // The method is found by name with exactly one String[] parameter. The cast to
                // Object passes the array as that single argument instead of spreading it as
                // varargs.
                pluginClass.getMethod(parts[0], String[].class).invoke(plugin, (Object) args);
            }
            settle();
            // This runs after settle, so activities started for a result during the call are
            // already queued.
            answerStartedActivities();
        }
    }

    private void settle() throws InterruptedException {
        // wait is read in seconds as a double: "-Dwait=0.5" gives 500 ms, about 25 rounds, and
        // "-Dwait=0" prints at once.
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("wait", "2")) * 1000);
        while (System.currentTimeMillis() < end) {
            // idleFor advances the paused main looper's clock by 20 ms and runs the messages that
            // fall due. The real sleep gives background threads time, so looper time roughly
            // follows wall time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        print();
    }

    private void print() {
        List<String> scripts = mView.scripts;
        for (; mScripts < scripts.size(); mScripts++) {
            System.out.println("JS: " + scripts.get(mScripts));
        }
        List<Toast> toasts = shadowOf(mApp).getShownToasts();
        for (; mToasts < toasts.size(); mToasts++) {
            // The toast's text is read by reflection from the shadow's "text" field.
            System.out.println("TOAST: " + ReflectionHelpers.getField(shadowOf(toasts.get(mToasts)), "text"));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            StringBuilder texts = new StringBuilder();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            // put returns the previous text, or null for a dialog not seen before, so both new
            // dialogs and changed texts are printed.
            if (!texts.toString().equals(mDialogs.put(dialog, texts.toString()))) {
                System.out.println("DIALOG:" + texts);
            }
        }
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        for (; mNotifications < notifications.size(); mNotifications++) {
            Notification n = notifications.get(mNotifications);
            System.out.println("NOTIFICATION: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " / icon " + n.getSmallIcon().getResId());
        }
        Intent started;
        // getNextStartedActivity removes each intent from the queue, so every started activity is
        // printed once.
        while ((started = shadowOf(mApp).getNextStartedActivity()) != null) {
            System.out.println("ACTIVITY: " + started);
        }
    }

    /**
     * Walks the tree depth first and skips invisible or gone subtrees entirely. A title "Login"
     * and a button "OK" give " [Login] [OK]", because buttons are TextViews too.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Only dialogs still showing are searched, in the order the shadow returns them, and the first
     * touchable TextView whose text matches exactly is clicked. With no match, a note is printed
     * and the run goes on.
     */
    private void click(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                for (View view : dialog.getWindow().getDecorView().getTouchables()) {
                    // contentEquals compares characters, so styled text still matches plain TEXT.
                    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                        view.performClick();
                        return;
                    }
                }
            }
        }
        System.out.println("(nothing shows " + text + ")");
    }

    /** Answers the permission request of each activity started for result and hands its result back. */
    private void answerStartedActivities() throws Exception {
        // Without -Danswer the loop never runs, and activities started for a result stay queued.
        String answer = System.getProperty("answer");
        ShadowActivity.IntentForResult started;
        while (answer != null && (started = shadowOf(mActivity).getNextStartedActivityForResult()) != null) {
            // An intent with no component names no class to build, so it is taken from the queue
            // and dropped.
            if (started.intent.getComponent() == null) {
                continue;
            }
            System.out.println("ACTIVITY FOR RESULT " + started.requestCode + ": " + started.intent);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
            // The child is built with the original intent; its setup runs its own lifecycle, where
            // it may ask for permissions.
            Activity child = Robolectric.buildActivity(cls, started.intent).setup().get();
            // Only the child's last permission request is answered.
            ShadowActivity.PermissionsRequest request = shadowOf(child).getLastRequestedPermission();
            if (request != null) {
                boolean granted = "granted".equals(answer);
                // Every requested permission gets the same answer, and any value other than
                // "granted" counts as denied, for example "-Danswer=no".
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (granted) {
                    // Granting also on the application makes later permission checks see the
                    // grant, not just the callback.
                    shadowOf(mApp).grantPermissions(request.requestedPermissions);
                }
                System.out.println("PERMISSION " + answer + ": " + String.join(",", request.requestedPermissions));
                child.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // A result goes back only if the child finished itself, for example inside
            // onRequestPermissionsResult; otherwise the plug-in receives nothing.
            if (child.isFinishing()) {
                // receiveResult matches the intent to its original request code and delivers the
                // child's result code and data to the host activity.
                shadowOf(mActivity).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            }
            // Settling after each child prints what the returned result caused before the next
            // queued activity is handled.
            settle();
        }
    }
}
