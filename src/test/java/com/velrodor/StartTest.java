package com.velrodor;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start, log in (with each member type's grid), change password and log out. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsLoginFormOrPinWithSession() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.etMobile));
        assertNotNull(main.findViewById(R.id.etPin));
        assertNotNull(main.findViewById(R.id.btnLogin));
        assertFalse(main.isFinishing());

        new AppPreferences(main).setUniqueToken("token");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void distributorAndRetailerReachTheirGrids() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        assertEquals(15, ((GridView) dashboard.findViewById(R.id.gridViewDashboard)).getCount());
        AppPreferences session = new AppPreferences(dashboard);
        assertEquals("50000.00", session.getBalance());
        assertEquals("1001", session.getMemberId());
        assertEquals(DISTRIBUTOR_PIN, session.getValue("user_pin"));
        assertFalse(session.getUniqueToken().isEmpty());
        dashboard = loginAgain(RETAILER, RETAILER_PIN);
        assertEquals(11, ((GridView) dashboard.findViewById(R.id.gridViewDashboard)).getCount());
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPin() {
        MainActivity main = submitLogin("", DISTRIBUTOR_PIN);
        assertEquals("Field required Enter 10 digits", ((EditText) main.findViewById(R.id.etMobile)).getError().toString());
        assertNull(lastAlert());

        AlertDialog refused = alertAfter(() -> submitLogin(DISTRIBUTOR, "4321"));
        assertEquals("Fail", shadowOf(refused).getTitle().toString());
        assertEquals("Invalid mobile number or PIN", message(refused));
        assertEquals("", new AppPreferences(main).getUniqueToken());
    }

    @Test
    public void changePasswordRefusesWrongOldPinOrConfirmThenSetsNewLoginPin() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        View root = open(dashboard, "Change Password").getView();
        type(root, R.id.etOld, "1111");
        type(root, R.id.etNew, "4321");
        type(root, R.id.etComfirm, "4322");
        Runnable submit = () -> root.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Old pin does not matched.", message(alertAfter(submit)));
        type(root, R.id.etOld, DISTRIBUTOR_PIN);
        assertEquals("Re-entered pin does not matched.", message(alertAfter(submit)));
        assertEquals(DISTRIBUTOR_PIN, new AppPreferences(dashboard).getValue("user_pin"));

        type(root, R.id.etComfirm, "4321");
        submit.run(); // the message outlives the dashboard that the PIN screen replaces
        waitUntil(() -> "PIN changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4321", new AppPreferences(dashboard).getValue("user_pin"));
        assertEquals(PinActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(loginAgain(DISTRIBUTOR, "4321"));
    }

    @Test
    public void logoutClearsTheSessionAndStartsLogin() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        View root = open(dashboard, "Change Password").getView();
        AlertDialog sure = alertAfter(() -> root.findViewById(R.id.btnLogout).performClick());
        sure.getButton(BUTTON_POSITIVE).performClick();
        waitUntil(dashboard::isFinishing);
        AppPreferences session = new AppPreferences(dashboard);
        assertEquals("", session.getUniqueToken());
        assertNull(session.getValue("user_pin"));
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
