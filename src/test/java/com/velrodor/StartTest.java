package com.velrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1 start and job 2 log in. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsLoginForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.etMobile));
        assertNotNull(main.findViewById(R.id.etPin));
        assertNotNull(main.findViewById(R.id.btnLogin));
        assertTrue(!main.isFinishing());
    }

    @Test
    public void distributorAndRetailerReachTheirGrids() {
        DashboardActivity dashboard = login(DISTRIBUTOR, DISTRIBUTOR_PIN);
        assertEquals(15, ((GridView) dashboard.findViewById(R.id.gridViewDashboard)).getCount());
        assertEquals("50000.00", new AppPreferences(dashboard).getBalance());
        new AppPreferences(dashboard).removeKey("uniqueToken");
        dashboard = login(RETAILER, RETAILER_PIN);
        assertEquals(11, ((GridView) dashboard.findViewById(R.id.gridViewDashboard)).getCount());
    }
}
