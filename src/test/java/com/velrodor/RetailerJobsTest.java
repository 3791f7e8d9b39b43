/*
 * Covers what a logged-in distributor does to its retailers: balance transfer, refund, viewing and
 * searching retailers, creating one, changing a retailer's mobile and resetting its PIN. The tests
 * drive the screens through views found by id and read outcomes from toasts, alert dialogs, the
 * app's preferences and the test server's account balances. Money-moving actions go through a
 * "Make Decision" confirmation whose reply alert the confirmed helper folds into "title: message".
 * Several tests also tap or leave screens while requests are still in flight, or after the session
 * token is spoiled, to check that stale data and refusals are handled without a crash.
 */
package com.velrodor;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.velrodor.account.BalanceTransferFragment;
import com.velrodor.account.ReportFragment;
import com.velrodor.account.RetailerFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The distributor's work on its retailers. */
public class RetailerJobsTest extends AppTestCase {

    @Before
    public void noRetailerChosen() {
        // Blanking them before every test keeps a retailer chosen in one test, as View Retailer
        // does, from changing what the next test's screens start with.
        RetailerFragment.companyName = RetailerFragment.retailerMobile = ""; // the app keeps them static
    }

    /** Picks the spinner's retailer, types the amount and taps the screen's send button. */
    private static void send(View root, int retailer, String amount) {
        ((Spinner) root.findViewById(R.id.spRetailor)).setSelection(retailer);
        // The amount goes in after the spinner pick, and the tap then runs the screen's own checks
        // before any confirmation appears.
        type(root, R.id.etAmt, amount);
        root.findViewById(R.id.btnTrans).performClick();
    }

    /** Confirms the "Make Decision" dialog that the tap opened and returns the server's alert. */
    private static String confirmed(Runnable tap) {
        // The tap must open a confirmation first; its positive button sends the request, and the
        // server's reply arrives as a second alert.
        AlertDialog confirm = alertAfter(tap);
        assertEquals("Make Decision", shadowOf(confirm).getTitle().toString());
        AlertDialog result = alertAfter(() -> confirm.getButton(BUTTON_POSITIVE).performClick());
        // Joining title and message gives strings such as "Success: Transferred ..." or "Fail:
        // Session expired", which callers test with startsWith.
        return shadowOf(result).getTitle() + ": " + message(result);
    }

    @Test
    public void balanceTransferChecksBalanceThenMovesMoney() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        View root = open(dashboard, "Bal Transfer").getView();
        waitForLoads();
        AutoCompleteTextView search = root.findViewById(R.id.actvBalTrans);
        search.setText("Sit");
        // The suggestions adapter is set only after the typed text is searched, so the wait covers
        // both its arrival and the filter leaving one match.
        waitUntil(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        assertEquals("Sita Telecom", search.getAdapter().getItem(0));
        // 60000 exceeds the 50000.0 balance, so the screen refuses with a toast and opens no
        // dialog.
        send(root, 1, "60000");
        assertEquals("Balance is not enough, Current balance is 50000.0", ShadowToast.getTextOfLatestToast());
        assertNull(lastAlert());

        String result = confirmed(() -> send(root, 1, "700"));
        assertTrue(result, result.startsWith("Success: Transferred 700.00 to Sita Telecom"));
        assertEquals("1000.00", server.balanceOf("9000000003"));
        waitForLoads();
        // After the reply, 50000.00 less 700 gives 49300.00, and that is what the app now stores
        // as the distributor's balance.
        assertEquals("49300.00", new AppPreferences(dashboard).getBalance());
        ListView report = root.findViewById(R.id.listViewTransfer);
        assertEquals("9000000003", cell(report, 0, R.id.tvName));
        // The transfer report beside the form has reloaded, with the new transfer as its first
        // row.
        assertEquals("700", cell(report, 0, R.id.tvCost));

        new AppPreferences(dashboard).setUniqueToken("expired"); // refuses the transfer and the report reload
        assertTrue(confirmed(() -> send(root, 0, "100")).startsWith("Fail: Session expired"));
        waitForLoads();
        report.performItemClick(null, 0, 0); // the list still shows the last report's rows
        // The stale row's details still name the retailer the 700 went to.
        assertTrue(message(lastAlert()).contains("Cust No:9000000003"));
    }

