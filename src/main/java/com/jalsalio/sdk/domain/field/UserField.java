/*
 * Holds the users selected in a contact field and turns them into push data and list-row views.
 * addValue takes a UserValue as is or wraps a Profile, and removeValue matches entries by user id.
 * setValues can swap in a whole list owned by the caller. getPushData sends the selected profile
 * ids as a list of integers under the field id key, only when both the field and its configuration
 * allow user changes.
 */
package com.jalsalio.sdk.domain.field;

import android.content.Context;
import android.text.Html;

import com.bratelin.R;
import com.bratelin.model2.RichListItemViewHolder;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.domain.field.configuration.ContactConfiguration;
import com.jalsalio.sdk.domain.field.value.UserDefaultValue;
import com.jalsalio.sdk.domain.field.value.UserValue;

import bratelin.api.user.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @see com.jalsalio.sdk.domain.field.Field
 */
public class UserField extends Field {
	public enum Type {
		updated_by("updated_by"), created_by("created_by"), user("user"), space("space"), undefined(
				"undefined");
		public final String value;

		private Type(String value) {
			this.value = value;
		}

		/**
		 * Matches the stored string exactly, including case. An unknown key, or null, returns null
		 * rather than undefined, so callers must check the result.
		 */
		public static Type searchOf(String key) {
			for (Type t : values()) {
				if (t.value.equals(key))
					return t;
			}
			return null;
		}
	}
	public enum Rights{
		delete,view,update,undefined
	}

	private UserDefaultValue defaultSetting;
	private List<String> range;
	private ContactConfiguration config = null;
	/**
	 * setValues replaces this with the caller's own list object, so later addValue, removeValue
	 * and clearValues calls change that list too.
	 */
	private List<UserValue> values = new ArrayList<UserValue>();

	public ContactConfiguration getConfig() {
		return config;
	}

	public void setConfig(ContactConfiguration config) {
		this.config = config;
	}

	public UserField(final String externalId) {
		super(externalId);
	}

	public void setDefaultSetting(final UserDefaultValue defaultSetting) {
		this.defaultSetting = defaultSetting;
	}

	/**
	 * @see com.jalsalio.sdk.domain.field.Field#addValue(Object)
	 * @throws com.jalsalio.sdk.domain.field.FieldTypeMismatchException
	 *             Thrown in case the specified object is of the wrong type.
	 */
	@Override
	public void addValue(final Object value) throws FieldTypeMismatchException {
		// UserValue is accepted and Profile is wrapped. Other types raise FieldTypeMismatchException.
		// null is appended as is, and duplicates are not checked.
		UserValue v = value == null ? null : validateValue(value);
		values.add(v);
	}

	public void setValues(List<UserValue> values) {
		this.values = values;
	}

	/**
	 * @see com.jalsalio.sdk.domain.field.Field#clearValues()
	 */
	@Override
	public void clearValues() {
		this.values.clear();
	}

	/**
	 * @see com.jalsalio.sdk.domain.field.Field#getPushables()
	 */
	@Override
	public List<UserValue> getPushables() {
		return this.values;
	}

	/**
	 * @see com.jalsalio.sdk.domain.field.Field#getValue(int);
	 */
	@Override
	public UserValue getValue(final int index) {
		return values != null ? values.get(index) : null;
	}

	/**
	 * @see com.jalsalio.sdk.domain.field.Field#removeValue(Object)
	 * @throws com.jalsalio.sdk.domain.field.FieldTypeMismatchException
	 *             Thrown in case the specified object is of the wrong type.
	 */
	@Override
	public void removeValue(final Object value) throws FieldTypeMismatchException {
		// The argument is cast directly instead of going through validateValue, so only a
		// UserValue works here, and passing a Profile throws ClassCastException.
		UserValue userValue = (UserValue) value;
		// valuesCount() is read again on each pass, but the loop stops right after the first
		// removal with a matching getUserId(), so shifting indices never skip an entry. If nothing
		// matches, the list is unchanged.
		for (int i = 0; i < valuesCount(); i++) {
			if (values.get(i).getUserId() == userValue.getUserId()) {
				values.remove(i);
				HBDebug.v("dev", "remove success2");
				break;
			}
		}
	}

