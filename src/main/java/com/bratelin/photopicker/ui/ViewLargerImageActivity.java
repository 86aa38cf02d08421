/*
 * Starters put a list of image paths or URLs and a start index into the intent. onCreate reads
 * them back, builds one zoomable ImageView per page on demand and keeps the title at
 * "position/count". Each page's image loads asynchronously through a BitmapUtils that caches under
 * Config.SDCARD_DOWNLOAD_PATH, and the zoom helper is refreshed once the bitmap arrives. The
 * single-image starter also passes a transition name, so that page can take part in a
 * shared-element animation.
 */
package com.bratelin.photopicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.config.Config;
import com.bratelin.photo.ui.HackyViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen, zoomable images (URLs or local paths) that page sideways from the given index. The
 * title shows the position, e.g. "2/5".
 */
public class ViewLargerImageActivity extends BaseActivity {
    public static final String EXTRA_KEY_IMAGE_LIST = "EXTRA_KEY_IMAGE_LIST";
    public static final String EXTRA_KEY_CURRENT_IMAGE_INDEX = "EXTRA_KEY_CURRENT_IMAGE_INDEX";
    /**
     * Only startForViewSingleImage sets this extra. For other starts it is absent, and pages get a
     * null transition name.
     */
    private static final String EXTRA_KEY_TRANSITION_NAME = "EXTRA_KEY_TRANSITION_NAME";

    private ArrayList<String> mImages;
    private BitmapUtils mBitmapUtils;

    public static void startForGallery(Activity activity, ArrayList<String> images, int viewMode, int index, boolean allowUpdate) {
        activity.startActivity(buildIntent(activity, images, index));
    }

    public static void startForPreview(Activity activity, ArrayList<String> images, int viewMode, int index) {
        activity.startActivity(buildIntent(activity, images, index));
    }

    /**
     * The image grows out of sharedElement, which carries transitionName.
     */
    public static void startForViewSingleImage(Activity activity, String path, View sharedElement, String transitionName) {
        ArrayList<String> images = new ArrayList<>(1);
        images.add(path);
        Intent intent = buildIntent(activity, images, 0);
        intent.putExtra(EXTRA_KEY_TRANSITION_NAME, transitionName);
        // The shared view gets the same name that instantiateItem later puts on the page, so the
        // two views are paired for the animation.
        ViewCompat.setTransitionName(sharedElement, transitionName);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement, transitionName);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    private static Intent buildIntent(Activity activity, ArrayList<String> images, int index) {
        Intent intent = new Intent(activity, ViewLargerImageActivity.class);
        intent.putExtra(EXTRA_KEY_IMAGE_LIST, images);
        intent.putExtra(EXTRA_KEY_CURRENT_IMAGE_INDEX, index);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_view_larger_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle("");
        // The list must be present, because getCount and both title lines call size() on it.
        mImages = getIntent().getStringArrayListExtra(EXTRA_KEY_IMAGE_LIST);
        // Loaded bitmaps are cached on disk under Config.SDCARD_DOWNLOAD_PATH.
        mBitmapUtils = new BitmapUtils(this, Config.SDCARD_DOWNLOAD_PATH);
        HackyViewPager pager = (HackyViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position counts from 0, so the second of five images shows "2/5".
                setTitle((position + 1) + "/" + mImages.size());
            }
        });
        int index = getIntent().getIntExtra(EXTRA_KEY_CURRENT_IMAGE_INDEX, 0);
        // The pager clamps an index past either end to the first or last page.
        pager.setCurrentItem(index);
        // Set by hand because selecting page 0 at start does not change the page, so no selection
        // is dispatched. The title reads the page actually shown, after any clamping.
        setTitle((pager.getCurrentItem() + 1) + "/" + mImages.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, returned as keys from instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // Every page gets the same name, which is only set when there is a single image; that
            // page is the view the shared element animates into.
            ViewCompat.setTransitionName(imageView, getIntent().getStringExtra(EXTRA_KEY_TRANSITION_NAME));
            // The attacher is created before any image is set, so it has to be told to recompute
            // once the bitmap arrives.
            final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mBitmapUtils.display(imageView, mImages.get(position), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    view.setImageBitmap(bitmap);
                    // update() recomputes the zoom matrix for the new drawable; without it the
                    // zoom state would still match the empty view.
                    attacher.update();
                }

                @Override
                public void onLoadFailed(ImageView view, String uri, Drawable drawable) {
                    // A failed load leaves the page blank and shows a message; nothing retries.
                    show(R.string.download_image_failed);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager keeps only pages near the current one, so a far page is rebuilt and
            // reloaded when the user comes back to it.
            container.removeView((View) object);
        }
    }
}
