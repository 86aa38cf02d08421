/*
 * Shows the onboarding guide as a pager with a spring-style indicator. Each layout id in
 * mLayoutArray becomes one GuideFragment, in array order, and the last one is flagged as the final
 * page. A FragmentStatePagerAdapter serves these pages from mFragmentList.
 */
package com.bratelin.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.fragments.GuideFragment;
import com.bratelin.view.SpringIndicator.SpringIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity  {

    private static final String TAG = GuideActivity.class.getSimpleName() + " --- ";

    /** intent */
    public static final String  PARAM_KEY_IS_RESHOW = "isReshow";
    public static final String  PARAM_KEY_IS_LOGIN  = "isLogin";

    private SpringIndicator      mSpringIndicator;
    private ViewPager            mViewPager;


    private List<GuideFragment> mFragmentList;

    /**
     * The page order follows this array. Adding or removing an id changes the page count, and an
     * empty array makes initFragments throw when it flags the last page at index -1.
     */
    private int[]              mLayoutArray     = { R.layout.guide_tab1, R.layout.guide_tab2, R.layout.guide_tab3,
            R.layout.guide_tab4, R.layout.guide_tab5, R.layout.guide_tab6 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From KitKat on, the status bar is made translucent so the guide layouts can draw beneath
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mSpringIndicator = (SpringIndicator) findViewById(R.id.indicator);

        // Must run before the adapter is set, because getCount and getItem read mFragmentList.
        initFragments();
        mViewPager.setAdapter(initAdapter());

        // The indicator is bound after the adapter is set, so it can read the pages and their
        // titles.
        mSpringIndicator.setViewPager(mViewPager);

    }

    private PagerAdapter initAdapter() {
        return new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Every tab title is a single dot, so the indicator shows dots instead of page
                // names.
                return "·";
            }
        };
    }

    private void initFragments() {
        mFragmentList = new ArrayList<GuideFragment>();

        for (int layoutId : mLayoutArray) {
            mFragmentList.add(new GuideFragment().setBgId(layoutId));
        }
        mFragmentList.get(mFragmentList.size() - 1).setIsLastFragment(true);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_guide;
    }
}
