/*
 * RecyclerView version of the space chooser: it shows each space name and passes taps to the
 * listener as space and position. In TABLE install mode the row at the selected position shows the
 * checked glyph in green and the others the unchecked glyph. In other modes every row shows a
 * fixed gray glyph. Changing the selection redraws only the old and new rows, while changing the
 * mode redraws all rows.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.rv.BaseRecyclerViewAdapter;
import com.bratelin.adapter.rv.RecyclerViewHolder;
import com.bratelin.enums.InstallMode;
import com.bratelin.model2.Space;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class ChoseSpaceAdapterNew extends BaseRecyclerViewAdapter<Space> {
    /**
     * Integer.MIN_VALUE marks no selection, so no bound position matches it.
     */
    private int currentSelectTablePosition = Integer.MIN_VALUE;
    private int lastPosition = Integer.MIN_VALUE; //上一次被选中的位置
    private OnSpaceChoseListener onSpaceChoseListener;
    private InstallMode mCurrentInstallMode;
    public ChoseSpaceAdapterNew(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_item_chose_spaces_new;
    }

    @Override
    protected void onBindViewData(RecyclerViewHolder viewHolder, final Space space, final int position) {
        viewHolder.setText(R.id.tv_space_name,space.getName());
        // Captures the position at bind time; the listener gets it together with the space.
        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSpaceChoseListener != null){
                    onSpaceChoseListener.onSpaceSelect(space,position);
                }
            }
        });
        CommonIconTextView commonIconTextView = (CommonIconTextView) viewHolder.getView(R.id.tv_check);
        // Anything other than TABLE, including a mode that was never set, shows the fixed gray
        // glyph.
        if(mCurrentInstallMode == InstallMode.TABLE) {
            commonIconTextView.setTextColor(getResources().getColor(R.color.green_2DAF5A));
            commonIconTextView.setIcon(currentSelectTablePosition == position ? ChoseSpaceAdapter.ICON_CHECKED : ChoseSpaceAdapter.ICON_UN_CHECKED);
        }else {
            commonIconTextView.setIcon("&#xe618");
            commonIconTextView.setTextColor(getResources().getColor(R.color.gray_8C8C8C));
        }
    }

    public void setOnSpaceChoseListener(OnSpaceChoseListener onSpaceChoseListener) {
        this.onSpaceChoseListener = onSpaceChoseListener;
    }
    public interface OnSpaceChoseListener {
        void onSpaceSelect(Space space,int position);
    }

    /**
     * Example: selecting 2 and then 5 refreshes row 2, which is drawn unchecked, and row 5, which
     * is drawn checked; on the first call only the new row is refreshed.
     */
    public void setSelectedPosition(int position){
        if (lastPosition != Integer.MIN_VALUE){
            notifyItemChanged(lastPosition);
        }
        currentSelectTablePosition = position;
        notifyItemChanged(currentSelectTablePosition);
        lastPosition = currentSelectTablePosition;
    }

    /**
     * The mode changes the icon of every row, so all rows are refreshed rather than single items.
     */
    public void setInstallMode(InstallMode installMode) {
        mCurrentInstallMode = installMode;
        notifyDataSetChanged();
    }
}
