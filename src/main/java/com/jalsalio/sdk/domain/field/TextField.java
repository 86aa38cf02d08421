/*
 * Holds a text field's value and turns it into push data and list-row views. addValue keeps the
 * list to one entry, while addValues appends a list without that rule. addValue and removeValue
 * accept TextValue objects or plain strings, and getValue hides entries whose text is empty.
 * getPushData writes under the field id key only when both the field and its configuration allow
 * user changes.
 */
package com.jalsalio.sdk.domain.field;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.bratelin.R;
import com.bratelin.model2.RichListItemViewHolder;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.range.TextRange;
import com.jalsalio.sdk.domain.field.value.TextValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @see com.jalsalio.sdk.domain.field.Field
 */
public final class TextField extends Field {
	public enum Size {
		large, small, rich, undefined;
	}
	/**
	 * Builds a standalone text field preset with the barcode configuration. The return type is
	 * Field, so callers need a cast to reach the TextField methods.
	 */
	public static Field getBarcodeField(){
		TextField barcodeField = new TextField("");
		TextConfiguration config = TextConfiguration.getBarcodeConfiguration();
		barcodeField.setConfig(config);
		return barcodeField;
	}

    private TextRange range;
	private TextValue defaultSetting;
	private TextConfiguration config;
	/**
	 * addValue keeps this at one entry at most, but addValues can grow it past one.
	 */
	private List<TextValue> values;

    public TextConfiguration getConfig() {
		return config;
	}

	public void setConfig(TextConfiguration config) {
		this.config = config;
	}

    public TextField(String externalId) {
    	super(externalId);
    	
    	this.config = null;
        this.defaultSetting = null;
        this.values = new ArrayList<TextValue>();
    }

    /**
     * Sets the default setting to field.
     * 
     * @param defaultSetting
     *            The default setting to add.
     */
    public void setDefaultSetting(final TextValue defaultSetting) {
        this.defaultSetting = defaultSetting;
    }

    /**
     * @see com.jalsalio.sdk.domain.field.Field#addValue(Object)
     * @throws FieldTypeMismatchException
     *             Thrown in case the specified object is of the wrong type.
     */
    @Override
    public void addValue(final Object value) throws FieldTypeMismatchException {   
    	// A null argument is ignored and the current value stays in place.
    	if(value!=null){
    		final TextValue v = validateValue(value);
        	// A new value replaces the current one. With "a" stored, adding "b" clears the list
        	// and leaves ["b"]. Adding "a" again changes nothing, because contains finds it
        	// through TextValue.equals.
        	if (values != null && !values.contains(v)) {
        		values.clear();
        		values.add(v);
        	}
    	}
    }
    
    /**
     * @see com.jalsalio.sdk.domain.field.Field#getPushables()
     */
    @Override
    public List<TextValue> getPushables() {
        return values;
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
        // config is read whenever isAllowModify() is true, so it must be set by then. Each value
        // is put under the same key, so if addValues left several entries, the last one wins.
        if (isAllowModify() && config.getAllowUserModify()) {
            for (final TextValue v : values) {
                map.put(String.valueOf(getFieldId()), v.getValue());
            }
        }
		return map;
	}

    /**
     * @see com.jalsalio.sdk.domain.field.Field#getValue(int);
     */
    @Override
    public TextValue getValue(final int index) {
    	// Returns null both when the entry's text is null or empty and when the list is missing.
    	// An index out of range still throws IndexOutOfBoundsException from the first get, before
    	// the emptiness test.
    	return values != null && !TextUtils.isEmpty(values.get(index).getValue())
                ? values.get(index)
                : null;
    }

    /**
     * @see com.jalsalio.sdk.domain.field.Field#removeValue(Object)
     * @throws FieldTypeMismatchException
     *             Thrown in case the specified object is of the wrong type.
     */
    @Override
    public void removeValue(final Object value) throws FieldTypeMismatchException {
        // Unlike addValue, a null argument reaches validateValue and throws
        // FieldTypeMismatchException, because null is neither a TextValue nor a String.
        final TextValue v = validateValue(value);

        if (values != null && values.contains(v)) {
            values.remove(v);
        }
    }
    
    /**
	 * @see com.jalsalio.sdk.domain.field.Field#getConfiguration()
	 */
    @Override
    public TextConfiguration getConfiguration() {
    	return config;
    }

    /**
     * Validates the value and casts it to {@link TextValue}.
     * 
     * @param value
     *            The value that should be validated.
     * @return Returns the value parsed to a {@link TextValue}.
     * @throws FieldTypeMismatchException
     */
    private TextValue validateValue(final Object value) throws FieldTypeMismatchException {
        if (value instanceof TextValue) {
            return (TextValue) value;
        }
        
        else if (value instanceof String) {
            return new TextValue((String) value);
        }
        
        throw new FieldTypeMismatchException();
    }

    /**
     * @see com.jalsalio.sdk.domain.field.Field#valuesCount();
     */
    @Override
    public int valuesCount() {
        return values != null ? values.size() : 0;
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
		// The cast checks only that the argument is a List. Its elements are not type-checked, and
		// the one-value rule of addValue does not apply.
		this.values.addAll((List<TextValue>) values);
	}

    public TextValue getDefaultSetting() {
        // This may be null: the constructor sets it to null, and setDefaultSetting stores whatever
        // it is given without a fallback.
        return defaultSetting;
    }

    public TextRange getRange() {
        return range;
    }

    @Override
    public RichListItemViewHolder getFieldViewHolder(Context context) {
        // Follows the same shape as the number row, but the non-attach branch uses the blue icon
        // and no custom typeface, and fields that cannot be viewed are not greyed out.
        RichListItemViewHolder base = new RichListItemViewHolder(context,
                R.layout.field_vertical_layout);
        if (is_attach_field()) {
            base.setCsIcon(Html.fromHtml("&#xe91b")).setIconBgId(R.color.gray_979797)
                    .setCsTitle(getName());
            base.mTvIcon.setText(Html.fromHtml("&#xe91b"));
            base.mTvIcon.setTextColor(context.getResources().getColor(R.color.gray_979797));
        }
        else {
            base.setCsIcon(Html.fromHtml("&#xe911")).setIconBgId(R.color.blue_bbdefb)
                    .setCsTitle(getName());
            base.mTvIcon.setText(Html.fromHtml("&#xe911"));
            base.mTvIcon.setTextColor(context.getResources().getColor(R.color.blue_bbdefb));
        }
        base.mTvTitle.setText(getName());
        return base;
    }

    @Override
    public void initTitle(Context context, RichListItemViewHolder viewHolder) {
        // Applies the same icon and title as getFieldViewHolder to a holder the caller already
        // has.
        if (is_attach_field()) {
            viewHolder.setCsIcon(Html.fromHtml("&#xe91b")).setIconBgId(R.color.gray_979797)
                    .setCsTitle(getName());
            viewHolder.mTvIcon.setText(Html.fromHtml("&#xe91b"));
            viewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.gray_979797));
        }
        else {
            viewHolder.setCsIcon(Html.fromHtml("&#xe911")).setIconBgId(R.color.blue_bbdefb)
                    .setCsTitle(getName());
            viewHolder.mTvIcon.setText(Html.fromHtml("&#xe911"));
            viewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.blue_bbdefb));
        }
        viewHolder.mTvTitle.setText(getName());
    }

}
