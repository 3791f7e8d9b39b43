package com.velrodor;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrodor.recharge.PurchaseReportFragment;
import com.velrodor.recharge.TransactionReportFragment;
import com.velrodor.recharge.ViewReportFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** The purchase report and the retailer's transaction report. */
public class RetailerReportsTest extends AppTestCase {

    @Test
    public void purchaseReportListsTheBalanceReceivedWithDetails() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        ListView list = open(dashboard, "Purchase Report").getView().findViewById(R.id.gridMember);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getCount());
        assertEquals("9000000001 2549 Success", cell(list, 0, R.id.tvName) + " " + cell(list, 0, R.id.tvCost)
                + " " + cell(list, 0, R.id.tvStatus));
        list.performItemClick(null, 0, 0);
        String details = message(waitForAlert("Transaction Details"));
        assertTrue(details, details.startsWith("Transaction Id : 5001\n"));
        assertTrue(details, details.endsWith("\nSubscriber : 9000000001\nAmount : 2549\n"
                + "Reply : Balance Transfer from Kumar Distributors\nStatus : Success\n"));
    }

    @Test
    public void purchaseReportWithoutPurchasesSaysSo() {
        ListView list = open(login("9000000003", "3333"), "Purchase Report").getView().findViewById(R.id.gridMember);
        assertEquals("No record found", message(waitForAlert("Error")));
        assertEquals(0, list.getCount());
    }

    @Test
    public void purchaseReportLeftBeforeItsReplyStaysClosed() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        openBeforeLoads(dashboard, 6);
        assertTrue(current(dashboard) instanceof PurchaseReportFragment); // built, its reply not yet handled
        dashboard.getSupportFragmentManager().popBackStackImmediate();
        waitForLoads();
        assertTrue(current(dashboard) instanceof ServiceMenuFragment);
    }

    private static ViewReportFragment report(DashboardActivity dashboard, String search) {
        View form = open(dashboard, "Transaction Report").getView();
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        assertEquals(today, ((TextView) form.findViewById(R.id.tvFrom)).getText().toString());
        type(form, R.id.etSearch, search);
        form.findViewById(R.id.btnGo).performClick();
        return (ViewReportFragment) current(dashboard);
    }

    @Test
    public void transactionReportListsTodaysRechargesWithDetailsShareAndSearch() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        View v = report(dashboard, "").getView();
        ListView list = v.findViewById(R.id.gridMember);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        assertEquals("12345678 Alpha DTH 350", cell(list, 0, R.id.tvName) + " " + cell(list, 0, R.id.tvOperator)
                + " " + cell(list, 0, R.id.tvCost));
        list.performItemClick(null, 0, 0);
        AlertDialog details = waitForAlert("Transaction Details");
        assertTrue(message(details), message(details).startsWith("Transaction Id : 5003\n"));
        assertTrue(message(details), message(details).endsWith("\nOperator : Alpha DTH\nSubscriber : 12345678\n"
                + "Amount : 350\nChannel : App\nReply : Recharge of 350.00 done\nStatus : Success\n"));
        press(details, BUTTON_NEGATIVE);
        Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Transaction Details:12345678", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(message(details), share.getStringExtra(Intent.EXTRA_TEXT));

        type(v, R.id.etSearch, "98765");
        v.findViewById(R.id.btnSearch).performClick();
        list.performItemClick(null, 1, 1); // while the search is out, the row shown is the one tapped
        assertTrue(message(waitForAlert("Transaction Details")).contains("\nSubscriber : 9876500001\n"));
        waitUntil(() -> list.getCount() == 1);
        assertEquals("9876500001 Alpha Mobile", cell(list, 0, R.id.tvName) + " " + cell(list, 0, R.id.tvOperator));
    }

    @Test
    public void transactionReportWithNoMatchReturnsToTheForm() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        report(dashboard, "5555");
        assertEquals("No record found", message(waitForAlert("Error")));
        assertTrue(current(dashboard) instanceof TransactionReportFragment);
        dashboard.onBackPressed();
        assertTrue(current(dashboard) instanceof ServiceMenuFragment);
        assertEquals(11, ((GridView) dashboard.findViewById(R.id.gridViewDashboard)).getCount());
    }
}
