package net.pellato.android.duxue.module.home.leave.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager over the leave list and statistics fragments, with a title for each page in a parallel
 * array.
 */
public class LeavesPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    private String[] titles;

    public LeavesPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
