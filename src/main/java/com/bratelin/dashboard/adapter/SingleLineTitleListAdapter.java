/*
 * Binds each Item to a row with three layout slots, each filled from one entry of the list given
 * to setLayout. An entry is either the literal "title", a user key, or a numeric field id. convert
 * reads entries 0, 1 and 2 and passes each to initFieldValue with its TextView; slots 0 and 2 also
 * get an avatar view, and slot 1 gets none. initFieldValue shows plain text, a user name, a user
 * avatar or a coloured category chip, or hides the slot when the id is 0. setLayout must be called
 * before any row is bound.
 */
package com.bratelin.dashboard.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.model2.Item;
import com.bratelin.model2.User;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.DateField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.FileField;
import com.jalsalio.sdk.domain.field.ImageField;
import com.jalsalio.sdk.domain.field.LocationField;
import com.jalsalio.sdk.domain.field.NumberField;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.value.CalculationValue;
import com.jalsalio.sdk.domain.field.value.CategoryValue;
import com.jalsalio.sdk.domain.field.value.DateValue;
import com.jalsalio.sdk.domain.field.value.FileValue;
import com.jalsalio.sdk.domain.field.value.ImageValue;
import com.jalsalio.sdk.domain.field.value.LocationValue;
import com.jalsalio.sdk.domain.field.value.NumberValue;
import com.jalsalio.sdk.domain.field.value.TextValue;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.util.List;

public class SingleLineTitleListAdapter extends BaseQuickAdapter<Item,BaseViewHolder> {
    /**
     * Category chip padding in pixels, computed once in the constructor from 8 and 4 through
     * HBUtils.dipToPx.
     */
    private int categoryPaddingLeft = 0;
    private int categoryPaddingTop = 0;
    /**
     * Slot definitions, each cast to String when read. Only indices 0 to 2 are used, so the list
     * needs at least three entries.
     */
    private List<Object> layout_field_ids;
    public SingleLineTitleListAdapter(int layoutResId, List<Item> data) {
        super(R.layout.adapter_item_single_line_title_list, data);
        categoryPaddingLeft = HBUtils.dipToPx(8);
        categoryPaddingTop = HBUtils.dipToPx(4);
    }


    @Override
    protected void convert(BaseViewHolder helper, Item item) {
        // Only the first adapter position shows the top divider.
        helper.setVisible(R.id.top_line,helper.getAdapterPosition()==0);
        SimpleDraweeView avatar1 = helper.getView(R.id.avatar1);
        SimpleDraweeView avatar2 = helper.getView(R.id.avatar2);
        TextView field1TextView = helper.getView(R.id.tv_field1);
        TextView field2TextView = helper.getView(R.id.tv_field2);
        TextView field3TextView = helper.getView(R.id.tv_field3);

        String layoutField0 = (String)layout_field_ids.get(0);
        initFieldValue(item,avatar1,layoutField0,field1TextView,0);

        String layoutField1 = (String)layout_field_ids.get(1);
        // The middle slot gets a null avatar. initFieldValue shows users here by name because
        // layoutPosition is 1, and it null-checks the avatar before hiding it.
        initFieldValue(item,null,layoutField1,field2TextView,1);

        String layoutField2 = (String)layout_field_ids.get(2);
        initFieldValue(item,avatar2,layoutField2,field3TextView,2);
    }

