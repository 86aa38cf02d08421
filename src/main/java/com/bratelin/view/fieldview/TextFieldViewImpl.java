/*
 * Builds and drives the view for one text field of an item. The field works in one of two modes,
 * chosen from the field's configuration type. Plain mode pairs an EditText editor with a read-only
 * TextView. Rich mode shows an HTML view and is edited in a separate ItemRichTextActivity. The
 * constructor reads the default setting or the initial value, plus any keyword range. show() must
 * run before the other methods, because it inflates the layout and binds the views they use.
 * Status changes swap between editor and display, saveValue and reset move values between view and
 * Field, and update takes the field returned by the rich-text screen.
 */
package com.bratelin.view.fieldview;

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
import com.bratelin.ui.activity.ItemRichTextActivity;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.range.TextRange;
import com.jalsalio.sdk.domain.field.value.TextValue;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * 单行文本Field生成器
 */

public class TextFieldViewImpl extends AbstractFieldView {
    /**
     * Plain-mode editor; in plain mode its current text is what getValue returns.
     */
    protected EditText mEditText;
    protected TextView mTextView;
    /**
     * Bound in show() only when the field is rich, so it stays null in plain mode.
     */
    protected HtmlTextView mRichText;

    /**
     * Holds the display view at index 0 and the editor at index 1, so code can reach whichever one
     * show() made visible through mTextViewIndex.
     */
    protected TextView[] mLinkedTextView = new TextView[2];
    private int mTextViewIndex = 0;

    /**
     * Read only when the constructor sees status 2; reset builds a new TextValue from its text
     * instead of adding this object again.
     */
    private TextValue mDefaultSetting = null;
    /**
     * Value present when the view was built; reset restores it and saveValue replaces it.
     */
    private TextValue mInitValue = null;

    private TextRange mRange = null;

    private boolean mIsRich;
    private View mMainView;

    /**
     * True only when the range has at least one keyword; getRangeTitle and checkRange test it
     * before touching the keyword array.
     */
    private boolean mHasRange = false;

    /**
     * Reads rich or plain mode, then either the default setting (status 2) or the first existing
     * value, then the keyword range, whose title is written into mRangeText at once.
     */
    public TextFieldViewImpl(ItemActivity context, LinearLayout mainLayout, ItemFieldCreator.OnFieldActionListener fieldEditListener, Field field, int fieldStatus) {
        super(context, mainLayout, fieldEditListener, field, fieldStatus);

        TextConfiguration textconfig = (TextConfiguration) mField.getConfiguration();
        // Only the exact type string "rich" selects rich mode; any other type leaves mIsRich
        // false.
        if (textconfig.getType().equals("rich")) {
            mIsRich = true;
        }

        // 获取默认配置
        if (mFieldStatus == 2) {
            mDefaultSetting = ((TextField) field).getDefaultSetting();
            // The default counts only when its text is non-empty, so an empty default behaves like
            // no default.
            if (mDefaultSetting != null && !TextUtils.isEmpty(mDefaultSetting.getValue())) {
                mHasDefaultSetting = true;
            }
        }
        else {
            if (field.valuesCount() > 0) {
                mInitValue = (TextValue) mField.getValue(0);
            }
        }

        // 获取range标题，部分项目字段有range标题配置
        mRange = ((TextField) mField).getRange();
        if (mRange != null) {
            if (mRange.getKeywords() != null) {
                if (mRange.getKeywords().length > 0) {
                    mHasRange = true;

                    String rangeTitle = getRangeTitle();
                    mRangeText.setText(rangeTitle);
                }
            }
        }

    }

