/*
 * Gives every Robolectric test a fresh StandInServer and a set of static helpers that drive the
 * real screens. The helpers log in through MainActivity's form, tap dashboard grid cells, and run
 * the main looper until Volley replies, dialogs and alerts appear. Before each test the server's
 * base URL goes into the serverUrl preference, which MainActivity copies into ApiUrls.mainBaseUrl
 * on create, so every request in the test reaches that server. The alert helpers read
 * Robolectric's shadow records of shown dialogs and started activities, so they depend on the
 * order in which screens show them.
 */
package com.velrodor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/**
 * Starts the stand-in server on a free loopback port and points the app's "serverUrl" setting at
 * it, as a user of this build would. Helpers drive the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The accounts the tests log in with, each with its PIN; the distributor reaches the main grid
     * and the retailer the service menu.
     */
    protected static final String DISTRIBUTOR = "9000000001", DISTRIBUTOR_PIN = "1234";
    protected static final String RETAILER = "9000000002", RETAILER_PIN = "2222";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so repeated runs do not collide.
        server = StandInServer.start(0);
        // commit writes synchronously, so the setting is in place before any activity built in the
        // test reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("mRecharge", 0).edit()
                .putString("serverUrl", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        // Stopped after each test so that its port is released before the next test starts a new
        // server.
        server.stop();
    }

    /** Runs the main looper, where Volley delivers replies, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // A fifteen-second limit; each pass drains the main looper, checks the condition and
        // sleeps 10 ms so that Volley's network threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Robolectric keeps the main looper paused, so the callbacks Volley posts there run
            // only when idle is called, on this thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void type(android.view.View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Logs in through MainActivity's form; returns the activity, finished on success. */
    protected static MainActivity submitLogin(String mobile, String pin) {
        // setup drives create, start and resume, so onCreate has already copied serverUrl and,
        // with no token stored, shows the form.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main.getWindow().getDecorView(), R.id.etMobile, mobile);
        type(main.getWindow().getDecorView(), R.id.etPin, pin);
        // The click runs validation and queues the request synchronously; the reply is handled
        // only once a caller runs the looper.
        main.findViewById(R.id.btnLogin).performClick();
        return main;
    }

    /** Logs in and opens the dashboard that the login starts. */
    protected static DashboardActivity login(String mobile, String pin) {
        MainActivity main = submitLogin(mobile, pin);
        // MainActivity finishes only on a true Status, so this waits out the Login round trip; a
        // refused login times out here.
        waitUntil(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Robolectric does not launch started activities, so the intent MainActivity sent is built
        // into a DashboardActivity explicitly.
        return Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
    }

    /** Forgets the stored session token, so that MainActivity shows its form, and logs in again. */
    protected static DashboardActivity loginAgain(String mobile, String pin) {
        // Only the token is removed and the other stored fields stay; with the token present
        // MainActivity would hand over to PinActivity instead of showing its form.
        new AppPreferences(RuntimeEnvironment.getApplication()).removeKey("uniqueToken");
        return login(mobile, pin);
    }

    /** Taps the dashboard grid cell with this label and returns the screen it opened. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T open(DashboardActivity dashboard, String label) {
        GridView grid = dashboard.findViewById(R.id.gridViewDashboard);
        // Each cell is drawn fresh through the adapter and matched by its label, so callers do not
        // depend on the cell order.
        for (int i = 0; i < grid.getCount(); i++) {
            if (label.contentEquals(((TextView) grid.getAdapter().getView(i, null, grid)
                    .findViewById(R.id.textViewGridItom)).getText())) {
                grid.performItemClick(null, i, i);
                // Running the looper commits the fragment transaction that the click queued; the
                // new screen's requests are answered only later.
                shadowOf(Looper.getMainLooper()).idle();
                return (T) current(dashboard);
            }
        }
        throw new AssertionError("no cell " + label);
    }

    /** Taps dashboard cell pos without running the main looper: the screen's first loads are still unanswered. */
    protected static View openBeforeLoads(DashboardActivity dashboard, int pos) {
        ((GridView) dashboard.findViewById(R.id.gridViewDashboard)).performItemClick(null, pos, pos);
        // current executes the pending transaction, so getView is non-null even though the looper
        // was not run.
        return current(dashboard).getView();
    }

    protected static Fragment current(DashboardActivity dashboard) {
        // Pending transactions are executed first, so the fragment returned is the one the last
        // tap asked for.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the latest dialog shown is an alert with this title and returns it. */
    protected static AlertDialog waitForAlert(String title) {
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing is checked as well, because a dismissed alert with the same title may
            // still be the latest one recorded.
            return d != null && d.isShowing() && title.contentEquals(shadowOf(d).getTitle());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The HTML an AlertHelper.showHtmlAlert dialog shows in its WebView. */
    protected static String html(AlertDialog dialog) {
        // Reads the last data loaded into the dialog's view, which must therefore be a WebView.
        return shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadData().data;
    }

    /** The text of view id in row pos of a list, as its adapter draws it. */
    protected static String cell(ListView list, int pos, int id) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a dialog button; its handler runs on the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest alert shown that is not a progress dialog, or null. */
    protected static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest and skips ProgressDialog, itself an AlertDialog subclass, so
        // a Please Wait dialog never counts as the answer.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Runs the action (a tap) and waits for the next alert it leads to, past any progress dialog. */
    protected static AlertDialog alertAfter(Runnable action) {
        AlertDialog before = lastAlert();
        action.run();
        // Compares by identity with the alert that was latest before the action; an action that
        // shows no new alert times out here.
        waitUntil(() -> lastAlert() != before);
        return lastAlert();
    }

    /** Waits until no progress dialog is showing: every load the screen started has been answered. */
    protected static void waitForLoads() {
        // In the shown code ProgressDialogs are dismissed in both the success and error callbacks,
        // so none still showing means every reply has been handled.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
