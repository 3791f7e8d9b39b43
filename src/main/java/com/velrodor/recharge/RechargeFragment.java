package com.velrodor.recharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.fragment.app.Fragment;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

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
 * Recharge screen: operator spinner, customer number and amount inputs, an offers lookup, and a
 * list of recent transactions with a details and share dialog.
 */
public class RechargeFragment extends Fragment {
    Spinner providerSpinner;
    AppPreferences session;
    EditText customerNumberInput, amountInput;
    Button rechargeButton;
    ImageView offerButton;
    ListView transactionList;
    int pendingRequests = 0;
    ArrayList<Transaction> transactions;
    public static String transactionDetails = "",lastCustomerNumber="";
    LinearLayout rootView;
    EditText contactNumberInput;

    String baseUrl = ApiUrls.mainBaseUrl;
    String endUserMobile = "";
    ArrayList<String> providerNames = new ArrayList<>();
    ArrayList<ServiceKeyword> serviceKeywords = new ArrayList<>();


    /**
     * Posts a DTHRecharge with the session token, member id, keyword, customer number and amount.
     * A cancellable progress dialog stays up until the answer or an error arrives.
     */
    private void submitRecharge(final String keyword, final String customerNumber, final String amount) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing ");
        progressDialog.setMessage("Please Wait.." + pendingRequests);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The URL is built from ApiUrls.mainBaseUrl at the moment of the call.
        final Request volleyRequest = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "DTHRecharge", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Log.d("omar recharge", "" + response);
                try {
                    // The reply is a JSON array. Each element with Status "True" (any case) counts
                    // as success. The input fields are cleared only on success, so after a failure
                    // the user can retry without retyping.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject aJSONData = jsonArray.getJSONObject(i);

                        if (aJSONData.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            AlertHelper.showAlert(getActivity(), "Success", "" + aJSONData.getString("OutputData"));
                            customerNumberInput.setText("");
                            amountInput.setText("");
                        } else {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            AlertHelper.showAlert(getActivity(), "Fail", "" + aJSONData.getString("OutputData"));
                        }

                    }

                } catch (JSONException e) {
                    Log.d("omar err", "" + e.getMessage());
                    progressDialog.dismiss();
                }
                // Runs after any parsed or unparsed server answer, but not after a network error.
                // This refreshes the list and the stored balance (from Table1) that the next
                // recharge's balance check reads.
                loadTransactions();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerID", customerNumber);

                params.put("Amount", amount);
                params.put("EndUser", endUserMobile);
                Log.d("omar", "endusermobile= " + endUserMobile);

                return params;
            }
        };

        // 30 s timeout with zero retries, so Volley never resends this recharge POST after a
        // timeout. A slow answer therefore cannot trigger a second submission.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(volleyRequest);

    }

    /**
     * Fetches the operator keywords that fill the spinner and the current balance. It uses the
     * session's imei, token, member id and type.
     */
    private void loadBalance() {
        final Request volleyRequest = new StringRequest(Request.Method.POST, baseUrl + "BalanceEnquiry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.d("omar", response);
                // Copies this fragment's base URL back into the shared ApiUrls.mainBaseUrl once
                // BalanceEnquiry answers. submitRecharge, loadTransactions and fetchOffers read
                // that static at call time, but this method uses the baseUrl field captured when
                // the fragment was built.
                ApiUrls.mainBaseUrl=baseUrl;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only keyword_type 4 rows become spinner entries. If "Table" is absent, the
                    // spinner keeps its previous adapter.
                    if (jsonObject.has("Table")) {
                        providerNames = new ArrayList<>();
                        serviceKeywords = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject aJSONData = jsonArray.getJSONObject(i);
                            if (aJSONData.getInt("keyword_type") == 4) {
                                ServiceKeyword keyword = new ServiceKeyword();
                                keyword.setKeyword(aJSONData.getString("keyword"));
                                keyword.setDescription(aJSONData.getString("description"));
                                keyword.setIdLen(aJSONData.getInt("id_len"));
                                keyword.setIdLen2(aJSONData.getInt("id_len2"));
                                keyword.setMinAmount(aJSONData.getInt("min_amt"));
                                keyword.setMaxAmount(aJSONData.getInt("max_amt"));
                                keyword.setKeywordGroup(aJSONData.getInt("keyword_group"));
                                keyword.setKeywordType(aJSONData.getInt("keyword_type"));
                                serviceKeywords.add(keyword);
                                providerNames.add(aJSONData.getString("description"));
                            }
                        }
                        // The spinner position equals the index into providerNames.
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.tv, providerNames);
                        providerSpinner.setAdapter(spinnerArrayAdapter);

                    }
                    if (jsonObject.has("Table1")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("Table1");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject aJSONData = jsonArray.getJSONObject(i);
                            // When Table1 has several rows, the last row's balance is the one
                            // kept.
                            String balance = aJSONData.getString("balance") + "";
                            session.setBalance(balance);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("omar err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("imei", session.getImei());
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("type", session.getType());


                return params;
            }
        };
        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(volleyRequest);


    }

    /**
     * Fetches the mini report of recent transactions and, if present, an updated balance.
     */
    private void loadTransactions() {

        // The list is replaced before the request is sent. The ListView only gets a new adapter
        // when the reply contains "Table".
        transactions = new ArrayList<>();

        final Request volleyRequest = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "MiniReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.d("omar trans", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("Table")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject aJSONData = jsonArray.getJSONObject(i);
                            Transaction transaction = new Transaction();
                            transaction.setDate(aJSONData.getString("Date"));
                            transaction.setOperator(aJSONData.getString("Operator"));
                            transaction.setSubscriber(aJSONData.getString("Subscriber"));
                            transaction.setOpTid(aJSONData.getString("op_tid"));
                            transaction.setStatus(aJSONData.getString("Status"));
                            transaction.setResponseMessage(aJSONData.getString("resp_msg"));
                            transaction.setChannel(aJSONData.getString("Channel"));
                            transaction.setSerialNumber(aJSONData.getInt("SN"));
                            transaction.setTid(aJSONData.getInt("TID"));
                            transaction.setAmount(aJSONData.getInt("recharge_amount"));
                            transactions.add(transaction);
                        }

                        TransactionAdapter transactionsAdapter = new TransactionAdapter(getActivity(), transactions);
                        transactionList.setAdapter(transactionsAdapter);
                    }
                    if (jsonObject.has("Table1")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("Table1");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject aJSONData = jsonArray.getJSONObject(i);
                            String balance = aJSONData.getString("balance") + "";
                            session.setBalance(balance);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("omar err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());


                return params;
            }
        };

        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(volleyRequest);

    }

    /**
     * Returns true only when both the amount and the customer number fields pass validateRequired.
     */
    private boolean isAmountAndNumberValid() {

        // both fields are validated so each one shows its own error
        boolean amountValid = InputValidator.validateRequired(amountInput);

        if (!InputValidator.validateRequired(customerNumberInput))
            return false;


        return amountValid;
    }

    /**
     * Checks only the customer number, since fetching offers needs no amount.
     */
    private boolean isNumberValid() {

        if (!InputValidator.validateRequired(customerNumberInput))
            return false;


        return true;
    }


    /**
     * Holds one list row's text views so they are looked up only once per inflated row.
     */
    class TransactionViewHolder {
        TextView nameView;
        TextView operatorView;
        TextView costView;
        TextView dateView;
        TextView statusView;
        TextView tidView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_electricity, container, false);
        getActivity().setTitle("Recharge");
        providerSpinner = rootView.findViewById(R.id.spRecharge);
        session = new AppPreferences(getActivity().getApplication());
        transactionList = rootView.findViewById(R.id.listTrans);

        amountInput = rootView.findViewById(R.id.etAmount);

        customerNumberInput = rootView.findViewById(R.id.etVcNumber);
        contactNumberInput = rootView.findViewById(R.id.etVcNumber);

        rechargeButton = rootView.findViewById(R.id.btnRecharge);

        offerButton = rootView.findViewById(R.id.btnOffer);

        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same validation and confirmation path as the
                // button. Returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rechargeButton.callOnClick();
                }
                return false;
            }
        });
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isNumberValid()) {

                    String customerNumber = customerNumberInput.getText().toString().trim();
                    int index = providerSpinner.getSelectedItemPosition();
                    if (index < 0) return;

                    String selectedProvider = providerSpinner.getSelectedItem().toString();
                    ServiceKeyword key = serviceKeywords.get(index);
                    String keyword = "";


                    boolean isValidData = true;
                    // The keyword is taken only when the selected description matches the keyword
                    // at the same index; otherwise no offers are requested.
                    if (key.getDescription().equals(selectedProvider)) {
                        keyword = key.getKeyword().trim();
                    } else {
                        isValidData = false;
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    // Same inclusive length rule as the recharge button, counted after leading
                    // zeros are stripped. The stripped number is also what goes to fetchOffers as
                    // CustomerMobile.
                    if (key.getIdLen() > customerNumber.replaceFirst("^0+", "").length() || key.getIdLen2() < customerNumber.replaceFirst("^0+", "").length()) {
                        customerNumberInput.setError("Check Customer No Min" + key.getIdLen() + " Digit and Maximum " + key.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + key.getIdLen() + " Digit and Maximum " + key.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
                        isValidData = false;
                    }
                    if (isValidData)
                        fetchOffers(keyword, customerNumber.replaceFirst("^0+", ""));

                }
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isAmountAndNumberValid()) {

                    final String customerNumber = customerNumberInput.getText().toString().trim();
                    final String amount = amountInput.getText().toString().trim();
                    int amt = Integer.parseInt(amount);
                    int index = providerSpinner.getSelectedItemPosition();
                    if (index < 0) return;

                    final String selectedProvider = providerSpinner.getSelectedItem().toString();
                    // The spinner position indexes serviceKeywords because both lists are rebuilt
                    // on each response with one entry per keyword_type 4 row in the same loop. The
                    // description check below confirms the match.
                    ServiceKeyword key = serviceKeywords.get(index);
                    String keyword = "";


                    boolean isValidData = true;
                    // If the selected description differs from the keyword at that index, the
                    // recharge is blocked rather than sent with the wrong keyword.
                    if (key.getDescription().equals(selectedProvider)) {
                        keyword = key.getKeyword().trim();
                    } else {
                        isValidData = false;
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    // The amount range is inclusive: with min 10 and max 500, both 10 and 500 are
                    // accepted. All checks run before deciding, so several errors can show at
                    // once.
                    if (key.getMinAmount() > amt || key.getMaxAmount() < amt) {
                        amountInput.setError("Error minimum Amount " + key.getMinAmount() + " and Maximum Amount " + key.getMaxAmount());
                        Toast.makeText(getActivity(), "Error minimum Amount " + key.getMinAmount() + " and Maximum Amount " + key.getMaxAmount(), Toast.LENGTH_LONG).show();
                        isValidData = false;
                    }
                    // The customer number is length-checked with its leading zeros stripped, and
                    // the range is inclusive at both ends. With idLen 6 and idLen2 10, "00123456"
                    // becomes "123456" (6 digits) and passes.
                    if (key.getIdLen() > customerNumber.replaceFirst("^0+", "").length() || key.getIdLen2() < customerNumber.replaceFirst("^0+", "").length()) {
                        customerNumberInput.setError("Check Customer No Min" + key.getIdLen() + " Digit and Maximum " + key.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + key.getIdLen() + " Digit and Maximum " + key.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
                        isValidData = false;
                    }
                    // The balance is the last value stored from a BalanceEnquiry or MiniReport
                    // Table1 row, parsed as a double. A balance of "99.5" with amount 100 blocks
                    // the recharge; 100 with 100 passes.
                    if (Double.parseDouble(session.getBalance()) < amt) {
                        amountInput.setError("insufficient funds to Recharge " + amountInput.getText());
                        isValidData = false;
                    }
                    // Nothing is sent until the user taps Confirm in this dialog. "No" just closes
                    // it.
                    if (isValidData) {

                        // The summary shows the number as typed, before leading zeros are
                        // stripped.
                        String details = "Operator : " + selectedProvider + "\nCustID : " + customerNumber + "\nAmount : " + amount + "";
                        // The trimmed keyword is captured in a final local so the dialog callback
                        // can pass it on.
                        final String selectedKeyword = keyword;
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                        builder.setTitle("Make Decision");
                        builder.setMessage(details);

                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                submitRecharge(selectedKeyword, customerNumber, amount);

                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                }
            }
        });

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

                Transaction trans = ((TransactionAdapter) parent.getAdapter()).transactions.get(position);
                // Tapping a row still marked Processing re-fetches the report. The dialog still
                // shows the tapped row's details as they were.
                if (trans.getStatus().equalsIgnoreCase("Processing")) {
                    loadTransactions();
                }
                // These are static fields, so the Share callback sends the last tapped
                // transaction's text. They are rewritten on every tap.
                lastCustomerNumber=trans.getSubscriber();
                transactionDetails = "Status : " + trans.getStatus() + "\r\nTID : " + trans.getTid() + "" +
                        "\r\nDate : " + trans.getDate() + "\r\nOperator : " + trans.getOperator() + "\r\nCust No : " + trans.getSubscriber() +
                        "\r\nAmount : " + trans.getAmount() + "\r\nChannel : " + trans.getChannel() + "\r\nReply : " + trans.getResponseMessage() + "\r\n";

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

                builder.setTitle("Transaction Details");
                builder.setMessage("" + transactionDetails);

                // The share text and subject come from the static fields set when the row was
                // tapped.
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + lastCustomerNumber);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, transactionDetails);
                        startActivity(Intent.createChooser(sendIntent, "Share link!"));
                    }
                });
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }

        });


        // Both requests are sent together and their answers may arrive in either order. Each
        // writes the balance from its Table1.
        loadBalance();
        loadTransactions();

        return rootView;
    }


    /**
     * Asks the server for offers for one keyword and customer number. A successful OutputData is
     * shown as HTML; otherwise it is shown as plain text.
     */
    private void fetchOffers(final String keyword, final String customerNumber) {


        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();

        Request volleyRequest = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "RechargeOffer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Log.d("omar recharge", "" + response);
                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject aJSONData = jsonArray.getJSONObject(i);

                        if (aJSONData.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            AlertHelper.showHtmlAlert(getActivity(), "Offers", "" + aJSONData.getString("OutputData"));

                        } else {
                            Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();

                            AlertHelper.showAlert(getActivity(), "Unavailable", "" + aJSONData.getString("OutputData"));
                        }

                    }

                } catch (JSONException e) {
                    Log.d("omar err", "" + e.getMessage());
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();

                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerMobile", customerNumber);
                return params;
            }
        };

        // Offers get a longer 50 s timeout, also with no retries.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(volleyRequest);


    }

    /**
     * Shows the transactions it was built with. A new adapter is created for each MiniReport
     * reply.
     */
    public class TransactionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<Transaction> transactions;

        public TransactionAdapter(Context context, ArrayList<Transaction> trans) {

            this.transactions = trans;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the Transaction. Click handling reads this adapter's
            // transactions list by position instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {


            final Transaction transaction = transactions.get(i);
            TransactionViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is passed in, and its
            // holder travels in the view tag.
            if (view == null) {
                holder = new TransactionViewHolder();
                view = inflater.inflate(R.layout.transasction, null);
                // locate the views in the row
                holder.nameView = view.findViewById(R.id.tvName);
                holder.operatorView = view.findViewById(R.id.tvOperator);
                holder.costView = view.findViewById(R.id.tvCost);
                holder.dateView = view.findViewById(R.id.tvDate);
                holder.statusView = view.findViewById(R.id.tvStatus);
                holder.tidView = view.findViewById(R.id.tvTid);
                view.setTag(holder);
            } else {
                holder = (TransactionViewHolder) view.getTag();
            }


            holder.nameView.setText(transaction.getSubscriber());
            holder.operatorView.setText(transaction.getOperator());
            holder.costView.setText("" + transaction.getAmount());
            holder.dateView.setText(transaction.getDate());
            holder.statusView.setText(transaction.getStatus());
            holder.tidView.setText("" + transaction.getTid());
            // "Success" in any case is shown in the primary dark colour; every other status is
            // shown in red.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else
                holder.statusView.setTextColor(Color.RED);
            return view;
        }
    }

    /**
     * Only the phone-picker result is expected here; the request and result codes are not checked.
     * A cancelled pick gives null data and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;
        Uri uriContact = data.getData();
        // The picked URI's last path segment is the Phone row _ID. It is looked up to read the
        // number and the display name.
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{uriContact.getLastPathSegment()}, null);
        if (cursor.getCount() < 1) {
            cursor.close();
            return;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        String contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        cursor.close();
        // Spaces are removed and only the last 10 characters are kept; a shorter number is kept
        // whole. For example, "+1 555 123 4567" becomes "+15551234567" and then "5551234567".
        String phoneNumber = contactNumber.trim().replaceAll(" ", "");
        phoneNumber = phoneNumber.substring(Math.max(0, phoneNumber.length() - 10));
        Log.d("omar", contactName + " " + phoneNumber);
        contactNumberInput.setText("" + phoneNumber);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Request code 1 is the contacts permission request. Granting it opens the phone picker
        // with request code 2. Only the first result is checked.
        if (requestCode == 1) {
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, 2);

            } else {
                Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * One MiniReport row, holding the fields shown in the list and in the details dialog.
     */
    class Transaction {
        int tid, amount;
        String date;
        String status;
        String channel;
        String operator;
        String subscriber;
        String responseMessage;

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

        public void setSerialNumber(int serialNumber) {
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setOpTid(String opTid) {
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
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
     * One operator keyword from BalanceEnquiry. idLen and idLen2 bound the customer number length
     * after leading zeros are stripped; minAmount and maxAmount bound the amount, both inclusive.
     */
    class ServiceKeyword {
        String keyword, description;
        int idLen, idLen2, minAmount, maxAmount;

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

        public void setIdLen(int idLen) {
            this.idLen = idLen;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public int getIdLen() {
            return idLen;
        }

        public void setIdLen2(int idLen2) {
            this.idLen2 = idLen2;
        }

        public int getIdLen2() {
            return idLen2;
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


}
