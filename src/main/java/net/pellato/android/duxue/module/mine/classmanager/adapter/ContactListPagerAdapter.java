package net.pellato.android.duxue.module.mine.classmanager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;

import net.pellato.android.duxue.module.mine.classmanager.ContactListFragment;

/**
 * One ContactListFragment per class management tab. A tab's title is the entry of
 * class_management_tab_titles at the same index, the array the fragments are made from.
 */
public class ContactListPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<ContactListFragment> fragments;

    public ContactListPagerAdapter(FragmentManager fm, ArrayList<ContactListFragment> fragments) {
        super(fm);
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
    public CharSequence getPageTitle(int position) {
        return MyApplication.getInstance().getResources().getStringArray(R.array.class_management_tab_titles)[position];
    }
}
