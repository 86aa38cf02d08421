/*
 * Shows the settings screen for one installed app in a space: a switch that enables or disables
 * it, a switch that makes it the table's default (home) app, a link to its market page and a
 * delete dialog. The launching intent supplies the app, its table, the sibling app list and a
 * space id. onCreate runs parseIntentData before initView because the initial switch states are
 * derived from those fields. Each switch change shows a blocking progress dialog and sends an
 * asynchronous Bratelin helper request. Closing through the toolbar, the back key or a successful
 * delete returns the table to the caller.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.jsbridge.utils.BridgeUtils;
import com.bratelin.model2.Table;
import com.bratelin.model3.App;
import com.bratelin.model3.SingleApp;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.DialogShow;
import com.bratelin.view.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class ManageAppDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {


	public static final String EXTRA_KEY_APP = "EXTRA_KEY_APP";
	public static final String EXTRA_KEY_TABLE = "EXTRA_KEY_TABLE";
	public static final String EXTRA_KEY_APP_LIST = "EXTRA_KEY_APP_LIST";
	public static final String EXTRA_KEY_IS_TABLE_APP = "EXTRA_KEY_IS_TABLE_APP";
	public static final String EXTRA_KEY_SPACE_ID = "EXTRA_KEY_SPACE_ID";


	/**
	 * Result code set by finishWithResult; the returned intent carries the table and the table-app
	 * flag.
	 */
	public static final int RESULT_CODE_UPDATE = 19;

	/**
	 * Command values passed from autoSetDefaultApp through to setDefaultApp.
	 */
	public static final int ACTION_COMMAND_APP_HOME = 1;
	public static final int ACTION_COMMAND_APP_SWITCH = 0;
	private App app;
	private Table mTable = new Table();
	private TextView mAppVersionTextView;
	private TextView mAppDescriptionTextView;

	private SwitchCompat mAppSwitch;
	private SwitchCompat mDefaultAppSwitch;
	/**
	 * True when the entry stands for the table itself (app id 0); its on/off state is then read
	 * from and written to mTable, not to app.
	 */
	private boolean isTableApp = false;
	private boolean isDefaultApp = false;
	/**
	 * Table entries may always be made default; other apps take this flag from their application
	 * when one is present.
	 */
	private boolean allowed_set_default = true;//默认允许设置首页

	private View defaultAppView;
	private View mAppDetailView;
	private MaterialDialog deleteDialog;
	private View mAppDeleteAppView;

	private ArrayList<App> mAppsList;
	private int mSpaceId;
	/**
	 * Both error flags are raised around a programmatic setChecked that reverts a switch, so
	 * onCheckedChanged, which fires on that call, skips sending another request.
	 */
	private boolean isUpdateError = false;
	private boolean isSetDefaultError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntentData();
		initTitle();
		initView();
		initData();
	}

	private void parseIntentData() {

		app = (App) getIntent().getSerializableExtra(EXTRA_KEY_APP);
		mAppsList = (ArrayList<App>) getIntent().getSerializableExtra(EXTRA_KEY_APP_LIST);
		isTableApp = app.getApp_id() == 0;
		if (isTableApp) {
			allowed_set_default = true;
		} else if (app.getApplication() != null) {
			allowed_set_default = app.getApplication().isAllowed_set_default();
		}
		mTable = (Table) getIntent().getSerializableExtra(EXTRA_KEY_TABLE);
		// Default when the table's default app id equals this app's id; for a table entry both ids
		// may be 0, which counts as default.
		isDefaultApp = mTable.getDefault_app_id() != app.getApp_id() ? false : true;
		mSpaceId = getIntent().getIntExtra(EXTRA_KEY_SPACE_ID, 0);

	}

	private void initTitle() {
		if (app != null && app.getApplication() != null) {
			initToolBarWithTitle(app.getApplication().getName(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithResult();
				}
			});
		}
	}

	private void initData() {
		mAppVersionTextView.setText(String.valueOf(app.getApplication().getVersion()));
		mAppDescriptionTextView.setText(app.getApplication().getDescription());

	}


	private void initView() {
		defaultAppView = findViewById(R.id.rl_default_app);
		// Provisional; the visibility is set again below once the enable switch state is known.
		defaultAppView.setVisibility(allowed_set_default ? View.VISIBLE : View.GONE);
		mAppVersionTextView = (TextView) findViewById(R.id.tv_app_version);
		mAppDescriptionTextView = (TextView) findViewById(R.id.tv_app_description);

		mAppSwitch = (SwitchCompat) findViewById(R.id.switch_app);
		mDefaultAppSwitch = (SwitchCompat) findViewById(R.id.switch_default_app);
		if (isTableApp) {
			// A table entry is on only when the table's status string is "enable"; other apps
			// compare their own status.
			mAppSwitch.setChecked(mTable.getTable_app_status().equals("enable"));
		} else {
			if (app != null && "enable".equals(app.getStatus())) {
				mAppSwitch.setChecked(true);
			} else {
				mAppSwitch.setChecked(false);
			}
		}

		mDefaultAppSwitch.setChecked(isDefaultApp);
		//应用关闭时隐藏默认应用设置
		if (allowed_set_default) {
			defaultAppView.setVisibility(mAppSwitch.isChecked() ? View.VISIBLE : View.GONE);
		} else {
			defaultAppView.setVisibility(View.GONE);
		}
		// Listeners are attached after the initial setChecked calls, so restoring the saved state
		// sends no requests.
		mAppSwitch.setOnCheckedChangeListener(this);
		mDefaultAppSwitch.setOnCheckedChangeListener(this);

		//只有开启的情况才可能为不可关闭状态，已经关闭的应用不要让其变灰
		if (mAppSwitch.isChecked() && !isAppClosable(app)) {
			mAppSwitch.setEnabled(false);
			mAppSwitch.setAlpha(0.6f);
			mDefaultAppSwitch.setEnabled(false);
			mDefaultAppSwitch.setAlpha(0.6f);
		}

		mAppDetailView = findViewById(R.id.rl_detail_info);
		mAppDetailView.setOnClickListener(this);

		mAppDeleteAppView = findViewById(R.id.rl_delete_app);
		mAppDeleteAppView.setOnClickListener(this);

		// A table entry has no version, market page or delete action.
		if (isTableApp) {
			findViewById(R.id.rl_version).setVisibility(View.GONE);
			findViewById(R.id.rl_detail_info).setVisibility(View.GONE);
			mAppDeleteAppView.setVisibility(View.GONE);
		}

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_manage_app_detail;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_detail_info:
				insertEventLog("v4_application_setting_appinfo_market_click", String.valueOf(mSpaceId), String.valueOf(mTable));

				String url = String.format("https://hybrid.app.example/market/application/%1$s?space_id=%2$s&from=client", String.valueOf(app.getApplication_id()), String.valueOf(mSpaceId));
				LogUtil.d(TAG, "onClick: url = " + url);
				BridgeUtils.openWebLink(this, url, "详细信息");
				break;
			// Falls through to default, which does nothing more.
			case R.id.rl_delete_app:
				insertEventLog("v4_application_install_empty_table_select", String.valueOf(mSpaceId), String.valueOf(mTable));
				deleteApp();
			default:
				break;
		}
	}

	private void deleteApp() {

		deleteDialog = new MaterialDialog(this, MaterialDialog.Type.CUSTOM);
		deleteDialog.setTitle("确定要删除\"" + app.getApplication().getName() + "\"吗？");
		deleteDialog.setCustomContentView(R.layout.dialog_layout_delete_app);
		View customView = deleteDialog.getCustomView();
		final AppCompatCheckBox deleteFieldsCheckBox = (AppCompatCheckBox) customView.findViewById(R.id.checkbox_delete_fields);
		final AppCompatCheckBox deletePermissionCheckBox = (AppCompatCheckBox) customView.findViewById(R.id.checkbox_delete_permission);
		deleteDialog.setPositiveButtonText("删除");
		deleteDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
			@Override
			public void onClick() {
				// Each checkbox state is negated before it is passed, so a checked box reaches the
				// helper as false.
				Bratelin.appsHelper.deleteApp(app.getApp_id(), !deleteFieldsCheckBox.isChecked(), !deletePermissionCheckBox.isChecked(), new DataLoaderCallback<Void>() {
					@Override
					public void onLoadCacheFinished(Void object) {

					}

					@Override
					public void onLoadDataFinished(Void object) {

						EventLogAgent.insertEventLog("v4_application_setting_appinfo_delete", String.valueOf(mSpaceId), String.valueOf(mTable));
						show(R.string.tip_message_delete_app_succeed);
						// Closing with the result lets the caller refresh its list after the
						// deletion.
						finishWithResult();


					}
				}, new ErrorListener() {
					@Override
					public void onErrorOccured(HBException e) {
						show(R.string.tip_message_delete_app_failed);
					}
				});
			}
		});
		deleteDialog.setNegativeButton(new MaterialDialog.OnClickListener() {
			@Override
			public void onClick() {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.show();

	}

	/**
	 * mTable may carry a changed default app id or table status by now, so it is sent back rather
	 * than the original intent extra.
	 */
	private void finishWithResult() {
		Intent data = new Intent();
		data.putExtra(EXTRA_KEY_TABLE, mTable);
		data.putExtra(EXTRA_KEY_IS_TABLE_APP, isTableApp);
		setResult(RESULT_CODE_UPDATE, data);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		// The dialog opens before any branch, including reentrant calls made while an error flag
		// is set; those are closed by the extra closeDialog calls that follow each revert.
		DialogShow.ShowUncancleableRoundProcessDialog(this, "正在设置...");
		switch (buttonView.getId()) {
			case R.id.switch_app:
				if (!isUpdateError) {
					if (isChecked) {
						EventLogAgent.insertEventLog("v4_application_setting_appinfo_turn_on", String.valueOf(mSpaceId), String.valueOf(mTable));
					} else {
						EventLogAgent.insertEventLog("v4_application_setting_appinfo_turn_off", String.valueOf(mSpaceId), String.valueOf(mTable));
					}

					if (allowed_set_default) {
						findViewById(R.id.rl_default_app).setVisibility(isChecked ? View.VISIBLE : View.GONE);
					}

					if (isTableApp) {
						updateTableAppStatus(buttonView, isChecked);
					} else {
						updateAppStatus(buttonView, isChecked);
					}

				}
				break;
			case R.id.switch_default_app:
				if (!isSetDefaultError) {
					LogUtil.d(TAG, "onCheckedChanged: isChecked = " + isChecked);
					if (isChecked) {
						// Only checking the switch asks the server to make this app the default;
						// unchecking hands the default to another app instead.
						Bratelin.tableHelper.updateTable(app.getTable_id(), app.getApp_id(), new NetDataLoaderCallback<Void>() {

							@Override
							public void onLoadDataFinished(Void object) {
								DialogShow.closeDialog();
								show(R.string.setting_successed);
								// Runs only on success, so isDefaultApp and mTable stay unchanged
								// if the request fails.
								isDefaultApp = isChecked;
								LogUtil.d(TAG, "设置应用 appid = " + app.getApp_id() + " 打开");
								//默认应用迭代
								mTable.setDefault_app_id(app.getApp_id());
								//上报默认应用埋点
								if (isTableApp) {
									EventLogAgent.insertEventLogWithApplicationId("v4_application_set_app_to_index", String.valueOf(app.getApplication_id()));
								} else {
									if (mTable != null) {
										EventLogAgent.insertEventLog("v4_application_set_table_to_index", String.valueOf(mTable.getSpaceId()), String.valueOf(app.getApp_id()));
									} else {
										EventLogAgent.insertEventLog("v4_application_set_table_to_index", "", String.valueOf(app.getApp_id()));
									}

								}

							}
						}, new ErrorListener() {
							@Override
							public void onErrorOccured(HBException e) {

								DialogShow.closeDialog();
								show(R.string.tip_message_setting_failed);
								// The flag suppresses the listener so the revert does not trigger
								// the unchecked branch and auto-assign a new default.
								isSetDefaultError = true;
								mDefaultAppSwitch.setChecked(false);
								isSetDefaultError = false;
								DialogShow.closeDialog();

							}
						});
					} else {
						DialogShow.closeDialog();
						// Hands the default to the first other enabled app in mAppsList.
						autoSetDefaultApp(app.getApp_id(), ACTION_COMMAND_APP_HOME);
					}

				}
				break;
		}
	}

	/**
	 * 判断当前应用是否是最后一个可关闭应用
	 * 原则：
	 * 1 最少一个可用应用
	 *
	 * @param currentApp
	 * @return 如果当前app为最后一个开启的应用 返回false 否则 返回true
	 */
	public boolean isAppClosable(App currentApp) {
		// Counts apps other than currentApp whose status is "disable"; the rest, currentApp
		// included, must number more than one. Example: 3 apps with 1 other disabled gives 3 - 1 =
		// 2, closable; with 2 others disabled it gives 1, not closable.
		List<Integer> allAppStatus = new ArrayList<>();
		//获取除当前应用外所有关闭应用
		for (App app : mAppsList) {
			if (currentApp.getApp_id() != app.getApp_id() && app.getStatus().equals("disable")) {
				allAppStatus.add(app.getApp_id());
			}
		}

		//判断剩余开启应用数量
		return mAppsList.size() - allAppStatus.size() > 1;
	}


	private void setDefaultApp(final App defaultApp, final int command) {
		Bratelin.tableHelper.updateTable(defaultApp.getTable_id(), defaultApp.getApp_id(), new NetDataLoaderCallback<Void>() {

			@Override
			public void onLoadDataFinished(Void object) {
				show(R.string.setting_successed);
				//默认app迭代
				mTable.setDefault_app_id(defaultApp.getApp_id());
				LogUtil.d(TAG, "setDefaultApp appId =" + defaultApp.getApp_id() + " 成功");
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				show(R.string.tip_message_setting_failed);
			}
		});
	}

	private void updateAppStatus(final CompoundButton buttonView, final boolean isChecked) {
		// Status is set before the request; the error handler writes the opposite value back.
		app.setStatus(isChecked ? "enable" : "disable");
		Bratelin.appsHelper.updateApp(app.getApp_id(), app, new DataLoaderCallback<SingleApp>() {
			@Override
			public void onLoadCacheFinished(SingleApp object) {

			}

			@Override
			public void onLoadDataFinished(SingleApp object) {
				DialogShow.closeDialog();
				// Disabling the current default moves the default to another enabled app, then
				// unchecks the default switch under the guard flag so no second reassignment is
				// sent.
				if (!isChecked && isDefaultApp) {
					autoSetDefaultApp(app.getApp_id(), ACTION_COMMAND_APP_SWITCH);
					isDefaultApp = false;
					isSetDefaultError = true;
					mDefaultAppSwitch.setChecked(false);
					isSetDefaultError = false;
					DialogShow.closeDialog();
				}
				// The message pairs the application name with the outcome of the switch.
				show(app.getApplication().getName() + (!isChecked ? "关闭" : "启用") + "成功");
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				DialogShow.closeDialog();
				show(app.getApplication().getName() + (!isChecked ? "关闭失败" : "启用失败"));
				// Restores the status set before the request.
				app.setStatus(isChecked ? "disable" : "enable");
				isUpdateError = true;
				// The guard flag keeps this revert from starting a new update in onCheckedChanged.
				buttonView.setChecked(!isChecked);
				isUpdateError = false;
				DialogShow.closeDialog();
			}
		});
	}

	private void updateTableAppStatus(final CompoundButton buttonView, final boolean isChecked) {
		LogUtil.d(TAG, "updateTableAppStatus: isChecked = " + isChecked);
		// Uses the updateTable overload that takes a boolean, changing the table's own status
		// instead of its default app.
		Bratelin.tableHelper.updateTable(app.getTable_id(), isChecked, new NetDataLoaderCallback<Void>() {

			@Override
			public void onLoadDataFinished(Void object) {
				DialogShow.closeDialog();

				// Mirrors the new status in mTable so finishWithResult reports it.
				mTable.setTable_app_status(isChecked ? "enable" : "disable");
				if (!isChecked && isDefaultApp) {
					// No guard flag is set here, so this runs onCheckedChanged's unchecked branch,
					// which passes the default to another enabled app.
					mDefaultAppSwitch.setChecked(false);
				}
				show(app.getApplication().getName() + (!isChecked ? "关闭" : "启用") + "成功");
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				DialogShow.closeDialog();
				show(R.string.tip_message_setting_failed);
				isUpdateError = true;
				// Reverting under isUpdateError leaves mTable's status untouched, since only the
				// success path writes it.
				buttonView.setChecked(!isChecked);
				isUpdateError = false;
				DialogShow.closeDialog();
			}
		});
	}

	/**
	 * @param app_id         被排除的应用id
	 * @param action_command 指定操作指令：
	 *                       {@link #ACTION_COMMAND_APP_SWITCH}
	 *                       {@link #ACTION_COMMAND_APP_HOME}
	 */
	private void autoSetDefaultApp(final int app_id, final int action_command) {
		// Picks the first app in list order that is not app_id and whose status is "enable"; if
		// none exists, no request is sent and mTable keeps its default id.
		for (App app : mAppsList) {
			if (app.getApp_id() != app_id && app.getStatus().equals("enable")) {
				setDefaultApp(app, action_command);

				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any progress dialog still open when the screen stops, such as one waiting on a
		// pending request.
		DialogShow.closeDialog();
	}

}
