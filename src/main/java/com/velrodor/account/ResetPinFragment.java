/*
 * Lets a parent member reset a retailer's SMS PIN. On view creation, and again on Go, it posts the
 * mobile field as a search string to ViewRetailer and fills a spinner with the company names of
 * the retailers returned. Picking one writes its mobile number, balance and name into the view.
 * Reset checks the number and asks for confirmation, after which resetPin posts that number with
 * the RESET keyword to BalanceTransfer and reports each status in the reply. The mobile field is
 * shared state: it is both the search filter and the number to reset, and a spinner pick
 * overwrites it.
 */
package com.velrodor.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velrodor.AlertHelper;
import com.velrodor.ApiUrls;
import com.velrodor.AppPreferences;
import com.velrodor.DashboardActivity;
import com.velrodor.InputValidator;
import com.velrodor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPinFragment extends Fragment {
AppPreferences session;
LinearLayout rootView;
EditText mobileInput;
Button resetButton, clearButton, goButton;
Spinner retailerSpinner;
TextView balanceView, shopView;
/**
 * Both lists are null until the first reply parses, and each load then replaces them together. The
 * name at each index belongs to the retailer at the same index.
 */
ArrayList<String> retailerNames;
ArrayList<Retailer> retailers;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = (LinearLayout) inflater.inflate(R.layout.fragment_smsretailer, container, false);
    DashboardActivity.toolbar.setTitle("Reset SMS Pin");
    session = new AppPreferences(getActivity());
    mobileInput = rootView.findViewById(R.id.etMobile);
    resetButton = rootView.findViewById(R.id.btnReset);
    clearButton = rootView.findViewById(R.id.btnClear);
    retailerSpinner = rootView.findViewById(R.id.spRetailor);
    goButton = rootView.findViewById(R.id.btnGo);
    balanceView = rootView.findViewById(R.id.tvBalance);
    shopView = rootView.findViewById(R.id.tvShop);
    // Called before the listeners are set, so the first search uses the mobile field as inflated.
    loadRetailers();
    resetButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (validateMobile()) {
                // The dialog shows the trimmed number, while resetPin sends the untrimmed field
                // text as it stands when the request is built.
                String message = "Confirm PIN Reset : " + mobileInput.getText().toString().trim() + "\nSure ? ";
                showConfirmDialog(message);
            }
        }
    });

    clearButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears only the number. The spinner, balance and shop labels keep the last
            // selection.
            mobileInput.setText("");
        }
    });
    goButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reloads with the current mobile text as the search, so after a spinner pick it
            // searches by that retailer's number.
            loadRetailers();
        }
    });
    retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes the retailers field, which loadRetailers sets before giving the
            // spinner its adapter, so the two stay aligned.
            Retailer retailer = retailers.get(i);
            String mobile = retailer.getMobile();
            // Writing the mobile here changes both the number a reset will use and the search text
            // of the next load.
            mobileInput.setText("" + mobile);
            balanceView.setText("Bal : " + retailer.getBalance());
            // The shop label shows Name, while the spinner entries are the trimmed CompanyName
            // values.
            shopView.setText("" + retailer.getName());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    });
    return rootView;
}

private boolean validateMobile() {
    // Passes the EditText itself to InputValidator. A false result stops the reset before any
    // dialog appears.
    return InputValidator.validatePhoneNumber(mobileInput);
}

public void showConfirmDialog(String message) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
    builder.setTitle("Make Decision");
    builder.setMessage(message);
    // Confirm is the only path to resetPin; No leaves everything unchanged.
    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            resetPin();
        }
    });
    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

        }
    });
    builder.create().show();
}

