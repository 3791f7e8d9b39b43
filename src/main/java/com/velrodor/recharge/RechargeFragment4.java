/*
 * Runs a mobile recharge screen. It loads operator plans and the balance, checks a customer number
 * and amount against the chosen plan, posts the recharge once the user confirms, and lists recent
 * transactions. Every server call is a Volley form POST built from AppPreferences session values.
 * loadBalance builds plans and the spinner labels in the same order, so the click handlers can map
 * a spinner position back into plans. Both loadBalance and loadTransactions store the balance in
 * the session, where the recharge check reads it. loadTransactions re-polls on a delay while rows
 * are still processing, capped by pollCount.
 */
package com.velrodor.recharge;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.velrodor.AlertHelper;
import com.velrodor.ApiUrls;
import com.velrodor.AppPreferences;
import com.velrodor.InputValidator;
import com.velrodor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the recharge form. Every handler and network callback uses views and the session that
 * onCreateView sets, so they assume it has already run.
 */
public class RechargeFragment4 extends androidx.fragment.app.Fragment {
    ListView transactionList;
    Spinner operatorSpinner;
    Button rechargeButton;
    /**
     * Spinner labels, kept in the same order as plans. loadBalance rebuilds both lists together.
     */
    ArrayList<String> operatorNames;
    /**
     * Starts empty. Until loadBalance sets the spinner adapter, the spinner position is -1, and
     * each handler stops before indexing this list.
     */
    ArrayList<PlanItem> plans = new ArrayList<PlanItem>();
    /**
     * loadTransactions replaces this list at the start of each request and fills it from the
     * response.
     */
    ArrayList<TransactionRecord> transactions;

    ImageView contactsButton;
    ImageView plansButton;
    ImageView offersButton;

    EditText mobileInput;
    EditText amountInput;
    LinearLayout rootLayout;
    AppPreferences session;
    /**
     * Static so the Share button of the details dialog can read the subscriber of the row tapped
     * last.
     */
    public static String selectedSubscriber = "";
    /**
     * Holds the text of the details dialog for the row tapped last, and is shared as the body of
     * the Share intent.
     */
    public static String transactionDetails = "";
    /**
     * Counts loadTransactions calls since the recharge button was last pressed. A delayed re-poll
     * is scheduled only while this is below 10 when a response is handled.
     */
    public static int pollCount = 0;
    /**
     * Appended to the progress message that submitRecharge shows.
     */
    int pendingCount = 0;

    public RechargeFragment4() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, so the fragment framework adds the returned layout itself.
        // Every view below is looked up in this layout.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.rechargemobile, container, false);
        getActivity().setTitle("Recharge");

        // Supplies the token, member id and balance that every request and the balance check read.
        session = new AppPreferences(this.getActivity());
        operatorSpinner = rootLayout.findViewById(R.id.spRecharge);
        plansButton = rootLayout.findViewById(R.id.btnPlan);
        mobileInput = rootLayout.findViewById(R.id.etMobile);
        amountInput = rootLayout.findViewById(R.id.etAmt);
        rechargeButton = rootLayout.findViewById(R.id.btnRecharge);
        contactsButton= rootLayout.findViewById(R.id.ivContact);
        offersButton= rootLayout.findViewById(R.id.btnOffer);


