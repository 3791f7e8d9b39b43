/*
 * Collects the name, shop and mobile number for a new retailer, validates them, and posts
 * CreateRetailer through ResultRequest. The post carries the session's uniqueToken and the
 * logged-in member's id as ParentID.
 */
package com.velrodor.account;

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
 * Creates a retailer under the logged-in distributor. The fields are cleared on success.
 */
public class CreateRetailerFragment extends Fragment {
    AppPreferences session;
    EditText nameInput, shopInput, mobileInput;
    Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_create_retailer, container, false);
        DashboardActivity.toolbar.setTitle("Create Retailer");
        session = new AppPreferences(getActivity());
        nameInput = rootView.findViewById(R.id.etName);
        shopInput = rootView.findViewById(R.id.etShop);
        mobileInput = rootView.findViewById(R.id.etMobile);
        submitButton = rootView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(view -> {
            // The calls come first in each expression and valid is the right operand, so every
            // validator runs whatever the earlier results were and each bad field gets its error
            // marker from a single tap.
            boolean valid = InputValidator.validateRequired(nameInput);
            valid = InputValidator.validateRequired(shopInput) && valid;
            if (InputValidator.validatePhoneNumber(mobileInput) && valid) {
                createRetailer();
            }
        });
        return rootView;
    }

    private void createRetailer() {
        Map<String, String> params = new HashMap<>();
        params.put("uniqueToken", session.getUniqueToken());
        // The current member becomes the parent, so the retailer is created under whoever is
        // logged in; the member id must have been stored by a successful login.
        params.put("ParentID", session.getMemberId());
        params.put("Name", nameInput.getText().toString().trim());
        params.put("CompanyName", shopInput.getText().toString().trim());
        // Every value is trimmed, so leading or trailing spaces never reach the server.
        params.put("MobileNo", mobileInput.getText().toString().trim());
        ResultRequest.post(this, "CreateRetailer", params, nameInput, shopInput, mobileInput);
    }
}
