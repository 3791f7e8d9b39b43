/*
 * Shows the About Us screen: it binds the text views, sets tap handlers for email, phone, website
 * and WhatsApp, and then posts one request for the contact details. The Volley response fills both
 * the views and the email, website, phoneNumber and whatsAppNumber fields, which the tap handlers
 * read later. Each handler returns early while its field is still null, so a tap before the
 * response arrives, or after a failed one, does nothing. Permission result code 1 places a direct
 * call to the same helpline number.
 */
package com.velrodor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends androidx.fragment.app.Fragment {
    public AboutFragment() {
        // Required empty public constructor
    }

    TextView sloganView,emailView,websiteView,contactView,addressView,versionView,whatsAppView;
    /**
     * Null until a successful response, and the click handlers treat null as not loaded.
     * whatsAppNumber is filled from the same HelpLine key as phoneNumber.
     */
    String email,website,phoneNumber,whatsAppNumber;
    LinearLayout rootView;
    AppPreferences session;

    /**
     * Posts to the AboutUs endpoint with an empty parameter map and shows a cancelable progress
     * dialog. A new request queue is created on every call. Volley runs both listeners on the main
     * thread, so they can write to the views directly.
     */
    private void loadAboutUs() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Authenticate", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.mainBaseUrl+"AboutUs", new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                // Dismissed first, so the dialog closes whether or not parsing succeeds.
                progressDialog.dismiss();

                Log.d("devtag", "response" + json);

                try {
                    // The body must be a JSON array, and only its first object is read. An empty
                    // array or a missing key throws JSONException. Fields assigned before the
                    // failing key stay set and the rest stay null.
                    JSONArray jsonArray = new JSONArray(json);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    email = jsonObject.getString("email");
                    website = jsonObject.getString("Website");
                    phoneNumber = jsonObject.getString("HelpLine");
                    sloganView.setText(jsonObject.getString("Slogan"));
                    emailView.setText("Email : " + jsonObject.getString("email"));
                    websiteView.setText("Web : " + jsonObject.getString("Website"));
                    contactView.setText("Helpline : "+jsonObject.getString("HelpLine"));
                    whatsAppView.setText("WhatsApp : " + jsonObject.getString("HelpLine"));
                    whatsAppNumber=jsonObject.getString("HelpLine");
                    // Add1, Add2 and Add3 are joined with newlines, so the address shows as three
                    // lines after the prefix.
                    String address = jsonObject.getString("Add1");
                    address += "\n" + jsonObject.getString("Add2");
                    address += "\n" + jsonObject.getString("Add3");
                    addressView.setText("Addr : " + address);
                    // The version text is fixed here and does not come from the response.
                    versionView.setText("Ver No.: "+"1.1" + " Ver Code: "+"2");

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // isAdded checks that the fragment is still attached, because getActivity returns
                // null once it is detached and there would be no activity to show the toast on.
                if (isAdded()) Toast.makeText(AboutFragment.this.getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };
        Volley.newRequestQueue(getActivity()).add(request);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_about, container, false);
        DashboardActivity.toolbar.setTitle("About Us");
        session=new AppPreferences(getActivity());
        sloganView=rootView.findViewById(R.id.tvSlogan);
        emailView=rootView.findViewById(R.id.evEmail);
        websiteView=rootView.findViewById(R.id.tvWebsite);
        contactView=rootView.findViewById(R.id.tvContact);
        addressView=rootView.findViewById(R.id.tvAddr);
        ImageView logoView=rootView.findViewById(R.id.ivLogo);
        versionView=rootView.findViewById(R.id.Ver);
        whatsAppView=rootView.findViewById(R.id.tvWhatsApp);
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (email == null) return;
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", email, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                intent.putExtra(Intent.EXTRA_TEXT, "Body");
                startActivity(Intent.createChooser(intent, "Send email.."));
            }
        });
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneNumber == null) return;
                // Spaces and hyphens are stripped, and the result is written back to phoneNumber,
                // so later taps and the permission callback see the cleaned value.
                phoneNumber = phoneNumber.trim().replaceAll(" ", "").replaceAll("-", "");
                // Dial only the last 10 digits
                String dialNumber = phoneNumber.substring(Math.max(0, phoneNumber.length() - 10));
                // For "00 12 3456-7890", the cleaned value "001234567890" has 12 characters, so
                // substring(2) gives "1234567890". Shorter numbers are kept whole because the
                // start index is clamped at 0. ACTION_DIAL only opens the dialer with the number
                // filled in.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber));
                startActivity(intent);

            }
        });
        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (website == null) return;
                Intent browserIntent;
                if (website.startsWith("http")){
                     browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));

                }else{
                     browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+website));

                }
                startActivity(browserIntent);
            }
        });
        whatsAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whatsAppNumber == null) return;
                Intent sendIntent;
                // A value starting with https is opened as a link. Otherwise it is treated as a
                // number, and a plain-text share is addressed to the WhatsApp package.
                if(whatsAppNumber.startsWith("https")) {
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                    startActivity(sendIntent);
                }else{
                    try {
                        // The message carries the company name, mobile and member ID read from
                        // AppPreferences, one per line.
                        String adminMsg=session.getCompanyName()+" \r\n"+"RMN: "+session.getMobile()+"\r\n"+"Retailer ID:"+session.getMemberId()+"\r\n";
                        sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, adminMsg);
                        sendIntent.putExtra("jid", "91" + whatsAppNumber +  "@s.whatsapp.net");
                        // Restricting the intent to one package makes startActivity throw when
                        // that app cannot handle it, and that throw is what sends control into the
                        // catch below.
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        // Fall back to WhatsApp Business
                        try {
                            String adminMsg=session.getCompanyName()+" \r\n"+"RMN: "+session.getMobile()+"\r\n"+"Retailer ID:"+session.getMemberId()+"\r\n";

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, adminMsg);
                            sendIntent.putExtra("jid", "91" + whatsAppNumber +  "@s.whatsapp.net");
                            sendIntent.setPackage("com.whatsapp.w4b");
                            startActivity(sendIntent);
                        } catch (Exception ex) {
                            // If neither package handles the intent, the exception message is
                            // shown as a toast.
                            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        // The request is sent only after all handlers are bound, and their null checks cover taps
        // made before it returns.
        loadAboutUs();
        return rootView;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                // With code 1 granted, the call is placed directly with ACTION_CALL, keeping the
                // last 10 characters as the dial handler does. Here only spaces are removed, not
                // hyphens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phoneNumber=phoneNumber.trim().replaceAll(" ","");
                    String callNumber=phoneNumber.substring(Math.max(0, phoneNumber.length() - 10));
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
