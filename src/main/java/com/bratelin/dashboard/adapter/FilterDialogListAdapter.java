/*
 * Backs a filter dialog list of FilterListItem rows, with the row style and selection rules chosen
 * by the field type given to the constructor. User, category and relation fields allow several
 * checked rows; every other type allows one. setSelectPosition handles taps and keeps each item's
 * isChecked flag in step with a separate checked-item list that callers read through
 * getCheckedItemList. The list is redrawn from the isChecked flags after each change.
 */
package com.bratelin.dashboard.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选列表 适配器
 */
public class FilterDialogListAdapter extends BaseQuickAdapter<FilterDialogListAdapter.FilterListItem, BaseViewHolder> {

    /**
     * Holds exactly the items whose isChecked is true. In single-choice mode it never holds more
     * than one.
     */
    private List<FilterListItem> mCheckedItemList = new ArrayList<>();
    /**
     * Single choice by default; the constructor turns it off only for user, category and relation
     * fields.
     */
    private boolean mIsSingleChoice = true;
    private Field.Type mFieldType;
    private List<FilterListItem> mData;


    public FilterDialogListAdapter(int layoutResId, Field.Type fieldType, List<FilterListItem> data) {
        super(layoutResId, data);
        this.mFieldType = fieldType;
        if (this.mFieldType == Field.Type.user || this.mFieldType == Field.Type.category || this.mFieldType == Field.Type.relation) {
            mIsSingleChoice = false;
        }
    }

    public void updateData(List<FilterListItem> data) {
        // Replaces the base adapter's list directly. The checked-item list is left as it is.
        super.mData = data;
        notifyDataSetChanged();
    }


    @Override
    protected void convert(final BaseViewHolder helper, FilterListItem object) {

        // Picks the row binder by field type. User rows show an avatar; file, image and date share
        // the single-choice binder; category and relation use the multi binder; all other types
        // use the category-swatch binder. Each binder expects the row layout to contain the views
        // it looks up.
        if (mFieldType == Field.Type.user) {
            convertUserType(helper, object);
        } else if (mFieldType == Field.Type.file || mFieldType == Field.Type.image) {
            converSingleType(helper, object);
        } else if (mFieldType == Field.Type.date) {
            converSingleType(helper, object);
        } else if (mFieldType == Field.Type.category || mFieldType == Field.Type.relation) {
            convertMultiType(helper, object);
        } else {
            convertCatagoryType(helper, object);
        }

    }

    /**
     * Loads the avatar URI into the drawee view and uses the same check glyphs and colors as
     * convertMultiType.
     */
    private void convertUserType(BaseViewHolder helper, FilterListItem object) {
        SimpleDraweeView simpleDraweeView = helper.getView(R.id.iv_avatar);
        simpleDraweeView.setImageURI(object.getAvatar());
        TextView titleView = helper.getView(R.id.tv_title);
        titleView.setText(object.getName());
        CommonIconTextView iconTextView = helper.getView(R.id.tv_check);
        if (object.isChecked) {
            iconTextView.setIcon("&#xe90f");
            iconTextView.setTextColor(mContext.getResources().getColor(R.color.green_2DAF5A));
        } else {
            iconTextView.setIcon("&#xe90e");
            iconTextView.setTextColor(mContext.getResources().getColor(R.color.gray_C7C7CD));
        }
    }

    /**
     * Used for file, image and date rows; shares its check glyph pair with convertCatagoryType.
     */
    private void converSingleType(BaseViewHolder helper, FilterListItem object) {
        TextView titleView = helper.getView(R.id.tv_title);
        titleView.setText(object.getName());
        CommonIconTextView iconTextView = helper.getView(R.id.tv_check);
        if (object.isChecked) {
            iconTextView.setIcon("&#xe606");
            iconTextView.setTextColor(mContext.getResources().getColor(R.color.green_2DAF5A));
        } else {
            iconTextView.setIcon("&#xe61d");
            iconTextView.setTextColor(mContext.getResources().getColor(R.color.gray_C7C7CD));
        }
    }

