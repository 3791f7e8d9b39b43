/*
 * Lets a signed-in user change their stored PIN or log out. onCreateView reads the stored PIN into
 * currentPin, finds the input views and sets the listeners. Tapping submit checks that all three
 * fields are filled, that the old entry matches the stored PIN, and that the new and confirm
 * entries match. It then keeps the new value in pendingPin and calls submitPinChange, which POSTs
 * to the BalanceTransfer endpoint. When the server reports a True status, the pending PIN is saved
 * to preferences and the screen moves on to PinActivity; logout clears the saved keys and returns
 * to MainActivity.
 */
package com.velrodor.recharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velrodor.AlertHelper;
import com.velrodor.ApiUrls;
import com.velrodor.AppPreferences;
import com.velrodor.DashboardActivity;
import com.velrodor.InputValidator;
import com.velrodor.MainActivity;
import com.velrodor.PinActivity;
import com.velrodor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is assigned in onCreateView, so the listeners and submitPinChange depend on that
 * method having run first.
 */
public class ChangePasswordFragment extends androidx.fragment.app.Fragment {
  LinearLayout rootView;
  
  EditText oldPinInput, newPinInput, confirmPinInput;
  
  Button submitButton, logoutButton;
  
  AppPreferences session;
  
  // Current stored pin, read once the preferences are available
  String currentPin;
  
  /**
   * Returns true only when all three fields pass validateRequired; for example, old and new filled
   * with confirm empty gives isValid = false at the else branch.
   */
  private boolean validateFields() {
    boolean isValid = false;
    // The confirm check runs before the branch, so validateRequired is called on all three fields
    // on every submit, even when the old PIN field fails.
    boolean isConfirmValid = InputValidator.validateRequired(this.confirmPinInput);
    if (!InputValidator.validateRequired(this.oldPinInput)) {
      isValid = false;
    } else {
      isValid = isConfirmValid;
    } 
    if (!InputValidator.validateRequired(this.newPinInput))
      isValid = false; 
    return isValid;
  }
  
