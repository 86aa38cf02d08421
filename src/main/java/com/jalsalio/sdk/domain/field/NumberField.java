/*
 * Holds the number values of one form field and turns them into push data for the server and into
 * a list-row view. addValue and removeValue accept NumberValue objects or plain strings, and every
 * value method works on one list that getPushables, getValue and valuesCount read directly.
 * getPushData writes into a map keyed by the field id, but only when both the field and its
 * configuration allow user changes, so a configuration must be set before pushing a modifiable
 * field. getFieldViewHolder builds a new row, while initTitle restyles an existing holder with the
 * same icon and title.
 */
package com.jalsalio.sdk.domain.field;

import android.content.Context;
import android.text.Html;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.RichListItemViewHolder;
import com.jalsalio.sdk.domain.field.configuration.NumberConfiguration;
import com.jalsalio.sdk.domain.field.range.NumberRange;
import com.jalsalio.sdk.domain.field.value.NumberDefaultValue;
import com.jalsalio.sdk.domain.field.value.NumberValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @see com.jalsalio.sdk.domain.field.Field
 */
public final class NumberField extends Field {

    /**
     * Callers never get null here: setDefaultSetting and getDefaultSetting both substitute a
     * NumberDefaultValue built from an empty string.
     */
    private NumberDefaultValue default_setting;
    private NumberRange range;
	private NumberConfiguration config = null;
    /**
     * This is the same list object that getPushables returns, so edits made through that returned
     * list change the field.
     */
    private final List<NumberValue> values;

    public NumberConfiguration getConfig() {
		return config;
	}

	public void setConfig(NumberConfiguration config) {
		this.config = config;
	}

    public NumberField(final String externalId) {
        super(externalId);

        values = new ArrayList<NumberValue>();
    }

    public void setDefaultSetting(final NumberDefaultValue settings) {
        default_setting = settings == null ? new NumberDefaultValue("") : settings;
    }

    /**
     * @see com.jalsalio.sdk.domain.field.Field#addValue(Object)
     * @throws com.jalsalio.sdk.domain.field.FieldTypeMismatchException
     *             Thrown in case the specified object is of the wrong type.
     */
    @Override
    public void addValue(final Object value) throws FieldTypeMismatchException {
        // Anything other than a NumberValue or a String throws FieldTypeMismatchException before
        // the list is touched, so a bad call leaves the values unchanged.
        final NumberValue v = validateValue(value);

        // Duplicates, as judged by NumberValue.equals, are dropped without error, so adding the
        // same value twice keeps one entry.
        if (values != null && !values.contains(v)) {
            values.add(v);
        }
    }
    
    /**
     * @see com.jalsalio.sdk.domain.field.Field#getPushables()
     */
    @Override
    public List<NumberValue> getPushables() {
        return values;
    }
    
    /**
     * @see com.jalsalio.sdk.domain.field.Field#getValue(int)
     */
    @Override
    public NumberValue getValue(final int index) {
        // An index outside 0..valuesCount()-1 makes ArrayList.get throw IndexOutOfBoundsException.
        return values != null ? values.get(index) : null;
    }

    /**
     * @see com.jalsalio.sdk.domain.field.Field#removeValue(Object)
     * @throws com.jalsalio.sdk.domain.field.FieldTypeMismatchException
     *             Thrown in case the specified object is of the wrong type.
     */
    @Override
    public void removeValue(final Object value) throws FieldTypeMismatchException {
        final NumberValue v = validateValue(value);

        // Only the first equal entry is removed, and a value that is absent is ignored.
        if (values != null && values.contains(v)) {
            values.remove(v);
        }
    }
    
    /**
	 * @see com.jalsalio.sdk.domain.field.Field#getConfiguration()
	 */
    @Override
    public NumberConfiguration getConfiguration(){
    	return config;
    }
    /**
     * Validates the value and casts it to {@link NumberValue}.
     * 
     * @param value
     *            The value that should be validated.
     * @return Returns the value parsed to a {@link NumberValue}.
     * @throws FieldTypeMismatchException
     */
    private NumberValue validateValue(final Object value) throws FieldTypeMismatchException {
        if (value instanceof NumberValue) {
            return (NumberValue) value;
        }
        else if (value instanceof String) {
            return new NumberValue(value.toString());
        }
        
        throw new FieldTypeMismatchException();
    }

