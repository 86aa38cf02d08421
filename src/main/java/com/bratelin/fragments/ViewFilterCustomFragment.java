/*
 * Builds a custom filter screen for one app's records: an expandable list where each group is a
 * filterable field and each child a selectable value, with saving, updating and deleting of the
 * resulting named view. onCreate reads the arguments and queues BuildAppTask. That task either
 * shows the passed-in fields directly or requests the item range, whose callback queues
 * ScreeningAppTask to build the field list and restore earlier selections. Background results
 * reach the UI through mHandler on the main looper. Taps change the field objects in mFieldList,
 * which initViewFilter later turns into one AND filter for createView or updateView.
 */
package com.bratelin.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.AppHelper;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.manager.ViewManager;
import com.bratelin.model.ScreeningApp;
import com.bratelin.model.appvalue.field.AppValueCalculationField;
import com.bratelin.model.appvalue.field.AppValueCategoryField;
import com.bratelin.model.appvalue.field.AppValueContactField;
import com.bratelin.model.appvalue.field.AppValueCreatedByField;
import com.bratelin.model.appvalue.field.AppValueCreatedOnField;
import com.bratelin.model.appvalue.field.AppValueDateField;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueImageField;
import com.bratelin.model.appvalue.field.AppValueNumberField;
import com.bratelin.model.appvalue.field.AppValueRelationshipField;
import com.bratelin.model.appvalue.field.AppValueTextField;
import com.bratelin.model.appvalue.field.FieldItemCount;
import com.bratelin.model.appvalue.value.AppValueCategoryValue;
import com.bratelin.model.appvalue.value.AppValueDateValue;
import com.bratelin.model.appvalue.value.AppValueRelationshipValue;
import com.bratelin.model2.App;
import com.bratelin.model2.HBView;
import com.bratelin.model2.User;
import com.bratelin.model2.post.Filter;
import com.bratelin.model2.post.ViewPublish;
import com.bratelin.network.APIQueue;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.ViewFilterSearchRelateAppActivity;
import com.bratelin.view.HBToast;
import com.jalsalio.sdk.domain.field.Field;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewFilterCustomFragment extends BaseDialogFragment implements
		View.OnClickListener {
	/**
	 * Bundle keys read in onCreate; the field list and app id are read under the literal keys
	 * "intentAppFilterKey" and "intentAppIdKey" instead.
	 */
	public static final String INTENT_KEY_VIEW_PERMISSION = "intentKeyViewPermission";
	public static final String INTENT_KEY_VIEW_ID = "intentKeyViewId";
	public static final String INTENT_KEY_FILTER = "intentKeyFilter";
	public static final String INTENT_KEY_FILTER_NAME = "intentKeyFilterName";
	public static final String INTENT_KEY_VIEW_OPERATION = "intentKeyViewOperation";
	/**
	 * Values for INTENT_KEY_VIEW_OPERATION. UPDATE shows the delete link and pre-fills the name.
	 * CREATE ignores the right icon until a condition exists. FILTER offers an apply-or-save
	 * choice first.
	 */
	public static final int OPERATION_FILTER = 1;
	public static final int OPERATION_UPDATE = 2;
	public static final int OPERATION_CREATE = 3;
	/**
	 * Set by itemRangeCallback; ScreeningAppTask takes prepared fields and the creator list from
	 * it.
	 */
	private ScreeningApp mScreeningApp;
	/**
	 * Field objects shown as list groups. expandOrcollapse indexes this list with the adapter's
	 * group position, so both must keep the same order.
	 */
	private ArrayList<AppValueField> mFieldList;
	private ExpandableListView mListView;
	/**
	 * Group currently held open, or -1 for none; only one group is kept expanded at a time.
	 */
	private int mLastExpandItem = -1;
	/**
	 * Stored on every group tap so a toggle deferred until the keyboard closes still knows its
	 * target.
	 */
	private int mSelectedGroupItem = -1;
	private CustomFilterAdapter mAdapter;
	private ViewPublish.Permission mPermission = ViewPublish.Permission.PRIVATE;
	/**
	 * Field ids to offer: the app's displayed filter ids, then its hidden ones. ScreeningAppTask
	 * builds groups in this order.
	 */
	private List<String> mFilterIdList = new LinkedList<String>();
	private ProgressDialog mProgressDialog;
	private String mSelectedFilterString;
	/**
	 * Static, so all instances share it. getTitle shows it, and the save dialog overwrites it with
	 * the typed name.
	 */
	private static String mViewName;
	private View mFragmentView;
	/**
	 * Largest visible-frame bottom seen so far, used as the keyboard-closed baseline.
	 */
	private int mFramentLayoutHeight;
	private boolean isSoftKeyboard = false;
	private App mApp;
	private ProgressBar mProgressBar;
	/**
	 * Work waiting for the keyboard to close; the layout listener runs EXPAND_OR_COLLAPSE and then
	 * resets this to DEFAULT.
	 */
	private Action mAction = Action.DEFAULT;
	private int mViewId;
	private TextView mDeleteViewTextView;
	/**
	 * Stays -1 only until onCreate; Bundle.getInt yields 0 when the key is absent, which matches
	 * none of the three operations.
	 */
	private int mOperation = -1;
	private AlertDialog mDialog;
	/**
	 * Holds the onCreate timestamp until sleep() replaces it with the elapsed milliseconds.
	 */
	private long time;

	/**
	 * 标记整个筛选页面有没有筛选条件
	 */
	private boolean hasValues;

	/**
	 * 标题改变监听接口
	 */
	private TitleChangeListener mTitleChangeListener = new TitleChangeListener() {

		// The isChange flag is ignored; any selection change in the adapter simply recounts
		// hasValues in the background.
		@Override
		public void onChange(boolean isChange) {
			APIQueue.getInstance().execute(new FieldValuesTastk());
		}
	};

	/**
	 * 接口--用来监听是不是有选中的选项
	 */
	public interface TitleChangeListener {
		void onChange(boolean isChange);
	}

	/**
	 * Runs on the main looper so queued tasks can touch views: 0 attaches the filled adapter, 1
	 * shows the progress dialog, 2 enables or disables the right button from hasValues.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mListView.setAdapter(mAdapter);
				break;
			case 1:
				mProgressDialog.show();
				break;
			case 2:
				setRightButtonColor(!hasValues);// true--不可以点击
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The Bundle must carry the keys read in onCreate, including "intentAppIdKey" for the app to
	 * load.
	 */
	public static ViewFilterCustomFragment newInstance(Bundle bundle) {
		ViewFilterCustomFragment fragment = new ViewFilterCustomFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start point for sleep(), which keeps the list from appearing sooner than 300 ms after
		// creation.
		time = System.currentTimeMillis();
		mFieldList = (ArrayList<AppValueField>) getArguments().getSerializable(
				"intentAppFilterKey");
		mSelectedFilterString = getArguments().getString(INTENT_KEY_FILTER);
		mViewName = getArguments().getString(INTENT_KEY_FILTER_NAME);
		mViewId = getArguments().getInt(INTENT_KEY_VIEW_ID);
		mOperation = getArguments().getInt(INTENT_KEY_VIEW_OPERATION);

		// Permission is read only when editing an existing view; any value other than the PUBLIC
		// name leaves the default PRIVATE.
		if (mOperation == OPERATION_UPDATE) {// 修改
			String permisson = getArguments().getString(
					INTENT_KEY_VIEW_PERMISSION);
			if (ViewPublish.Permission.PUBLIC.toString().equals(permisson)) {
				mPermission = ViewPublish.Permission.PUBLIC;
			}
		} else if (mOperation == OPERATION_CREATE) {
			// hasValues is still false here, so this passes true and the button starts disabled
			// until FieldValuesTastk finds a condition.
			setRightButtonColor(!hasValues);
		}
		// Created once and reused by the save, update and delete flows.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setIndeterminate(true);

		// The adapter reports selection changes through mTitleChangeListener, which keeps
		// hasValues current.
		mAdapter = new CustomFilterAdapter(getActivity(), mTitleChangeListener);
		int mAppId = getArguments().getInt("intentAppIdKey");
		// Loading the app runs through APIQueue, so the list fills in only after BuildAppTask or
		// ScreeningAppTask posts message 0.
		APIQueue.getInstance().execute(new BuildAppTask(mAppId));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_view_filter_custom,
				container, false);

		mListView = (ExpandableListView) mFragmentView
				.findViewById(R.id.listView);
		mListView.setBackgroundResource(R.color.white);
		mListView.setAdapter(mAdapter);
		// Removes the default expand arrow.
		mListView.setGroupIndicator(null);

		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				mSelectedGroupItem = groupPosition;
				// While the keyboard is up, the toggle is deferred: mAction records it and the
				// layout listener runs it once the frame returns to full height.
				if (isSoftKeyboard) {// 搜索框是可编辑的，那么点击列表后，就得隐藏键盘
					mAction = Action.EXPAND_OR_COLLAPSE;
					hidenSoftKeyboard();
				} else {
					expandOrcollapse();
				}

				// Returning true stops the list from toggling the group itself, so
				// expandOrcollapse alone controls expansion.
				return true;
			}
		});

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Contact, category and creator fields toggle the tapped value in their selected
				// set; a second tap on the same value removes it again.
				AppValueField appValueFiled = mAdapter.getGroup(groupPosition);
				if (appValueFiled instanceof AppValueContactField) {
					MobclickAgent.onEvent(getActivity(),
							"v4_filter_contact_use");
					AppValueContactField contactField = (AppValueContactField) appValueFiled;
					User contact = contactField.getValue(childPosition);
					if (contactField.getSelectedValues().contains(contact)) {
						contactField.getSelectedValues().remove(contact);
					} else {
						contactField.getSelectedValues().add(contact);
					}
				} else if (appValueFiled instanceof AppValueCategoryField) {
					MobclickAgent.onEvent(getActivity(),
							"v4_filter_category_use");
					AppValueCategoryField catetoryField = (AppValueCategoryField) appValueFiled;
					AppValueCategoryValue catetory = catetoryField
							.getValue(childPosition);
					if (catetoryField.getSelectedValues().contains(catetory)) {
						catetoryField.getSelectedValues().remove(catetory);
					} else {
						catetoryField.getSelectedValues().add(catetory);
					}
				} else if (appValueFiled instanceof AppValueCreatedByField) {
					//创建人
					MobclickAgent.onEvent(getActivity(),
							"v4_filter_createdby_use");
					AppValueCreatedByField createByField = (AppValueCreatedByField) appValueFiled;
					User createBy = createByField.getValue(childPosition);
					if(createByField.getSelectedValues().contains(createBy)){
						createByField.getSelectedValues().remove(createBy);
					} else {
						createByField.getSelectedValues().add(createBy);
					}
				} else if (appValueFiled instanceof AppValueDateField) {
					// 日期
					MobclickAgent.onEvent(getActivity(),
							"v4_filter_date_use");
					// Date groups have two presets: child 0 is last week and child 1 is last
					// month. Tapping the active preset clears the field; tapping the other one
					// switches to it.
					AppValueDateField dateField = (AppValueDateField) appValueFiled;
					AppValueDateValue lastValue = dateField.getSelectedValues();
					if (childPosition == 0) {
						if ("last_week".equals(lastValue.getLastValue())) {
							dateField.clearValues();
						} else {
							dateField.setLastWeekValue();
						}
					} else if (childPosition == 1) {
						if ("last_month".equals(lastValue.getLastValue())) {
							dateField.clearValues();
						} else {
							dateField.setLastMonthValue();
						}
					}
				} else if (appValueFiled instanceof AppValueImageField) {
					MobclickAgent.onEvent(getActivity(),
							"V4_FILTER_IMAGE_USE");

					// 图片
					if (childPosition == 0) {
						// Image groups work the same way: child 0 sets UNCOMPLETE and child 1 sets
						// COMPLETE, and tapping the state already set returns it to NULL.
						if (appValueFiled.getIsSet() == AppValueField.Set.UNCOMPLETE) {
							appValueFiled.setIsSet(AppValueField.Set.NULL);
						} else {
							appValueFiled.setIsSet(AppValueField.Set.UNCOMPLETE);
						}
					} else if (childPosition == 1) {
						if (appValueFiled.getIsSet() == AppValueField.Set.COMPLETE) {
							appValueFiled.setIsSet(AppValueField.Set.NULL);
						} else {
							appValueFiled.setIsSet(AppValueField.Set.COMPLETE);
						}
					}
				} else if (appValueFiled instanceof AppValueCreatedOnField) {
					MobclickAgent.onEvent(getActivity(),
							"v4_filter_createdon_use");
				} else {
					// 默认情况按点击事件处理
					return false;
				}

				// Logs a second analytics event keyed by the field's type; types outside these
				// cases log nothing more.
				switch (appValueFiled.getType()) {
				case date:
					MobclickAgent.onEvent(getActivity(),
							"v4_filter_date_use");
					break;
				case text:
					MobclickAgent
							.onEvent(getActivity(), "V4_FILTER_TEXT_USE");
					break;
				case number:
					MobclickAgent.onEvent(getActivity(),
							"v4_filter_number_use");
					break;
				case calculation:
					MobclickAgent.onEvent(getActivity(),
							"v4_filter_calculate_use");
					break;
				case relation:
					MobclickAgent.onEvent(getActivity(),
							"v4_filter_relationship_use");
					break;
				case image:
					MobclickAgent.onEvent(getActivity(),
							"V4_FILTER_IMAGE_USE");
					break;
				default:// 默认走直接点击方式
					break;
				}

				// Recounts conditions, then collapses and re-expands the same group so its rows
				// redraw with the new selection marks.
				APIQueue.getInstance().execute(new FieldValuesTastk());
				parent.collapseGroup(groupPosition);
				parent.expandGroup(groupPosition);
				return true;
			}

		});

		mFragmentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect rect = new Rect();
						mFragmentView.getWindowVisibleDisplayFrame(rect);
						// 如果键盘弹出这个布局界面是缩短的，那么存在这种情况那就是，键盘弹出然后系统通知在隐藏这个界面。所以要忽略
						if (mFramentLayoutHeight < rect.bottom) {
							mFramentLayoutHeight = rect.bottom;
						}

						if (mFramentLayoutHeight == rect.bottom) {
							isSoftKeyboard = false;
							if (mAction == Action.EXPAND_OR_COLLAPSE) {
								mAction = Action.DEFAULT;
								expandOrcollapse();
							}
						} else {
							isSoftKeyboard = true;
						}
					}
				});

		mDeleteViewTextView = (TextView) mFragmentView
				.findViewById(R.id.view_filter_custom_delete);

		// Only an existing view, being updated, can be deleted.
		if (mOperation == OPERATION_UPDATE) {
			mDeleteViewTextView.setOnClickListener(this);
			mDeleteViewTextView.setVisibility(View.VISIBLE);
		} else {
			mDeleteViewTextView.setVisibility(View.GONE);
		}

		mListView.setAdapter(mAdapter);

		return mFragmentView;
	}

	/**
	 * Toggles the selected group accordion-style. Collapsing clears mLastExpandItem; expanding
	 * first closes the previously open group.
	 */
	private void expandOrcollapse() {

		if (mListView.isGroupExpanded(mSelectedGroupItem)) {
			mListView.collapseGroup(mSelectedGroupItem);
			mLastExpandItem = -1;
		} else {

			// Range check so a stale index is not collapsed.
			if (mLastExpandItem >= 0 && mLastExpandItem < mListView.getCount()) {
				mListView.collapseGroup(mLastExpandItem);
			}

			// Relation groups never expand. They open the related-app search screen with the app
			// id and this field, and onActivityResult copies the picked values back.
			if (mAdapter.getGroup(mSelectedGroupItem).getType() == AppValueField.Type.relation) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						ViewFilterSearchRelateAppActivity.class);
				intent.putExtra("intentKeyAppID",
						mApp.getAppId());
				intent.putExtra(
						"intentKeyRelateApp",
						mFieldList.get(mSelectedGroupItem));
				startActivityForResult(intent, 0);
				mLastExpandItem = -1;
			} else {
				mListView.expandGroup(mSelectedGroupItem, true);
				mLastExpandItem = mSelectedGroupItem;
			}
		}

	}

	/**
	 * 获取选填字段的取值范围
	 */
	private void requestItemRange() {
		// On success, itemRangeCallback stores the result and queues ScreeningAppTask; errors only
		// show a toast, so the list stays empty.
		Bratelin.itemHelper.getItemRange(mApp.getAppId(), itemRangeCallback,
				errorListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the search screen's OK code is handled. The returned field is matched to mFieldList
		// by field id, and its selection replaces the old one completely, so an empty result
		// clears it.
		if (resultCode == ViewFilterSearchRelateAppActivity.RESULT_OK_CODE) {
			AppValueRelationshipField relateApp = (AppValueRelationshipField) data
					.getSerializableExtra("intentKeyRelateApp");
			for (int i = 0; i < mFieldList.size(); i++) {
				AppValueField field = mFieldList.get(i);
				if (field.getFieldId().equals(relateApp.getFieldId())) {
					ArrayList<AppValueRelationshipValue> selectedValues = (ArrayList<AppValueRelationshipValue>) field
							.getSelectedValues();
					selectedValues.clear();
					if (relateApp.getSelectedValues().size() > 0) {
						selectedValues.addAll(relateApp
								.getSelectedValues());
					}
					// Expanding and collapsing group 0 forces the list to redraw with the new
					// selection.
					mListView.expandGroup(0);
					mListView.collapseGroup(0);
				}
			}
		}
	}

	private void getAppFields() {
	}

	@Override
	public String getTitle() {
		// Falls back to the default title when no view name was passed or saved.
		return !TextUtils.isEmpty(mViewName) ? mViewName : getString(R.string.filter_custom);
	}

	@Override
	public String getLeftIcon() {
		return "";
	}

	@Override
	public String getRightIcon() {
		return "&#xe605";
	}

	@Override
	public void onRightIconClick(View v) {
		// In create mode the icon does nothing until at least one condition exists; update and
		// filter modes always proceed.
		if (hasValues || mOperation != OPERATION_CREATE) {
			if (mOperation == OPERATION_FILTER) {
				// Item 0 applies the current fields at once through finishFilter, item 1 opens the
				// save dialog, and item 2 only closes the menu.
				String[] items = { "直接筛选", "保存筛选", "取消" };
				AlertDialog.Builder builder = HBUtils.getDialogBuilder(getActivity())
						.setTitle("选择操作")
						.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										if (which == 0) {
											MobclickAgent.onEvent(getActivity(), "v4_filter_submit");
											dialog.cancel();
											finishFilter(mFieldList);
										} else if (which == 1) {
											dialog.cancel();
											showDialog();
										} else {
											dialog.cancel();
										}
									}
								});
				builder.show();
			} else {
				showDialog();
			}
		}
	}

	@Override
	public void onLeftIconClick(View v) {
		// By the handler's convention false means clickable, so the button is left enabled before
		// the fragment is popped.
		setRightButtonColor(false);
		popFragment();
	}

	/**
	 * Builds the save dialog: a name field, plus a public/private switch that only admins can
	 * toggle. The save button starts BuildFilterTask and leaves the dialog open; the task's
	 * success callback dismisses it.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = HBUtils.getDialogBuilder(getActivity());

		View dialogsView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialogs_save_view, null);
		final TextView dialogsStatusTv = (TextView) dialogsView
				.findViewById(R.id.dialog_status1);
		final TextView dialogsStatusTv2 = (TextView) dialogsView
				.findViewById(R.id.dialog_status2);
		dialogsStatusTv2.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
		final EditText dialogEditName = (EditText) dialogsView
				.findViewById(R.id.dialog_edit_name);

		if (mOperation == OPERATION_UPDATE) {// 修改
			dialogEditName.setText(mViewName);
		}
		View viewStatusLayout = dialogsView
				.findViewById(R.id.dialog_status_layout);
		TextView cancelButton = (TextView) dialogsView
				.findViewById(R.id.dialog_cancel);
		TextView saveButton = (TextView) dialogsView
				.findViewById(R.id.dialog_save);

		dialogsStatusTv.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
		if (isAdmin()) {
			dialogsStatusTv.setTextColor(getResources().getColor(
					R.color.default_blue));

			viewStatusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the permission, logs an event for the new state and redraws both
					// icons.
					mPermission = mPermission == ViewPublish.Permission.PUBLIC ? ViewPublish.Permission.PRIVATE
							: ViewPublish.Permission.PUBLIC;
					
					MobclickAgent.onEvent(getActivity(), mPermission == ViewPublish.Permission.PUBLIC ? "v4_filter_public_save" : "v4_filter_private_save");
					setViewStatus(dialogsStatusTv, dialogsStatusTv2);
				}
			});
		} else {
			dialogsStatusTv.setTextColor(getResources().getColor(
					R.color.gray_666666));
			dialogsStatusTv.setText(Html.fromHtml("&#xe606"));

			dialogsStatusTv2.setTextColor(getResources().getColor(
					R.color.gray_666666));
			dialogsStatusTv2.setText(Html.fromHtml("&#xe61d"));
		}
		setViewStatus(dialogsStatusTv, dialogsStatusTv2);

		builder.setView(dialogsView);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed and must be 1 to 10 characters. For example, "  abc  " is
				// saved as "abc", while an 11-character name only shows a toast.
				mViewName = dialogEditName.getText().toString().trim();
				if (TextUtils.isEmpty(mViewName)) {
					HBToast.showToast(getResources().getString(
							R.string.filter_dialog_title_is_empter));
				} else if (mViewName.length() > 10) {
					HBToast.showToast(getResources().getString(
							R.string.filter_dialog_title_is_big));
				} else {
					APIQueue.getInstance().execute(
							new BuildFilterTask(mViewName));
				}
			}
		});

		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * Gives the icon for the current permission the default_blue color and the other one gray,
	 * swapping the glyphs between the two TextViews.
	 */
	private void setViewStatus(TextView tv, TextView status) {
		if (mPermission == ViewPublish.Permission.PRIVATE) {
			tv.setTextColor(getResources().getColor(R.color.default_blue));
			tv.setText(Html.fromHtml("&#xe606"));

			status.setTextColor(getResources().getColor(R.color.gray_666666));
			status.setText(Html.fromHtml("&#xe61d"));
		} else {
			tv.setTextColor(getResources().getColor(R.color.gray_666666));
			tv.setText(Html.fromHtml("&#xe61d"));

			status.setTextColor(getResources().getColor(R.color.default_blue));
			status.setText(Html.fromHtml("&#xe606"));
		}
	}

	/**
	 * Combines the typed name, the current permission and the AND filter built from all fields.
	 */
	private ViewPublish initViewPublish(String name) {
		ViewPublish view = new ViewPublish();
		view.setName(name);
		view.setPermission(mPermission);
		Filter.And and = initViewFilter();
		view.setFilter(and);
		return view;
	}

	/**
	 * Each field supplies its own condition; fields returning null add nothing, so with no
	 * selections the And is empty.
	 */
	private Filter.And initViewFilter() {
		Filter.And and = new Filter.And();
		for (int i = 0; i < mFieldList.size(); i++) {
			AppValueField field = mFieldList.get(i);

			Filter.FilterItem data = field.getScreeningPushData();

			if (data != null) {
				and.addAnd(data);
			}
		}
		return and;
	}

	/**
	 * 创建或修改筛选方案
	 */
	class BuildFilterTask implements Runnable {
		private String name;

		public BuildFilterTask(String name) {
			this.name = name;
		}

		@Override
		public void run() {
			ViewPublish viewPublish = initViewPublish(name);
			if (mOperation == OPERATION_UPDATE) {
				mHandler.sendEmptyMessage(1);
				Bratelin.viewHelper.updateView(mViewId, viewPublish,
						new DataLoaderCallback<ViewPublish>() {

							@Override
							public void onLoadCacheFinished(ViewPublish object) {
							}

							@Override
							public void onLoadDataFinished(ViewPublish object) {
								mProgressDialog.dismiss();
								mDialog.dismiss();
								finishCeatedView(mViewId);
							}
						}, new ErrorListener() {
							@Override
							public void onErrorOccured(HBException e) {
								mProgressDialog.dismiss();
								HBToast.showToast(e.getMessage());
							}
						});
			} else if (mOperation == OPERATION_CREATE
					|| mOperation == OPERATION_FILTER) {// 新建筛选
				mHandler.sendEmptyMessage(1);
				Bratelin.viewHelper.createView(mApp.getAppId(), viewPublish,
						new DataLoaderCallback<HBView>() {

							@Override
							public void onLoadDataFinished(HBView object) {
								mDialog.dismiss();
								mProgressDialog.dismiss();
								// A null result closes both dialogs and does nothing else.
								// Otherwise the new view is added to ViewManager's private list
								// when its permission string is "private", or to the public list
								// for any other value.
								if (object != null) {
									if ("private".equals(object
											.getPermission())) {
										ViewManager.getInstance()
												.addPrivateView(object);
									} else {
										ViewManager.getInstance()
												.addPublicView(object);
									}
									finishCeatedView(object.getViewId());
								}
							}

							@Override
							public void onLoadCacheFinished(HBView object) {
							}
						}, new ErrorListener() {
							@Override
							public void onErrorOccured(HBException e) {
								mProgressDialog.dismiss();
								HBToast.showToast(e.getMessage());
							}
						});
			}
		}
	}

	class BuildAppTask implements Runnable {
		private int appId;

		public BuildAppTask(int appId) {
			this.appId = appId;
		}

		@Override
		public void run() {
			// Throws when the app cannot be loaded, which ends the task before any list is shown.
			AppHelper helper = new AppHelper();
			mApp = helper.getAppByAppId(appId);
			if (mApp == null) {
				throw new NullPointerException("App数据丢失");
			}
			if (mApp.getDisplayFilterFieldIds() != null) {
				mFilterIdList.addAll(mApp.getDisplayFilterFieldIds());
			}
			if (mApp.getHiddenFilterFieldIds() != null) {
				mFilterIdList.addAll(mApp.getHiddenFilterFieldIds());
			}
			// In filter mode the fields passed in are reused as they are, skipping the item-range
			// request and ScreeningAppTask.
			if (mFieldList != null && mOperation == OPERATION_FILTER) {
				mAdapter.addValues(mFieldList);
				sleep();
				mHandler.sendEmptyMessage(0);
			} else {
				requestItemRange();
			}
		}
	}

	/**
	 * Rebuilds mFieldList from mFilterIdList and restores earlier selections from the saved filter
	 * JSON, then fills the adapter and posts message 0.
	 */
	class ScreeningAppTask implements Runnable {

		@Override
		public void run() {
			mFieldList = new ArrayList<AppValueField>();
			HashMap<String, String> selectedFilter = new HashMap<String, String>();
			if (!TextUtils.isEmpty(mSelectedFilterString)) {
				try {
					// The saved filter is expected as an object with an "and" array. Each entry is
					// stored under its "key" with ".0" removed (for example "12.0" becomes "12")
					// so it matches the plain field ids. Malformed JSON is only logged, which
					// leaves nothing to restore.
					JSONArray arrayJson = new JSONObject(
							mSelectedFilterString).optJSONArray("and");
					if (arrayJson != null) {
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject objectJson = arrayJson.optJSONObject(i);
							selectedFilter.put(
									objectJson.optString("key").replace(".0",
											""), objectJson.toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (String id : mFilterIdList) {
				AppValueField field = null;

				// 创建人和创建时间不在item_range中，特殊处理
				if ("created_by".equals(id) && mScreeningApp != null) {
					if (mScreeningApp.getCreatedBys() != null
							&& mScreeningApp.getCreatedBys().size() > 0) {
						// 创建人字段
						User user = new User();
						user.setName("当前用户");
						user.setUserId(-1);
						user.setAvatar(ContactsManager2.getInstance()
								.getUser().getAvatar());
						List<User> userList = mScreeningApp
								.getCreatedBys();
						userList.add(0, user);
						field = new AppValueCreatedByField(
								userList);

						field.setLabel("创建人");
						field.setFieldId("created_by");
						field.setType(AppValueField.Type.createdBy);
						mFieldList.add(field);
					}
				} else if ("created_on".equals(id)) {
					// 创建时间字段
					field = new AppValueDateField();
					field.setLabel("创建日期");
					field.setFieldId("created_on");
					field.setType(AppValueField.Type.date);
					mFieldList.add(field);
				} else {
					boolean addBooean = false;
					// Prefers the prepared field from the item range, stopping at the first id
					// match.
					for (int i = 0; i < mScreeningApp.getFields()
							.size() && !addBooean; i++) {
						if (String
								.valueOf(((AppValueField) mScreeningApp.getFields()
										.get(i)).getFieldId())
								.equals(id)) {
							field = (AppValueField) mScreeningApp
									.getFields().get(i);
							mFieldList.add(field);
							addBooean = true;
						}
					}

					// Otherwise builds an empty field from the app's field definition by type;
					// types not listed leave field null and add no group.
					if (!addBooean) {
						if (mApp.getFields() != null) {
							for (int i = 0; i < mApp.getFields().size(); i++) {
								if (String.valueOf(
										((Field) mApp.getFields().get(i))
												.getFieldId()).equals(id)) {
									switch (((Field) mApp.getFields()
											.get(i)).getType()) {
									case date:
										field = new AppValueDateField();
										field.setType(AppValueField.Type.date);
										break;
									case text:
										field = new AppValueTextField();
										field.setType(AppValueField.Type.text);
										break;
									case number:
										field = new AppValueNumberField();
										field.setType(AppValueField.Type.number);
										break;
									case calculation:
										field = new AppValueCalculationField();
										field.setType(AppValueField.Type.calculation);
										break;
									case relation:
										field = new AppValueRelationshipField();
										field.setType(AppValueField.Type.relation);
										break;
									case image:
										field = new AppValueImageField();
										field.setType(AppValueField.Type.image);
										break;
									default:
										break;
									}

									if (field != null) {
										field.setFieldId(String
												.valueOf(
                                                        ((Field) mApp.getFields()
                                                                .get(i))
                                                                .getFieldId()));
                                        field.setLabel(((Field) mApp.getFields()
                                                .get(i)).getName());

                                        mFieldList.add(field);
									}
								}
							}
						}
					}

				}

				// Restores the earlier condition for this id by letting the field parse its own
				// JSON entry; a parse error is only logged.
				if (field != null && selectedFilter.get(id) != null) {
					try {
						field.filterParse(selectedFilter.get(id));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			mAdapter.addValues(mFieldList);
			sleep();
			mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Pads loading to at least 300 ms after onCreate. For example, 120 ms elapsed sleeps 180 ms,
	 * while 450 ms does not sleep at all.
	 */
	private void sleep() {
		time = System.currentTimeMillis() - time;
		if(time < 300) {
			try {
				Thread.sleep(300 - time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * mAction is set to EXPAND_OR_COLLAPSE when a group tap waits for the keyboard, and back to
	 * DEFAULT after it runs.
	 */
	enum Action {
		DEFAULT, BACK, SUBMIT, EXPAND_OR_COLLAPSE
	}

	private DataLoaderCallback<ScreeningApp> itemRangeCallback = new DataLoaderCallback<ScreeningApp>() {
		// Cached results are ignored; only fresh data builds the list.
		@Override
		public void onLoadCacheFinished(ScreeningApp object) {
		}

		@Override
		public void onLoadDataFinished(ScreeningApp object) {
			mScreeningApp = object;
			APIQueue.getInstance().execute(new ScreeningAppTask());
		}
	};

	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorOccured(HBException e) {
			HBToast.showToast(e.getMessage());
		}
	};

	/**
	 * Hiding the keyboard changes the layout, which lets the global layout listener detect the
	 * restored height and run the pending toggle.
	 */
	private void hidenSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Sets hasValues true as soon as one field reports values, otherwise false, then posts message
	 * 2 to update the button. Each field must implement FieldItemCount for the cast. An empty list
	 * posts nothing and leaves hasValues unchanged.
	 */
	class FieldValuesTastk implements Runnable {

		@Override
		public void run() {
			if (mFieldList.size() > 0) {
				FieldItemCount item;
				for (int i = 0; i < mFieldList.size(); i++) {
					item = (FieldItemCount) mFieldList.get(i);
					if (item.hasValues()) {
						hasValues = true;
						mHandler.sendEmptyMessage(2);
						return;
					}
				}
				hasValues = false;
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// After confirmation the view is deleted on the server, removed from ViewManager and the
		// fragment popped; a failure only shows the error toast.
		case R.id.view_filter_custom_delete:
			AlertDialog.Builder builder = HBUtils.getDialogBuilder(getActivity());
			builder.setMessage(getString(R.string.filter_is_delete_filter));
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mProgressDialog.show();
					Bratelin.viewHelper.deleteView(mViewId, new DataLoaderCallback<Integer>() {

						@Override
						public void onLoadDataFinished(Integer object) {
							mProgressDialog.dismiss();
							ViewManager.getInstance().deleteView(mViewId);
							HBToast.showToast(getString(R.string.filter_delete_success));
							popFragment();
						}

						@Override
						public void onLoadCacheFinished(Integer object) {
						}
					}, new ErrorListener() {

						@Override
						public void onErrorOccured(HBException e) {
							mProgressDialog.dismiss();
							HBToast.showToast(getString(R.string.filter_delete_error));
						}
					});
				}
			});
			
			builder.show();
			break;
		default:
			break;
		}
	}

}