    @Test
    public void refundChecksRetailerBalanceThenTakesMoneyBack() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        View root = open(dashboard, "Refund").getView();
        waitForLoads();
        AutoCompleteTextView search = root.findViewById(R.id.actvBalTrans);
        search.setText("Sit");
        waitUntil(() -> search.getAdapter().getCount() == 1);
        // Typing "Sit" fills the suggestions only; the spinner keeps its first retailer selected.
        assertEquals("Ravi Mobile Shop", ((Spinner) root.findViewById(R.id.spRetailor)).getSelectedItem());
        // 2500 exceeds the retailer's 2000.0, so the refund is refused locally with a toast and no
        // dialog.
        send(root, 0, "2500");
        assertEquals("Not enough Balance in Ravi Shah A/c Bal: 2000.0", ShadowToast.getTextOfLatestToast());
        assertNull(lastAlert());

        String result = confirmed(() -> send(root, 0, "500"));
        assertTrue(result, result.startsWith("Success: Refunded 500.00 from Ravi Mobile Shop"));
        assertEquals("1500.00", server.balanceOf(RETAILER));
        // The 500 moves from the retailer, 2000.00 down to 1500.00, to the distributor, 50000.00
        // up to 50500.00.
        assertEquals("50500.00", server.balanceOf(DISTRIBUTOR));

