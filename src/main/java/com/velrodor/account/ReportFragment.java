/*
 * Shows a transaction report for a date range. The view opens with today's date in both date
 * labels and at once posts that range, the member id and the search text to the FullReport
 * endpoint, then fills the list from the JSON array that comes back. Date labels change through
 * picker dialogs. The Go button copies the range and search text into static fields and replaces
 * the content frame with ReportFragment2. Tapping a row builds a details text in static fields,
 * which the details dialog shows and its Share button sends through a chooser.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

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

public class ReportFragment extends Fragment {
/**
 * These fields are static, so they outlive this fragment instance and any class can read them
 * after the Go button swaps fragments. They hold only what was last copied in on Go.
 */
public static String searchText, fromDate, toDate;
/**
 * Static state of the last tapped row. The Share button reads these when it is pressed, so they
 * hold the row whose details are open.
 */
public static String subscriber = "", detailsText = "";
LinearLayout rootView;
TextView fromView, toView;
Button goButton;
EditText searchInput;
ListView transactionList;
AppPreferences session;
Spinner rechargeSpinner;
/**
 * Each parsed response replaces this with a new list and hands that same list to the adapter, so
 * positions here match the rows on screen.
 */
ArrayList<Transaction> transactions = new ArrayList<>();
ArrayList<String> rechargeNames = new ArrayList<>();
/**
 * The spinner listener reads this list by position, and selectedRechargeType keeps the id of the
 * entry chosen last.
 */
ArrayList<RechargeType> rechargeTypes = new ArrayList<>();
int selectedRechargeType;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = (LinearLayout) inflater.inflate(R.layout.fragment_report, container, false);
    DashboardActivity.toolbar.setTitle("Transaction Report");
    session = new AppPreferences(getActivity());
    fromView = rootView.findViewById(R.id.tvFrom);
    toView = rootView.findViewById(R.id.tvTo);
    goButton = rootView.findViewById(R.id.btnGo);
    searchInput = rootView.findViewById(R.id.etSearch);
    transactionList = rootView.findViewById(R.id.gridMember);
    rechargeSpinner = rootView.findViewById(R.id.spRecharge);
    Date currentTime = Calendar.getInstance().getTime();
    // The dd/MM/yyyy pattern pads day and month to two digits, so day 5 of month 3 starts out as
    // 05/03/ followed by the year.
    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    final String today = df.format(currentTime);
    fromView.setText(today);
    toView.setText(today);
    if (RetailerFragment.retailerMobile.length() > 0) {
    } else {
    }
    fromView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker opens on the current day, not on the date already shown in the label.
            Calendar now = Calendar.getInstance();
            final int myear = now.get(Calendar.YEAR);
            final int mmonth = now.get(Calendar.MONTH);
            final int mdayofmonth = now.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_InputMethod, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                    // DatePicker months are zero-based, hence m + 1. The parts are not padded, so
                    // day 5 with month index 2 becomes 5/3/ plus the year, unlike the padded text
                    // set at start.
                    String date = d + "/" + (m + 1) + "/" + y;
                    fromView.setText(date);
                }
            }, myear, mmonth, mdayofmonth);
            dialog.show();
        }
    });
    toView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar now = Calendar.getInstance();
            final int myear = now.get(Calendar.YEAR);
            final int mmonth = now.get(Calendar.MONTH);
            final int mdayofmonth = now.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_InputMethod, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                    String date = d + "/" + (m + 1) + "/" + y;
                    toView.setText(date);
                }
            }, myear, mmonth, mdayofmonth);
            dialog.show();
        }
    });
    goButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The trimmed label and search texts are not sent to the server here. They are left in
            // the static fields, and then the content frame is replaced.
            fromDate = fromView.getText().toString().trim();
            toDate = toView.getText().toString().trim();
            searchText = searchInput.getText().toString().trim();
            //create fragment
            ReportFragment2 reportFragment2 = new ReportFragment2();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, reportFragment2);
            // Adding the replace to the back stack lets Back return to this report screen.
            fragmentTransaction.addToBackStack(null).commit();
        }
    });
    rechargeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes rechargeTypes directly, so that list must line up entry by entry
            // with what the spinner shows.
            RechargeType type = rechargeTypes.get(i);
            selectedRechargeType = type.getTypeId();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    });
    transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes the transactions field, which is the same list the current
            // adapter got after a successful load.
            Transaction t = transactions.get(i);
            subscriber = t.getSubscriber();
            // Each line ends in \r\n so the text shows as separate lines both in the dialog and in
            // the shared plain text.
            detailsText = "Status :" + t.getStatus() + "\r\n" +
                    "TID : " + t.getTid() + "\r\n" +
                    "Date : " + t.getDate() + "\r\n" +
                    "Operator : " + t.getOperator() + "\r\n" +
                    "Cust No : " + t.getSubscriber() + "\r\n" +
                    "Amount :" + t.getAmount() + "\r\n" +
                    "Channel : " + t.getChannel() + "\r\n" +
                    "Reply : " + t.getReply() + "\r\n";
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            dialog.setTitle("Transaction Details");
            dialog.setMessage("" + detailsText);
            dialog.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen app open in a task of its own.
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    // The subject carries the subscriber number, and the body is the same text the
                    // dialog shows.
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Details:" + subscriber);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, detailsText);
                    startActivity(Intent.createChooser(sharingIntent, "Share link!"));
                }
            });
            dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            AlertDialog alert = dialog.create();
            alert.show();
        }
    });
    // Runs once each time the view is created, with the labels just set to today's date.
    loadTransactions();
    return rootView;
}

/**
 * Posts the current filter values to FullReport and rebuilds the list from the JSON array in the
 * reply. A progress dialog covers the call and is dismissed on both reply and error.
 */
