/*
 * Runs a refund screen where the signed-in member picks a retailer, enters an amount and sends a
 * refund request to the server. On creation it fetches the recent transactions and the retailer
 * list with Volley POST requests. The retailer response fills a spinner and an autocomplete box,
 * and choosing a retailer in either one copies its balance, name and mobile into the form. The
 * transfer button checks the amount against the chosen retailer's balance, asks for confirmation
 * in a dialog, and only then posts the refund. The fields retailers, retailerNames and balance are
 * shared between the network callbacks and the listeners, so a selection only means something
 * after loadRetailers has filled them.
 */
package com.velrodor.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;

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

/**
 * State lives in fields because the anonymous listeners and Volley callbacks created in
 * onCreateView and the load methods all read and write it.
 */
public class RefundFragment extends androidx.fragment.app.Fragment {


    LinearLayout rootView, confirmLayout;
    ListView transferList;

    Button goButton, transferButton;
    EditText mobileInput, amountInput;
    TextView shopLabel, balanceLabel;
    Spinner retailerSpinner;
    AppPreferences session;
    /**
     * Balance of the last retailer picked in the spinner or the search box. It stays 0 until one
     * is picked, so before that any positive amount is refused as too large.
     */
    double balance = 0;
    /**
     * Parallel lists: the entry at index i of retailerNames is the trimmed company name of the
     * Retailer at index i of retailers. Both are null until the first retailer response is parsed.
     */
    ArrayList<Retailer> retailers;
    ArrayList<String> retailerNames;
    AutoCompleteTextView retailerSearch;


