/*
 * Loads the item's share settings and binds them to the switch, the permission radio group, two
 * select-all checkboxes and the per-field adapter. On the share action it writes the controls back
 * into the share object and creates or updates the share. The checkbox listeners are attached only
 * after bindShare sets the initial states, and isCheckFromList stops changes made in code from
 * triggering selectAll. A load error is handled as if no share existed yet. After a save that
 * leaves sharing on, a dialog lets the user pick an app to send the link; a save that turns
 * sharing off just closes the screen.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bratelin.R;
import com.bratelin.adapter.ItemShareChoseFieldsRightsAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemShare;
import com.bratelin.model2.User;
import com.bratelin.share.SharedHelper;
import com.bratelin.view.wxshare.SharedDialog;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享条目: the item's share link, on or off, view only or view and edit, with the fields a visitor
 * sees and may edit. Share saves the settings (creating the link the first time) and offers the
 * apps to send the link with.
 */
public class ItemShareActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		ItemShareChoseFieldsRightsAdapter.OnFieldsRightsCheckChangedListener {
	private static final String EXTRA_KEY_TABLE_ID = "EXTRA_KEY_TABLE_ID";
	private static final String EXTRA_KEY_ITEM_ID = "EXTRA_KEY_ITEM_ID";
	private static final String EXTRA_KEY_ITEM = "EXTRA_KEY_ITEM";
	/**
	 * Permission values stored in ItemShare and compared when binding and saving.
	 */
	private static final String PERMISSION_VIEW = "view";
	private static final String PERMISSION_VIEW_AND_UPDATE = "view_and_update";

	/**
	 * Identifies the item to the share helper; it is 0 if the extra is missing.
	 */
	private int mItemId;
	private Item mItem;
	/**
	 * Null until a share is loaded or first saved; its share id decides whether a save creates or
	 * updates.
	 */
	private ItemShare mItemShare;
	private ItemShareChoseFieldsRightsAdapter mAdapter;
	private SwitchCompat mAvailableSwitch;
	private RadioGroup mPermissionGroup;
	private AppCompatCheckBox mViewAllCheckBox;
	private AppCompatCheckBox mUpdateAllCheckBox;
	/** Set while a checkbox is changed from the list, so its listener does not select all. */
	private boolean isCheckFromList;

