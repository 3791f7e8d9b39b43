/*
 * Shows the member's statement for a date range and lets the user open and share any row.
 * onCreateView sets both date fields to today, wires date pickers, a Go button, an operator
 * spinner and row taps, and calls loadStatement, which posts the token, member id, dates and
 * search text to the Statement endpoint. The JSON array reply becomes StatementTransaction rows
 * shown through a new StatementAdapter, while OutputData elements raise error alerts. The Go
 * button does not reload here; it stores the form in the public static fromDate, toDate and
 * searchString fields and replaces the content frame with StatementFragment2.
 */
package com.velrodor.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.velrodor.AlertHelper;
import com.velrodor.ApiUrls;
import com.velrodor.AppPreferences;
import com.velrodor.DashboardActivity;
import com.velrodor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Fragment to show statement
public class StatementFragment extends androidx.fragment.app.Fragment {
    LinearLayout rootView;
    /**
     * Hold the last tapped row's details and subscriber; they are static and are read by the Share
     * button only when it is pressed.
     */
    public static String transactionDetails = "";
    public static String selectedSubscriber = "";
    ListView transactionList;
    /**
     * Starts empty and is swapped for a new list in onResponse before its elements are parsed, so
     * a parse error part way leaves only the rows read so far in it.
     */
    ArrayList<StatementTransaction> transactions = new ArrayList<StatementTransaction>();
    TextView fromView;
    TextView toView;
    Button goButton;
    AppPreferences session;
    EditText searchInput;
    /**
     * These three are written only by the Go button, from the trimmed form fields, and are public
     * static so other classes can read them after the fragment is replaced.
     */
    public static String fromDate;
    public static String toDate;
    public static String searchString = "";
    /**
     * Starts empty; the spinner listener indexes it by the selected position, so its order must
     * match the spinner's entries.
     */
    ArrayList<OperatorItem> operators = new ArrayList<OperatorItem>();
    Spinner operatorSpinner;
    /**
     * Set by the spinner listener; getParams writes it to the log.
     */
    int selectedOperatorId;


    /**
     * Posts the current form values and fills transactions anew with the returned rows.
     */
    private void loadStatement() {
        // Cancelable, so the user can hide it while the request keeps running.
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Request a string response from the provided URL.
        Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                ApiUrls.mainBaseUrl+"Statement",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the isAdded check so it closes even if the fragment was
                        // detached during the request.
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                        Log.d("veer trans", response);

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            transactions = new ArrayList<StatementTransaction>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // An OutputData element raises an error alert, but the screen
                                // stays and later elements are still parsed, so an error can
                                // appear next to rows.
                                if (object.has("OutputData")) {

                                    AlertHelper.showAlert(getActivity(), "Error", object.getString("OutputData"));

                                } else {
                                    StatementTransaction transaction = new StatementTransaction();
                                    // getString and getInt throw on a missing key, and getInt on a
                                    // value that cannot be read as a number, sending control to
                                    // the catch with no adapter set.
                                    transaction.setDate(object.getString("Date"));
                                    transaction.setOperator(object.getString("Operator"));
                                    transaction.setSubscriber(object.getString("Subscriber"));
                                    transaction.setOpTid(object.getString("op_tid"));
                                    transaction.setStatus(object.getString("Status"));
                                    transaction.setRespMsg(object.getString("resp_msg"));
                                    transaction.setChannel(object.getString("Channel"));
                                    transaction.setSn(object.getInt("SN"));
                                    // TID is read with getString, so a numeric TID arrives as its
                                    // decimal text, such as 1024 becoming "1024".
                                    transaction.setTid(object.getString("TID"));
                                    transaction.setAmount(object.getInt("recharge_amount"));

                                    transactions.add(transaction);
                                }
                            }

