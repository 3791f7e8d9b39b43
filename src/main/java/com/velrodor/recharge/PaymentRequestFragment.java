/*
 * Lets a member file a payment request against one of the bank accounts the server returns. When
 * the view is created, the input and spinner listeners are wired first, then loadBankDetails fills
 * two parallel lists: bankNames, which starts with a "Select Bank" placeholder, and bankAccounts,
 * so spinner position p maps to bankAccounts index p-1. Choosing a bank shows its details, and
 * submitting checks the inputs, the amount and the reference. It then asks for confirmation and
 * only after Confirm calls submitPaymentRequest. Both network calls show a cancelable progress
 * dialog and touch no views once the fragment is no longer added.
 */
package com.velrodor.recharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.velrodor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequestFragment extends androidx.fragment.app.Fragment {


    /**
     * Set in onCreateView; the confirm flow also looks up the checked radio button through this
     * root.
     */
    LinearLayout rootView;
    EditText amountInput, refNumberInput;
    Button submitButton;
    RadioGroup paymentModeGroup;
    TextView bankDetailsView;
    AppPreferences session;
    Spinner bankSpinner;
    /**
     * bankNames always holds one more entry than bankAccounts because of the placeholder at index
     * 0, and loadBankDetails adds to both together so they stay aligned.
     */
    ArrayList<String> bankNames=new ArrayList<>();
    ArrayList<BankAccount> bankAccounts=new ArrayList<>();

  /**
   * Posts the request as form fields to the PaymentRequest endpoint and expects a JSON array whose
   * objects each carry Status and OutputData. Every element of that array raises its own alert.
   */
  private void submitPaymentRequest(final String refNo, final String amount, final String mode){
      final ProgressDialog loading = new ProgressDialog(getContext(),R.style.CustomAlertDialog);
      loading.setTitle("Processing");
      loading.setMessage("Please Wait..");
      loading.setCancelable(true);
      loading.show();
    StringRequest request=new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "PaymentRequest", new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            loading.dismiss();
            // The progress dialog is dismissed before this check, so it closes even when the
            // fragment has already left its activity.
            if (!isAdded()) return;
            Log.d("demo recharge",""+response);
            try {
                JSONArray arr=new JSONArray(response.trim());
                for (int i=0;i<arr.length();i++){
                    JSONObject obj=arr.getJSONObject(i);
                    // Status is compared to "True" ignoring case, and any other value counts as
                    // failure. A missing Status or OutputData key throws a JSONException, which
                    // the catch below handles.
                    if(obj.getString("Status").equalsIgnoreCase("True")){

                        // The inputs are cleared only on success, so a failed request leaves the
                        // values in place for a retry.
                        amountInput.setText("");
                        refNumberInput.setText("");
                        AlertHelper.showAlert(getActivity(),"Success",""+obj.getString("OutputData"));
                    }else{
                        Toast.makeText(getActivity(),"Fail", Toast.LENGTH_LONG).show();
                        AlertHelper.showAlert(getActivity(),"Fail",""+obj.getString("OutputData"));
                    }
                }
            } catch (JSONException e) {
                // Reached when the body is not a JSON array or an object lacks an expected key.
                // The error message is shown to the user.
                Log.d("demo err", "" + e.getMessage());
                Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loading.dismiss();
            if (!isAdded()) return;
            Toast.makeText(getActivity(),"Network Error Occure", Toast.LENGTH_LONG).show();
        }
    }){
        @Override
        protected Map<String, String> getParams() {
            Map<String,String> map=new HashMap<>();
            map.put("uniqueToken",session.getUniqueToken());
            map.put("MemberID",session.getMemberId());
            map.put("Amount",amount);
            map.put("RefNo",refNo);
            map.put("Mode",mode);
            String bankName="";
            // The field sent as Bank is the spinner text, which is the bank name and not the
            // account number. The empty prefix adds nothing.
            map.put("Bank",bankName+bankSpinner.getSelectedItem().toString().trim());
            return map;
        }
    };
    // Each call creates a fresh request queue instead of sharing one.
    Volley.newRequestQueue(getActivity()).add(request);
      }

    /**
     * Both lists are replaced and the placeholder is re-added first, so a later call rebuilds the
     * spinner list instead of appending duplicates.
     */
    private void loadBankDetails(){
        bankNames=new ArrayList<>();
        bankAccounts=new ArrayList<>();
        bankNames.add("Select Bank");
        final ProgressDialog loading = new ProgressDialog(getContext(),R.style.CustomAlertDialog);
        loading.setTitle("Loading Bank ");
        loading.setMessage("Please Wait..");
        loading.setCancelable(true);
        loading.show();
        // Sends only the session token and member ID, and expects a JSON array with one object per
        // bank account.
        StringRequest request=new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "BankDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                if (!isAdded()) return;
                Log.d("demo recharge",""+response);
                try {
                    JSONArray arr=new JSONArray(response.trim());
                    for (int i=0;i<arr.length();i++){
                        JSONObject obj=arr.getJSONObject(i);
                        // A row whose Status is not "True" only raises a toast and is added to
                        // neither list, so the spinner positions still line up with bankAccounts.
                        if(obj.getString("Status").equalsIgnoreCase("True")){
                            String accountNo=obj.getString("AccountNo");
                            String accountName=obj.getString("AccountName");
                            String ifscCode=obj.getString("IFSC_Code");
                            String bankName=obj.getString("BankName");
                            String bankAddr=obj.getString("BranchAddr");
                            BankAccount bankAccount=new BankAccount();
                            bankAccount.setAccountNo(accountNo);
                            bankAccount.setAccountName(accountName);
                            bankAccount.setBranchAddress(bankAddr);
                            bankAccount.setBankName(bankName);
                            bankAccount.setIfscCode(ifscCode);
                            bankNames.add(bankName);
                            bankAccounts.add(bankAccount);
                        }else{
                            Toast.makeText(getActivity(),"Fail", Toast.LENGTH_LONG).show();
                        }
                    }
                    // The adapter is installed only after the whole array has parsed. If parsing
                    // throws partway through, the rows collected so far never reach the spinner.
                    ArrayAdapter<String> bankAdapter=new ArrayAdapter<>(getActivity(),R.layout.tv,bankNames);
                    bankSpinner.setAdapter(bankAdapter);
                } catch (JSONException e) {
                    Log.d("demo err", "" + e.getMessage());
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    loading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getActivity(),"Network Error Occure", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<>();
                map.put("uniqueToken",session.getUniqueToken());
                map.put("MemberID",session.getMemberId());
                return map;
            }
        };
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Both fields are checked without short-circuiting, so the second check still runs when the
     * first one fails.
     */
    private boolean validateInputs(){
        boolean allFine = true;

        if (!InputValidator.validateRequired(amountInput)){
            allFine = false;
        }
        if (!InputValidator.validateRequired(refNumberInput)){
            allFine = false;
        }

        return allFine;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_paymentrequest, container, false);
        // Sets the title on the activity's static toolbar, which the fragment shares with the
        // dashboard.
        DashboardActivity.toolbar.setTitle("Payment Request");
        session=new AppPreferences(getActivity());

        amountInput = rootView.findViewById(R.id.etAmt);
        refNumberInput = rootView.findViewById(R.id.etRefNumber);
        submitButton = rootView.findViewById(R.id.btnSubmit);
        paymentModeGroup = rootView.findViewById(R.id.rgPaymentReq);
        bankDetailsView = rootView.findViewById(R.id.tvBankDetails);
        bankSpinner=rootView.findViewById(R.id.spBank);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If validation fails or the placeholder is still selected, the click shows
                // nothing further from this method.
                if (validateInputs()){
                    int bankPosition=bankSpinner.getSelectedItemPosition();
                    // position 0 is the "Select Bank" placeholder
                    if(bankPosition >0) {
                        String amount = amountInput.getText().toString().trim();
                        String refNo = refNumberInput.getText().toString().trim();
                        int modeId = paymentModeGroup.getCheckedRadioButtonId();
                        RadioButton modeButton = rootView.findViewById(modeId);
                        String mode = modeButton.getText().toString().trim();

                        // An amount that does not parse as an integer, such as "1500.50" or an
                        // empty string, becomes 0 and then fails the minimum check below.
                        int amount_int=0;

                        try {
                            amount_int = Integer.parseInt(amount);
                        } catch (NumberFormatException e) {
                            amount_int = 0;
                        }

                        // For example, amount "1000" with ref "AB" passes, "999" fails on the
                        // amount, and ref "A" fails on the length.
                        if (amount_int >= 1000 && refNo.length() >= 2) {
                            // Spinner position 2 maps to bankAccounts index 1, because position 0
                            // is the placeholder.
                            BankAccount bankAccount=bankAccounts.get(bankPosition-1);
                            String accountNo=bankAccount.getAccountNo();
                            String ifsc=bankAccount.getIfscCode();
                            String bankName=bankAccount.getBankName();
                            String msg = "Amount: " + amount + "\n" +
                                    "Ref No: " + refNo + "\n" +
                                    "Mode:  " + mode+"\n"+
                                    "A/C No : "+accountNo+"\n"+
                                    "IFSC Code : "+ifsc+"\n"+
                                    "Bank Name : "+bankName;


                            // Nothing is sent yet. The request goes out only if the user presses
                            // Confirm in this dialog.
                            showConfirmDialog(getActivity(), "Confirm Fake entry may suspend account", msg, refNo, amount, mode);
                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
                            builder.setTitle("Error");
                            // The amount is checked first, so when both the amount and the
                            // reference are invalid only the amount message appears.
                            builder.setMessage(amount_int < 1000 ? "Minimum Amount 1000 Require for Distributors..." : "Invalid Ref No");
                            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {


                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                }
            }
        });
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This reads the same value as the position argument. Details are refreshed only
                // for real banks, so choosing the placeholder again leaves the previous details
                // visible.
                int bankPosition=bankSpinner.getSelectedItemPosition();
                if(bankPosition >0) {
                    BankAccount bankAccount=bankAccounts.get(bankPosition-1);
                    String accountNo=bankAccount.getAccountNo();
                    String accountName=bankAccount.getAccountName();
                    String ifsc=bankAccount.getIfscCode();
                    String bankAddr=bankAccount.getBranchAddress();
                    String bankName=bankAccount.getBankName();
                    String text=
                            "A/C No    : "+accountNo+"\n"+
                            "Name      : "+accountName+"\n"+
                            "IFSC Code : "+ifsc+"\n"+
                            "Bank Name : "+bankName+"\n"+
                            "Bank Addr : "+bankAddr;
                    bankDetailsView.setText(text);
                    bankDetailsView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Called after the listeners are registered, so the adapter it installs later already has
        // the selection listener attached.
        loadBankDetails();
        return rootView;
    }

    /**
     * Shows the summary and calls submitPaymentRequest only on Confirm. "No" just closes the
     * dialog. The dialog is built with getActivity() rather than the context argument.
     */
    public void showConfirmDialog(Context context, String title, String txt, final String refNo, final String amount, final String mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setMessage(txt);
        // Confirm passes the captured values straight to submitPaymentRequest, and the bank is
        // read from the spinner only when that request is built.
        builder.setPositiveButton("Confirm",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // show loading dialog
                        submitPaymentRequest(refNo,amount,mode);
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Holds one parsed row from the BankDetails response. loadBankDetails fills it through the
     * setters, and the submit and selection handlers read it through the getters by spinner
     * position minus one.
     */
    class BankAccount{
        String accountNo;
        String accountName;
        String ifscCode;
        String bankName;
        String branchAddress;

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public String getBranchAddress() {
            return branchAddress;
        }

        public void setBranchAddress(String branchAddress) {
            this.branchAddress = branchAddress;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getIfscCode() {
            return ifscCode;
        }

        public void setIfscCode(String ifsc) {
            this.ifscCode = ifsc;
        }
    }
}
