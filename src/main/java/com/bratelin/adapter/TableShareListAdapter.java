/*
 * Lists table shares with a title and an open or closed status. Only the first adapter position
 * shows the top divider line. In edit mode each row's delete button passes its share to the
 * listener, and deleteItem then removes that share by equality with an item-removed notification.
 * Leaving edit mode hides every delete button through a full refresh. The selected-id list is
 * handed out as the live list for callers to fill.
 */
package com.bratelin.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bratelin.R;
import com.bratelin.model2.TableShare;
import com.bratelin.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TableShareListAdapter extends BaseQuickAdapter<TableShare, BaseViewHolder> {


    /**
     * Returned as is by getSelectedTableShareId, so callers read and change this same list.
     */
    private List<Integer> selectedTableShareId = new ArrayList<>();
    private boolean inEditMode;
    OnTableShareItemDeleteListener  onTableShareItemDeleteListener;

    public List<Integer> getSelectedTableShareId() {
        return selectedTableShareId;
    }

    public TableShareListAdapter(int layoutResId) {
        // The layout is fixed and the data starts as null.
        super(R.layout.adapter_item_table_share, null);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final TableShare tableShare) {
        holder.setText(R.id.tv_share_title,tableShare.getTitle());

        // Only the exact status "enable" reads as open. Any other value, null included, reads as
        // closed.
        if("enable".equals(tableShare.getStatus())){
            holder.setText(R.id.tv_share_status,R.string.open);
        }else{
            holder.setText(R.id.tv_share_status,R.string.close);
        }

        // Shown only on the first position, so the list gets one top line.
        holder.setVisible(R.id.top_line,holder.getAdapterPosition() == 0);

        View deleteButton = holder.getView(R.id.delete);

        if (inEditMode) {
            deleteButton.setVisibility(View.VISIBLE);

            // Set again on each bind in edit mode so a recycled row reports its current share.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onTableShareItemDeleteListener!=null)
                        onTableShareItemDeleteListener.onDeleteViewClick(v,tableShare);
                }
            });
        } else {
            // The button is hidden outside edit mode, so a listener left over from an earlier bind
            // cannot be clicked.
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void setOnTableShareItemDeleteListener(OnTableShareItemDeleteListener onTableShareItemDeleteListener) {
        this.onTableShareItemDeleteListener = onTableShareItemDeleteListener;
    }

    public interface OnTableShareItemDeleteListener{
        void onDeleteViewClick(View v,TableShare tableShare);
    }

    public void deleteItem( TableShare object) {
        LogUtil.d(TAG,"deleteItem: object  ="+object.getTable_share_id());
        // indexOf uses equals. A share not in the data gives -1 and nothing changes.
        int position = mData.indexOf(object);
        if(position!=-1) {
            mData.remove(position);
            // Notifies only the removed position, so the list animates that one row away rather
            // than rebinding everything.
            notifyItemRemoved(position);
        }
    }

    @Override
    public TableShare getItem(int position) {
        // Reads straight from the data list by position.
        return getData().get(position);
    }

    public boolean inEditMode() {
        return inEditMode;
    }

    public void setEditMode(boolean editMode) {
        // Rebinds all rows so every delete button shows or hides at once.
        inEditMode = editMode;
        notifyDataSetChanged();
    }

}
