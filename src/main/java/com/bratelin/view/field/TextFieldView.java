/*
 * Builds one row of a filter group for a text field. Rows before mCountFields[0] show an edit box
 * whose text is written into the field's selected value. When mCountFields[1] is not positive,
 * later rows show a preset option from the is-set field as a toggle. Each text change goes through
 * updateGroupView, which notifies the title listener and writes a bracketed summary of the text
 * and chosen preset into the group holder's label. Preset taps report through onChildChanged
 * instead.
 */
package com.bratelin.view.field;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.base.App;
import com.bratelin.fragments.filter.ViewFilterCustomFragment;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model.appvalue.field.AppValueTextField;
import com.bratelin.model.appvalue.value.AppValueSetValue;

public class TextFieldView extends BaseFieldView {

    private AppValueTextField mPresetField;

    /**
     * Text field whose selected value the edit box reads on build and overwrites on every edit; it
     * is cast from the constructor argument, so any other field type fails at construction.
     */
    private AppValueTextField mField;

    private ViewHolder mHolder;

    /**
     * The count array is kept by reference, so later changes the caller makes to it affect which
     * branch buildView takes.
     */
    public TextFieldView(View view, AppValueField field, AppValueField presetField,
            AppValueIsSetField isSetField, int[] countField, int groupId,
            LayoutInflater inflater, CustomFilterAdapter.ViewGroupHolder groupHolder,
            ViewFilterCustomFragment.TitleChangeListener listener) {

        mTitleChangeListener = listener;
        mView = view;
        mIsSetField = isSetField;
        mGroupId = groupId;
        mCountFields = countField;
        mGroupHolder = groupHolder;

        mField = (AppValueTextField) field;
        mPresetField = (AppValueTextField) presetField;

        mHolder = new ViewHolder();
        // The passed view is replaced by this inflated layout, which is what getView returns and
        // what the holder's lookups search.
        mView = inflater.inflate(R.layout.view_filter_text, null);
        mHolder.contentEditText = (EditText) mView.findViewById(R.id.view_filter_text_content);
        mHolder.closeTextView = (TextView) mView.findViewById(R.id.view_filter_text_clear);
        mHolder.line = mView.findViewById(R.id.view_filter_line);
        mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
        mHolder.isSetTitle = (TextView) mView.findViewById(R.id.view_filter_is_set_title);
        mHolder.isSetButton = (ImageView) mView.findViewById(R.id.view_filter_is_set_button);

        mHolder.closeTextView.setTypeface(App.getInstance().getCommnonTypeface());

        // A null listener still marks the row clickable in Android, so taps on its background are
        // taken without any action.
        mView.setOnClickListener(null);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void buildView(final int position) {

        // 有效内容
        if (position < mCountFields[0]) {
            mHolder.isSet.setVisibility(View.GONE);
            mHolder.closeTextView.setVisibility(View.VISIBLE);
            mHolder.contentEditText.setVisibility(View.VISIBLE);
            mHolder.line.setVisibility(View.VISIBLE);

            mHolder.closeTextView.setText(Html.fromHtml("&#xe607"));

            // The clear control shows only while there is text; the stored value is copied into
            // the box before the watcher below is attached, so this fill does not pass back
            // through that watcher.
            if (TextUtils.isEmpty(mField.getSelectedValues().getValue())) {
                mHolder.closeTextView.setVisibility(View.GONE);
            } else {
                mHolder.closeTextView.setVisibility(View.VISIBLE);
                mHolder.contentEditText.setText(mField.getSelectedValues().getValue());
            }

            mHolder.contentEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The whole current text is stored on each change, so after every edit the
                    // selected value equals the box's text; an emptied box stores an empty string.
                    mField.getSelectedValues().setValue(s.toString());

                    if (TextUtils.isEmpty(s.toString())) {
                        mHolder.closeTextView.setVisibility(View.GONE);
                    } else {
                        mHolder.closeTextView.setVisibility(View.VISIBLE);
                    }

                    updateGroupView();
                }
            });

            // Runs once at build time so the header already reflects a value stored before any
            // typing.
            updateGroupView();

            mHolder.closeTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing goes through setText, so the watcher stores the empty value, hides
                    // this control and refreshes the group.
                    mHolder.contentEditText.setText("");
                }
            });

            mHolder.contentEditText.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
        // 预设
        else {
            // Preset rows are set up only when mCountFields[1] is zero or negative; otherwise rows
            // at or after mCountFields[0] keep the state of the inflated layout.
            if (mCountFields[1] <= 0) {
                mHolder.closeTextView.setVisibility(View.GONE);
                mHolder.contentEditText.setVisibility(View.GONE);
                mHolder.line.setVisibility(View.GONE);
                mHolder.isSet.setVisibility(View.VISIBLE);

                // Index into the is-set field's values; e.g. with mCountFields {1, 0}, position 1
                // maps to value 0 and position 2 to value 1.
                final int index = position - mCountFields[0] - mCountFields[1];
                final AppValueSetValue setValue = mIsSetField.getValue(index);

                mHolder.isSetTitle.setText(setValue.getLabel());

                if (setValue.isHasSelected()) {
                    mHolder.isSetButton.setImageResource(R.drawable.ic_selected);
                } else {
                    mHolder.isSetButton.setImageResource(R.drawable.noselected);
                }

                mHolder.isSet.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a chosen preset clears it; choosing value 0 clears value 1, and
                        // choosing any other value clears value 0, so both may end up off. The
                        // is-set field needs at least two values for this.
                        if (setValue.isHasSelected()) {
                            setValue.setHasSelected(false);
                        } else {
                            setValue.setHasSelected(true);

                            if (index == 0) {
                                mIsSetField.getValue(1).setHasSelected(false);
                            } else {
                                mIsSetField.getValue(0).setHasSelected(false);
                            }
                        }

                        // Presets report through onChildChanged with the group id and row position
                        // rather than calling updateGroupView.
                        mTitleChangeListener.onChildChanged(mGroupId, position);
                    }
                });
            }
        }
    }

    /**
     * 更新Group
     */
    private void updateGroupView() {
        // Notifies the title listener, then shows the group label only when there is a summary;
        // e.g. if valuesToString gives "abc" and the preset title is "Yes", the label reads "
        // (abc,Yes)".
        mTitleChangeListener.onChange(true);

        if (groupHasExpandableTitle()) {
            mGroupHolder.fieldSelectedTextView.setVisibility(View.VISIBLE);
            mGroupHolder.fieldSelectedTextView.setText(" (" + getGroupExpandableTitle() + ")");
        } else {
            mGroupHolder.fieldSelectedTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 判断组标题是否需要被显示
     */
    private boolean groupHasExpandableTitle() {
        // A null is-set field is skipped; either a chosen preset or any text value is enough to
        // show the summary.
        return (mIsSetField != null && mIsSetField.hasSelectedValue()) || mField.hasValues();
    }

    /**
     * 拼接组标题
     */
    private String getGroupExpandableTitle() {
        // Text values come first and the preset title second, joined by a comma only when both are
        // present, so either part alone appears without a separator.
        StringBuffer stringBuffer = new StringBuffer();

        if (mField.hasValues()) {
            stringBuffer.append(mField.valuesToString());
        }

        if (mIsSetField != null && mIsSetField.hasSelectedValue()) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(',');
            }

            stringBuffer.append(mIsSetField.getSelectedValueTitle());
        }

        return stringBuffer.toString();
    }

    public static class ViewHolder {
        TextView closeTextView;

        EditText contentEditText;

        View line;

        // 预设
        RelativeLayout isSet;

        TextView isSetTitle;

        ImageView isSetButton;
    }
}
