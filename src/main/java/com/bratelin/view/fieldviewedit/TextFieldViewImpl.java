/*
 * Renders and edits one text field of an item edit form, in plain mode or in rich HTML mode as
 * chosen by the field's configuration type. The constructor picks the starting value: the default
 * setting when status is 2, otherwise the field's first stored value. It also loads the keyword
 * range. show() inflates the layout and binds mEditText, mTextView and mRichText, so it must run
 * before changeFieldStatus, reset or update touch those views. Plain text is edited inline by
 * swapping a read-only TextView with an EditText, while rich text is edited in
 * ItemRichTextActivity and comes back through update(); saveValue and reset move values between
 * the field and mInitValue.
 */
package com.bratelin.view.fieldviewedit;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.ItemRichTextActivity;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.range.TextRange;
import com.jalsalio.sdk.domain.field.value.TextValue;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class TextFieldViewImpl extends AbstractFieldView {
    protected EditText mEditText;
    /**
     * Slot 0 holds the read-only TextView and slot 1 the EditText; mTextViewIndex selects the one
     * visible for the current status, so show() writes the initial text into that view.
     */
    protected TextView[] mLinkedTextView = new TextView[2];
    protected TextView mTextView;
    protected HtmlTextView mRichText;
    private View mMainView;
    private int mTextViewIndex = 0;
    private TextValue mDefaultSetting = null;
    /**
     * Value that reset() restores: the field's first value at construction when status is not 2,
     * then whatever saveValue() last stored.
     */
    private TextValue mInitValue = null;
    private TextRange mRange = null;
    /**
     * True only when the range has at least one keyword, which is what makes the loop in
     * getRangeTitle and checkRange meaningful.
     */
    private boolean mHasRange = false;
    private boolean mIsRich;


    public TextFieldViewImpl(ItemEditActivity context, LinearLayout mainLayout, ItemFieldCreator.OnFieldActionListener fieldEditListener, Field field, int fieldStatus) {
        super(context, mainLayout, fieldEditListener, field, fieldStatus);
        TextConfiguration configuration = (TextConfiguration) mField.getConfiguration();
        // Only the exact type string "rich" switches to HTML mode; every other type is handled as
        // plain text by all later branches.
        if (configuration.getType().equals("rich")) {
            mIsRich = true;
        }
        // In status 2 the default setting counts only when its text is non-empty, so a blank
        // default behaves as no default at all.
        if (mFieldStatus == 2) {
            mDefaultSetting = ((TextField) field).getDefaultSetting();
            if (mDefaultSetting != null && !TextUtils.isEmpty(mDefaultSetting.getValue())) {
                mHasDefaultSetting = true;
            }
        } else {
            if (field.valuesCount() > 0) {
                mInitValue = (TextValue) mField.getValue(0);
            }
        }
        mRange = ((TextField) mField).getRange();
        if (mRange != null && mRange.getKeywords() != null && mRange.getKeywords().length > 0) {
            mHasRange = true;
            String rangeTitle = getRangeTitle();
            mRangeText.setText(rangeTitle);
        }
    }

    @Override
    public String getRangeTitle() {
        String rangeText = null;
        if (mHasRange) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < mRange.getKeywords().length; i++) {
                stringBuffer.append(mRange.getKeywords()[i]).append(",");
            }
            // Removes the trailing comma left by the loop, e.g. keywords {"a","b"} build "a,b,"
            // and become "a,b"; the buffer is never empty here because mHasRange guarantees one
            // keyword.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            rangeText = "(内容需包含\"" + stringBuffer.toString() + "\")";
        }
        return rangeText;

    }

    /**
     * Checks keywords in order and stops at the first one the content lacks, showing a toast that
     * names it. For example, keywords {"x","y"} with content "xz" toast about "y" and return
     * false. Null content or no range returns true.
     */
    public boolean checkRange(String content) {
        if (content != null) {
            if (mHasRange) {
                for (int i = 0; i < mRange.getKeywords().length; i++) {
                    if (!content.contains(mRange.getKeywords()[i])) {
                        ToastUtil.showToast(mContext, getTitle() + "内容需包含\"" + mRange.getKeywords()[i] + "\"", Toast.LENGTH_SHORT);
                        return false;
                    }
                }
            }
        }
        return true;
    }


    @Override
    public Object getValue() {
        // Plain mode returns the EditText's current text. Rich mode returns the first stored
        // value's text, "" if that value is null, or null when the field has no values, because
        // rich edits live in the field rather than in a widget.
        return (!mIsRich) ? mEditText.getText().toString() : (mField.valuesCount() > 0) ? mIsRich ? (mField.getValue(0) != null ? ((TextValue) mField.getValue(0)).getValue() : "") : ((TextValue) mField.getValue(0)).getValue() : null;
    }

    @Override
    public Type getType() {
        return Type.text;
    }

    @Override
    public String getAddIcon() {
        return "&#xe62a";
    }


    @Override
    public void changeFieldStatus(int fieldStatus) {
        super.changeFieldStatus(fieldStatus);
        HBDebug.v("jeff", "addButton:changeFieldStatus:" + fieldStatus);
        // Status 0 or update permission gives normal text colour and hides the no-permission
        // banner; otherwise the text is greyed and the banner shown.
        if (fieldStatus == 0 || isAllowUpdate()) {
            if (mNoAuthorityUpdate != null)
                mNoAuthorityUpdate.setVisibility(View.GONE);
            if (mIsRich) {
                mRichText.setTextColor(mContext.getResources().getColor(R.color.gray_4a4a4a));
            } else {
                mEditText.setTextColor(mContext.getResources().getColor(R.color.gray_4a4a4a));
            }
        } else {
            if (mNoAuthorityUpdate != null)
                mNoAuthorityUpdate.setVisibility(View.VISIBLE);
            if (mIsRich) {
                mRichText.setTextColor(mContext.getResources().getColor(R.color.gray_8F8E94));
            } else {
                mEditText.setTextColor(mContext.getResources().getColor(R.color.gray_8F8E94));
            }
        }
        // The inline EditText is shown only for an editable field in status 1; every other status
        // copies the text back into the read-only TextView.
        if (isEditable() && fieldStatus == 1) {
            changeEditTextLinkfy(true);
        } else {
            changeEditTextLinkfy(false);
        }
    }

    /**
     * Copies the text across before swapping visibility so the newly shown view keeps what the
     * user saw; rich mode is left untouched because it uses the HTML view instead.
     */
    public void changeEditTextLinkfy(boolean isEditfy) {
        if (!mIsRich) {
            if (isEditfy) {
                String content = mTextView.getText().toString();
                mEditText.setText(content);
                mEditText.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
            } else {
                String content = mEditText.getText().toString();
                mTextView.setText(content);
                mTextView.setVisibility(View.VISIBLE);
                mEditText.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void show() {
        // Inflated with no parent and then added with the margins supplied by the base class.
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_simple_edit_text, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(mLeftSpace, mUpSpace, mRightSpace, mBottomSpace);
        mMainLayout.addView(mMainView, layoutParams);

        // The rich and plain layouts use separate banner and lock views, so the IDs bound here
        // depend on the mode.
        if (mIsRich) {
            mNoAuthorityUpdate = (LinearLayout) mMainView.findViewById(R.id.no_authority_update2);
            mLock = (CommonIconTextView) mMainView.findViewById(R.id.lock2);
        } else {
            mNoAuthorityUpdate = (LinearLayout) mMainView.findViewById(R.id.no_authority_update1);
            mLock = (CommonIconTextView) mMainView.findViewById(R.id.lock1);
        }
        mLock.setIcon("&#xe91c");
        mEditText = (EditText) mMainView.findViewById(R.id.simple_text_edit);
        mTextView = (TextView) mMainView.findViewById(R.id.simple_text);
        mLinkedTextView[0] = mTextView;
        mLinkedTextView[1] = mEditText;

        // Any status other than 2 starts in the read-only TextView (index 0); status 2 starts
        // directly in the EditText (index 1).
        if (mFieldStatus != 2) {
            mEditText.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
            mTextViewIndex = 0;
        } else {
            if (!isAllowUpdate()) {
                mNoAuthorityUpdate.setVisibility(View.VISIBLE);
            }
            mTextView.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
            mTextViewIndex = 1;
        }
        //增加富文本View的添加
        if (mIsRich) {
            mRichText = (HtmlTextView) mMainView.findViewById(R.id.rich_text);
            mRichText.setVisibility(View.VISIBLE);
            if (isEditable()) {
                // Clicks reach onClick(), which opens the rich editor; a non-editable field gets
                // no listener.
                mRichText.setOnClickListener(this);
            }
            // Hides whichever plain view was picked above so only the HTML view shows the content.
            mLinkedTextView[mTextViewIndex].setVisibility(View.GONE);
        }
        // With no stored values, a default setting is copied into the field and displayed; without
        // one, the add button is shown. A plain field with a default gets no add button because
        // its text is already in view.
        if (mField.valuesCount() == 0) {
            if (mHasDefaultSetting) {
                // Adds the default TextValue object itself, whereas reset() adds a fresh TextValue
                // built from its text.
                mField.addValue(mDefaultSetting);
                if (mIsRich) {
                    mRichText.setHtmlFromString(((TextValue) mField.getValue(0)).getValue(), true);
                    addButton(true);
                } else {
                    mLinkedTextView[mTextViewIndex].setText(((TextValue) mField.getValue(0)).getValue());
                }
            } else {
                if (mIsRich) {
                    mRichText.setVisibility(View.GONE);
                }
                addButton(false);
            }
        } else {
            if (mIsRich) {
                if (mRichText.getVisibility() == View.GONE) {
                    mRichText.setVisibility(View.VISIBLE);
                }
                if (((TextValue) mField.getValue(0)).getValue() == null) {
                    HBDebug.v("jeff", "Rich is null");
                } else {
                    HBDebug.v("jeff", "Ris is not null" + ((TextValue) mField.getValue(0)).getValue());
                }
                mRichText.setHtmlFromString(((TextValue) mField.getValue(0)).getValue(), true);
                addButton(true);
            } else {
                mLinkedTextView[mTextViewIndex].setText(((TextValue) mField.getValue(0)).getValue());
            }
        }

        // Focus, editor-action and text listeners are attached only to an editable plain field.
        if (!mIsRich && isEditable()) {

            mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    HBDebug.v("jeff", "onFocusChanged:" + hasFocus);
                    if (hasFocus) {
                        // Setting the same text again makes the TextWatcher below run, so links
                        // are re-applied on both focus gain and loss.
                        mEditText.setText(mEditText.getText().toString());
                        EventLogAgent.insertEventLog("v4_item_edit_text_edit");
                        mContext.onMobEvent("v4_item_edit_text_edit");
                        // Gaining focus counts as a change and drops the default flag, so the
                        // default is no longer treated as untouched.
                        mHasChanged = true;
                        if (mHasDefaultSetting) {
                            mHasDefaultSetting = false;
                        }
                    } else {
                        mEditText.setText(mEditText.getText().toString());
                        String content = ((String) getValue()).trim();
                        // In status 2, text left blank brings the add button back; otherwise the
                        // range is checked, and a failure here only shows the toast.
                        if (mFieldStatus == 2 && (getValue() == null || ((String) getValue()).trim().isEmpty())) {
                            addButton(false);
                        } else {
                            checkRange(content);
                        }
                    }

                }
            });

            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Consumes the Done action so the keyboard's default Done handling does not
                    // run; other actions pass through.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        return true;
                    }
                    return false;
                }
            });


            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit and marks web, email, phone and map text in the
                    // editable as links.
                    Linkify.addLinks(s, Linkify.ALL);
                }
            });
        }
        // Without update permission the EditText is disabled, and if it is also empty it is hidden
        // entirely.
        if (!isAllowUpdate()) {
            mEditText.setEnabled(false);
        }
        if (!isAllowUpdate()) {
            if (mEditText.getText().toString().isEmpty()) {
                mEditText.setVisibility(View.GONE);
            } else {
                mEditText.setEnabled(false);
            }
        }
    }

    /**
     * 添加，编辑按钮
     *
     * @param isEditorOrCreate 编辑：true
     */
    private void addButton(boolean isEditorOrCreate) {
        // Shows the add/edit row only when the field is editable and updatable; otherwise the call
        // changes nothing. A true argument titles it "edit" plus the field title, false uses
        // getAddTitle().
        HBDebug.v("jeff", "addButton:" + isAllowUpdate());
        if (isEditable() && isAllowUpdate()) {
            final RelativeLayout addLayout = (RelativeLayout) mMainView.findViewById(R.id.add_layout);
            TextView titleTextView = (TextView) mMainView.findViewById(R.id.title);
            TextView iconTextView = (TextView) mMainView.findViewById(R.id.icon);
            iconTextView.setTypeface(App.getInstance().getCommnonTypeface());
            iconTextView.setText(Html.fromHtml(getAddIcon()));
            if (isEditorOrCreate) {
                titleTextView.setText("编辑".concat(getTitle()));
            } else {
                titleTextView.setText(getAddTitle());
            }
            addLayout.setVisibility(View.VISIBLE);
            addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rich mode logs a create event when the field is empty or an edit event
                    // otherwise, then starts ItemRichTextActivity for a result. Plain mode tells
                    // the listener editing began, hides the row, swaps in the EditText and focuses
                    // it.
                    if (mIsRich) {
                        if (mField.valuesCount() == 0) {
                            EventLogAgent.insertEventLog("v4_item_create_rich_use");
                            mContext.onMobEvent("v4_item_create_rich_use");
                        } else {
                            EventLogAgent.insertEventLog("v4_item_edit_rich_edit");
                            mContext.onMobEvent("v4_item_edit_rich_edit");
                        }
                        Intent intent = new Intent();
                        intent.putExtra("intentKeyRichText", getField());
                        intent.putExtra("editable", isEditable());
                        intent.putExtra("fieldStatus", mFieldStatus);
                        intent.setClass(mContext, ItemRichTextActivity.class);
                        mContext.startActivityForResult(intent, ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
                    } else {
                        mFieldEditListener.edit();
                        mContext.onMobEvent("v4_item_create_text_use");
                        EventLogAgent.insertEventLog("v4_item_create_text_use");
                        addLayout.setVisibility(View.GONE);
                        changeEditTextLinkfy(true);
                        mEditText.requestFocus();
                    }
                    // The keyboard request always targets mEditText, in rich mode too.
                    showKeyboard();
                }
            });
        }


    }

    @Override
    public void showError() {
        super.showError();
    }

    @Override
    public void hideError() {
        super.hideError();
    }

    @Override
    public void reset() {
        super.reset();
        // Rebuilds the field from mInitValue; if none exists it falls back to a copy of the
        // default setting, and failing that to an empty state with the add button.
        mField.clearValues();
        if (mInitValue != null) {
            mField.addValue(mInitValue);
        }
        if (mField.valuesCount() == 0) {
            if (mHasDefaultSetting) {
                // A fresh TextValue is built so later edits to the field's value do not share the
                // default object.
                TextValue textValue = new TextValue(mDefaultSetting.getValue());
                mField.addValue(textValue);
                if (mIsRich) {
                    mRichText.setHtmlFromString(((TextValue) mField.getValue(0)).getValue(), true);
                } else {
                    mEditText.setText(((TextValue) mField.getValue(0)).getValue());
                }
            } else {
                if (mIsRich) {
                    mRichText.setVisibility(View.GONE);
                } else {
                    mEditText.setText("");
                }
                addButton(false);
            }
        } else {
            if (mIsRich) {
                if (mRichText.getVisibility() == View.GONE) {
                    mRichText.setVisibility(View.VISIBLE);
                }
                mRichText.setHtmlFromString(((TextValue) mField.getValue(0)).getValue(), true);
                addButton(true);
            } else {
                mEditText.setText(((TextValue) mField.getValue(0)).getValue());
            }
        }
        // Reset leaves the field marked unchanged, undoing the flag set by focus or update.
        mHasChanged = false;
    }

    @Override
    public void update(Field field) {
        // Replaces mField with the given field and marks it changed. A non-blank first value is
        // rendered as HTML, the button switches to its edit form and the range is checked. In
        // status 0 the field is committed only when in range; in other statuses the listener is
        // told editing began. A blank value clears the field and restores the add button.
        mHasChanged = true;
        mField = field;
        if (mRichText.getVisibility() == View.GONE) {
            mRichText.setVisibility(View.VISIBLE);
        }
        if (mField.getValue(0) != null && ((TextValue) mField.getValue(0)).getValue() != null && !TextUtils.isEmpty(((TextValue) mField.getValue(0)).getValue().trim())) {
            RelativeLayout addLayout = (RelativeLayout) mMainView.findViewById(R.id.add_layout);
            // Hidden first, then addButton(true) shows it again with the edit title, but only when
            // the field is editable and updatable.
            addLayout.setVisibility(View.GONE);
            mRichText.setHtmlFromString(((TextValue) mField.getValue(0)).getValue(), true);
            addButton(true);
            String content = ((TextValue) mField.getValue(0)).getValue();
            boolean  isInRange = checkRange(content);
            if (mFieldStatus == 0) {
               if(isInRange) {
                   mFieldEditListener.commit(mField,null);
               }
            } else {
                mFieldEditListener.edit();
                mRichText.requestFocus();
            }

        } else {
            mField.clearValues();
            mRichText.setHtmlFromString("", false);
            addButton(false);
        }
    }

    @Override
    public void saveValue() {
        // Non-empty current content becomes the new mInitValue and the field's only value; empty
        // or null content clears both, so a later reset() falls back to the default or the empty
        // state.
        Object value = getValue();
        mField.clearValues();
        if (value != null && !TextUtils.isEmpty((String) value)) {
            mInitValue = new TextValue((String) value);
            mField.addValue(mInitValue);
        } else {
            mInitValue = null;
        }

    }

    @Override
    public void onClick(View v) {
        // Handles clicks on the HTML view: the rich editor opens with the same extras as the add
        // button unless the status is 0 or updating is not allowed.
        if (mFieldStatus != 0 && isAllowUpdate()) {
            if (mHasDefaultSetting) {
                mHasDefaultSetting = false;
            }
            HBDebug.v("jeff", "fieldStatus:" + mFieldStatus);
            Intent intent = new Intent();
            intent.putExtra("intentKeyRichText", getField());
            intent.putExtra("editable", isEditable());
            intent.putExtra("fieldStatus", mFieldStatus);
            intent.setClass(mContext, ItemRichTextActivity.class);
            mContext.startActivityForResult(intent, ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks the input method to appear, so the request may not open the
        // keyboard.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
