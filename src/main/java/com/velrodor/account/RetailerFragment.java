/*
 * Lists the retailers under the logged-in member and lets the user open one of them. The list
 * comes from a POST to the ViewRetailer endpoint carrying the session token, the member id and the
 * trimmed search text. onCreateView wires the search button and the list, then calls loadRetailers
 * once, and each later search calls it again. loadRetailers parses the JSON array reply into
 * Retailer objects and puts a fresh RetailerAdapter on the list. Tapping a row copies that
 * retailer's fields into public static fields and opens a dialog whose two buttons replace the
 * content frame with a balance transfer or report screen.
 */
package com.velrodor.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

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

public class RetailerFragment extends Fragment {

    LinearLayout rootView;

    ArrayList<String> companyNames;
    AppPreferences session;
    ListView retailerList;
    ArrayList<Retailer> retailers;
    Button searchButton;
    EditText searchField;

    /**
     * These are static, so the selected retailer outlives this fragment instance and stays
     * readable from other classes after the dialog replaces this screen. Each tap overwrites all
     * five values before the dialog is built.
     */
    public static String companyName = "";
    public static String retailerName = "";
    public static String retailerMobile = "";
    public static String retailerMemberId = "";
    public static double retailerBalance = 0;


    /**
     * Reads only the static selection fields, so it must run after the item click handler has
     * filled them. With a balance of 100 the message is the name, a line break and a space, the
     * mobile, then " (Rs.100.0)", because a double is concatenated with its decimal part.
     */
    private void showRetailerOptions() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CustomAlertDialog);

        builder.setTitle(companyName);

        builder.setMessage(retailerName +"\r\n " + retailerMobile  + " (Rs." +  retailerBalance + ")");

        builder.setPositiveButton("Bal Transfer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Fragment fragment = new BalanceTransferFragment();
                FragmentManager fm;
                fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // replace takes this fragment's view out of content_frame, and
                // addToBackStack(null) lets Back bring the retailer list back.
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null).commit();

            }
        });

        builder.setNegativeButton("Show Transaction", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Fragment fragment = new ReportFragment();
                FragmentManager fm;
                fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null).commit();

            }
        });

        builder.create().show();
    }

     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        rootView = (LinearLayout)inflater.inflate(R.layout.fragment_view, container, false);

        // DashboardActivity.toolbar is read as a static field, so the hosting dashboard must have
        // set it before this view is created.
        DashboardActivity.toolbar.setTitle("View Retailer");

        session = new AppPreferences(getActivity());
        retailerList = rootView.findViewById(R.id.listRetailer);
        searchButton = rootView.findViewById(R.id.btnGo);
        searchField= rootView.findViewById(R.id.etSearchString);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadRetailers();
            }
        });



        // The position indexes the list of the adapter the view shows, which a pending search has
        // not replaced yet.
        retailerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Retailer retailer = ((RetailerAdapter) parent.getAdapter()).retailers.get(position);

                companyName = retailer.getCompanyName();
                retailerName = retailer.getName();
                retailerMobile = retailer.getMobile();
                // Appending "" yields a String in every case, turning a null member id into
                // "null".
                retailerMemberId = retailer.getMemberId() + "";
                retailerBalance = retailer.getBalance();

                showRetailerOptions();
            }
        });

        // The first load runs with the search field still empty, so an empty SearchString is sent.
        loadRetailers();

        return rootView;
    }


    /**
     * Both lists are replaced with new empty ones before the request goes out. The adapter on
     * screen keeps its own list reference until a reply installs a new adapter. Each call builds a
     * new Volley request queue and a new progress dialog. The dialog is cancelable, but cancelling
     * it only hides it and leaves the request running.
     */
    public  void loadRetailers(){

        companyNames = new ArrayList<>();
        retailers = new ArrayList<>();


        final   ProgressDialog progressDialog = new ProgressDialog(getContext(),R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Retailers ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.show();

        final StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl + "ViewRetailer",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        // The dismiss comes before the isAdded check so the dialog closes even if
                        // the fragment was detached while waiting. After a detach the method
                        // returns before touching any view or context.
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                    Log.d("sam",response);

                        try {

                            JSONArray jsonArray = new JSONArray(response.trim());

                            // If any element lacks one of the eight keys, or has a non-numeric SN
                            // or balance, a JSONException is thrown and the whole reply is
                            // abandoned. In that case no adapter is set and the list keeps its
                            // previous rows. The SN key is required even though setSn keeps
                            // nothing.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject json = jsonArray.getJSONObject(i);

                                Retailer retailer = new Retailer();

                                retailer.setName(json.getString("Name"));
                                retailer.setCompanyName(json.getString("CompanyName"));
                                retailer.setSn(json.getInt("SN"));
                                retailer.setMemberId(json.getString("member_id"));
                                retailer.setMobile(json.getString("MobileNo"));
                                retailer.setType(json.getString("Type"));
                                retailer.setStatus(json.getString("Status"));
                                retailer.setBalance(json.getDouble("balance"));

                                retailers.add(retailer);

                                companyNames.add(json.getString("CompanyName").trim());

                            }

                            // An empty array still installs an adapter with zero rows, which
                            // clears the earlier results from the list.
                            RetailerAdapter adapter = new RetailerAdapter(getActivity(),retailers);
                            retailerList.setAdapter(adapter);



                        } catch (JSONException e) {
                            Log.d("sam err",""+ e.getMessage());
                            progressDialog.dismiss();

                        }
                    }
                },
                new Response.ErrorListener()
                {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The toast appears only while the fragment is attached, since getActivity can be
                // null after a detach. The dialog is dismissed in both cases.
                if (isAdded()) Toast.makeText(getActivity(),"Network Error Occure",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
        ) {
            // Volley calls getParams when it builds the request body, so the search text is read
            // when the request is sent, not when the button is clicked.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("ParentID", session.getMemberId());
                params.put("SearchString", "" + searchField.getText().toString().trim());

                return params;
            }
        };

        // The first attempt has a 30-second timeout and up to five retries follow. With Volley's
        // default multiplier of 1, each retry doubles the timeout (30 s, 60 s, 120 s ...), so the
        // same POST can go out up to six times.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(postRequest);
    }


    /**
     * Holds the list it is given at construction. The item click handler reads that list field
     * directly, so a tapped position always matches the rows this adapter shows.
     */
    public class RetailerAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<Retailer> retailers;

        public RetailerAdapter(Context context, ArrayList<Retailer> retailers) {

            this.retailers = retailers;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return retailers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Retailer; callers read this adapter's retailers instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Retailer retailer = retailers.get(position);

            RetailerViewHolder holder;

            // A fresh row looks up its four text views once and stores them in its tag. A recycled
            // row takes them back from the tag.
            if (convertView == null) {

                holder = new RetailerViewHolder();

                convertView =  inflater.inflate(R.layout.retailer, null);

                holder.nameView = convertView.findViewById(R.id.tvName);
                holder.mobileView = convertView.findViewById(R.id.tvMobile);
                holder.counterView = convertView.findViewById(R.id.tvCounter);
                holder.balanceView = convertView.findViewById(R.id.tvBalance);

                convertView.setTag(holder);

            } else {

                holder= ( RetailerViewHolder )convertView.getTag();
            }

            // Both branches set a colour because a recycled row would otherwise keep the colour of
            // the retailer it last showed. "Active" in any letter case gets colorPrimaryDark, and
            // every other status gets red.
            if(retailer.getStatus().equalsIgnoreCase("Active")) {

                holder.counterView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            }else{

                holder.counterView.setTextColor(Color.RED);
            }


            holder.nameView.setText("" + retailer.getName());
            holder.mobileView.setText("" + retailer.getMobile());
            // The balance double is turned into text with its decimal part, so 100 shows as
            // "100.0".
            holder.balanceView.setText("" + retailer.getBalance());
            holder.counterView.setText("" + retailer.getCompanyName());

            return convertView;
        }
    }


    /**
     * Keeps one row's text views in the row's tag, so a recycled row needs no further findViewById
     * calls.
     */
    class RetailerViewHolder {

        TextView nameView,mobileView, balanceView,counterView;
    }


    /**
     * The row model built from one reply element. It keeps only the name, status, member id,
     * mobile, balance and company name.
     */
    class Retailer{

        String name, status;
        String memberId,mobile;
        double balance;

        String companyName;

        public double getBalance() {
            return balance;
        }

        public void setSn(int i) {

        }

        public void setCompanyName(String s) {
            this.companyName = s;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setMemberId(String s) {
            this.memberId = s;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMobile(String s) {
            this.mobile = s;
        }

        public String getMobile() {

            return mobile;
        }

        public void setName(String s) {
            this.name = s;
        }

        public String getName() {
            return name;
        }

        public void setStatus(String s) {
            this.status = s;
        }

        public String getStatus() {
            return status;
        }

        public void setType(String s) {

        }
    }
}
