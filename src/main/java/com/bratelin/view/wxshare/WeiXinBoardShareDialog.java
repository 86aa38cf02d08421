/*
 * Shows a dialog with a header title and a vertical list of rows built from ShareItem values,
 * where each row's view id is its index. A tap on a row dismisses the dialog, then sends row 0 to
 * onShareAllViewClick and row 1 to onSharePartViewClick. The title and rows live on views from the
 * current build, so after setAllowUpdate rebuilds the dialog both must be set again.
 */
package com.bratelin.view.wxshare;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class WeiXinBoardShareDialog extends AbstractWeiXinShare implements View.OnClickListener {

    public static final int LOADING = 1;
    public static final int FINISHED = 2;
    private LinearLayout mWeixinShareViewGroup;
    private ProgressBar progressBar;
    private CommonIconTextView mIcon;
    private TextView mTitleTextView;
    private View mView1;
    private View arrow;
    private View mView2;
    private TextView mTitle;

    private OnShareDataItemClickListener onShareDataItemClickListener;

    private boolean allowUpdate;

    public WeiXinBoardShareDialog(Context context) {
        super(context);
    }

    public boolean isAllowUpdate() {
        return allowUpdate;
    }

    public void setAllowUpdate(boolean allowUpdate) {
        this.allowUpdate = allowUpdate;
        // Rebuilding inflates a fresh layout, so rows added by setItems and any title set earlier
        // are gone.
        refreshDialog();
    }

    private int status;

    /**
     * Only FINISHED acts, dismissing the dialog; LOADING and other values are just stored.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status == FINISHED) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onItemViewCreated(View view) {
        mWeixinShareViewGroup =  (LinearLayout) view.findViewById(R.id.ll_share_to_weixin);
        mTitle = (TextView) view.findViewById(R.id.tv_wx_header_title);
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    /**
     * Each call appends to the container from the current build, so calling it twice duplicates
     * rows and the second batch reuses ids starting at 0.
     */
    public void setItems(ShareItem... items){
        for (int i = 0; i < items.length ; i++) {
            ShareItem item = items[i];
            View mItemView = View.inflate(context, R.layout.lay_weixin_share_board_item,null);
            mItemView.setId(i);
            // These fields are overwritten on every pass and end up holding the last row's views.
            mTitleTextView = (TextView) mItemView.findViewById(R.id.tv_share_title);
            arrow =  mItemView.findViewById(R.id.iv_arrow_right);
            mIcon =  (CommonIconTextView) mItemView.findViewById(R.id.common_tv_share_icon);
            // Only the first row's progress bar is kept.
            if(i == 0){
                progressBar = (ProgressBar) mItemView.findViewById(R.id.progressbar);
            }
            mTitleTextView.setText(item.title);
            arrow.setVisibility(item.isArrowVisible ? View.VISIBLE : View.GONE);
            mIcon.setIcon(item.icon);
            mWeixinShareViewGroup.addView(mItemView);
            mItemView.setOnClickListener(this);
        }
    }

    public static class ShareItem{
        String title;
        String icon;
        boolean isArrowVisible ;

        public ShareItem(String title, String icon, boolean isArrowVisible) {
            this.title = title;
            this.icon = icon;
            this.isArrowVisible = isArrowVisible;
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap does nothing and the dialog stays open; rows past index 1 only
        // dismiss it.
        if(onShareDataItemClickListener != null){
            if(mDialog != null){
                mDialog.dismiss();
            }
            switch (v.getId()){
                case 0:
                    onShareDataItemClickListener.onShareAllViewClick(v);
                    break;
                case 1:
                    onShareDataItemClickListener.onSharePartViewClick(v);
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_share_board_to_weixin;
    }

    public void setOnShareDataItemClickListener(OnShareDataItemClickListener onShareDataItemClickListener) {
        this.onShareDataItemClickListener = onShareDataItemClickListener;
    }

    public interface OnShareDataItemClickListener {
        void onShareAllViewClick(View v);

        void onSharePartViewClick(View v);
    }
}
