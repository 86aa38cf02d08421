/*
 * Shared base for the app's screens. onCreate inflates the layout named by getContentViewId,
 * installs a crash handler outside developer mode, and finds an optional toolbar plus an
 * empty/loading/error panel. The setEmptyView, showLoadingView and setErrorView families then
 * switch that panel between states, and the error text's click calls showLoadingView and then
 * onRefresh, so a subclass's onRefresh is its retry path. Lifecycle callbacks keep a static count
 * of started screens, hold the resumed activity in a thread-local, report pages and sessions to
 * MobclickAgent, and on resume may stop the app when a forced update is flagged.
 */
package com.bratelin.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.config.AppConstants;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.tools.AppUpdateUtil;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.MobClickEventManager;
import com.bratelin.tools.MobEventID;
import com.bratelin.view.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements
		SwipeRefreshLayout.OnRefreshListener, MobEventID {

	/**
	 * Built from the runtime subclass name, so each screen logs under its own name.
	 */
	public final String TAG = getClass().getSimpleName() + " --- ";
	/**
	 * Set in onPostResume and removed in onPause, so on the main thread it holds an activity only
	 * between resume and pause. Because it is inheritable, a thread created while it is set starts
	 * with that same activity as its value.
	 */
	public static ThreadLocal<Activity> activityThreadLocal = new InheritableThreadLocal<>();
	/**
	 * Filled lazily by getActionBarToolbar or getActionBarToolbarNoElevation; stays null when the
	 * layout has no toolbar_actionbar.
	 */
	private Toolbar mActionBarToolbar;
	/**
	 * Found by R.id.empty_view, separately from mEmptyView below; either may be missing, so each
	 * use checks for null.
	 */
	private View emptyLayout;
	/**
	 * mEmptyText and mEmptyProgress are used without null checks by the panel methods, so the
	 * layout must contain emptyText and emptyProgress before those methods are called.
	 */
	private TextView mEmptyText;
	private ProgressBar mEmptyProgress;
	private TextView mEmptyIcon;
	private View mEmptyView;
	/**
	 * Static, so one flag serves every subclass. It is true while at least one screen is between
	 * onStart and onStop, counted in startedCount.
	 */
	protected static boolean isRunning = false;
	/**
	 * Worked example: A starts (1), B starts (2), A stops (1), so isRunning stays true until B
	 * also stops (0).
	 */
	private static int startedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HBDebug.v("jeff", TAG + " create");
		// Returning 0 skips inflation here, and the view lookups below then find only what is
		// already set.
		int id = getContentViewId();
		if (id != 0) {
			setContentView(id);
		}
		// Static AppCompat setting, so each create sets the same process-wide value again.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		if (!App.DEVELOPER_MODE) {
			// Screens are matched by simple class name. Every other screen replaces the
			// process-wide default handler with one built from itself, so the handler holds the
			// screen created last.
			if (!getClass().getSimpleName().equals("MainActivity")
					&& !getClass().getSimpleName().equals("WelcomeActivity")) {
				Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
						BaseActivity.this));
			}
		}

		HBDebug.v("jeff", TAG + " create2");
		initActionBar();
		// These lookups need the layout set above; before setContentView they would all return
		// null.
		emptyLayout = findViewById(R.id.empty_view);
		mEmptyView = findViewById(android.R.id.empty);
		mEmptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
		mEmptyText = (TextView) findViewById(R.id.emptyText);
		mEmptyIcon = (TextView) findViewById(R.id.emptyIcon);
		if (mEmptyIcon != null) {
			mEmptyIcon.setTypeface(App.getInstance().getCommnonTypeface());
		}



		if (mEmptyView != null) {
			// Swallow clicks so they don't reach views behind the empty view
			mEmptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
		HBDebug.v("jeff", TAG + " create3");
	}

	/**
	 * Passes no listener, so the back arrow finishes the screen.
	 */
	public void setupToolBar() {
		setupToolBar(null);
	}
	@Override
	protected void onStart() {
		super.onStart();
		startedCount++;
		isRunning = true;
	}
	
	/**
	 * Forwarders to EventLogAgent, one for each number of ids attached to the event.
	 */
	public void insertEventLog(String eventLogId){
		EventLogAgent.insertEventLog(eventLogId);
	}

	public void insertEventLog(String eventLogId,String spaceId){
		EventLogAgent.insertEventLog(eventLogId,spaceId);
	}
	public void insertEventLog(String eventLogId,String spaceId,String appId){
		EventLogAgent.insertEventLog(eventLogId,spaceId,appId);
	}
	public void insertEventLog(String eventLogId,String spaceId,String appId, String itemId){
		EventLogAgent.insertEventLog(eventLogId,spaceId,appId,itemId);
	}
	@Override
	protected void onStop() {
		super.onStop();
		startedCount--;
		// Derived from the count rather than set to false, so stopping one screen while another is
		// still started leaves the flag true.
		isRunning = startedCount > 0;
	}

	/**
	 * getActionBarToolbar also installs the toolbar as the support action bar and resets its
	 * elevation. The toolbar is used without a null check, so the layout must contain
	 * toolbar_actionbar. A null listener makes the navigation click call finish.
	 */
	public void setupToolBar(View.OnClickListener onBackClickListener) {
		Toolbar toolbar = getActionBarToolbar();
		// Copied into a final local so the anonymous listener below can capture it.
		final View.OnClickListener listener = onBackClickListener;
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(view);
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Same navigation wiring as setupToolBar, plus a title read from a string resource.
	 */
	public void initToolBarWithTitle(int title_id,
			View.OnClickListener onBackClickListener) {
		Toolbar toolbar = getActionBarToolbar();
		final View.OnClickListener listener = onBackClickListener;
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(view);
				} else {
					finish();
				}
			}
		});
		setTitle(getString(title_id));
	}

	/**
	 * Takes a custom navigation icon resource in place of ic_up.
	 */
	public void initToolBarWithTitle(int title_id, int iconId,
			View.OnClickListener onBackClickListener) {
		Toolbar toolbar = getActionBarToolbar();
		final View.OnClickListener listener = onBackClickListener;
		toolbar.setNavigationIcon(iconId);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(view);
				} else {
					finish();
				}
			}
		});
		setTitle(getString(title_id));
	}

	/**
	 * Takes the title as ready text; otherwise the same as the resource-id version.
	 */
	public void initToolBarWithTitle(String title_id,
			View.OnClickListener onBackClickListener) {
		Toolbar toolbar = getActionBarToolbar();
		final View.OnClickListener listener = onBackClickListener;
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(view);
				} else {
					finish();
				}
			}
		});
		setTitle(title_id);
	}

	/**
	 * A null listener means the back arrow finishes the screen.
	 */
	public void initToolBarWithTitle(int title_id) {
		initToolBarWithTitle(title_id, null);
	}

	public void initToolBarWithTitle(String title) {
		initToolBarWithTitle(title, null);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after onResume has finished, so the page report and the thread-local entry are made
		// only once the screen is fully resumed.
		MobClickEventManager.onPageDisplay(this);
		activityThreadLocal.set(this);
	}

	/**
	 * Turns on the up arrow only when an action bar already exists at this point. It makes the
	 * status bar translucent on API 19 and 20 only; on API 21 and above nothing is applied here,
	 * and setStatusBarColor covers that range.
	 */
	private void initActionBar() {
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		/**
		 * 4.4 < < 5.0 设置透明状态栏
		 * */

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
				|| Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
			setTranslucentStatus(true);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		}

	}

	/**
	 * 改变状态栏颜色
	 * 
	 * @param color
	 */
	public void setStatusBarColor(int color) {
		// Below API 21 nothing happens. The window must draw system bar backgrounds and must not
		// be translucent, or the color is not shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(color);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		// Sets or clears only the translucent-status bit and keeps the other window flags. It then
		// reapplies the attributes so the change takes effect.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);

	}

	protected void onTitleClick(View view) {
	}

	/**
	 * The lookup and setup run once and later calls reuse the cached view. Each call also resets
	 * the elevation to HBUtils.dipToPx(4), which overwrites any value set earlier through
	 * setAppBarElevation; getActionBarToolbarNoElevation avoids that.
	 */
	protected Toolbar getActionBarToolbar() {
		if (mActionBarToolbar == null) {
			mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
			if (mActionBarToolbar != null) {
				mActionBarToolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.actionbar_title));
				setSupportActionBar(mActionBarToolbar);
			}
		}
		if (mActionBarToolbar != null) {
			mActionBarToolbar.setFitsSystemWindows(true);

		}
        setAppBarElevation(HBUtils.dipToPx(4));
		return mActionBarToolbar;
	}

	/**
	 * Same lookup and setup as getActionBarToolbar, but leaves the current elevation as it is.
	 */
	protected Toolbar getActionBarToolbarNoElevation() {
		if (mActionBarToolbar == null) {
			mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
			if (mActionBarToolbar != null) {
				mActionBarToolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.actionbar_title));
				setSupportActionBar(mActionBarToolbar);
			}
		}
		if (mActionBarToolbar != null) {
			mActionBarToolbar.setFitsSystemWindows(true);

		}
		return mActionBarToolbar;
	}

	/**
	 * Does nothing until a toolbar has been found, and below API 21, where View.setElevation does
	 * not exist.
	 */
	public void setAppBarElevation(float elevation) {
		if (mActionBarToolbar != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				mActionBarToolbar.setElevation(elevation);
		}
	}

	public void setAppBarElevationShown(boolean shown) {
		// Switches between the HBUtils.dipToPx(4) value that getActionBarToolbar applies and 0.
		setAppBarElevation(shown ? HBUtils.dipToPx(4) : 0);
	}


	public void setErrorView(int errorMessageId) {
		setErrorView(getString(errorMessageId));

	}
	/**
	 * A null or empty message falls back to loading_error. Each call installs a new retry listener
	 * in place of the last one. The icon and emptyLayout keep their current visibility.
	 */
	public void setErrorView(String errorMessage) {
		if(TextUtils.isEmpty(errorMessage)){
			mEmptyText.setText(R.string.loading_error);
		}else{
			mEmptyText.setText(errorMessage);
		}

		if (mEmptyView != null)
			mEmptyView.setVisibility(View.VISIBLE);
		mEmptyProgress.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.VISIBLE);
		mEmptyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showLoadingView();
				onRefresh();
			}
		});
	}

	/**
	 * Hides both containers and all three inner views. mEmptyIcon is also used unchecked here, so
	 * it must exist.
	 */
	public void setHidenEmptyView() {

		if (mEmptyView != null)
			mEmptyView.setVisibility(View.GONE);
		if (emptyLayout != null)
			emptyLayout.setVisibility(View.GONE);
		mEmptyProgress.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.GONE);
		mEmptyIcon.setVisibility(View.GONE);
	}

	public void setEmptyView() {
		// Falls back to the generic list_empty_results message.
		setEmptyView(getString(R.string.list_empty_results));
	}
	public void setEmptyView(int emptyMessage) {
		setEmptyView(getString(emptyMessage));
	}

	public void setEmptyView(String text) {
		if (mEmptyView != null)
			mEmptyView.setVisibility(View.VISIBLE);
		// Uses a fixed HTML character reference as the icon.
		setEmptyView(text, "&#xe615");
	}

	/**
	 * The icon string goes through Html.fromHtml and is drawn in the typeface given to mEmptyIcon
	 * in onCreate. This also turns off the window's indeterminate progress and hides the inline
	 * spinner.
	 */
	public void setEmptyView(String text,String icon) {
		if (mEmptyView != null)
			mEmptyView.setVisibility(View.VISIBLE);
		if (emptyLayout != null)
			emptyLayout.setVisibility(View.VISIBLE);

		setProgressBarIndeterminateVisibility(false);
		mEmptyProgress.setVisibility(View.GONE);
		mEmptyText.setVisibility(View.VISIBLE);
		mEmptyIcon.setVisibility(View.VISIBLE);
		mEmptyText.setText(text);
		mEmptyIcon.setText(Html.fromHtml(icon));

	}
	
	/**
	 * Read only by showLoadingView; decides whether the message stays visible under the spinner.
	 */
	boolean isEmptyTextDisplay = false;
	
	public void setIsEmptyTextDisplay(boolean isEmptyTextDisplay){
		this.isEmptyTextDisplay = isEmptyTextDisplay;
	}
	/**
	 * Shows the spinner and hides the icon. The message keeps its current text and is shown only
	 * when isEmptyTextDisplay is set. emptyLayout is left unchanged.
	 */
	public void showLoadingView() {
		if (mEmptyView != null)
			mEmptyView.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		mEmptyText.setVisibility(isEmptyTextDisplay ?View.VISIBLE: View.GONE);
		mEmptyProgress.setVisibility(View.VISIBLE);
		mEmptyIcon.setVisibility(View.GONE);
	}

	/**
	 * Sets the flag for this one call only, so later showLoadingView calls hide the text again.
	 */
	public void showLoadingViewWithText() {
		setIsEmptyTextDisplay(true);
		showLoadingView();
		setIsEmptyTextDisplay(false);
	}
	
	protected int getEmptyResultResouseId() {
		return R.string.list_empty_results;
	}

	/**
	 * Default layout inflated by onCreate. Subclasses override it to supply their own, or return 0
	 * to skip inflation.
	 */
	protected int getContentViewId() {
		return R.layout.activity_empty;
	}

	/**
	 * Empty by default. It is called by the error text's retry click and by any SwipeRefreshLayout
	 * that registers this activity.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so while the flag is set the update dialog is built and shown
		// again each time a screen returns. A logged-in user goes through App.exitApp instead.
		if (!getClass().getSimpleName().equals("WelcomeActivity")) {
			if (AppConstants.NEED_FORCE_UDDATE) {
				if(AuthorizationManager.getInstance().isLogin()){
					App.exitApp(this);
				} else{
					final Dialog exitDialog = new AppUpdateUtil(BaseActivity.this).createDialog();
					exitDialog.show();
					HBDebug.v("jeff", "BaseActivity onResume");
				}
			}
		}

	}

	private void exitAppAlert() {
		final MaterialDialog exitDialog = new MaterialDialog(BaseActivity.this,
				MaterialDialog.Type.NORMAL);
		exitDialog.setTitle(getString(R.string.switch_accout));
		String content = "sdalkfljsadlf";
		exitDialog.setMessage(content);
		exitDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
			@Override
			public void onClick() {
			}
		});
		exitDialog.setNegativeButton(new MaterialDialog.OnClickListener() {
			@Override
			public void onClick() {
				exitDialog.dismiss();
			}
		});
		exitDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Removing the entry here keeps the thread-local empty while no screen is resumed on this
		// thread.
		activityThreadLocal.remove();
	}

	/**
	 * The cast is unchecked: a type mismatch fails with ClassCastException where the result is
	 * assigned, and a missing id gives null.
	 */
	@SuppressWarnings("unchecked")
	protected <V extends View> V bindView(int id) {
		return (V) findViewById(id);
	}

	/**
	 * @Description 根据class跳转activity
	 * @param cls
	 */
	protected void jumpToActivity(Class<? extends Activity> cls) {
		// The intent carries no extras or flags.
		Intent i = new Intent();
		i.setClass(this, cls);
		startActivity(i);
	}

	protected void show(int resourceId) {
		Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
	}

	protected void show(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**** 统一管理应用配置的 ***/

	public BratelinSettings getSettings() {
		return App.getInstance().getSettings();
	}

	/** Reports a user action to Umeng analytics. */
	public void onMobEvent(String eventId) {
		MobclickAgent.onEvent(this, eventId);
	}

}