    /**
     * Rows shown by the transaction list. loadMiniReport replaces this list with a new one when a
     * Table array arrives, and the row click reads it by position.
     */
    ArrayList<TransactionRecord> transactions = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_refund, container, false);

        // Sets the title on the toolbar held in a static field of DashboardActivity.
        DashboardActivity.toolbar.setTitle("Refund Request");
        session = new AppPreferences(getActivity());

        goButton = rootView.findViewById(R.id.btnGo);
        transferButton = rootView.findViewById(R.id.btnTrans);
        retailerSpinner = rootView.findViewById(R.id.spRetailor);
        confirmLayout = rootView.findViewById(R.id.linear);
        mobileInput = rootView.findViewById(R.id.etMobile);
        amountInput = rootView.findViewById(R.id.etAmt);


        transferList = rootView.findViewById(R.id.listViewTransfer);
        retailerSearch = rootView.findViewById(R.id.actvBalTrans);

        // Suggestions appear as soon as one character has been typed.
        retailerSearch.setThreshold(1);
        retailerSearch.setTextColor(Color.BLACK);
        balanceLabel = rootView.findViewById(R.id.tvBalance);
        shopLabel = rootView.findViewById(R.id.tvShop);

        retailerSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Finds the chosen text in retailerNames to locate the matching Retailer. This
                // works because the search adapter is built from that same list, and names were
                // trimmed when stored, which matches the trim here. With duplicate company names,
                // indexOf always resolves to the first one.
                int pos = retailerNames.indexOf(retailerSearch.getText().toString().trim());

                Retailer retailer = retailers.get(pos);

                // Keeps the balance that the transfer button will compare the amount against.
                balance = retailer.getBalance();

                balanceLabel.setText("Bal : "+retailer.getBalance());

                shopLabel.setText(""+retailer.getName());

                mobileInput.setText("" + retailer.getMobile());


                // Compares the trimmed stored number with the trimmed field text that was just
                // filled from the same retailer.
                String storedMobile = retailers.get(pos).getMobile().trim();
                String typedMobile = mobileInput.getText().toString().trim();

                Log.d("dev", typedMobile + " " + storedMobile);

                // When the numbers match and the field passes the phone check, the confirm area
                // becomes visible; otherwise the field is flagged with an error and a toast.
                if (storedMobile.equals(typedMobile)) {
                    if (isMobileValid()) confirmLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();

                    mobileInput.setError("Incorrect mobile");
                }
            }
        });


        // Can also fire when a new adapter is set, and after the setSelection call in
        // loadRetailers. i indexes retailers directly because the spinner adapter is built from
        // retailerNames, which runs parallel to it.
        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                Retailer retailer = retailers.get(i);

                balance = retailer.getBalance();

                balanceLabel.setText("Bal : "+retailer.getBalance());

                shopLabel.setText(""+retailer.getName());

                mobileInput.setText("" + retailer.getMobile());

                // pos is the spinner's current position, the same as i here, so the mobile check
                // reads the same retailer as the lines above.
                int pos = retailerSpinner.getSelectedItemPosition();

                String storedMobile = retailers.get(pos).getMobile().trim();
                String typedMobile = mobileInput.getText().toString().trim();

                if (storedMobile.equals(typedMobile)) {
                    if (isMobileValid()) confirmLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();

                    mobileInput.setError("Incorrect mobile");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Pressing Done on the keyboard in the amount field runs the same checks as tapping the
        // transfer button.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_DONE) {

                    transferButton.callOnClick();
                }

                // Returning false leaves the action unconsumed, so the keyboard's own handling of
                // it still runs.
                return false;
            }
        });


        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is sent unless the required-field check on the amount passes.
                if (!isAmountValid()) return;

                // amt must be plain whole-number text because it is parsed with Integer.parseInt
                // below. Input such as 12.5 throws NumberFormatException, which this listener does
                // not catch.
                String mob = mobileInput.getText().toString().trim();
                String amt = amountInput.getText().toString().trim();

                // The amount is taken as a whole number and compared against the double balance.
                // The text amt, not the parsed amount, is what gets sent.
                int amount = Integer.parseInt(amt.trim());

                // Text for the confirmation dialog, for example "Refund From Number : " followed
                // by the mobile and "Amount : 50".
                String msg = "Refund From Number : " + mob+"\nAmount : " + amt;


                // Both branches apply the same checks, balance first and then a minimum of 1. They
                // differ only in the wording of the low-balance message, and the branch chosen
                // depends on whether RetailerFragment.companyName is non-empty.
                if (RetailerFragment.companyName.length() > 0) {

                    Double.parseDouble(session.getBalance());

                    // Example: with balance 120.5 and amount 100, 120.5 >= 100 passes and 100 >= 1
                    // passes, so the dialog opens. With balance 10 and amount 0, the balance check
                    // passes but the minimum check shows the toast.
                    if (balance >= amount) {

                        if (amount >= 1) {
                            confirmRefund(msg, mob, amt);
                        } else {
                            Toast.makeText(getActivity(), "Amount must be greater than or equal to 1", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), shopLabel.getText() + " Has Not enough Balance , Current balance is " + balance, Toast.LENGTH_LONG).show();
                    }
                } else {

                    Double.parseDouble(session.getBalance());

                    if (balance >= amount) {
                        if (amount >= 1) {
                            confirmRefund(msg, mob, amt);
                        } else {
                            Toast.makeText(getActivity(), "Amount must be greater than or equal to 1", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), "Not enough Balance in " + shopLabel.getText() + " A/c Bal: " + balance, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        transferList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                // i is the clicked row position, which matches the index in transactions because
                // the adapter reads that same list.
                TransactionRecord record = transactions.get(i);

                String msg = "Status : " + record.getStatus() +
                        "\r\nTID : " + record.getTid() +
                        "\r\nDate : " + record.getDate() +
                        "\r\nOperator :" + record.getOperator() +
                        "\r\nCust No : " + record.getSubscriber() +
                        "\r\nAmount :" + record.getAmount() +
                        "\r\nChannel :" + record.getChannel() +
                        "\r\nReply :" + record.getResponse() + "\r\n";

                // Shows the details through AlertHelper's HTML alert, titled with the record
                // status.
                AlertHelper.showHtmlAlert(getActivity(), "" + record.getStatus(), "" + msg);

            }
        });


        // Reloads the retailer list, sending the current mobile field text as the SearchString
        // parameter.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRetailers();
            }
        });


        // Both loads start here, each with its own progress dialog and request queue. Their
        // replies can arrive in either order because they update separate views and fields.
        loadMiniReport();

        loadRetailers();

        return rootView;
    }

    /**
     * Shows a Confirm/No dialog with msg. Only Confirm calls transferBalance, with the same mobile
     * and amount text that passed the checks; No just closes the dialog.
     */
    public void confirmRefund(String msg,final String mob,final String amt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);


        builder.setTitle("Make Decision");

        builder.setMessage(msg);


        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                transferBalance( mob, amt);

            }
        });


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();

    }



    /**
     * Each call starts from fresh lists, so the spinner and the name lookup reflect only the
     * latest response. They replace the fields only where the spinner and the search get them.
     */
    public void loadRetailers() {
        final ArrayList<Retailer> retailers = new ArrayList<>();
        final ArrayList<String> retailerNames = new ArrayList<>();

        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);

        progressDialog.setTitle("Loading Retailers ");


        progressDialog.setMessage("Please Wait..");


        // Cancelable, so the user can close the dialog while the request keeps running. The
        // callbacks still call dismiss, which does nothing on a dialog that is already gone.
        progressDialog.setCancelable(true);


        progressDialog.show();


        com.android.volley.Request<String> request = new com.android.volley.toolbox.StringRequest(
                Request.Method.POST,
                ApiUrls.mainBaseUrl + "ViewRetailer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Dismissed before the isAdded check so the dialog closes even when the
                        // fragment has left its activity. The rest of the handler needs the
                        // activity for adapters and alerts.
                        progressDialog.dismiss();
                        if (!isAdded()) return;

                        Log.d("dev", response);

                        try {

                            // The body must be a top-level JSON array. On a parse error the new
                            // lists are dropped, and the spinner and the fields keep the last ones.
                            JSONArray arr = new JSONArray(response.trim());

                            for (int i = 0; i < arr.length(); i++) {


                                JSONObject obj = arr.getJSONObject(i);


                                // An element carrying OutputData is a message rather than a
                                // retailer. It is shown in an alert and added to neither list, so
                                // a reply made only of such elements leaves both lists empty.
                                if (obj.has("OutputData")) {

                                    AlertHelper.showAlert(getActivity(), "Result", ""+obj.getString("OutputData"));
                                } else {
                                    Retailer item = new Retailer();
                                    item.setName(obj.getString("Name"));
                                    item.setCompanyName(obj.getString("CompanyName"));
                                    item.setSn(obj.getInt("SN"));
                                    item.setMemberId(obj.getString("member_id"));
                                    item.setMobile(obj.getString("MobileNo"));
                                    item.setType(obj.getString("Type"));
                                    item.setStatus(obj.getString("Status"));
                                    item.setBalance(obj.getDouble("balance"));
                                    retailers.add(item);
                                    // The name list gets the trimmed company name, which the
                                    // spinner and search box display, and which the search click
                                    // and the preselection below look up.
                                    retailerNames.add(obj.getString("CompanyName").trim());
                                }

                            }

                            // Only after these assignments do the spinner and search listeners
                            // index into the new lists.
                            RefundFragment.this.retailers = retailers;
                            RefundFragment.this.retailerNames = retailerNames;
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.tv, retailerNames);

                            retailerSpinner.setAdapter(adapter);
                            retailerSearch.setAdapter(new ArrayAdapter(getActivity(), R.layout.tv, retailerNames));

                            // When RetailerFragment.companyName is set, the spinner moves to the
                            // retailer with that trimmed company name, which lets the selection
                            // listener fill in the balance, shop and mobile.
                            if (RetailerFragment.companyName.length() > 0) {

                                int pos = retailerNames.indexOf(RetailerFragment.companyName.trim());
                                retailerSpinner.setSelection(pos);
                            }


                        } catch (JSONException e) {
                            // A missing key such as Name or balance in a retailer element also
                            // ends up here, since getString and getDouble throw JSONException for
                            // absent keys.
                            Log.d("dev err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {


                // A network failure only closes the dialog. The lists and spinner keep whatever
                // the last successful load gave them.
                progressDialog.dismiss();


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                params.put("uniqueToken", session.getUniqueToken());
                params.put("ParentID", session.getMemberId());
                // Read when Volley builds the request body, so it is the mobile field text at send
                // time, not at the moment the request was created.
                params.put("SearchString", mobileInput.getText().toString().trim() + "");

                return params;
            }
        };


        // Waits up to 30000 ms for a reply, makes no retry, and uses a backoff multiplier of 1.0.
        // The other two requests here keep Volley's default policy.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1.0f));
        // Each call builds a new request queue for this single request.
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);
    }


    private boolean isMobileValid() {
        return InputValidator.validatePhoneNumber(mobileInput);
    }

    private boolean isAmountValid() {
        return InputValidator.validateRequired(amountInput);
    }



    /**
     * Fetches the recent transactions and the member's balance in one call. The Table array in the
     * JSON object fills the transaction list, and its Table1 array updates the stored balance.
     */
    private void loadMiniReport() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);

        progressDialog.setTitle("Loading Data");


        progressDialog.setMessage("Please Wait..");


        progressDialog.setCancelable(true);


        progressDialog.show();


        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                Request.Method.POST,
                ApiUrls.mainBaseUrl + "MiniReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        progressDialog.dismiss();
                        if (!isAdded()) return;

                        Log.d("dev trans", response);

                        try {

                            // Expects a JSON object here, unlike the array bodies of the other two
                            // endpoints.
                            JSONObject all = new JSONObject(response);


                            // Without a Table key, the list and its adapter stay as they were.
                            if (all.has("Table")) {

                                JSONArray arr = all.getJSONArray("Table");
                                transactions = new ArrayList<>();

                                for (int i = 0; i < arr.length(); i++) {


                                    JSONObject obj = arr.getJSONObject(i);

                                    TransactionRecord record = new TransactionRecord();
                                    record.setDate(obj.getString("Date"));
                                    record.setOperator(obj.getString("Operator"));
                                    record.setSubscriber(obj.getString("Subscriber"));
                                    record.setOpTid(obj.getString("op_tid"));
                                    record.setStatus(obj.getString("Status"));
                                    record.setResponse(obj.getString("resp_msg"));
                                    record.setChannel(obj.getString("Channel"));
                                    record.setSerialNumber(obj.getInt("SN"));
                                    record.setTid(obj.getInt("TID"));
                                    record.setAmount(obj.getInt("recharge_amount"));

                                    // Records go into the transactions list made anew above,
                                    // which the list adapter reads from directly.
                                    transactions.add(record);

                                }

                                // A fresh adapter over the new list is set each time, so the
                                // ListView shows exactly the rows of this reply.
                                TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);

                                transferList.setAdapter(adapter);

                            }


                            // Each row overwrites the session balance, so with several rows the
                            // last one wins. For example, rows with balance 100 and 250 leave
                            // "250" stored, kept as text.
                            if (all.has("Table1")) {

                                JSONArray balArr = all.getJSONArray("Table1");

                                for (int i = 0; i < balArr.length(); i++) {
                                    JSONObject obj = balArr.getJSONObject(i);
                                    String bal = ""+obj.getString("balance");
                                    session.setBalance(bal);
                                }
                            }


                        } catch (JSONException e) {
                            Log.d("dev err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {


                // The toast needs the activity, so it is skipped once the fragment is detached;
                // the dialog is dismissed either way.
                if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                params.put("uniqueToken", session.getUniqueToken());
                // This endpoint takes the member id under MemberID, while ViewRetailer takes it
                // under ParentID.
                params.put("MemberID", session.getMemberId());

                return params;
            }
        };


        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);
    }



    /**
     * One row of the mini report as shown in the list and in the details alert. It keeps the
     * status, operator, subscriber, date, amount, channel, TID and reply text.
     */
    class TransactionRecord {
        String status, operator, subscriber;
        String date;

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        int amount;
        String channel;
        int tid;
        String response;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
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

        public void setOpTid(String op_tid) {
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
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
     * One retailer from the ViewRetailer reply. It keeps the balance, mobile and name, which are
     * the values the selection listeners copy into the form.
     */
    class Retailer {

        double balance;
        String mobile, name;

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setSn(int sn) {

        }

        public void setCompanyName(String company_name) {
        }

        public String getMobile() {
            return mobile;
        }

        public void setMemberId(String member_id) {

        }

        public String getName() {
            return name;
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
     * Holds a row's text views so a recycled row can be refilled without looking each view up
     * again.
     */
    class TransactionViewHolder {

        TextView nameView, costView, tidView, statusView, dateView, operatorView;
    }



    /**
     * Holds the list passed in rather than a copy, so rows follow that exact list. loadMiniReport
     * builds a new adapter for every reply.
     */
    public class TransactionAdapter extends BaseAdapter {

        // Declare Variables
        private LayoutInflater inflater;
        ArrayList<TransactionRecord> items;

        public TransactionAdapter(Context context, ArrayList<TransactionRecord> list) {
            items = list;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }


        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself, not the record; the row click reads transactions by index
         * instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {

            View vi = view;


            TransactionRecord singleRecord = items.get(position);

            TransactionViewHolder holder;

            // A null view means there is no row to reuse, so a new one is inflated and its holder
            // attached as the tag. Otherwise the holder stored in the tag is reused.
            if (view == null) {

                holder = new TransactionViewHolder();


                // Inflated with a null parent, so no parent layout params apply to the row's root.
                vi = inflater.inflate(R.layout.transasction, null);

                holder.nameView = vi.findViewById(R.id.tvName);
                holder.operatorView = vi.findViewById(R.id.tvOperator);
                holder.costView = vi.findViewById(R.id.tvCost);
                holder.dateView = vi.findViewById(R.id.tvDate);
                holder.statusView = vi.findViewById(R.id.tvStatus);
                holder.tidView = vi.findViewById(R.id.tvTid);


                vi.setTag(holder);
            } else {

                holder = (TransactionViewHolder) view.getTag();

            }


            holder.nameView.setText(singleRecord.getSubscriber());
            holder.operatorView.setText(singleRecord.getOperator());
            holder.costView.setText("" + singleRecord.getAmount());
            holder.dateView.setText(singleRecord.getDate());
            holder.statusView.setText(singleRecord.getStatus());
            holder.tidView.setText("" + singleRecord.getTid());

            // Only a status equal to Success, ignoring case, gets the primary dark colour; any
            // other status, such as Failed or Pending, is shown in red. The colour is set on both
            // paths because a recycled row would otherwise keep its previous colour.
            if (singleRecord.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }


            return vi;
        }

    }


    /**
     * Posts the refund to the BalanceTransfer endpoint with the REF keyword, the retailer mobile
     * and the amount text, then reports each element of the array reply.
     */
    private void transferBalance( final String mob, final String amt) {


        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);

        progressDialog.setTitle("Processing.... ");


        progressDialog.setMessage("Please Wait..");


        progressDialog.setCancelable(true);


        progressDialog.show();


        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                Request.Method.POST,
                ApiUrls.mainBaseUrl + "BalanceTransfer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        progressDialog.dismiss();
                        if (!isAdded()) return;

                        Log.d("dev transfer", "" + response);


                        try {

                            // Each array element carries a Status and an OutputData message. A
                            // Status of True, in any letter case, counts as success.
                            JSONArray arr = new JSONArray(response.trim());


                            for (int i = 0; i < arr.length(); i++) {


                                JSONObject obj = arr.getJSONObject(i);

                                String status = obj.getString("Status");

                                if (status.equalsIgnoreCase("True")) {

                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();

                                    // Clearing the fields after a success means the next search or
                                    // transfer starts from empty inputs.
                                    mobileInput.setText("");
                                    amountInput.setText("");

                                    AlertHelper.showAlert(getActivity(), "Success", "" + obj.getString("OutputData"));
                                } else {


                                    AlertHelper.showAlert(getActivity(), "Fail", "" + obj.getString("OutputData"));
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();

                                }
                            }


                        } catch (JSONException e) {
                            Log.d("dev err", "" + e.getMessage());
                            // A reply that is not a JSON array, or that lacks Status or
                            // OutputData, ends here and shows a Fail toast with the parse message.
                            Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {


                if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", "REF");
                params.put("mobile", mob);
                params.put("Amount", amt);

                return params;
            }
        };


        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);
    }

}
