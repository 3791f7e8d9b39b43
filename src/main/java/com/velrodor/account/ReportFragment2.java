/*
 * Fetches a transaction report from the server's FullReport endpoint and lists it, letting the
 * user open and share any row. onCreateView binds the views and listeners, then calls loadReport,
 * which posts the session token, a member id, a date range and search text, and turns the JSON
 * array reply into ReportTransaction objects shown through a new ReportAdapter. The dates and the
 * fallback search text come from static fields of ReportFragment, and the member id comes from
 * RetailerFragment when a retailer mobile is set. Tapping a row formats it into the static
 * transactionDetails string, shown in a dialog whose Share button sends it through a chooser.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.velrodor.AlertHelper;
import com.velrodor.ApiUrls;
import com.velrodor.AppPreferences;
import com.velrodor.DashboardActivity;
import com.velrodor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment2 extends androidx.fragment.app.Fragment {
    LinearLayout rootView;
    /**
     * Hold the text and subscriber of the last tapped row; being static, they keep those values
     * after the fragment is gone, and the Share button reads them only when pressed.
     */
    public static String transactionDetails = "";
    public static String selectedSubscriber = "";
    ListView transactionList;
    /**
     * Replaced by a fresh list at the start of each loadReport, while any adapter already shown
     * keeps the list it was built with.
     */
    ArrayList<ReportTransaction> transactions;

    AppPreferences session;
    EditText searchInput ;
    Button searchButton;


    /**
     * Starts one POST and returns at once; the reply is handled later in the listeners below on
     * the main thread. The progress dialog can be cancelled by the user, which hides it but leaves
     * the request running.
     */
    private void loadReport() {
        transactions = new ArrayList<ReportTransaction>();
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Request a string response from the provided URL.
        Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                ApiUrls.mainBaseUrl+"FullReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the isAdded check so the dialog closes even when the
                        // fragment was detached while waiting; past that check the fragment is
                        // attached, so getActivity and the views can be used.
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                        Log.d("veer trans", response);

                        try {
                            // The body must be a JSON array; an object or plain text throws
                            // JSONException and is reported by the catch below without changing
                            // the list.
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // An OutputData element is shown as an alert and sends the user
                                // back to the screen they came from. The loop continues, so
                                // several such elements pop several screens.
                                if (object.has("OutputData")) {
                                    AlertHelper.showAlert(getActivity(),"Error",object.getString("OutputData"));
                                    getFragmentManager().popBackStack();

                                } else {
                                    ReportTransaction transaction = new ReportTransaction();
                                    // getString and getInt throw when a key is missing, and getInt
                                    // also when the value cannot be read as a number, so one bad
                                    // element abandons the whole reply and no adapter is set.
                                    transaction.setDate(object.getString("Date"));
                                    transaction.setOperator(object.getString("Operator"));
                                    transaction.setSubscriber(object.getString("Subscriber"));
                                    transaction.setOpTid(object.getString("op_tid"));
                                    transaction.setStatus(object.getString("Status"));
                                    transaction.setRespMsg(object.getString("resp_msg"));
                                    transaction.setChannel(object.getString("Channel"));
                                    transaction.setSn(object.getInt("SN"));
                                    transaction.setTid(object.getInt("TID"));
                                    transaction.setAmount(object.getInt("recharge_amount"));

                                    transactions.add(transaction);
                                }
                            }
                            // Reached only after every element parsed; a reply made only of
                            // OutputData elements yields an empty adapter, which clears rows left
                            // by an earlier load.
                            ReportAdapter adapter = new ReportAdapter(getActivity(), transactions);
                            transactionList.setAdapter(adapter);
                        } catch (JSONException e) {
                            Log.d("veer err", "" + e.getMessage());
                            Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for connection failures, server error codes and timeouts once the retry
                // policy is used up; the toast needs an attached fragment, but the dialog is
                // dismissed either way.
                if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            // Volley calls this when it builds the form-encoded POST body after the request is
            // queued, so the search box is read at send time rather than when the button was
            // pressed.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String searchKey = searchInput.getText().toString().trim();
                // A blank or all-space box, after trim, falls back to ReportFragment.searchText;
                // the "" + below turns a null fallback into the text null.
                if(searchKey.length()<=0)
                    searchKey=ReportFragment.searchText;

                params.put("uniqueToken", session.getUniqueToken());
                // The choice rests on the length of retailerMobile alone, so an empty mobile sends
                // the session's member id even if retailerMemberId holds a value.
                if (RetailerFragment.retailerMobile.length() > 0) {
                    params.put("MemberID", "" + RetailerFragment.retailerMemberId);
                } else {
                    params.put("MemberID", session.getMemberId());
                }
                // Concatenating with "" turns each value into a string, so an unset static date
                // would be posted as the text null.
                params.put("frmDate", "" + ReportFragment.fromDate);
                params.put("toDate", "" + ReportFragment.toDate);
                params.put("OperatorID", "");
                params.put("SearchString", "" + searchKey);
                return params;
            }
        };
        // 30 s timeout with one retry; the 1.0 multiplier adds the current timeout again on retry,
        // so the second attempt waits 60 s.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1.0f));

