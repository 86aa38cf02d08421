package com.bratelin.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.TextUtils;

import com.bratelin.BuildConfig;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NotificationHelper;
import com.bratelin.config.AppConstants;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.MobileBind;
import com.bratelin.tools.HBActivityManager;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.igexin.sdk.PushManager;
import com.jalsalio.sdk.Podio;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.inner.InnerAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;

/**
 * The application: starts the image pipeline, the API client, the database and crash reports,
 * and holds the shared settings, fonts and WeChat handle.
 */
public class App extends Application {

	public static final boolean DEVELOPER_MODE = BuildConfig.IS_DEVELOPER_MODE;

	private static App sInstance;

	private BratelinSettings mSettings;
	private BratelinGlobalSettings mGlobalSettings;
	private IWXAPI mWxApi;
	private Typeface mIconTypeface;
	private Intent mWxIntent;

	public static App getInstance() {
		return sInstance;
	}

	public static Context getAppContext() {
		return sInstance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mSettings = new BratelinSettings(this);
		mGlobalSettings = new BratelinGlobalSettings(this);
		HBUtils.initDeviceInfo(this);
		Fresco.initialize(this);
		CrashReport.initCrashReport(this);
		// Bugly sets its context as it starts, which it doesn't without the product's app id; the screens read it
		InnerAPI.context = this;
		DBManager.getInstance();
		// The client at AppConstants.API_URL, with the stored session's token
		Podio.setup(this);
	}

	/**
	 * Unbinds the push client id, signs the user out and shows the login screen, closing the other screens.
	 */
	public static void exitApp(Activity activity) {
		SharedPreferenceUtil.getInstance().putString("notice", null);
		String clientId = PushManager.getInstance().getClientid(activity);
		if (!TextUtils.isEmpty(clientId)) {
			MobileBind mobileBind = new MobileBind();
			mobileBind.setClientId(clientId);
			Bratelin.mobileHelper.unbindClientId(mobileBind);
		}
		AuthorizationManager.getInstance().logout();
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		HBActivityManager.getInstance().closeAllActivity();
		NotificationHelper.clearAllNotification(activity);
		activity.finish();
	}

	public BratelinSettings getSettings() {
		return mSettings;
	}

	public BratelinGlobalSettings getGlobalSettings() {
		return mGlobalSettings;
	}

	/** The icon font of the icon texts, loaded once from assets; the app, attachment and common icons share it. */
	public Typeface getCommnonTypeface() {
		if (mIconTypeface == null) {
			mIconTypeface = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
		}
		return mIconTypeface;
	}

	public Typeface getAppTypeface() {
		return getCommnonTypeface();
	}

	public Typeface getAttachTypeface() {
		return getCommnonTypeface();
	}

	public IWXAPI getWxApi() {
		if (mWxApi == null) {
			mWxApi = WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID, true);
			mWxApi.registerApp(AppConstants.WX_APP_ID);
		}
		return mWxApi;
	}

	/** The intent WeChat returned with, kept until the login screen reads it. */
	public Intent getWxIntent() {
		return mWxIntent;
	}

	public void setWxIntent(Intent wxIntent) {
		mWxIntent = wxIntent;
	}

	public String getChannelName() {
		return AnalyticsConfig.getChannel(this);
	}

	/** The Android ID, sent as the device key. */
	public String getDeviceId_2() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public Bitmap getAppIcon() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	}

	public Bitmap getAppIconForWxMoment() {
		return getAppIcon();
	}
}
