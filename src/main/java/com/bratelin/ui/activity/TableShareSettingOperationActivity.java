/*
 * Lets the user set each of the view, create, update and delete rights of a table share to one of
 * the strings "allowed", "unallowed" or "wechat_only", and hands the edited TableShare.Rights back
 * to the launching activity. start sends the rights as a serializable extra. onCreate reads them
 * into mShareRights, binds the radio buttons, and then replays each stored value through the
 * matching set...CheckStatus method. Those setters are the one path for both display and state:
 * each checks one of three buttons and writes the value into mShareRights. Setting viewing to
 * "unallowed" forces update and delete to "unallowed" and disables their other choices, and back
 * is refused while all four rights are "unallowed".
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.model2.TableShare;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.SingleItemContainer;

public class TableShareSettingOperationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code passed to startActivityForResult in start, so the caller can tell this
     * activity's result apart from others.
     */
    public static final int REQ_CODE_SETTING_OPERATION = 33;
    /**
     * Same key for the rights passed in by start and for the edited rights handed back in
     * onBackPressed.
     */
    public static final String EXTRA_KEY_SHARE_RIGHT = "EXTRA_KEY_SHARE_RIGHT";
    /**
     * Working copy of the rights. Every radio click writes into it, and this same object is
     * returned on back.
     */
    private TableShare.Rights mShareRights;

    // single Containers
    private SingleItemContainer mUpdateRightDisallowedContainer;
    /**
     * The update and delete containers are looked up in initView and tagged with the value they
     * represent. setUpdateAndDeleteRightEnabled enables and disables them together with their
     * radio buttons.
     */
    private SingleItemContainer mUpdateRightAllowedContainer;
    private SingleItemContainer mUpdateRightWechatOnlyContainer;
    private SingleItemContainer mDeleteRightDisallowedContainer;
    private SingleItemContainer mDeleteRightAllowedContainer;
    private SingleItemContainer mDeleteRightWechatOnlyContainer;
    private SingleItemContainer mViewRightWechatOnlyContainer;
    private SingleItemContainer mViewRightAllowedContainer;
    private SingleItemContainer mViewRightDisallowedContainer;
    private SingleItemContainer mCreateRightWechatOnlyContainer;
    private SingleItemContainer mCreateRightAllowedContainer;
    private SingleItemContainer mCreateRightDisallowedContainer;
    // right Radio Buttons
    private AppCompatRadioButton mViewRightWechatOnlyRadioButton;
    /**
     * Three buttons per right, one per value. All twelve use this activity as click listener, and
     * onClick maps each button's id to a value.
     */
    private AppCompatRadioButton mViewRightAllowedRadioButton;
    private AppCompatRadioButton mViewRightDisallowedRadioButton;
    private AppCompatRadioButton mCreateRightWechatOnlyRadioButton;
    private AppCompatRadioButton mCreateRightAllowedRadioButton;
    private AppCompatRadioButton mCreateRightDisallowedRadioButton;
    private AppCompatRadioButton mUpdateRightWechatOnlyRadioButton;
    private AppCompatRadioButton mUpdateRightAllowedRadioButton;
    private AppCompatRadioButton mUpdateRightDisallowedRadioButton;
    private AppCompatRadioButton mDeleteRightWechatOnlyRadioButton;
    private AppCompatRadioButton mDeleteRightAllowedRadioButton;
    private AppCompatRadioButton mDeleteRightDisallowedRadioButton;


    /**
     * The context is cast to Activity so that the result comes back through onActivityResult;
     * passing a non-Activity context throws ClassCastException.
     */
    public static void start(Context context, TableShare.Rights rights) {
        Intent intent = new Intent(context, TableShareSettingOperationActivity.class);
        intent.putExtra(EXTRA_KEY_SHARE_RIGHT,rights);
        ((Activity)context).startActivityForResult(intent,REQ_CODE_SETTING_OPERATION);

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_table_share_setting_operation;
    }

    /**
     * Order matters here: parseIntent must set mShareRights and initView must find the buttons
     * before initData runs, because its setters write to both.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.activity_title_table_share_operation,getBackClickListener());
        parseIntent();

        initView();
        initData();
    }
    private View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();

            }
        };
    }

    /**
     * Returns RESULT_OK with the edited rights only if at least one right is not "unallowed";
     * otherwise it shows a tip and stays. Both the system back key and the toolbar arrow (routed
     * here by getBackClickListener) go through this check.
     */
    @Override public void onBackPressed() {
        boolean validateRights = validateRights();
        if (validateRights) {
            show(R.string.tip_message_at_lease_one_right_selected);
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_KEY_SHARE_RIGHT, mShareRights);
            setResult(RESULT_OK,intent);
            finish();
        }

    }

    /**
     * At least one operation right should be allowed before leaving this activity.
     * @return true if every operation right is unallowed, otherwise false.
     */

    private boolean validateRights() {

        // Example: view "wechat_only" with create, update and delete all "unallowed" gives false,
        // so the activity may close.
        return mShareRights.getCreate().equals("unallowed")
                && mShareRights.getView().equals("unallowed")
                && mShareRights.getDelete().equals("unallowed")
                && mShareRights.getUpdate().equals("unallowed");
    }


    private void parseIntent() {
        if (getIntent() != null) {
            // A missing extra yields null, and the check below replaces it with a new Rights
            // object so the setters have an object to write into.
            mShareRights = (TableShare.Rights) getIntent().getSerializableExtra(EXTRA_KEY_SHARE_RIGHT);
            LogUtil.d(TAG, "parseIntent: mshareRights = " + mShareRights);

            // fall back to empty rights when no extra was passed
            if (mShareRights == null) {
                mShareRights = new TableShare.Rights();
            }
        }
    }

    private void initView() {
        // 一 init  Update right MCContainer
        mUpdateRightDisallowedContainer = (SingleItemContainer) findViewById(R.id.single_container_update_right_disallowed);
        // Each container carries as its tag the right value it stands for.
        mUpdateRightDisallowedContainer.setTag("unallowed");

        mUpdateRightAllowedContainer = (SingleItemContainer) findViewById(R.id.single_container_update_right_allowed);
        mUpdateRightAllowedContainer.setTag("allowed");
        mUpdateRightWechatOnlyContainer = (SingleItemContainer) findViewById(R.id.single_container_update_right_wechat_only);
        mUpdateRightWechatOnlyContainer.setTag("wechat_only");
        //二 init delete right MCContainer
       mDeleteRightDisallowedContainer = (SingleItemContainer) findViewById(R.id.single_container_delete_right_disallowed);
        mDeleteRightDisallowedContainer.setTag("unallowed");
        mDeleteRightAllowedContainer = (SingleItemContainer) findViewById(R.id.single_container_delete_right_allowed);
        mDeleteRightAllowedContainer.setTag("allowed");
        mDeleteRightWechatOnlyContainer = (SingleItemContainer) findViewById(R.id.single_container_delete_right_wechat_only);
        mDeleteRightWechatOnlyContainer.setTag("wechat_only");

        //三 init view right
        mViewRightWechatOnlyRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_view_right_wechat_only);
        mViewRightAllowedRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_view_right_allowed);
        mViewRightDisallowedRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_view_right_disallowed);
        mViewRightWechatOnlyRadioButton.setOnClickListener(this);
        mViewRightAllowedRadioButton.setOnClickListener(this);
        mViewRightDisallowedRadioButton.setOnClickListener(this);

        //四 init Create right
        mCreateRightWechatOnlyRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_create_right_wechat_only);
        mCreateRightAllowedRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_create_right_allowed);
        mCreateRightDisallowedRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_create_right_disallowed);
        mCreateRightWechatOnlyRadioButton.setOnClickListener(this);
        mCreateRightAllowedRadioButton.setOnClickListener(this);
        mCreateRightDisallowedRadioButton.setOnClickListener(this);

        //五/init update right
        mUpdateRightWechatOnlyRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_update_right_wechat_only);
        mUpdateRightAllowedRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_update_right_allowed);
        mUpdateRightDisallowedRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_update_right_disallowed);
        mUpdateRightWechatOnlyRadioButton.setOnClickListener(this);
        mUpdateRightAllowedRadioButton.setOnClickListener(this);
        mUpdateRightDisallowedRadioButton.setOnClickListener(this);

        //六 init delete right
        mDeleteRightWechatOnlyRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_delete_right_wechat_only);
        mDeleteRightAllowedRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_delete_right_allowed);
        mDeleteRightDisallowedRadioButton = (AppCompatRadioButton) findViewById(R.id.radio_delete_right_disallowed);
        mDeleteRightWechatOnlyRadioButton.setOnClickListener(this);
        mDeleteRightAllowedRadioButton.setOnClickListener(this);
        mDeleteRightDisallowedRadioButton.setOnClickListener(this);
    }


    /**
     * Rebuilds the screen from mShareRights, one right at a time.
     */
    private void initData() {

        String viewRight = mShareRights.getView();
        setViewRightCheckStatus(viewRight);

        String createRight=mShareRights.getCreate();
        setCreateRightCheckStatus(createRight);

        // The update value is read only after the view right has been applied. If view is
        // "unallowed", setViewRightCheckStatus has already rewritten update and delete to
        // "unallowed", so the reset values are what gets shown. Example: incoming view "unallowed"
        // with update "allowed" ends with update "unallowed" and its allowed button disabled.
        String updateRight=mShareRights.getUpdate();
        setUpdateRightCheckStatus(updateRight);

        String deleteRight=mShareRights.getDelete();
        setDeleteRightCheckStatus(deleteRight);

    }
    /**
     * one of {@link #mViewRightDisallowedRadioButton} {@link #mViewRightAllowedRadioButton} {@link #mViewRightWechatOnlyRadioButton}
     * would be checked always.
     * Update and delete rights depend on the view right: when viewing is unallowed they are reset
     * to unallowed and disabled.
     */
    private void setViewRightCheckStatus(String rights) {
        // The value is stored before the branches, so mShareRights holds exactly the argument even
        // when it matches neither literal.
        mShareRights.setView(rights);
        if ("allowed".equals(rights)) {
            mViewRightDisallowedRadioButton.setChecked(false);
            mViewRightAllowedRadioButton.setChecked(true);
            mViewRightWechatOnlyRadioButton.setChecked(false);
            // set other operation right enable
            setUpdateAndDeleteRightEnabled(true);
        } else if ("unallowed".equals(rights)) {
            mViewRightDisallowedRadioButton.setChecked(true);
            mViewRightAllowedRadioButton.setChecked(false);
            mViewRightWechatOnlyRadioButton.setChecked(false);
            // set other operation right disenable
            setUpdateAndDeleteRightEnabled(false);
        } else {
            // Any other value, null included, shows the wechat-only button checked.
            mViewRightDisallowedRadioButton.setChecked(false);
            mViewRightAllowedRadioButton.setChecked(false);
            mViewRightWechatOnlyRadioButton.setChecked(true);
            setUpdateAndDeleteRightEnabled(true);

        }
    }



    /**
     * With false, update and delete are first set to "unallowed" (checked and stored), and only
     * then are their allowed and wechat-only buttons and containers disabled. The unallowed
     * buttons and containers are not touched here. With true, only the enabling is restored; the
     * current update and delete values are kept.
     */
    private void setUpdateAndDeleteRightEnabled(boolean enabled){
        if (!enabled) {
            setUpdateRightCheckStatus("unallowed");
            setDeleteRightCheckStatus("unallowed");
        }
            mUpdateRightAllowedContainer.setEnabled(enabled);
            mUpdateRightAllowedRadioButton.setEnabled(enabled);
            mUpdateRightWechatOnlyContainer.setEnabled(enabled);
            mUpdateRightWechatOnlyRadioButton.setEnabled(enabled);

            mDeleteRightAllowedContainer.setEnabled(enabled);
            mDeleteRightWechatOnlyContainer.setEnabled(enabled);
            mDeleteRightAllowedRadioButton.setEnabled(enabled);
            mDeleteRightWechatOnlyRadioButton.setEnabled(enabled);
    }


    /**
     * Same three-way pattern as the view right, but with no effect on other rights. Exactly one
     * button ends up checked, an unrecognised value falls to wechat-only, and the argument is
     * stored after the display is updated.
     */
    private void setCreateRightCheckStatus(String rights){
        if ("allowed".equals(rights)){
            mCreateRightWechatOnlyRadioButton.setChecked(false);
            mCreateRightAllowedRadioButton.setChecked(true);
            mCreateRightDisallowedRadioButton.setChecked(false);
        }else if ("unallowed".equals(rights)){
            mCreateRightWechatOnlyRadioButton.setChecked(false);
            mCreateRightAllowedRadioButton.setChecked(false);
            mCreateRightDisallowedRadioButton.setChecked(true);
        }else {
            mCreateRightWechatOnlyRadioButton.setChecked(true);
            mCreateRightAllowedRadioButton.setChecked(false);
            mCreateRightDisallowedRadioButton.setChecked(false);
        }
        mShareRights.setCreate(rights);
    }

    /**
     * Also called with "unallowed" from setUpdateAndDeleteRightEnabled when viewing is turned off.
     */
    private void setUpdateRightCheckStatus(String rights){
        if ("allowed".equals(rights)){
            mUpdateRightWechatOnlyRadioButton.setChecked(false);
            mUpdateRightAllowedRadioButton.setChecked(true);
            mUpdateRightDisallowedRadioButton.setChecked(false);
        }else if ("unallowed".equals(rights)){
            mUpdateRightWechatOnlyRadioButton.setChecked(false);
            mUpdateRightAllowedRadioButton.setChecked(false);
            mUpdateRightDisallowedRadioButton.setChecked(true);
        }else {
            mUpdateRightWechatOnlyRadioButton.setChecked(true);
            mUpdateRightAllowedRadioButton.setChecked(false);
            mUpdateRightDisallowedRadioButton.setChecked(false);
        }
        mShareRights.setUpdate(rights);
    }


    /**
     * Also called with "unallowed" from setUpdateAndDeleteRightEnabled when viewing is turned off.
     */
    private void setDeleteRightCheckStatus(String rights){
        if ("allowed".equals(rights)){
            mDeleteRightWechatOnlyRadioButton.setChecked(false);
            mDeleteRightAllowedRadioButton.setChecked(true);
            mDeleteRightDisallowedRadioButton.setChecked(false);
        }else if ("unallowed".equals(rights)){
            mDeleteRightWechatOnlyRadioButton.setChecked(false);
            mDeleteRightAllowedRadioButton.setChecked(false);
            mDeleteRightDisallowedRadioButton.setChecked(true);
        }else {
            mDeleteRightWechatOnlyRadioButton.setChecked(true);
            mDeleteRightAllowedRadioButton.setChecked(false);
            mDeleteRightDisallowedRadioButton.setChecked(false);
        }
        mShareRights.setDelete(rights);
    }


    /**
     * Each of the twelve radio ids maps to one setter and one literal, and any other id falls to
     * default. The setters, not the buttons themselves, keep the three buttons of a right mutually
     * exclusive.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        switch (v.getId()) {
            //view right click event
            case R.id.radio_view_right_disallowed:
                // With update "allowed", tapping this resets update and delete to "unallowed" and
                // greys out their other choices.
                setViewRightCheckStatus("unallowed");
                break;
            case R.id.radio_view_right_allowed:
                setViewRightCheckStatus("allowed");
                break;
            case R.id.radio_view_right_wechat_only:
                setViewRightCheckStatus("wechat_only");
                break;
            //Create Right Click Event
            case R.id.radio_create_right_disallowed:
                    setCreateRightCheckStatus("unallowed");
                break;
            case R.id.radio_create_right_allowed:
                setCreateRightCheckStatus("allowed");
                break;
            case R.id.radio_create_right_wechat_only:
                setCreateRightCheckStatus("wechat_only");
                break;
            //Update Right Click ----
            case R.id.radio_update_right_disallowed:
                setUpdateRightCheckStatus("unallowed");
                break;
            case R.id.radio_update_right_allowed:
                setUpdateRightCheckStatus("allowed");
                break;
            case R.id.radio_update_right_wechat_only:
                setUpdateRightCheckStatus("wechat_only");
                break;
                //Delete right Click Event
            case R.id.radio_delete_right_disallowed:
                setDeleteRightCheckStatus("unallowed");
                break;
            case R.id.radio_delete_right_allowed:
                setDeleteRightCheckStatus("allowed");
                break;
            case R.id.radio_delete_right_wechat_only:
                setDeleteRightCheckStatus("wechat_only");
                break;
            default:
                break;
        }
    }
}
