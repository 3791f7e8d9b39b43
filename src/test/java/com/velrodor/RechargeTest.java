/*
 * Exercises the retailer's four recharge screens against StandInServer through their real views.
 * It covers operator and mini report loading, plan and offer HTML, local refusals, confirmation
 * and payment, and the balance the server keeps. The retailer starts every test with 2000.00, so
 * refusals assert that figure unchanged and payments assert the difference. Some tests step the
 * main looper by hand or hold StandInServer's lock to land a tap while a reload is unanswered. A
 * local contacts provider and permission result intents let the contact-picker paths run.
 */
package com.velrodor;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrodor.recharge.PostpaidRechargeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The retailer's recharge screens: mobile (RechargeFragment4, with the contact picker),
 * DTH (RechargeFragment2), bill payment (PostpaidRechargeFragment), electricity
 * (RechargeFragment).
 */
public class RechargeTest extends AppTestCase {

    /** Opens a recharge cell; waits for its operators and the retailer's two seeded mini report rows. */
    private static View screen(DashboardActivity dashboard, String cell, int operators) {
        // open idles once, but the operator and mini report replies may still be pending, so the
        // wait polls both counts.
        View v = open(dashboard, cell).getView();
        Spinner spinner = v.findViewById(R.id.spRecharge);
        ListView list = v.findViewById(R.id.listTrans);
        // Two rows is the retailer's seeded history; the operator count depends on the screen, two
        // for mobile and one for the others.
        waitUntil(() -> spinner.getCount() == operators && list.getCount() == 2);
        return v;
    }

    private View screen(String cell) {
        // For the screens with a single operator; each call logs in again.
        return screen(login(RETAILER, RETAILER_PIN), cell, 1);
    }

    private static void tapRecharge(View v, int numberId, String number, int amountId, String amount) {
        type(v, numberId, number);
        type(v, amountId, amount);
        // A single Recharge tap: the screen validates locally and, if everything passes, shows the
        // Make Decision dialog.
        v.findViewById(R.id.btnRecharge).performClick();
    }

    /** The screen's refusals of a short number, an amount under the operator's minimum and one over the balance. */
    private void refuses(View v, int numberId, String number, String shortNumber, String lengths, String low, String limits) {
        // Mobile takes its amount in etAmt, every other screen in etAmount.
        int amountId = numberId == R.id.etMobile ? R.id.etAmt : R.id.etAmount;
        // Kept so the last assertion can prove that none of the three taps opened a confirmation.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // A number one digit short is refused with a toast while the amount is valid.
        tapRecharge(v, numberId, shortNumber, amountId, "500");
        assertEquals("Check Customer No Min" + lengths + " Digit", ShadowToast.getTextOfLatestToast());
        tapRecharge(v, numberId, number, amountId, low);
        assertEquals("Error minimum Amount " + limits, ShadowToast.getTextOfLatestToast());
        // 2001 is one more than the starting 2000.00, so the error is set on the amount field
        // rather than shown as a toast.
        tapRecharge(v, numberId, number, amountId, "2001");
        assertEquals("insufficient funds to Recharge 2001", ((TextView) v.findViewById(amountId)).getError().toString());
        assertSame("no recharge offered", shown, ShadowAlertDialog.getLatestAlertDialog());
        // The server balance is unchanged: no refusal reached the network.
        assertEquals("2000.00", server.balanceOf(RETAILER));
    }

    /** DTH, bill and electricity: confirm, pay, then the balance and the mini report's new first row. */
    private void pay(View v, String customer, String amount, String operator, int tid, String balance) {
        tapRecharge(v, R.id.etVcNumber, customer, R.id.etAmount, amount);
        // The confirmation lists operator, customer and amount on separate lines; these screens
        // label the number CustID.
        AlertDialog confirm = waitForAlert("Make Decision");
        assertEquals("Operator : " + operator + "\nCustID : " + customer + "\nAmount : " + amount, message(confirm));
        press(confirm, BUTTON_POSITIVE);
        String done = message(waitForAlert("Success"));
        // startsWith is used because the reply may continue after the balance; for example, paying
        // 1000 from 2000.00 shows Balance 1000.00.
        assertTrue(done, done.startsWith("Recharge successful: " + operator + " " + customer + ", amount " + amount
                + ".00, TID " + tid + ". Balance " + balance));
        assertEquals(balance, server.balanceOf(RETAILER));
        ListView list = v.findViewById(R.id.listTrans);
        // The reply starts a mini report reload; three rows means the payment has joined the two
        // seeded rows, with the newest at position 0.
        waitUntil(() -> list.getCount() == 3);
        assertEquals(customer + " " + operator + " " + amount + " " + tid, cell(list, 0, R.id.tvName) + " "
                + cell(list, 0, R.id.tvOperator) + " " + cell(list, 0, R.id.tvCost) + " " + cell(list, 0, R.id.tvTid));
        // The customer field is cleared after a successful payment.
        assertEquals("", ((TextView) v.findViewById(R.id.etVcNumber)).getText().toString());
    }

