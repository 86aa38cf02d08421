/*
 * Holds the values of a calculation-type form field as a list of CalculationValue objects and
 * builds the list-row view that shows it. addValue sends input through validateValue, which
 * accepts a CalculationValue or wraps a String, and skips values already present. addValues
 * appends a whole list without that check. getFieldViewHolder creates a new row holder, while
 * initTitle applies the same icon, colours and title to a holder that already exists.
 */
package com.jalsalio.sdk.domain.field;

import android.content.Context;
import android.text.Html;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.RichListItemViewHolder;
import com.jalsalio.sdk.domain.field.configuration.CalculationConfiguration;
import com.jalsalio.sdk.domain.field.value.CalculationValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CalculationField extends Field {

    /**
     * The field value.
     */
    private final List<CalculationValue> values;

    private final CalculationConfiguration config = null;

    /**
     * {@inheritDoc}
     */
    public CalculationField(String externalId) {
        super(externalId);
        this.values = new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addValue(Object value) throws FieldTypeMismatchException {
        // If value is valid field value.
        CalculationValue v = validateValue(value);
        // Adding value if not already present.
        if (values != null && !values.contains(v)) {
            // Duplicates are detected with List.contains, and so with CalculationValue.equals. A
            // value that equals an existing entry is dropped without any signal to the caller.
            values.add(v);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CalculationValue> getPushables() {
        return values;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CalculationValue getValue(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..valuesCount()-1, for example
        // index 0 on an empty field.
        return values != null ? values.get(index) : null;
    }

    @Override
    public CalculationConfiguration getConfiguration() {
        return config;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int valuesCount() {
        return values != null ? values.size() : 0;
    }

    /**
     * Checks if <code>value</code> is a valid value for {@link CalculationField} fields.
     *
     * @param value The value to check.
     * @return A {@link CalculationValue} object containing the <code>value</code>.
     * @throws FieldTypeMismatchException
     */
    private CalculationValue validateValue(Object value) throws FieldTypeMismatchException {
        CalculationValue calculationValue;
        // Checks run in order: an existing CalculationValue is kept as is, and a String such as
        // "3+4" is wrapped unchanged. Anything else, including null (instanceof is false for
        // null), raises FieldTypeMismatchException.
        if (value instanceof CalculationValue) {
            calculationValue = (CalculationValue) value;
        } else if (value instanceof String) {
            calculationValue = new CalculationValue(value.toString());
        } else {
            throw new FieldTypeMismatchException();
        }
        return calculationValue;
    }

    @Override
    public HashMap<String, Object> getPushData() {
        return null;
    }

    @Override
    public HashMap<String, Object> getPushData(HashMap<String, Object> valueData) {
        return null;
    }

    @Override
    public void clearValues() {
        values.clear();
    }

    @Override
    public void addValues(Object values) {
        if (values != null) {
            // The argument must be a List, or the cast throws ClassCastException. Its elements are
            // not checked at the cast and are not filtered for duplicates as in addValue. A null
            // argument is ignored.
            this.values.addAll((List<CalculationValue>) values);
        }
    }


    @Override
    public RichListItemViewHolder getFieldViewHolder(Context context) {
        // Builds a fresh holder from the vertical field layout on every call. initTitle repeats
        // this styling for an existing holder, so a change to icons or colours must be made in
        // both methods.
        RichListItemViewHolder viewHolder = new RichListItemViewHolder(context, R.layout.field_vertical_layout);
        // is_attach_field chooses between two icon glyphs and colour pairs. Each glyph comes from
        // Html.fromHtml on a character reference and is set both through setCsIcon and directly on
        // mTvIcon.
        if (is_attach_field()) {

            viewHolder.setCsIcon(Html.fromHtml("&#xe91b"))
                    .setIconBgId(R.color.gray_979797)
                    .setCsTitle(getName());

            viewHolder.mTvIcon.setText(Html.fromHtml("&#xe91b"));
            viewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.gray_979797));
        } else {
            viewHolder.setCsIcon(Html.fromHtml("&#xe63f"))
                    .setIconBgId(R.color.yellow_ffecb3)
                    .setCsTitle(getName());
            // Only this branch sets the shared app typeface on mTvIcon before the glyph text.
            viewHolder.mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());
            viewHolder.mTvIcon.setText(Html.fromHtml("&#xe63f"));
            viewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.yellow_ffecb3));
        }
        viewHolder.mTvTitle.setText(getName());
        return viewHolder;
    }

    @Override
    public void initTitle(Context context, RichListItemViewHolder viewHolder) {

        if (is_attach_field()) {
            viewHolder.setCsIcon(Html.fromHtml("&#xe91b"))
                    .setIconBgId(R.color.gray_979797)
                    .setCsTitle(getName());
            viewHolder.mTvIcon.setText(Html.fromHtml("&#xe91b"));
            viewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.gray_979797));
        } else {
            viewHolder.setCsIcon(Html.fromHtml("&#xe63f"))
                    .setIconBgId(R.color.yellow_ffecb3)
                    .setCsTitle(getName());
            viewHolder.mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());
            viewHolder.mTvIcon.setText(Html.fromHtml("&#xe63f"));
            viewHolder.mTvIcon.setTextColor(context.getResources().getColor(R.color.yellow_ffecb3));
        }

        viewHolder.mTvTitle.setText(getName());
    }


}