                            // Set only after the whole array parsed; an empty array gives an empty
                            // adapter that clears earlier rows.
                            StatementAdapter adapter = new StatementAdapter(getActivity(), transactions);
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
                // Reached on connection failures, error codes and timeouts once all retries are
                // spent; the dialog is dismissed even when the fragment is gone.
                if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            // Volley calls this when it builds the form-encoded body after queuing, so the form is
            // read at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Builds today's date as d/m/yyyy without zero padding; Calendar.MONTH counts from
                // 0, so the third month gives 3.
                Calendar cal = Calendar.getInstance();
                int y = cal.get(Calendar.YEAR);
                int m = cal.get(Calendar.MONTH) + 1;
                int d = cal.get(Calendar.DAY_OF_MONTH);
                String today = d + "/" + m + "/" + y;
                String toDt = today;
                // toDt falls back to today and frmDt to toDt when their field is empty; both
                // values are written to the log below.
                if (toView.getText().toString().length() > 0)
                    toDt = toView.getText().toString().trim();
                String frmDt = toDt;
                if (fromView.getText().toString().length() > 0)
                    frmDt = fromView.getText().toString().trim();
                Log.d("veer dt", today);
                Log.d("veer from", frmDt);
                Log.d("veer to", toDt);
                Log.d("veer", "" + selectedOperatorId);
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // The posted dates are the fields' trimmed text: dd/MM/yyyy as set in
                // onCreateView, or d/M/yyyy after a pick, so the same day can be posted as
                // 05/03/yyyy or 5/3/yyyy.
                params.put("frmDate", "" + fromView.getText().toString().trim());
                params.put("toDate", "" + toView.getText().toString().trim());
                params.put("OperatorID", "");
                params.put("SearchString", "" + searchInput.getText().toString().trim());
                Log.d("veer MemberID", session.getMemberId());
                // These log the static values saved by the last Go press, not the values just
                // posted.
                Log.d("veer frmDate", "" + fromDate);
                Log.d("veer toDate", "" + toDate);
                Log.d("veer searchString", "" + searchString);
                return params;
            }
        };
        // 80 s timeout with five retries; the 1.0 multiplier adds the current timeout on each
        // retry, giving 80, 160, 320, 640, 1280 and 2560 s for the six attempts.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(80000, 5, 1.0f));