        new AppPreferences(dashboard).setUniqueToken("expired"); // the server refuses the next refund
        assertTrue(confirmed(() -> send(root, 0, "100")).startsWith("Fail: Session expired"));
        // The refused refund leaves the retailer's balance unchanged.
        assertEquals("1500.00", server.balanceOf(RETAILER));
    }

    @Test
    public void viewRetailerSearchThenTransferWithMinimumAndShowTransactions() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        View root = open(dashboard, "View Retailer").getView();
        ListView list = root.findViewById(R.id.listRetailer);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getCount());
        type(root, R.id.etSearchString, "nobody");
        root.findViewById(R.id.btnGo).performClick();
        // The "nobody" search is still running, so row 1 is still the earlier list's Sita Telecom
        // and its dialog shows that retailer.
        AlertDialog shown = alertAfter(() -> list.performItemClick(null, 1, 1)); // tapped while the search runs
        assertEquals("Sita Telecom", shadowOf(shown).getTitle().toString());
        // Once the search reply arrives, the list is empty.
        waitUntil(() -> list.getCount() == 0);
        type(root, R.id.etSearchString, "ravi");
        root.findViewById(R.id.btnGo).performClick();
        waitUntil(() -> list.getCount() == 1);
        assertEquals("Ravi Mobile Shop", cell(list, 0, R.id.tvCounter));

        AlertDialog options = alertAfter(() -> list.performItemClick(null, 0, 0));
        assertEquals("Ravi Mobile Shop", shadowOf(options).getTitle().toString());
        // The dialog shows the owner's name, then the mobile and balance on a second line.
        assertEquals("Ravi Shah\r\n 9000000002 (Rs.2000.0)", message(options));
        // The positive button opens Balance Transfer with this retailer already chosen.
        options.getButton(BUTTON_POSITIVE).performClick();
        waitUntil(() -> current(dashboard) instanceof BalanceTransferFragment);
        View transfer = current(dashboard).getView();
        waitForLoads();
        type(transfer, R.id.etAmt, "400"); // a retailer chosen in View Retailer gets 500 or more
        transfer.findViewById(R.id.btnTrans).performClick();
        // 400 is below the 500 floor that applies once a retailer comes from View Retailer, so
        // only a toast appears.
        assertEquals("Amount must be greater than or equal to 500", ShadowToast.getTextOfLatestToast());
        String result = confirmed(() -> {
            type(transfer, R.id.etAmt, "500");
            transfer.findViewById(R.id.btnTrans).performClick();
        });
        assertTrue(result, result.startsWith("Success: Transferred 500.00 to Ravi Mobile Shop"));
        // The retailer's 2000.00 plus the 500 gives 2500.00.
        assertEquals("2500.00", server.balanceOf(RETAILER));

        dashboard.onBackPressed();
        waitUntil(() -> current(dashboard) instanceof RetailerFragment);
        ListView again = current(dashboard).getView().findViewById(R.id.listRetailer);
        waitUntil(() -> again.getAdapter() != null);
        // The negative button of the same dialog opens the transaction report for that retailer.
        alertAfter(() -> again.performItemClick(null, 0, 0)).getButton(BUTTON_NEGATIVE).performClick();
        waitUntil(() -> current(dashboard) instanceof ReportFragment);
        ListView rows = current(dashboard).getView().findViewById(R.id.gridMember);
        waitForLoads();
        assertEquals(2, rows.getCount()); // the retailer's own recharges, not the distributor's
        assertEquals("12345678", cell(rows, 0, R.id.tvName));
        assertEquals("9876500001", cell(rows, 1, R.id.tvName));
    }

    @Test
    public void retailerPickedWhileTheListReloadsOrScreenLeftBeforeRepliesCrashesNothing() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        for (String screen : new String[] {"Bal Transfer", "Refund", "Reset Pin"}) {
            View root = open(dashboard, screen).getView();
            waitForLoads();
            // The spinner is picked right after Go, before the reloaded list arrives, so a pick
            // against the old list must not crash when the new one replaces it.
            root.findViewById(R.id.btnGo).performClick(); // reloads the retailers
            ((Spinner) root.findViewById(R.id.spRetailor)).setSelection(1); // picked before the reply
            waitForLoads();
            dashboard.onBackPressed();
        }
        for (int cell : new int[] {0, 1, 4, 10}) { // Bal Transfer, Refund, View Retailer, Reset Pin
            openBeforeLoads(dashboard, cell);
            dashboard.getSupportFragmentManager().popBackStackImmediate(); // left before the lists came
            // Lets replies meant for the popped screen arrive with nothing left to show them in.
            waitForLoads();
        }
    }

    @Test
    public void createRetailerRefusesEmptyFieldThenNewRetailerLogsIn() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        View root = open(dashboard, "Create Retailer").getView();
        type(root, R.id.etShop, "Anil Store");
        type(root, R.id.etMobile, "9000000005");
        root.findViewById(R.id.btnSubmit).performClick();
        // An empty name stops the submit in the form, and the server has no account for the
        // number.
        assertEquals("Field required", ((EditText) root.findViewById(R.id.etName)).getError().toString());
        assertNull(server.balanceOf("9000000005"));

        type(root, R.id.etName, "Anil Rao");
        AlertDialog done = alertAfter(() -> root.findViewById(R.id.btnSubmit).performClick());
        String message = message(done);
        // The message ends with the new login PIN, so its last four characters are taken as that
        // PIN below.
        assertTrue(message, message.startsWith("Retailer created: Anil Store, member ID 1005. Login PIN "));
        assertEquals("0.00", server.balanceOf("9000000005"));
        GridView grid = loginAgain("9000000005", message.substring(message.length() - 4)).findViewById(R.id.gridViewDashboard);
        // A retailer's dashboard grid has 11 cells.
        assertEquals(11, grid.getCount());
    }

    @Test
    public void changeMobileMovesRetailerToNewNumber() {
        View root = open(login(DISTRIBUTOR, DISTRIBUTOR_PIN), "Change Mobile").getView();
        type(root, R.id.etMobile, "9000000003");
        type(root, R.id.etNew, "9000000013");
        String result = confirmed(() -> root.findViewById(R.id.btnSubmit).performClick());
        assertEquals("Success: Mobile of Sita Telecom changed from 9000000003 to 9000000013", result);
        // The retailer's 300.00 balance now sits under the new number, and the old number has no
        // account.
        assertEquals("300.00", server.balanceOf("9000000013"));
        assertNull(server.balanceOf("9000000003"));
    }

    @Test
    public void resetRetailerPinLetsRetailerLogInWithNewPin() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        View root = open(dashboard, "Reset Pin").getView();
        waitForLoads();
        ((Spinner) root.findViewById(R.id.spRetailor)).setSelection(1);
        String result = confirmed(() -> root.findViewById(R.id.btnReset).performClick());
        assertTrue(result, result.startsWith("Success: PIN reset for Sita Telecom (9000000003). New login PIN "));
        // The last four characters of the reply are the new PIN, and logging in with them must
        // succeed.
        assertNotNull(loginAgain("9000000003", result.substring(result.length() - 4)));
    }
}