    /**
     * Category and relation rows: a title plus the check glyph pair also used for user rows,
     * without an avatar.
     */
    private void convertMultiType(BaseViewHolder helper, FilterListItem object) {
        TextView titleView = helper.getView(R.id.tv_title);
        titleView.setText(object.getName());
        CommonIconTextView iconTextView = helper.getView(R.id.tv_check);
        if (object.isChecked) {
            iconTextView.setIcon("&#xe90f");
            iconTextView.setTextColor(mContext.getResources().getColor(R.color.green_2DAF5A));
        } else {
            iconTextView.setIcon("&#xe90e");
            iconTextView.setTextColor(mContext.getResources().getColor(R.color.gray_C7C7CD));
        }
    }

    /**
     * Fills the swatch view's shape background with the default category color, then binds the
     * title and check glyph.
     */
    private void convertCatagoryType(BaseViewHolder helper, FilterListItem object) {
        View catagory = helper.getView(R.id.catagory_color);
        GradientDrawable bgShape = (GradientDrawable) catagory.getBackground();
        boolean mIsColorFul = true;
        if (mIsColorFul) {
            bgShape.setColor(mContext.getResources().getColor(R.color.category_default_bg));
        } else {
            bgShape.setColor(mContext.getResources().getColor(R.color.category_default_bg));
        }
        TextView titleView = helper.getView(R.id.tv_title);
        titleView.setText(object.getName());
        CommonIconTextView iconTextView = helper.getView(R.id.tv_check);
        if (object.isChecked) {
            iconTextView.setIcon("&#xe606");
            iconTextView.setTextColor(mContext.getResources().getColor(R.color.green_2DAF5A));
        } else {
            iconTextView.setIcon("&#xe61d");
            iconTextView.setTextColor(mContext.getResources().getColor(R.color.gray_C7C7CD));
        }
    }


    /**
     * Single choice: tapping the checked row unchecks it and leaves nothing selected, while
     * tapping any other row unchecks the old one and checks the new one. For example, with row 2
     * checked, a tap on 5 leaves [row 5]; a second tap on 5 leaves the list empty. Multiple
     * choice: the tapped row's flag is toggled and the item is added to or removed from the list.
     */
    public void setSelectPosition(int position) {
        if (mIsSingleChoice) {
            if (!mCheckedItemList.isEmpty()) {
                // positionId is stamped only when an item is checked here, so it records where
                // that item sat when it was selected.
                if (mCheckedItemList.get(0).getPositionId() == position) {
                    mCheckedItemList.get(0).setChecked(false);
                    mCheckedItemList.clear();
                } else {
                    mCheckedItemList.get(0).setChecked(false);
                    mCheckedItemList.clear();
                    getData().get(position).setPositionId(position);
                    mCheckedItemList.add(getData().get(position));
                    mCheckedItemList.get(0).setChecked(true);

                }
            } else {
                getData().get(position).setPositionId(position);
                mCheckedItemList.add(getData().get(position));
                mCheckedItemList.get(0).setChecked(true);
            }
        } else {
            if (getData().get(position).isChecked) {
                getData().get(position).setChecked(false);
                // FilterListItem does not override equals, so removal matches this exact object.
                mCheckedItemList.remove(getData().get(position));
            } else {
                getData().get(position).setChecked(true);
                getData().get(position).setPositionId(position);
                mCheckedItemList.add(getData().get(position));
            }
        }

        // The whole list is redrawn because in single-choice mode two rows can change at once.
        notifyDataSetChanged();
    }

    public boolean isSingleChoice() {
        return mIsSingleChoice;
    }

    public List<FilterListItem> getCheckedItemList() {
        return mCheckedItemList;
    }

    /**
     * Display data and selection state for one filter row. positionId is the adapter position
     * recorded when the row was checked; normalId and sourceValue are carried for callers and are
     * not read by this adapter.
     */
    public static class FilterListItem {


        private int normalId;
        private int positionId;
        private String name;
        private boolean isChecked;
        private String avatar;
        private String sourceValue;


        public int getNormalId() {
            return normalId;
        }

        public void setNormalId(int normalId) {
            this.normalId = normalId;
        }

        public int getPositionId() {
            return positionId;
        }

        public void setPositionId(int positionId) {
            this.positionId = positionId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSourceValue() {
            return sourceValue;
        }

        public void setSourceValue(String sourceValue) {
            this.sourceValue = sourceValue;
        }
    }

}
