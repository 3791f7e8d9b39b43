/*
 * Shows the member's purchase report in a list and updates the stored balance from the same server
 * reply. onCreateView builds the view, wires a row tap to a details alert and calls loadPurchases,
 * which posts the session token and member id through Volley. Rows of the reply's Table become
 * PurchaseItem objects in the purchases field, and PurchaseAdapter draws that same list, so a
 * tapped position indexes purchases directly. Rows of Table1 write the balance into
 * AppPreferences.
 */
package com.velrodor.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.velrodor.AppPreferences;
import com.velrodor.ApiUrls;
import com.velrodor.DashboardActivity;
import com.velrodor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseReportFragment extends Fragment {
    LinearLayout rootLayout;
    ListView purchaseList;
    /**
     * Filled by loadPurchases from the reply and shared with the adapter and the row click
     * handler.
     */
    ArrayList<PurchaseItem> purchases;
    /**
     * Created in onCreateView before loadPurchases runs, because getParams reads the token and
     * member id from it.
     */
    AppPreferences session;

    /**
     * Caches a row's five TextViews in the row view's tag, so findViewById runs only when a row
     * view is first inflated.
     */
    class PurchaseViewHolder {
        TextView status, amount, date, tid, mobile;
    }

    /**
     * One report row as parsed in loadPurchases. The message is kept for the details alert but is
     * not drawn in the list row.
     */
    class PurchaseItem {

        int tid, amount;
        String date, mobile, message, status;

        public int getTid() {
            return tid;
        }

        public String getMobile() {
            return mobile;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getDate() {
            return date;
        }

        public int getAmount() {
            return amount;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setSn(int serialNumber) {
            // the serial number is not kept
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }

    /**
     * Draws the given list into R.layout.transasction rows and reuses recycled row views through
     * PurchaseViewHolder.
     */
    public class PurchaseAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ArrayList<PurchaseItem> items;


        public PurchaseAdapter(Context context, ArrayList<PurchaseItem> purchases) {
            this.items = purchases;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row. The click handler reads purchases by position
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PurchaseItem item = items.get(position);
            final PurchaseViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new PurchaseViewHolder();
                convertView = inflater.inflate(R.layout.transasction, null);

                viewHolder.mobile = convertView.findViewById(R.id.tvName);
                viewHolder.amount = convertView.findViewById(R.id.tvCost);
                viewHolder.date = convertView.findViewById(R.id.tvDate);
                viewHolder.status = convertView.findViewById(R.id.tvStatus);
                viewHolder.tid = convertView.findViewById(R.id.tvTid);

                // The tag carries the holder, so a recycled convertView takes the else branch and
                // skips the lookups.
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (PurchaseViewHolder) convertView.getTag();
            }
            viewHolder.mobile.setText(item.getMobile());
            // The empty-string prefix turns the int into text. TextView.setText(int) would treat
            // the number as a string resource id.
            viewHolder.amount.setText("" + item.getAmount());
            viewHolder.date.setText(item.getDate());
            viewHolder.status.setText(item.getStatus());
            viewHolder.tid.setText("" + item.getTid());

            // The color is set in both branches because a recycled view keeps the color of the row
            // it showed before. A status of "Success" in any letter case is drawn in
            // colorPrimaryDark, and any other status in red.
            if (item.getStatus().equalsIgnoreCase("Success"))
                viewHolder.status.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                viewHolder.status.setTextColor(Color.RED);

            return convertView;
        }
    }

    private void loadPurchases() {
        // A new list for each load. The adapter made at the end of a successful reply wraps this
        // same object.
        purchases = new ArrayList<PurchaseItem>();
        final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        dialog.setTitle("Loading Data ");
        dialog.setMessage("Please Wait..");
        // Cancelable, so the user can close the dialog. The request keeps running, and the
        // listeners still call dismiss.
        dialog.setCancelable(true);
        dialog.show();

        //HERE IS THE response  STRING REQUEST
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "PurchaseReport",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before the isAdded check so it closes even after
                        // the fragment has left its activity. The rest needs getActivity() and
                        // resources, so it is skipped in that case.
                        dialog.dismiss();
                        if (!isAdded()) return;
                        Log.d("alex purchase", response);
                        try {
                            // The reply is an object: Table holds the report rows and Table1 holds
                            // the balance. If Table is missing, no adapter is set and the list
                            // keeps what it showed.
                            org.json.JSONObject jresponse = new org.json.JSONObject(response);

                            if (jresponse.has("Table")) {
                                JSONArray jsonarray = jresponse.getJSONArray("Table");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject item = jsonarray.getJSONObject(i);
                                    // A row with OutputData is a server message. It is shown as an
                                    // alert, the row is left out of the list, and the loop goes on
                                    // with the remaining rows.
                                    if (item.has("OutputData")) {
                                        AlertHelper.showAlert(getActivity(), "Error", item.getString("OutputData"));

                                    } else {

                                        PurchaseItem purchase = new PurchaseItem();
                                        // setSn keeps nothing, but getInt still throws
                                        // JSONException when SN is missing, so every row must
                                        // carry it.
                                        purchase.setSn(item.getInt("SN"));
                                        purchase.setTid(item.getInt("TID"));
                                        purchase.setDate(item.getString("Date"));
                                        purchase.setMobile(item.getString("Mobile"));
                                        purchase.setAmount(item.getInt("Amount"));
                                        purchase.setStatus(item.getString("Status"));
                                        purchase.setMessage(item.getString("Message"));
                                        purchases.add(purchase);
                                    }
                                }
                                // Set after the loop so the list shows all parsed rows at once. If
                                // every row was an OutputData row, the list is set empty.
                                PurchaseAdapter adapter = new PurchaseAdapter(getActivity(), purchases);
                                purchaseList.setAdapter(adapter);
                            }

                            if(jresponse.has("Table1")) {
                                JSONArray jarr = jresponse.getJSONArray("Table1");
                                // Each row overwrites the stored balance, so the last row wins.
                                // With rows of "10" and then "25", the session ends with "25".
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject balObj = jarr.getJSONObject(i);
                                    String balance = "" + balObj.getString("balance");
                                    session.setBalance(balance);
                                }
                            }
                        } catch (org.json.JSONException e) {
                            // A parse failure is logged and shown, and the list is left as it was.
                            Log.d("alex err", "" + e.getMessage());
                            Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("alex err", "" + error.getMessage());
                        dialog.dismiss();
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                    }
                }) {
            // Volley calls this when it builds the POST body, so session must be set before the
            // request is queued.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());

                //returning parameters
                return params;
            }
        };
        // 30000 ms first timeout and up to 5 retries. On each retry the 1.0 multiplier adds the
        // current timeout to itself: 30 s, then 60 s, then 120 s, and so on.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 5, 1.0f));
        // A new request queue is built for each load.
        Volley.newRequestQueue(getActivity()).add(request);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragement_purchase, container, false);
        DashboardActivity.toolbar.setTitle("Purchase Report");
        session = new AppPreferences(getActivity());
        //setup UI elements
        purchaseList = rootLayout.findViewById(R.id.gridMember);
        // The tapped position indexes purchases, the same list the adapter draws, so the details
        // match the tapped row.
        purchaseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PurchaseItem item = purchases.get(position);
                // One line per field, including the Message that the list row does not show. A row
                // with TID 42 starts "Transaction Id : 42", then a newline.
                String details = "Transaction Id : " + item.getTid() +
                        "\nDate : " + item.getDate() +
                        "\nSubscriber : " + item.getMobile() +
                        "\nAmount : " + item.getAmount() +
                        "\nReply : " + item.getMessage() +
                        "\nStatus : " + item.getStatus() + "\n";


                AlertHelper.showAlert(getActivity(), "Transaction Details", "" + details);

            }


        });

        // The load runs once for each view creation. This screen has no other trigger for a
        // reload.
        loadPurchases();

        return rootLayout;
    }
}
