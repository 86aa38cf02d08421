/*
 * Full-screen pager over a list of ImageValue objects passed as a serializable extra, with a
 * "current / total" indicator and a toolbar that the page fragments toggle. Each page is an
 * ImageDetailFragment built on demand by the state adapter. The adapter also records each image's
 * large link and file id in the static caches map, which onDestroy clears. The start page comes
 * from the intent, and the saved position takes over after recreation.
 */
package com.bratelin.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.photo.ui.HackyViewPager;
import com.bratelin.photo.ui.ImageDetailFragment;
import com.jalsalio.sdk.domain.field.value.ImageValue;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagePagerActivity extends ActionBarActivity implements ImageDetailFragment.ToolBarDismssListener {

	public final static String FROM_KEY = "ImagePagerActivity";

    /**
     * Static, so it is shared by every instance. getItem fills it from large link to file id as
     * pages are built, and onDestroy empties it.
     */
    public static HashMap<String,String> caches = new HashMap<String,String>();
			
    private final static String STATE_POSITION = "STATE_POSITION";

    private HackyViewPager      mPager;
    private int                 pagerPosition;

    public static final String EXTRA_DATA     = "DATA";
    public static final String EXTRA_FIELDID = "fieldId";

    private ArrayList<ImageValue> mData = new ArrayList<ImageValue>();
    private TextView mTextView;
    private RelativeLayout mToolView;
    
    private int fieldId;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // The translucent status bar is applied only on the two KitKat API levels.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
            || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
        	setTranslucentStatus(true);
        }
        // The start page is read from the EXTRA_FIELDID key, the same value later stored in
        // fieldId, with default 0.
        pagerPosition = getIntent().getIntExtra(EXTRA_FIELDID, 0);
        // The list must be present, because the loop below and the indicator text dereference it.
        mData = (ArrayList<ImageValue>) getIntent().getSerializableExtra(EXTRA_DATA);
        fieldId = getIntent().getIntExtra(EXTRA_FIELDID, 0);
        ArrayList<String> fileIdList = new ArrayList<String>();
        for (int i = 0; i < mData.size(); i++) {
			fileIdList.add(mData.get(i).getFileId());
		}
        
        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mData);
        mPager.setAdapter(mAdapter);
        mTextView = (TextView) findViewById(R.id.indicator);
        // The indicator is one-based. For example, start index 2 with 5 images passes 3 and 5 to
        // the viewpager_indicator format.
        CharSequence text = getString(R.string.viewpager_indicator, pagerPosition + 1, mData.size());
        mTextView.setText(text);
        mToolView = (RelativeLayout) findViewById(R.id.toolbar);
        
      //init titlebar.
        LinearLayout backview = (LinearLayout) mToolView
                .findViewById(R.id.left_back_view);
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int position) {
            	// The total comes from the adapter's count, which matches mData.size() when the
            	// data is non-null.
            	CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager
            			.getAdapter().getCount());
            	mTextView.setText(text);
            }
        });
        
        // A position saved before recreation overrides the intent's start page.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);
    }


	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags unchanged.
	 */
	protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<ImageValue> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<ImageValue> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of an exception.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            ImageValue imageValue = fileList.get(position);
            final ImageDetailFragment fragment = ImageDetailFragment.newInstance(imageValue);
            fragment.setToolDismissListener(ImagePagerActivity.this);
            // Records the large link and file id each time a page is built.
            // FragmentStatePagerAdapter may rebuild a page, and that only rewrites the same key.
            caches.put(imageValue.getLink().getLarge(), imageValue.getFileId());
            return fragment;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the current page index is stored; onCreate reads it back under STATE_POSITION.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }


	@Override
	public void onToolBarDismiss() {
		// Switches between GONE and VISIBLE. An INVISIBLE toolbar is left as it is.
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
