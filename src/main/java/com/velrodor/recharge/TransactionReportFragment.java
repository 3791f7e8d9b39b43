/*
 * Collects the report filter (from date, to date and search text) and opens ViewReportFragment to
 * show the results. Both date fields start at today, and each opens a date picker that writes the
 * chosen day back into its TextView. Go copies the three values into public static fields, which
 * ViewReportFragment reads when it builds its request. It then swaps that fragment into
 * content_frame on the back stack. A tap on a row turns a TransactionItem from items into a
 * details dialog with a Share button.
 */
package com.velrodor.recharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrodor.AppPreferences;
import com.velrodor.DashboardActivity;
import com.velrodor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TransactionReportFragment extends Fragment {

    LinearLayout rootLayout;
    TextView fromView, toView;
    Button goButton;
    EditText searchInput;
    /**
     * Shared with ViewReportFragment through the class. Only transactionDetails starts as "";
     * fromDate, toDate and searchText stay null until Go runs.
     */
    public static String fromDate, toDate, searchText, transactionDetails = "";
    /**
     * Read by the Share listener to build the subject line.
     */
    public static String selectedSubscriber = "";
    /**
     * Read by the row click handler by position.
     */
    ArrayList<TransactionItem> items = new ArrayList<TransactionItem>();
    ListView transactionList;

    /**
     * Read-only row whose fields the click handler turns into the details text.
     */
    class TransactionItem {


        int id, amount;
        String date, operator, subscriber, reply, status, channel;

        public String getSubscriber() {
            return subscriber;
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_report, container, false);
        DashboardActivity.toolbar.setTitle("Transaction Report");
        //setup UI elements
        fromView = rootLayout.findViewById(R.id.tvFrom);
        toView = rootLayout.findViewById(R.id.tvTo);
        goButton = rootLayout.findViewById(R.id.btnGo);
        transactionList = rootLayout.findViewById(R.id.gridMember);

searchInput = rootLayout.findViewById(R.id.etSearch);

        // Today, in dd/MM/yyyy with leading zeros, is the default for both ends of the range.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String formattedToday = df.format(Calendar.getInstance().getTime());
        fromView.setText(formattedToday);
        toView.setText(formattedToday);

        new AppPreferences(getActivity());


        fromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current date, not on the date already shown in fromView.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_InputMethod,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are 0-based, hence the +1. No padding is
                                // added, so day 5 with monthOfYear 2 is written as "5/3/" plus the
                                // year, unlike the zero-padded default.
                                fromView.setText(dayOfMonth + "/"
                                        + (monthOfYear + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        toView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_InputMethod,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Same format as the from picker: the day, monthOfYear + 1 and the
                                // year, with no padding.
                                toView.setText(dayOfMonth + "/"
                                        + (monthOfYear + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These static fields must hold the form's values before ViewReportFragment builds
                // its request parameters. That happens only after the transaction below commits
                // and that fragment loads.
                fromDate = fromView.getText().toString().trim();
                toDate = toView.getText().toString().trim();
                searchText = searchInput.getText().toString().trim();

                ViewReportFragment reportFragment = new ViewReportFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replacing content_frame takes this form off screen. addToBackStack lets the back
                // button, and ViewReportFragment's error path, return to it.
                fragmentTransaction.replace(R.id.content_frame, reportFragment);
                fragmentTransaction.addToBackStack(null).commit();

            }
        });


        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TransactionItem item = items.get(position);
                // Both statics are kept for the Share button, which runs later in its own
                // listener.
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
                // Close has an empty listener, and the dialog still dismisses when the button is
                // pressed.
                builder.setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }


        });


        return rootLayout;
    }
}