// Add the request to the RequestQueue.
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The layout's root must be a LinearLayout, or this cast throws.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_report, container, false);
        DashboardActivity.toolbar.setTitle("Statement");
        // session and the views must be bound before loadStatement below, because getParams reads
        // them.
        session = new AppPreferences(getActivity());
        fromView = rootView.findViewById(R.id.tvFrom);
        toView = rootView.findViewById(R.id.tvTo);
        goButton = rootView.findViewById(R.id.btnGo);
        searchInput = rootView.findViewById(R.id.etSearch);
        transactionList = rootView.findViewById(R.id.gridMember);
        operatorSpinner = rootView.findViewById(R.id.spRecharge);

        /**
         * Set Current Date as from and to date to View.
         */
        Date currentTime = Calendar.getInstance().getTime();
        // Formats with the default locale and zero-padded day and month, so both fields start as
        // today in dd/MM/yyyy.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String today = sdf.format(currentTime);
        fromView.setText(today);
        toView.setText(today);

        /**
         * This is the code implementation for from date click of the report .
         */
        fromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today, not on the date already in the field.
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_InputMethod, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // DatePicker months count from 0, hence the +1; day and month are not
                        // padded, so day 5 of month index 2 is written 5/3/yyyy.
                        fromView.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });
        toView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_InputMethod, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        toView.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the trimmed fields into the public statics before the transaction, so
                // they are set by the time StatementFragment2 is created.
                fromDate = fromView.getText().toString().trim();
                toDate = toView.getText().toString().trim();
                searchString = searchInput.getText().toString().trim();
                StatementFragment2 statementFragment2 = new StatementFragment2();
                androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replacing content_frame and adding to the back stack lets Back return to this
                // screen, whose view is then rebuilt, so the dates reset to today and
                // loadStatement runs again.
                fragmentTransaction.replace(R.id.content_frame, statementFragment2);
                fragmentTransaction.addToBackStack(null).commit();
            }
        });
        // Runs once per view creation; its reply is delivered on the main thread after
        // onCreateView returns, so the listeners set below are in place before rows appear.
        loadStatement();


        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes operators directly, so each spinner entry needs a matching
                // OperatorItem at the same index.
                OperatorItem operator = operators.get(position);
                selectedOperatorId = operator.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /**
         * On the statement data click
         */
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
                // The row is found by position in the transactions field, the list most recently
                // set by onResponse.
                StatementTransaction transaction = transactions.get(i);
                selectedSubscriber = transaction.getSubscriber();
                // The Report SN line shows the TID value and the Balance line shows the Channel
                // value from the reply; the reply text is not trimmed here.
                transactionDetails = "Status :" + transaction.getStatus() + "\r\n"
                        + "Report SN : " + transaction.getTid() + "\r\n"
                        + "Date : " + transaction.getDate() + "\r\n"
                        + "Operator : " + transaction.getOperator() + "\r\n"
                        + "Cust No : " + transaction.getSubscriber() + "\r\n"
                        + "Amount :" + transaction.getAmount() + "\r\n"
                        + "Balance : " + transaction.getChannel() + "\r\n"
                        + "Reply : " + transaction.getRespMsg() + "\r\n";


                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                alertDialog.setTitle("Transaction Details");
                alertDialog.setMessage("" + transactionDetails);
                // Share sends the saved details as plain text through a chooser, with the
                // subscriber in the subject line.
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

                // Close needs no code because any dialog button dismisses the dialog.
                alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.create().show();
            }
        });
        return rootView;
    }

    /**
     * Transaction data model class
     */
    class StatementTransaction {


        /**
         * Unlike the amount, which stays an int from getInt, the TID is held as a String here.
         */
        String status;
        String date;
        String operator;
        String subscriber;
        String tid;
        String respMsg;
        int amount;
        String channel;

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

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
           this.tid = tid;
        }
    }

    /**
     * The adapter for the listview
     */
    public class StatementAdapter extends BaseAdapter {
        /**
         * The list passed in at construction; the adapter is never notified of changes, so each
         * reply builds a new one.
         */
        ArrayList<StatementTransaction> transactions;
        private LayoutInflater inflater = null;

        public StatementAdapter(Context context, ArrayList<StatementTransaction> statementTransactions) {
            transactions = statementTransactions;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return the position itself, so callers take rows from
            // transactions.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row and its holder from the tag when given one; otherwise inflates the
         * row layout and caches its six TextViews.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            StatementViewHolder holder;
            StatementTransaction transaction = transactions.get(i);
            if (convertView == null) {

                holder = new StatementViewHolder();
                convertView = inflater.inflate(R.layout.transasction, null);
                holder.nameView = convertView.findViewById(R.id.tvName);
                holder.operatorView = convertView.findViewById(R.id.tvOperator);
                holder.costView = convertView.findViewById(R.id.tvCost);
                holder.dateView = convertView.findViewById(R.id.tvDate);
                holder.statusView = convertView.findViewById(R.id.tvStatus);
                holder.tidView = convertView.findViewById(R.id.tvTid);
                convertView.setTag(holder);

            } else {
                holder = (StatementViewHolder) convertView.getTag();
            }
            holder.nameView.setText(transaction.getSubscriber());
            holder.operatorView.setText(transaction.getOperator());
            holder.costView.setText("" + transaction.getAmount());
            holder.dateView.setText(transaction.getDate());
            holder.statusView.setText(transaction.getStatus());
            holder.tidView.setText("" + transaction.getTid());

            // Both branches set a colour because recycled rows keep the last colour; Success in
            // any letter case is dark, every other status red.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }
            return convertView;
        }

    }

    /**
     * The class to hold item reference of the statement data
     */
    class StatementViewHolder {
        /**
         * Filled once per inflated row and stored as its tag.
         */
        TextView nameView;
        TextView operatorView;
        TextView costView;
        TextView dateView;
        TextView statusView;
        TextView tidView;
    }

    /**
     * Class for the operator item
     */
    class OperatorItem {
        /**
         * Read by the spinner listener through getId.
         */
        int id;

        public int getId() {
            return id;
        }
    }
}
