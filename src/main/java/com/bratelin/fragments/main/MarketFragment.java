/*
 * Hosts the market web page in an ExWebView and turns requests from that page into installs. The
 * page is loaded from the downloaded local file once the activity is created, and it is reloaded
 * when the download service reports a finished download; a progress dialog covers the download
 * while the fragment is visible. The fragment registers with JSMessageHandler as the observer of
 * its web view. Page actions that arrive while it is resumed start either a direct package install
 * or an application lookup followed by an app install, both through MarketInstallService. A
 * successful install is passed to the host activity so it can switch to the work-space tab.
 */
package com.bratelin.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.enums.InstallMode;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.core.JSBridgeWebViewClient;
import com.bratelin.jsbridge.observer.IJSMessageObserver;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.model3.Entity;
import com.bratelin.model3.MarketInstallObject;
import com.bratelin.service.MarketDownloadService;
import com.bratelin.service.MarketInstallService;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.dialog.ChoseSpaceBottomSheetDialog;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;
import com.jalsalio.sdk.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Market tab: shows the locally stored market page (MARKET_LOCAL_PATH) in a web view
 * and reloads it once a new version of the page has been downloaded.
 * */
public class MarketFragment extends BaseFragment implements MarketDownloadService.OnMarketDownLoadListener,IJSMessageObserver,MarketInstallService.OnInstallSucceedListener{
	
	/**
	 * Built from the download service's local file path plus a query string; onActivityCreated and
	 * onDownloadFinished both load exactly this URL.
	 */
	public static final String MARKET_LOCAL_PATH = "file:/" + MarketDownloadService.MARKET_FILE_LOCAL_PATH
			+ "?token=YOUR_MARKET_TOKEN";
	
	public static final int REQ_CODE_CHOSE_SPACE = 1000;
	
	/**
	 * Compared with the error code given to the web view's error listener; only this code is
	 * logged, and other errors are ignored.
	 */
	public static final int ERR_FILE_NOT_FOUND = -1;
	
	private ExWebView mExWebView;
	
	/**declare a boolean variable to help decide whether fragment is visible for operations*/
	boolean isVisible = false;
	
	private ChoseSpaceBottomSheetDialog dialog;
	
	/**
	 * Set from the page's INSTALL_APPLICATION action and parsed later, as an int for the lookup
	 * and as a long for the install data, so it must hold a numeric string.
	 */
	private String mApplicationId;
	
	private boolean isInstallRunning = false;
	
	/**
	 * The host activity must implement this, because onAppInstallSucceed casts getActivity() to it
	 * without a check.
	 */
	public interface OnMainTabSelectedListener {
		
		public void onMainTabSelected(MainActivity.MainTabEnum sid,MarketInstallObject alertExtParams,int installMode);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_market;
	}

