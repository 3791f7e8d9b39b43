/*
 * Runs the login flow. onCreate first copies any saved server URL into ApiUrls, then sends a
 * device that already holds a unique token straight on to PIN unlock. Otherwise the form validates
 * the mobile number and PIN, and login posts them with the device id to the Login endpoint through
 * Volley. The first JSON object of the reply decides the outcome: a true Status writes every
 * session field to AppPreferences before DashboardActivity starts, and anything else shows the
 * server's OutputData in a Fail alert.
 */
package com.velrodor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. With a stored session it hands over to PinActivity; else it shows the login form and
 * stores the member's session from the Login reply before opening the dashboard.
 */
public class MainActivity extends AppCompatActivity {
    AppPreferences preferences;
    EditText mobileInput, pinInput;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new AppPreferences(this);
        // The "serverUrl" setting points the app at another server than the built-in one.
        if (!preferences.getServerUrl().isEmpty()) {
            ApiUrls.mainBaseUrl = preferences.getServerUrl();
        }
        // A non-empty token means an earlier login succeeded. finish drops this activity so Back
        // from the PIN screen cannot return to the form, and the return skips inflating a layout
        // that would never be shown.
        if (!preferences.getUniqueToken().isEmpty()) {
            startActivity(new Intent(this, PinActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        mobileInput = findViewById(R.id.etMobile);
        pinInput = findViewById(R.id.etPin);
        loginButton = findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && short-circuits, so a bad mobile number leaves the PIN field unchecked
                // until the number passes.
                if (InputValidator.validatePhoneNumber(mobileInput) && InputValidator.validateLength(pinInput)) {
                    login();
                }
            }
        });
    }

    /**
     * Returns the telephony device id as text, or an empty string when the phone permission is
     * missing or the call throws, so the imei parameter is always present.
     */
    private String deviceId() {
        if (PermissionUtils.hasPhonePermission(this)) {
            try {
                return "" + ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                // Android 10 and later keep the device id from ordinary apps.
                Log.d("app err", "" + e.getMessage());
            }
        }
        return "";
    }

    private void login() {
        // Read once into finals so that the reply listener and getParams both use the values that
        // were submitted, even if the fields change while the request is in flight.
        final String mobile = mobileInput.getText().toString().trim();
        final String pin = pinInput.getText().toString().trim();
        final String imei = deviceId();
        final ProgressDialog dialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        dialog.setTitle("Login");
        dialog.setMessage("Please Wait..");
        dialog.setCancelable(true);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "Login", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dialog.dismiss();
                try {
                    // The reply must be a JSON array whose first object carries Status and the
                    // session fields; a body of any other shape falls into the catch, which only
                    // logs, after the dialog has already been dismissed.
                    JSONObject object = new JSONArray(s.trim()).getJSONObject(0);
                    if (object.getString("Status").equalsIgnoreCase("True")) {
                        // Every field is stored before the dashboard starts, because
                        // DashboardActivity reads the member type in its own onCreate. Storing the
                        // token sends later launches to PinActivity, and the login PIN stored by
                        // setPin is the one PinActivity later accepts.
                        preferences.setMobile(mobile);
                        preferences.setUniqueToken(object.getString("uniqueToken"));
                        preferences.setMemberId(object.getString("member_id"));
                        preferences.setMemberName(object.getString("Name"));
                        preferences.setCompanyName(object.getString("CompanyName"));
                        preferences.setMemberType(object.getString("Type"));
                        preferences.setBalance(object.getString("balance"));
                        preferences.setImei(imei);
                        preferences.setPin(pin);
                        startActivity(new Intent(MainActivity.this, DashboardActivity.class));
                        // Finishing here keeps the login form out of the back stack once the
                        // session exists.
                        finish();
                    } else {
                        AlertHelper.showAlert(MainActivity.this, "Fail", "" + object.getString("OutputData"));
                    }
                } catch (JSONException je) {
                    Log.d("app err", "" + je.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MainActivity.this, "Network Error Occure", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }) {
            // Volley sends this map form-encoded as the POST body and builds it only when the
            // request is performed, from the final copies captured above.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> m = new HashMap<>();
                m.put("mobile", mobile);
                m.put("pin", pin);
                m.put("imei", imei);
                return m;
            }
        };
        // A new request queue is created for each login attempt.
        Volley.newRequestQueue(this).add(request);
    }
}
