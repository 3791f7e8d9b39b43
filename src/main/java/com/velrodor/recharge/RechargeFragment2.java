/*
 * Runs a recharge screen: the user picks an operator from a spinner, enters a customer number and
 * an amount, and can ask for plans, offers or a heavy refresh, or send a recharge, while a list
 * shows recent transactions. onCreateView binds the views and listeners, creates the session store
 * every request reads its token and member id from, and then starts fetchBalance and
 * loadTransactions. fetchBalance fills operators and operatorNames in step and builds the spinner
 * from the names, so a spinner position indexes operators directly. Each action handler checks the
 * input against the selected operator's limits before posting a Volley form request and showing
 * each Status/OutputData object of the reply in an alert. A confirmed recharge reloads the
 * transaction list when its reply arrives.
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

public class RechargeFragment2 extends Fragment {

    /**
     * Root layout inflated in onCreateView and returned as the fragment's view.
     */
    LinearLayout rootView;

    EditText amountInput, customerNumberInput;

    Button rechargeButton;

    /**
     * Created in onCreateView. Every getParams reads the token and member id from it, and the
     * recharge handler parses its stored balance.
     */
    AppPreferences userSession;

    /**
     * Read only into the offers progress message. No code here assigns it after its initial 0.
     */
    int pendingCount = 0;
    ImageView offerButton, planButton, heavyRefreshButton;

    ListView transactionList;
    /**
     * Built as a pair with operators in fetchBalance, so index i of each describes the same
     * operator. Both are replaced with new lists on each balance response that has a "Table".
     */
    ArrayList<String> operatorNames = new ArrayList<>();
    ArrayList<ServiceOperator> operators = new ArrayList<>();
    /**
     * Null until loadTransactions first runs, which then replaces it with a new list on every
     * call.
     */
    ArrayList<Transaction> transactions;
    /**
     * baseUrl is copied from ApiUrls.mainBaseUrl when the fragment is constructed. fetchBalance
     * posts to it and writes it back to ApiUrls.mainBaseUrl, which the other requests read when
     * they are built. endUser is sent as EndUser by dthRecharge and stays "" here.
     */
    String baseUrl = ApiUrls.mainBaseUrl, endUser = "";
    Spinner operatorSpinner;
    /**
     * Static, so these are shared by all instances. A row click sets both before it opens its
     * dialog, and the Share button reads them afterwards.
     */
    public static String transactionDetails = "", selectedCustomerNo = "";

    public RechargeFragment2() {

    }


    /**
     * Posts the keyword with the session token and member id to "OperatorPlan" behind a cancelable
     * progress dialog. The reply is shown as one alert per array element.
     */
    private void fetchPlan(final String keyword, final String customerNumber) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Plan ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "OperatorPlan", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The dialog is dismissed before the attach check so it closes even when the
                // fragment has left its activity. The early return keeps the code below from using
                // getActivity once it is no longer attached.
                if (!isAdded()) return;
                Log.d("rcg recharge", response + "");
                try {

                    // The reply must be a JSON array of objects, each with Status and OutputData.
                    // Each element gets its own toast and alert, so a two-element array opens two
                    // alerts. A missing key throws JSONException, which is logged, and the alerts
                    // already shown for earlier elements stay open.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The comparison ignores case, so "True", "true" and "TRUE" all take the
                        // success branch. Any other value, such as "False", shows OutputData under
                        // "Unavailable".
                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            AlertHelper.showHtmlAlert(getActivity(), "Plan", jsonObject.getString("OutputData"));
                        } else {
                            Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                            AlertHelper.showAlert(getActivity(), "Unavailable", jsonObject.getString("OutputData"));
                        }

                    }


                } catch (JSONException jex) {
                    Log.d("rcg err", jex.getMessage() + "");
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast needs an attached activity, but the dialog is dismissed either way.
                if (isAdded()) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Keyword", keyword);
                return params;
            }
        };
        // Volley's DefaultRetryPolicy takes a 50000 ms timeout and 0 retries here, so a slow
        // request fails after 50 s and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call builds its own RequestQueue through Volley.newRequestQueue rather than sharing
        // one.
        Volley.newRequestQueue(getActivity()).add(request);
    }


    /**
     * Sends a recharge for the operator keyword, customer id and amount, plus endUser. It is
     * called only from the Confirm button of the recharge dialog.
     */
    private void dthRecharge(final String keyword, final String customerNumber, final String amount) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "DTHRecharge", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Log.d("rcg recharge", response + "");
                try {

                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // On success both inputs are cleared, so a second Confirm needs the fields
                        // filled again. A failure leaves them as typed.
                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            AlertHelper.showAlert(getActivity(), "Success", jsonObject.getString("OutputData"));
                            customerNumberInput.setText("");
                            amountInput.setText("");
                        } else {
                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                            AlertHelper.showAlert(getActivity(), "Fail", jsonObject.getString("OutputData"));
                        }

                    }


                } catch (JSONException jex) {
                    Log.d("rcg err", jex.getMessage() + "");
                    progressDialog.dismiss();
                }
                // Runs after any reply that reaches this listener while the fragment is attached,
                // even when parsing threw, so the list shows the new transaction's status. The
                // error listener does not reload.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerID", customerNumber);
                params.put("Amount", amount);
                params.put("EndUser", endUser);
                return params;
            }
        };
        // 30 s timeout and no retries, so Volley itself never posts the same recharge a second
        // time.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Posts the keyword and the customer number as CustomerMobile to "HeavyRefresh". The reply is
     * shown like the plan reply, with a "Refresh Result" alert on success.
     */
    private void heavyRefresh(final String keyword, final String customerNumber) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Refreshing ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "HeavyRefresh", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Log.d("rcg recharge", response + "");
                try {

                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            AlertHelper.showAlert(getActivity(), "Refresh Result", jsonObject.getString("OutputData"));
                        } else {
                            Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                            AlertHelper.showAlert(getActivity(), "Unavailable", jsonObject.getString("OutputData"));
                        }

                    }


                } catch (JSONException jex) {
                    Log.d("rcg err", jex.getMessage() + "");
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Keyword", keyword);
                // The caller passes the number with leading zeros already stripped.
                params.put("CustomerMobile", customerNumber);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(request);
    }


    /**
     * Posts the keyword and the stripped customer number to "RechargeOffer". Successful output is
     * shown through showHtmlAlert under "Offers".
     */
    private void fetchOffers(final String keyword, final String customerNumber) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Offers ");
        progressDialog.setMessage("Please Wait.." + pendingCount);
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "RechargeOffer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Log.d("rcg recharge", response + "");
                try {

                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            AlertHelper.showHtmlAlert(getActivity(), "Offers", jsonObject.getString("OutputData"));
                        } else {
                            Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                            AlertHelper.showAlert(getActivity(), "Unavailable", jsonObject.getString("OutputData"));
                        }

                    }


                } catch (JSONException jex) {
                    Log.d("rcg err", jex.getMessage() + "");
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerMobile", customerNumber);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(request);
    }


    /**
     * Posts device and session data to baseUrl + "BalanceEnquiry" with Volley's default retry
     * policy and no progress dialog. The reply's "Table" rebuilds the operator lists and spinner,
     * and its "Table1" updates the stored balance.
     */
    private void fetchBalance() {
        StringRequest balanceRequest = new StringRequest(Request.Method.POST, baseUrl + "BalanceEnquiry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (!isAdded()) return;
                Log.d("rcg", response);
                // Runs for any reply that reaches here, before parsing, so later requests use
                // baseUrl even if the JSON below fails.
                ApiUrls.mainBaseUrl = baseUrl;
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("Table")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        // New lists are assigned before the loop, and the spinner gets a new
                        // adapter over operatorNames only after the loop ends.
                        operators = new ArrayList<>();
                        operatorNames = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject operatorObject = jsonArray.getJSONObject(i);
                            // Rows whose keyword_type is not 2 are skipped and never reach the
                            // spinner. For example, rows typed 2, 1, 2 give two operators, at
                            // positions 0 and 1.
                            if (operatorObject.getInt("keyword_type") == 2) {
                                ServiceOperator operator = new ServiceOperator();
                                operator.setKeyword(operatorObject.getString("keyword"));
                                operator.setDescription(operatorObject.getString("description"));
                                // getInt throws if a key is missing or cannot be read as a number.
                                // That ends the loop and skips the adapter update through the
                                // catch below.
                                operator.setIdLen(operatorObject.getInt("id_len"));
                                operator.setIdLen2(operatorObject.getInt("id_len2"));
                                operator.setMinAmount(operatorObject.getInt("min_amt"));
                                operator.setMaxAmount(operatorObject.getInt("max_amt"));
                                operator.setKeywordGroup(operatorObject.getInt("keyword_group"));
                                operator.setKeywordType(operatorObject.getInt("keyword_type"));
                                operators.add(operator);
                                operatorNames.add(operatorObject.getString("description"));
                            }

                        }
                        // The adapter is built from operatorNames in insertion order. That keeps
                        // the spinner position equal to the index in operators, which every click
                        // handler uses.
                        operatorSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.tv, operatorNames));
                    }

                    if (jsonObject.has("Table1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Table1");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject balanceObject = jsonArray.getJSONObject(j);
                            // Each row overwrites the stored balance, so the last row of Table1
                            // wins. The value is kept as a string and parsed as a double when a
                            // recharge is checked.
                            String balance = "" + balanceObject.getString("balance");
                            userSession.setBalance(balance);
                        }
                    }

                } catch (JSONException jex) {
                    Log.d("rcg err", jex.getMessage() + "");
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
                // Unlike the other requests, this one also sends the device id and the session
                // type.
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei", userSession.getImei());
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("type", userSession.getType());
                return params;
            }
        };
        Volley.newRequestQueue(getActivity()).add(balanceRequest);
    }

    /**
     * One operator row from the balance reply. idLen and idLen2 are the inclusive minimum and
     * maximum lengths of the customer number after leading zeros are stripped. minAmount and
     * maxAmount are the inclusive bounds on a recharge amount.
     */
    class ServiceOperator {

        String keyword, description;
        int idLen, idLen2, minAmount, maxAmount;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        // keyword group is not kept
        public void setKeywordGroup(int keywordGroup) {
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

        // keyword type is not kept
        public void setKeywordType(int keywordType) {
        }
    }

    /**
     * Replaces transactions with an empty list at once, then posts to "MiniReport" and fills that
     * list from the reply's "Table" rows. A new adapter is set only when "Table" is present; if it
     * is absent, the list view keeps showing the earlier rows. "Table1" updates the stored balance
     * the same way fetchBalance does.
     */
    private void loadTransactions() {
        transactions = new ArrayList<>();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "MiniReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (!isAdded()) return;
                Log.d("rcg trans", response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.has("Table")) {
                        JSONArray jsonArray = responseObject.getJSONArray("Table");

                        // Every row must have all ten keys: getString and getInt throw on a
                        // missing key, even for SN and op_tid. The throw ends parsing before the
                        // adapter is set.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Transaction transaction = new Transaction();
                            transaction.setDate(jsonObject.getString("Date"));
                            transaction.setOperator(jsonObject.getString("Operator"));
                            transaction.setSubscriber(jsonObject.getString("Subscriber"));
                            transaction.setOpTid(jsonObject.getString("op_tid"));
                            transaction.setStatus(jsonObject.getString("Status"));
                            transaction.setRespMsg(jsonObject.getString("resp_msg"));
                            transaction.setChannel(jsonObject.getString("Channel"));
                            transaction.setSn(jsonObject.getInt("SN"));
                            transaction.setTid(jsonObject.getInt("TID"));
                            transaction.setAmount(jsonObject.getInt("recharge_amount"));
                            transactions.add(transaction);
                        }

                        TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                        transactionList.setAdapter(adapter);
                    }

                    if (responseObject.has("Table1")) {
                        JSONArray jsonArray = responseObject.getJSONArray("Table1");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject balanceObject = jsonArray.getJSONObject(j);
                            String balance = "" + balanceObject.getString("balance");
                            userSession.setBalance(balance);
                        }
                    }

                } catch (JSONException jex) {
                    Log.d("rcg err", jex.getMessage() + "");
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                return params;
            }
        };

        // 30 s timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(request);
    }


    /**
     * Each result is stored rather than joined with a short-circuit, so both validators run even
     * when the amount is missing.
     */
    private boolean isFormValid() {
        boolean formValid = true;

        if (!InputValidator.validateRequired(amountInput)) formValid = false;
        if (!InputValidator.validateRequired(customerNumberInput)) formValid = false;

        return formValid;
    }

    /**
     * Checks only that the customer number is present. Length limits are checked by the click
     * handlers.
     */
    private boolean isCustomerNoValid() {

        return (InputValidator.validateRequired(customerNumberInput));
    }

    /**
     * Shows the list it was given, which loadTransactions builds and then stops changing. Rows are
     * recycled through a holder kept in each view's tag.
     */
    public class TransactionAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        ArrayList<Transaction> items;

        public TransactionAdapter(Context ctx, ArrayList<Transaction> items) {
            super();
            this.items = items;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position, not the Transaction. The click listener reads the row from
         * items itself.
         */
        public Object getItem(int i) {
            return i;
        }


        /**
         * The row id is the position, so ids are not stable across reloads.
         */
        public long getItemId(int i) {
            return i;
        }


        public View getView(int i, View view, ViewGroup viewGroup) {
            final Transaction item = items.get(i);
            View vi = view;
            TransactionViewHolder holder;
            // A new row is inflated only when the list offers no recycled view. Its child views
            // are looked up once and cached in the holder.
            if (view == null) {
                holder = new TransactionViewHolder();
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

            holder.nameView.setText(item.getSubscriber());
            holder.operatorView.setText(item.getOperator());
            holder.costView.setText("" + item.getAmount());
            holder.dateView.setText(item.getDate());
            holder.statusView.setText(item.getStatus());
            holder.tidView.setText("" + item.getTid());

            // Both branches set a color because a recycled row keeps the color of the item it
            // showed before. For example, "success" in any case is drawn in colorPrimaryDark,
            // while "Processing" or any other status is drawn red.
            if (item.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }
            return vi;
        }
    }

    /**
     * Caches the six text views of one row so getView avoids repeated findViewById calls.
     */
    class TransactionViewHolder {
        TextView nameView, operatorView, costView, dateView, statusView, tidView;
    }

    /**
     * One row of the transaction report. The serial number and operator transaction id are read
     * from the reply but not kept.
     */
    class Transaction {

        String date, operator, subscriber, status, respMsg, channel;
        int tid, amount;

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

        // serial number is not kept
        public void setSn(int sn) {
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }

        // operator transaction id is not kept
        public void setOpTid(String opTid) {
        }

        public void setTid(int tid) {
            this.tid = tid;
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view. The cast
        // requires the layout's root to be a LinearLayout.
        rootView = (LinearLayout) inflater.inflate(R.layout.rechargedthfragment, container, false);
        getActivity().setTitle("Recharge");
        operatorSpinner = rootView.findViewById(R.id.spRecharge);
        // Must be created before fetchBalance and loadTransactions at the end of this method,
        // since their getParams read it.
        userSession = new AppPreferences(getActivity().getApplication());
        transactionList = rootView.findViewById(R.id.listTrans);
        amountInput = rootView.findViewById(R.id.etAmount);
        customerNumberInput = rootView.findViewById(R.id.etVcNumber);
        rechargeButton = rootView.findViewById(R.id.btnRecharge);
        offerButton = rootView.findViewById(R.id.btnOffer);
        planButton = rootView.findViewById(R.id.btnPlan);
        heavyRefreshButton = rootView.findViewById(R.id.ivHeavyRefresh);

        // The keyboard's Done action on the amount field runs the same path as tapping Recharge.
        // Returning false leaves the event unconsumed, so default handling still happens.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    rechargeButton.callOnClick();
                }
                return false;
            }
        });

        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is -1 when the spinner has no items, for example before the balance
                // reply arrives, and then nothing happens. Plans need no customer number checks.
                int pos = operatorSpinner.getSelectedItemPosition();
                if (pos >= 0) {
                    String mobileNo = customerNumberInput.getText().toString().trim();
                    String operatorDesc = operatorSpinner.getSelectedItem().toString();
                    ServiceOperator operator = operators.get(pos);
                    // Confirms that the entry at this index in operators has the same description
                    // as the item the spinner shows before its keyword is used.
                    if (operator.getDescription().equals(operatorDesc)) {
                        String keyword = operator.getKeyword().trim();
                        fetchPlan(keyword, mobileNo);

                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runs the same checks as the heavy refresh handler. A description mismatch and a
                // bad length can both report, since the length check still runs on
                // operators.get(position).
                if (isCustomerNoValid()) {
                    boolean valid = true;
                    String customerNumber = customerNumberInput.getText().toString().trim();
                    int position = operatorSpinner.getSelectedItemPosition();
                    if (position < 0) return;

                    String operatorDesc = operatorSpinner.getSelectedItem().toString();
                    String keyword = "";

                    ServiceOperator operator = operators.get(position);
                    if (operator.getDescription().equals(operatorDesc)) {
                        keyword = operator.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                        valid = false;
                    }

                    // Leading zeros are stripped before the length is compared. For example,
                    // "0012345" becomes "12345", length 5, which fails when idLen is 6 even though
                    // 7 characters were typed.
                    if (operator.getIdLen() > customerNumber.replaceFirst("^0+", "").length() || operator.getIdLen2() < customerNumber.replaceFirst("^0+", "").length()) {
                        valid = false;
                        customerNumberInput.setError("Check Customer No Min" + operator.getIdLen() + " Digit and Maximum " + operator.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operator.getIdLen() + " Digit and Maximum " + operator.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
                    }

                    if (valid) {
                        fetchOffers(keyword, customerNumber.replaceFirst("^0+", ""));
                    }
                }

            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be filled. After that the amount must be an int, the operator
                // must match the spinner, the amount must be within limits, the number must be a
                // valid length, and the stored balance must cover the amount. Every check runs,
                // and any failure cancels the dialog.
                if (isFormValid()) {

                    boolean valid = true;
                    String customerNumber = customerNumberInput.getText().toString().trim();
                    final String amount = amountInput.getText().toString().trim();
                    // Integer.parseInt throws NumberFormatException on text that is not an int,
                    // and isFormValid only checks that the field is filled.
                    int requestedAmount = Integer.parseInt(amount);

                    int position = operatorSpinner.getSelectedItemPosition();
                    if (position < 0) return;
                    String operatorDesc = operatorSpinner.getSelectedItem().toString();
                    String keyword = "";

                    ServiceOperator operator = operators.get(position);
                    if (operator.getDescription().equals(operatorDesc)) {
                        keyword = operator.getKeyword().trim();
                    } else {
                        valid = false;
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }

                    // Both bounds are inclusive. With min 10 and max 500, amounts of 10 and 500
                    // pass and 501 fails.
                    if (operator.getMinAmount() > requestedAmount || operator.getMaxAmount() < requestedAmount) {
                        valid = false;
                        amountInput.setError("Error minimum Amount " + operator.getMinAmount() + " and Maximum Amount " + operator.getMaxAmount());
                        Toast.makeText(getActivity(), "Error minimum Amount " + operator.getMinAmount() + " and Maximum Amount " + operator.getMaxAmount(), Toast.LENGTH_LONG).show();
                    }

                    if (operator.getIdLen() > customerNumber.replaceFirst("^0+", "").length() || operator.getIdLen2() < customerNumber.replaceFirst("^0+", "").length()) {
                        valid = false;
                        customerNumberInput.setError("Check Customer No Min" + operator.getIdLen() + " Digit and Maximum " + operator.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operator.getIdLen() + " Digit and Maximum " + operator.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
                    }

                    // The session balance is a string parsed as a double and compared with the int
                    // amount. For example, a balance of "250.50" and an amount of 300 fail.
                    double accountBalance = Double.parseDouble(userSession.getBalance());
                    if (accountBalance < requestedAmount) {
                        valid = false;
                        // Only the field error is set here; the other failures also show a toast.
                        amountInput.setError("insufficient funds to Recharge " + amountInput.getText());
                    }

                    if (valid) {
                        final String keywordForCall = keyword;
                        // Final copies are needed because the Confirm listener is an anonymous
                        // class. The number is sent as typed, with its leading zeros, unlike the
                        // offer and heavy refresh calls.
                        final String customerNumberForCall = customerNumber;

                        String summary = "Operator : " + operatorDesc + "\nCustID : " + customerNumber + "\nAmount : " + amount;

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);

                        builder.setTitle("Make Decision");

                        builder.setMessage(summary);

                        // Set up the buttons
                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

                            @Override

                            public void onClick(DialogInterface dialog, int which) {

                                // Only Confirm sends the recharge; No just closes the dialog.
                                dthRecharge(keywordForCall, customerNumberForCall, amount);

                            }

                        });


                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override

                            public void onClick(DialogInterface dialog, int which) {

                            }

                        });

                        builder.create().show();
                    }
                }
            }
        });

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index goes into the list of the adapter the view shows, not into the field,
                // which loadTransactions replaces with a new list when it starts.
                final Transaction transaction = ((TransactionAdapter) adapterView.getAdapter()).items.get(i);

                // A row still marked "Processing" starts a reload, but the dialog below still
                // shows this row's data as it was.
                if (transaction.getStatus().equalsIgnoreCase("Processing")) {
                    loadTransactions();
                }
                // Both statics are set before the dialog opens so the Share listener reads this
                // row's values.
                selectedCustomerNo = transaction.getSubscriber();

                // Lines are joined with "\r\n" so the shared text keeps its line breaks.
                transactionDetails = "Status : " + transaction.getStatus() + "\r\nTID : " + transaction.getTid() + "\r\nDate : " + transaction.getDate() + "\r\nOperator : " + transaction.getOperator() + "\r\nCust No : " + transaction.getSubscriber() + "\r\nAmount : " + transaction.getAmount() + "\r\nChannel : " + transaction.getChannel() + "\r\nReply : " + transaction.getRespMsg() + "\r\n";

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

                builder.setTitle("Transaction Details");

                builder.setMessage("" + transactionDetails);

                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);

                        sendIntent.setType("text/plain");
                        // FLAG_ACTIVITY_NEW_DOCUMENT asks Android to open the receiving activity
                        // as its own document task.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                                "Transaction Details:" + selectedCustomerNo);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, transactionDetails);
                        startActivity(Intent.createChooser(sendIntent, "Share link!"));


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

        // Checks that a number is present and an operator is selected, that the operator matches
        // the spinner, and that the stripped number's length is within idLen..idLen2. Then it
        // sends the stripped number.
        heavyRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCustomerNoValid()) {
                    boolean valid = true;
                    String customerNumber = customerNumberInput.getText().toString().trim();
                    int position = operatorSpinner.getSelectedItemPosition();
                    if (position < 0) return;

                    String operatorDesc = operatorSpinner.getSelectedItem().toString();
                    String keyword = "";

                    ServiceOperator operator = operators.get(position);
                    if (operator.getDescription().equals(operatorDesc)) {
                        keyword = operator.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                        valid = false;
                    }

                    if (operator.getIdLen() > customerNumber.replaceFirst("^0+", "").length() || operator.getIdLen2() < customerNumber.replaceFirst("^0+", "").length()) {
                        valid = false;
                        customerNumberInput.setError("Check Customer No Min" + operator.getIdLen() + " Digit and Maximum " + operator.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operator.getIdLen() + " Digit and Maximum " + operator.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
                    }

                    if (valid) {
                        heavyRefresh(keyword, customerNumber.replaceFirst("^0+", ""));
                    }
                }

            }
        });

        // Both requests start at once, and their replies can arrive in either order.
        // loadTransactions builds its URL from ApiUrls.mainBaseUrl now, before fetchBalance's
        // reply writes baseUrl back to it.
        fetchBalance();
        loadTransactions();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so any result carrying data is handled as a
        // contact pick. The request with code 2 comes from onRequestPermissionsResult.
        if (data != null) {
            Uri uri = data.getData();
            // Looks up the phone row whose _ID equals the last path segment of the returned URI.
            // The selection argument replaces the "?" placeholder.
            Cursor c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone._ID + "=?",
                    new String[]{uri.getLastPathSegment()}, null);

            if (c.getCount() >= 1) {
                if (c.moveToFirst()) {
                    String mobile = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    mobile = mobile.trim();
                    mobile = mobile.replaceAll(" ", "");

                    // Keeps the last 10 characters, or all of a shorter number. For example,
                    // "+12 34567 89012" becomes "+123456789012" and then "3456789012". The result
                    // is only logged.
                    Log.d("rcg", name + " " + mobile.substring(Math.max(0, mobile.length() - 10)));

                }
            }
            // The cursor is closed whether or not a row was found.
            c.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. Once the first permission is granted, the phone contact
        // picker opens with request code 2, and its result comes back through onActivityResult.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(pickContactIntent, 2);
            } else {
                Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
