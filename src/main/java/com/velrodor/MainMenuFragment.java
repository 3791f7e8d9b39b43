/*
 * Shows a grid of fifteen menu tiles and opens the matching screen when one is tapped.
 * onCreateView pairs labels and iconIds by index into MenuItem objects, gives the list to
 * MenuAdapter for the GridView, and routes each tap's position to showSelectedScreen. That method
 * maps the position to a new fragment and swaps it into content_frame on the back stack, or
 * finishes the host activity for the last tile. Positions are matched only by index, so the label
 * array, the icon array and the switch cases must stay in the same order.
 */
package com.velrodor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.velrodor.account.BalanceTransferFragment;
import com.velrodor.account.ChangeMobileFragment;
import com.velrodor.recharge.ChangePasswordFragment;
import com.velrodor.account.CreateRetailerFragment;
import com.velrodor.recharge.PaymentRequestFragment;
import com.velrodor.recharge.PurchaseReportFragment;
import com.velrodor.account.RefundFragment;
import com.velrodor.account.ReportFragment;
import com.velrodor.account.ResetPinFragment;
import com.velrodor.account.RetailerFragment;
import com.velrodor.account.StatementFragment;
import com.velrodor.recharge.RechargeFragment3;

import java.util.ArrayList;

public class MainMenuFragment extends androidx.fragment.app.Fragment{

    LinearLayout rootLayout;
    GridView gridView;

    ArrayList<MenuItem> menuItems = new ArrayList<>();

    /**
     * A label's position in this array is the tile position passed to showSelectedScreen, so
     * inserting a label shifts every later case.
     */
    String labels[] = {
            "Bal Transfer",
            "Refund",
            "Recharge",
            "Create Retailer",
            "View Retailer",
            "Statement",
            "Transaction Report",
            "Payment Request",
            "Purchase Report",
            "Change Mobile",
            "Reset Pin",
            "About Us",
            "Change Password",
            "My Info",
            "Exit",
    };





    /**
     * onCreateView indexes this array with each label's position, so it needs at least as many
     * entries, in matching order. Index 11, for example, pairs "About Us" with the logo drawable.
     */
    int iconIds[] = {
            R.drawable.balancetrans,
            R.drawable.refund,
            R.drawable.recharge,
            R.drawable.addmem,
            R.drawable.member,
            R.drawable.statement,
            R.drawable.treport,
            R.drawable.pay,
            R.drawable.preport,
            R.drawable.changemobile,
            R.drawable.resetsmspiin,
            R.drawable.logo,
            R.drawable.changepwd,
            R.drawable.myinf,
            R.drawable.exit

    };


    public MainMenuFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_dashboard, container, false);
        gridView = rootLayout.findViewById(R.id.gridViewDashboard);

        // The list is rebuilt on every view creation, so returning from the back stack does not
        // append a second copy of the tiles.
        menuItems = new ArrayList<>();
        for (int i=0;i<labels.length;i++){
            MenuItem menuItem = new MenuItem();
            menuItem.setIconRes(iconIds[i]);
            menuItem.setTitle(labels[i]);
            menuItems.add(menuItem);
        }



        MainMenuFragment.MenuAdapter adapter = new MainMenuFragment.MenuAdapter(getActivity(), menuItems);
        gridView.setAdapter(adapter);
        // Because the adapter serves menuItems in order, the click position equals the index into
        // labels. For example, tapping the seventh tile passes 6 and opens the report screen.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                showSelectedScreen(i);
            }
        });

        return rootLayout;
    }

    public void showSelectedScreen(int itemPosition){

        androidx.fragment.app.Fragment fragment = null;
        // Each call builds a fresh fragment. A position with no case leaves fragment null, so
        // nothing happens.
        switch (itemPosition){
            case 0:
                fragment = new BalanceTransferFragment();
                break;

            case 1:
                fragment = new RefundFragment();
                break;
            case 2:
                fragment = new RechargeFragment3();
                break;
            case 3:
                fragment = new CreateRetailerFragment();
                break;

            case 4:
                fragment = new RetailerFragment();
                break;
            case 5:

                // Both static fields on RetailerFragment are set to empty strings before the
                // statement and report screens are created. Other positions leave them unchanged.
                RetailerFragment.companyName = "";
                RetailerFragment.retailerMobile ="";

                fragment = new StatementFragment();
                break;
            case 6:

                RetailerFragment.companyName = "";
                RetailerFragment.retailerMobile ="";

                fragment = new ReportFragment();
                break;
            case 7:
                fragment = new PaymentRequestFragment();
                break;

            case 8:
                fragment = new PurchaseReportFragment();
                break;


            case 9:
                fragment = new ChangeMobileFragment();
                break;
            case 10:
                fragment = new ResetPinFragment();
                break;

            case 11:
                fragment = new AboutFragment();
                break;
            case 12:
                fragment = new ChangePasswordFragment();
                break;
            case 13:
                fragment = new MyInfoFragment();
                break;
            // Finishing the activity leaves fragment null, so no transaction starts for this tile.
            case 14:
                getActivity().finish();
                // default screen...
                break;
        }
        if (fragment != null) {

            // Replacing the container and adding the transaction to the back stack lets the back
            // button return to this menu.
            androidx.fragment.app.FragmentManager supportFragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null).commit();
        }
    }

    /**
     * Pairs a tile label with its drawable resource id.
     */
    class MenuItem{
        String title;
        int iconRes;

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {

            return title;
        }
    }


    /**
     * Serves menuItems to the GridView and reuses recycled tile views through a ViewHolder stored
     * as each view's tag. As a result, findViewById runs once per inflated tile rather than on
     * every bind.
     */
    public class MenuAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        ArrayList<MenuItem> items;

        public MenuAdapter(Context c, ArrayList<MenuItem> menuItems){
            // Initialize

            items  = menuItems;
            mInflater = (LayoutInflater)c.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the MenuItem at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            MenuItem item = items.get(position);

            MainMenuFragment.ViewHolder holder;

            // A null view means no recycled tile is available, so a new one is inflated. Otherwise
            // the view's tag already holds the holder created in this branch.
            if (view == null) {

                holder = new MainMenuFragment.ViewHolder();
                // The tile is inflated without a parent, and the GridView lays it out itself.
                view = mInflater.inflate(R.layout.grid_itom, null);

                holder.titleView = view.findViewById(R.id.textViewGridItom);
                holder.iconView = view.findViewById(R.id.imageViewGridItom);

                view.setTag(holder);
            } else {
                holder = (MainMenuFragment.ViewHolder)view.getTag();
            }

            // Both views are rebound on every call, because a recycled tile still shows the title
            // and icon of its previous position.
            holder.titleView.setText(item.getTitle() + "");
            holder.iconView.setImageResource(item.getIconRes());

            return view;

        }

    }

    /**
     * Caches one tile's title and icon views, and is attached to the tile with setTag in getView.
     */
    class ViewHolder{
        TextView titleView;
        ImageView iconView;
    }

}
