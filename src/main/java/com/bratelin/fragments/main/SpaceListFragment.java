/*
 * Shows the spaces the user has joined in a grid with pull-to-refresh, loaded through
 * Bratelin.spaceHelper. A tapped space opens in SpaceActivity, and the entry with space id -1
 * opens a create dialog. A static copy of the last network result lets a new view fill the grid
 * without loading, until onDestroy clears it. onActivityCreated reads launch extras: an invite
 * code joins that space, a different account offers to log out, and otherwise a space id is opened
 * once the network list arrives. Logging out resets preferences, unbinds the push client and
 * restarts at LoginActivity.
 */
package com.bratelin.fragments.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.SpaceGridViewAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.cache.helper.NotificationHelper;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.MobileBind;
import com.bratelin.model2.Space;
import com.bratelin.tools.HBActivityManager;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.LoginActivity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.view.CategoryGridView;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.stickylistheaders.MaterialDesignDialog;
import com.igexin.sdk.PushManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpaceListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    public static final String TAG = SpaceListFragment.class.getSimpleName()
            + " --- ";

    private CategoryGridView mGridView;
    private SpaceGridViewAdapter mAdapter;
    /**
     * Static and shared by instances. Only network results are copied in, and onDestroy sets it
     * back to null.
     */
    private static List<Space> mSpaceData;
    protected SwipeRefreshLayout mSwipLayout;
    private NotificationGroupFragment.ActionbarControllerListener mActionbarControllerListener;
    /**
     * Request code for SpaceActivity; a RESULT_OK return with this code reloads the list.
     */
    public final static int REQUEST_CODE_SPACE_UPDATED = 2333;
    private String mType;
    private String mSpaceId;
    private String mAccount;
    private String mToken;
    private String mInviteCode;
    /**
     * Static flag set after joining by invite code, so the next onActivityResult reloads whatever
     * the result code is.
     */
    private static boolean mNeedUpdate = false;
    private boolean mOpenStatus = false;
    /**
     * True only when the launch intent named an account equal to the signed-in user; it lets a
     * "login" type still open its space in checkIntentFromBrowser.
     */
    private boolean mIsSameAccount = false;
    public static final boolean NEED_UDPATE_SPACE_LIST = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_space_gridview, null);
        this.initView(rootView);
        setHasOptionsMenu(true);
        mGridView = (CategoryGridView) rootView
                .findViewById(R.id.space_grid_view);
        mSwipLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_refresh_layout);
        mAdapter = new SpaceGridViewAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mSwipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false, so the cached copy is skipped and fresh data is
                // requested.
                initData(false);
            }
        });
        // A list cached by an earlier instance fills the grid at once with no request; otherwise
        // the loading view shows while cache and network are read.
        if (mSpaceData != null) {
            setHidenEmptyView();
            mAdapter.setData(mSpaceData);
        } else {
            showLoadingView();
            initData(true);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        mActionbarControllerListener.setActionbarVisible(View.VISIBLE);
        getActivity().setTitle(R.string.tabitem_workspace);
        // 判断该类是否由其他 模块跳转过来
        mType = getActivity().getIntent().getStringExtra("type");
        // Removing the type extra after handling stops a recreated activity from acting on the
        // same intent again. In the mismatch case it stays until the dialog is answered.
        if (mType != null) {
            mSpaceId = getActivity().getIntent().getStringExtra("space_id");
            mInviteCode = getActivity().getIntent().getStringExtra(
                    "invite_code");
            if (mInviteCode != null) {
                getActivity().getIntent().removeExtra("type");
                // Joining by invite code takes the place of opening the space from the list,
                // because checkIntentFromBrowser skips any intent that carries an invite code.
                sendInviteCode(mSpaceId, mInviteCode);
            } else {
                final String account = getActivity().getIntent()
                        .getStringExtra("account");
                // An intent with "type" but no "invite_code" may lack an account extra; it then
                // counts as no account mismatch.
                if (account != null && !account.equals(AuthorizationManager.getInstance()
                        .getUserName())) {
                    // The account differs from the signed-in user, so the type extra is left in
                    // place and exitApp can forward it to LoginActivity.
                    exitAppAlert();
                } else {
                    getActivity().getIntent().removeExtra("type");
                    mIsSameAccount = account != null;
                }
            }
        }
         HBDebug.v("debug","invite:"+mType+" "+mSpaceId+" "+mInviteCode);
        
         HBDebug.v("debug","SpaceListFragment:"+mType+" withUsername:"+getActivity().getIntent()
         .getStringExtra("account")+" userName:"+AuthorizationManager.getInstance()
         .getUserName());
         
        if (mType != null && mType.equals("login")) {
        }
    }

    /**
     * Asks whether to switch accounts, naming the target space id. Confirming logs out; cancelling
     * drops the type extra and keeps the session.
     */
    private void exitAppAlert() {
        final MaterialDialog exitDialog = new MaterialDialog(getActivity(),
                MaterialDialog.Type.NORMAL);
        exitDialog.setTitle(getString(R.string.switch_accout));
        String content = getString(R.string.switch_accout_content,
                mSpaceId);
        exitDialog.setMessage(content);
        exitDialog.setPositiveButton(new MaterialDialog.OnClickListener() {

            @Override
            public void onClick() {
                exitApp();
            }
        });
        exitDialog.setNegativeButton(new MaterialDialog.OnClickListener() {

            @Override
            public void onClick() {
                getActivity().getIntent().removeExtra("type");
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    private void sendInviteCode(String spaceIdStr, String inviteCode) {
        // A null or malformed space_id is ignored.
        final int spaceId;
        try {
            // "42" becomes 42, while a null or non-numeric value such as "abc" throws
            // NumberFormatException and no join request is sent.
            spaceId = Integer.parseInt(spaceIdStr);
        } catch (NumberFormatException e) {
            return;
        }
        Bratelin.spaceMemberHelper.joinByInviteCode(spaceId, inviteCode,
                new NetDataLoaderCallback<Void>() {

                    @Override
                    public void onLoadDataFinished(Void object) {
                        HBToast.showToast("成功加入工作区");
                        // Set before SpaceActivity starts, so onActivityResult reloads the list on
                        // return regardless of the result code.
                        mNeedUpdate = true;
                        Intent intent = new Intent(getActivity(),
                                SpaceActivity.class);
                        intent.putExtra("intentSpaceId", spaceId);
                        startActivityForResult(intent,
                                REQUEST_CODE_SPACE_UPDATED);
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorOccured(HBException e) {
                        HBToast.showToast(e.getMessage());
                    }
                });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActionbarControllerListener = (NotificationGroupFragment.ActionbarControllerListener) activity;
    }

    private void initData(boolean isNeedCache) {
        // When requested, cached data arrives through onLoadCacheFinished and the network result
        // through onLoadDataFinished. Each callback, like the error path, stops the refresh
        // spinner.
        Bratelin.spaceHelper.getJoined(isNeedCache,
                new DataLoaderCallback<List<Space>>() {

                    @Override
                    public void onLoadCacheFinished(List<Space> object) {
                        mSwipLayout.setRefreshing(false);
                        // An empty list shows the empty text and icon instead of the grid; the
                        // adapter still receives the list either way.
                        if (object.size() == 0) {
                            setEmptyView(getString(R.string.empty_space_list));
                            setEmptyIcon(Html.fromHtml("&#xe905"));
                        } else {
                            setHidenEmptyView();
                        }
                        mAdapter.setData(object);
                    }

                    @Override
                    public void onLoadDataFinished(List<Space> object) {
                        mSwipLayout.setRefreshing(false);
                        // Copied into the static cache so a later instance can show it without
                        // loading.
                        mSpaceData = new ArrayList<Space>(object);// 缓存空间列表数据
                        if (object.size() == 0) {
                            setEmptyView(getString(R.string.empty_space_list));
                            setEmptyIcon(Html.fromHtml("&#xe905"));
                        } else {
                            setHidenEmptyView();
                            // Only a non-empty network list is checked for a pending space to
                            // open; cached results never trigger the check.
                            checkIntentFromBrowser(object);
                        }
                        mAdapter.setData(object);
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorOccured(HBException e) {
                        mSwipLayout.setRefreshing(false);
                        // A null exception still runs the pending-space check, against whatever
                        // list the adapter currently holds.
                        if (e == null) {
                            checkIntentFromBrowser(mAdapter.getSpaceData());
                        } else if (e.getErrorCode() == 100) {
                            MaterialDesignDialog
                                    .showExitDialog(
                                            getActivity(),
                                            getResources().getString(
                                                    R.string.exit_title),
                                            getResources().getString(
                                                    R.string.exit_content),
                                            new MaterialDesignDialog.OnOneButtonClickListener() {

                                                @Override
                                                public void onPositiveButtonClick(
                                                        View v) {
                                                    exitApp();
                                                }
                                            });
                        } else {
                            ToastUtil.showToast(getActivity(), e.getMessage(),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Clears the stored notice and entry flag, unbinds push, logs out, then starts LoginActivity
     * and closes all activities. When launch extras were being handled they are copied onto the
     * login intent so LoginActivity receives them.
     */
    private void exitApp() {
        SharedPreferences settings = getActivity().getSharedPreferences(
                "BrateLin", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = settings.edit();
        // The notice entry is kept in SharedPreferenceUtil, apart from the "BrateLin" preferences
        // edited here.
        SharedPreferenceUtil.getInstance().putString("notice", null);
        localEditor.putBoolean("isEntry", false);
        // commit writes the preferences synchronously before the logout steps that follow.
        localEditor.commit();
        exitGetuiService();
        AuthorizationManager.getInstance().logout();
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);

        if (mType != null) {
            intent.putExtras(getActivity().getIntent());
        }
        startActivity(intent);
        HBActivityManager.getInstance().closeAllActivity();
        NotificationHelper.clearAllNotification(getActivity());
        getActivity().finish();
    }

    private void exitGetuiService() {
        // Only a non-empty push client id is sent for unbinding; otherwise nothing is done.
        String clientId = PushManager.getInstance().getClientid(getActivity());
        if (!TextUtils.isEmpty(clientId)) {
            MobileBind mobileBind = new MobileBind();
            mobileBind.setClientId(clientId);
            Bratelin.mobileHelper.unbindClientId(mobileBind);
        }
    }

    /**
     * 检查是否从浏览器进入
     */
    private void checkIntentFromBrowser(List<Space> object) {
         HBDebug.v("debug","invite2:"+mType+" "+mSpaceId+" "+mInviteCode);
        // Runs only with a pending type and space id, no invite code and a non-null list. A
        // "login" type qualifies only when the account matched.
        if (mType != null && (!mType.equals("login") || mIsSameAccount)
                && mSpaceId != null && mInviteCode == null && object != null) {
            // The pending type is cleared before parsing, so the check runs at most once even when
            // the id is malformed.
            mType = null;
            getActivity().getIntent().removeExtra("type");
            int spaceId;
            try {
                spaceId = Integer.parseInt(mSpaceId);
            } catch (NumberFormatException e) {
                return;
            }
            int index = -1;
            // Linear search by id: for space_id "42" and spaces with ids 7 and 42, index becomes 1
            // and that Space is passed to SpaceActivity.
            for (int i = 0; i < object.size(); i++) {
                if (object.get(i).getSpaceId() == spaceId) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                Intent intent = new Intent(getActivity(), SpaceActivity.class);
                // Started without a request code, so returning from this space does not trigger a
                // reload.
                intent.putExtra("intentSpace", object.get(index));
                startActivity(intent);
            } else {
                // No joined space matches, so an alert with a single cancel button is shown
                // instead.
                android.app.AlertDialog.Builder builder = HBUtils.getDialogBuilder(getActivity());
                builder.setTitle("提醒");
                builder.setMessage("你没有权限打开被邀请的工作空间");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         HBDebug.v("debug", "fragment onActivityResult"+requestCode);
        // The join flag takes precedence and is reset after one reload; otherwise only RESULT_OK
        // for this request code reloads.
        if (mNeedUpdate) {
            initData(false);
            mNeedUpdate = false;
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_CODE_SPACE_UPDATED) {
            initData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static cache makes the next instance load from cache and network again.
        mSpaceData = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // An entry whose space id is -1 opens the create dialog instead of a space.
        if (mAdapter.getSpaceData().get(position).getSpaceId() == -1) {
            creatSpace();
        } else {
            onMobEvent("v4_space_click");
            Intent intent = new Intent(getActivity(), SpaceActivity.class);
            intent.putExtra("intentSpace",
                    (Serializable) mAdapter.getSpaceData().get(position));
            // Started for a result, so a RESULT_OK return triggers a reload in onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_SPACE_UPDATED);
        }
    }

    private void creatSpace() {
        final MaterialDialog dialog = new MaterialDialog(getActivity(),
                MaterialDialog.Type.EDIT_INPUT);
        dialog.setTitle(getString(R.string.title_create_space));
        dialog.setEditTextHint(getString(R.string.et_hint_space_name));
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

            @Override
            public void onClick() {
                String input = dialog.getInput();
                // Empty input shows a toast and sends no request. A created space is picked up by
                // reloading from the network, skipping the cache.
                if (input.isEmpty()) {
                    ToastUtil.showToast(getActivity(),
                            getString(R.string.empty_input), Toast.LENGTH_SHORT);
                } else {
                    Bratelin.spaceHelper.create(input,
                            new NetDataLoaderCallback<Space>() {

                                @Override
                                public void onLoadDataFinished(Space object) {
                                    onMobEvent("v4_space_create_succeed");
                                    initData(false);
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorOccured(HBException e) {
                                    ToastUtil.showToast(getActivity(), e.getMessage(),
                                            Toast.LENGTH_SHORT);
                                }
                            });
                }
            }
        });
        dialog.show();
    }
}