    /**
     * @see com.jalsalio.sdk.domain.field.Field#valuesCount()
     */
    @Override
    public int valuesCount() {
        return values != null ? values.size() : 0;
    }

    /**
     * @see com.jalsalio.sdk.domain.field.Field#getPushData()
     */
    @Override
    public HashMap<String, Object> getPushData() {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        // Passes in an empty map; the overload below fills and returns that same map, so callers
        // can also pass a map that already holds other fields.
        return getPushData(map);
    }

	@Override
	public HashMap<String, Object> getPushData(HashMap<String, Object> map) {
        // config is read only when isAllowModify() is true, so in that case it must have been set,
        // or this line fails.
        if (isAllowModify() && config.getAllowUserModify()) {
            // Every value goes under the same key, so each put replaces the one before. For field
            // id 42 and values [3, 5], the map ends with "42" holding only the second value's
            // getValue(). With no values, the map comes back unchanged.
            for (final NumberValue v : values) {
                map.put(String.valueOf(getFieldId()), v.getValue());
            }
        }
		return map;
	}

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void clearValues() {
		this.values.clear();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addValues(Object values) {
		// The cast checks only that the argument is a List, not the types of its elements, and
		// unlike addValue no duplicates are filtered.
		this.values.addAll((List<NumberValue>) values);
	}

    public NumberDefaultValue getDefaultSetting() {
        // When no default has been set, each call builds a new object, so two calls do not return
        // the same instance.
        return default_setting == null ? new NumberDefaultValue("") : default_setting;
    }

    public NumberRange getRange() {
        return range;
    }

    @Override
    public RichListItemViewHolder getFieldViewHolder(Context context) {
        // Builds a new row from the vertical field layout. initTitle applies the same icon and
        // title styling to an existing holder but skips the grey-out for fields that cannot be
        // viewed.
        RichListItemViewHolder base = new RichListItemViewHolder(context,
                R.layout.field_vertical_layout);
        // Attach fields get the grey icon. Other number fields get the yellow icon and, only in
        // that branch, the shared typeface from the App instance.
        if (is_attach_field()) {
            base.setCsIcon(Html.fromHtml("&#xe91b")).setIconBgId(R.color.gray_979797)
                    .setCsTitle(getName());
            base.mTvIcon.setText(Html.fromHtml("&#xe91b"));
            base.mTvIcon.setTextColor(context.getResources().getColor(R.color.gray_979797));
        }
        else {
            base.setCsIcon(Html.fromHtml("&#xe63f")).setIconBgId(R.color.yellow_ffecb3)
                    .setCsTitle(getName());
            base.mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());
            base.mTvIcon.setText(Html.fromHtml("&#xe63f"));
            base.mTvIcon.setTextColor(context.getResources().getColor(R.color.yellow_ffecb3));
        }
        base.mTvTitle.setText(getName());
        // This runs after the branch above, so for a field that cannot be viewed, grey overrides
        // the icon colour set there and also greys the title.
        if (!isAllowView()) {
            base.mTvIcon.setTextColor(context.getResources().getColor(R.color.grey_DCDCDC));
            base.mTvTitle.setTextColor(context.getResources().getColor(R.color.grey_DCDCDC));
        }
        return base;
    }

    @Override
    public void initTitle(Context context, RichListItemViewHolder viewHolder) {
        if (is_attach_field()) {
            viewHolder.setCsIcon(Html.fromHtml("&#xe91b")).setIconBgId(R.color.gray_979797)
                    .setCsTitle(getName());
            viewHolder.mTvIcon.setText(Html.fromHtml("&#xe91b"));
            viewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.gray_979797));
        }
        else {
            viewHolder.setCsIcon(Html.fromHtml("&#xe63f")).setIconBgId(R.color.yellow_ffecb3)
                    .setCsTitle(getName());
            viewHolder.mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());
            viewHolder.mTvIcon.setText(Html.fromHtml("&#xe63f"));
            viewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.yellow_ffecb3));
        }
        viewHolder.mTvTitle.setText(getName());
    }
}