// Add the request to the RequestQueue.
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The layout's root must be a LinearLayout, or this cast throws.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_view_report, container, false);
        DashboardActivity.toolbar.setTitle("View Report");
        // session and searchInput must be assigned before loadReport below, because getParams
        // reads both.
        session = new AppPreferences(getActivity());
        transactionList = rootView.findViewById(R.id.gridMember);
        searchInput = rootView.findViewById(R.id.etSearch);
        searchButton = rootView.findViewById(R.id.btnSearch);

        // Each press starts another request without cancelling earlier ones, so whichever reply
        // arrives last sets the adapter.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReport();
            }
        });
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the row from the adapter the list shows, not from a newer, unfinished load.
                ReportTransaction transaction = ((ReportAdapter) adapterView.getAdapter()).transactions.get(i);
                selectedSubscriber = transaction.getSubscriber();
                // Lines end in CRLF and the reply text is trimmed; the same string feeds the
                // dialog message and the shared text.
                transactionDetails = "Status :" + transaction.getStatus() + "\r\n"
                        + "TID : " + transaction.getTid() + "\r\n"
                        + "Date : " + transaction.getDate() + "\r\n"
                        + "Operator :" + transaction.getOperator() + "\r\n"
                        + "Cust No : " + transaction.getSubscriber() + "\r\n"
                        + "Amount :" + transaction.getAmount() + "\r\n"
                        + "Channel :" + transaction.getChannel() + "\r\n"
                        + "Reply :" + transaction.getRespMsg().trim() + "\r\n";


                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                alertDialog.setTitle("Transaction Details");
                alertDialog.setMessage("" + transactionDetails);
                // Share puts the saved details and subscriber into a plain-text send intent
                // wrapped in a chooser, so the user always picks the target app;
                // FLAG_ACTIVITY_NEW_DOCUMENT lets that app open as its own document task.
                alertDialog.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + selectedSubscriber);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, transactionDetails);
                        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
                    }
                });

                alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.create().show();
            }
        });
        // Runs once as the view is created; the listeners above are already set, and the reply is
        // handled after onCreateView returns.
        loadReport();
        return rootView;
    }

    class ReportTransaction {


        String status;
        String date;
        String operator;
        String subscriber;
        int tid;
        String respMsg;
        int amount;
        String channel;

        public int getAmount() {
            return amount;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setSn(int sn) {
        }

        public String getChannel() {
            return channel;
        }

        public void setDate(String date) {
            this.date = date;
        }
        public void setTid(int tid) {
            this.tid = tid;
        }

        public String getDate() {
            return date;
        }

        public void setOpTid(String op_tid) {
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getRespMsg() {
            return respMsg;
        }

        public void setRespMsg(String respMsg) {
            this.respMsg = respMsg;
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
     * Renders a fixed list given at construction and is never told of changes, which is why
     * loadReport builds a new adapter for each reply.
     */
    public class ReportAdapter extends BaseAdapter {
        ArrayList<ReportTransaction> transactions;
        private LayoutInflater inflater = null;

        public ReportAdapter(Context context, ArrayList<ReportTransaction> reportTransactions) {
            transactions = reportTransactions;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row when the ListView passes one, finding its TextViews through the
         * holder stored as the tag, and inflates and tags a new row only when convertView is null.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ReportViewHolder holder;
            ReportTransaction transaction = transactions.get(i);
            if (convertView == null) {

                holder = new ReportViewHolder();
                convertView = inflater.inflate(R.layout.transasction, null);
                holder.nameView = convertView.findViewById(R.id.tvName);
                holder.operatorView = convertView.findViewById(R.id.tvOperator);
                holder.costView = convertView.findViewById(R.id.tvCost);
                holder.dateView = convertView.findViewById(R.id.tvDate);
                holder.statusView = convertView.findViewById(R.id.tvStatus);
                holder.tidView = convertView.findViewById(R.id.tvTid);
                convertView.setTag(holder);

            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }
            holder.nameView.setText(transaction.getSubscriber());
            holder.operatorView.setText(transaction.getOperator());
            holder.costView.setText("" + transaction.getAmount());
            holder.dateView.setText(transaction.getDate());
            holder.statusView.setText(transaction.getStatus());
            holder.tidView.setText("" + transaction.getTid());

            // Both branches set a colour because recycled rows keep the colour of the row they
            // last showed; any status other than success in any letter case, such as Failed or
            // Pending, turns red.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }
            return convertView;
        }

    }

    /**
     * Caches the six TextViews of a row so getView does not search the row again on reuse.
     */
    class ReportViewHolder {
        TextView nameView;
        TextView operatorView;
        TextView costView;
        TextView dateView;
        TextView statusView;
        TextView tidView;
    }
}
