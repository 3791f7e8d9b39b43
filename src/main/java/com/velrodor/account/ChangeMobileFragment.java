/*
 * Builds the change-mobile form, validates both numbers and asks for confirmation in a dialog.
 * Only after the user confirms does it hand a parameter map to ResultRequest.post, which posts it
 * and blanks both fields on a true Status. The request carries the session's uniqueToken and
 * MemberID from AppPreferences, so a successful login must already have stored them.
 */
package com.velrodor.account;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velrodor.AppPreferences;
import com.velrodor.DashboardActivity;
import com.velrodor.InputValidator;
import com.velrodor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Moves a retailer to a new mobile number: BalanceTransfer with the CMOB keyword, the current
 * number as mobile and the new one as Amount, after the user confirms.
 */
public class ChangeMobileFragment extends Fragment {
    AppPreferences session;
    EditText mobileInput, newMobileInput;
    Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_change_mobile, container, false);
        // Retitles the shared static toolbar each time the view is built, which requires
        // DashboardActivity's onCreate to have run first.
        DashboardActivity.toolbar.setTitle("Change Mobile");
        session = new AppPreferences(getActivity());
        mobileInput = rootView.findViewById(R.id.etMobile);
        newMobileInput = rootView.findViewById(R.id.etNew);
        submitButton = rootView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(view -> {
            // Stored in a local first so that both validators always run and both fields can show
            // their errors; with a plain && a bad first number would skip the second check.
            boolean valid = InputValidator.validatePhoneNumber(mobileInput);
            if (InputValidator.validatePhoneNumber(newMobileInput) && valid) {
                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle("Make Decision")
                        .setMessage("Change Mobile : " + mobileInput.getText().toString().trim()
                                + " to " + newMobileInput.getText().toString().trim() + "\nSure ? ")
                        .setPositiveButton("Confirm", (dialog, which) -> changeMobile())
                        .setNegativeButton("No", null)
                        .create().show();
            }
        });
        return rootView;
    }

    private void changeMobile() {
        Map<String, String> params = new HashMap<>();
        params.put("uniqueToken", session.getUniqueToken());
        params.put("MemberID", session.getMemberId());
        params.put("Keyword", "CMOB");
        params.put("mobile", mobileInput.getText().toString().trim());
        params.put("Amount", newMobileInput.getText().toString().trim());
        // Both fields are passed for clearing, so a successful change leaves the form empty.
        ResultRequest.post(this, "BalanceTransfer", params, mobileInput, newMobileInput);
    }
}
