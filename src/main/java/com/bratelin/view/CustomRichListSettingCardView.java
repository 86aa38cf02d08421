/*
 * Card that shows either a placeholder or a chosen field, switching its text, colours, icon glyph
 * and background in setField. initView inflates the layout, fixes the resources for both
 * appearances and then calls setField(null), so a new card starts in the placeholder look. A null
 * field and an EmptyField both count as unset.
 */
package com.bratelin.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.model2.Table;
import com.jalsalio.sdk.domain.field.EmptyField;
import com.jalsalio.sdk.domain.field.Field;

public class CustomRichListSettingCardView extends LinearLayout{
    private Context mContext;
    private TextView mTvText;
    private TextView mTvIcon;
    /**
     * Resource ids for the two looks: the Default ones for an unset card and the Seted ones for a
     * card holding a real field.
     */
    private int mDefaultBgId;
    private int mSetedBgId;
    private int mDefultIconBgId;
    private int mSetedIconBgId;
    private String mDefaultText;
    private String mDefaultIcon;
    private String mSetedIcon;
    private Field mField;
    private Table mTable;

    public CustomRichListSettingCardView(Context context) {
        super(context);
        initView(context);
    }

    public CustomRichListSettingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomRichListSettingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.mContext = context;
        View.inflate(context, R.layout.custom_rich_list_setting_card_view,this);
        mTvText = (TextView) findViewById(R.id.tv_text);
        mTvIcon = (TextView) findViewById(R.id.tv_icon);
        mTvIcon.setTypeface(App.getInstance().getCommnonTypeface());

        mDefaultText = context.getString(R.string.field);
        mDefaultBgId = R.drawable.bg_custom_rich_list_setting_default;
        mSetedBgId = R.drawable.bg_custom_rich_list_setting_seted;
        mDefultIconBgId = R.color.blue_607fa6;
        mSetedIconBgId = R.color.white;
        mDefaultIcon = "&#xe601";
        mSetedIcon = "&#xe640";

        setField(null);
    }

    public Field getField() {
        return mField;
    }

    /**
     * The field is stored even when it is null or an EmptyField, so getField returns exactly what
     * was passed.
     */
    public void setField(Field field) {
        this.mField = field;
        // A real field shows its name with white text and icon on the set background. Otherwise
        // the placeholder string and default glyph appear in blue on the default background.
        if(field!=null && !(field instanceof EmptyField)){
            mTvText.setText(field.getName());
            mTvText.setTextColor(getResources().getColor(mSetedIconBgId));
            mTvIcon.setTextColor(getResources().getColor(mSetedIconBgId));
            mTvIcon.setText(Html.fromHtml(this.mSetedIcon));
            setBackgroundResource(mSetedBgId);
        } else {
            mTvText.setText(this.mDefaultText);
            mTvText.setTextColor(mContext.getResources().getColor(mDefultIconBgId));
            mTvIcon.setTextColor(getResources().getColor(mDefultIconBgId));
            mTvIcon.setText(Html.fromHtml(this.mDefaultIcon));
            setBackgroundResource(mDefaultBgId);
        }
    }

    /**
     * Stores the table and returns this card so the call can be chained.
     */
    public CustomRichListSettingCardView setApp(Table table) {
        mTable = table;
        return this;
    }

}
