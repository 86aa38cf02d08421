/*
 * Shows a swipeable gallery of the images passed in the intent, opening at the image whose file id
 * was given. A position indicator, built from the viewpager_indicator string with the 1-based page
 * and the image count, is kept in step with the selected page. Each page is an ImageDetailFragment
 * built by the pager adapter, which also records the image's large link against its file id in a
 * static map that onDestroy empties. Fragments call back to toggle the toolbar, and the current
 * page survives recreation through the saved state.
 */
package com.bratelin.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.photo.ui.HackyViewPager;
import com.bratelin.photo.ui.ImageDetailFragment;
import com.jalsalio.sdk.domain.field.value.ImageValue;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemImageGallaryActivity extends BaseActivity implements
        ImageDetailFragment.ToolBarDismssListener {

    public static final String EXTRA_FIELDID = "fieldId";

    public static final String EXTRA_IMAGE_INDEX_FILEID = "image_fileid";
    public static final String EXTRA_DATA = "DATA";
    public static final String FROM_KEY = "ImagePagerActivity";
    private static final String STATE_POSITION = "STATE_POSITION";
    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    private RelativeLayout mToolView;
    private String fileId;
    /**
     * Shared by every instance: maps each large link to its file id, filled as pages are created
     * and cleared when any instance is destroyed.
     */
    public static HashMap<String, String> caches = new HashMap<String, String>();
    private int fieldId;

    private ArrayList<ImageValue> mData = new ArrayList<ImageValue>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_detail_pager);
        fileId = getIntent().getStringExtra(EXTRA_IMAGE_INDEX_FILEID);
        // The list extra must be present, because the loop below dereferences it.
        mData = (ArrayList<ImageValue>) getIntent().getSerializableExtra(
                EXTRA_DATA);
        fieldId = getIntent().getIntExtra(EXTRA_FIELDID, 0);
        ArrayList<String> fileIdList = new ArrayList<String>();
        for (int i = 0; i < mData.size(); i++) {
            String fileId = mData.get(i).getFileId();
            fileIdList.add(fileId);
        }
        // indexOf returns -1 when the file id is not in the list, and the first image is then
        // used: with ids [a, b] and c requested, the gallery opens at 0.
        pagerPosition = fileIdList.indexOf(fileId);
        if (pagerPosition < 0 && !fileIdList.isEmpty()) {
            pagerPosition = 0;
        }
        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(
                getSupportFragmentManager(), mData);
        mPager.setAdapter(mAdapter);

        indicator = (TextView) findViewById(R.id.indicator);
        // The indicator is 1-based, so position 0 of 5 images yields the arguments 1 and 5.
        CharSequence text = getString(R.string.viewpager_indicator,
                pagerPosition + 1, mData.size());
        indicator.setText(text);
        mToolView = (RelativeLayout) findViewById(R.id.toolbar);
        LinearLayout backview = (LinearLayout) mToolView
                .findViewById(R.id.left_back_view);
        backview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator,
                        position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });

        // A saved position replaces the one taken from the intent; it is applied after the page
        // listener is set.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);

    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<ImageValue> fileList;

        public ImagePagerAdapter(FragmentManager fm,
                ArrayList<ImageValue> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this whenever a page needs a fragment, so the map
            // entry is written each time a page's fragment is created.
            ImageValue imageValue = fileList.get(position);
            ImageDetailFragment fragment = ImageDetailFragment
                    .newInstance(imageValue);
            fragment.setToolDismissListener(ItemImageGallaryActivity.this);
            caches.put(imageValue.getLink().getLarge(), imageValue.getFileId());
            return fragment;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the visible page so that onCreate can reopen it.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public void onToolBarDismiss() {
        // Toggles between GONE and VISIBLE; any other visibility is left unchanged.
        if (mToolView.getVisibility() == View.GONE) {
            mToolView.setVisibility(View.VISIBLE);
        } else if (mToolView.getVisibility() == View.VISIBLE) {
            mToolView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        caches.clear();
    }
}