        // Pressing Done on the amount keyboard runs the same validation and confirmation path as
        // tapping Recharge.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent evt) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rechargeButton.callOnClick();
                }
                // Returning false marks the action as not consumed, so the editor's default Done
                // handling still runs.
                return false;
            }
        });

        plansButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position is -1 when the spinner has no items, and then the tap does nothing.
                int index = operatorSpinner.getSelectedItemPosition();
                if (index >= 0) {
                    String mobile = mobileInput.getText().toString().trim();
                    String op = operatorSpinner.getSelectedItem().toString();

                    // Spinner positions follow the order of plans because loadBalance builds both
                    // lists together. The description check below confirms the pair still lines up
                    // before the keyword is used.
                    PlanItem plan = plans.get(index);
                    if (plan.getDescription().equals(op)) {
                        String keyword = plan.getKeyword().trim();
                        // The plan's trimmed keyword names the operator for the OperatorPlan call.
                        loadPlans(keyword, mobile);
                    } else
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();

                }

            }


        });

        offersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Unlike the plans button, offers require the number field to be filled, because
                // the number is sent with the request.
                if (isMobileValid()) {
                    String mobile = mobileInput.getText().toString().trim();

                    int index = operatorSpinner.getSelectedItemPosition();
                    if (index < 0) return;
                    String op = operatorSpinner.getSelectedItem().toString();
                    // Each check below can clear valid without returning, so every failing field
                    // shows its own error before the request is skipped.
                    boolean valid = true;
                    String keyword = "";
                    PlanItem plan = plans.get(index);
                    if (plan.getDescription().equals(op)) {
                        keyword = plan.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                        valid = false;
                    }

                    // The number's length must fall within the plan's inclusive bounds. For
                    // example, with bounds 10 and 10 a 9-digit number fails and a 10-digit number
                    // passes.
                    if (plan.getMinLength() > mobile.length() || plan.getMaxLength() < mobile.length()) {
                        mobileInput.setError("Check Customer No Min" + plan.getMinLength() + " Digit and Maximum " + plan.getMaxLength() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + plan.getMinLength() + " Digit and Maximum " + plan.getMaxLength() + " Digit", Toast.LENGTH_LONG).show();
                        valid = false;
                    }

                    if (valid)
                        loadOffers(keyword, mobile);
                }
            }


        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only a filled amount field gets past this check. The number field is checked
                // against the plan's lengths further down.
                if (isAmountValid()) {
                    // Resets the re-poll budget, so the report load that follows this recharge can
                    // poll up to the cap again.
                    pollCount = 0;
                    boolean valid = true;
                    String mobile = mobileInput.getText().toString().trim();
                    String amt = amountInput.getText().toString().trim();
                    // The amount is compared as a whole number, the same type as the plan's amount
                    // bounds.
                    int cost = Integer.parseInt(amt);
                    int index = operatorSpinner.getSelectedItemPosition();
                    if (index < 0) return;
                    String op = operatorSpinner.getSelectedItem().toString();
                    String keyword = "";
                    PlanItem plan = plans.get(index);
                    if (plan.getDescription().equals(op)) {
                        keyword = plan.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                        valid = false;
                    }

                    // The range is inclusive. With a minimum of 10 and a maximum of 500, an amount
                    // of 500 passes and 501 sets the error.
                    if (plan.getMinAmount() > cost || plan.getMaxAmount() < cost) {
                        amountInput.setError("Error minimum Amount " + plan.getMinAmount() + " and Maximum Amount " + plan.getMaxAmount());
                        Toast.makeText(getActivity(), "Error minimum Amount " + plan.getMinAmount() + " and Maximum Amount " + plan.getMaxAmount(), Toast.LENGTH_LONG).show();
                        valid = false;
                    }

                    if (plan.getMinLength() > mobile.length() || plan.getMaxLength() < mobile.length()) {
                        mobileInput.setError("Check Customer No Min" + plan.getMinLength() + " Digit and Maximum " + plan.getMaxLength() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + plan.getMinLength() + " Digit and Maximum " + plan.getMaxLength() + " Digit", Toast.LENGTH_LONG).show();
                        valid = false;
                    }


                    // Uses the balance that loadBalance or loadTransactions last stored. A balance
                    // of 99.5 against an amount of 100 refuses the recharge.
                    double balance = Double.parseDouble(session.getBalance());
                    if (balance >= cost) {

                    } else {
                        valid = false;

                        amountInput.setError("insufficient funds to Recharge " + amountInput.getText());
                    }


                    // Nothing is sent unless every check passed, and even then only after the user
                    // presses Confirm.
                    if (valid) {
                        final String confirmText = "Operator : " + op + "\nMobile : " + mobile + "\nAmount : " + amt;

                        // keyword is reassigned above, so it is not effectively final and the
                        // listener cannot capture it. This final copy can be captured; mobile and
                        // amt are never reassigned and need no copy.
                        final String keywordArg = keyword;
                        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                        confirmDialog.setTitle("Make Decision");
                        confirmDialog.setMessage(confirmText);
                        confirmDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This is the only place the recharge request is started.
                                submitRecharge(keywordArg, mobile, amt);

                            }
                        });
                        // No just closes the dialog and leaves both fields as they are.
                        confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        confirmDialog.create().show();
                    }
                }
            }


        });

        // The report rows load into this list view through a TransactionAdapter.
        transactionList = rootLayout.findViewById(R.id.listTrans);

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long l) {


                TransactionRecord tr = ((TransactionAdapter) parent.getAdapter()).transactions.get(index);
                // Tapping a row whose status is Processing also starts a fresh report load. The
                // dialog below still shows the tapped record's values.
                if (tr.getStatus().equalsIgnoreCase("Processing")) {
                    loadTransactions();
                }
                // Written to static fields before the dialog opens, so the Share listener created
                // below reads the values of this row when pressed.
                selectedSubscriber = tr.getSubscriber();
                // Lines are joined with CRLF, and a blank line comes before the reply text.
                transactionDetails = "Status :" + tr.getStatus() + "\r\nTID : " + tr.getTid() + "\r\nDate : " + tr.getDate() + "\r\nOperator : " + tr.getOperator()
                        + "\r\nCust No : " + tr.getSubscriber() + "\r\nAmount : " + tr.getAmount() + "\r\nChannel : " + tr.getChannel()
                        + "\r\n\nReply : " + tr.getResponseMessage() + "\r\n";
                AlertDialog.Builder detailsDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                detailsDialog.setTitle("Transaction Details");
                detailsDialog.setMessage(transactionDetails);


                detailsDialog.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                        txtIntent.setType("text/plain");
                        // The flag asks that the shared-to activity be cleared from the task when
                        // the task is reset.
                        txtIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        // The subject carries the subscriber and the body carries the full details
                        // text.
                        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Transaction Details:" + selectedSubscriber);
                        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, transactionDetails);
                        // The chooser lets the user pick which app receives the plain-text
                        // details.
                        startActivity(Intent.createChooser(txtIntent, "Share link!"));
                    }
                });
                detailsDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                detailsDialog.create().show();
            }
        });


        // Two separate requests start here, and their responses can arrive in either order. Both
        // write the balance to the session; only this one fills plans and the spinner.
        loadBalance();

        // This first load counts toward pollCount like any other load.
        loadTransactions();

        // The picker flow continues in openContactPicker, onRequestPermissionsResult and
        // onActivityResult.
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openContactPicker();
            }
        });
        return rootLayout;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When data is null the picker returned nothing, and the field is left unchanged.
        if (data != null) {
            Uri uri = data.getData();

            // The last segment of the returned URI is matched against the _ID column of the phone
            // table. Only the first matching row is read.
            Cursor cursor = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.Contacts._ID + "=?",
                    new String[]{
                            uri.getLastPathSegment()
                    },
                    null);

            if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Spaces are removed before the length is counted. For example, "+1 555 010 1234"
                // becomes "+15550101234", which has 12 characters, and the next line keeps
                // "5550101234".
                number = number.trim().replaceAll(" ", "");
                // keep only the last ten digits when the number is longer
                String tenDigitNumber = number.length() > 10 ? number.substring(number.length() - 10) : number;


                Log.d("sam", name + " " + tenDigitNumber);

                // Fills only the number field. The contact name is used only in the log line
                // above.
                mobileInput.setText("" + tenDigitNumber);

            }
            // The cursor is closed whether or not a row was found.
            cursor.close();


        }
    }

    /**
     * The request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are left to the superclass call above.
        if (requestCode == REQUEST_READ_CONTACTS) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // When permission is granted, the phone picker opens with request code 2, and
                // onActivityResult handles its result.
                Intent i = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

                startActivityForResult(i, 2);
            } else {
                // When permission is denied or the request is cancelled, the picker is not opened.
                Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests the contacts permission, or opens the contact picker on older versions.
     */
    public void openContactPicker()
    {

        // From API 23 this goes through requestPermissions in every branch below, so the picker
        // opens from onRequestPermissionsResult. Older versions grant the permission at install
        // time and open the picker directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permission has not been granted and must be requested.
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_CONTACTS)) {
                    // Calling the fragment's requestPermissions sends the result back to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            REQUEST_READ_CONTACTS);

                } else {

                    // Permission has not been granted yet. Request it directly.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            REQUEST_READ_CONTACTS);
                }
            } else {
                // Contacts permissions have been granted
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_READ_CONTACTS);
            }

        } else {
            Intent i = new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

            // Request code 2 is the same one used after a grant. onActivityResult does not check
            // the request code.
            startActivityForResult(i, 2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadOffers(final String keyword, final String mobile) {
        // The dialog is tied to this request only. The response listener and the error listener
        // each dismiss it.
        final ProgressDialog pDialog = new ProgressDialog(getContext(),R.style.CustomAlertDialog);
        pDialog.setTitle("Getting Offers ");
        pDialog.setMessage("Please Wait..");
        // The dialog can be cancelled, but cancelling it does not cancel the request, whose
        // callbacks still dismiss it.
        pDialog.setCancelable(true);
        pDialog.show();


        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "RechargeOffer",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before the isAdded check, so the dialog closes even after the
                        // fragment has left its activity.
                        pDialog.dismiss();
                        if (!isAdded()) return;
                        Log.d("sam recharge", "" + response);
                        try {
                            // The body is a JSON array. For each entry, a Status of True in any
                            // case shows OutputData as an HTML Offers alert; any other status
                            // shows OutputData as a plain Unavailable alert.
                            JSONArray arr=new JSONArray(response.trim());

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject c = arr.getJSONObject(i);
                                String status = c.getString("Status");


                                if (status.equalsIgnoreCase("True")) {
                                    Toast.makeText(RechargeFragment4.this.getActivity(), "Success", Toast.LENGTH_LONG).show();


                                    String message = c.getString("OutputData");
                                    AlertHelper.showHtmlAlert(getActivity(),"Offers",""+message);
                                } else {
                                    Toast.makeText(RechargeFragment4.this.getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                                    String message = c.getString("OutputData");
                                    AlertHelper.showAlert(getActivity(),"Unavailable",""+message);
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("sam err", "" + e.getMessage());
                            // A malformed body is only logged. The dialog was already dismissed
                            // above, and nothing is shown to the user.
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast needs an attached activity. The dismiss below runs either way.
                if (isAdded()) Toast.makeText(RechargeFragment4.this.getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // Volley sends these as form fields in the POST body. It reads them when it builds
                // the body, so the session values used are current at send time.
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerMobile", mobile);

                return params;

            }


        };
        // Waits 60 seconds per attempt with zero retries, so a slow server reaches the error
        // listener once that time passes.
        int socketTimeout = 60000;
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(socketTimeout, 0, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call creates a new request queue for this single request.
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);

    }

    /**
     * load balance and operator plan
     */
    private void loadBalance() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "BalanceEnquiry",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Without an attached activity, the spinner adapter below could not be
                        // built, so the response is ignored.
                        if (!isAdded()) return;
                        Log.d("sam", response);

                        try {

                            JSONObject responseObject = new JSONObject(response);
                            if (responseObject.has("Table")) {
                                // The name and plan lists are rebuilt on each response. The spinner
                                // adapter below is created from the names in the same order that
                                // plans were added.
                                operatorNames = new ArrayList<String>();
                                plans = new ArrayList<PlanItem>();
                                JSONArray arr = responseObject.getJSONArray("Table");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject c = arr.getJSONObject(i);
                                    // Only rows with keyword_type 1 become plans and spinner
                                    // labels. Other rows are skipped, so spinner positions count
                                    // only the rows kept.
                                    int keywordType = c.getInt("keyword_type");

                                    if (keywordType == 1) {
                                        PlanItem plan = new PlanItem();
                                        plan.setKeyword(c.getString("keyword"));
                                        plan.setDescription(c.getString("description"));
                                        // id_len and id_len2 are the inclusive bounds on the
                                        // customer number's length used by the offers and recharge
                                        // checks. min_amt and max_amt bound the recharge amount.
                                        plan.setMinLength(c.getInt("id_len"));
                                        plan.setMaxLength(c.getInt("id_len2"));
                                        plan.setMinAmount(c.getInt("min_amt"));
                                        plan.setMaxAmount(c.getInt("max_amt"));
                                        plan.setKeywordGroup(c.getInt("keyword_group"));
                                        plan.setKeywordType(c.getInt("keyword_type"));
                                        plans.add(plan);
                                        // The label is the same description stored in the plan,
                                        // which is what the handlers compare against the selected
                                        // spinner text.
                                        operatorNames.add(c.getString("description"));
                                    }
                                }
                                // R.layout.tv is used for each spinner label. A new adapter
                                // replaces any list built by an earlier response.
                                operatorSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.tv, operatorNames));
                            }
                            // Table1 carries the balance. With several rows, the session keeps the
                            // last one.
                            if (responseObject.has("Table1")) {
                                JSONArray arr = responseObject.getJSONArray("Table1");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jo = arr.getJSONObject(i);
                                    String balance = "" + jo.getString("balance");
                                    session.setBalance(balance);
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key or a malformed body is only logged. Whatever was set
                            // before the failure stays in place.
                            Log.d("sam err", "" + e.getMessage());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Toast.makeText(RechargeFragment4.this.getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // Unlike the other calls, this one also sends the stored imei and type values.
                params.put("imei", session.getImei());
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("type", session.getType());

                return params;

            }


        };
        // No retry policy is set here, so Volley's defaults apply to this request.
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);

    }

    private void loadPlans(final String keyword, final String mobile) {
        final ProgressDialog pDialog = new ProgressDialog(getContext(),R.style.CustomAlertDialog);
        pDialog.setTitle("Loading Plan");
        pDialog.setMessage("Please Wait..");
        pDialog.setCancelable(true);
        pDialog.show();


        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "OperatorPlan",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before the attachment check, as in loadOffers.
                        pDialog.dismiss();
                        if (!isAdded()) return;
                        Log.d("sam recharge", "" + response);
                        try {
                            // Same response shape as the offers call, but successful output is
                            // shown under a Plan title.
                            JSONArray arr=new JSONArray(response.trim());

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject c = arr.getJSONObject(i);
                                String status = c.getString("Status");

                                if (status.equalsIgnoreCase("True")) {
                                    Toast.makeText(RechargeFragment4.this.getActivity(), "Success", Toast.LENGTH_LONG).show();


                                    String message = c.getString("OutputData");
                                    AlertHelper.showHtmlAlert(getActivity(),"Plan",""+message);
                                } else {
                                    Toast.makeText(RechargeFragment4.this.getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                                    String message = c.getString("OutputData");
                                    AlertHelper.showAlert(getActivity(),"Unavailable",""+message);
                                }
                            }
                        } catch (JSONException e) {
                            // As in loadOffers, a malformed body is only logged.
                            Log.d("sam err", "" + e.getMessage());
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(RechargeFragment4.this.getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();


                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // Unlike the offers call, only the keyword is sent with the session values.
                params.put("Keyword", keyword);

                return params;

            }


        };
        // Waits 50 seconds with zero retries before the error listener runs.
        int socketTimeout = 50000;
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(socketTimeout, 0, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);

    }

    private void loadTransactions()

    {
        // Counted before the request is sent, so the first load after a recharge press makes
        // pollCount 1.
        pollCount++;
        // The outer list is replaced before each request. Row taps read the list of the adapter
        // the view shows, which keeps the list it was built with.
        transactions = new ArrayList<TransactionRecord>();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "MiniReport",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!isAdded()) return;
                        Log.d("sam trans", response);

                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // If Table is missing, the previous adapter stays on screen even
                            // though transactions was already replaced.
                            if (responseObject.has("Table")) {
                                JSONArray arr = responseObject.getJSONArray("Table");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jo = arr.getJSONObject(i);
                                    TransactionRecord tr = new TransactionRecord();
                                    tr.setDate(jo.getString("Date"));
                                    tr.setOperator(jo.getString("Operator"));
                                    tr.setSubscriber(jo.getString("Subscriber"));
                                    tr.setOpTid(jo.getString("op_tid"));
                                    tr.setStatus(jo.getString("Status"));
                                    tr.setResponseMessage(jo.getString("resp_msg"));
                                    tr.setChannel(jo.getString("Channel"));
                                    tr.setSerialNo(jo.getInt("SN"));
                                    tr.setTid(jo.getInt("TID"));
                                    // TID and recharge_amount are read as ints, and a non-integer
                                    // value throws into the catch below.
                                    tr.setAmount(jo.getInt("recharge_amount"));

                                    // poll again later while a recharge is still processing
                                    if (jo.getString("Status").contains("Process") && pollCount < 10) {
                                        // One delayed reload is scheduled for each row whose
                                        // status contains Process, 30 seconds later. The check
                                        // uses pollCount at the time this response is handled, so
                                        // once ten loads have run since the last reset, no more
                                        // reloads are queued.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The fragment may be detached during the 30-second
                                                // wait. In that case the reload is skipped.
                                                if (!isAdded()) return;
                                                loadTransactions();
                                            }
                                        }, 30000);
                                    }
                                    transactions.add(tr);
                                }
                                // A new adapter is built from the filled list each time, so the
                                // view shows the latest report in full.
                                TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                                transactionList.setAdapter(adapter);
                            }
                            // Same balance handling as loadBalance: the last row of Table1 is
                            // stored in the session.
                            if (responseObject.has("Table1")) {
                                JSONArray arr = responseObject.getJSONArray("Table1");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jo = arr.getJSONObject(i);
                                    String balance = "" + jo.getString("balance");
                                    session.setBalance(balance);
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("sam err", "" + e.getMessage());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is skipped once the fragment is detached. A failed load schedules no
                // retry.
                if (!isAdded()) return;
                Toast.makeText(RechargeFragment4.this.getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("uniqueToken", session.getUniqueToken());
                // Only the token and the member id identify the account for the report.
                params.put("MemberID", session.getMemberId());

                return params;

            }


        };
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);

    }

    private void submitRecharge(final String keyword, final String number, final String amt) {
        final ProgressDialog pDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        pDialog.setTitle("Processing ");
        // The progress text ends with pendingCount, so it reads "Please Wait..0" while the field
        // is 0.
        pDialog.setMessage("Please Wait.." + pendingCount);
        pDialog.setCancelable(true);
        pDialog.show();


        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "MobileRecharge",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before the attachment check, so the dialog closes even if the
                        // fragment has left.
                        pDialog.dismiss();
                        if (!isAdded()) return;
                        Log.d("sam recharge", "" + response);
                        try {
                            // The body is a JSON array. Each entry's Status decides between the
                            // success dialog and the Fail alert.
                            JSONArray arr=new JSONArray(response.trim());

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject c = arr.getJSONObject(i);
                                String status = c.getString("Status");


                                // On True, the server message is shown with a choice. Yes clears
                                // only the amount, for another recharge to the same number; No
                                // clears both fields.
                                if (status.equalsIgnoreCase("True")) {
                                    Toast.makeText(RechargeFragment4.this.getActivity(), "Success", Toast.LENGTH_LONG).show();


                                    String message = c.getString("OutputData");
                                    AlertDialog.Builder anotherRechargeDialog = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
                                    anotherRechargeDialog.setTitle("Another Recharge");
                                    anotherRechargeDialog.setMessage("" + message);
                                    anotherRechargeDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            amountInput.setText("");
                                        }
                                    });
                                    anotherRechargeDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mobileInput.setText("");
                                            amountInput.setText("");
                                        }
                                    });

                                    anotherRechargeDialog.create().show();
                                } else {
                                    // Any Status other than True, in any case, counts as a
                                    // failure, and OutputData is shown in a plain Fail alert.
                                    Toast.makeText(RechargeFragment4.this.getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                    String message = c.getString("OutputData");
                                    AlertHelper.showAlert(getActivity(),"Fail",""+message);
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("sam err", "" + e.getMessage());
                            pDialog.dismiss();
                        }
                        // Runs after the try and catch, so the report refreshes after any
                        // response, parsed or not. The error listener does not reload.
                        loadTransactions();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, only the toast and the dismiss happen. The fields keep their
                // values for another try.
                if (isAdded()) Toast.makeText(RechargeFragment4.this.getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerMobile", number);
                // The amount is sent as the trimmed text from the field, not as the parsed number.
                params.put("Amount", amt);
                return params;

            }


        };
        int socketTimeout = 30000;// 30 seconds
        // With zero retries, this policy sends the recharge POST only once per confirmation.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(socketTimeout, 0, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);

    }

    /**
     * Holds one report row as parsed in loadTransactions. The values read back are the ones shown
     * in each list row and in the details dialog.
     */
    class TransactionRecord {

        String date, operator, subscriber, channel, status, responseMessage;
        /**
         * tid fills the row's TID line, and amount appears after "Rs. " in the cost view.
         */
        int tid, amount;

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setSerialNo(int serialNo) {
        }

        public void setOpTid(String opId) {
        }

        public String getDate() {
            return date;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getOperator() {
            return operator;
        }

        public String getResponseMessage() {
            return responseMessage;
        }

        public void setResponseMessage(String responseMessage) {
            this.responseMessage = responseMessage;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSubscriber() {
            return subscriber;
        }

        public void setSubscriber(String subscriber) {
            this.subscriber = subscriber;
        }

        public int getTid() {
            return tid;
        }
    }

    /**
     * Holds one operator's limits, built in loadBalance. The length bounds apply to the customer
     * number and the amount bounds apply to the recharge, all of them inclusive.
     */
    class PlanItem {

        /**
         * description is matched against the selected spinner text, and keyword is sent to the
         * server after trimming.
         */
        String description, keyword;
        int minLength, maxLength, minAmount, maxAmount;

        public String getDescription() {
            return description;
        }

        public void setKeywordGroup(int keywordGroup) {

        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setMinLength(int minLength) {
            this.minLength = minLength;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public int getMinLength() {
            return minLength;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public void setMaxAmount(int maxAmount) {
            this.maxAmount = maxAmount;
        }

        public int getMaxAmount() {
            return maxAmount;
        }

        public void setMinAmount(int minAmount) {
            this.minAmount = minAmount;
        }

        public int getMinAmount() {
            return minAmount;
        }

        public void setKeywordType(int keywordType) {

        }
    }

    /**
     * Adapts the transaction list to the transasction row layout. getItem returns the position,
     * not the record, so callers read records from this adapter's list directly.
     */
    public class TransactionAdapter extends BaseAdapter {
        /**
         * The list this adapter was built with. loadTransactions gives each new list to a new
         * adapter instead of changing this one.
         */
        ArrayList<TransactionRecord> transactions;

        public TransactionAdapter(Context c, ArrayList<TransactionRecord> data) {
            transactions = data;
            // The inflater comes from the context passed in, which is the fragment's activity.
            mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {

            return transactions.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        private LayoutInflater mInflater;


        /**
         * Row views are inflated only when convertView is null; otherwise the holder cached in the
         * view's tag is reused. Every field is set again below, so recycled rows show no stale
         * values.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TransactionRecord record = transactions.get(position);
            ViewHolder holder;
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.transasction, null);

                holder.nameView = convertView.findViewById(R.id.tvName);
                holder.operatorView = convertView.findViewById(R.id.tvOperator);
                holder.costView = convertView.findViewById(R.id.tvCost);
                holder.dateView = convertView.findViewById(R.id.tvDate);
                holder.statusView = convertView.findViewById(R.id.tvStatus);
                holder.tidView = convertView.findViewById(R.id.tvTid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(record.getSubscriber());
            holder.operatorView.setText(record.getOperator());
            holder.costView.setText("Rs. " + record.getAmount());
            holder.dateView.setText(record.getDate());
            holder.statusView.setText(record.getStatus());
            holder.tidView.setText("" + record.getTid());
            // The status is matched case-insensitively. Anything other than Success, including
            // Processing, is shown in red.
            if (record.getStatus().equalsIgnoreCase("Success"))
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                holder.statusView.setTextColor(Color.RED);


            return convertView;
        }


    }

    /**
     * Caches a row's text views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView nameView;
        TextView operatorView;
        TextView costView;
        TextView dateView;
        TextView statusView;
        TextView tidView;
    }

    /**
     * Delegates to InputValidator.validateRequired with the amount field. The range and balance
     * checks happen in the recharge handler after this.
     */
    private boolean isAmountValid() {
        return InputValidator.validateRequired(amountInput);
    }

    /**
     * Used only by the offers button. The recharge handler checks the number's length against the
     * plan instead.
     */
    private boolean isMobileValid() {
        return InputValidator.validateRequired(mobileInput);
    }
}
