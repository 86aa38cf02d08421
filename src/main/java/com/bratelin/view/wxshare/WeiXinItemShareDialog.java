/*
 * Shows a dialog offering look-only, look-and-update and look-and-update-part sharing plus a
 * cancel row, and reports the choice to OnShareDataItemClickListener. Every build resets the
 * views: the progress bars and loading view are hidden and the option container is shown. The
 * part-row title and the look-and-update row are chosen from allowUpdate. The three option taps
 * leave the dialog open, and setStatus(FINISHED) then hides progress, dismisses and rebuilds, so
 * the next show starts fresh.
 */
package com.bratelin.view.wxshare;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class WeiXinItemShareDialog extends AbstractWeiXinShare implements View.OnClickListener {

    public static final int LOADING = 1;
    public static final int FINISHED = 2;
    private View parentView;
    private View loadingView;
    private View mLookOnlyView;
    private View mLookAndUpdateView;
    private View mLookAndUpdatePartView;
    private View mCancelView;
    private ProgressBar mLookonlyProgressBar;
    private ProgressBar mLookAndUpdateProgressBar;
    private TextView mTextViewPartTitle;

    private TextView mDialogTitle;
    private CommonIconTextView lookOnlyIcon;
    private CommonIconTextView lookAndUpdateIcon;
    private CommonIconTextView lookAndUpdatePartIcon;

    private OnShareDataItemClickListener onShareDataItemClickListener;

    private boolean allowUpdate;

    public WeiXinItemShareDialog(Context context) {
        super(context);
    }

    public boolean isAllowUpdate() {
        return allowUpdate;
    }

    /**
     * The part-row title and the look-and-update row's visibility are only set while views are
     * created, so the dialog is rebuilt to apply the new flag.
     */
    public void setAllowUpdate(boolean allowUpdate) {
        this.allowUpdate = allowUpdate;
        refreshDialog();
    }

    @Override
    protected void onItemViewCreated(View view) {

        mDialogTitle = (TextView) view.findViewById(R.id.tv_wx_header_title);
        mDialogTitle.setText(R.string.title_activity_share_data);

        mTextViewPartTitle = (TextView) view.findViewById(R.id.tv_share_look_update_part_title);
        // During the first build, run from the super constructor, allowUpdate is still false, so
        // the look-only wording is used.
        if (allowUpdate) {
            mTextViewPartTitle.setText(R.string.share_item_look_update_part);
        } else {
            mTextViewPartTitle.setText(R.string.share_item_look_part);
        }
        mLookonlyProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_look_only);
        mLookonlyProgressBar.setVisibility(View.GONE);

        mLookAndUpdateProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_look_and_update);
        mLookAndUpdateProgressBar.setVisibility(View.GONE);

        parentView = view.findViewById(R.id.ll_share_to_weixin);
        loadingView = view.findViewById(R.id.ll_loading_view);
        parentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        mLookOnlyView = view.findViewById(R.id.rl_share_look_only);
        mLookOnlyView.setEnabled(true);
        mLookAndUpdateView = view.findViewById(R.id.rl_share_look_and_update);
        mLookAndUpdateView.setEnabled(true);
        // Without update rights this row is hidden, leaving look-only and the part row.
        mLookAndUpdateView.setVisibility(allowUpdate ? View.VISIBLE : View.GONE);

        mLookAndUpdatePartView = view.findViewById(R.id.rl_share_look_and_update_part);
        mLookAndUpdatePartView.setEnabled(true);

        mCancelView = view.findViewById(R.id.tv_share_cancel);

        mLookOnlyView.setOnClickListener(this);
        mLookAndUpdateView.setOnClickListener(this);
        mLookAndUpdatePartView.setOnClickListener(this);
        // The cancel view shares this handler and falls to the default branch.
        mCancelView.setOnClickListener(this);

        lookOnlyIcon = (CommonIconTextView) view.findViewById(R.id.common_tv_look_icon);
        // Icon entity strings rendered by CommonIconTextView.
        lookOnlyIcon.setIcon("&#xe93a");

        lookAndUpdateIcon  = (CommonIconTextView) view.findViewById(R.id.common_tv_look_and_update_icon);
        lookAndUpdateIcon.setIcon("&#xe93b");

        lookAndUpdatePartIcon  = (CommonIconTextView) view.findViewById(R.id.common_tv_look_update_part_icon);
        lookAndUpdatePartIcon.setIcon("&#xe93c");

    }

    private int status = FINISHED;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_share_item_to_weixin;
    }

    private int clickItemId = 0;

    @Override
    public void onClick(View v) {
        // With no listener set, every tap is ignored, cancel included.
        if (onShareDataItemClickListener != null) {
            clickItemId = v.getId();
            switch (v.getId()) {
                case R.id.rl_share_look_only:
                    onShareDataItemClickListener.onLookOnlyItemClick(v);
                    break;
                case R.id.rl_share_look_and_update:
                    onShareDataItemClickListener.onLookAndUpdateItemClick(v);
                    break;
                case R.id.rl_share_look_and_update_part:
                    // allowUpdate is passed along so the caller knows whether the part row means
                    // look-and-update or look only, matching the title chosen at build time.
                    onShareDataItemClickListener.onLookAndUpdatePartItemClick(v,allowUpdate);
                    break;
                default:
                    // Only this branch dismisses; the option branches leave the dialog showing
                    // until the caller reports FINISHED.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Hides both progress bars; setStatus calls it on FINISHED before the dialog is rebuilt.
     */
    public void hideProgress() {
        mLookonlyProgressBar.setVisibility(View.GONE);
        mLookAndUpdateProgressBar.setVisibility(View.GONE);
    }

    public void setOnShareDataItemClickListener(OnShareDataItemClickListener onShareDataItemClickListener) {
        this.onShareDataItemClickListener = onShareDataItemClickListener;
    }

    public interface OnShareDataItemClickListener {
        void onLookOnlyItemClick(View v);

        void onLookAndUpdateItemClick(View v);

        void onLookAndUpdatePartItemClick(View v,boolean allowUpdate);
    }

    /**
     * After FINISHED, getDialog returns the new dialog built by refreshDialog; values other than
     * FINISHED are only stored.
     */
    public void setStatus(int status) {
        this.status = status;
        switch (status) {
            case FINISHED:
                hideProgress();
                dismiss();
                refreshDialog();
                break;
            default:
                break;
        }
    }
}
