/*
 * Supplies a fixed list of fragments and matching tab titles to a FragmentStatePagerAdapter. Pages
 * come from the list by position.
 */
package net.pellato.android.duxue.module.home.topic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TopicCirclePagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    private ArrayList<Fragment> fragments;

    public TopicCirclePagerAdapter(FragmentManager mgr, String[] titles, ArrayList<Fragment> fragments) {
        super(mgr);
        this.titles = titles;
        this.fragments = fragments;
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
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as moved, so all pages are
        // rebuilt whenever the adapter is refreshed.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must have at least as many entries as there are fragments.
        return titles[position];
    }

}
