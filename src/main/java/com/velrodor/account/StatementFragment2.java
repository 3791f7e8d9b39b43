/*
 * Shows the member's transaction statement, fetched by a POST to the Statement endpoint, and lets
 * the user view or share one entry. onCreateView wires the search button and the list and calls
 * loadStatement once, and each search calls it again. The search text comes from this screen's
 * field or, when that field is blank, from StatementFragment's static search string. The date
 * range comes from StatementFragment's static dates and defaults to today. Reply elements become
 * Transaction rows in a new TransactionAdapter, except elements carrying OutputData, which appear
 * as alerts. Tapping a row builds a details text into static fields, which the details dialog
 * shows and its Share button sends through a chooser.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.velrodor.DashboardActivity;
import com.velrodor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatementFragment2 extends Fragment {


    /**
     * These are static so the Share button's listener, which runs after the click handler has
     * returned, reads the text and subscriber built for the tapped row. Each tap overwrites both.
     */
    public static String transactionDetails = "",selectedSubscriber = "";

    ArrayList<Transaction> transactions;
    AppPreferences session;
    ListView statementList;
    LinearLayout rootView;
    EditText searchField;
    Button searchButton;

    public StatementFragment2() {
    }


    /**
     * A fresh transactions list is started before sending, while the adapter on screen keeps
     * showing its own earlier list until a reply arrives. Each call makes a new request queue and
     * a new cancelable progress dialog, and cancelling the dialog does not stop the request.
     */
    private void loadStatement(){

        transactions = new ArrayList<>();

        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();

        final StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "Statement",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissing before the isAdded check closes the dialog even after a detach. Once
                // detached, the method returns before getActivity or the list view is used.
                progressDialog.dismiss();
                if (!isAdded()) return;
                Log.d("sam statement",response);

                try {

                    JSONArray jsonResponse = new JSONArray(response);

                    for (int i = 0; i < jsonResponse.length(); i++) {

                        JSONObject json = jsonResponse.getJSONObject(i);

                        // An element carrying OutputData is a server message, not a transaction.
                        // It is shown as an alert and the back stack returns to the screen the
                        // user came from. The loop still goes on, and the adapter is still set
                        // on this fragment's list.
                        if(json.has("OutputData")){

                            AlertHelper.showAlert(getActivity(),"Error",json.getString("OutputData"));

                            // Each OutputData element shows its own alert and pops one more back
                            // stack entry. A reply holding two such messages therefore pops two
                            // entries.
                            getFragmentManager().popBackStack();


                        } else {

                        Transaction transaction = new Transaction();

                        // If a transaction element lacks any of these keys, or has a non-numeric
                        // SN, the catch below abandons the whole reply and no adapter is set. The
                        // op_tid and SN keys are required even though their setters keep nothing.
                        transaction.setDate(json.getString("Date"));
                        transaction.setOperator(json.getString("Operator"));
                        transaction.setSubscriber(json.getString("Subscriber"));
                         transaction.setOperatorTid(json.getString("op_tid"));
                         transaction.setStatus(json.getString("Status"));

                        transaction.setResponseMessage(json.getString("resp_msg"));
                        transaction.setChannel(json.getString("Channel"));

                         transaction.setSn(json.getInt("SN"));
                        transaction.setTid(json.getString("TID"));
                        transaction.setRechargeAmount(json.getString("recharge_amount"));

                        transactions.add(transaction);
                        }
                    }

                    // This adapter is set even when every element was an OutputData message. It
                    // then holds an empty list and clears the rows shown before.
                    TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                    statementList.setAdapter(adapter);

                } catch (JSONException e) {
                    Log.d("sam err", "" + e.getMessage());
                    // getActivity is non-null here because the isAdded check above has already
                    // passed. The toast shows the parser's message after "Fail ".
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Volley calls getParams while building the body, so the field and
                // StatementFragment's statics are read when the request is sent. A blank or
                // all-space field falls back to StatementFragment.searchString.
                String searchString = StatementFragment2.this.searchField.getText().toString().trim();

                if(searchString.length() <= 0){

                    searchString = StatementFragment.searchString;
                }

                // Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded, so
                // day 7 of month index 0 gives "7/1/" followed by the year.
                Calendar c = Calendar.getInstance();
                int y = c.get(Calendar.YEAR);
                int m = c.get(Calendar.MONTH) + 1;
                int d = c.get(Calendar.DAY_OF_MONTH);
                String toDate  = d + "/" + m + "/" + y;

                if(StatementFragment.toDate.length() > 0) {

                    toDate = StatementFragment.toDate;
                }

                // When neither StatementFragment date is set, from and to are both today, a
                // one-day range. When only fromDate is set, the range runs from that date to
                // today. When only toDate is set, fromDate takes that same date.
                String fromDate  = toDate;

                if(StatementFragment.fromDate.length() > 0) {

                    fromDate = StatementFragment.fromDate;
                }


                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                 params.put("frmDate","" + fromDate);
                 params.put("toDate", "" + toDate);
                params.put("OperatorID", "");
                params.put("SearchString", "" + searchString);

                // These debug lines log the member id, both dates and the search text sent with
                // each request.
                Log.d("sam MemberID", session.getMemberId());
                Log.d("sam frmDate","" + fromDate);
                Log.d("sam toDate", "" + toDate);
                Log.d("sam searchString", "" +searchString);



                return params;
            }
        };

        // The first attempt has a 30-second timeout and one retry follows. Under Volley's default
        // multiplier of 1, the retry waits up to 60 seconds, so the POST can go out twice.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(postRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_view_report, container, false);

        DashboardActivity.toolbar.setTitle("Statement");

        session = new AppPreferences(getActivity());
        statementList = rootView.findViewById(R.id.gridMember);
        searchField = rootView.findViewById(R.id.etSearch);
        searchButton = rootView.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadStatement();
            }
        });


        statementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps into the list of the adapter the list view shows, not into
                // transactions, which a new search empties before its reply.
                Transaction tx = ((TransactionAdapter) parent.getAdapter()).transactions.get(position);

                // The subscriber is kept apart from the details text so the Share subject can name
                // it.
                selectedSubscriber = tx.getSubscriber();

                // The details are built as one block with CRLF line breaks, so the dialog and the
                // shared message carry identical text. The reply message is trimmed before it is
                // appended.
                transactionDetails = "Status :" + tx.getStatus() +
                        "\r\nReport SN : " + tx.getTid() +
                        "\r\nDate : " + tx.getDate() +
                        "\r\nOperator : " + tx.getOperator() +
                        "\r\nCust No : " + tx.getSubscriber() +
                        "\r\nAmount :" + tx.getRechargeAmount() +
                        "\r\nBalance :" + tx.getChannel() +
                        "\r\nReply :" + tx.getResponseMessage().trim() +  "\r\n";

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

                alertDialog.setTitle("Transaction Details");
                alertDialog.setMessage("" + transactionDetails);

                alertDialog.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // FLAG_ACTIVITY_NEW_DOCUMENT asks for the share target to open as its own
                        // entry in the recent tasks list.
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        // Add data to the intent, the receiving app will decide
                        // what to do with it.
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + selectedSubscriber);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, transactionDetails);
                        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
                    }
                });

                // The Close listener is empty because AlertDialog dismisses itself after any
                // button is clicked.
                alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.create().show();
            }
        });

        loadStatement();

        return rootView;
    }


    /**
     * The row model for one statement element. It keeps the date, operator, subscriber, status,
     * reply message, channel, TID and amount, all as strings.
     */
    class Transaction {

        String responseMessage;
        String channel;
        String status,operator;
        String rechargeAmount;
        String date;
        String subscriber;
        String tid;

        public String getRechargeAmount() {
            return rechargeAmount;
        }

        public void setSn(int i) {
        }

        public void setRechargeAmount(String s) {

            rechargeAmount = s;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String s) {
            channel = s;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String s) {

            date = s;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperatorTid(String s) {

        }

        public String getResponseMessage() {
            return responseMessage;
        }

        public void setOperator(String s) {
            operator = s;
        }

        public String getStatus() {
            return status;
        }

        public void setResponseMessage(String s) {
            responseMessage = s;
        }

        public String getSubscriber() {
            return subscriber;
        }

        public void setStatus(String s) {
            status = s;
        }

        public String getTid() {
            return tid;
        }

        public void setSubscriber(String s) {
            subscriber = s;
        }

        public void setTid(String s) {
            tid = s;
        }
    }


    /**
     * Caches one row's six text views in that row's tag for reuse when the row is recycled.
     */
    class TransactionViewHolder {

        TextView subscriberView, tidView, dateView,operatorView;
        TextView amountView;
        TextView statusView;
    }


    /**
     * Holds the list it was given. The item click handler reads that list field directly, so
     * positions always refer to the rows this adapter shows.
     */
    public class TransactionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<Transaction> transactions;

        public TransactionAdapter(Context context, ArrayList<Transaction> transactions) {

            this.transactions = transactions;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Transaction; the click handler indexes this adapter's
            // transactions itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Transaction transaction = transactions.get(position);

            TransactionViewHolder holder;

            // Only a fresh row inflates the layout and looks up its views. Recycled rows take the
            // holder back from their tag.
            if (convertView == null) {

                holder = new TransactionViewHolder();

                convertView = inflater.inflate(R.layout.transasction, null);

                holder.subscriberView = convertView.findViewById(R.id.tvName);

                holder.operatorView = convertView.findViewById(R.id.tvOperator);
                holder.amountView = convertView.findViewById(R.id.tvCost);
                holder.dateView = convertView.findViewById(R.id.tvDate);
                holder.statusView = convertView.findViewById(R.id.tvStatus);
                holder.tidView = convertView.findViewById(R.id.tvTid);

                convertView.setTag(holder);

            } else {

                holder = (TransactionViewHolder) convertView.getTag();
            }

            holder.subscriberView.setText(transaction.getSubscriber());

            holder.operatorView.setText(transaction.getOperator());
            holder.amountView.setText("" + transaction.getRechargeAmount());
            holder.dateView.setText(transaction.getDate());
            holder.statusView.setText(transaction.getStatus());
            holder.tidView.setText("" + transaction.getTid());

            // Both branches set a colour because a recycled row keeps the colour of the
            // transaction it showed before. "Success" in any letter case gets colorPrimaryDark,
            // and every other status gets red.
            if(transaction.getStatus().equalsIgnoreCase("Success")) {

                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            }else{

                holder.statusView.setTextColor(Color.RED);
            }

            return convertView;
        }
    }
}
