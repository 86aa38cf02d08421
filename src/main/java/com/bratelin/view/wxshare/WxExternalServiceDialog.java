/*
 * Runs a WeChat-share dialog that shows two switches, one for a board service and one for a form
 * service, and passes each user toggle to one registered listener. The switch fields are assigned
 * only in onItemViewCreated, so the status setters and isServiceOn need that method to have run
 * first. The status setters change a switch from code with the isNeedCheckedChanged flag cleared,
 * so the listener only hears about changes that do not come from those setters.
 */
package com.bratelin.view.wxshare;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class WxExternalServiceDialog extends AbstractWeiXinShare {
    /**
     * These hold the last value passed to the matching status setter, not the live switch state.
     */
    private boolean boardServiceStatus = false,formServiceStatus = false;
    private SwitchCompat mSwitchBoard, mSwitchForm;
    private TextView mWeixinTitle;
    private CommonIconTextView mBoardIcon,mFormIcon;

    // false while a switch is changed from code, so the listener is not notified
    private boolean isNeedCheckedChanged=true;


    /**
     * listener
     */
    private OnWxExternalServiceClickListener mOnWxExternalServiceClickListener;

    public WxExternalServiceDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the title view and both switch ids looked up in
        // onItemViewCreated, or the casts and setText calls fail.
        return R.layout.dialog_wx_share_external_service;
    }

    @Override
    protected void onItemViewCreated(View view) {
        mWeixinTitle = (TextView) view.findViewById(R.id.tv_wx_header_title);
        mWeixinTitle.setText(R.string.app_external_service);

        mSwitchBoard = (SwitchCompat) view.findViewById(R.id.switch_wx_board);
        mSwitchForm = (SwitchCompat) view.findViewById(R.id.switch_wx_form);

        // Each listener forwards only when a listener is set and the flag is true. For example, a
        // user tap that turns the board switch on calls onShareBoardServiceClick with isChecked
        // true.
        mSwitchBoard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mOnWxExternalServiceClickListener!=null&&isNeedCheckedChanged) {
                    mOnWxExternalServiceClickListener.onShareBoardServiceClick(buttonView, isChecked);
                }
            }
        });
        mSwitchForm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mOnWxExternalServiceClickListener!=null&&isNeedCheckedChanged) {
                    mOnWxExternalServiceClickListener.onShareFormServiceClick(buttonView, isChecked);
                }
            }
        });
    }

    public boolean isNeedCheckedChanged() {
        return isNeedCheckedChanged;
    }

    /**
     * Setting false silences user taps as well as code changes, until it is set back to true.
     */
    public void setNeedCheckedChanged(boolean isNeedCheckedChanged) {
        this.isNeedCheckedChanged = isNeedCheckedChanged;
    }

    public void setBoardServiceStatus(boolean isOpen) {
        boardServiceStatus = isOpen;
        // CompoundButton.setChecked fires onCheckedChanged synchronously when the state changes,
        // so the flag must be false around the call. Afterwards it is always reset to true, even
        // if a caller had set it false.
        isNeedCheckedChanged=false;
        mSwitchBoard.setChecked(isOpen);
        isNeedCheckedChanged=true;
    }

    public void setFormServiceStatus(boolean isOpen) {
        formServiceStatus = isOpen;
        isNeedCheckedChanged=false;
        mSwitchForm.setChecked(isOpen);
        isNeedCheckedChanged=true;
    }

    public OnWxExternalServiceClickListener getmOnWxExternalServiceClickListener() {
        return mOnWxExternalServiceClickListener;
    }

    public void setmOnWxExternalServiceClickListener(OnWxExternalServiceClickListener mOnWxExternalServiceClickListener) {
        this.mOnWxExternalServiceClickListener = mOnWxExternalServiceClickListener;
    }


    /**
     * Reads the live switches rather than the stored status fields and is true when either one is
     * on.
     */
    public boolean isServiceOn() {
        return this.mSwitchBoard.isChecked() || this.mSwitchForm.isChecked();
    }

    public interface OnWxExternalServiceClickListener {
        public void onShareBoardServiceClick(View v, boolean isChecked);

        public void onShareFormServiceClick(View v, boolean isChecked);
    }
}
