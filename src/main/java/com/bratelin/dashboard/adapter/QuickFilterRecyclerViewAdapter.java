/*
 * Shows quick filter configs as a single-choice list in which tapping the selected row clears the
 * selection. Each row's click handler toggles the adapter-wide selected position and redraws the
 * list. It then tells the listener either which config was chosen or, if the selection was
 * cleared, that nothing is selected.
 */
package com.bratelin.dashboard.adapter;

import android.content.Context;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.rv.BaseRecyclerViewAdapter;
import com.bratelin.adapter.rv.RecyclerViewHolder;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class QuickFilterRecyclerViewAdapter extends BaseRecyclerViewAdapter<QuickFilter.Config> {
    /**
     * -1 means no row is selected.
     */
    private int currentSelectPosition = -1;
    OnQuickFilterItemClickListener onQuickFilterItemClickListener;

    public void setCurrentSelectPosition(int selectPosition) {
        // Toggles the selection: with 3 selected, passing 3 gives -1 and passing 4 gives 4.
        currentSelectPosition = currentSelectPosition == selectPosition ? -1 : selectPosition;
        notifyDataSetChanged();
    }

    public QuickFilterRecyclerViewAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_item_quick_filter;
    }

    @Override
    protected void onBindViewData(RecyclerViewHolder holder, final QuickFilter.Config config, final int position) {
        holder.setText(R.id.tv_filter_name, config.getName());

        CommonIconTextView iconCheck = (CommonIconTextView) holder.getView(R.id.tv_check);
        iconCheck.setTextColor(getResources().getColor(R.color.green_2DAF5A));
        // The selected row shows the filled check glyph and every other row the empty one, both in
        // green.
        iconCheck.setIcon(currentSelectPosition == position ? "&#xe620" : "&#xe61d");
        // A new listener is attached on every bind, capturing the position and config of this
        // bind.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentSelectPosition(position);
                if (onQuickFilterItemClickListener != null) {
                    // Read after the toggle, so -1 here means the tap just cleared the selection.
                    if (currentSelectPosition == -1) {
                        onQuickFilterItemClickListener.onNothingClick();
                    } else {
                        onQuickFilterItemClickListener.onQuickFilterItemClick(config, position);
                    }
                }
            }
        });
    }

    public void setOnQuickFilterItemClickListener(OnQuickFilterItemClickListener onQuickFilterItemClickListener) {
        this.onQuickFilterItemClickListener = onQuickFilterItemClickListener;
    }

    public interface OnQuickFilterItemClickListener {
        void onQuickFilterItemClick(QuickFilter.Config config, int position);

        void onNothingClick();
    }
}
