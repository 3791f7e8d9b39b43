/*
 * Shows the transaction report for the range and search chosen on TransactionReportFragment, and
 * lets the user search again from this screen. loadTransactions posts the session token, member
 * id, the form's static dates and a search string to FullReport. It turns the reply's rows into
 * ViewReportItem objects and sets a new ViewReportAdapter on the list. It runs once from
 * onCreateView and again on each Search press. A row tap opens a details dialog with a Share
 * button, and an error row in the reply pops the fragment back stack.
 */
package com.velrodor.recharge;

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
import androidx.fragment.app.FragmentManager;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewReportFragment extends Fragment {

    LinearLayout rootLayout;
    /**
     * Set by the row click and read by the Share listener. These are separate from
     * TransactionReportFragment's statics of the same names.
     */
    public static String  transactionDetails = "";
    public static String selectedSubscriber = "";
    Button searchButton;
    EditText searchInput;
    /**
     * Replaced by each load, while an adapter keeps its own reference to the list it was built
     * with.
     */
    ArrayList<ViewReportItem> items = new ArrayList<ViewReportItem>();
    ListView transactionList;

    /**
     * One report row. op_tid and SN go to setters that keep nothing.
     */
    class ViewReportItem  {


        int id, amount;
        String date, operator, subscriber, reply, status, channel;
        public int getId() {
            return id;
        }
        public int getAmount() {
            return amount;
        }
        public String getChannel() {
            return channel;
        }

        public String getStatus() {
            return status;
        }
        public String getReply() {
            return reply;
        }
        public String getOperator() {
            return operator;
        }
        public String getDate() {
            return date;
        }
        public String getSubscriber() {
            return subscriber;
        }
        public void setOpTid(String tid) {
            // the operator transaction id is not kept
        }
        public void setDate(String date) {
            this.date = date;
        }
        public void setChannel(String channel) {
            this.channel = channel;
        }
        public void setReply(String reply) {
            this.reply = reply;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        public void setSubscriber(String subscriber) {
            this.subscriber = subscriber;
        }
        public void setOperator(String operator) {
            this.operator = operator;
        }
        public void setId(int id) {
            this.id = id;
        }

        public void setSn(int serialNumber) {
            // the serial number is not kept
        }
        public void setAmount(int amount) {
            this.amount = amount;
        }

    }


    /**
     * Holds a row's six TextViews so that recycled views skip findViewById.
     */
    class ViewReportViewHolder{
        TextView subscriber, operator, amount, date, tid, status;
    }

    /**
     * Draws a ViewReportItem list into R.layout.transasction rows, including the operator in
     * tvOperator.
     */
    public class ViewReportAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        ArrayList<ViewReportItem> items;


        public ViewReportAdapter(Context context, ArrayList<ViewReportItem> items){
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row. The click handler reads the row from this
            // adapter's items itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewReportItem item = items.get(position);
            final ViewReportViewHolder viewHolder;

            if(convertView == null){
                viewHolder = new ViewReportViewHolder();

                convertView = inflater.inflate(R.layout.transasction, null);
                viewHolder.subscriber = convertView.findViewById(R.id.tvName);
                viewHolder.operator = convertView.findViewById(R.id.tvOperator);
                viewHolder.amount = convertView.findViewById(R.id.tvCost);
                viewHolder.date = convertView.findViewById(R.id.tvDate);
                viewHolder.status = convertView.findViewById(R.id.tvStatus);
                viewHolder.tid = convertView.findViewById(R.id.tvTid);
                // The holder is stored in the view's tag for the else branch when the view is
                // reused.
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewReportViewHolder) convertView.getTag();
            }
            viewHolder.subscriber.setText(item.getSubscriber());
            viewHolder.operator.setText(item.getOperator());
            // The "" prefix selects setText(CharSequence). An int alone would be read as a string
            // resource id.
            viewHolder.amount.setText("" + item.getAmount());
            viewHolder.date.setText(item.getDate());
            viewHolder.status.setText(item.getStatus());
            viewHolder.tid.setText(""+item.getId());

            // Both branches set a color because recycled views keep their last one. "SUCCESS" or
            // "success" gives colorPrimaryDark, and any other status gives red.
            if(item.getStatus().equalsIgnoreCase("Success"))
                viewHolder.status.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                viewHolder.status.setTextColor(Color.RED);

            return convertView;
        }
    }

    AppPreferences session;

    private void loadTransactions() {
        // A new list per load. The click handler reads the list of the adapter the view shows, so
        // a tap before the reply still gets the row it tapped.
        items = new ArrayList<ViewReportItem>();
        final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        dialog.setTitle("Loading Data ");
        dialog.setMessage("Please Wait..");
        // Cancelable, so closing the dialog leaves the request running, and the listeners dismiss
        // it anyway.
        dialog.setCancelable(true);
        dialog.show();


        //HERE IS THE response  STRING REQUEST
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "FullReport",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the isAdded check so it closes even when the fragment
                        // is gone. The rest needs the activity, so it is skipped then.
                        dialog.dismiss();
                        if (!isAdded()) return;
                        Log.d("alex trans", response);
                        try {
                            // The reply must be a top-level JSON array of rows. Any other shape
                            // throws and reaches the catch, which leaves the previous adapter in
                            // place.
                            JSONArray jsonarray = new JSONArray(response);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jresponse = jsonarray.getJSONObject(i);
                                // An OutputData row is an error. It is shown as an alert and the
                                // back stack returns to the form screen. The loop then carries on,
                                // so every such row repeats both steps.
                                if (jresponse.has("OutputData")) {
                                    AlertHelper.showAlert(getActivity(), "Error", jresponse.getString("OutputData"));

                                    FragmentManager fragmentManager = getFragmentManager();
                                    fragmentManager.popBackStack();
                                } else {

                                    ViewReportItem item = new ViewReportItem();
                                    item.setDate(jresponse.getString("Date"));
                                    item.setOperator(jresponse.getString("Operator"));
                                    item.setSubscriber(jresponse.getString("Subscriber"));
                                    // op_tid and SN are dropped by their setters, but getString
                                    // and getInt throw when a key is absent, so a row without them
                                    // ends the whole parse.
                                    item.setOpTid(jresponse.getString("op_tid"));
                                    item.setStatus(jresponse.getString("Status"));
                                    item.setReply(jresponse.getString("resp_msg"));
                                    item.setChannel(jresponse.getString("Channel"));
                                    item.setSn(jresponse.getInt("SN"));
                                    item.setId(jresponse.getInt("TID"));
                                    // The amount comes from recharge_amount. A value that getInt
                                    // cannot turn into a number throws JSONException.
                                    item.setAmount(jresponse.getInt("recharge_amount"));
                                    items.add(item);
                                }
                            }
                            // Set even when every row was an error row, in which case the list
                            // shows no rows.
                            ViewReportAdapter adapter = new ViewReportAdapter(getActivity(), items);
                            transactionList.setAdapter(adapter);
                        } catch (JSONException e) {
                            Log.d("alex err", "" + e.getMessage());
                            Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();
                // Runs when Volley builds the body. The text box is used first; when it is empty,
                // the search text from the form is sent.
                String search = searchInput.getText().toString().trim();
                if(search.length()<=0)
                    search = TransactionReportFragment.searchText;
                //Adding parameters
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // These statics are null until the form's Go has run, and the "" prefix would then
                // send the text "null".
                params.put("frmDate", "" + TransactionReportFragment.fromDate);
                params.put("toDate", "" + TransactionReportFragment.toDate);
                // OperatorID is sent as an empty string on every load.
                params.put("OperatorID", "");
                params.put("SearchString", "" + search);


                //returning parameters
                return params;
            }
        };
        // 30000 ms first timeout and one retry, whose timeout the 1.0 multiplier doubles to 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Each load builds a new request queue.
        Volley.newRequestQueue(getActivity()).add(request);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_view_report, container, false);
        DashboardActivity.toolbar.setTitle("Transaction Report");
        //setup UI elements
        session = new AppPreferences(getActivity());

        // session and searchInput are both set before the first loadTransactions call, because
        // getParams reads both.
        transactionList = rootLayout.findViewById(R.id.gridMember);
        searchInput = rootLayout.findViewById(R.id.etSearch);
        searchButton= rootLayout.findViewById(R.id.btnSearch);

        // Each press starts a new load with a new list and a new dialog. Earlier requests keep
        // running, and whichever reply arrives last sets the adapter.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTransactions();

            }
        });
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row comes from the adapter the list shows: items may already be the list of
                // a reload that has not answered yet.
                ViewReportItem item = ((ViewReportAdapter) parent.getAdapter()).items.get(position);
                // Kept in statics for the Share listener below.
                selectedSubscriber = item.getSubscriber();
                transactionDetails = "Transaction Id : " + item.getId() +
                        "\nDate : " + item.getDate() +
                        "\nOperator : " + item.getOperator() +
                        "\nSubscriber : " + item.getSubscriber() +
                        "\nAmount : " + item.getAmount() +
                        "\nChannel : " + item.getChannel() +
                        "\nReply : " + item.getReply() +
                        "\nStatus : " + item.getStatus() + "\n";


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

                builder.setTitle("Transaction Details");
                builder.setMessage("" + transactionDetails);

                // Share sends the details as plain text through a chooser, with the subscriber in
                // the subject.
                builder.setNegativeButton("Share",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + selectedSubscriber);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, transactionDetails);
                                startActivity(Intent.createChooser(sendIntent, "Share link!"));
                            }
                        });
                // Close only dismisses, which the dialog does on any button press.
                builder.setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }


        });

        // The first load runs as soon as the view is built and uses the statics set by the form.
        loadTransactions();

        return rootLayout;
    }
}
