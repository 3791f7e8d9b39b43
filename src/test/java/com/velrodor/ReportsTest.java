/*
 * Drives the distributor's Statement and Transaction Report screens end to end, each a form with
 * today's rows that leads by its Go button to a results page. Every test logs in, opens a screen
 * by its menu label and reads the list only after the pending loads finish. It then checks row
 * cells and the text of the details dialog a tapped row opens. The later tests tap rows while a
 * search is still loading, or leave screens before their replies or errors come back, and pass as
 * long as nothing throws.
 */
package com.velrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.velrodor.account.ReportFragment;
import com.velrodor.account.ReportFragment2;
import com.velrodor.account.StatementFragment;
import com.velrodor.account.StatementFragment2;

import org.junit.Test;

/** The statement and the transaction report, each with its results page. */
public class ReportsTest extends AppTestCase {

    /** The list of the screen now shown, once its rows have arrived. */
    private static ListView rows(DashboardActivity dashboard) {
        // The list is taken from whichever screen is current at call time, and waitForLoads then
        // lets its pending reply fill it, so callers read counts and cells only after that.
        ListView list = current(dashboard).getView().findViewById(R.id.gridMember);
        waitForLoads();
        return list;
    }

    /** Taps the row and returns the message of the details dialog. */
    private static String details(ListView list, int row) {
        // The tap has no row view and uses row as both position and id; the helper fails unless
        // the opened dialog is titled Transaction Details.
        AlertDialog dialog = alertAfter(() -> list.performItemClick(null, row, row));
        assertEquals("Transaction Details", shadowOf(dialog).getTitle().toString());
        return message(dialog);
    }

    @Test
    public void statementListsTodaysLedgerAndItsResultsPage() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        View root = open(dashboard, "Statement").getView();
        ListView list = rows(dashboard);
        assertEquals(1, list.getCount());
        assertEquals("9000000002", cell(list, 0, R.id.tvName));
        assertEquals("2549", cell(list, 0, R.id.tvCost));
        // The form's dialog writes "Balance : " with a space, while the results page's dialog
        // below writes "Balance :" without one, so each check matches its own page's format.
        assertTrue(details(list, 0).contains("Balance : 50000.00\r\n"));

        root.findViewById(R.id.btnGo).performClick();
        assertTrue(current(dashboard) instanceof StatementFragment2);
        ListView results = rows(dashboard);
        assertEquals("Balance Transfer", cell(results, 0, R.id.tvOperator));
        String shown = details(results, 0);
        // The dialog text is passed as the assertion message so a failure shows what the dialog
        // actually said.
        assertTrue(shown, shown.contains("\r\nReport SN : 5001\r\n") && shown.contains("\r\nOperator : Balance Transfer\r\n"));
        assertTrue(shown.contains("Balance :50000.00\r\n"));

        View page = current(dashboard).getView();
        // A number with no match makes the results page show "No record found" and go back to the
        // form, which reloads its one row.
        type(page, R.id.etSearch, "0000000000");
        AlertDialog none = alertAfter(() -> page.findViewById(R.id.btnSearch).performClick());
        assertEquals("No record found", message(none));
        assertTrue(current(dashboard) instanceof StatementFragment);
        assertEquals(1, rows(dashboard).getCount());
        // Back from the form reaches the main menu directly, so the results page is not left
        // beneath it.
        dashboard.onBackPressed();
        assertTrue(current(dashboard) instanceof MainMenuFragment);
    }

    @Test
    public void reportListsTodaysTransactionsAndItsResultsPage() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        View root = open(dashboard, "Transaction Report").getView();
        ListView list = rows(dashboard);
        assertEquals(1, list.getCount());
        assertEquals("Balance Transfer", cell(list, 0, R.id.tvOperator));
        assertTrue(details(list, 0).contains("Cust No : 9000000002\r\nAmount :2549\r\n"));

        // The prefix "90000000" matches the ledger's 9000000002, so the results page holds exactly
        // one row.
        type(root, R.id.etSearch, "90000000");
        root.findViewById(R.id.btnGo).performClick();
        assertTrue(current(dashboard) instanceof ReportFragment2);
        ListView results = rows(dashboard);
        assertEquals(1, results.getCount());
        assertEquals("5001", cell(results, 0, R.id.tvTid));
        assertTrue(details(results, 0).contains("Cust No : 9000000002\r\nAmount :2549\r\n"));

        dashboard.onBackPressed();
        assertTrue(current(dashboard) instanceof ReportFragment);
        assertEquals(1, rows(dashboard).getCount());
        View form = current(dashboard).getView();
        type(form, R.id.etSearch, "0000000000");
        // On the form, a search with no match shows the alert and stays on the form.
        assertEquals("No record found", message(alertAfter(() -> form.findViewById(R.id.btnGo).performClick())));
        assertTrue(current(dashboard) instanceof ReportFragment);
        // The form's reload has to finish before it is left.
        waitForLoads();
        dashboard.onBackPressed();
        assertTrue(current(dashboard) instanceof MainMenuFragment);
    }

    /** A row tapped on a results page while a new search loads shows the row the list shows. */
    @Test
    public void resultsRowTappedWhileASearchLoads() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        for (String label : new String[] {"Statement", "Transaction Report"}) {
            View form = open(dashboard, label).getView();
            rows(dashboard);
            form.findViewById(R.id.btnGo).performClick();
            ListView results = rows(dashboard);
            // The search is started but not awaited, so the tap below lands while the list still
            // holds its earlier rows, and the dialog must describe that shown row.
            current(dashboard).getView().findViewById(R.id.btnSearch).performClick();
            assertTrue(details(results, 0).contains("Cust No : 9000000002\r\n"));
            // Lets the search finish before the pages are left, so the next label starts clean.
            waitForLoads();
            dashboard.onBackPressed();
            rows(dashboard);
            dashboard.onBackPressed();
        }
    }

    /** Leaving a results page and its form before their replies or errors arrive crashes nothing. */
    @Test
    public void screensLeftBeforeTheirRepliesArrive() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        // Pass 0 runs with the server up and pass 1 with it stopped, so the same leave-early steps
        // meet late replies first and then failed requests.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) server.stop();
            for (String label : new String[] {"Statement", "Transaction Report"}) {
                View form = open(dashboard, label).getView();
                waitForLoads();
                // Go is tapped, and then the results page and the form are both backed out of
                // without waiting for their replies.
                form.findViewById(R.id.btnGo).performClick();
                current(dashboard);
                dashboard.onBackPressed();
                current(dashboard);
                dashboard.onBackPressed();
                assertTrue(current(dashboard) instanceof MainMenuFragment);
                // Pending replies or errors land after their screens are gone; the test fails only
                // if that throws.
                waitForLoads();
            }
        }
    }
}