    /** Taps the offer button; returns the HTML of the "Offers" alert. */
    private static String offers(View v, int numberId, String number) {
        type(v, numberId, number);
        v.findViewById(R.id.btnOffer).performClick();
        // Plans and offers are HTML loaded into the alert's WebView, so they are read with html
        // rather than message.
        return html(waitForAlert("Offers"));
    }

    @Test
    public void mobileRechargeWithPlansOffersAndMiniReport() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        View v = screen(dashboard, "Mobile Recharge", 2);
        ((Spinner) v.findViewById(R.id.spRecharge)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        v.findViewById(R.id.btnPlan).performClick();
        assertTrue(html(waitForAlert("Plan")).contains("<h3>Beta Mobile plans</h3>"));
        String offers = offers(v, R.id.etMobile, "9123456780");
        assertTrue(offers, offers.contains("<p>Customer 9123456780</p>") && offers.contains("Rs 149"));

        tapRecharge(v, R.id.etMobile, "9123456780", R.id.etAmt, "149");
        AlertDialog confirm = waitForAlert("Make Decision");
        // Mobile labels the number Mobile, not CustID as the other screens do.
        assertEquals("Operator : Beta Mobile\nMobile : 9123456780\nAmount : 149", message(confirm));
        press(confirm, BUTTON_POSITIVE);
        // Mobile's success alert is titled Another Recharge, unlike the Success title of the other
        // screens.
        String done = message(waitForAlert("Another Recharge"));
        assertTrue(done, done.startsWith("Recharge successful: Beta Mobile 9123456780, amount 149.00, TID 5004."));
        // 2000.00 minus 149 leaves 1851.00.
        assertEquals("1851.00", server.balanceOf(RETAILER));
        ListView list = v.findViewById(R.id.listTrans);
        waitUntil(() -> list.getCount() == 3);
        // The mobile list shows the cost with an Rs. prefix, while pay checks a plain amount.
        assertEquals("9123456780 Beta Mobile Rs. 149 5004", cell(list, 0, R.id.tvName) + " "
                + cell(list, 0, R.id.tvOperator) + " " + cell(list, 0, R.id.tvCost) + " " + cell(list, 0, R.id.tvTid));
        // The new balance is also written into AppPreferences.
        assertEquals("1851.00", new AppPreferences(dashboard).getBalance());
    }

    @Test
    public void mobileRechargeRefusesWrongLengthAmountOutOfLimitsLowBalance() {
        View v = screen(login(RETAILER, RETAILER_PIN), "Mobile Recharge", 2);
        // Mobile needs exactly 10 digits and an amount from 10 to 5000; 5 falls below the minimum.
        refuses(v, R.id.etMobile, "9123456780", "912345678", "10 Digit and Maximum 10", "5", "10 and Maximum Amount 5000");
        // A leading zero passes the screen's length check; the server does not count it.
        ListView list = v.findViewById(R.id.listTrans);
        Object shown = list.getAdapter();
        // Ten characters with a leading zero get as far as the confirmation, and the Fail alert
        // comes back from the server.
        tapRecharge(v, R.id.etMobile, "0912345678", R.id.etAmt, "100");
        press(waitForAlert("Make Decision"), BUTTON_POSITIVE);
        assertEquals("Customer number for Alpha Mobile must have 10 digits", message(waitForAlert("Fail")));
        waitUntil(() -> list.getAdapter() != shown); // the mini report reloads after a failure too
        // A failed recharge leaves the balance unchanged.
        assertEquals("2000.00", server.balanceOf(RETAILER));
    }