public void loadRetailers() {
    // New lists on every load, so results from earlier searches do not pile up. They replace the
    // fields only where the spinner gets them.
    final ArrayList<String> retailerNames = new ArrayList<>();
    final ArrayList<Retailer> retailers = new ArrayList<>();
    final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
    dialog.setTitle("Loading Retailers ");
    dialog.setMessage("Please Wait..");
    dialog.setCancelable(true);
    dialog.show();
    // The reply must be a JSON array. An object with OutputData becomes a result alert, and any
    // other object becomes a retailer.
    StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "ViewRetailer", new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            dialog.dismiss();
            // After the fragment is detached, getActivity() would be null, so the reply is dropped
            // here.
            if (!isAdded()) return;
            Log.d("app", s);
            try {
                JSONArray jsonArray = new JSONArray(s.trim());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("OutputData")) {
                        AlertHelper.showAlert(getActivity(), "Result", "" + object.getString("OutputData"));
                    } else {
                        Retailer r = new Retailer();
                        r.setName(object.getString("Name"));
                        r.setCompanyName(object.getString("CompanyName"));
                        r.setSerialNumber(object.getInt("SN"));
                        r.setMemberId(object.getString("member_id"));
                        r.setMobile(object.getString("MobileNo"));
                        r.setType(object.getString("Type"));
                        r.setStatus(object.getString("Status"));
                        // A missing key, or an SN or balance that is not numeric, throws and
                        // abandons the whole load. The previous lists and adapter then stay in
                        // place.
                        r.setBalance(object.getDouble("balance"));
                        retailers.add(r);
                        retailerNames.add(object.getString("CompanyName").trim());
                    }
                }
                // The fields are assigned before setAdapter because setting the adapter can fire
                // the selection listener, which reads retailers by position.
                ResetPinFragment.this.retailerNames = retailerNames;
                ResetPinFragment.this.retailers = retailers;
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.tv, retailerNames);
                retailerSpinner.setAdapter(adapter);
            } catch (JSONException je) {
                Log.d("app err", "" + je.getMessage());
                Toast.makeText(getActivity(), "Fail " + je.getMessage(), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }
    }, new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }
    }) {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> m = new HashMap<>();
            m.put("uniqueToken", session.getUniqueToken());
            // The search is sent with the logged-in member's id as ParentID.
            m.put("ParentID", session.getMemberId());
            m.put("SearchString", "" + mobileInput.getText().toString().trim());
            return m;
        }
    };
    Volley.newRequestQueue(getActivity()).add(stringRequest);
}

class Retailer {
    String name, mobile;
    double balance;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setSerialNumber(int serialNumber) {
    }

    public void setCompanyName(String companyName) {
    }

    public String getMobile() {
        return mobile;
    }

    public void setMemberId(String memberId) {
    }

    public String getName() {
        return this.name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
    }

    public void setType(String type) {
    }

}
/**
 * Sends the reset through the BalanceTransfer endpoint. Keyword RESET marks the request, and
 * Amount is sent empty.
 */
private void resetPin() {
    final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
    dialog.setTitle("Processing... ");
    dialog.setMessage("Please Wait..");
    dialog.setCancelable(true);
    dialog.show();
    StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "BalanceTransfer", new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            dialog.dismiss();
            if (!isAdded()) return;
            Log.d("app recharge", "" + s);
            try {
                JSONArray jsonArray = new JSONArray(s.trim());
                // Each element of the reply array is reported, so a reply with two objects shows
                // two alerts.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Status is compared case-insensitively with "True". A missing Status throws
                    // and is logged and shown in a toast.
                    if (object.getString("Status").equalsIgnoreCase("True")) {
                        // The number is cleared only on success, so a failed reset leaves it in
                        // place for another try.
                        mobileInput.setText("");
                        AlertHelper.showAlert(getActivity(), "Success", "" + object.getString("OutputData"));
                    } else {
                        // A failure shows a short toast and an alert with the server's OutputData
                        // text.
                        Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                        AlertHelper.showAlert(getActivity(), "Fail", "" + object.getString("OutputData"));
                    }
                }
            } catch (JSONException je) {
                Log.d("app err", "" + je.getMessage());
                Toast.makeText(getActivity(), "Fail " + je.getMessage(), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }
    }, new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }
    }) {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> m = new HashMap<>();
            m.put("uniqueToken", session.getUniqueToken());
            m.put("MemberID", session.getMemberId());
            m.put("Keyword", "RESET");
            // Unlike the search text, the number is not trimmed here.
            m.put("mobile", "" + mobileInput.getText().toString());
            m.put("Amount", "");
            return m;
        }
    };
    // Each reset builds a new request queue. No retry policy is set, so Volley's defaults apply.
    Volley.newRequestQueue(getActivity()).add(request);
}
}
