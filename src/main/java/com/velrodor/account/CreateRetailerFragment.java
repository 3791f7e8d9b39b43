package com.velrodor.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velrodor.AlertHelper;
import com.velrodor.ApiUrls;
import com.velrodor.AppPreferences;
import com.velrodor.DashboardActivity;
import com.velrodor.InputValidator;
import com.velrodor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        nameInput = (EditText) rootView.findViewById(R.id.etName);
        shopInput = (EditText) rootView.findViewById(R.id.etShop);
        mobileInput = (EditText) rootView.findViewById(R.id.etMobile);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(view -> {
            boolean valid = InputValidator.validateRequired(nameInput);
            valid = InputValidator.validateRequired(shopInput) && valid;
            if (InputValidator.validatePhoneNumber(mobileInput) && valid) {
                createRetailer();
            }
        });
        return rootView;
    }

    private void createRetailer() {
        final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        dialog.setTitle("Processing ");
        dialog.setMessage("Please Wait..");
        dialog.setCancelable(true);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "CreateRetailer",
                response -> {
                    dialog.dismiss();
                    try {
                        JSONObject object = new JSONArray(response.trim()).getJSONObject(0);
                        if (object.getString("Status").equalsIgnoreCase("True")) {
                            nameInput.setText("");
                            shopInput.setText("");
                            mobileInput.setText("");
                            AlertHelper.showAlert(getActivity(), "Success", "" + object.getString("OutputData"));
                        } else {
                            AlertHelper.showAlert(getActivity(), "Fail", "" + object.getString("OutputData"));
                        }
                    } catch (JSONException e) {
                        Log.d("app err", "" + e.getMessage());
                    }
                },
                error -> {
                    Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("ParentID", session.getMemberId());
                params.put("Name", nameInput.getText().toString().trim());
                params.put("CompanyName", shopInput.getText().toString().trim());
                params.put("MobileNo", mobileInput.getText().toString().trim());
                return params;
            }
        };
        Volley.newRequestQueue(getActivity()).add(request);
    }
}
