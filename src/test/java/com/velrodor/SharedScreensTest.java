package com.velrodor;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.velrodor.recharge.PaymentRequestFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Payment request and about us, as the retailer. */
public class SharedScreensTest extends AppTestCase {

    private View paymentRequest() {
        PaymentRequestFragment screen = open(login(RETAILER, RETAILER_PIN), "Payment Request");
        View v = screen.getView();
        Spinner banks = v.findViewById(R.id.spBank);
        waitUntil(() -> banks.getCount() == 3);
        return v;
    }

    private static void pickBank(View v, int position) {
        ((Spinner) v.findViewById(R.id.spBank)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog submit(View v, String amount, String ref, String title) {
        type(v, R.id.etAmt, amount);
        type(v, R.id.etRefNumber, ref);
        v.findViewById(R.id.btnSubmit).performClick();
        return waitForAlert(title);
    }

    @Test
    public void paymentRequestGoesToTheChosenBankOnce() {
        View v = paymentRequest();
        pickBank(v, 2);
        TextView details = v.findViewById(R.id.tvBankDetails);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("A/C No    : 009876543210\nName      : Topup Services\nIFSC Code : CTBK0005678\n"
                + "Bank Name : City Bank\nBank Addr : 4 Station Road, Old Town", details.getText().toString());
        v.findViewById(R.id.rbNeft).performClick();
        AlertDialog confirm = submit(v, "1500", "UTR991", "Confirm Fake entry may suspend account");
        assertEquals("Amount: 1500\nRef No: UTR991\nMode:  NEFT\nA/C No : 009876543210\nIFSC Code : CTBK0005678\n"
                + "Bank Name : City Bank", message(confirm));
        press(confirm, BUTTON_POSITIVE);
        assertEquals("Payment request of 1500.00 (ref UTR991, NEFT, City Bank) sent to Kumar Distributors, request 5004",
                message(waitForAlert("Success")));
        assertEquals("", ((TextView) v.findViewById(R.id.etAmt)).getText().toString());

        press(submit(v, "1500", "UTR991", "Confirm Fake entry may suspend account"), BUTTON_POSITIVE);
        assertEquals("Reference number UTR991 was already submitted", message(waitForAlert("Fail")));
    }

    @Test
    public void paymentRequestNeedsBankAmountOf1000AndReference() {
        View v = paymentRequest();
        type(v, R.id.etAmt, "1500");
        v.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Field required", ((TextView) v.findViewById(R.id.etRefNumber)).getError().toString());
        type(v, R.id.etRefNumber, "UTR1");
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        v.findViewById(R.id.btnSubmit).performClick();
        assertSame("no bank chosen: nothing happens", loading, ShadowDialog.getLatestDialog());

        pickBank(v, 1);
        AlertDialog error = submit(v, "999", "UTR1", "Error");
        assertEquals("Minimum Amount 1000 Require for Distributors...", message(error));
        press(error, BUTTON_NEGATIVE);
        assertEquals("Invalid Ref No", message(submit(v, "1000", "7", "Error")));
    }

    @Test
    public void paymentRequestBuiltAgainListsEachBankOnce() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        PaymentRequestFragment screen = open(dashboard, "Payment Request");
        waitForLoads();
        FragmentManager screens = dashboard.getSupportFragmentManager();
        screens.beginTransaction().detach(screen).commitNow(); // its view goes and is built again
        screens.beginTransaction().attach(screen).commitNow();
        waitForLoads();
        assertEquals(3, ((Spinner) screen.getView().findViewById(R.id.spBank)).getCount());
    }

    @Test
    public void aboutUsShowsTheCompanyAndStartsMailDialWebAndWhatsApp() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        View v = open(dashboard, "About Us").getView();
        TextView slogan = v.findViewById(R.id.tvSlogan);
        waitUntil(() -> slogan.getText().length() > 0);
        assertEquals("Recharge anytime, anywhere", slogan.getText().toString());
        assertEquals("Addr : 12 Market Road\nSector 5\nNew Town 700001",
                ((TextView) v.findViewById(R.id.tvAddr)).getText().toString());

        v.findViewById(R.id.evEmail).performClick();
        Intent mail = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@topup.example", mail.getData().getSchemeSpecificPart());
        v.findViewById(R.id.tvContact).performClick();
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:9000000100", dial.getAction() + " " + dial.getData());
        v.findViewById(R.id.tvWebsite).performClick();
        Intent web = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.topup.example", web.getAction() + " " + web.getData());
        v.findViewById(R.id.tvWhatsApp).performClick();
        Intent chat = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("919000000100@s.whatsapp.net", chat.getStringExtra("jid"));
        assertEquals("Ravi Mobile Shop \r\nRMN: 9000000002\r\nRetailer ID:1002\r\n", chat.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutUsWithoutAReplyIgnoresTapsAndCanBeLeftBeforeTheError() {
        DashboardActivity dashboard = login(RETAILER, RETAILER_PIN);
        server.stop();
        View v = open(dashboard, "About Us").getView();
        waitForLoads();
        for (int id : new int[] {R.id.evEmail, R.id.tvContact, R.id.tvWebsite, R.id.tvWhatsApp}) {
            v.findViewById(id).performClick();
        }
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        dashboard.onBackPressed();
        openBeforeLoads(dashboard, 7); // About Us
        dashboard.onBackPressed(); // before the network error arrives
        waitForLoads();
        assertTrue(current(dashboard) instanceof ServiceMenuFragment);
    }
}
