/*
 * Displays the stored profile and balance from AppPreferences in read-only text views, along with
 * a hard-coded version label. OK leaves through the activity's back handling. Update opens the
 * store listing for this app's package, showing a toast if that cannot start. Values are read once
 * in onCreateView, so a balance changed while this screen is open is not refreshed until the view
 * is created again.
 */
package com.velrodor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MyInfoFragment extends androidx.fragment.app.Fragment {
    LinearLayout rootLayout;
    TextView versionText, companyText,personText,balanceText,typeText,mobileText,userIdText;
    Button okButton,updateButton;
    AppPreferences preferences;
    public MyInfoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_info, container, false);
        // Sets the screen title through DashboardActivity's static toolbar field.
        DashboardActivity.toolbar.setTitle("My Info");
        preferences = new AppPreferences(getActivity());
        companyText = rootLayout.findViewById(R.id.tvCmp);
        personText =rootLayout.findViewById(R.id.tvPerson);
        balanceText =rootLayout.findViewById(R.id.tvBalance);
        typeText =rootLayout.findViewById(R.id.tvTypeTitle);
        okButton =rootLayout.findViewById(R.id.btnOk);
        updateButton = rootLayout.findViewById(R.id.btnupdate);
        ImageView logo = rootLayout.findViewById(R.id.ivLogo);
        versionText =rootLayout.findViewById(R.id.Ver);
        mobileText =rootLayout.findViewById(R.id.tvRegMob);
        userIdText =rootLayout.findViewById(R.id.tvUserID);
        // Each getter returns an empty string for a missing key, so an unset field shows as blank.
        // The "" prefix does not change a non-null value.
        balanceText.setText(""+preferences.getBalance().toString());
        companyText.setText(""+preferences.getCompanyName());
        personText.setText(""+preferences.getMemberName());
        typeText.setText(""+preferences.getMemberType());
        versionText.setText("Ver No.: 1.1 "+"Ver Code: 2");
        mobileText.setText(""+preferences.getMobile());
        userIdText.setText(""+preferences.getMemberId());


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both menus add this screen to the back stack, so backing out returns to the menu
                // it was opened from.
                getActivity().onBackPressed();
            }
        });


        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getContext().getPackageName(); // getPackageName() from Context or Activity object
                // startActivity throws when no installed app handles the view intent for this URI,
                // and the catch turns that into a toast instead of a crash.
                try {
                    Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(update);

                }catch (Exception e){
                    Toast.makeText(getContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });


        return rootLayout;

    }
}