	@Override
	protected void initView(View rootView,LayoutInflater inflater) {
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
		toolbar.setTitle(R.string.market);
		LogUtil.d(TAG, "onCreateView: ");
		mExWebView = (ExWebView) rootView.findViewById(R.id.exwebView_market);
		// Pairs this observer with this web view in the shared handler; onDestroy removes the same
		// pair, and onPause and onResume forward to the handler in between.
		JSMessageHandler.getInstance().add(this, mExWebView);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		LogUtil.d(TAG, "onAttach: ");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "onActivityCreated: load url = " + MARKET_LOCAL_PATH);
		mExWebView.loadUrl(MARKET_LOCAL_PATH);
		mExWebView.getWebViewClient_2().setOnReceivedErrorListener(new JSBridgeWebViewClient.OnReceivedErrorListener() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if(ERR_FILE_NOT_FOUND == errorCode){
					LogUtil.d(TAG, "onReceivedError: ");
				}
			}
		});
	}

	
	@Override
	public void onDownloadStart() {
		// Calls Fragment.isVisible() rather than reading the isVisible field, so the dialog
		// appears only while the fragment is added and shown.
		if (isVisible()) {
			DialogShow.showRoundProcessDialog(getActivity(), "页面升级中...");
		}
	}

	@Override
	public synchronized void onDownloadFinished() {
		DialogShow.closeDialog();
		// Posting to the web view runs the reload on the view's UI thread, after the progress
		// dialog has been closed.
		mExWebView.post(new Runnable() {
			@Override
			public void run() {
				mExWebView.loadUrl(MARKET_LOCAL_PATH);
			}
		});
	}

	@Override
	public void onDownloadError() {
		DialogShow.closeDialog();
	}

	@Override
	public void onPause() {
		LogUtil.d(TAG, "onPause: ");
		JSMessageHandler.getInstance().onPause(this);
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onResume() {
		LogUtil.d(TAG, "onResume: ");
		JSMessageHandler.getInstance().onResume(this);
		super.onResume();
		isVisible = true;
	}

	@Override
	public void onActionReceived(ExWebView webView, BridgeAction action, JSONObject param) {
		// The flag is true only between onResume and onPause, so actions from the page that arrive
		// while the fragment is paused are dropped.
		if (isVisible) {
			/*some operations already available when fragment is visible*/
			LogUtil.d(TAG, "onActionReceived: action =" + action + " , param = " + param);
			try {	
				switch (action) {
				case INSTALL_APPLICATION:
					// A missing key throws JSONException, which the catch below swallows, so the
					// action ends without a lookup or an install.
					mApplicationId = param.getString("application_id");
					getApplicationInfo();
					break;
				case INSTALL_PACKAGE:
					// Package installs need no lookup and go straight to MarketInstallService in
					// TABLE mode, with this fragment as the success listener.
					String mPackageId = param.getString("package_id");
					MarketInstallService.getInstance().setContext(getActivity()).mode(InstallMode.TABLE)
						.data(new MarketInstallObject(mPackageId)).setOnMarketInstallListener(this).install();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
			}
		}
	}

	
	private void getApplicationInfo(){
		// An open dialog blocks a second lookup, so repeated INSTALL_APPLICATION actions do
		// nothing while the progress dialog is still up.
		if (!DialogShow.isShowing()) {
			DialogShow.showRoundProcessDialog(getActivity(), "正在读取应用信息...");
			Bratelin.storeHelper.getApplication(Integer.parseInt(mApplicationId), new NetDataLoaderCallback<Entity>() {
				
				@Override
				public void onLoadDataFinished(Entity applicationInfo) {
					DialogShow.closeDialog();
					LogUtil.d(TAG, "Application info : " + JsonParser.toJson(applicationInfo));
					// Only applications whose install type is "all" are installed; for any other
					// type the dialog is closed and nothing else happens.
					if ("all".equals(applicationInfo.getInstallType())) {
						startMarketInstallService(applicationInfo);
					}
				}
				
				private void startMarketInstallService(Entity applicationInfo) {
					MarketInstallService.getInstance().setContext(getActivity()).mode(InstallMode.APP)
						.data(new MarketInstallObject(Long.parseLong(mApplicationId),applicationInfo)).setOnMarketInstallListener(MarketFragment.this).install();
				}
			}, new ErrorListener() {
				
				@Override
				public void onErrorOccured(HBException e) {
					// A failed lookup closes the progress dialog, clears isInstallRunning and
					// shows the error message as a toast.
					DialogShow.closeDialog();
					isInstallRunning = false;
					HBToast.showToast(e.getMessage());
				}
			});
		}
	}
	
	private void openSpaceChoiceDialog(Entity applicationInfo) {
		if (null == dialog) {
			dialog = new ChoseSpaceBottomSheetDialog(getActivity());
		}
		dialog.setInstallMode(InstallMode.APP);
		dialog.setApplicationInfo(applicationInfo);
		dialog.setOnInstallSucceedListener(this);
		dialog.show();
	}
	
	@Override
	public void onWebViewInitDone(ExWebView exWebView, String callbackString, JSONObject param) {

	}

	@Override
	public void onBroadCastReceived(JSONObject param) {

	}
	
	/**
	 * Passes the installed data and the install type to the host activity, with TAB_WORK_SPACE as
	 * the tab to select.
	 */
	@Override
	public void onAppInstallSucceed(MarketInstallObject data, int installType) {
		((OnMainTabSelectedListener) getActivity()).onMainTabSelected(MainActivity.MainTabEnum.TAB_WORK_SPACE, data, installType);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		JSMessageHandler.getInstance().remove(this, mExWebView);
	}
}
