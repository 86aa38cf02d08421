/*
 * Shows one market package and installs it into a workspace. onCreate reads the package id and an
 * optional space id from the intent, builds the views and requests the package; when it arrives,
 * the name, HTML description, included-apps grid and a per-platform screenshot gallery are filled
 * in. Tapping install either installs straight into the known space or loads all spaces, keeps
 * those whose rights contain "update", and then opens a space chooser or offers to create a space.
 * The install runs through BratelinIntentService and reports to a listener that is registered only
 * between onResume and onPause. On success, a two-second countdown thread posts to a Handler,
 * which then leaves for the space screen.
 */
package com.bratelin.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.SingleFormAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.enums.InstallState;
import com.bratelin.model2.MarketCategoryGroup;
import com.bratelin.model2.MarketCategoryGroup.Package;
import com.bratelin.model2.PlatformImage;
import com.bratelin.model2.PlatformImage.Platform;
import com.bratelin.model2.Space;
import com.bratelin.model2.Table;
import com.bratelin.service.BratelinIntentService;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.IntentUtils;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.dialog.ChoseSpaceDialogActivity;
import com.bratelin.view.CategoryGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MarketPackageDetailActivity extends BaseActivity implements OnClickListener {

	public static final String TAG = MarketPackageDetailActivity.class.getSimpleName();

	/**
	 * Intent extra keys read by initIntentData; a missing extra reads as 0, which the class treats
	 * as "not given".
	 */
	public static final String KEY_PACKAGE_ID = "KEY_PACKAGE_ID";
	public static final String KEY_SPACE_ID = "KEY_SPACE_ID";

	private TextView mFormTitleTextView;
	private TextView mFormContentTextView;
	private View mInstallView;
	private TextView installButton;
	private CategoryGridView mFormIncludedGridView;
	private SingleFormAdapter mGridViewAdapter;

	private MarketCategoryGroup.Package mPackage;

	private int packageId;
	private int mSpaceId;
	private ProgressBar mInstallProgressBar;

	/**
	 * True when the caller passed a non-zero space id; jumpToSpaceActivity then just returns
	 * RESULT_OK instead of opening the space.
	 */
	private boolean mFromSpace;

	/**
	 * Request code for the space chooser; onActivityResult matches on it to pick up the chosen
	 * space id.
	 */
	public static final int REQ_CODE_CHOSE_SPACE = 24;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_form_details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: the intent data must be read before requestData uses packageId, and the
		// views must exist before the package callback fills them.
		initToolbar();

		initIntentData();

		initViews();

		requestData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so install results reach this screen only while
		// it is in the foreground.
		BratelinIntentService.registerDataLoadCallBack(this, onInstallLoadListener);
	}

	private void initToolbar() {
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation reports RESULT_CANCELED, unlike a completed install, which
				// finishes with RESULT_OK.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		setTitle(R.string.title_activity_form_details);
	}

	private void initViews() {
		mFormTitleTextView = (TextView) findViewById(R.id.tv_form_details_title);
		mFormContentTextView = (TextView) findViewById(R.id.tv_form_details_content);
		mInstallView = findViewById(R.id.view_form_details_install);
		installButton = (TextView) findViewById(R.id.tv_form_install);
		mInstallView.setOnClickListener(this);
		mFormIncludedGridView = (CategoryGridView) findViewById(R.id.gv_form_details_included_forms);
		mInstallProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mFormIncludedGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.market_detail_gridview_vertical_span));
		mGalleryLinearlayout = (LinearLayout) findViewById(R.id.ll_gallery);
	}

	/**
	 * Called from resultListener once the network copy of the package arrives. The screenshot URL
	 * list is built from the same list and order as the gallery, so each image's tag index also
	 * indexes imageUrls.
	 */
	private void setData(Package mPackage) {
		mFormTitleTextView.setText(mPackage.getName());

		// desc
		if ((mPackage.getDescription() != null) && !TextUtils.isEmpty(mPackage.getDescription())) {
			mFormContentTextView.setText(Html.fromHtml(mPackage.getDescription()));
		}

		// package included forms
		mGridViewAdapter = new SingleFormAdapter(MarketPackageDetailActivity.this);
		mFormIncludedGridView.setAdapter(mGridViewAdapter);
		mGridViewAdapter.setData(mPackage.getApps());

		List<PlatformImage> platformImages = prepareGalleryImages(mPackage.getAndroid_images(), mPackage.getIos_images(),
				mPackage.getWeb_images());
		prepareImageUrlList(platformImages);

		fillInGallery(platformImages);
	}

	/**
	 * 准备图片url列表
	 * 
	 * @param platformImages
	 */
	private void prepareImageUrlList(List<PlatformImage> platformImages) {
		// Appends rather than replaces, so imageUrls ends in Android, iOS, web order, matching the
		// gallery tags 0..n-1.
		for (PlatformImage platformImage : platformImages) {
			imageUrls.add(platformImage.getImageUrl());
		}
	}

	// ======================================================Gallery

	private LinearLayout mGalleryLinearlayout;
	/**
	 * Target gallery height in pixels, computed once when the class loads. scale() fits every
	 * screenshot to it.
	 */
	private final static int galleryHeight = HBUtils.dipToPx(390);

	/**
	 * Takes only the first image of each platform, so the result has zero to three entries in
	 * Android, iOS, web order. A null or empty platform list is skipped; HBUtils.isEmpty is used
	 * as a combined null/empty test.
	 */
	private List<PlatformImage> prepareGalleryImages(List<String> android_images,
			List<String> ios_images, List<String> web_images) {
		List<PlatformImage> pis = new ArrayList<PlatformImage>(3);
		if (!HBUtils.isEmpty(android_images)) {
			pis.add(new PlatformImage(Platform.ANDROID, android_images.get(0)));
		}
		if (!HBUtils.isEmpty(ios_images)) {
			pis.add(new PlatformImage(Platform.IOS, ios_images.get(0)));
		}
		if (!HBUtils.isEmpty(web_images)) {
			pis.add(new PlatformImage(Platform.WEB, web_images.get(0)));
		}

		return pis;
	}

	/**
	 * 动态加载gallery图片
	 * 
	 * @param platformImages
	 */
	private void fillInGallery(List<PlatformImage> platformImages) {
		// With no images nothing is cleared or added, so the gallery keeps whatever the layout
		// already holds.
		if (!HBUtils.isEmpty(platformImages)) {
			if (mGalleryLinearlayout != null) {
				mGalleryLinearlayout.removeAllViews();
			}
			/**
			 * 使用xUtils加载图片
			 */
			BitmapUtils bitmapUtils = new BitmapUtils(MarketPackageDetailActivity.this, Config.SDCARD_CACHE_FILE_PATH);
			// Each entry inflates its own frame. The image area stays hidden and the progress bar
			// shows until that bitmap finishes loading, and the image is tagged with its index for
			// the click listener.
			for (int i = 0; i < platformImages.size(); i++) {
				final PlatformImage platformImage = platformImages.get(i);
				FrameLayout galleryParentLayout = (FrameLayout) LayoutInflater.from(MarketPackageDetailActivity.this)
						.inflate(R.layout.layout_form_gallery, null);
				final FrameLayout imageFrameLayout = (FrameLayout) galleryParentLayout.findViewById(R.id.fl_image);
				imageFrameLayout.setVisibility(View.GONE);
				final ProgressBar progressbar = (ProgressBar) galleryParentLayout.findViewById(R.id.progressbar_gallery);
				TextView title = (TextView) galleryParentLayout.findViewById(R.id.title);
				title.setText(platformImage.getPlatform().getName());
				title.setBackgroundResource(platformImage.getPlatform().getBackground());
				final ImageView image = (ImageView) galleryParentLayout.findViewById(R.id.image);
				image.setTag(i);
				bitmapUtils.display(image, platformImage.getImageUrl(), new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
					}

					@Override
					public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig displayConfig, BitmapLoadFrom loadFrom) {
						progressbar.setVisibility(View.GONE);
						imageFrameLayout.setVisibility(View.VISIBLE);
						image.setImageBitmap(scale(bitmap));
					}

				});
				image.setOnClickListener(onGalleryImageClickListener);

				mGalleryLinearlayout.addView(galleryParentLayout);
			}
		}
	}

	/**
	 * Uses one factor for both axes, so the aspect ratio is kept and only the height is pinned.
	 * Example: if galleryHeight is 780 px, a 600x1200 bitmap gets factor 0.65 and becomes 390x780.
	 */
	private Bitmap scale(Bitmap bitmap) {
		int height = bitmap.getHeight();
		float scaleWidth = ((float) galleryHeight) / height;

		Matrix matrix = new Matrix();
		// 设置缩放的比例
		matrix.postScale(scaleWidth, scaleWidth);

		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return resizeBmp;
	}

	private View.OnClickListener onGalleryImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in fillInGallery is the image's position, which lines up with imageUrls
			// because both were built from the same list in the same order.
			int pos = (Integer) v.getTag();
			Bundle data = new Bundle();
			data.putInt("KEY_IMAGE_INDEX", pos);
			data.putSerializable("KEY_IMAGES_LIST", imageUrls);
			IntentUtils.jumpToActivityWithData(MarketPackageDetailActivity.this, MarketScreenShotActivity.class, data);
		}
	};

	private final ArrayList<String> imageUrls = new ArrayList<String>(3);

	/**
	 * 请求并更新UI
	 */
	private void requestData() {
		// Shows the loading view until resultListener hides it or errorListener switches to the
		// empty view.
		showLoadingView();
		Bratelin.marketkHelper.getPackage(packageId, resultListener, errorListener);
	}

	/**
	 * Handles the cached space list after an install click with no known space. An empty list, or
	 * a list where no space grants "update", leads to the create-space dialog; otherwise the
	 * chooser opens and its answer arrives in onActivityResult.
	 */
	private CacheDataLoaderCallback<List<Space>> ondataLoadFinishedListener = new CacheDataLoaderCallback<List<Space>>() {
		@Override
		public void onLoadCacheFinished(List<Space> data) {
			if (HBUtils.isEmpty(data)) {
				// 没有工作区，则让用户用包名创建一个
				createWorkspace();
			} else {
				// 有工作区，让用户选择安装到哪个工作区

				//魔板只能安装到自己创建的，管理员，拥有者的工作区
			  List<Space> list=new ArrayList<Space>();
			  for (int i = 0; i <data.size(); i++) {
			    Space space =data.get(i);
				
				 // Only spaces whose rights include "update" count as install targets.
				 if(space.getRights().contains("update"))
			     {
					 list.add(space);
			     }
			   
			   }			  
	   
			   
			  if(HBUtils.isEmpty(list))
			  {
				  createWorkspace();
			  	}
			   else{
				   Intent intent = new Intent();
					IntentUtils.jumpToActivityForResult(MarketPackageDetailActivity.this,
							ChoseSpaceDialogActivity.class, REQ_CODE_CHOSE_SPACE, intent);
			   }
			}
		}
	};

	/**
	 * Only the network result is used; the cached callback is left empty, so the screen stays in
	 * its loading state until fresh data comes back.
	 */
	private DataLoaderCallback<Package> resultListener = new DataLoaderCallback<Package>() {

		@Override
		public void onLoadCacheFinished(Package result) {
		}

		@Override
		public void onLoadDataFinished(Package data) {
			setHidenEmptyView();
			mPackage = data;
			// A null package hides the loading view but leaves the fields unfilled.
			if (mPackage != null) {
				setData(mPackage);
			}
		}
	};

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException e) {
			// Switches to the empty view first, then shows the error text if there is one.
			setEmptyView();
			if (e != null) {
				show(e.getMessage());
			}
		}
	};

	/**
	 * 初始化所需数据
	 */
	private void initIntentData() {
		if (getIntent() != null) {
			packageId = getIntent().getIntExtra(KEY_PACKAGE_ID, 0);
			mSpaceId = getIntent().getIntExtra(KEY_SPACE_ID, 0);
			// A non-zero id means the caller already chose the target space, so onClick will
			// install without asking.
			if (mSpaceId != 0) {
				mFromSpace = true;
			}
			HBDebug.v("dev", "packageId:" + packageId + " " + mSpaceId);
		}

	}

	@Override
	public void onClick(View v) {
		// mSpaceId may come from the intent, the chooser or a newly created space. After a failed
		// install the button is re-enabled and a retry goes straight to that same space.
		if (v == mInstallView) {
			insertEventLog("v4_app_install_from_market");
			if (mSpaceId != 0) {
				installFormPackage(mSpaceId);
			} else {
				Bratelin.spaceHelper.asyncQueryAllSpaces(ondataLoadFinishedListener);
			}
		}

	}

	private void createWorkspace() {
		View editContainer = getLayoutInflater().inflate(R.layout.create_space, null);
		final EditText editText = (EditText) editContainer.findViewById(R.id.et_space_name);
		((TextView) editContainer.findViewById(R.id.tv_remark)).setVisibility(View.VISIBLE);

		HBUtils.getDialogBuilder(MarketPackageDetailActivity.this)
				.setTitle(getString(R.string.title_create_space)).setView(editContainer)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty name shows a toast and no space is created.
						if (editText.getText().toString().isEmpty()) {
							ToastUtil.showToast(MarketPackageDetailActivity.this, getString(R.string.empty_input),
									Toast.LENGTH_SHORT);
							return;
						}
						NetDataLoaderCallback<Space> createCallback = new NetDataLoaderCallback<Space>() {

							@Override
							public void onLoadDataFinished(Space data) {
								// Marks the space as new for SpaceActivity and remembers its id,
								// so jumpToSpaceActivity can look it up after the install.
								mIsCreatedSpace = true;
								mSpaceId = data.getSpaceId();
								installFormPackage(data.getSpaceId());
							}

						};
						ErrorListener errorListener = new ErrorListener() {
							@Override
							public void onErrorOccured(HBException e) {
								ToastUtil.showToast(MarketPackageDetailActivity.this, e.getMessage(),
										Toast.LENGTH_SHORT);
							}
						};
						Bratelin.spaceHelper.create(editText.getText().toString(), createCallback, errorListener);
					}
				}).create().show();
	}

	private void installFormPackage(long spaceId) {
		// The button is disabled before the service starts, so a second tap cannot queue another
		// install while this one runs.
		updateInstallButtonState(InstallState.INSTALLING);
		BratelinIntentService.startActionInstallPackage(this, spaceId, packageId);
	}

	public static final int INSTALL_BUTTON_OK = 1;

	@SuppressLint("NewApi")
	private void updateInstallButtonState(InstallState state) {
		// NOT_INSTALL re-enables the button after a failure. INSTALLING disables it and shows
		// progress. INSTALLED starts the countdown and shows the installed text formatted with 2,
		// the countdown's starting value.
		switch (state) {
		case NOT_INSTALL:
			installButton.setText(R.string.install);
			mInstallView.setBackgroundResource(R.drawable.btn_bg_blue_selector_market);
			mInstallView.setEnabled(true);
			mInstallProgressBar.setVisibility(View.GONE);
			break;
		case INSTALLING:
			installButton.setText(R.string.installing);
			installButton.setEnabled(false);
			mInstallView.setEnabled(false);
			mInstallView.setBackgroundResource(R.drawable.btn_bg_blue_disabled_market);
			mInstallProgressBar.setVisibility(View.VISIBLE);
			break;
		case INSTALLED:
			new InstallButtonThread().start();
			installButton.setText(getString(R.string.installed, 2));
			installButton.setEnabled(false);
			mInstallView.setBackgroundResource(R.drawable.btn_bg_blue_disabled_market);
			 installButton.setCompoundDrawablesWithIntrinsicBounds( 
                     getResources().getDrawable(R.drawable.ic_ok), null, null, null); 
			mInstallView.setEnabled(false);
			mInstallProgressBar.setVisibility(View.GONE);
			break;
		}
	}

	private void jumpToSpaceActivity() {
		// When opened from a space, the caller is already that space's screen, so finishing with
		// RESULT_OK is enough.
		if (mFromSpace) {
			setResult(RESULT_OK);
			finish();
		} else {

			// Looks up the cached space. If none is found, only its id is passed and SpaceActivity
			// gets "intentSpaceId" instead of "intentSpace".
			Bratelin.spaceHelper.asyncQuerySpaceById(mSpaceId, new CacheDataLoaderCallback<Space>() {

				@Override
				public void onLoadCacheFinished(final Space object) {

					// Opens SpaceActivity after a 300 ms delay posted on the install view, then
					// finishes this screen with RESULT_OK.
					mInstallView.postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(MarketPackageDetailActivity.this, SpaceActivity.class);
							if (object == null) {
								intent.putExtra("intentSpaceId", mSpaceId);
							} else {
								intent.putExtra("intentSpace", object);
							}

							intent.putExtra("isCreatedSpace", mIsCreatedSpace);

							startActivity(intent);
							setResult(RESULT_OK);
							finish();
						}
					}, 300);
				}
			});

		}
	}

	/**
	 * Set only after a space is created from the dialog; forwarded to SpaceActivity as
	 * "isCreatedSpace".
	 */
	private boolean mIsCreatedSpace = false;

	/**
	 * Created with the activity on the main thread, so countdown messages update the button there.
	 * msg.what carries the seconds left, and 0 triggers the jump to the space screen.
	 */
	private Handler mInstalButtonHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String insallMsg = MarketPackageDetailActivity.this.getString(R.string.installed);
			insallMsg = String.format(insallMsg, msg.what);
			installButton.setText(insallMsg);

			if (msg.what == 0) {
				jumpToSpaceActivity();
			}
		}

	};

	/**
	 * The install outcome from the service. An error or an empty table list restores the install
	 * button; any tables mean success and start the countdown.
	 */
	private BratelinIntentService.OnDataLoadCallBack<List<Table>> onInstallLoadListener = new BratelinIntentService.OnDataLoadCallBack<List<Table>>() {

		@Override
		public void onErrorOccured(HBException e) {
			updateInstallButtonState(InstallState.NOT_INSTALL);
			if (e != null) {
				show(e.getMessage());
			}
		}

		@Override
		public void onLoadCacheFinished(List<Table> data) {

		}

		@Override
		public void onLoadDataFinished(List<Table> data) {
			if (HBUtils.isEmpty(data)) {
				updateInstallButtonState(InstallState.NOT_INSTALL);

				MarketPackageDetailActivity.this.show(R.string.install_failed);
			} else {

				updateInstallButtonState(InstallState.INSTALLED);
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing result intent or a space id of 0 is ignored, leaving the button in its
		// previous state.
		if (requestCode == REQ_CODE_CHOSE_SPACE) {
			if (data != null) {
				long spaceId = data.getLongExtra("KEY_CHOSEN_SPACE_ID", 0);
				if (spaceId != 0) {
					// Stored as int to match mSpaceId, so a later tap or jumpToSpaceActivity uses
					// the chosen space.
					mSpaceId = (int) spaceId;
					installFormPackage(spaceId);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BratelinIntentService.ungisterDataLoadCallBack(this, onInstallLoadListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the handler makes the countdown thread stop sending messages once the screen is
		// destroyed.
		mInstalButtonHandler = null;
	}

	/**
	 * Counts down from 2 to 0, one second per step, posting each new value to
	 * mInstalButtonHandler. For example it sends 1 after about one second and 0 after about two,
	 * and the 0 triggers jumpToSpaceActivity.
	 */
	private class InstallButtonThread implements Runnable {

		private int count = 2;

		@Override
		public void run() {
			while (count > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count--;
				// Reads the field once into a local, so the null check and the send use the same
				// reference even if onDestroy clears the field in between.
				Handler handler = mInstalButtonHandler;
				if (handler != null) {
					handler.sendEmptyMessage(count);
				}
			}
		}

		public void start() {
			new Thread(this).start();
		}

	}
}