	/**
	 * @see com.jalsalio.sdk.domain.field.Field#getConfiguration()
	 */
	@Override
	public ContactConfiguration getConfiguration() {
		return config;
	}

	@Override
	public int valuesCount() {
		return values != null ? values.size() : 0;
	}

	/**
	 * Validates the value and casts it to {@link UserValue}.
	 * 
	 * @param value
	 *            The value that should be validated.
	 * @return Returns the value parsed to a {@link UserValue}.
	 * @throws FieldTypeMismatchException
	 */
	private UserValue validateValue(final Object value) throws FieldTypeMismatchException {
		if (value instanceof UserValue) {
			return (UserValue) value;
		}

		else if (value instanceof Profile) {
			return new UserValue((Profile) value);
		}

		throw new FieldTypeMismatchException();
	}

	/**
	 * @see com.jalsalio.sdk.domain.field.Field#getPushData()
	 */
	@Override
	public HashMap<String, Object> getPushData() {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		return getPushData(map);
	}

	@Override
	public HashMap<String, Object> getPushData(HashMap<String, Object> map) {

        // config is read whenever isAllowModify() is true. All ids go into one list: for field id
        // 9 and users with profile ids 12 and 30, the map gets "9" mapped to [12, 30]. With no
        // values, it still writes an empty list.
        if (isAllowModify() && config.getAllowUserModify()) {
            final ArrayList<Integer> selectedArray = new ArrayList<Integer>();
            for (final UserValue v : values) {
                selectedArray.add(Integer.valueOf(v.getValue().getProfileId()));
            }
            map.put(String.valueOf(getFieldId()), selectedArray);
        }
		return map;
	}

	@Override
	public void addValues(Object values) {
		// The cast checks only that the argument is a List. Its elements are not type-checked, and
		// duplicates are kept.
		this.values.addAll((List<UserValue>) values);
    }

	public UserDefaultValue getDefaultSetting() {
		// This may be null when setDefaultSetting was never called or was given null.
		return defaultSetting;
	}

	public List<String> getRange() {
		return range;
	}

    @Override
    public RichListItemViewHolder getFieldViewHolder(Context context) {
        // Attach fields get the grey icon, other user fields get the green one. No typeface change
        // or grey-out for fields that cannot be viewed is applied here.
        RichListItemViewHolder base = new RichListItemViewHolder(context,
                R.layout.field_vertical_layout);
        if (is_attach_field()) {
            base.setCsIcon(Html.fromHtml("&#xe91b")).setIconBgId(R.color.gray_979797)
                    .setCsTitle(getName());
            base.mTvIcon.setText(Html.fromHtml("&#xe91b"));
            base.mTvIcon.setTextColor(context.getResources().getColor(R.color.gray_979797));
        }
        else {
            base.setCsIcon(Html.fromHtml("&#xe611")).setIconBgId(R.color.green_c5e1a5)
                    .setCsTitle(getName());
            base.mTvIcon.setText(Html.fromHtml("&#xe611"));
            base.mTvIcon.setTextColor(context.getResources().getColor(R.color.green_c5e1a5));
        }
        base.mTvTitle.setText(getName());
        return base;
    }

    @Override
    public void initTitle(Context context, RichListItemViewHolder viewHolder) {
        // Restyles an existing holder with the same icon and title that getFieldViewHolder gives a
        // new row.
        if (is_attach_field()) {
            viewHolder.setCsIcon(Html.fromHtml("&#xe91b")).setIconBgId(R.color.gray_979797)
                    .setCsTitle(getName());
            viewHolder.mTvIcon.setText(Html.fromHtml("&#xe91b"));
            viewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.gray_979797));
        }
        else {
            viewHolder.setCsIcon(Html.fromHtml("&#xe611")).setIconBgId(R.color.green_c5e1a5)
                    .setCsTitle(getName());
            viewHolder.mTvIcon.setText(Html.fromHtml("&#xe611"));
            viewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.green_c5e1a5));
        }
        viewHolder.mTvTitle.setText(getName());

    }
}
