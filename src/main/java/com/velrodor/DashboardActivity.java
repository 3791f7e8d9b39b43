/*
 * Inflates the dashboard layout, installs the toolbar as the action bar, and publishes the toolbar
 * in a static field so that fragments can retitle it. On a fresh start it also chooses the first
 * menu fragment from the stored member type.
 */
package com.velrodor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * Hosts every screen in R.id.content_frame. A retailer starts on ServiceMenuFragment, any other
 * member type on MainMenuFragment. Screens set their title through the static toolbar.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Reassigned on every onCreate, so it holds the toolbar of the dashboard created most
     * recently; fragments read it in their onCreateView.
     */
    public static Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Skipped on recreation, because the fragment manager restores the content_frame fragment
        // by itself; replacing it again would throw away the restored screen and its state.
        if (savedInstanceState == null) {
            Fragment menu = "Retailer".equalsIgnoreCase(new AppPreferences(this).getMemberType())
                    ? new ServiceMenuFragment() : new MainMenuFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, menu).commit();
        }
    }
}