    /**
     * Fills one slot. A non-numeric key is either "title" or a user key, which is resolved against
     * the item's creator or updater. A numeric key is matched against item.getFields() by field
     * id, and the first value of the matching field is turned into text according to its type. For
     * user data, position 1 shows the name and the other positions show the avatar.
     */
    private void initFieldValue(Item item, SimpleDraweeView avatar, String layoutField, TextView textView,int layoutPosition){
        //如果不是id，则要么就是title字段，要么是created_by、updated_by字段
        if(!HBUtils.isNumeric(layoutField)){
            //布局字段是title
            if("title".equals(layoutField)){
                if(avatar!=null) {
                    avatar.setVisibility(View.GONE);
                }
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.getTitle());
            }else {
                //是createby或者updateby
                User user = null;
                // When searchOf gives null, or a type other than the two handled here, user stays
                // null.
                UserField.Type type = UserField.Type.searchOf(layoutField);
                if(type!=null) {
                    switch (type) {
                        case created_by:
                            user = item.getCreatedBy();
                            break;
                        case updated_by:
                            user = item.getUpdatedBy();
                            break;
                    }
                }
                if(layoutPosition==1){
                    //第二个字段显示名字
                    textView.setVisibility(View.VISIBLE);
                    if(user!=null) {
                        textView.setText(user.getName());
                    }
                }else{
                    //其他位置显示头像
                    avatar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    if(user!=null && !TextUtils.isEmpty(user.getAvatar())){
                        avatar.setImageURI(Uri.parse(user.getAvatar()));
                    }else{
                        // A null Uri is set so a recycled row does not keep the previous user's
                        // picture.
                        avatar.setImageURI((Uri) null);
                    }
                }
            }
        }else {
            //是字段的id
            long fieldId = Long.parseLong(layoutField);

            // A field id of 0 marks an empty slot, which is hidden along with its avatar.
            if(fieldId==0){
                //无字段，不显示
                if(avatar!=null) {
                    avatar.setVisibility(View.GONE);
                }
                textView.setVisibility(View.GONE);
                return;
            }
            String value = "";
            // The text is cleared first, so a recycled row shows nothing when no field matches the
            // id.
            textView.setText(value);
            // Every field whose id matches is processed, each match overwriting the text, and only
            // value index 0 of a field is read.
            for(Field field : item.getFields()){
                if(field.getFieldId()==fieldId){

                    switch (field.getType()){
                        case text :
                            TextField tField = (TextField)field;
                            TextValue tValue = tField.getValue(0);
                            value = tValue.getValue();
                            break;
                        case number :
                            NumberField nField = (NumberField)field;
                            NumberValue nValue = nField.getValue(0);
                            value = nValue.getValue();
                            break;
                        case date :
                            DateField dField = (DateField)field;
                            DateValue dValue = dField.getValue(0);
                            value = dValue.getValue();
                            break;
                        case image :
                            ImageField iField = (ImageField)field;
                            ImageValue iValue = iField.getValue(0);
                            // Image and file fields are shown by their stored name.
                            value = iValue.getName();
                            break;
                        case file :
                            FileField fiField = (FileField)field;
                            FileValue fiValue = fiField.getValue(0);
                            value = fiValue.getName();
                            break;
                        case location :
                            LocationField lField = (LocationField)field;
                            LocationValue lValue = lField.getValue(0);
                            // A location with no value leaves the text empty.
                            if(lValue.getValue()!=null) {
                                value = lValue.getValue().getName();
                            }
                            break;
                        case category :
                            CategoryField cField = (CategoryField)field;
                            CategoryValue cValue = cField.getValue(0);
                            value = cValue.getName();
                            //设置category的view属性
                            setCategoryView(textView,cValue);
                            break;
                        case calculation:
                            CalculationField caField = (CalculationField)field;
                            CalculationValue caValue = caField.getValue(0);
                            value = caValue.getValue();
                            break;
                        case user :
                            UserField uField = (UserField)field;
                            UserValue uValue = uField.getValue(0);
                            // Slot 1 shows the user's name as text. Other slots hide the text and
                            // show the avatar, so value stays "" and the final setText writes an
                            // empty string into the hidden view.
                            if(layoutPosition==1){
                                //第二个字段显示名字
                                textView.setVisibility(View.VISIBLE);
                                if(avatar!=null) {
                                    avatar.setVisibility(View.GONE);
                                }
                                value = uValue.getName();
                            }else{
                                //其他位置显示头像
                                textView.setVisibility(View.GONE);
                                avatar.setVisibility(View.VISIBLE);
                                if(!TextUtils.isEmpty(uValue.getAvatar())){
                                    avatar.setImageURI(Uri.parse(uValue.getAvatar()));
                                }else{
                                    avatar.setImageURI((Uri) null);
                                }
                            }
                            break;
                    }
                    textView.setText(value);
                }
            }
        }
    }

    /**
     * Turns the TextView into a chip: white text on a rounded background tinted from the
     * category's colour through Config._getIconColor. Padding is categoryPaddingLeft on both sides
     * and categoryPaddingTop above and below. mutate() keeps the tint from spreading to other
     * views that share the drawable resource.
     */
    private void setCategoryView(TextView textView,CategoryValue value){
        textView.setBackgroundResource(R.drawable.bg_category_item);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(categoryPaddingLeft,categoryPaddingTop,categoryPaddingLeft,categoryPaddingTop);
        GradientDrawable drawable = (GradientDrawable) textView.getBackground().mutate();
        drawable.setColor(Config._getIconColor(value.getColor()));
    }

    /**
     * Keeps the given list as the slot definitions for every row bound afterwards.
     */
    public void setLayout(List<Object> layout_field_ids){
        this.layout_field_ids = layout_field_ids;
    }
}