    @Override
    public String getRangeTitle() {
        String title = null;
        if (mHasRange) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < mRange.getKeywords().length; i++) {
                stringBuffer.append(mRange.getKeywords()[i]).append(",");
            }
            // The buffer is never empty here, because mHasRange means at least one keyword plus
            // comma was appended.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);// 删除最后一个分隔符
            title = "(内容需包含\"" + stringBuffer.toString() + "\")";
        }
        return title;
    }

    /**
     * Returns true for null content or when there is no range. Otherwise every keyword must appear
     * as a substring, and the first missing one is shown in a toast and gives false. For example,
     * keywords {"x","y"} with content "x only" toast about "y" and return false.
     */
    public boolean checkRange(String content) {
        if (content != null) {// 如果提交的时候不为空，校验range
            if (!mHasRange) {
                return true;
            }
            for (int i = 0; i < mRange.getKeywords().length; i++) {
                if (!content.contains(mRange.getKeywords()[i])) {
                    ToastUtil.showToast(mContext, getTitle() + "内容需包含\"" + mRange.getKeywords()[i] + "\"", Toast.LENGTH_SHORT);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Object getValue() {
        if (mIsRich) {
            if (mField.valuesCount() > 0) {
                return mIsRich ? mField.getValue(0) != null ? ((TextValue) mField.getValue(0)).getValue() : "" : ((TextValue) mField.getValue(0)).getValue();
            }
            return null;
        }
        else {
            return mEditText.getText().toString();
        }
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
    public void changeFieldStatus(int status) {
        super.changeFieldStatus(status);
        HBDebug.v("fieldview", "addButton:changeFieldStatus:" + status);
        if (status != 0 && isAllowUpdate() == false) {
            if (mNoAuthorityUpdate != null) {
                mNoAuthorityUpdate.setVisibility(View.VISIBLE);
            }
            if (mIsRich) {
                mRichText.setTextColor(mContext.getResources().getColor(R.color.gray_8F8E94));
            }
            else {
                mEditText.setTextColor(mContext.getResources().getColor(R.color.gray_8F8E94));
            }
        }
        else {
            if (mNoAuthorityUpdate != null) {
                mNoAuthorityUpdate.setVisibility(View.GONE);
            }
            if (mIsRich) {
                mRichText.setTextColor(mContext.getResources().getColor(R.color.gray_4a4a4a));
            }
            else {
                mEditText.setTextColor(mContext.getResources().getColor(R.color.gray_4a4a4a));
            }
        }

        if (isEditable() == true && status == 1) {
            changeEditTextLinkfy(true);
        }
        else {
            changeEditTextLinkfy(false);
        }
    }

    /**
     * Swaps editor and display view, copying the text across so the view that becomes visible
     * holds the latest content. It does nothing in rich mode, where the HTML view is the display.
     */
    public void changeEditTextLinkfy(boolean editable) {
        if (mIsRich) {
            return;
        }
        if (editable) {
            String content = mTextView.getText().toString();
            mEditText.setText(content);
            mEditText.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);

        }
        else {
            String content = mEditText.getText().toString();
            mTextView.setText(content);
            mTextView.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
        }

    }

    @Override
    public void show() {

        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_simple_edit_text, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(mLeftSpace, mUpSpace, mRightSpace, mBottomSpace);

        mMainLayout.addView(mMainView, layoutParams);
        if (mIsRich) {
            // Rich and plain modes use different lock containers, so later visibility changes
            // reach the one matching the mode.
            mNoAuthorityUpdate = (LinearLayout) mMainView.findViewById(R.id.no_authority_update2);
            mLock = (CommonIconTextView) mMainView.findViewById(R.id.lock2);
        }
        else {
            mNoAuthorityUpdate = (LinearLayout) mMainView.findViewById(R.id.no_authority_update1);
            mLock = (CommonIconTextView) mMainView.findViewById(R.id.lock1);
        }
        mLock.setIcon("&#xe91c");

        mEditText = (EditText) mMainView.findViewById(R.id.simple_text_edit);
        mTextView = (TextView) mMainView.findViewById(R.id.simple_text);
        // This index order must match mTextViewIndex: 0 for the display view, 1 for the editor.
        mLinkedTextView[0] = mTextView;
        mLinkedTextView[1] = mEditText;

        if (mFieldStatus != 2) {
            mEditText.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
            mTextViewIndex = 0;

        }
        else {
            if (isAllowUpdate() == false) {
                mNoAuthorityUpdate.setVisibility(View.VISIBLE);
            }
            mTextView.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
            mTextViewIndex = 1;
        }
        if (mIsRich) {
            mRichText = (HtmlTextView) mMainView.findViewById(R.id.rich_text);

            mRichText.setVisibility(View.VISIBLE);
            if (isEditable()) {
                mRichText.setOnClickListener(this);
            }

            // In rich mode the plain view chosen above is hidden, so only the HTML view shows.
            mLinkedTextView[mTextViewIndex].setVisibility(View.GONE);

        }

        if (mField.valuesCount() == 0) {
            // 如果系新建
            if (mHasDefaultSetting) {

                // A new item with a default starts with that default as its value; rich mode then
                // offers an edit button, and plain mode shows the text.
                mField.addValue(mDefaultSetting);
                if (mIsRich) {
                    mRichText.setHtmlFromString(((TextValue) mField.getValue(0)).getValue(), true);
                    addButton(true);

                }
                else {
                    mLinkedTextView[mTextViewIndex].setText(((TextValue) mField.getValue(0)).getValue());
                }

            }
            // 是否有默认值
            else {
                // Without a default, rich mode hides its empty view and an add button is offered
                // instead.
                if (mIsRich) {
                    mRichText.setVisibility(View.GONE);
                }
                addButton(false);
            }

        }
        // 不是新建item
        else {
            if (mIsRich) {
                // 如果原为空字符串，现在又要输入
                if (mRichText.getVisibility() == View.GONE) {
                    mRichText.setVisibility(View.VISIBLE);
                }

                // Logging only; the same value is rendered right after either way.
                if (((TextValue) mField.getValue(0)).getValue() == null) {
                    HBDebug.v("fieldview", "Rich is null");
                }
                else {
                    HBDebug.v("fieldview", "Ris is not null" + ((TextValue) mField.getValue(0)).getValue());
                }
                mRichText.setHtmlFromString(((TextValue) mField.getValue(0)).getValue(), true);
                addButton(true);
            }
            else {
                mLinkedTextView[mTextViewIndex].setText(((TextValue) mField.getValue(0)).getValue());

            }
        }

        if (!mIsRich && isEditable()) {

            mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    HBDebug.v("fieldview", "onFocusChanged:" + hasFocus);
                    if (hasFocus) {
                        // Setting the same text again runs it through the TextWatcher, so links
                        // are recomputed. Clearing mHasDefaultSetting means a later reset with no
                        // initial value empties the field instead of restoring the default.
                        mEditText.setText(mEditText.getText().toString());
                        EventLogAgent.insertEventLog("v4_item_edit_text_edit");
                        mContext.onMobEvent("v4_item_edit_text_edit");
                        mHasChanged = true;
                        if (mHasDefaultSetting) {
                            mHasDefaultSetting = false;
                        }
                    }
                    else {
                        mEditText.setText(mEditText.getText().toString());
                        // On focus loss with status 2, content that is blank after trimming brings
                        // back the add button. Otherwise the range is checked, which here only
                        // shows the toast, since the result is not used.
                        String content = ((String) getValue()).trim();

                        // 为空时，需要将只有空格的内容也判断为无值
                        if (mFieldStatus == 2
                                && (getValue() == null || ((String) getValue()).trim().isEmpty())) {
                            addButton(false);
                        }
                        else {
                            checkRange(content);
                        }

                    }

                }
            });
            // 监听“完成”事件
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Consumes only action id 6; any other action returns false and gets the
                    // default handling.
                    return actionId == 6;
                }
            });

            // 添加link linkfy
            mEditText.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                public void afterTextChanged(Editable s) {
                    // Runs on every edit, marking every pattern Linkify.ALL covers as a clickable
                    // span in the editable text.
                    Linkify.addLinks(s, Linkify.ALL);

                }
            });

        }
        // With no update permission the editor is disabled, and hidden entirely when it holds no
        // text.
        if (isAllowUpdate() == false) {
            mEditText.setEnabled(false);
        }
        if (isAllowUpdate() == false) {
            if (mEditText.getText().toString().isEmpty() == true) {
                mEditText.setVisibility(View.GONE);
            }
            else {
                mEditText.setEnabled(false);
            }
        }

    }

    /**
     * Shows the add/edit bar only when the field is editable and updates are allowed. The title
     * reads 编辑 plus the field title for an existing value, or the add title otherwise. A click
     * opens the rich-text screen for rich mode. In plain mode it starts editing in place by hiding
     * the bar, swapping in the editor and focusing it. Both paths then ask for the soft keyboard.
     */
    private void addButton(boolean isEditorOrCreate) {
        HBDebug.v("fieldview", "addButton:" + isAllowUpdate());
        if (isEditable() && isAllowUpdate()) {

            RelativeLayout addLayout = (RelativeLayout) mMainView.findViewById(R.id.add_layout);
            TextView titleTextView = (TextView) mMainView.findViewById(R.id.title);

            TextView iconTextView = (TextView) mMainView.findViewById(R.id.icon);
            iconTextView.setTypeface(App.getInstance().getCommnonTypeface());
            iconTextView.setText(Html.fromHtml(getAddIcon()));
            if (isEditorOrCreate) {
                titleTextView.setText("编辑".concat(getTitle()));
            }
            else {
                titleTextView.setText(getAddTitle()); // 创建

            }

            addLayout.setVisibility(View.VISIBLE);
            addLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mIsRich) {
                        // Which analytics event fires depends on whether the field already has a
                        // value.
                        if (mField.valuesCount() == 0) {
                            EventLogAgent.insertEventLog("v4_item_create_rich_use");
                            mContext.onMobEvent("v4_item_create_rich_use");
                        }
                        else {
                            EventLogAgent.insertEventLog("v4_item_edit_rich_edit");
                            mContext.onMobEvent("v4_item_edit_rich_edit");
                        }

                        Intent intent = new Intent();
                        intent.putExtra("intentKeyRichText", getField());
                        intent.putExtra("editable", isEditable());
                        intent.putExtra("fieldStatus", mFieldStatus);
                        intent.setClass(mContext, ItemRichTextActivity.class);
                        // The field, editability and status travel as extras, and the screen is
                        // started for a result under ITEM_FIELD_UPDATE_REQUEST.
                        mContext.startActivityForResult(intent, ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
                    }
                    else {
                        mFieldEditListener.edit();
                        mContext.onMobEvent("v4_item_create_text_use");
                        EventLogAgent.insertEventLog("v4_item_create_text_use");
                        addLayout.setVisibility(View.GONE);
                        changeEditTextLinkfy(true);
                        mEditText.requestFocus();
                    }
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

        mField.clearValues();
        if (mInitValue != null) {
            mField.addValue(mInitValue);
        }
        if (mField.valuesCount() == 0) {
            if (mHasDefaultSetting) {
                // A new TextValue is built from the default's text rather than adding
                // mDefaultSetting itself.
                TextValue defaultValue = new TextValue(mDefaultSetting.getValue());
                mField.addValue(defaultValue);
                if (mIsRich) {
                    mRichText.setHtmlFromString(((TextValue) mField.getValue(0)).getValue(), true);
                }
                else {
                    mEditText.setText(((TextValue) mField.getValue(0)).getValue());
                }

            }
            else {
                if (mIsRich) {
                    mRichText.setVisibility(View.GONE);
                }
                else {
                    mEditText.setText("");
                }
                addButton(false);
            }

        }
        else {
            if (mIsRich) {
                // 如果原为空字符串，现在又要输入
                if (mRichText.getVisibility() == View.GONE) {
                    mRichText.setVisibility(View.VISIBLE);
                }
                mRichText.setHtmlFromString(((TextValue) mField.getValue(0)).getValue(), true);
                addButton(true);
            }
            else {
                mEditText.setText(((TextValue) mField.getValue(0)).getValue());

            }

        }
        mHasChanged = false;
    }

    @Override
    public void update(Field field) {
        mHasChanged = true;
        mField = field;
        if (mRichText.getVisibility() == View.GONE) {
            mRichText.setVisibility(View.VISIBLE);
        }

        // A null value, null text and whitespace-only text all count as empty; for example, "  "
        // trims to "" and takes the else branch.
        if (mField.getValue(0) != null && ((TextValue) mField.getValue(0)).getValue() != null && !TextUtils.isEmpty(((TextValue) mField.getValue(0)).getValue().trim())) {
            RelativeLayout addLayout = (RelativeLayout) mMainView.findViewById(R.id.add_layout);
            addLayout.setVisibility(View.GONE);
            mRichText.setHtmlFromString(((TextValue) mField.getValue(0)).getValue(), true);
            addButton(true);

            String content = ((TextValue) mField.getValue(0)).getValue();
            boolean inRange = checkRange(content);
            if (mFieldStatus == 0) {// 直接提交更新
                if (inRange) {
                    mFieldEditListener.commit(mField, null);
                }
            }
            else {
                mFieldEditListener.edit();
                mRichText.requestFocus();
            }
        }
        else {
            mField.clearValues();
            mRichText.setHtmlFromString("", false);
            addButton(false);
        }
    }

    @Override
    public void saveValue() {
        Object value = getValue();
        mField.clearValues();
        if (value != null && !TextUtils.isEmpty((String) value)) {
            TextValue textValue = new TextValue((String) value);
            mInitValue = textValue;
            mField.addValue(textValue);
        }
        else {
            mInitValue = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (!(mFieldStatus == 0) && isAllowUpdate()) {
            if (mHasDefaultSetting) {
                mHasDefaultSetting = false;
            }
            HBDebug.v("fieldview", "fieldStatus:" + mFieldStatus);
            Intent intent = new Intent();
            intent.putExtra("intentKeyRichText", getField());
            intent.putExtra("editable", isEditable());
            intent.putExtra("fieldStatus", mFieldStatus);
            intent.setClass(mContext, ItemRichTextActivity.class);
            mContext.startActivityForResult(intent, ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
        }
    }

    /**
     * Requests the soft keyboard for the plain editor; with SHOW_IMPLICIT the system may decline
     * to show it.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);

    }

}
