/*
 * List adapter for SpaceTable entries that supports one selection. Each row shows the space name.
 * A label appears when the space's table id equals the id from setCurrentTableId. Installed spaces
 * show an installed label, and the rest show an icon-font check box. checkedMap, keyed by
 * position, is built by setData, which preselects the first space that is not installed. Tapping a
 * check box makes that position the only checked one, redraws the list and passes the tag data to
 * the listener.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.AbstractBaseAdapter;
import com.bratelin.base.App;
import com.bratelin.model2.SpaceTable;
import com.bratelin.tools.HBUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChoseSpaceAdapter extends AbstractBaseAdapter<SpaceTable, ChoseSpaceAdapter.ViewHolder> {
    /**
     * Entity strings turned into a glyph by Html.fromHtml, drawn in the app's common typeface.
     */
    public final static String ICON_CHECKED = "&#xe620";
    public final static String ICON_UN_CHECKED = "&#xe61d";
    private OnSpaceCheckListener onSpaceCheckListener;
    /**
     * Position to checked flag with at most one true value; stays null until setData gets a
     * non-empty list.
     */
    private Map<Integer, Boolean> checkedMap = null;
    /**
     * Table id of the current table, compared with each space to show the current-table label;
     * stays 0 until set.
     */
    private int mTableId;

    public ChoseSpaceAdapter(Context context) {
        super(context);

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_item_chose_spaces;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }


    @Override
    protected void onCreateItemView(int position, ViewHolder viewHolder, View converView) {
        viewHolder.spaceTextView = (TextView) converView.findViewById(R.id.tv_space_name);
        viewHolder.checkBoxView = (TextView) converView.findViewById(R.id.tv_check);
        viewHolder.installed = (TextView) converView.findViewById(R.id.tv_installed);
        viewHolder.currentTable = (TextView) converView.findViewById(R.id.tv_current_table);
    }

    public void setCurrentTableId(int tableId) {

        mTableId = tableId;
    }

    @Override
    protected void onCreateItemData(final View converView, final ViewHolder viewHolder, final int position) {
        final SpaceTable space = getItem(position);
        if (space != null) {
            viewHolder.spaceTextView.setText(space.getName());
            if (space.getTableId() == mTableId) {
                viewHolder.currentTable.setVisibility(View.VISIBLE);
            } else {
                viewHolder.currentTable.setVisibility(View.GONE);
            }
            if (space.isInstalled()) {
                viewHolder.installed.setVisibility(View.VISIBLE);
                viewHolder.checkBoxView.setVisibility(View.GONE);
            } else {
                viewHolder.installed.setVisibility(View.GONE);
                viewHolder.checkBoxView.setVisibility(View.VISIBLE);
                viewHolder.checkBoxView.setTypeface(App.getInstance().getCommnonTypeface());
                // Both the glyph and the colour follow the same checked flag, so checked rows also
                // change colour.
                viewHolder.checkBoxView.setText(Html.fromHtml(isChecked(position) ? ICON_CHECKED : ICON_UN_CHECKED));
                viewHolder.checkBoxView.setTextColor(ColorStateList.valueOf(viewHolder.checkBoxView.getResources().getColor(isChecked(position) ? R.color.blue_607FA6 : R.color.white)));
                // The tag carries the table id and the position, so the shared click listener
                // knows which row was tapped.
                viewHolder.checkBoxView.setTag(new CheckData(space.getTableId(), position));
                viewHolder.checkBoxView.setOnClickListener(onCheckListener);
            }
        }
    }

    /**
     * Unboxes the map value, so it needs a non-empty setData first and a position within that
     * data.
     */
    public boolean isChecked(int position) {
        return checkedMap.get(position);
    }

    @Override
    public void setData(List<SpaceTable> data) {
        if (!HBUtils.isEmpty(data)) {
            // Example: [installed, not installed, not installed] gives {0:false, 1:true, 2:false};
            // if every space is installed, all stay false.
            checkedMap = new LinkedHashMap<Integer, Boolean>(data.size());
            for (int i = 0; i < data.size(); i++) {
                checkedMap.put(i, false);
            }
            // pre-select the first space that is not installed yet
            for (int i = 0; i < data.size(); i++) {
                if (!data.get(i).isInstalled()) {
                    checkedMap.put(i, true);
                    break;
                }
            }
        }
        super.setData(data);
    }

    public void setOnSpaceCheckListener(OnSpaceCheckListener onSpaceCheckListener) {
        this.onSpaceCheckListener = onSpaceCheckListener;
    }

    public interface OnSpaceCheckListener {
        void onSpaceSelected(View view, CheckData checkData);
    }

    public static class ViewHolder {
        private TextView spaceTextView;
        private TextView checkBoxView;
        private TextView installed;
        private TextView currentTable;
    }

    /**
     * spaceId is filled with the space's table id, as shown by the call in onCreateItemData.
     */
    public static class CheckData {
        public int spaceId;
        public int position;

        public CheckData(int id, int position) {
            spaceId = id;
            this.position = position;
        }
    }

    private View.OnClickListener onCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CheckData data = (CheckData) v.getTag();
            if (data != null) {
                // Marks the tapped position, then clears every other key, so only one entry stays
                // true.
                checkedMap.put(data.position, true);
                for (int key : checkedMap.keySet()) {
                    if (key != data.position) {
                        checkedMap.put(key, false);
                    }
                }
                notifyDataSetChanged();
            }
            if (onSpaceCheckListener != null) {
                // Reads the tag again and sends it to the listener after the redraw is queued.
                onSpaceCheckListener.onSpaceSelected(v, (CheckData) v.getTag());
            }
        }
    };
}
