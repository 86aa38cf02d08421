/*
 * Screen that edits one table field through a fragment chosen by the field's type. onCreate reads
 * the type, field, mode, table and new-field flag from the intent. switchFragment then builds the
 * matching fragment, hands it those values and places it in the container. When the fragment
 * reports a type change, a blank field of the new type keeps the intent field's id and name, and a
 * new fragment replaces the old one. Leaving through onBackPressed returns the fragment's field
 * data as RESULT_OK.
 */
package com.bratelin.creater.table;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.creater.table.fragment.BaseFieldFragment;
import com.bratelin.creater.table.fragment.CategoryFieldFragment;
import com.bratelin.creater.table.fragment.ContactFieldFragment;
import com.bratelin.creater.table.fragment.DateFieldFragment;
import com.bratelin.creater.table.fragment.FileFieldFragment;
import com.bratelin.creater.table.fragment.ImageFieldFragment;
import com.bratelin.creater.table.fragment.LocationFieldFragment;
import com.bratelin.creater.table.fragment.NumberFieldFragment;
import com.bratelin.creater.table.fragment.Separator2Fragment;
import com.bratelin.creater.table.fragment.SeparatorFragment;
import com.bratelin.creater.table.fragment.TextFieldFragment;
import com.bratelin.creater.table.fragment.UserFieldFragment;
import com.bratelin.model2.Table;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.DateField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.FileField;
import com.jalsalio.sdk.domain.field.ImageField;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.domain.field.LocationField;
import com.jalsalio.sdk.domain.field.NumberField;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.UserField;

public class TableFieldFormActivity extends BaseActivity implements BaseFieldFragment.OnFieldTypeChangeListener {

