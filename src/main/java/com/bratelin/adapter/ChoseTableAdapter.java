/*
 * Binds SpaceTable rows in a RecyclerView for picking a table. Each row shows a name, a coloured
 * icon, and either an installed label or a check glyph. The host supplies the installed table ids
 * through setInstalledTableIdList and the highlighted row through setSelectedPosition. Taps are
 * only forwarded to the OnTableChoseListener, so the host decides whether to call
 * setSelectedPosition back.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.rv.BaseRecyclerViewAdapter;
import com.bratelin.adapter.rv.RecyclerViewHolder;
import com.bratelin.config.Config;
import com.bratelin.model2.SpaceTable;
import com.bratelin.view.htmltextview.AppIconTextView;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.util.List;

public class ChoseTableAdapter extends BaseRecyclerViewAdapter<SpaceTable> {
    /**
     * Receives row taps; when it is null, taps are ignored.
     */
    OnTableChoseListener onTableChoseListener;
    /**
     * Marks an empty entry. The install check also tests -1, so a row with this id is never shown
     * as installed.
     */
    public static  final int EMPTY_TABLE_ID = -1;
    public ChoseTableAdapter(Context mContext) {
        super(mContext);
    }
    /**
     * Adapter position of the highlighted row. Integer.MIN_VALUE matches no position, so at first
     * every enabled row shows the unselected glyph.
     */
    private int currentSelectTablePosition = Integer.MIN_VALUE;
    @Override
    protected int getLayoutId() {
        return R.layout.adapter_item_chose_table;
    }

    @Override
    protected void onBindViewData(RecyclerViewHolder helper, final SpaceTable item, final int position) {
        if (item != null) {
            ((TextView) helper.getView(R.id.name)).setText(item.getName());

            AppIconTextView icon = (AppIconTextView) helper.getView(R.id.icon);
            // The icon glyph is the "&#xe" prefix followed by the icon id.
            icon.setIcon("&#xe" + item.getIcon().getId());
            // Only the fill colour of the icon's background changes, which needs the layout to
            // give the icon a GradientDrawable background.
            GradientDrawable gd = (GradientDrawable) icon.getBackground();
            gd.setColor(Config._getIconColor(item.getIcon().getColor()));
            CommonIconTextView iconCheck =(CommonIconTextView)helper.getView(R.id.tv_check);
            // Tables that already have the app installed are shown disabled
            if (item.getTableId() != -1 && installAppTableIdList.contains((long)item.getTableId())){
                helper.getItemView().setEnabled(false);
                helper.getItemView().setAlpha(ChoseTableAdapter.DISABLE_TEXT_ALPHA);
                helper.setVisible(R.id.tv_app_installed,true);
                iconCheck.setVisibility(View.GONE);
            }else {
                // Both branches reset alpha, enabled state and the installed label, because a
                // recycled holder keeps whatever its previous row set.
                helper.getItemView().setAlpha(1.0f);
                helper.getItemView().setEnabled(true);
                helper.setVisible(R.id.tv_app_installed,false);

                iconCheck.setVisibility(View.VISIBLE);
                iconCheck.setTextColor(getResources().getColor(R.color.green_2DAF5A));
                // After setSelectedPosition(2), only position 2 gets the first glyph and every
                // other enabled row gets the second.
                iconCheck.setIcon(currentSelectTablePosition == position ? "&#xe620" : "&#xe61d");
            }

            helper.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTableChoseListener != null) {
                        onTableChoseListener.onTableSelect(item, position);
                    }
                }
            });
            if (item.getTableId() == EMPTY_TABLE_ID){
            }

        }
    }

    /**
     * 选中监听
     */
    public OnTableChoseListener getOnTableChoseListener() {
        return onTableChoseListener;
    }


    public void setOnTableChoseListener(OnTableChoseListener onTableChoseListener) {
        this.onTableChoseListener = onTableChoseListener;
    }
    public static final float DISABLE_TEXT_ALPHA = 0.38f;
    private List<Long> installAppTableIdList;
    /**
     * 选择表格的回调
     */
    public interface OnTableChoseListener {
        void onTableSelect(SpaceTable table, int position);
    }

    /**
     * Stores the position and rebinds every row, so the previously highlighted row loses its
     * glyph.
     */
    public void setSelectedPosition(int position) {
        currentSelectTablePosition = position;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference; its contents take effect on the next bind.
     */
    public void setInstalledTableIdList(List<Long> installAppTableIdList) {
        this.installAppTableIdList = installAppTableIdList;
    }
}
