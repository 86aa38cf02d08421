/*
 * Shows a view picker in an expandable list: private views, public views and one "custom" entry,
 * with every group kept open. Picking the custom entry opens ViewFilterCustomFragment with
 * operation 1. Picking the view that is already current just finishes, and picking another view
 * hands its id to finishSelectedView. onCreate reads the current view id and mode, and hands a
 * task to APIQueue that loads the App and the admin flag. It then pushes either
 * ViewFilterEditFragment (edit mode) or ViewFilterCustomFragment straight away. Analytics events
 * are logged through MobclickAgent on each pick.
 */
package com.bratelin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.bratelin.R;
import com.bratelin.adapter.HBViewAdapter;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.AppHelper;
import com.bratelin.manager.ViewManager;
import com.bratelin.model2.App;
import com.bratelin.model2.HBView;
import com.bratelin.network.APIQueue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ViewFilterFragment extends BaseDialogFragment {
    private ExpandableListView mListView;
    private HBViewAdapter mViewAdapter;
    private View mFragmentView;
    private boolean isEditMode;
    /**
     * -1 means no current view. It is compared with each clicked view's id.
     */
    private int mCurrentViewId = -1;
    /**
     * Holds the single custom entry that onCreate adds. It is passed as the last group to the
     * adapter.
     */
    private List<HBView> mCustomView = new ArrayList<HBView>();
    private List<HBView> mPublicViewList = new ArrayList<HBView>();

    private App mApp;

    private ExpandableListView.OnChildClickListener childClickListener =
            new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int
                        groupPosition, int childPosition, long id) {
                    HBView clickedView = mViewAdapter.getGroup(groupPosition).get(childPosition);
                    // The custom entry built in onCreate is of this subtype, and that is how it is
                    // told apart from real views.
                    if (clickedView instanceof HBViewAdapter.HBViewHBViewModel) {// 自定义
                        MobclickAgent.onEvent(getActivity(), "v4_filter_custom_click");

                        Bundle bundle = new Bundle();
                        bundle.putInt("intentAppIdKey", getArguments().getInt
                                ("intentAppIdKey"));
                        bundle.putInt("intentKeyViewOperation", 1);
                        pushFragment(ViewFilterCustomFragment.newInstance(bundle));
                    } else {
                        // 设置View触发的的EVENT
                        MobclickAgent.onEvent(getActivity(), "v4_filter_select");
                        // 获取当前副本中的id 判断 如果id相同直接关闭Fragment
                        if (clickedView.getViewId() == mCurrentViewId) {
                            // For example, with current id 7, tapping view 7 only finishes, while
                            // tapping view 9 calls finishSelectedView(9).
                            finish();
                        } else {
                            finishSelectedView(clickedView.getViewId());
                        }
                    }
                    return true;
                }
            };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    public static ViewFilterFragment newInstance(Bundle bundle) {
        ViewFilterFragment fragment = new ViewFilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the caller gave no current view.
        mCurrentViewId = getArguments().getInt("intentViewIdKey", -1);
        isEditMode = getArguments().getBoolean("INTENT_KEY_MODE", false);
        final int appId = getArguments().getInt("intentAppIdKey");
        // The App lookup and the admin check run inside the task given to APIQueue, not in
        // onCreate's own body. If the App is missing, the task throws.
        APIQueue.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mApp = getAppData(appId);
                if (mApp == null) {
                    throw new NullPointerException("缺少App数据");
                }
                // Admin status is checked against the App's space id and stored through
                // setIsAdmin.
                boolean isAdmin = Bratelin.spaceMemberHelper.isAdmin(mApp.getSpaceId());
                setIsAdmin(isAdmin);
            }
        });
        // Only a name is set on the custom entry. The click handler recognises it by type, not by
        // id.
        HBView view = new HBViewAdapter.HBViewHBViewModel();
        view.setName(getString(R.string.filter_custom));
        mCustomView.add(view);

        mViewAdapter = new HBViewAdapter(getActivity());
        if (isEditMode) {
            // The whole arguments bundle is forwarded, so the edit fragment sees the same mode,
            // app id and view data.
            pushFragment(ViewFilterEditFragment.newInstance(getArguments()));
        } else {
            // getArguments returns this fragment's own bundle, so the writes below also change its
            // arguments. The app id is written back unchanged, and operation 1 is added.
            Bundle bundle = getArguments();
            bundle.putInt("intentAppIdKey", getArguments().getInt("intentAppIdKey"));
            bundle.putInt("intentKeyViewOperation", 1);
            pushFragment(ViewFilterCustomFragment.newInstance(bundle));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.expandable_listview, container, false);
        mListView = (ExpandableListView) mFragmentView.findViewById(R.id.listView);
        // Replaces the initial empty list with ViewManager's public views each time the view is
        // created.
        mPublicViewList = ViewManager.getInstance().getPublicView();
        mViewAdapter.setViews(mCurrentViewId, ViewManager.getInstance().getPrivateView(),
                mPublicViewList, mCustomView);
        mListView.setAdapter(mViewAdapter);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setGroupIndicator(null);
        mListView.setOnChildClickListener(childClickListener);
        // Returning true consumes group clicks, so groups cannot be collapsed and stay open after
        // the expand loop.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i,
                                        long l) {
                return true;
            }
        });
        for (int i = 0; mViewAdapter.getGroupCount() > i; i++) {
            mListView.expandGroup(i);
        }
        return mFragmentView;
    }

    private App getAppData(int appId) {
        AppHelper helper = new AppHelper();
        return helper.getAppByAppId(appId);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.view_filter);
    }

    @Override
    public String getLeftIcon() {
        return "";
    }

    @Override
    public String getRightIcon() {
        return "";
    }

    /**
     * The left button closes the picker. The right button has no label and no action.
     */
    @Override
    public void onLeftIconClick(View view) {
        popFragment();
    }

    @Override
    public void onRightIconClick(View view) {
    }



}
