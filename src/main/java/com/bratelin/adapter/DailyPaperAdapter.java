/*
 * Shows a daily report list in which rows with a title are pinned section headers and all other
 * rows are per-app cards. Each card shows counts of added, updated and deleted records.
 * getItemViewType picks the kind from the row's title. getView inflates header rows itself and
 * sends card rows through super.getView, using the layout, holder and hooks that this class
 * overrides. A click on a card is reported through OnItemContentClickListener together with the
 * color used for that card.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.AbstractBaseAdapter;
import com.bratelin.config.Config;
import com.bratelin.model2.PaperModel;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.PinnedSectionListView;
import com.bratelin.view.htmltextview.AppIconTextView;

public class DailyPaperAdapter extends AbstractBaseAdapter<PaperModel.Table, DailyPaperAdapter.ViewHolder>
        implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * The two view type values must be exactly 0 and 1, because getViewTypeCount reports 2 and the
     * framework expects types in 0..count-1.
     */
    public final static int ITEMS = 1;
    public final static int TITLE = 0;
    public static final String _50_ALPHA_WHITE = "#80FFFFFF";
    /**
     * Shared across rows and reset at the start of each card's binding. Any later reader only sees
     * the color of the last card bound.
     */
    int colorBg = HBUtils.getLightColor(Color.BLUE);
    private Resources res;


    private OnItemContentClickListener onItemContentClickListener;

    public OnItemContentClickListener getOnItemContentClickListener() {
        return onItemContentClickListener;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener onItemContentClickListener) {
        this.onItemContentClickListener = onItemContentClickListener;
    }


    public DailyPaperAdapter(Context context) {
        super(context);
        res = context.getResources();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_item_daily_paper;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onCreateItemView(int position, ViewHolder viewHolder, View view) {
        viewHolder.iconTextView = (AppIconTextView) view.findViewById(R.id.ai_tv_icon);
        viewHolder.mPaperAppTitleTextView = (TextView) view.findViewById(R.id.tv_paper_title);
        viewHolder.mPaperAppUpdateInfoTextView = (TextView) view.findViewById(R.id.tv_paper_update_info);

        viewHolder.mPaperAppAddNumTextView = (TextView) view.findViewById(R.id.tv_paper_add_num);
        viewHolder.mPaperAppUpdateNumTextView = (TextView) view.findViewById(R.id.tv_paper_update_num);
        viewHolder.mPaperAppDeleteNumTextView = (TextView) view.findViewById(R.id.tv_paper_delete_num);
        viewHolder.mParentCardView = (CardView) view.findViewById(R.id.ll_paper_parent);
    }

    @Override
    public int getViewTypeCount() {// 2个类型
        return 2;
    }

    @Override
    protected void onCreateItemData(View view, ViewHolder viewHolder, int position) {
        final PaperModel.Table app = getData().get(position);


        if (app != null) {
            // Resetting to the light blue default for each row keeps a card without an icon from
            // taking on the previous card's color.
            colorBg = HBUtils.getLightColor(Color.BLUE);
            if (app.getIcon() != null) {
                colorBg = HBUtils.getLightColor(Config._getIconColor(app.getIcon().getColor()));
                // The id is appended to "&#xe", so an id of 61e gives "&#xe61e".
                viewHolder.iconTextView.setIcon("&#xe" + app.getIcon().getId());
                viewHolder.iconTextView.setTextColor(colorBg);

                // The icon view's background must be a GradientDrawable, or this cast throws.
                GradientDrawable drawable = (GradientDrawable) viewHolder.iconTextView.getBackground();
                drawable.setColor(Color.WHITE);
            } else {
                viewHolder.iconTextView.setTextColor(colorBg);
            }

            viewHolder.mPaperAppTitleTextView.setText(app.getName());
            // The user count is passed as a string argument to the prefix resource's format.
            viewHolder.mPaperAppUpdateInfoTextView.setText(res.getString(R.string.paper_item_update_prefix, String.valueOf(app.getUser_num())));
            viewHolder.mPaperAppAddNumTextView.setText(getSpannableNum(R.string.paper_item_text_prefix_add, app.getAdd_num()));
            viewHolder.mPaperAppUpdateNumTextView.setText(getSpannableNum(R.string.paper_item_text_prefix_update, app.getUpdate_num()));
            viewHolder.mPaperAppDeleteNumTextView.setText(getSpannableNum(R.string.paper_item_text_prefix_delete, app.getDelete_num()));

            viewHolder.mParentCardView.setCardBackgroundColor(colorBg);
            // The color is copied into a final local so the click reports this card's color. The
            // colorBg field changes as later rows are bound.
            final int rowColor = colorBg;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing until a listener is set.
                    if (onItemContentClickListener != null)
                        onItemContentClickListener.onItemContentClick(v, app, rowColor);
                }
            });
        }
    }

    // 根据数据源的position返回需要显示的的layout的type
    // type的值必须从0开始
    @Override
    public int getItemViewType(int position) {
        // Every row must be non-null. A null entry throws here, and this check runs both for the
        // framework and for getView.
        PaperModel.Table data = getData().get(position);
        if(data==null){
            throw  new IllegalArgumentException("The data of DailyPaperAdapter shouldn't not be null.");
        }
        // A null or empty title makes the row a card (ITEMS). Any other title makes it a pinned
        // header (TITLE).
        return TextUtils.isEmpty(data.getTitle()) ? ITEMS : TITLE;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TITLE;
    }

    /**
     * Builds "prefix num unit" with sizes of 12, 16 and 12 sp. For a 2-character prefix and num
     * 35, the text "PP 35 条" has length 7. Size 16 covers [2,6), which is the space, digits and
     * space. Full white covers [3,6), only the space after the prefix falls outside it. The prefix
     * [0,2) and the unit [6,7) are half-alpha white at 12 sp.
     */
    private SpannableString getSpannableNum(int prefixRes, int num) {
        final String prefix = res.getString(prefixRes);
        String numStr =  String.valueOf(num);
        final String numCountUnit = "条";
        SpannableString ss = new SpannableString(prefix + " " + numStr + " " +numCountUnit);
        ss.setSpan(new AbsoluteSizeSpan(HBUtils.sp2px(getContext(), 12)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(HBUtils.sp2px(getContext(), 16)), prefix.length(), prefix.length() + numStr.length() + 1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(HBUtils.sp2px(getContext(), 12)), prefix.length() + numStr.length() + 1 + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(Color.parseColor(_50_ALPHA_WHITE)),
                0, prefix.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(Color.WHITE),
                prefix.length() + 1, prefix.length() + numStr.length() + 1 + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(Color.parseColor(_50_ALPHA_WHITE)),
                prefix.length() + numStr.length() + 1 + 1, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = null;
        // Header rows are inflated anew each time and ignore convertView and the holder, so they
        // never reach the base class's binding.
        if (getItemViewType(position) == TITLE) {
            LayoutInflater inflater = getInflater();
            //标题类型，加载标题的布局
            contentView = inflater.inflate(R.layout.adapter_header_daily_paper, null);
            TextView textView = (TextView) contentView.findViewById(R.id.title);
            PaperModel.Table appTitle=getData().get(position);
            textView.setText(appTitle.getTitle());
        } else {


            contentView = super.getView(position, convertView, parent);
        }
        return contentView;
    }

    static class ViewHolder {
        private AppIconTextView iconTextView;
        private TextView mPaperAppTitleTextView;
        private TextView mPaperAppUpdateInfoTextView;
        private TextView mPaperAppAddNumTextView;
        private TextView mPaperAppUpdateNumTextView;
        private TextView mPaperAppDeleteNumTextView;
        private CardView mParentCardView;
    }

    /**
     * Receives the clicked row view, that row's data and the card background color it was shown
     * with.
     */
    public interface OnItemContentClickListener {
        void onItemContentClick(View view, PaperModel.Table paper, int bgColor);
    }
}
