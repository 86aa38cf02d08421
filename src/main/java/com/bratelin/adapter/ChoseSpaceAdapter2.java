/*
 * List adapter for Space rows that shows each name and passes a tapped row's space and position to
 * the listener. The check icon depends on the install mode. In TABLE mode it is green and shows
 * the checked glyph only at the selected position. In any other mode, including null, it shows a
 * fixed glyph in gray. setSelectedPosition and setInstallMode both redraw the whole list.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.enums.InstallMode;
import com.bratelin.model2.Space;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class ChoseSpaceAdapter2 extends CommonAdapter<Space> {
    /**
     * Integer.MIN_VALUE means nothing is selected, because no row position can equal it.
     */
    private int currentSelectTablePosition = Integer.MIN_VALUE;
    private int lastPosition = Integer.MIN_VALUE; //上一次被选中的位置
    private InstallMode mCurrentInstallMode;
    private OnSpaceChoseListener onSpaceChoseListener;
    public ChoseSpaceAdapter2(Context context) {
        super(context);
    }
    @Override
    public void convertView(final ViewHolder viewHolder, final Space space, final int position) {
        viewHolder.setText(R.id.tv_space_name,space.getName());
        // The click listener is set again on each bind, so it always holds the space and position
        // of that bind.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSpaceChoseListener != null){
                    onSpaceChoseListener.onSpaceSelect(space,position);
                }
            }
        });
        CommonIconTextView tvCheck = (CommonIconTextView) viewHolder.getView(R.id.tv_check);
        // A null mode takes the else branch, as any mode other than TABLE does.
        if(mCurrentInstallMode == InstallMode.TABLE) {
            tvCheck.setTextColor(getResources().getColor(R.color.green_2DAF5A));
            tvCheck.setIcon(currentSelectTablePosition == position ? ChoseSpaceAdapter.ICON_CHECKED : ChoseSpaceAdapter.ICON_UN_CHECKED);
        }else {

            tvCheck.setIcon("&#xe618");
            tvCheck.setTextColor(getResources().getColor(R.color.gray_8C8C8C));
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_chose_spaces_new;
    }

    public void setOnSpaceChoseListener(OnSpaceChoseListener onSpaceChoseListener) {
        this.onSpaceChoseListener = onSpaceChoseListener;
    }
    public interface OnSpaceChoseListener {
        void onSpaceSelect(Space space, int position);
    }

    /**
     * The whole list is redrawn, so the old row loses its check and the new row gains it.
     */
    public void setSelectedPosition(int position){
        if (lastPosition != Integer.MIN_VALUE){
            notifyDataSetChanged();
        }
        currentSelectTablePosition = position;
        lastPosition = currentSelectTablePosition;
        notifyDataSetChanged();
    }

    public void setInstallMode(InstallMode installMode) {
        mCurrentInstallMode = installMode;
        notifyDataSetChanged();
    }
}
