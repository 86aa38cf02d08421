/*
 * Drives an expandable filter list in which each group is one field and its children are the
 * filter controls for that field. setValues must run first: it stores the fields and the preset
 * and is-set config arrays, and fills mChildsCount with each group's child count. The first
 * mSystemFieldNumber groups are system fields with no config; any later group g uses config entry
 * g minus that number. getGroupView records each group's holder so that getChildView can pass it
 * to a per-type field view, together with the count row and the title listener, to build the
 * child. Group headers show the label, an expand arrow and a summary of the chosen values.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.fragments.filter.ViewFilterCustomFragment;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.view.field.CalculateFieldView;
import com.bratelin.view.field.CategoryFieldView;
import com.bratelin.view.field.ContactFieldView;
import com.bratelin.view.field.CreatedByFieldView;
import com.bratelin.view.field.DateFieldView;
import com.bratelin.view.field.FileFieldView;
import com.bratelin.view.field.ImageFieldView;
import com.bratelin.view.field.NumberFieldView;
import com.bratelin.view.field.RelationFieldView;
import com.bratelin.view.field.TextFieldView;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomFilterAdapter extends BaseExpandableListAdapter {

    /**
     * Groups in display order, system fields first; setValues replaces the contents and the add
     * methods append.
     */
    private List<AppValueField> mList = new ArrayList<>();
    /**
     * Parallel config arrays indexed by group position minus mSystemFieldNumber. Either array may
     * hold null entries, meaning that field has no preset or no is-set option.
     */
    private AppValueField[] mConfigPresetFields;
    private AppValueIsSetField[] mConfigIsSetFields;
    private Context mContext;
    private LayoutInflater mInflater;
    private ViewFilterCustomFragment.TitleChangeListener mTitleChangeListener;
    /**
     * Each row has four slots. Slot [3] is the total of the first three for configured groups, or
     * just the field item count for system groups, and it is what getChildrenCount returns.
     */
    private int[][] mChildsCount = null;//计算每个属性的chilList数目。 [n][0]是fieldItem[1]是预设的 [2]是设置项
    /**
     * Number of leading groups treated as system fields; setValues without that argument uses 5.
     */
    private int mSystemFieldNumber = 5;
    /**
     * Holder of the group whose child was built last; it is reassigned on each getChildView call.
     */
    private ViewGroupHolder mCurrentGroupHolder;
    /**
     * Group header holders keyed by group position, filled by getGroupView.
     */
    private SparseArray<ViewGroupHolder> mGroupHolders = new SparseArray<>();



    public CustomFilterAdapter(Context context, ViewFilterCustomFragment.TitleChangeListener  titleChangeListener) {
        mContext = context;
        mTitleChangeListener = titleChangeListener;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setValues(List<AppValueField> list, AppValueField[] configPresetFields, AppValueIsSetField[] configIsSetFields) {
        setValues(list, configPresetFields, configIsSetFields, 5);
    }

    /**
     * The list must hold at least systemFiedNumber plus configPresetFields.length fields, and
     * configIsSetFields must be at least as long as configPresetFields, or the loops index past
     * the ends. Fields beyond that range keep all-zero rows and have no children.
     */
    public void setValues(List<AppValueField> list, AppValueField[] configPresetFields, AppValueIsSetField[] configIsSetFields, int systemFiedNumber) {
        mList.clear();
        mList.addAll(list);
        mConfigPresetFields = configPresetFields;
        mConfigIsSetFields = configIsSetFields;
        this.mSystemFieldNumber = systemFiedNumber;
        mChildsCount = new int[mList.size()][4];
        for (int i = 0; i < mSystemFieldNumber; i++) {
            mChildsCount[i][0] = mList.get(i).getFieldItemCount();
            mChildsCount[i][3] = mChildsCount[i][0];
        }
        // Worked case with 5 system fields, for i = 0: group 5 with 3 field items, a preset giving
        // 2 and an is-set field giving 1 gets the row {3, 2, 1, 6} and six children. A relation
        // field contributes no field-item children, so the same numbers for a relation give {0, 2,
        // 1, 3}.
        for (int i = 0; i < mConfigPresetFields.length; i++) {
            if (mList.get(mSystemFieldNumber + i).getType() == AppValueField.Type.relation) {
                mChildsCount[mSystemFieldNumber + i][0] = 0;
            } else {
                mChildsCount[mSystemFieldNumber + i][0] = mList.get(mSystemFieldNumber + i).getFieldItemCount();
            }
            //三个类型的值，[1]是预设filed 获取值数量
            if (mConfigPresetFields[i] != null) {
                // The row was freshly zeroed, so += here acts as a plain assignment.
                mChildsCount[mSystemFieldNumber + i][1] += mConfigPresetFields[i].getFieldItemCount();
            }
            //[2]是设置项，获取值的数量
            if (mConfigIsSetFields[i] != null) {
                mChildsCount[mSystemFieldNumber + i][2] += mConfigIsSetFields[i].getFieldItemCount();
            }
            mChildsCount[mSystemFieldNumber + i][3] = mChildsCount[mSystemFieldNumber + i][0] + mChildsCount[mSystemFieldNumber + i][1] + mChildsCount[mSystemFieldNumber + i][2];
        }
    }

    public void addValues(List<AppValueField> list) {
        // mChildsCount gets an empty count row for each group added this way, as setValues gives
        // groups beyond the config.
        mList.addAll(list);
        growChildsCount();
    }

    public void addValue(AppValueField filed) {
        mList.add(filed);
        growChildsCount();
    }

    /**
     * Grows the count table to match mList, keeping existing rows and giving each new group {0, 0,
     * 0, 0}, so getChildrenCount returns 0 for it. It does nothing until setValues has built the
     * table.
     */
    private void growChildsCount() {
        if (mChildsCount != null && mChildsCount.length < mList.size()) {
            int oldLength = mChildsCount.length;
            mChildsCount = Arrays.copyOf(mChildsCount, mList.size());
            for (int i = oldLength; i < mChildsCount.length; i++) {
                mChildsCount[i] = new int[4];
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildsCount[groupPosition][3];
    }

    @Override
    public AppValueField getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    /**
     * Null for system groups; for configured groups the entry itself may still be null.
     */
    public AppValueIsSetField getIsSetField(int groupPosition) {
        AppValueIsSetField isSetField = null;
        if (groupPosition >= mSystemFieldNumber) {
            isSetField = mConfigIsSetFields[groupPosition - mSystemFieldNumber];
        }
        return isSetField;
    }

    /**
     * Same lookup as getIsSetField, over the preset array.
     */
    public AppValueField getPresetField(int groupPosition) {
        AppValueField presetField = null;
        if (groupPosition >= mSystemFieldNumber) {
            presetField = mConfigPresetFields[groupPosition - mSystemFieldNumber];
        }
        return presetField;
    }

    /**
     * Children have no data object here; each child view is built from the group's field and
     * config in getChildView.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Headers reuse a ViewGroupHolder through the view tag, and the arrow view is given the app's
     * common icon typeface when it is first created.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroupHolder holder = null;
        if (convertView == null) {
            holder = new ViewGroupHolder();
            convertView = mInflater.inflate(R.layout.adapter_filter, null);

            holder.fieldNameTextView = (TextView) convertView.findViewById(R.id.filter_name);
            holder.rightIconTextView = (TextView) convertView.findViewById(R.id.filter_arrows);
            holder.fieldSelectedTextView = (TextView) convertView.findViewById(R.id.filter_content);
            holder.bottomLineView = convertView.findViewById(R.id.filter_bottome_line);
            holder.rightIconTextView.setTypeface(App.getInstance().getCommnonTypeface());
            holder.attachIcon = (CommonIconTextView) convertView.findViewById(R.id.filter_attachment_icon);
            convertView.setTag(holder);

        } else {
            holder = (ViewGroupHolder) convertView.getTag();
        }
        // Keeps the holder bound for each group; a child view gets its own group's holder.
        mGroupHolders.put(groupPosition, holder);
        final AppValueField filed = mList.get(groupPosition);
        // A null field or label shows a fixed placeholder text instead.
        if (filed != null && filed.getLabel() != null) {
            holder.fieldNameTextView.setText(filed.getLabel());
        } else {
            holder.fieldNameTextView.setText("空");
        }

        //设置附件图标显示
        if(filed !=null && filed.isAttachField()){
            holder.attachIcon.setVisibility(View.VISIBLE);
            holder.attachIcon.setIcon("&#xe91b");
        }else{
            holder.attachIcon.setVisibility(View.GONE);
        }

        // The arrow glyph follows the expanded state; both strings are character references
        // rendered through Html.fromHtml in the icon typeface.
        if (isExpanded) {
            holder.rightIconTextView.setText(Html.fromHtml("&#xe621"));
        } else {
            holder.rightIconTextView.setText(Html.fromHtml("&#xe60a"));
        }

        // The divider is hidden under the last group only.
        if (groupPosition == getGroupCount() - 1) {
            holder.bottomLineView.setVisibility(View.GONE);
        } else {
            holder.bottomLineView.setVisibility(View.VISIBLE);
        }

        // The summary is wrapped in a leading space and parentheses; for example, values text "X"
        // and is-set title "Y" appear as " (X,Y)".
        if (groupHasExpandableTitle(groupPosition)) {
            holder.fieldSelectedTextView.setVisibility(View.VISIBLE);
            holder.fieldSelectedTextView.setText(" (" + getGroupExpandableTitle(groupPosition) + ")");

        } else {
            holder.fieldSelectedTextView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AppValueField field = mList.get(groupPosition);
        // Takes the holder that getGroupView last bound for this group, so the field view gets
        // that group's header widgets.
        mCurrentGroupHolder = mGroupHolders.get(groupPosition);
        AppValueField presetField = null;
        AppValueIsSetField appIsSetField = null;
        // System groups have no config, so their field views get a null preset field and a null
        // is-set field.
        if (groupPosition >= mSystemFieldNumber) {
            presetField = mConfigPresetFields[groupPosition - mSystemFieldNumber];
            appIsSetField = mConfigIsSetFields[groupPosition - mSystemFieldNumber];
        }

        switch (field.getType()) {
            case text:
            case location:
                // Every field view except CreatedByFieldView gets the same arguments. This group's
                // count row is passed as the array itself, not a copy, so the view and
                // getChildrenCount share it.
                TextFieldView textFieldView = new TextFieldView(convertView, field, presetField, appIsSetField, mChildsCount[groupPosition], groupPosition, mInflater, mCurrentGroupHolder,
                        mTitleChangeListener);
                textFieldView.buildView(childPosition);
                return textFieldView.getView();
            case image:
                ImageFieldView imageFieldView = new ImageFieldView(convertView, field, presetField, appIsSetField, mChildsCount[groupPosition], groupPosition, mInflater, mCurrentGroupHolder,
                        mTitleChangeListener);
                imageFieldView.buildView(childPosition);
                return imageFieldView.getView();
            case category:
                CategoryFieldView categoryFieldView = new CategoryFieldView(convertView, field, presetField, appIsSetField, mChildsCount[groupPosition], groupPosition, mInflater, mCurrentGroupHolder,
                        mTitleChangeListener);
                categoryFieldView.buildView(childPosition);
                return categoryFieldView.getView();
            case date:
                DateFieldView dateFieldView = new DateFieldView(convertView, field, presetField, appIsSetField, mChildsCount[groupPosition], groupPosition, mInflater, mCurrentGroupHolder,
                        mTitleChangeListener);
                dateFieldView.buildView(childPosition);
                return dateFieldView.getView();
            case number:
                NumberFieldView numberFieldView = new NumberFieldView(convertView, field, presetField, appIsSetField, mChildsCount[groupPosition], groupPosition, mInflater, mCurrentGroupHolder,
                        mTitleChangeListener);
                numberFieldView.buildView(childPosition);
                return numberFieldView.getView();
            case user:
                ContactFieldView contactFieldView = new ContactFieldView(convertView, field, presetField, appIsSetField, mChildsCount[groupPosition], groupPosition, mInflater, mCurrentGroupHolder,
                        mTitleChangeListener);
                contactFieldView.buildView(childPosition);
                return contactFieldView.getView();
            case relation:
                RelationFieldView relationFieldView = new RelationFieldView(convertView, field, presetField, appIsSetField, mChildsCount[groupPosition], groupPosition, mInflater, mCurrentGroupHolder,
                        mTitleChangeListener);
                relationFieldView.buildView(childPosition);
                return relationFieldView.getView();
            case calculation:
                CalculateFieldView calculateFieldView = new CalculateFieldView(convertView, field, presetField, appIsSetField, mChildsCount[groupPosition], groupPosition, mInflater, mCurrentGroupHolder,
                        mTitleChangeListener);
                calculateFieldView.buildView(childPosition);
                return calculateFieldView.getView();

            // The three timestamp types reuse DateFieldView with the same arguments as date
            // fields.
            case lastActivityOn:
            case updatedOn:
            case createdOn:
                DateFieldView createDateFieldView = new DateFieldView(convertView, field, presetField, appIsSetField, mChildsCount[groupPosition], groupPosition, mInflater, mCurrentGroupHolder,
                        mTitleChangeListener);
                createDateFieldView.buildView(childPosition);
                return createDateFieldView.getView();

            // Creator and updater groups get only the field and the inflater, with no config,
            // counts, holder or title listener.
            case createdBy:
            case updatedBy:
                CreatedByFieldView createdByFieldView = new CreatedByFieldView(convertView, field, mInflater);
                createdByFieldView.buildView(childPosition);
                return createdByFieldView.getView();

            case file:
                FileFieldView fileFieldView = new FileFieldView(convertView, field, presetField, appIsSetField, mChildsCount[groupPosition], groupPosition, mInflater, mCurrentGroupHolder,
                        mTitleChangeListener);
                fileFieldView.buildView(childPosition);
                return fileFieldView.getView();

            // Any other field type yields no child view.
            default:
                return null;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when there are no groups.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return super.getCombinedGroupId(groupId);
    }

    //设置个数： true：有值    false:无
    private boolean groupHasExpandableTitle(int groupPosition) {
        // For configured groups, a selected is-set option is enough to show the summary.
        // Otherwise, and for system groups, it depends on whether the field has values.
        if (groupPosition >= mSystemFieldNumber) {
            AppValueField presetField = mConfigPresetFields[groupPosition - mSystemFieldNumber];
            AppValueIsSetField appIsSetField = mConfigIsSetFields[groupPosition - mSystemFieldNumber];
            if (appIsSetField != null && appIsSetField.hasSelectedValue()) {
                return true;
            }
            return getGroup(groupPosition).hasValues();
        } else {
            return getGroup(groupPosition).hasValues();
        }

    }

    /**
     * Builds the summary from the field's values first, then the is-set title, with a comma
     * between them only when both are present.
     */
    private String getGroupExpandableTitle(int groupPosition) {
        StringBuffer sb = new StringBuffer();

        if (getGroup(groupPosition).hasValues()) {
            sb.append(getGroup(groupPosition).valuesToString());
        }
        if (groupPosition >= mSystemFieldNumber) {
            AppValueField presetField = mConfigPresetFields[groupPosition - mSystemFieldNumber];
            AppValueIsSetField appIsSetField = mConfigIsSetFields[groupPosition - mSystemFieldNumber];

            if (appIsSetField != null && appIsSetField.hasSelectedValue()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(appIsSetField.getSelectedValueTitle());
            }
        }
        return sb.toString();
    }

    /**
     * Public so that the field views built in getChildView can receive a group's header widgets.
     */
    public class ViewGroupHolder {
        public TextView fieldNameTextView;
        public TextView fieldSelectedTextView;
        public TextView rightIconTextView;
        public View bottomLineView;
        public CommonIconTextView attachIcon;
    }


    /**
     * Returns the live table, not a copy.
     */
    public int[][] getChildsCount() {
        return mChildsCount;
    }
}
