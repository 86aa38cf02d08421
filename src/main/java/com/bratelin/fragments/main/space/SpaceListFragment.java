/*
 * Shows the spaces the user has joined in a grid and keeps that list current. Data comes from
 * Bratelin.spaceHelper.getJoined: a cached result is only displayed, while a network result is
 * copied into mSpaceData so that a recreated view or a re-shown fragment can draw it at once
 * before reloading. Swipe-to-refresh, a successful space creation and a matching activity result
 * reload without the cache. A grid item whose space id is -1 opens the create-space dialog, and
 * any other item is handed to the host activity, which must implement OnSpaceItemClickListener or
 * the cast throws. A load error with code 100 offers only an exit that clears stored login flags,
 * unregisters push, logs out and returns to the login screen.
 */
package com.bratelin.fragments.main.space;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bratelin.fragments.main.SpaceFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.MobileBind;
import com.bratelin.model2.Space;
import com.bratelin.tools.HBActivityManager;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.bratelin.view.CategoryGridView;
import com.bratelin.view.LoginDialogUtils;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.stickylistheaders.MaterialDesignDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 用于在gridview中展示用户所加入Space的Fragment.
 * </p>
 *
 */
public class SpaceListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private CategoryGridView mGridView;
    private SpaceGridViewAdapter mAdapter;
    /**
     * Static, so it is shared by every instance of this fragment. When it is true, the next
     * onActivityResult reloads whatever the request and result codes are, then resets it.
     */
    private static boolean mNeedUpdate = false;
    /**
     * Copy of the last network result. It survives view recreation and is cleared in onDestroy;
     * null means no network load has finished, so initView shows the loading view instead.
     */
    private List<Space> mSpaceData;
    public static final String EXTRA_KEY_CHOSE_SPACE = "EXTRA_KEY_CHOSE_SPACE";
    /**
     * onActivityResult reloads the list only when this request code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_SPACE_UPDATED = 2333;
    public static int currentRequestCode = 0;

    /**
     * Contract for the host activity: onItemClick casts getActivity() to this type, so an activity
     * that does not implement it fails with ClassCastException.
     */
    public static interface OnSpaceItemClickListener {
        public void onSpaceItemClick(Space space);

        public void onCreateSpaceItemClick();
    }

    protected SwipeRefreshLayout mSwipLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_space_gridview;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        initEmptyView(rootView);
        setHasOptionsMenu(true);
        mGridView = (CategoryGridView) rootView.findViewById(R.id.space_grid_view);
        mSwipLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipLayout.setColorSchemeResources(R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A,
                R.color.green_2DAF5A);
        mAdapter = new SpaceGridViewAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // A pull-to-refresh passes false, so it asks for fresh data instead of the cached list.
        mSwipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(false);
            }
        });
        // A list that is already loaded is shown straight away with no loading state and no new
        // request.
        if (mSpaceData != null) {
            setHidenEmptyView();
            mAdapter.setData(mSpaceData);
        } else {
            showLoadingView();
            initData(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mSpaceData != null) {
                setHidenEmptyView();
                mAdapter.setData(mSpaceData);
                // Returning to view shows the saved list first, then reloads with the cache
                // allowed, so the grid is not blank while the request runs.
                initData(true);
            } else {
                showLoadingView();
                initData(true);
            }
        }
    }

    /**
     * 请求网路数据，获取用户所加入的Space，并将获取到的数据更新到adapter中。
     *
     * @param isNeedCache 该请求是否打算使用缓存数据。
     */
    private void initData(final boolean isNeedCache) {
        // Both success callbacks stop the refresh spinner and toggle the empty view. Only
        // onLoadDataFinished stores the list and resets the scroll position.
        Bratelin.spaceHelper.getJoined(isNeedCache, new DataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> object) {
                mSwipLayout.setRefreshing(false);
                if (HBUtils.isEmpty(object)) {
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
                // A null result becomes an empty list, so after any network success mSpaceData is
                // non-null and later views skip the loading state. The copy also keeps mSpaceData
                // apart from the list the loader passed in.
                mSpaceData = object == null ? new ArrayList<Space>() : new ArrayList<Space>(object);
                if (HBUtils.isEmpty(object)) {
                    setEmptyView(getString(R.string.empty_space_list));
                    setEmptyIcon(Html.fromHtml("&#xe905"));
                } else {
                    setHidenEmptyView();
                }
                mAdapter.setData(mSpaceData);
                // Fresh network data scrolls the grid back to its first item.
                mGridView.setSelection(0);
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException error) {
                mSwipLayout.setRefreshing(false);
                // A null error is ignored apart from stopping the spinner. Code 100 opens the exit
                // dialog; every other code just shows its message in a toast.
                if (error != null) {
                    if (error.getErrorCode() == 100) {
                        MaterialDesignDialog.showExitDialog(getActivity(), getResources().getString(R.string.exit_title),
                                getResources().getString(R.string.exit_content),
                                new MaterialDesignDialog.OnOneButtonClickListener() {

                                    @Override
                                    public void onPositiveButtonClick(View view) {
                                        exitApp();
                                    }

                                });
                    } else
                        ToastUtil.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void exitApp() {
        // Sets "isEntry" to false in the "BrateLin" preferences and clears "notice" through
        // SharedPreferenceUtil. commit() writes synchronously, before the activities are closed
        // below.
        final SharedPreferences settings = getActivity().getSharedPreferences("BrateLin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        SharedPreferenceUtil.getInstance().putString("notice", null);
        editor.putBoolean("isEntry", false);
        editor.commit();
        exitPushService();
        AuthorizationManager.getInstance().logout();
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivity(intent);
        // The login activity is started first, then every activity tracked by HBActivityManager is
        // closed and this activity finished, so the login screen is the one left.
        HBActivityManager.getInstance().closeAllActivity();
        NotificationHelper.clearAllNotification(getActivity());
        getActivity().finish();
    }

    private void exitPushService() {
        // The registration id is read before unregistering, so the server-side binding can still
        // be removed with it. An empty id skips the unbind call.
        String clientId = MiPushClient.getRegId(getActivity());
        MiPushClient.unregisterPush(getActivity());
        if (!TextUtils.isEmpty(clientId)) {
            MobileBind mobile = new MobileBind();
            mobile.setClientId(clientId);
            Bratelin.mobileHelper.unbindClientId(mobile);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HBDebug.v("devuser", "fragment onActivityResult" + requestCode);
        // The static flag takes priority: when set, the list reloads and the request and result
        // codes are not checked.
        if (mNeedUpdate) {
            initData(false);
            mNeedUpdate = false;
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SPACE_UPDATED) {
            initData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSpaceData = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A space id of -1 marks the create entry. Trial users see the login prompt instead of the
        // create dialog.
        if (mAdapter.getData().get(position).getSpaceId() == -1) {
            if (AuthorizationManager.getInstance().isTrialUser()){
                showLoginDialog();
            }else{
                createSpace(false);
            }
        } else {
            insertEventLog("v4_space_click");
            Space space = mAdapter.getData().get(position);
            ((OnSpaceItemClickListener) getActivity()).onSpaceItemClick(space);
        }
    }

    /**
     * With isFromSpace true, the new space goes to the parent fragment, which must be a
     * SpaceFragment. Otherwise the keyboard is hidden, a success toast is shown and the list
     * reloads without the cache. Trial users get the login prompt and no dialog.
     */
    public void createSpace(final boolean isFromSpace) {
        if (AuthorizationManager.getInstance().isTrialUser()){
            showLoginDialog();
        }else{
            final MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.EDIT_INPUT);
            dialog.setTitle(getString(R.string.title_create_space));
            dialog.setEditTextHint(getString(R.string.et_hint_space_name));
            dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

                @Override
                public void onClick() {
                    String input = dialog.getInput();
                    // An empty name only shows a toast and sends no request.
                    if (input.isEmpty()) {
                        ToastUtil.showToast(getActivity(), getString(R.string.empty_input), Toast.LENGTH_SHORT);
                    } else {
                        Bratelin.spaceHelper.create(input, new NetDataLoaderCallback<Space>() {
                            @Override
                            public void onLoadDataFinished(Space object) {
                                if (isFromSpace) {
                                    ((SpaceFragment) getParentFragment()).showCreatedFristSpace(object);
                                } else {
                                    KeyBoardUtils.hideKeyBoard(getActivity());
                                    ToastUtil.showToast(getActivity(),
                                            getString(R.string.toast_create_space_success), Toast.LENGTH_SHORT);
                                    initData(false);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorOccured(HBException error) {
                                ToastUtil.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            });
            dialog.show();
        }
    }

    private void showLoginDialog(){
        LoginDialogUtils.showLoginDialog(getActivity(),R.string.dialog_message_trial_login_create_space,true);
    }
}
