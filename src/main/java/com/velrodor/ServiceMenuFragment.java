/*
 * Shows an eleven-tile grid of recharge, bill and report services and opens the chosen screen on
 * tap, using the same structure as the main menu. labels and iconIds are paired by index into
 * MenuItem objects, ServiceMenuAdapter feeds them to the GridView, and the tapped position goes to
 * showSelectedScreen. That method maps the position to a new fragment and puts it into
 * content_frame on the back stack, or finishes the host activity for Exit. Only the index ties the
 * arrays to the switch, so adding or removing a tile means editing all three together.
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

import com.velrodor.recharge.ChangePasswordFragment;
import com.velrodor.recharge.PurchaseReportFragment;
import com.velrodor.recharge.PaymentRequestFragment;
import com.velrodor.recharge.PostpaidRechargeFragment;
import com.velrodor.recharge.RechargeFragment;
import com.velrodor.recharge.RechargeFragment2;
import com.velrodor.recharge.RechargeFragment4;
import com.velrodor.recharge.TransactionReportFragment;

import java.util.ArrayList;

public class ServiceMenuFragment extends androidx.fragment.app.Fragment {

    LinearLayout rootLayout;
    GridView gridView;

    ArrayList<MenuItem> menuItems = new ArrayList<>();
    /**
     * A label's index here is its case number in showSelectedScreen. For example, "Electricity" at
     * index 3 opens RechargeFragment.
     */
    String labels[] = {
            "Mobile Recharge",
            "DTH Recharge",
            "BillPayment",
            "Electricity",
            "Transaction Report",
            "Payment Request",
            "Purchase Report",
            "About Us",
            "Change Password",
            "My Info",
            "Exit",

    };

    /**
     * This array is read at the same index as each label, so it needs at least eleven entries in
     * matching order.
     */
    int iconIds[] = {
            R.drawable.mblrecharge,
            R.drawable.dth,
            R.drawable.bill,
            R.drawable.electric,
            R.drawable.treport,
            R.drawable.pay,
            R.drawable.preport,
            R.drawable.logo,
            R.drawable.changepwd,
            R.drawable.myinf,
            R.drawable.exit
    };



    public ServiceMenuFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_dashboard, container, false);
        gridView = rootLayout.findViewById(R.id.gridViewDashboard);

        // The list is reset before filling, so a view recreated from the back stack starts empty
        // rather than adding duplicate tiles.
        menuItems = new ArrayList<>();
        for (int i=0;i<labels.length;i++){
            MenuItem menuItem = new MenuItem();
            menuItem.setIconRes(iconIds[i]);
            menuItem.setTitle(labels[i]);
            menuItems.add(menuItem);
        }


        ServiceMenuFragment.ServiceMenuAdapter adapter = new ServiceMenuFragment.ServiceMenuAdapter(getActivity(), menuItems);
        gridView.setAdapter(adapter);
        // The position comes straight from the adapter's order, which is the order of labels.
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
        // Positions 0 to 3 open the recharge and bill screens. An unmatched position leaves
        // fragment null, so nothing happens.
        switch (itemPosition){
            case 0:
                fragment = new RechargeFragment4();
                break;
            case 1:
                fragment = new RechargeFragment2();
                break;
            case 2:
                fragment = new PostpaidRechargeFragment();
                break;
            case 3:
                fragment = new RechargeFragment();
                break;
            case 4:
                fragment = new TransactionReportFragment();
                break;
            case 5:
                fragment = new PaymentRequestFragment();
                break;


            case 6:
                fragment = new PurchaseReportFragment();
                break;
            case 7:
                fragment = new AboutFragment();
                break;
            case 8:
                fragment = new ChangePasswordFragment();
                break;
            case 9:
                fragment = new MyInfoFragment();
                break;
            // Exit finishes the host activity and leaves fragment null, so the transaction below
            // is skipped.
            case 10:
                getActivity().finish();
                // default screen...
                break;
        }
        if (fragment != null) {

            // Uses the manager that holds this fragment. replace removes this menu from
            // content_frame, and the back stack entry restores it when back is pressed.
            androidx.fragment.app.FragmentManager supportFragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null).commit();
        }
    }

    /**
     * Pairs a label with its drawable id. This is a separate inner class from MainMenuFragment's
     * MenuItem of the same name.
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
     * Supplies tiles to the GridView and reuses recycled views through the ViewHolder kept in each
     * view's tag. Child lookups therefore happen only when a tile is first inflated.
     */
    public class ServiceMenuAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        ArrayList<MenuItem> items;

        public ServiceMenuAdapter(Context c, ArrayList<MenuItem> menuItems){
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
            // Returns the position itself, not the MenuItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            MenuItem item = items.get(position);

            ServiceMenuFragment.ViewHolder holder;

            // A non-null view was inflated here earlier and carries its holder as a tag, so it can
            // be rebound directly.
            if (view == null) {

                holder = new ServiceMenuFragment.ViewHolder();
                view = mInflater.inflate(R.layout.grid_itom, null);

                holder.titleView = view.findViewById(R.id.textViewGridItom);
                holder.iconView = view.findViewById(R.id.imageViewGridItom);

                view.setTag(holder);
            } else {
                holder = (ServiceMenuFragment.ViewHolder)view.getTag();
            }

            // Both views are rebound on every call, because a recycled tile still shows the
            // previous position's title and icon.
            holder.titleView.setText(item.getTitle() + "");
            holder.iconView.setImageResource(item.getIconRes());

            return view;

        }

    }

    class ViewHolder{
        TextView titleView;
        ImageView iconView;
    }

}
