/*
 * Shows a single-choice list of HBView entries in which rows whose id is -1 render as plain
 * section headers and every other row shows a name, a check icon and an edit button. setData
 * builds checkedMap with one false entry per non-header position, and setDefaultCheckItem or a tap
 * then marks one of those entries true. Each rebind reads the map to draw the check icon and to
 * decide whether the edit button shows. Taps on a row or on its check icon both go through
 * updateCheckViewData before the choice is reported to the OnViewSelectListener, while edit-button
 * taps go to the OnEditButtonClickListener.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.AbstractBaseAdapter;
import com.bratelin.base.App;
import com.bratelin.model2.HBView;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 仅用于展示单选的view（看板／视图）列表
 */
public class SingleChoiceAdapter extends AbstractBaseAdapter<HBView, SingleChoiceAdapter.ViewHolder> {

    private static final String TAG = SingleChoiceAdapter.class.getSimpleName();
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_NORMAL = 1;
    /**
     * Maps list position to checked state for non-header rows only; it stays null until setData
     * receives a non-empty list, and the readers below treat null as nothing checked.
     */
    private Map<Integer, Boolean> checkedMap = null;
    private OnEditButtonClickListener onEditButtonClickListener;
    private OnViewSelectListener onViewSelectListener;

    public SingleChoiceAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_item_chose_view;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    public static class ViewHolder {
        private TextView ViewItemTextView, checkBoxView;
        private TextView editButton;
        private TextView ViewItemTextViewSaved;
    }

