/*
 * Checks the distributor's dashboard end to end against StandInServer. Every grid cell opens its
 * fragment and Back returns to the full grid. The recharge screen builds its tab pages and reloads
 * operators when a page's view is rebuilt, and My Info shows the session the login stored. Each
 * test logs in through MainActivity first, so the dashboard it gets already holds the server's
 * session data.
 */
package com.velrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrodor.account.BalanceTransferFragment;
import com.velrodor.account.ChangeMobileFragment;
import com.velrodor.account.CreateRetailerFragment;
import com.velrodor.account.RefundFragment;
import com.velrodor.account.ReportFragment;
import com.velrodor.account.ResetPinFragment;
import com.velrodor.account.RetailerFragment;
import com.velrodor.account.StatementFragment;
import com.velrodor.recharge.ChangePasswordFragment;
import com.velrodor.recharge.PaymentRequestFragment;
import com.velrodor.recharge.PostpaidRechargeFragment;
import com.velrodor.recharge.PurchaseReportFragment;
import com.velrodor.recharge.RechargeFragment3;

import org.junit.Test;

/** The distributor's grid, the recharge tabs and my info. */
public class DashboardTest extends AppTestCase {

    @Test
    public void everyCellOpensItsScreenBackReturnsToGridExitCloses() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        // Pairs of label and expected fragment class, read two at a time; Exit is left out because
        // it finishes the activity.
        Object[] cells = {"Bal Transfer", BalanceTransferFragment.class, "Refund", RefundFragment.class,
                "Recharge", RechargeFragment3.class, "Create Retailer", CreateRetailerFragment.class,
                "View Retailer", RetailerFragment.class, "Statement", StatementFragment.class,
                "Transaction Report", ReportFragment.class, "Payment Request", PaymentRequestFragment.class,
                "Purchase Report", PurchaseReportFragment.class, "Change Mobile", ChangeMobileFragment.class,
                "Reset Pin", ResetPinFragment.class, "About Us", AboutFragment.class,
                "Change Password", ChangePasswordFragment.class, "My Info", MyInfoFragment.class};
        for (int i = 0; i < cells.length; i += 2) {
            Fragment screen = open(dashboard, (String) cells[i]);
            assertEquals(cells[i + 1], screen.getClass());
            // Lets this screen's replies arrive before Back, so none is still pending when the
            // next cell opens.
            waitForLoads();
            // Recharge loads inside child page fragments, so those pages are awaited separately
            // before leaving.
            if (screen instanceof RechargeFragment3) waitForPages(screen);
            dashboard.onBackPressed();
            assertTrue(cells[i] + " back", current(dashboard) instanceof MainMenuFragment);
            // 15 cells: the fourteen checked above plus Exit.
            assertEquals(cells[i] + " back", 15, ((GridView) dashboard.findViewById(R.id.gridViewDashboard)).getCount());
        }
        open(dashboard, "Exit");
        assertTrue(dashboard.isFinishing());
    }

    /** Waits until every recharge page made so far has its operators and mini report. */
    private static void waitForPages(Fragment recharge) {
        // A page whose view is null has been destroyed by the pager and is skipped; every other
        // page must have both its spinner and list adapters set, which is taken as its replies
        // having arrived.
        waitUntil(() -> recharge.getChildFragmentManager().getFragments().stream().map(Fragment::getView)
                .allMatch(page -> page == null || ((Spinner) page.findViewById(R.id.spRecharge)).getAdapter() != null
                        && ((ListView) page.findViewById(R.id.listTrans)).getAdapter() != null));
    }

    @Test
    public void rechargeShowsOneTabPerKindEachWithItsOperators() {
        Fragment recharge = open(login(DISTRIBUTOR, DISTRIBUTOR_PIN), "Recharge");
        TabLayout tabs = recharge.getView().findViewById(R.id.tabs);
        ViewPager pager = recharge.getView().findViewById(R.id.viewpager);
        String[] titles = {"Mobile", "DTH", "Bill Payment", "Electricity"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        // Selecting a tab moves the pager to the same index, which the next assertion confirms.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        Fragment bill = ((RechargeFragment3.TabPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(bill instanceof PostpaidRechargeFragment);
        waitForPages(recharge);
        Spinner operators = bill.getView().findViewById(R.id.spRecharge);
        // The server offers one bill-payment operator, so the spinner holds exactly one entry.
        assertEquals(1, operators.getCount());
        assertEquals("Alpha Postpaid", operators.getItemAtPosition(0));

        pager.setCurrentItem(3, false); // Electricity: the DTH page's view goes
        pager.setCurrentItem(1, false); // and is built again, with its operators' reply
        Fragment dth = ((RechargeFragment3.TabPagerAdapter) pager.getAdapter()).getItem(1);
        waitForPages(recharge);
        assertEquals(1, ((Spinner) dth.getView().findViewById(R.id.spRecharge)).getCount());
    }

    @Test
    public void myInfoShowsTheSessionAndOkReturns() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        View root = open(dashboard, "My Info").getView();
        int[] ids = {R.id.tvCmp, R.id.tvPerson, R.id.tvTypeTitle, R.id.tvRegMob, R.id.tvUserID, R.id.tvBalance};
        String[] shown = {"Kumar Distributors", "Dinesh Kumar", "Distributor", DISTRIBUTOR, "1001", "50000.00"};
        // The expected values are the distributor's data from the Login reply, so this ties the
        // fields MainActivity stored to the labels on the screen.
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], ((TextView) root.findViewById(ids[i])).getText().toString());
        // OK returns to the grid rather than finishing the activity.
        root.findViewById(R.id.btnOk).performClick();
        assertTrue(current(dashboard) instanceof MainMenuFragment);
    }
}
