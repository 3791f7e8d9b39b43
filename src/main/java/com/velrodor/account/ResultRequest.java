/*
 * Handles the post-and-report pattern shared by the account screens. It shows a cancelable
 * progress dialog, posts the map to ApiUrls.mainBaseUrl plus the endpoint, and lets the reply
 * choose between the Success and Fail alerts. Callers build the parameter map and name the fields
 * to blank, and the class keeps no state between calls.
 */
package com.velrodor.account;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velrodor.AlertHelper;
import com.velrodor.ApiUrls;
import com.velrodor.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request whose reply is a Status/OutputData array and shows the result as a "Success" or
 * "Fail" alert; the given fields are cleared on success.
 */
class ResultRequest {

    /**
     * The fragment must be attached when post is called, because its context and activity build
     * the dialog and the queue; the reply callbacks call getActivity again when they run.
     */
    static void post(final Fragment fragment, String endpoint, final Map<String, String> params, final EditText... clearOnSuccess) {
        final ProgressDialog dialog = new ProgressDialog(fragment.getContext(), R.style.CustomAlertDialog);
        dialog.setTitle("Processing ");
        dialog.setMessage("Please Wait..");
        dialog.setCancelable(true);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + endpoint,
                response -> {
                    dialog.dismiss();
                    try {
                        // Only the first object of the array is read; a body that is not an array,
                        // or that lacks Status or OutputData, ends in the catch, which only logs
                        // once the dialog is gone.
                        JSONObject object = new JSONArray(response.trim()).getJSONObject(0);
                        if (object.getString("Status").equalsIgnoreCase("True")) {
                            // The fields are cleared before the alert, so the form is already
                            // blank when the user dismisses it; with no fields given the loop does
                            // nothing.
                            for (EditText field : clearOnSuccess) {
                                field.setText("");
                            }
                            AlertHelper.showAlert(fragment.getActivity(), "Success", "" + object.getString("OutputData"));
                        } else {
                            AlertHelper.showAlert(fragment.getActivity(), "Fail", "" + object.getString("OutputData"));
                        }
                    } catch (JSONException e) {
                        Log.d("app err", "" + e.getMessage());
                    }
                },
                error -> {
                    Toast.makeText(fragment.getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Hands back the caller's map as given; Volley reads it when the request is
                // performed.
                return params;
            }
        };
        Volley.newRequestQueue(fragment.getActivity()).add(request);
    }
}