private void loadTransactions() {
    final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
    dialog.setTitle("Loading Data ");
    dialog.setMessage("Please Wait..");
    dialog.setCancelable(true);
    dialog.show();
    Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "FullReport", new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            dialog.dismiss();
            // After the fragment is detached, getActivity() is null, so the reply is dropped once
            // the dialog is closed.
            if (!isAdded()) return;
            Log.d("app trans", s);
            try {
                // A body that is not a JSON array throws here. The error is logged and shown in a
                // toast, and the list keeps its old adapter.
                JSONArray jsonArray = new JSONArray(s);
                transactions = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // An object with OutputData is a server message rather than a row. It raises
                    // an alert and adds nothing, while the other objects still become rows.
                    if (object.has("OutputData")) {
                        AlertHelper.showAlert(getActivity(), "Error", object.getString("OutputData"));
                    } else {
                        // Every key read below is required. A missing key, or an SN, TID or
                        // recharge_amount that is not an integer, throws and ends the parse at
                        // that row.
                        Transaction transaction = new Transaction();
                        transaction.setDate(object.getString("Date"));
                        transaction.setOperator(object.getString("Operator"));
                        transaction.setSubscriber(object.getString("Subscriber"));
                        transaction.setOpTid(object.getString("op_tid"));
                        transaction.setStatus(object.getString("Status"));
                        transaction.setReply(object.getString("resp_msg"));
                        transaction.setChannel(object.getString("Channel"));
                        transaction.setSerialNumber(object.getInt("SN"));
                        transaction.setTid(object.getInt("TID"));
                        transaction.setAmount(object.getInt("recharge_amount"));
                        transactions.add(transaction);
                    }
                }
                //adapter
                TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                transactionList.setAdapter(adapter);
            } catch (JSONException je) {
                Log.d("app err", "" + je.getMessage());
                Toast.makeText(getActivity(), "Fail " + je.getMessage(), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }
    }, new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The toast is skipped once the fragment is detached, but the dialog is still
            // dismissed.
            if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }
    }) {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> m = new HashMap<>();
            m.put("uniqueToken", session.getUniqueToken());
            // A non-empty RetailerFragment.retailerMobile switches the report to
            // RetailerFragment.retailerMemberId. Otherwise the logged-in member's id from the
            // session is used.
            if (RetailerFragment.retailerMobile.length() > 0) {
                m.put("MemberID", "" + RetailerFragment.retailerMemberId);
            } else {
                m.put("MemberID", session.getMemberId());
            }
            // Dates go out exactly as the labels show them: zero-padded at start and unpadded
            // after a pick.
            m.put("frmDate", "" + fromView.getText().toString().trim());
            m.put("toDate", "" + toView.getText().toString().trim());
            m.put("OperatorID", "");
            m.put("SearchString", "" + searchInput.getText().toString().trim());
            return m;
        }
    };
    // set a retry policy and send the request
    int socketTime = 30000;
    RetryPolicy policy = new DefaultRetryPolicy(socketTime, 5, 1.0f);
    request.setRetryPolicy(policy);
    // Each load builds a new request queue from the activity.
    Volley.newRequestQueue(getActivity()).add(request);
}

/**
 * Holds only the id that the spinner listener reads.
 */
class RechargeType {
    int typeId;

    public int getTypeId() {
        return typeId;
    }
}

/**
 * One report row as parsed from the reply. The adapter and the details dialog read it through the
 * getters.
 */
class Transaction {
    int tid, amount;
    String date, channel, operator, subscriber, status, reply;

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

    public void setSerialNumber(int sn) {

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
        return this.tid;
    }
}

/**
 * Caches a row's six text views in the row's tag, so a recycled row skips the findViewById
 * lookups.
 */
class TransactionViewHolder {
    TextView tidView, operatorView, nameView, dateView, costView, statusView;
}

/**
 * This is a non-static inner class, so getResources() in getView resolves to the enclosing
 * fragment's resources.
 */
public class TransactionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<Transaction> items;

    public TransactionAdapter(Context context, ArrayList<Transaction> transactionItems) {
        // Keeps the caller's list object itself, not a copy of it.
        this.items = transactionItems;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the Transaction. Code in this file reads rows from the
        // list by position instead.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = null;
        Transaction transaction = items.get(i);
        TransactionViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and given a holder.
        // Otherwise the holder stored in the view's tag is reused.
        if (view == null) {
            holder = new TransactionViewHolder();
            rowView = this.inflater.inflate(R.layout.transasction, null);
            holder.nameView = rowView.findViewById(R.id.tvName);
            holder.operatorView = rowView.findViewById(R.id.tvOperator);
            holder.costView = rowView.findViewById(R.id.tvCost);
            holder.dateView = rowView.findViewById(R.id.tvDate);
            holder.statusView = rowView.findViewById(R.id.tvStatus);
            holder.tidView = rowView.findViewById(R.id.tvTid);
            rowView.setTag(holder);
        } else {
            holder = (TransactionViewHolder) view.getTag();
            rowView = view;
        }
        holder.nameView.setText(transaction.getSubscriber());
        holder.operatorView.setText(transaction.getOperator());
        // Integers are turned into strings with + "" because setText(int) would treat them as
        // resource ids.
        holder.costView.setText(transaction.getAmount() + "");
        holder.dateView.setText(transaction.getDate());
        holder.statusView.setText(transaction.getStatus());
        holder.tidView.setText(transaction.getTid() + "");
        // Both branches set a color because a recycled row keeps the previous row's color.
        // "Success" in any case gets colorPrimaryDark, and any other status gets red.
        if (transaction.getStatus().equalsIgnoreCase("Success")) {
            holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            holder.statusView.setTextColor(Color.RED);
        }
        return rowView;
    }
}
}
