/*
 * Full-screen pager for browsing a list of screenshot image URIs, starting at a given index. The
 * list and index arrive in an intent bundle. They build the pager adapter and a row of dot
 * indicators, one per image, shown only when there are two or more. Each page inflates a
 * PhotoView, loads its bitmap through xUtils BitmapUtils and scales it to the screen once it
 * arrives. Page changes update both the selected dot and currentIndex. Tapping a loaded image
 * closes the activity.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.photo.ui.HackyViewPager;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.DotView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class MarketScreenShotActivity extends Activity {

	/**
	 * Both keys are looked up in the bundle stored under "extra_key_data" in the launching intent.
	 */
	public static final String KEY_IMAGES_LIST = "KEY_IMAGES_LIST";
	public static final String KEY_IMAGE_INDEX = "KEY_IMAGE_INDEX";

	private HackyViewPager mViewPager;
	private ArrayList<String> imagesList;
	/**
	 * Index of the page being shown; it starts from the intent value and follows onPageSelected
	 * afterwards.
	 */
	private int currentIndex = 0;
	private LinearLayout dotViewsLinearLayout;
	private BitmapUtils bitmapUtil;

	/**
	 * 页面滑动监听器
	 */
	private ViewPager.OnPageChangeListener onPageChangListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pagePosition) {
			// Dots are updated before currentIndex changes, so both always describe the same page.
			setDotViewSelected(pagePosition);
			currentIndex = pagePosition;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		initData();
		initViewPager();
		initDotViews();
		// Pages read bitmapUtil in instantiateItem, so it has to exist before the pager creates
		// its first page.
		bitmapUtil = new BitmapUtils(this, Config.SDCARD_DOWNLOAD_PATH);
	}

	/**
	 * 初始化圆点
	 */
	private void initDotViews() {
		dotViewsLinearLayout = (LinearLayout) findViewById(R.id.ll_dotViews);
		if (!HBUtils.isEmpty(imagesList)) {
			// Dot sizes and margin are raw pixels, not dp.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.leftMargin = 10;
			// For example, three images with index 1 give three dots, and the second one is
			// selected below.
			if (imagesList.size() > 1) {
				dotViewsLinearLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < imagesList.size(); i++) {
					DotView dotView = new DotView(this);
					dotView.setLayoutParams(lp);
					dotView.setSelected(false);
					dotViewsLinearLayout.addView(dotView);
				}
			} else {
				dotViewsLinearLayout.setVisibility(View.GONE);
			}
			// no dots exist for a single image
			View selectedDot = dotViewsLinearLayout.getChildAt(currentIndex);
			if (selectedDot != null) {
				selectedDot.setSelected(true);
			}
		}
	}

	private void initData() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getBundleExtra("extra_key_data");
			if (bundle != null) {
				// Without the bundle, imagesList stays null and currentIndex stays 0, which leaves
				// an empty pager with no dots. A missing index key reads as 0.
				imagesList = (ArrayList<String>) bundle.getSerializable(KEY_IMAGES_LIST);
				currentIndex = bundle.getInt(KEY_IMAGE_INDEX);
			}
		}

	}

	private void initViewPager() {
		mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyPagerAdapter(imagesList));
		mViewPager.setOnPageChangeListener(onPageChangListener);
		// The jump to the starting page runs 200 ms later. If that page differs from page 0,
		// onPageSelected fires and moves the dot selection to it.
		mViewPager.postDelayed(new Runnable() {

			@Override
			public void run() {
				mViewPager.setCurrentItem(currentIndex);
			}
		}, 200);

	}

	private void setDotViewSelected(int pagePosition) {
		int count = dotViewsLinearLayout.getChildCount();
		// Exactly one dot ends up selected. A position outside the dot range clears them all.
		for (int i = 0; i < count; i++) {
			if (pagePosition == i) {
				dotViewsLinearLayout.getChildAt(i).setSelected(true);
			} else {
				dotViewsLinearLayout.getChildAt(i).setSelected(false);
			}
		}
	}

	/**
	 * viewPager adapter
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<String> images;
		private SparseArray<View> mViews;
		long lastClickTime = 0;

		public MyPagerAdapter(List<String> images) {
			this.images = images;
			// The initial capacity follows the image count; a null list gives zero pages.
			mViews = new SparseArray<View>(images == null ? 0 : images.size());
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageView = null;

			// Each page inflates its own layout, and the progress bar stays visible until the
			// bitmap arrives.
			RelativeLayout parent = (RelativeLayout) getLayoutInflater().inflate(R.layout.adapter_item_gallery_image, null);
			final PhotoView image = (PhotoView) parent.findViewById(R.id.myPhotoView);
			final ProgressBar progressBar = (ProgressBar) parent.findViewById(R.id.mProgressBar);
			bitmapUtil.display(image, images.get(position), new BitmapLoadCallBack<PhotoView>() {

				@Override
				public void onLoadCompleted(PhotoView photoView, String uri, Bitmap bitmap, BitmapDisplayConfig displayConfig, BitmapLoadFrom loadFrom) {
					progressBar.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
					image.setImageBitmap(scale(bitmap));
					// The tap-to-close listener is attached only after a successful load, so
					// images that are still loading or that failed do not react to taps.
					image.setOnClickListener(onImageClickListener);
				}

				@Override
				public void onLoadFailed(PhotoView photoView, String uri, Drawable drawable) {

				}
				
				// Fits the longer bitmap side to the matching screen side. A 1000×500 bitmap on a
				// 720×1280 screen gives scale 720/1000 = 0.72, producing 720×360. A 500×1000
				// bitmap gives 1280/1000 = 1.28.
				private Bitmap scale(Bitmap bitmap) {
					float width = bitmap.getHeight();
					float height = bitmap.getWidth();
					float scale;
					if (height > width) {
						scale = ((float) HBUtils.getScreenWidth(MarketScreenShotActivity.this)) / height;
					} else
						scale = ((float) HBUtils.getScreenHeight(MarketScreenShotActivity.this)) / width;
					Matrix matrix = new Matrix();

					matrix.postScale(scale, scale);
					return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			});
			imageView = parent;
			// The view is kept by position so destroyItem can remove the same view later, and so
			// the returned key is the view itself.
			mViews.put(position, imageView);
			container.addView(imageView);
			return mViews.get(position);
		}

		private View.OnTouchListener onTouchFinishListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return false;
			}
		};

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, so identity comparison is enough.
			return view == object;
		}

		View.OnClickListener onImageClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}
}
