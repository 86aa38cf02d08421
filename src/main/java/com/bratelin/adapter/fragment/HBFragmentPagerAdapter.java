package com.bratelin.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over a list of fragments that the owner keeps. When the owner replaces the list's fragments it calls
 * resetFragment() and then notifyDataSetChanged(): the pages whose fragment left the list are removed.
 */
public class HBFragmentPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager mFragmentManager;
    private final List<? extends Fragment> mFragments;
    private final List<Fragment> mRemoved = new ArrayList<Fragment>();
    private boolean mReset;

    public HBFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        mFragmentManager = fm;
        mFragments = fragments;
    }

    public void resetFragment() {
        mReset = true;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /** Each fragment gets its own id, so a new fragment at an old position is not taken for the old one. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(getItem(position));
    }

    @Override
    public int getItemPosition(Object object) {
        if (!mReset) {
            return POSITION_UNCHANGED;
        }
        int position = mFragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (!mFragments.contains(object)) {
            mRemoved.add((Fragment) object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        mReset = false;
        if (!mRemoved.isEmpty()) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (Fragment fragment : mRemoved) {
                transaction.remove(fragment);
            }
            mRemoved.clear();
            transaction.commitNowAllowingStateLoss();
        }
    }
}
