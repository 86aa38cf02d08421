/*
 * Builds the item screen by turning each field of a list into a matching field view, appended in
 * list order to one shared LinearLayout. It also keeps every view in a map keyed by field id for
 * later updates and value reads. The setters must be called before generatorUI(), because the
 * views copy those values while they are built. After that, updateField() and updateSubTable()
 * refresh single views, and getChangedView() packs one field's current value for sending. A
 * sub-table, when one is supplied, is always placed after every other field.
 */
package com.bratelin.view.fieldview;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bratelin.model2.Item;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.Table;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.field.FakeField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.Field.Type;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ItemFieldCreator {
    
    private ItemActivity mContext;
    private LinearLayout mMainLayout;
    private List<Field> mAppFields;
    /**
     * Insertion-ordered map from field id to its view; a duplicate id replaces the earlier entry,
     * so only the last view with that id can be updated or read.
     */
    private LinkedHashMap<Long, AbstractFieldView> mViewFields = new LinkedHashMap<Long, AbstractFieldView>();
    private int mSpaceId;
    private boolean mEditable;
    private int mParentTableId;
    private Bundle mBundle;
    private int mTypeCode;
    /**
     * Key for the sub-table view. It keeps this default when the list has no sub_table_area field,
     * and addSubTable() and updateSubTable() then use the default.
     */
    private long mSubTableFieldId = -1000;

    private Table mTable;
    
    private List<ItemResult> mSubtableItems;
    
    private long mItemId;
    private String mItemTitle;
    
    /**
     * The field list is kept as given, not copied; generatorUI() removes an entry from it.
     */
    public ItemFieldCreator(ItemActivity context, LinearLayout mainLayout, List<Field> appFields){
        mContext = context;
        mMainLayout = mainLayout;
        mAppFields = appFields;
    }
    
    public void setSpaceId(int spaceId){
        mSpaceId = spaceId;
    }
    
    public void setEditable(boolean editable){
        mEditable = editable;
    }
    
    public void setParentTableId(int parentTableId){
        mParentTableId = parentTableId;
    }
    
    public void setBundle(Bundle bundle){
        mBundle = bundle;
    }
    
    public void setTypeCode(int code){
        mTypeCode = code;
    }

    public void setSubTables(Table table, List<ItemResult> subtableItems, long itemId, String itemTitle) {
        mTable = table;
        mSubtableItems = subtableItems;
        mItemId = itemId;
        mItemTitle = itemTitle;
    }
    
    /**
     * Runs in two passes. The first pass takes the first sub_table_area field out of the list and
     * remembers its layout field id. The second pass creates one view per remaining field, and the
     * sub-table is added last.
     */
    public void generatorUI(){
        /*如果有子表布局字段 先移除掉,最后再添加子表*/
        for(int i = 0; i < mAppFields.size(); i++) {
            Field field = mAppFields.get(i);
            Type fieldType = field.getType();
            if(fieldType == Type.sub_table_area) {
                mSubTableFieldId = Long.valueOf(((LayoutField) field).getLayoutFieldId());
                // Removing the entry changes the caller's list. The break is needed because
                // removal shifts the following indices, and only the first sub-table area is taken
                // out.
                mAppFields.remove(i);
                break;
            }
        }
        
        for (int i = 0; i < mAppFields.size(); i++){
            boolean isLast = false;
            Field field = mAppFields.get(i);
            Type fieldType = field.getType();
            // A field counts as last when it ends the list or is followed by a separator; its view
            // uses this flag to decide how to draw its bottom line.
            if(i == mAppFields.size() - 1){
                isLast = true;
            } else if (mAppFields.get(i+1).getType() == Type.separator){
                isLast = true;
            }
            if (fieldType == Type.text){
                addTextView(field, isLast);
            } else if (fieldType == Type.number){
                addNumber(field, isLast);
            } else if (fieldType == Type.date){
                addDate(field, isLast);
            } else if (fieldType == Type.calculation){
                addCaculator(field, isLast);
            } else if (fieldType == Type.user){
                addUser(field, isLast);
            } else if (fieldType == Type.category){
                addCategory(field, isLast);
            } else if (fieldType == Type.file){
                addFile(field, isLast);
            } else if (fieldType == Type.relation){
                addRelation(field, isLast);
            } else if (fieldType == Type.image){
                addImage(field, isLast);
            } else if (fieldType == Type.separator){
                addSeparator(field, isLast);
            } else if (fieldType == Type.location){
                addLocation(field, isLast);
            } else if (fieldType == Type.sub_table_area) {
            }
        }
        //确保子表在最后添加
        if(mSubtableItems != null) {
            // Runs only after setSubTables() has supplied a non-null item list. The view is then
            // keyed by mSubTableFieldId, which may still be the default.
            addSubTable();
        }
    }
    
    public void addTextView(Field field, boolean isLast) {
        // A text configuration of type "rich" gets the rich-text view; every other text type gets
        // the simple text view.
        if (((TextConfiguration) field.getConfiguration()).getType().equals("rich")){
            RichTextFieldViewImpl fieldView = new RichTextFieldViewImpl(mContext,mMainLayout,field);
            fieldView.setIsLastField(isLast);
            fieldView.show();
            mViewFields.put(field.getFieldId(), fieldView);
        } else {
            SimpleTextFieldViewImpl fieldView = new SimpleTextFieldViewImpl(mContext,mMainLayout,field);
            fieldView.setIsLastField(isLast);
            fieldView.show();
            mViewFields.put(field.getFieldId(), fieldView);
        }
    }
    
    public void addImage(Field field, boolean isLast) {
        ImageFieldViewImpl fieldView = new ImageFieldViewImpl(mContext,mMainLayout,field);
        fieldView.setIsLastField(isLast);
        fieldView.show();
        mViewFields.put(field.getFieldId(), fieldView);
    }
    
    public void addNumber(Field field, boolean isLast) {
        NumberFieldViewImpl fieldView = new NumberFieldViewImpl(mContext,mMainLayout,field);
        fieldView.setIsLastField(isLast);
        fieldView.show();
        mViewFields.put(field.getFieldId(), fieldView);
    }
    
    public void addDate(Field field, boolean isLast) {
        DateFieldViewImpl fieldView = new DateFieldViewImpl(mContext,mMainLayout,field);
        fieldView.setIsLastField(isLast);
        fieldView.show();
        mViewFields.put(field.getFieldId(), fieldView);
    }
    
    public void addRelation(Field field, boolean isLast) {
        // The single-relation view is used only when the configuration type is "single" and the
        // field has at least one relationship field; otherwise the general relation view is used.
        if (((RelationshipConfiguration)field.getConfiguration()).getType().equals("single")
                && ((RelationshipField)field).getRelationship_fields().size() > 0){
            SingleRelationFieldViewImpl fieldView = new SingleRelationFieldViewImpl(mContext,mMainLayout,field);
            fieldView.setIsLastField(isLast);
            fieldView.setParentTableId(mParentTableId);
            fieldView.setTypeCode(mTypeCode);
            fieldView.show();
            mViewFields.put(field.getFieldId(), fieldView);
        } else {
            RelationFieldViewImpl fieldView = new RelationFieldViewImpl(mContext,mMainLayout,field);
            fieldView.setIsLastField(isLast);
            fieldView.setParentTableId(mParentTableId);
            fieldView.setTypeCode(mTypeCode);
            fieldView.show();
            mViewFields.put(field.getFieldId(), fieldView);
        }
    }
    
    public void addUser(Field field, boolean isLast) {
        UserFieldViewImpl fieldView = new UserFieldViewImpl(mContext,mMainLayout,field);
        fieldView.setIsLastField(isLast);
        // The space id is passed in before show() so the view has it while it is being built.
        fieldView.setSpaceId(mSpaceId);
        fieldView.show();
        mViewFields.put(field.getFieldId(), fieldView);
    }
    
    public void addCategory(Field field, boolean isLast) {
        CategoryFieldViewImpl fieldView = new CategoryFieldViewImpl(mContext,mMainLayout,field);
        fieldView.setIsLastField(isLast);
        fieldView.show();
        // Editability is applied after show(), so show() itself runs before the view's editable
        // flag is set from mEditable.
        fieldView.setEditable(mEditable);
        mViewFields.put(field.getFieldId(), fieldView);
    }
    
    public void addCaculator(Field field, boolean isLast){
        CalculateFieldViewImpl fieldView = new CalculateFieldViewImpl(mContext,mMainLayout,field);
        fieldView.setIsLastField(isLast);
        fieldView.show();
        mViewFields.put(field.getFieldId(), fieldView);
    }
    
    public void addFile(Field field, boolean isLast) {
        AttachFieldViewImpl fieldView = new AttachFieldViewImpl(mContext,mMainLayout,field);
        fieldView.setIsLastField(isLast);
        fieldView.show();
        mViewFields.put(field.getFieldId(), fieldView);
    }
    
    private void addSeparator(Field field, boolean isLast){
        SeparatorLineFieldViewImpl fieldView = new SeparatorLineFieldViewImpl(mContext,mMainLayout,field);
        fieldView.setIsLastField(isLast);
        fieldView.show();
        mViewFields.put(field.getFieldId(), fieldView);
    }
    
    public void addLocation(Field field, boolean isLast) {
        LocationFieldViewImpl fieldView = new LocationFieldViewImpl(mContext,mMainLayout,field);
        fieldView.setIsLastField(isLast);
        fieldView.show();
        // The bundle is likewise set after show().
        fieldView.setBundle(mBundle);
        mViewFields.put(field.getFieldId(), fieldView);
    }
    
    public void addSubTable() {
        // The sub-table has no field of its own in the list, so a FakeField carrying the saved
        // layout field id stands in for it.
        FakeField field = new FakeField();
        field.setName("子表");
        field.setFieldId(mSubTableFieldId);
        SubTableFieldViewImpl fieldView = new SubTableFieldViewImpl(mContext, mMainLayout, field);
        fieldView.setSubTables(mTable, mSubtableItems, mItemId, mItemTitle);
        fieldView.setTypeCode(mTypeCode);
        fieldView.show();
        mViewFields.put(mSubTableFieldId, fieldView);
    }
    
    public void updateField(Field field){
        // The field must already have a view from generatorUI(); an unknown id returns null from
        // the map, and the call below then fails.
        AbstractFieldView abstractView = mViewFields.get(field.getFieldId());
        abstractView.update(field);
    }
    
    /**
     * 获取指定字段编辑后的值
     * 
     * @param field
     *            操作的字段
     */
    public Item.PushFieldData getChangedView(Field field) {
        // Searches the views in insertion order for the first one whose field id equals the given
        // field's id, compared as long values. The result is null when no view matches or when the
        // matching view's value is null. Otherwise it wraps a single entry, such as {"12": [7, 9]}
        // for a category field with id 12.
        LinkedHashMap<String, Object> pushables = new LinkedHashMap<String, Object>();
        ArrayList<AbstractFieldView> views = new ArrayList<AbstractFieldView>(mViewFields.values());
        ArrayList<String> keys = new ArrayList<String>();
        for (int i = 0; i < views.size(); i++) {
            if (Long.valueOf(views.get(i).getFieldId()).longValue() != Long.valueOf(field.getFieldId()).longValue()) {
            } else {
                if (views.get(i).getValue() != null) {
                    pushables.put(views.get(i).getFieldId(), views.get(i).getValue());
                }
                break;
            }
        }
        Item.PushFieldData fieldDatas = null;
        if (pushables.size() > 0) {
            fieldDatas = new Item.PushFieldData();
            fieldDatas.setFields(pushables);
        }
        return fieldDatas;
    }
    
    public void updateSubTable(String layoutFieldId, int number) {
        // Assumes addSubTable() has already run and stored the view under mSubTableFieldId.
        // layoutFieldId must parse as a long.
        SubTableFieldViewImpl fieldView = (SubTableFieldViewImpl) mViewFields.get(mSubTableFieldId);
        fieldView.update(Long.valueOf(layoutFieldId), number);
    }
}
