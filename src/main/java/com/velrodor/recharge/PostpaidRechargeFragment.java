/*
 * A recharge screen that loads the services of keyword_type 3 and the account balance, checks the
 * customer number and amount for the chosen service, and sends offer and recharge requests as
 * Volley form POSTs. onCreateView finds the views, wires the listeners, then calls loadBalance and
 * loadTransactions. loadBalance fills serviceNames and serviceConfigs in the same order and binds
 * the spinner, so a spinner position is also an index into serviceConfigs. The recharge button
 * leads through a confirm dialog to rechargeDth, whose response calls loadTransactions to rebuild
 * the list. Tapping a row fills the static detail fields that the Share action reads, and a picked
 * contact's number is written into the customer number field.
 */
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

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

public class PostpaidRechargeFragment extends Fragment {
    /**
     * Shown at the end of the processing dialog's message in rechargeDth; the shown code never
     * changes it from 0, so the message ends in "0".
     */
    int progressCount = 0;
    ImageView offerButton;
    Spinner serviceSpinner;
    AppPreferences sessionManager;
    LinearLayout rootView;
    /**
     * Copied from ApiUrls.mainBaseUrl when the fragment object is built. Only loadBalance uses it,
     * and it writes it back to ApiUrls.mainBaseUrl on each response; every other request reads
     * ApiUrls.mainBaseUrl directly.
     */
    String baseUrl =ApiUrls.mainBaseUrl;
    EditText amountInput;
    EditText phoneInput;
    EditText customerNumberInput;
    Button rechargeButton;
    ListView transactionList;
    ArrayList<Transaction> transactions;





    /**
     * Sent as the EndUser parameter of every recharge; the shown code never gives it another
     * value.
     */
    String endUserMobile="";
    /**
     * Parallel lists: index i of serviceNames is the spinner label of serviceConfigs at index i.
     * loadBalance replaces both together, and the click handlers read the fields at click time, so
     * they see the latest pair.
     */
    ArrayList<String> serviceNames=new ArrayList<>();
    ArrayList<ServiceConfig> serviceConfigs=new ArrayList<>();

    /**
     * Static so the Share listener inside the details dialog can read the text of the row tapped
     * last. Each row tap overwrites both values, and they are shared by every instance of this
     * fragment.
     */
    public static String transactionDetails = "";
    public static String lastSubscriber = "";