  /**
   * Shows a cancelable progress dialog, then sends the change request; the reply is parsed as a
   * JSON array and each element's Status decides between success and failure handling.
   */
  private void submitPinChange() {
    ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
    progressDialog.setTitle("Processing");
    progressDialog.setMessage("Please Wait..");
    progressDialog.setCancelable(true);
    progressDialog.show();
    StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "BalanceTransfer", new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            progressDialog.dismiss();
            // The dialog is dismissed first so it never stays on screen; the fragment then stops
            // if it is no longer attached, because getActivity would return null.
            if (!isAdded()) return;
            Log.d("nova topup", "Change pin");
            Log.d("nova topup", "" + response);
            try {
              JSONArray responseArray = new JSONArray(response.trim());
              // Each element is handled on its own, so an empty array ends with only the dialog
              // dismissed and no message.
              for (int i = 0; i < responseArray.length(); i++) {
                JSONObject item = responseArray.getJSONObject(i);
                if (item.getString("Status").equalsIgnoreCase("True")) {
                  Toast.makeText(ChangePasswordFragment.this.getActivity(), "Success", Toast.LENGTH_LONG).show();
                  // The new PIN is written to preferences only after the server confirms, so a
                  // failed change leaves the stored PIN unchanged.
                  ChangePasswordFragment.this.session.setPin(ChangePasswordFragment.this.pendingPin);
                  Intent intent = new Intent(ChangePasswordFragment.this.getActivity(), PinActivity.class);
                  ChangePasswordFragment.this.startActivity(intent);
                  ChangePasswordFragment.this.getActivity().finish();
                  Toast.makeText(ChangePasswordFragment.this.getActivity(), "" + item.getString("OutputData"), Toast.LENGTH_LONG).show();
                } else {
                  Toast.makeText(ChangePasswordFragment.this.getActivity(), "Fail", Toast.LENGTH_LONG).show();
                  AlertHelper.showAlert(ChangePasswordFragment.this.getActivity(), "Fail", "" + item.getString("OutputData"));
                } 
              } 
            } catch (JSONException jsonException) {
              Log.d("nova err", "" + jsonException.getMessage());
              Toast.makeText(ChangePasswordFragment.this.getActivity(), "Fail " + jsonException.getMessage(), Toast.LENGTH_LONG).show();
              progressDialog.dismiss();
            } 
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            // Same detach guard as the success path, applied before any toast uses getActivity.
            if (!isAdded()) return;
            Toast.makeText(ChangePasswordFragment.this.getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
          }
        }) {
        
        // Builds the form body: "mobile" carries the old PIN, "Amount" carries the new PIN, and
        // Keyword is fixed to CPIN.
        @Override
        protected Map<String, String> getParams() {
          Map<String, String> map = new HashMap<>();
          map.put("uniqueToken", ChangePasswordFragment.this.session.getUniqueToken());
          map.put("MemberID", ChangePasswordFragment.this.session.getMemberId());
          map.put("Keyword", "CPIN");
          // Uses currentPin, loaded in onCreateView, not the text typed into the old-PIN field; if
          // that value was null, concatenation sends the string "null".
          map.put("mobile", "" + ChangePasswordFragment.this.currentPin);
          map.put("Amount", "" + ChangePasswordFragment.this.pendingPin);
          return map;
        }
      };
    // A new request queue is created for every submit.
    Volley.newRequestQueue(getActivity()).add(request);
  }
  
  /**
   * Empty until the submit listener sets it, just before submitPinChange runs; both getParams and
   * the success handler read it.
   */
  String pendingPin = "";
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = (LinearLayout)inflater.inflate(R.layout.fragment_password, container, false);
    DashboardActivity.toolbar.setTitle("Change Password");
    session = new AppPreferences(getActivity());
    // Read once when the view is created; the submit check re-reads the preference at click time.
    currentPin = session.getValue("user_pin");
    oldPinInput = rootView.findViewById(R.id.etOld);
    newPinInput = rootView.findViewById(R.id.etNew);
    confirmPinInput = rootView.findViewById(R.id.etComfirm);
    submitButton = rootView.findViewById(R.id.btnSubmit);
    logoutButton = rootView.findViewById(R.id.btnLogout);
    // Pressing Done on the confirm field runs the same checks as tapping submit; returning false
    // leaves the default editor handling in place.
    confirmPinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE)
              submitButton.callOnClick(); 
            return false;
          }
        });
    logoutButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordFragment.this.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("Alert....");
            builder.setMessage("Existing session distroyed. Are You Sure want to Logout ?");
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Logout removes the mobile, PIN and token keys, then replaces the current
                    // activity with MainActivity.
                    session.removeKey("mobile");
                    session.removeKey("user_pin");
                    session.removeKey("uniqueToken");
                    Intent intent = new Intent(ChangePasswordFragment.this.getActivity(), MainActivity.class);
                    ChangePasswordFragment.this.startActivity(intent);
                    ChangePasswordFragment.this.getActivity().finish();
                  }
                });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {}
                });
            builder.create().show();
          }
        });
    submitButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (ChangePasswordFragment.this.validateFields()) {
              // The stored PIN is read fresh at each click, so the comparison uses the latest
              // saved value.
              String storedPin = ChangePasswordFragment.this.session.getValue("user_pin");
              ChangePasswordFragment.this.confirmPinInput.getText().toString().trim();
              // The comparison uses trimmed input; for example, stored "1234" and an entry of "
              // 1234 " match.
              if (storedPin.equals(ChangePasswordFragment.this.oldPinInput.getText().toString().trim())) {
                String newPin = ChangePasswordFragment.this.newPinInput.getText().toString().trim();
                String confirmPin = ChangePasswordFragment.this.confirmPinInput.getText().toString().trim();
                // The new and confirm entries must be equal after trimming; "5678" against "5687"
                // shows the mismatch alert and sends no request.
                if (newPin.equals(confirmPin)) {
                  Toast.makeText(ChangePasswordFragment.this.getActivity(), "Success", Toast.LENGTH_LONG).show();
                  // The confirmed value is stored before the request is built, because getParams
                  // reads pendingPin when Volley sends the request.
                  ChangePasswordFragment.this.pendingPin = confirmPin;
                  ChangePasswordFragment.this.submitPinChange();
                } else {
                  AlertHelper.showAlert(ChangePasswordFragment.this.getActivity(), "Error", "Re-entered pin does not matched.");
                } 
              } else {
                AlertHelper.showAlert(ChangePasswordFragment.this.getActivity(), "Error", "Old pin does not matched.");
              } 
            } 
          }
        });
    return rootView;
  }
}