	public static final String	EXTRA_KEY_TYPE			= "EXTRA_KEY_TYPE";
	public static final String	EXTRA_KEY_FIELD			= "EXTRA_KEY_FIELD";
	public static final String	EXTRA_KEY_NEW_FIELD		= "EXTRA_KEY_NEW_FIELD";
	public static final String	EXTRA_KEY_TABLE			= "EXTRA_KEY_TABLE";
	/**
	 * Stays null until constructFragment recognises the type; a type with no case keeps whatever
	 * fragment was set before.
	 */
	private BaseFieldFragment	targetFragment			= null;
	private Field.Type			type;
	private Field				intentField;
	/**
	 * The CREATE default survives only when the intent is null. Otherwise onCreate overwrites it
	 * with the extra, which is null if the caller put none.
	 */
	private Table.Mode			mCurrentMode			= Table.Mode.CREATE;
	private boolean				isNewField;
	private Table				table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// The type extra is required. It is dereferenced for the toolbar title and switched on
			// in switchFragment, and a switch on a null enum throws NullPointerException.
			type = (Field.Type) getIntent().getSerializableExtra(EXTRA_KEY_TYPE);
			intentField = (Field) getIntent().getSerializableExtra(EXTRA_KEY_FIELD);
			// Read under a literal key that is not one of the EXTRA_KEY constants, so callers must
			// use that exact string.
			mCurrentMode = (Table.Mode) getIntent().getSerializableExtra("INTENT_KEY_MODE");
			table = (Table) getIntent().getSerializableExtra(EXTRA_KEY_TABLE);
			isNewField = getIntent().getBooleanExtra(EXTRA_KEY_NEW_FIELD, false);
			initToolBarWithTitle(type.getDescription(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A failed validation leaves the user on this page.
					if (targetFragment.onFinishValidate()) {
						onBackPressed();
					}
				}
			});
			LogUtil.d(TAG, "OnBindData: type =" + type);
			LogUtil.d(TAG, "OnBindData: intentField =" + JsonParser.toJson(intentField));
			LogUtil.d(TAG, "OnBindData: mCurrentMode =" + mCurrentMode);
			LogUtil.d(TAG, "OnBindData: isNewField =" + isNewField);
		}
		switchFragment(type, intentField);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (targetFragment != null) {
			targetFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only category and location validate on the back key. When invalid, it returns false
		// without calling super, so the default back handling is not started. Other types go to
		// super.onKeyDown with no validation here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
			switch (type) {
				case category:
				case location:
					if (!targetFragment.onFinishValidate()) {
						return false;
					}
					onBackPressed();
					return true;
				default:
					break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void switchFragment(Field.Type type, Field field) {
		LogUtil.d(TAG, "switchFragment: type = " + type);
		constructFragment(type);
		if (targetFragment != null) {
			// All values are set before the transaction is committed, and the commit runs
			// asynchronously, so the fragment has its data when it attaches.
			targetFragment.setField(field);
			targetFragment.setMode(mCurrentMode);
			targetFragment.setIsNewField(isNewField);
			targetFragment.setTable(table);
			targetFragment.setOnFieldTypeChangeListener(this);
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_app_field_form, targetFragment).commit();
			// Replaces the toolbar title set in onCreate with the fragment's own type name.
			setTitle(targetFragment.getTypeName());
		}

		KeyBoardUtils.hideKeyBoard(this);
	}

	/**
	 * contact reuses a plain TextField, barcode comes from TextField.getBarcodeField(), and both
	 * separator types become LayoutField; unlisted types give null.
	 */
	@NonNull
	private Field constructEmptyField(Field.Type type) {
		Field targetField = null;
		switch (type) {
			case category:
				targetField = new CategoryField("");
				break;
			case location:
				targetField = new LocationField("");
				break;
			case text:
				targetField = new TextField("");
				break;
			case barcode:
				targetField = TextField.getBarcodeField();
				break;
			case date:
				targetField = new DateField("");
				break;
			case number:
				targetField = new NumberField("");
				break;
			case user:
				targetField = new UserField("");
				break;
			case image:
				targetField = new ImageField("");
				break;
			case contact:
				targetField = new TextField("");
				break;
			case separator:
				targetField = new LayoutField("");
				break;
			case separator2:
				targetField = new LayoutField("");
				break;
			case file:
				targetField = new FileField("");
				break;
			default:
				break;
		}

		if (targetField != null) {
			// Id and name come from intentField, the field this screen was opened with, so a type
			// change keeps the original identity; intentField must be non-null.
			targetField.setFieldId(intentField.getFieldId());
			targetField.setType(type);
			targetField.setLock(new Field.Lock());
			targetField.setName(intentField.getName());
			targetField.setAllow_update(true);
		}
		return targetField;
	}

	private void constructFragment(Field.Type type) {
		// text and barcode share TextFieldFragment, and only some types record an event log entry.
		switch (type) {
			case category:
				insertEventLog("v4_app_create_field_change_category");
				targetFragment = new CategoryFieldFragment();
				break;
			case location:
				targetFragment = new LocationFieldFragment();
				break;
			case text:
			case barcode:
				insertEventLog("v4_app_create_field_change_text");
				targetFragment = new TextFieldFragment();
				break;
			case date:
				insertEventLog("v4_app_create_field_change_date");
				targetFragment = new DateFieldFragment();
				break;
			case number:
				insertEventLog("v4_app_create_field_change_number");
				targetFragment = new NumberFieldFragment();
				break;
			case user:
				insertEventLog("v4_app_create_field_change_user");
				targetFragment = new UserFieldFragment();
				break;
			case image:
				insertEventLog("v4_app_create_field_change_image");
				targetFragment = new ImageFieldFragment();
				break;
			case contact:
				targetFragment = new ContactFieldFragment();
				break;
			case separator:
				insertEventLog("v4_app_create_field_change_separator");
				targetFragment = new SeparatorFragment();
				break;
			case separator2:
				targetFragment = new Separator2Fragment();
				break;
			case file:
				targetFragment = new FileFieldFragment();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set and finish requested before super runs, so the caller receives the
		// fragment's data.
		finishWithData();
		super.onBackPressed();
	}

	private void finishWithData() {
		// With no fragment, the caller still gets RESULT_OK but with null data.
		Intent resultIntent = null;
		if (targetFragment != null) {
			resultIntent = new Intent();
			resultIntent.putExtra(EXTRA_KEY_FIELD, targetFragment.getFieldData());
		}
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_app_field_form;
	}

	@Override
	public void OnFieldTypeChange(Field.Type type) {
		// Updated first because onKeyDown switches on it to decide whether the back key validates.
		this.type = type;
		switchFragment(type, constructEmptyField(type));
	}
}