    /**
     * Asks the RechargeOffer endpoint for offers on one service keyword and customer number. The
     * response must be a JSON array; each record gives its own toast and alert, where a Status of
     * "True" in any case shows OutputData as HTML and any other Status shows it as plain text.
     * Invalid JSON or a missing key ends in the catch toast, and records after the failing one are
     * not shown.
     */
    private void fetchOffers(final String keyword, final String customerId) {

        final ProgressDialog pDialog = ProgressDialog.show(getActivity(), "Getting offers", "Please Wait..", true);
        pDialog.setCancelable(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "RechargeOffer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before the isAdded guard so it closes even when
                        // the fragment has been detached; the guard then stops any use of
                        // getActivity on a detached fragment.
                        pDialog.dismiss();
                        if (!isAdded()) return;
                        Log.d("kiran recharge", "" + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject record = jsonArray.getJSONObject(i);
                                if (record.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                    AlertHelper.showHtmlAlert(getActivity(), "Offers", "" + record.getString("OutputData"));
                                } else {
                                    Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                                    AlertHelper.showAlert(getActivity(), "Unavailable", "" + record.getString("OutputData"));
                                }
                            }


                        } catch (JSONException e) {
                            Log.d("kiran err", "" + e.getMessage());
                            Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            pDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pDialog.dismiss();
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", sessionManager.getUniqueToken());
                params.put("MemberID", sessionManager.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerMobile", customerId);
                return params;
            }
        };

        // A 50 second timeout with zero retries and a backoff multiplier of 1, so Volley sends the
        // offer request once and reports a timeout through the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1));
        // Each call builds a new request queue from the activity and adds the request to it.
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Sends one recharge to DTHRecharge with the service keyword, customer number, amount and
     * EndUser. A record with Status "True" in any case clears the customer number and amount
     * fields; any other Status keeps the inputs so they can be sent again. The dialog is built
     * with the custom style and shown before the request is queued.
     */
    private void rechargeDth(final String keyword, final String customerId, final String amount) {

        final ProgressDialog pDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        pDialog.setTitle("Processing ");
        pDialog.setMessage("Please Wait.." + progressCount);


        pDialog.setCancelable(true);
        pDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "DTHRecharge",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        if (!isAdded()) return;
                        Log.d("kiran recharge", "" + response);

                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject record = jsonArray.getJSONObject(i);
                                if (record.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                    AlertHelper.showAlert(getActivity(), "Success", "" + record.getString("OutputData"));
                                    customerNumberInput.setText("");
                                    amountInput.setText("");
                                } else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                    AlertHelper.showAlert(getActivity(), "Fail", "" + record.getString("OutputData"));
                                }
                            }

                        } catch (JSONException e) {
                            Log.d("kiran err", "" + e.getMessage());
                            Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            pDialog.dismiss();
                        }

                        // Placed after the try/catch so the transaction list is reloaded after a
                        // well-formed reply and after a JSON parse failure alike; a network error
                        // returns earlier and does not reload it.
                        loadTransactions();


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pDialog.dismiss();
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", sessionManager.getUniqueToken());
                params.put("MemberID", sessionManager.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerID", customerId);
                params.put("Amount", amount);
                params.put("EndUser", endUserMobile);

                Log.d("kiran", "endusermobile= "+endUserMobile);

                return params;
            }
        };

        // Zero retries means Volley never sends a timed-out recharge a second time; after 30
        // seconds the error listener shows the network toast.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Posts imei, token, member id and type to BalanceEnquiry. Rows of "Table" with keyword_type 3
     * become ServiceConfig entries and spinner labels in the same order. For example, rows typed
     * 3, 1, 3 give two spinner entries, whose positions 0 and 1 map to the first and third rows.
     * Rows of "Table1" store the balance in preferences.
     */
    private void loadBalance() {
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "BalanceEnquiry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;

                Log.d("kiran", response);

                // Writes the URL of this fragment back to the shared ApiUrls.mainBaseUrl on every
                // response, so later requests that read ApiUrls.mainBaseUrl use the same base.
                ApiUrls.mainBaseUrl=baseUrl;

                try {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.has("Table")) {
                        // New list objects replace the old ones instead of clearing them. If a key
                        // is missing in any row, a JSONException skips the spinner binding and all
                        // of Table1 and ends in the catch toast.
                        serviceNames = new ArrayList<>();
                        serviceConfigs = new ArrayList<>();
                        JSONArray recordArray = jObj.getJSONArray("Table");
                        for (int i = 0; i < recordArray.length(); i++) {
                            JSONObject record = recordArray.getJSONObject(i);
                            if(record.getInt("keyword_type")==3) {
                                ServiceConfig config = new ServiceConfig();
                                config.setKeyword(record.getString("keyword"));
                                config.setDescription(record.getString("description"));
                                config.setIdLen(record.getInt("id_len"));
                                config.setIdLen2(record.getInt("id_len2"));
                                config.setMinAmount(record.getInt("min_amt"));
                                config.setMaxAmount(record.getInt("max_amt"));
                                config.setKeywordGroup(record.getInt("keyword_group"));
                                config.setKeywordType(record.getInt("keyword_type"));

                                serviceConfigs.add(config);

                                serviceNames.add(record.getString("description"));
                            }
                        }

                        // The spinner gets only the descriptions, so its position is the only link
                        // back to the matching ServiceConfig.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), com.velrodor.R.layout.tv, serviceNames);
                        serviceSpinner.setAdapter(adapter);
                    }


                    if (jObj.has("Table1")) {
                        JSONArray jsonArray = jObj.getJSONArray("Table1");

                        // Every row overwrites the stored balance, so with several rows the last
                        // one stays. The value is kept as a string, and the recharge click parses
                        // it with Double.parseDouble.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);
                            String balance = "" + row.getString("balance");
                            sessionManager.setBalance(balance);
                        }
                    }
                } catch (JSONException e) {

                    Log.d("kiran err", "" + e.getMessage());
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) return;

                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", sessionManager.getImei());
                params.put("uniqueToken", sessionManager.getUniqueToken());
                params.put("MemberID", sessionManager.getMemberId());
                params.put("type", sessionManager.getType());

                return params;
            }
        };
        Volley.newRequestQueue(this.getActivity()).add(request);
    }

    /**
     * Posts token and member id to MiniReport and turns each row of "Table" into a Transaction for
     * a new TransactionAdapter. It also stores the balance from "Table1" the same way loadBalance
     * does. Callers are onCreateView, each rechargeDth response, and a tap on a row whose status
     * is "Processing".
     */
    private void loadTransactions() {

        // The field is replaced before the request is sent, but the adapter already on screen
        // keeps its own reference to the old list. The visible rows therefore change only when a
        // response binds a new adapter, and a failed request leaves them as they were.
        transactions = new ArrayList<>();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "MiniReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;

                Log.d("kiran trans", response);


                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("Table")) {
                        JSONArray recordArray = jObj.getJSONArray("Table");
                        for (int i = 0; i < recordArray.length(); i++) {
                            JSONObject record = recordArray.getJSONObject(i);

                            Transaction transaction = new Transaction();
                            transaction.setDate(record.getString("Date"));
                            transaction.setOperator(record.getString("Operator"));
                            transaction.setSubscriber(record.getString("Subscriber"));
                            transaction.setOpTid(record.getString("op_tid"));
                            transaction.setStatus(record.getString("Status"));
                            transaction.setReply(record.getString("resp_msg"));
                            transaction.setChannel(record.getString("Channel"));
                            // The SN and op_tid setters keep nothing, but getInt and getString
                            // still throw JSONException when a key is absent. That stops the loop
                            // and skips binding the adapter.
                            transaction.setSerialNumber(record.getInt("SN"));
                            transaction.setTid(record.getInt("TID"));
                            transaction.setAmount(record.getInt("recharge_amount"));
                            transactions.add(transaction);

                        }

                        TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                        transactionList.setAdapter(adapter);
                    }
                    if (jObj.has("Table1")) {
                        JSONArray jsonArray = jObj.getJSONArray("Table1");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);
                            String balance = "" + row.getString("balance");
                            sessionManager.setBalance(balance);
                        }
                    }
                } catch (JSONException e) {

                    Log.d("kiran err", "" + e.getMessage());
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) return;

                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", sessionManager.getUniqueToken());
                params.put("MemberID", sessionManager.getMemberId());

                return params;
            }

        };

        // A 30 second timeout with no retry, the same policy as the recharge request.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));

        Volley.newRequestQueue(this.getActivity()).add(request);
    }

    /**
     * One row of the mini report. loadTransactions fills it, and the adapter and the row-click
     * listener read it. setSerialNumber and setOpTid accept a value but store nothing, so there is
     * no getter for either.
     */
    class Transaction {
        int tid;
        int amount;
        String date;
        String channel;
        String operator;
        String reply;
        String status;
        String subscriber;


        public int getAmount() {
            return this.amount;
        }

        public void setAmount(int amount1) {
            this.amount = amount1;
        }

        public void setChannel(String channel1) {
            this.channel = channel1;
        }

        public String getChannel() {
            return this.channel;
        }

        public void setSerialNumber(int serialNumber) {
        }

        public void setDate(String date1) {
            this.date = date1;
        }

        public String getDate() {
            return this.date;
        }

        public void setOpTid(String opTid1) {
        }

        public void setTid(int tid1) {
            this.tid = tid1;
        }

        public String getOperator() {
            return this.operator;
        }

        public void setOperator(String operator1) {
            this.operator = operator1;
        }

        public String getReply() {
            return this.reply;
        }

        public void setReply(String reply1) {
            this.reply = reply1;
        }

        public String getStatus() {
            return this.status;
        }

        public void setStatus(String status1) {
            this.status = status1;
        }

        public String getSubscriber() {
            return this.subscriber;
        }

        public void setSubscriber(String subscriber1) {
            this.subscriber = subscriber1;
        }

        Transaction() {
        }

        public int getTid() {
            return this.tid;
        }
    }

    /**
     * Shows the transactions list it was given at construction. getItem returns the position
     * rather than the Transaction, so the click listener reads the adapter's transactions field to
     * get the row.
     */
    public class TransactionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ArrayList<Transaction> transactions;

        public TransactionAdapter(Context context, ArrayList<Transaction> transactions) {
            this.transactions = transactions;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return this.transactions.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * A recycled convertView brings its ViewHolder as its tag, which avoids the six
         * findViewById calls. Every field and the status color are set on each call, so a reused
         * row never shows data or color from the row it showed before.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView;
            Transaction transaction = this.transactions.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = this.inflater.inflate(com.velrodor.R.layout.transasction, null);
                holder.nameView = rowView.findViewById(com.velrodor.R.id.tvName);
                holder.operatorView = rowView.findViewById(com.velrodor.R.id.tvOperator);
                holder.costView = rowView.findViewById(com.velrodor.R.id.tvCost);
                holder.dateView = rowView.findViewById(com.velrodor.R.id.tvDate);
                holder.statusView = rowView.findViewById(com.velrodor.R.id.tvStatus);
                holder.tidView = rowView.findViewById(com.velrodor.R.id.tvTid);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }
            holder.nameView.setText(transaction.getSubscriber());
            holder.operatorView.setText(transaction.getOperator());
            holder.costView.setText("" + transaction.getAmount());
            holder.dateView.setText(transaction.getDate());
            holder.statusView.setText(transaction.getStatus());
            holder.tidView.setText("" + transaction.getTid());
            // Only a status of "Success" in any case gets colorPrimaryDark; any other status, such
            // as "Processing", is shown in red.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(com.velrodor.R.color.colorPrimaryDark));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }
            return rowView;
        }
    }

    /**
     * Holds the six TextViews of one inflated row and is stored as that row's tag for reuse in
     * getView.
     */
    class ViewHolder {
        TextView costView;
        TextView dateView;
        TextView nameView;
        TextView operatorView;
        TextView statusView;
        TextView tidView;

        ViewHolder() {
        }
    }

    /**
     * Both validators run even when the first fails, so each field's check happens on every click.
     */
    private boolean isAmountAndNumberValid() {
        boolean valid = true;

        if (!InputValidator.validateRequired(amountInput)) {
            valid = false;
        }

        if (!InputValidator.validateRequired(customerNumberInput)) {
            valid = false;
        }

        return valid;
    }
    /**
     * Only the customer number is needed, because the offer request carries no amount.
     */
    private boolean isNumberValid() {
        boolean valid = true;


        if (!InputValidator.validateRequired(customerNumberInput)) {
            valid = false;
        }

        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Views are found before loadBalance and loadTransactions run, because their responses
        // bind to serviceSpinner and transactionList.
        rootView=(LinearLayout)inflater.inflate(R.layout.rechargepostpaidfragment,container,false);

        getActivity().setTitle("Recharge");

        serviceSpinner=rootView.findViewById(R.id.spRecharge);
        // Created before the requests are queued, because every request's getParams reads the
        // token and member id from it.
        sessionManager=new AppPreferences(getActivity().getApplication());
        transactionList = rootView.findViewById(R.id.listTrans);

        amountInput=rootView.findViewById(R.id.etAmount);
        customerNumberInput=rootView.findViewById(R.id.etVcNumber);
        // phoneInput is the same EditText as customerNumberInput, so a number picked from contacts
        // lands in the customer number field.
        phoneInput=customerNumberInput;



        rechargeButton=rootView.findViewById(R.id.btnRecharge);
        offerButton=rootView.findViewById(R.id.btnOffer);

        // Pressing Done on the amount field runs the same click path as the recharge button.
        // Returning false lets the keyboard's default Done handling go on.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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

                    String mobileNumber = customerNumberInput.getText().toString().trim();
                    String keyword="";
                    boolean isValid=true;
                    int selectedIndex = serviceSpinner.getSelectedItemPosition();
                    // Before loadBalance has bound any service, or when no keyword_type 3 row
                    // exists, the spinner reports a position of -1 and the click does nothing.
                    if (selectedIndex < 0) return;
                    String selectedOperator   = serviceSpinner.getSelectedItem().toString();
                    ServiceConfig serviceConfig=serviceConfigs.get(selectedIndex);

                    // Checks that the spinner label matches the description of the config at the
                    // same index; on this path a mismatch only shows a toast.
                    if(serviceConfig.getDescription().equals(selectedOperator)){
                        keyword=serviceConfig.getKeyword().trim();
                    }else{
                        Toast.makeText(getActivity(),"Service provider key does not matched",Toast.LENGTH_LONG).show();
                    }


                    // leading zeros are not counted in the customer number length
                    if(serviceConfig.getIdLen()>mobileNumber.replaceFirst("^0+", "").length() || serviceConfig.getIdLen2()<mobileNumber.replaceFirst("^0+", "").length()){
                        // Reached when the number, stripped of leading zeros, is outside idLen to
                        // idLen2 inclusive. With idLen 10 and idLen2 12, "0012345678" strips to 8
                        // digits and fails, while "9876543210" has 10 and passes.
                        isValid=false;
                        customerNumberInput.setError("Check Customer No Min"+serviceConfig.getIdLen()+" Digit and Maximum "+serviceConfig.getIdLen2()+ " Digit");
                        Toast.makeText(getActivity(),"Check Customer No Min"+serviceConfig.getIdLen()+" Digit and Maximum "+serviceConfig.getIdLen2()+ " Digit",Toast.LENGTH_LONG).show();
                    }

                    if (isValid) {
                        // The offer request gets the number stripped of leading zeros, the same
                        // value the length check measured.
                        fetchOffers(keyword,mobileNumber.replaceFirst("^0+", ""));

                    }
                }


            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (isAmountAndNumberValid()) {

                    final String mobileNumber = customerNumberInput.getText().toString().trim();
                    final String amount = amountInput.getText().toString().trim();
                    // An amount that is not a whole number, such as "10.5", makes parseInt throw
                    // NumberFormatException here, before any of the checks below.
                    final int parsedAmount = Integer.parseInt(amount);
                    String keyword="";
                    // This flag stays true only while every check passes. Any
                    // failed check sets it to false, and only true leads to the confirm dialog.
                    boolean isValid=true;
                    int selectedIndex = serviceSpinner.getSelectedItemPosition();
                    if (selectedIndex < 0) return;
                    String selectedOperator   = serviceSpinner.getSelectedItem().toString();
                    ServiceConfig serviceConfig=serviceConfigs.get(selectedIndex);

                    if(serviceConfig.getDescription().equals(selectedOperator)){
                        keyword=serviceConfig.getKeyword().trim();
                    }else{
                        Toast.makeText(getActivity(),"Service provider key does not matched",Toast.LENGTH_LONG).show();
                        isValid=false;
                    }




                    // Bounds are inclusive: with a minimum of 10 and a maximum of 1000, both 10
                    // and 1000 pass and 9 fails. All checks run, so several fields can be marked
                    // at once.
                    if(serviceConfig.getMinAmount()>parsedAmount || serviceConfig.getMaxAmount()<parsedAmount){
                        isValid=false;
                        amountInput.setError("Error minimum Amount "+serviceConfig.getMinAmount()+ " and Maximum Amount "+serviceConfig.getMaxAmount());
                        Toast.makeText(getActivity(),"Error minimum Amount "+serviceConfig.getMinAmount()+ " and Maximum Amount "+serviceConfig.getMaxAmount(),
                                Toast.LENGTH_LONG).show();

                    }

                    if(serviceConfig.getIdLen()>mobileNumber.replaceFirst("^0+", "").length() || serviceConfig.getIdLen2()<mobileNumber.replaceFirst("^0+", "").length()){
                        isValid=false;
                        customerNumberInput.setError("Check Customer No Min"+serviceConfig.getIdLen()+" Digit and Maximum "+serviceConfig.getIdLen2()+ " Digit");
                        Toast.makeText(getActivity(),"Check Customer No Min"+serviceConfig.getIdLen()+" Digit and Maximum "+serviceConfig.getIdLen2()+ " Digit",Toast.LENGTH_LONG).show();
                    }

                    // The stored balance string is parsed as a double. A balance of "250.50"
                    // against an amount of 300 sets the error on the amount field but shows no
                    // toast.
                    if (Double.parseDouble(sessionManager.getBalance()) < parsedAmount) {
                        amountInput.setError("insufficient funds to Recharge " + amountInput.getText());
                        isValid = false;
                    }
                    if (isValid) {
                        // The summary and the recharge request use the number as typed, leading
                        // zeros included, unlike the offer request.
                        String summary = "Operator : " + selectedOperator + "\n";
                        summary += "CustID : " + mobileNumber + "\n";
                        summary += "Amount : " + amount;

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                        builder.setTitle("Make Decision");
                        builder.setMessage(summary);
                        // keyword is reassigned above, so the dialog listener needs this final
                        // copy.
                        final String finalKeyword = keyword;
                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                 // The recharge is sent only from Confirm; "No" just closes the
                                 // dialog.
                                 rechargeDth(finalKeyword,mobileNumber,amount);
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

        // Builds a details dialog for the tapped row. A row whose status is "Processing" first
        // starts a reload, but the dialog still shows the data that row held before the reload.
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own list, because loadTransactions may already have
                // replaced the fragment's transactions field before its response has arrived.
                Transaction transaction = ((TransactionAdapter) parent.getAdapter()).transactions.get(position);

                if (transaction.getStatus().equalsIgnoreCase("Processing")) {
                    loadTransactions();
                }


                lastSubscriber = transaction.getSubscriber();
                transactionDetails = ("Status : ") + transaction.getStatus() + "\r\n";
                transactionDetails += "TID : " + transaction.getTid() + "\r\n";
                transactionDetails += "Date : " + transaction.getDate() + "\r\n";
                transactionDetails += "Operator : " + transaction.getOperator() + "\r\n";
                transactionDetails += "Cust No : " + transaction.getSubscriber() + "\r\n";
                transactionDetails += "Amount : " + transaction.getAmount() + "\r\n";
                transactionDetails += "Channel : " + transaction.getChannel() + "\r\n";
                transactionDetails += "Reply : " + transaction.getReply() + "\r\n";

                AlertDialog detailsDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
                detailsDialog.setTitle("Transaction Details");
                detailsDialog.setMessage("" + transactionDetails);
                // Share sends the static detail text through a plain-text ACTION_SEND chooser,
                // with the subscriber appended to the subject.
                detailsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("text/plain");
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        shareIntent.putExtra("android.intent.extra.SUBJECT", "Transaction Details:" + lastSubscriber);
                        shareIntent.putExtra("android.intent.extra.TEXT", PostpaidRechargeFragment.transactionDetails);
                        startActivity(Intent.createChooser(shareIntent, "Share link!"));
                    }
                });
                detailsDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                detailsDialog.show();
            }
        });


       loadBalance();
       loadTransactions();

        return rootView;
    }

    /**
     * Reads the phone number and name of the picked contact by its _id into the customer number
     * field. Spaces are removed and the last 10 characters are kept, so "+1 555 012 3456" becomes
     * "5550123456"; a shorter number is kept whole.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (data != null) {
            Uri uri = data.getData();

            // Finds the Phone row whose _id is the last path segment of the returned URI; the
            // picker launched from onRequestPermissionsResult returns such a URI.
            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?", new String[]{uri.getLastPathSegment()}, null);
            if (phones.getCount() >= 1 && phones.moveToFirst()) {
                String number = phones.getString(phones.getColumnIndex("data1"));
                final String name = phones.getString(phones.getColumnIndex("display_name"));
                String num = number.trim().replaceAll(" ", "");
                num = num.substring(Math.max(0, num.length() - 10));
                Log.d("kiran", name + " " + num);
                this.phoneInput.setText("" + num);
            }
            // The cursor is closed whether or not a matching row was found.
            phones.close();
        }
    }

    /**
     * Request code 1 is for the contacts permission. When it is granted, the phone picker starts
     * with request code 2, and its result comes back in onActivityResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first grant result is read, so this expects a single requested permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 2);
            } else {
                Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Limits for one keyword_type 3 service: idLen to idLen2 bounds the length of the customer
     * number after leading zeros are stripped, minAmount to maxAmount bounds the amount, both
     * inclusive, and keyword is sent as the Keyword parameter. setKeywordGroup and setKeywordType
     * accept values but store nothing.
     */
    class ServiceConfig {
        String description;
        int idLen;
        int idLen2;
        int maxAmount;
        int minAmount;
        String keyword;

        ServiceConfig() {
        }

        public String getDescription() {
            return this.description;
        }

        public void setKeywordGroup(int keywordGroup2) {
        }

        public void setDescription(String description1) {
            this.description = description1;
        }

        public String getKeyword() {
            return this.keyword;
        }

        public void setKeyword(String keyword1) {
            this.keyword = keyword1;
        }

        public void setIdLen(int idLen1) {
            this.idLen = idLen1;
        }

        public int getIdLen() {
            return this.idLen;
        }

        public void setIdLen2(int idLen21) {
            this.idLen2 = idLen21;
        }

        public int getIdLen2() {
            return this.idLen2;
        }

        public void setMaxAmount(int maxAmount1) {
            this.maxAmount = maxAmount1;
        }

        public int getMaxAmount() {
            return this.maxAmount;
        }

        public void setMinAmount(int minAmount1) {
            this.minAmount = minAmount1;
        }

        public int getMinAmount() {
            return this.minAmount;
        }

        public void setKeywordType(int keywordType) {
        }
    }

}
