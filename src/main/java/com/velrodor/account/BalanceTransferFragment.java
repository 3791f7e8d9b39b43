/*
 * Runs a balance transfer screen: it fetches the caller's retailers and recent transactions from
 * the server, lets the user pick a retailer by spinner or by typing a company name, and sends a
 * typed amount to that retailer's mobile after a confirmation dialog. Three Volley POST methods
 * feed the screen: loadRetailers fills the parallel retailers and companyNames lists behind the
 * spinner and suggestions, loadTransactions fills the transaction list and caches the caller's
 * balance in AppPreferences, and transferBalance sends the transfer and then calls
 * loadTransactions. The transfer click checks the amount against that cached balance, so the limit
 * it applies is the one from the latest transaction load. All three requests send the session's
 * token and member id.
 */
package com.velrodor.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class BalanceTransferFragment extends androidx.fragment.app.Fragment{
    LinearLayout rootView, confirmLayout;
    Button goButton, transferButton;
    EditText mobileEdit, amountEdit;
    TextView shopText, balanceText;
    /**
     * Replaced by a new empty list at the start of every loadTransactions call and filled by its
     * response; the adapter on screen keeps the list it was built with.
     */
    ArrayList<Transaction> transactions;
    /**
     * Parallel to companyNames: index i of both describes the same retailer, and both the spinner
     * position and the autocomplete lookup index into this list.
     */
    ArrayList<Retailer> retailers;
    Spinner retailerSpinner;
    ArrayList<String> companyNames;
    AutoCompleteTextView mobileAutoComplete;
    ListView transactionList;
    AppPreferences session;
    /**
     * Static so the Share listener can read the details of the last row tapped; every row tap
     * overwrites both values.
     */
    public static String lastTransactionDetails = "", selectedSubscriber = "";
    /**
     * Set from the chosen retailer by both pickers; the transfer check reads the session balance,
     * not this value.
     */
    double currentBalance;
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout root must be a LinearLayout for this cast; attachToRoot is false because the
        // fragment returns the view itself.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_balancetransfer, container, false);
        // Uses the activity's static toolbar, so DashboardActivity must have set it before this
        // view is created.
        DashboardActivity.toolbar.setTitle("Balance Transfer");
        session = new AppPreferences(getActivity());
        goButton = rootView.findViewById(R.id.btnGo);
        transferButton = rootView.findViewById(R.id.btnTrans);
        retailerSpinner = rootView.findViewById(R.id.spRetailor);
        confirmLayout = rootView.findViewById(R.id.linear);
        mobileEdit = rootView.findViewById(R.id.etMobile);
        amountEdit = rootView.findViewById(R.id.etAmt);
        transactionList = rootView.findViewById(R.id.listViewTransfer);
        mobileAutoComplete = rootView.findViewById(R.id.actvBalTrans);
        // Suggestions appear after a single typed character.
        mobileAutoComplete.setThreshold(1);
        mobileAutoComplete.setTextColor(Color.BLACK);
        balanceText = rootView.findViewById(R.id.tvBalance);
        shopText = rootView.findViewById(R.id.tvShop);

        // Maps the chosen suggestion back to a retailer by finding its text in companyNames; the
        // text matches an entry because loadRetailers trims each name and gives this same list to
        // the suggestion adapter. It then fills the form from that retailer and shows the confirm
        // layout only when the mobile field matches the stored number and InputValidator accepts
        // it.
        mobileAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = companyNames.indexOf(mobileAutoComplete.getText().toString().trim());
                Retailer r = retailers.get(index);
                currentBalance = r.getBalance();
                 balanceText.setText("Bal : " + r.getBalance());
                 shopText.setText("" + r.getName());
                mobileEdit.setText("" + r.getMobile());
                String storedMobile = retailers.get(index).getMobile().trim();
                String typedMobile = mobileEdit.getText().toString().trim();
                Log.d("alex", typedMobile + " " + storedMobile);
                // Both sides are trimmed, so a stored number with surrounding spaces still matches
                // the field that was filled from it.
                if (storedMobile.equals(typedMobile)) {
                    if(isMobileValid())
                    {
                        confirmLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    mobileEdit.setError("Incorrect mobile");
                }

            }
        });

        // Also runs for selections made in code, such as the setSelection call in loadRetailers,
        // so the form follows RetailerFragment.companyName after a load.
        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes retailers directly because the spinner's adapter was built from
                // companyNames, which lines up with retailers.
                Retailer r = retailers.get(position);
                currentBalance = r.getBalance();
                balanceText.setText("Bal : " + r.getBalance());
                shopText.setText("" + r.getName());
                mobileEdit.setText("" + r.getMobile());
                // This index equals position, so storedMobile belongs to the retailer r just read.
                int index = retailerSpinner.getSelectedItemPosition();
                String storedMobile = retailers.get(index).getMobile().trim();
                String typedMobile = mobileEdit.getText().toString().trim();
                if (storedMobile.equals(typedMobile)) {
                    if(isMobileValid())
                    {
                        confirmLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    mobileEdit.setError("Incorrect mobile");
                }
            }

            // Nothing to reset here; the form keeps the last retailer's values.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Pressing Done on the keyboard runs the same checks as tapping the transfer
                // button.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    transferButton.callOnClick();
                }
                // Returning false leaves the event unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });

        // Checks run in a fixed order: the required check, then the cached balance, then, only
        // when RetailerFragment.companyName is set, the 500 minimum. With a balance of 1000, 400
        // shows the minimum message, 600 opens the confirmation and 1200 reports the balance; with
        // a balance of 300, 400 reports the balance first.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAmountValid())
                {
                        String number = mobileEdit.getText().toString().trim();
                        String amountText = amountEdit.getText().toString().trim();
                        // The whole-number value is used only for the comparisons; transferBalance
                        // sends the text itself.
                        int amt = Integer.parseInt(amountText.trim());
                        String summary = "Number : " + number +
                                "\nAmount : " + amountText;
                    // A non-empty static company name from RetailerFragment switches on the 500
                    // minimum; otherwise any amount up to the balance goes to confirmation.
                    if (RetailerFragment.companyName.length() > 0) {
                        // This is the string last cached by loadTransactions from its Table1 rows.
                        double balance = Double.parseDouble(session.getBalance());
                        // Equal amounts pass: a balance of 500 and an amount of 500 open the
                        // confirmation.
                        if (balance >= amt) {
                            if (amt < 500) {
                                Toast.makeText(getActivity(), "Amount must be greater than or equal to 500", Toast.LENGTH_LONG).show();
                            } else {
                                confirmTransfer(summary, number, amountText);
                            }
                        } else {
                            Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + balance, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        double balance = Double.parseDouble(session.getBalance());
                        if (balance >= amt) {
                            confirmTransfer(summary, number, amountText);
                        } else {
                            Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + balance, Toast.LENGTH_LONG).show();
                        }

                    }
                }

            }
        });
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the row from the adapter that drew it rather than from the transactions
                // field, which a pending reload may already have replaced with a new empty list.
                Transaction t = ((TransactionAdapter) adapterView.getAdapter()).transactions.get(i);
                selectedSubscriber = t.getSubscriber();
                // Kept in the static field so the Share listener below sends exactly the text
                // shown in the dialog.
                lastTransactionDetails = "Status :" + t.getStatus() + "\r\n" +
                        "TID :" + t.getTid() + "\r\n" +
                        "Date :" + t.getDate() + "\r\n" +
                        "Operator:" + t.getOperator() + "\r\n" +
                        "Cust No:" + t.getSubscriber() + "\r\n" +
                        "Amount :" + t.getAmount() + "\r\n" +
                        "Channel :" + t.getChannel() + "\r\n" +
                        "\nReply :" + t.getReply() + "\r\n";
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("Transaction Details");
                builder.setMessage("" + lastTransactionDetails);
                // Share sits on the negative button and Close on the positive one; Close only
                // dismisses the dialog.
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        i.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + selectedSubscriber);
                        i.putExtra(Intent.EXTRA_TEXT, lastTransactionDetails);
                        // The chooser offers any app that accepts plain text, with the subscriber
                        // number in the subject.
                        startActivity(Intent.createChooser(i, "Share link!"));
                    }
                });
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        });
        // Go reloads retailers, and loadRetailers sends the current mobile field text as
        // SearchString.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRetailers();
            }
        });
        // Both loads start at once, each with its own progress dialog; neither waits for the
        // other.
        loadTransactions();
        loadRetailers();
        return rootView;
    }

    /**
     * Shows the summary and sends the transfer only on Confirm; No dismisses without any request.
     * number and amountText pass through unchanged.
     */
    public void confirmTransfer(String summary, final String number, final String amountText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        builder.setMessage(summary);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                transferBalance(number, amountText);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    public void loadRetailers() {
        // Both lists are made anew together for every load so their positions keep matching. They
        // replace the fields only where the reply sets the spinner and suggestions that show them.
        final ArrayList<Retailer> retailers = new ArrayList<Retailer>();
        final ArrayList<String> companyNames = new ArrayList<>();
        // Cancelable, so the user can dismiss the dialog while the request keeps running; a later
        // response still updates the screen.
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Retailers ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "ViewRetailer",
                response -> {
                    // Dismissed before the isAdded check so the dialog closes even when the
                    // fragment has already left the screen.
                    progressDialog.dismiss();
                    // Once detached, getActivity returns null, so nothing that needs the activity
                    // runs after this point.
                    if (!isAdded()) return;
                    Log.d("alex", response);
                    try {


                            JSONArray array = new JSONArray(response.trim());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // A row with OutputData is a server message: it is shown as an
                                // alert and not added, so it takes no slot in either list and the
                                // positions stay aligned.
                                if (object.has("OutputData")) {
                                    AlertHelper.showAlert(getActivity(), "Result", "" + object.getString("OutputData"));
                                } else {
                                    // Every key read below must be present, even those the
                                    // Retailer drops, because getString throws JSONException on a
                                    // missing key.
                                    Retailer r = new Retailer();
                                    r.setName(object.getString("Name"));
                                    r.setCompanyName(object.getString("CompanyName"));
                                    // getInt and getDouble throw JSONException on missing or
                                    // non-numeric values, which ends the loop before the fields
                                    // are replaced.
                                    r.setSn(object.getInt("SN"));
                                    r.setMemberId(object.getString("member_id"));
                                    r.setMobile(object.getString("MobileNo"));
                                    r.setType(object.getString("Type"));
                                    r.setStatus(object.getString("Status"));
                                    r.setBalance(object.getDouble("balance"));

                                    retailers.add(r);
                                    companyNames.add(object.getString("CompanyName").trim());
                                }
                            }
                            this.retailers = retailers;
                            this.companyNames = companyNames;
                            // Setting a new adapter makes the spinner select its first retailer,
                            // which runs the selection listener and fills the form.
                            retailerSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.tv, companyNames));
                            mobileAutoComplete.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.tv, companyNames));
                            // When RetailerFragment holds a company name, the spinner moves to
                            // that retailer, found in the same trimmed companyNames list.
                            if(RetailerFragment.companyName.length()>0) {
                                int index = companyNames.indexOf(RetailerFragment.companyName.trim());
                                retailerSpinner.setSelection(index);
                            }
                        } catch(JSONException e){
                            Log.d("alex err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }


                },
                error -> {

                    // Checked before the toast because getActivity is null once the fragment is
                    // detached; the dialog is dismissed either way.
                    if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The session member id goes out as ParentID here and as MemberID in the other two
                // requests.
                params.put("uniqueToken", session.getUniqueToken());
                params.put("ParentID", session.getMemberId());
                params.put("SearchString", ""+mobileEdit.getText().toString().trim());

                return params;
            }
        };
        // A 3 second timeout with no retries: a slow server shows the network error after one
        // attempt.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                3000,
                0,
                1));
        // Each call creates its own request queue.
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Renders a fixed list of transactions; it never changes the list it was given, so a reload
     * swaps in a whole new adapter.
     */
    public class TransactionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ArrayList<Transaction> transactions;

        public TransactionAdapter(Context c, ArrayList<Transaction> transactions) {
            this.transactions = transactions;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the Transaction. The click handler reads this adapter's
            // transactions list, which a reload does not replace.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled rows through the holder stored in the view tag, so findViewById runs
         * only when a row is first inflated.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View singleView = view;
            Transaction transaction = transactions.get(i);
            final TransactionBalanceViewHolder holder;
            if (view == null) {
                holder = new TransactionBalanceViewHolder();
                // Inflated without a parent, so layout_ attributes on the row's root view are not
                // applied.
                singleView = inflater.inflate(R.layout.transasction, null);
                holder.nameView = singleView.findViewById(R.id.tvName);
                holder.dateView = singleView.findViewById(R.id.tvDate);
                holder.operatorView = singleView.findViewById(R.id.tvOperator);
                holder.costView = singleView.findViewById(R.id.tvCost);
                holder.statusView = singleView.findViewById(R.id.tvStatus);
                holder.tidView = singleView.findViewById(R.id.tvTid);
                singleView.setTag(holder);
            } else {

                holder = (TransactionBalanceViewHolder) view.getTag();
            }

            holder.nameView.setText(transaction.getSubscriber());
            holder.operatorView.setText(transaction.getOperator());
            holder.costView.setText("" + transaction.getAmount());
            holder.dateView.setText(transaction.getDate());
            holder.statusView.setText(transaction.getStatus());
            holder.tidView.setText("" + transaction.getTid());
            // The colour is set on both branches because a recycled row may still carry the other
            // colour from its previous transaction.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            } else {
                holder.statusView.setTextColor(Color.RED);
            }
            return singleView;
        }


    }

    /**
     * Posts the transfer with the fixed keyword TRA, the target mobile and the amount text, then
     * reports each returned row as success or failure.
     */
    private void transferBalance(final String number, final String amountText) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "BalanceTransfer",
                response -> {
                    progressDialog.dismiss();
                    if (!isAdded()) return;
                    Log.d("alex transfer", ""+response);
                    try {
                        JSONArray array = new JSONArray(response.trim());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Each row in the reply gets its own alert; a Status of True in any
                            // letter case counts as success, and only success clears the form.
                            if (object.getString("Status").equalsIgnoreCase("True")) {
                                Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                AlertHelper.showAlert(getActivity(), "Success", "" + object.getString("OutputData"));

                                // Clearing the mobile field also empties the SearchString that a
                                // later Go press would send.
                                mobileEdit.setText("");
                                amountEdit.setText("");

                            } else {
                                AlertHelper.showAlert(getActivity(), "Fail", "" + object.getString("OutputData"));
                                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("alex err", "" + e.getMessage());
                        Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                    // The list and the cached balance are refreshed after every response while
                    // the screen is shown, including one that failed to parse. A network error
                    // skips this refresh.
                    loadTransactions();

                },
                error -> {
                    if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", "TRA");
                params.put("mobile", number);
                params.put("Amount", amountText);
                return params;
            }
        };
        // A 30 second timeout with no retries, so Volley never resends a transfer after a timeout;
        // the timeout arrives in the network error branch.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000,
                0,
                1));
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Caches a row's six text views in its tag so getView can refill a recycled row without
     * looking them up again.
     */
    class TransactionBalanceViewHolder {
        TextView nameView;
        TextView operatorView;
        TextView costView;
        TextView dateView;
        TextView statusView;
        TextView tidView;
    }

    /**
     * Holds one MiniReport row; setSn and setOpTid discard their values, so only the fields that
     * have getters are kept.
     */
    class Transaction {
        /**
         * tid comes from the TID column and is what rows and the details dialog show; amount comes
         * from recharge_amount.
         */
        int tid, amount;
        String date, operator, subscriber, status, reply, channel;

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

        public void setSn(int sn) {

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

        public void setOpTid(String tid) {

        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getReply() {
            return reply;
        }

        public void setReply(String reply) {
            this.reply = reply;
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
     * Holds one ViewRetailer row; only name, mobile and balance are stored, and the other setters
     * discard what the parser passes them.
     */
    class Retailer {
        String name, mobile;
        double balance;

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setSn(int sn) {

        }

        public void setCompanyName(String cname) {

        }

        public String getMobile() {
            return mobile;
        }

        public void setMemberId(String memberId) {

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

        public void setStatus(String s) {

        }

        public void setType(String s) {

        }
    }

    /**
     * Fetches recent transactions and the balance in one reply: Table rows become a new list
     * adapter, and Table1 rows update the cached session balance that the transfer check reads.
     */
    private void loadTransactions() {
        // The field is replaced before the request is sent, and the response adds to whatever list
        // the field holds when it arrives.
        transactions = new ArrayList<Transaction>();
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "MiniReport",
                response -> {
                    progressDialog.dismiss();
                    if (!isAdded()) return;
                    Log.d("alex trans", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Without Table the current adapter and its rows stay on screen.
                        if(jsonObject.has("Table")) {
                            JSONArray array = jsonObject.getJSONArray("Table");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Transaction t = new Transaction();
                                t.setDate(object.getString("Date"));
                                t.setOperator(object.getString("Operator"));
                                t.setSubscriber(object.getString("Subscriber"));
                                t.setOpTid(object.getString("op_tid"));
                                t.setStatus(object.getString("Status"));
                                t.setReply(object.getString("resp_msg"));
                                t.setChannel(object.getString("Channel"));
                                t.setSn(object.getInt("SN"));
                                t.setTid(object.getInt("TID"));
                                t.setAmount(object.getInt("recharge_amount"));
                                transactions.add(t);
                            }
                            // A new adapter each time, built over the freshly filled list.
                            TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                            transactionList.setAdapter(adapter);
                        }

                        if(jsonObject.has("Table1")) {
                            JSONArray balanceRows = jsonObject.getJSONArray("Table1");
                            // Each row overwrites the cached balance, so with several rows the
                            // last one wins: rows of 900 then 750 leave 750.
                            for (int i = 0; i < balanceRows.length(); i++) {
                                JSONObject object = balanceRows.getJSONObject(i);
                                // Stored as text; the transfer click parses it with
                                // Double.parseDouble.
                                String balance = "" + object.getString("balance");
                                session.setBalance(balance);
                            }
                        }

                    } catch (JSONException e) {

                        Log.d("alex err", "" + e.getMessage());
                        // A parse error after Table was applied still leaves that new list on
                        // screen, while the balance may keep its older value.
                        Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                },
                error -> {
                    if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                return params;
            }
        };
        // The timeout is 30 seconds; with zero retries the 2500 backoff multiplier is never
        // applied.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000,
                0,
                2500));
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Gates the confirm layout after a retailer is picked; what it accepts is decided by
     * InputValidator.validatePhoneNumber.
     */
    boolean isMobileValid() {
        return InputValidator.validatePhoneNumber(mobileEdit);
    }

    /**
     * Gates the transfer click, which parses the amount with Integer.parseInt only after
     * InputValidator.validateRequired accepts the field.
     */
    boolean isAmountValid() {
        return InputValidator.validateRequired(amountEdit);
    }

}