	public static void start(Activity activity, int tableId, int itemId, Item item) {
		Intent intent = new Intent(activity, ItemShareActivity.class);
		intent.putExtra(EXTRA_KEY_TABLE_ID, tableId);
		intent.putExtra(EXTRA_KEY_ITEM_ID, itemId);
		intent.putExtra(EXTRA_KEY_ITEM, item);
		activity.startActivity(intent);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_item_share;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(R.string.title_activity_share_data);
		mItemId = getIntent().getIntExtra(EXTRA_KEY_ITEM_ID, 0);
		mItem = (Item) getIntent().getSerializableExtra(EXTRA_KEY_ITEM);
		mAvailableSwitch = (SwitchCompat) findViewById(R.id.switch_item_share_available);
		mPermissionGroup = (RadioGroup) findViewById(R.id.radio_group_item_share_permission);
		// The view-and-edit choice is enabled only when the item's rights list contains "update".
		findViewById(R.id.radio_share_view_update).setEnabled(mItem.getRights() != null && mItem.getRights().contains("update"));
		mViewAllCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox_view_select_all);
		mUpdateAllCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox_update_select_all);
		mAdapter = new ItemShareChoseFieldsRightsAdapter(this);
		// The adapter gets the item's allow-update field ids, or null when the item has no
		// permission field ids.
		mAdapter.setAllowUpdateFieldIds(mItem.getPermissionFieldIds() == null ? null : mItem.getPermissionFieldIds().getAllowUpdateFieldIds());
		mAdapter.setOnFieldsRightsCheckChangedListener(this);
		((ListView) findViewById(R.id.list_item_share_fields)).setAdapter(mAdapter);
		showLoadingView();
		// Only fresh data binds; the cached result is ignored, so the loading view stays until the
		// request answers.
		Bratelin.itemShareHelper.getItemShare(mItemId, new DataLoaderCallback<ItemShare>() {
			@Override
			public void onLoadCacheFinished(ItemShare data) {
			}

			@Override
			public void onLoadDataFinished(ItemShare data) {
				bindShare(data);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				// Any error binds the defaults, as if no share existed.
				bindShare(null);
			}
		});
	}

	/**
	 * Without a link yet, sharing starts on, view only, with every field visible.
	 */
	private void bindShare(ItemShare itemShare) {
		setHidenEmptyView();
		mItemShare = itemShare;
		List<Long> displayIds = new ArrayList<>();
		if (itemShare == null) {
			// E.g. an item with fields 5 and 7 and no share starts with display ids [5, 7] and the
			// view-all box checked.
			for (Field field : mItem.getFields()) {
				displayIds.add(field.getFieldId());
			}
		} else if (itemShare.getDisplay_field_ids() != null) {
			// An existing share with no display ids shows no field ticked.
			displayIds.addAll(itemShare.getDisplay_field_ids());
		}
		mAvailableSwitch.setChecked(itemShare == null || itemShare.isAvailable());
		mAdapter.setDisplayFieldIds(displayIds);
		mAdapter.setUpdateFieldIds(itemShare == null ? null : itemShare.getUpdate_field_ids());
		mAdapter.setData(mItem.getFields());
		// The listener is set before check, so check runs setPermission, and with it the update
		// box's visibility, whenever check changes the selection.
		mPermissionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setPermission(checkedId == R.id.radio_share_view_update ? PERMISSION_VIEW_AND_UPDATE : PERMISSION_VIEW);
			}
		});
		mPermissionGroup.check(itemShare != null && PERMISSION_VIEW_AND_UPDATE.equals(itemShare.getPermission())
				? R.id.radio_share_view_update : R.id.radio_share_view);
		// Raised around this check, which is made in code; the view-all box is checked only when
		// every field is displayed.
		isCheckFromList = true;
		mViewAllCheckBox.setChecked(displayIds.size() == mItem.getFields().size());
		isCheckFromList = false;
		mViewAllCheckBox.setOnCheckedChangeListener(this);
		mUpdateAllCheckBox.setOnCheckedChangeListener(this);
	}

	private void setPermission(String permission) {
		mAdapter.setPermission(permission);
		// INVISIBLE keeps the update box's space in the layout.
		mUpdateAllCheckBox.setVisibility(PERMISSION_VIEW_AND_UPDATE.equals(permission) ? View.VISIBLE : View.INVISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a change made by the user selects or clears a whole column: "view" for the view-all
		// box and "update" for the other.
		if (!isCheckFromList) {
			mAdapter.selectAll(buttonView == mViewAllCheckBox ? "view" : "update", isChecked);
		}
	}

	@Override
	public void onDisplayRightCheckListener(boolean isEnable) {
		// Syncs the view-all box with the list without passing the change back into selectAll.
		isCheckFromList = true;
		mViewAllCheckBox.setChecked(isEnable);
		isCheckFromList = false;
	}

	@Override
	public void onUpdateRightCheckListener(boolean isEnable) {
		// Same guard, for the update-all box.
		isCheckFromList = true;
		mUpdateAllCheckBox.setChecked(isEnable);
		isCheckFromList = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_item_share, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			saveAndShare();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveAndShare() {
		// Reuses the loaded share so its id carries over; otherwise a new share object is built.
		ItemShare itemShare = mItemShare == null ? new ItemShare() : mItemShare;
		boolean viewAndUpdate = mPermissionGroup.getCheckedRadioButtonId() == R.id.radio_share_view_update;
		itemShare.setPermission(viewAndUpdate ? PERMISSION_VIEW_AND_UPDATE : PERMISSION_VIEW);
		itemShare.setDisplay_field_ids(mAdapter.getDisplayFieldIds());
		// With view only, the update ids are sent as an empty list, so no field stays editable.
		itemShare.setUpdate_field_ids(viewAndUpdate ? mAdapter.getUpdateFieldIds() : new ArrayList<Long>());
		itemShare.setAvailable(mAvailableSwitch.isChecked());
		DataLoaderCallback<ItemShare> callback = new DataLoaderCallback<ItemShare>() {
			@Override
			public void onLoadCacheFinished(ItemShare data) {
			}

			@Override
			public void onLoadDataFinished(ItemShare data) {
				// The saved share replaces the held one, so a second save updates instead of
				// creating again, and the dialog uses its url.
				mItemShare = data;
				if (data.isAvailable()) {
					showSharedDialog();
				} else {
					finish();
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				show(e.getMessage());
			}
		};
		// A share id of 0 means the share has not been created yet.
		if (itemShare.getShare_id() == 0) {
			Bratelin.itemShareHelper.createItemShare(mItemId, itemShare, callback, errorListener);
		} else {
			// The long share id is cast to int for the update call.
			Bratelin.itemShareHelper.updateItemShare((int) itemShare.getShare_id(), itemShare, callback, errorListener);
		}
	}

	/** The link goes out with the item's title, under "<user> 邀请您查看这条数据" as ItemActivity does. */
	private void showSharedDialog() {
		final SharedDialog sharedDialog = new SharedDialog(this);
		sharedDialog.setOnItemClickListener(new SharedDialog.SharedAppClickListener() {
			@Override
			public void onSharedAppClick(AdapterView<?> parent, View view, int position, SharedDialog.SharedApp sharedApp) {
				// The dialog closes before the chosen app is launched.
				sharedDialog.dismiss();
				// With no user, the name is empty and the title is just the fixed invitation text.
				User user = ContactsManager2.getInstance().getUser();
				String title = (user == null ? "" : user.getName()) + " 邀请您查看这条数据";
				new SharedHelper(ItemShareActivity.this).shareItem(mItem.getTitle(), title, mItemShare.getUrl(), sharedApp);
			}
		});
		sharedDialog.show();
	}
}