    @Test
    public void tapsBeforeTheOperatorsLoadSendNothing() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        // Counted before any screen opens; the assertion below allows no dialog of any kind to be
        // added.
        int shown = ShadowDialog.getShownDialogs().size();
        View mobile = openBeforeLoads(dashboard, 0);
        tapRecharge(mobile, R.id.etMobile, "9123456780", R.id.etAmt, "149");
        mobile.findViewById(R.id.btnOffer).performClick();
        // popBackStackImmediate leaves the screen synchronously while its loads are still queued
        // on the looper.
        dashboard.getSupportFragmentManager().popBackStackImmediate();
        View dth = openBeforeLoads(dashboard, 1);
        tapRecharge(dth, R.id.etVcNumber, "87654321", R.id.etAmount, "500");
        dth.findViewById(R.id.btnOffer).performClick();
        dth.findViewById(R.id.ivHeavyRefresh).performClick();
        dashboard.getSupportFragmentManager().popBackStackImmediate();
        // Position 3 is Electricity; as the cells open here, 0 is mobile, 1 is DTH and 2 is bill
        // payment.
        View power = openBeforeLoads(dashboard, 3);
        tapRecharge(power, R.id.etVcNumber, "123456", R.id.etAmount, "500");
        power.findViewById(R.id.btnOffer).performClick();
        assertEquals("no dialog", shown, ShadowDialog.getShownDialogs().size());
        Spinner spinner = power.findViewById(R.id.spRecharge);
        waitUntil(() -> spinner.getCount() == 1); // the screen still fills its operator list
    }

    /** Opens a cell showing rows transactions, pays 500 and runs the main looper one task at a time until the
     *  reply shows, so the mini report reload that the reply starts is unanswered; then taps the first row. */
    private static String tapRowDuringReload(DashboardActivity dashboard, String cell, int rows, int numberId,
                                             String number, int amountId) throws InterruptedException {
        View v = open(dashboard, cell).getView();
        Spinner spinner = v.findViewById(R.id.spRecharge);
        ListView list = v.findViewById(R.id.listTrans);
        // Each call pays 500 on the same account, so the history grows by one row per call: 2,
        // then 3, then 4.
        waitUntil(() -> spinner.getCount() > 0 && list.getCount() == rows);
        tapRecharge(v, numberId, number, amountId, "500");
        AlertDialog confirm = waitForAlert("Make Decision");
        // Clicked without running the looper, so the loop below can step it by hand.
        confirm.getButton(BUTTON_POSITIVE).performClick();
        // runOneTask advances one message at a time and stops as soon as a newer alert replaces
        // the confirmation, leaving the mini report reload that the reply starts still unanswered.
        for (long end = System.currentTimeMillis() + 15000; lastAlert() == confirm; Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Row 0 is still the first row of the list shown before the reload.
        list.performItemClick(null, 0, 0);
        String details = message(waitForAlert("Transaction Details"));
        // The reload then lands, adding the new payment as one more row.
        waitUntil(() -> list.getCount() == rows + 1);
        dashboard.getSupportFragmentManager().popBackStackImmediate();
        return details;
    }

    @Test
    public void aRowTappedWhileTheMiniReportReloadsShowsItsDetails() throws InterruptedException {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        // The mobile list's first row is the seeded 12345678; after that payment the DTH list's
        // first row is 9123456780, and after the DTH payment Electricity's is 87654321.
        String row = tapRowDuringReload(dashboard, "Mobile Recharge", 2, R.id.etMobile, "9123456780", R.id.etAmt);
        assertTrue(row, row.contains("Cust No : 12345678\r\n"));
        row = tapRowDuringReload(dashboard, "DTH Recharge", 3, R.id.etVcNumber, "87654321", R.id.etAmount);
        assertTrue(row, row.contains("Cust No : 9123456780\r\n"));
        row = tapRowDuringReload(dashboard, "Electricity", 4, R.id.etVcNumber, "123456", R.id.etAmount);
        assertTrue(row, row.contains("Cust No : 87654321\r\n"));
    }

    /** Taps Offers and leaves the screen before the reply is handled; then the reply arrives. */
    private static void leaveWhileOffersLoad(DashboardActivity dashboard, View v, int numberId, String number) {
        type(v, numberId, number);
        v.findViewById(R.id.btnOffer).performClick();
        // The fragment is gone before the offers reply is handled; waitForLoads then lets that
        // reply be delivered with no screen to show it on.
        dashboard.getSupportFragmentManager().popBackStackImmediate();
        waitForLoads();
    }

    @Test
    public void leavingWhileOffersLoadIsSafe() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        leaveWhileOffersLoad(dashboard, screen(dashboard, "Mobile Recharge", 2), R.id.etMobile, "9123456780");
        leaveWhileOffersLoad(dashboard, screen(dashboard, "DTH Recharge", 1), R.id.etVcNumber, "87654321");
        leaveWhileOffersLoad(dashboard, screen(dashboard, "Electricity", 1), R.id.etVcNumber, "123456");
        // The retailer's start screen is showing, and the late replies caused no failure.
        assertTrue(current(dashboard) instanceof ServiceMenuFragment);
    }

    /** Phone rows of the contacts provider: one contact, data row 7. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME});
            if (uri.equals(Phone.CONTENT_URI) && "_id=?".equals(selection) && "7".equals(args[0])) {
                // The number carries a country code and spaces; the field is expected to hold
                // 9876543210 afterwards.
                rows.addRow(new Object[] {7, "+91 98765 43210", "Asha"});
            }
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Intent started(ShadowActivity activity, String action) {
        // Consumes the started-for-result intents until one has the action and discards the
        // earlier ones, so calls must follow the order of starting.
        for (ShadowActivity.IntentForResult i; (i = activity.getNextStartedActivityForResult()) != null; ) {
            if (action.equals(i.intent.getAction())) return i.intent;
        }
        throw new AssertionError("not started: " + action);
    }

    /** The system's answer to the app's READ_CONTACTS request, delivered as the system delivers it. */
    private static void answer(ShadowActivity activity, int result) {
        // The permission request arrives as a started intent naming the permissions; the reply
        // carries the names back with one result for each.
        Intent ask = started(activity, PackageManager.ACTION_REQUEST_PERMISSIONS);
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, names);
        activity.receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    @Test
    public void contactPickerFillsTheMobileNumber() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        View v = screen(dashboard, "Mobile Recharge", 2);
        ShadowActivity asker = shadowOf(dashboard);
        v.findViewById(R.id.ivContact).performClick();
        assertEquals("the permission is asked before any picker", PackageManager.ACTION_REQUEST_PERMISSIONS,
                asker.peekNextStartedActivityForResult().intent.getAction());
        answer(asker, PackageManager.PERMISSION_DENIED);
        assertEquals("You have to allow permission.", ShadowToast.getTextOfLatestToast());

        // Grants READ_CONTACTS at the application level as well as in the answer given below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        v.findViewById(R.id.ivContact).performClick();
        answer(asker, PackageManager.PERMISSION_GRANTED);
        // The picker is opened on phone rows, so the URI it returns names a data row id.
        Intent pick = started(asker, Intent.ACTION_PICK);
        assertEquals(Phone.CONTENT_URI, pick.getData());
        // Row 7 is the one row the Contacts provider answers.
        asker.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 7)));
        assertEquals("9876543210", ((TextView) v.findViewById(R.id.etMobile)).getText().toString());
    }

    @Test
    public void dthRechargeWithPlansOffersAndHeavyRefresh() {
        View v = screen("DTH Recharge");
        v.findViewById(R.id.btnPlan).performClick();
        // Alpha DTH is the only DTH operator, so it is already selected.
        assertTrue(html(waitForAlert("Plan")).contains("<h3>Alpha DTH plans</h3>"));
        assertTrue(offers(v, R.id.etVcNumber, "87654321").contains("<p>Customer 87654321</p>"));
        // Heavy refresh uses the customer number typed above; the reply alert echoes the operator,
        // the customer and a reference.
        v.findViewById(R.id.ivHeavyRefresh).performClick();
        assertEquals("Heavy refresh requested for Alpha DTH customer 87654321, reference 5004",
                message(waitForAlert("Refresh Result")));
        // Paying 1000 of 2000.00 leaves 1000.00.
        pay(v, "87654321", "1000", "Alpha DTH", 5005, "1000.00");
    }

    @Test
    public void dthRefusesShortNumberWithoutZerosAmountOutOfLimitsLowBalance() {
        View v = screen("DTH Recharge");
        // DTH takes 8 to 12 digits and an amount from 100 to 10000. 001234567 has nine characters
        // but only seven once its leading zeros are left out, so it is refused.
        refuses(v, R.id.etVcNumber, "12345678", "001234567", "8 Digit and Maximum 12", "50", "100 and Maximum Amount 10000");
        type(v, R.id.etVcNumber, "001234567");
        // Heavy refresh applies the same length check and shows the same toast.
        v.findViewById(R.id.ivHeavyRefresh).performClick();
        assertEquals("Check Customer No Min8 Digit and Maximum 12 Digit", ShadowToast.getTextOfLatestToast());
    }

    /** Bill and electricity: the offer button shows the amount due, then the payment. */
    private void paysAmountDue(String cell, String customer, String amount, String operator, String balance) {
        View v = screen(cell);
        String due = offers(v, R.id.etVcNumber, customer);
        // On these screens the offer alert shows the amount due; only the text before the figure
        // is checked, because the figure comes from the server.
        assertTrue(due, due.contains("<h3>" + operator + "</h3><p>Customer " + customer + "</p><p>Amount due: <b>Rs "));
        // TID 5004, the same as the first payment in the mobile test.
        pay(v, customer, amount, operator, 5004, balance);
    }

    @Test
    public void billPaymentShowsTheAmountDueAndPaysIt() {
        // 499 from 2000.00 leaves 1501.00.
        paysAmountDue("BillPayment", "9123456780", "499", "Alpha Postpaid", "1501.00");
    }

    @Test
    public void billPaymentRefusesWrongLengthAmountOutOfLimitsLowBalance() {
        // Bill payment takes exactly 10 digits and an amount from 50 to 20000; 49 falls just
        // below.
        refuses(screen("BillPayment"), R.id.etVcNumber, "9123456780", "912345678", "10 Digit and Maximum 10",
                "49", "50 and Maximum Amount 20000");
    }

    @Test
    public void billPaymentTappedBeforeItsServicesLoadDoesNothing() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        // Position 2 is bill payment; with no idle its services have not arrived yet.
        View v = openBeforeLoads(dashboard, 2);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        tapRecharge(v, R.id.etVcNumber, "9123456780", R.id.etAmount, "499");
        v.findViewById(R.id.btnOffer).performClick();
        // No alert at all: neither a confirmation nor the offers appeared.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void billPaymentHistoryRowTappedWhileItReloadsShowsThatRow() throws InterruptedException {
        View v = screen("BillPayment");
        tapRecharge(v, R.id.etVcNumber, "9123456780", R.id.etAmount, "499");
        AlertDialog confirm = waitForAlert("Make Decision");
        synchronized (server) { // the stand-in answers under this lock: the payment waits
            press(confirm, BUTTON_POSITIVE);
        }
        // Waits up to 15 s until the server has taken the payment, that is, 2000.00 minus 499
        // equals 1501.00.
        for (int i = 0; i < 1500 && !"1501.00".equals(server.balanceOf(RETAILER)); i++) Thread.sleep(10);
        synchronized (server) { // and so does the history reload that the payment's reply starts
            waitForAlert("Success");
            ((ListView) v.findViewById(R.id.listTrans)).performItemClick(null, 1, 1);
            assertTrue(message(waitForAlert("Transaction Details")).contains("Cust No : 9876500001\r\n"));
        }
    }

    /** The contacts above, with phone row 8 shorter than ten digits. */
    public static class ShortContacts extends Contacts {
        @Override public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            MatrixCursor rows = (MatrixCursor) super.query(uri, p, selection, args, order);
            // Adds a short number as row 8 on top of the parent's row 7.
            if ("8".equals(args[0])) rows.addRow(new Object[] {8, "1912", "Helpline"});
            return rows;
        }
    }

    @Test
    public void billPaymentContactPickFillsTheCustomerNumber() {
        Robolectric.setupContentProvider(ShortContacts.class, ContactsContract.AUTHORITY);
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        PostpaidRechargeFragment bill = open(dashboard, "BillPayment");
        TextView customer = bill.getView().findViewById(R.id.etVcNumber);
        for (int row : new int[] {7, 8}) { // granted: the screen opens the picker and reads the row picked
            // Calls the fragment's callback directly with request code 1 and a grant (0 is
            // PERMISSION_GRANTED), and the screen then starts the picker.
            bill.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {0});
            shadowOf(dashboard).receiveResult(started(shadowOf(dashboard), Intent.ACTION_PICK), Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row)));
            // The four-digit 1912 is copied exactly as picked; no length check is applied when the
            // number is picked.
            assertEquals(row == 7 ? "9876543210" : "1912", customer.getText().toString());
        }
    }

    @Test
    public void electricityShowsTheAmountDueAndPaysIt() {
        // 1000 from 2000.00 leaves 1000.00.
        paysAmountDue("Electricity", "123456", "1000", "City Power", "1000.00");
    }

    @Test
    public void electricityRefusesShortNumberWithoutZerosAmountOutOfLimitsLowBalance() {
        // Electricity takes 6 to 12 digits, counted without leading zeros, and an amount from 100
        // to 50000; 0012345 has only five such digits.
        refuses(screen("Electricity"), R.id.etVcNumber, "123456", "0012345", "6 Digit and Maximum 12",
                "99", "100 and Maximum Amount 50000");
    }
}
