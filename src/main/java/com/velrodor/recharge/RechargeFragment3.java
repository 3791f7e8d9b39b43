/*
 * Hosts four recharge screens as swipeable tabs. onCreateView inflates the layout and fills a
 * TabPagerAdapter on the child fragment manager with the pages in tab order. It then links the
 * TabLayout to the ViewPager, so each tab takes its label from getPageTitle.
 */
package com.velrodor.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.velrodor.R;

import java.util.ArrayList;
import java.util.List;

public class RechargeFragment3 extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    CoordinatorLayout rootLayout;

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages live inside this fragment's view.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new RechargeFragment4(), "Mobile");
        adapter.addFragment(new RechargeFragment2(), "DTH");
        adapter.addFragment(new PostpaidRechargeFragment(), "Bill Payment");
        adapter.addFragment(new RechargeFragment(), "Electricity");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i in
     * each list belongs to the same page.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        // title of a page
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        // fragment shown on a page
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_recharge, container, false);
        viewPager = rootLayout.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = rootLayout.findViewById(R.id.tabs);
        // Must come after setAdapter, because setupWithViewPager builds the tabs from the
        // adapter's page titles. For example, tab 2 reads "Bill Payment".
        tabLayout.setupWithViewPager(viewPager);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.recharge);
    }
}