    /**
     * 区分Item的类型
     * 空项-(-1)
     * 头-0
     * 正常-1
     */
    @Override
    public int getItemViewType(int position) {
        HBView item = getItem(position);
        // Null items map to -1, id -1 maps to the header type and anything else maps to the normal
        // type; e.g. ids [-1, 5, -10] give [0, 1, 1].
        return item == null ? -1 : item.getId() == -1 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected void onCreateItemView(int position, ViewHolder holder, View v) {
        holder.ViewItemTextView = (TextView) v.findViewById(R.id.tv_view_title);
        holder.ViewItemTextViewSaved = (TextView) v.findViewById(R.id.tv_view_title_saved);
        holder.checkBoxView = (TextView) v.findViewById(R.id.tv_check);
        holder.editButton = (TextView) v.findViewById(R.id.btn_view_edit);
    }

    @Override
    protected void onCreateItemData(View v, ViewHolder holder, int index) {
        HBView hbView = getItem(index);
        if (hbView != null) {
            holder.ViewItemTextView.setText(hbView.getName());
            // An id of -10 shows the extra saved label, and the same id switches the edit button
            // to the blue save text further down.
            if (hbView.getId() == -10) {
                holder.ViewItemTextViewSaved.setVisibility(View.VISIBLE);
            } else {
                holder.ViewItemTextViewSaved.setVisibility(View.INVISIBLE);
            }
            holder.checkBoxView.setTypeface(App.getInstance().getCommnonTypeface());
            // Both the icon glyph and its colour follow checkedMap, so a row redrawn after
            // notifyDataSetChanged picks up the latest selection.
            holder.checkBoxView.setText(Html.fromHtml(isChecked(index) ? ICON_CHECKED : ICON_UN_CHECKED));
            holder.checkBoxView.setTextColor(getContext().getResources().getColorStateList(isChecked(index) ? R.color.green_2DAF5A : R.color.gray_8C8C8C));
            // The tag carries the item and its position so that updateCheckViewData and the
            // selection listener know which entry was picked.
            holder.checkBoxView.setTag(new CheckData(hbView, index));
            holder.checkBoxView.setOnClickListener(onCheckListener);

            HBDebug.v("jeff", "singleChoice:" + hbView.getName());

            // The entry named 全部 never gets an edit button; every other entry gets one whose text
            // and colour depend on the -10 id.
            if ("全部".equals(hbView.getName())) {
                holder.editButton.setVisibility(View.INVISIBLE);
            } else {
                holder.editButton.setVisibility(View.VISIBLE);
                if (hbView.getId() == -10) {
                    holder.editButton.setTextColor(getResources().getColor(R.color.default_blue));
                    holder.editButton.setText("保存");
                } else {
                    holder.editButton.setTextColor(getResources().getColor(R.color.gray_777F8C));
                    holder.editButton.setText("编辑");
                }
                holder.editButton.setTag(hbView);
                holder.editButton.setOnClickListener(onEditViewClickListener);
                // This last visibility call overrides the VISIBLE set above, so only the checked
                // row shows its edit or save button; e.g. with position 2 checked, positions 1 and
                // 3 hide theirs.
                holder.editButton.setVisibility(isItemChecked(index) ? View.VISIBLE : View.INVISIBLE);
            }

            // All whole-row taps share one listener, which finds the row's holder through the
            // view's tag.
            v.setOnClickListener(onItemClickListener);
        }
    }

    public boolean isItemChecked(int position) {
        // Unboxes the map entry directly, so the position must have an entry, meaning a non-header
        // position from the last non-empty setData; a null map reads as unchecked.
        return checkedMap == null ? false : checkedMap.get(position);
    }

    public interface OnEditButtonClickListener {
        /**
         * 编辑按钮被点击时的回调
         *
         * @param view 编辑按钮
         */
        public void onEditButtonClick(View view);
    }

    public interface OnViewSelectListener {
        /**
         * @param view      被选择的供选item
         * @param checkData 被选择的item的相关数据对应的实体
         */
        public void onViewSelected(View view, CheckData checkData);
    }

    /**
     * Holds the bound item and its list position; it is stored as the check icon's tag and handed
     * to OnViewSelectListener.
     */
    public static class CheckData {
        public HBView hbView;
        private int position;

        public CheckData(HBView hbView, int position) {
            this.hbView = hbView;
            this.position = position;
        }
    }

    // 整个Item的点击事件
    View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the row view's tag to hold its ViewHolder, then drives the selection through
            // that row's check icon and its CheckData tag, so row taps and icon taps update state
            // the same way.
            ViewHolder hodler = (ViewHolder) v.getTag();
            updateCheckViewData(hodler.checkBoxView);
            if (onViewSelectListener != null) {
                onViewSelectListener.onViewSelected(v, (CheckData) hodler.checkBoxView.getTag());
            }
        }
    };

    private View.OnClickListener onEditViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != onEditButtonClickListener) {
                onEditButtonClickListener.onEditButtonClick(v);
            }
        }
    };

    private View.OnClickListener onCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateCheckViewData(v);
            if (onViewSelectListener != null) {
                onViewSelectListener.onViewSelected(v, (CheckData) v.getTag());
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows bypass the base adapter's holder-based binding and are built by
        // getHeaderView instead.
        return getItemViewType(position) == VIEW_TYPE_HEADER ? getHeaderView(position, convertView, parent) : super.getView(position, convertView, parent);
    }

    public void setOnEditButtonClickListener(OnEditButtonClickListener onEditButtonClickListener) {
        this.onEditButtonClickListener = onEditButtonClickListener;
    }

    public boolean isChecked(int position) {
        // Same lookup as isItemChecked; onCreateItemData uses this one for the check icon's glyph
        // and colour.
        return checkedMap == null ? false : checkedMap.get(position);
    }

    private void updateCheckViewData(View v) {
        // Needs checkedMap to exist, so setData must already have had a non-empty list; a view
        // without a CheckData tag is ignored.
        CheckData data = (CheckData) v.getTag();
        if (data != null) {
            // Marks the tapped position true and every other key false; e.g. tapping position 3 in
            // {1:true, 2:false, 3:false} yields {1:false, 2:false, 3:true}.
            checkedMap.put(data.position, true);
            Iterator<Integer> iterator = checkedMap.keySet().iterator();
            while (iterator.hasNext()) {
                Integer integer = iterator.next();
                if (integer != data.position) {
                    checkedMap.put(integer, false);
                }
            }
            // Redraws all rows so that icons and edit buttons reflect the new choice.
            notifyDataSetChanged();
        }
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh header layout on each call without reusing convertView, and titles it
        // with the item's name.
        View view = getInflater().inflate(R.layout.adapter_item_filter_view_header, null);
        TextView title = (TextView) view.findViewById(R.id.tv_header_title);
        title.setText(getItem(position).getName());
        return view;
    }

    @Override
    public void setData(List<HBView> data) {
        // 对选择项初始化
        if (!HBUtils.isEmpty(data)) {
            checkedMap = new LinkedHashMap<Integer, Boolean>(data.size());
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId() != -1) {
                    checkedMap.put(i, false);
                }
            }
        }
        super.setData(data);
    }

    /**
     * 设置默认的被选择view/board
     *
     * @param selectedViewId 被选中的view的id
     */
    public void setDefaultCheckItem(int selectedViewId) {
        // Must follow a setData call with a non-empty list, otherwise there is no map to update.
        if (checkedMap == null) {
            throw new IllegalStateException("The Checked-Map has not been initialized yet !");
        }
        // reset all selected state (except for the header)
        List<HBView> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() != -1) {
                checkedMap.put(i, false);
            }
        }
        // set current selected item
        for (int i = 0; i < data.size(); i++) {
            // Matches on getViewId rather than getId and stops at the first match; if nothing
            // matches, every row stays unchecked.
            if (data.get(i).getViewId() == selectedViewId) {
                checkedMap.put(i, true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setOnViewItemCheckListener(OnViewSelectListener onViewItemCheckListener) {
        this.onViewSelectListener = onViewItemCheckListener;
    }

    /**
     * HTML entity strings for the checked and unchecked glyphs, turned into text by Html.fromHtml
     * and drawn with the app's common typeface.
     */
    public static final String ICON_CHECKED = "&#xe619";
    public static final String ICON_UN_CHECKED = "&#xe61d";

}
