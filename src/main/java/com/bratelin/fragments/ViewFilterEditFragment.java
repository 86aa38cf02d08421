/*
 * Lists the user's views in an expandable list so one can be picked for editing, with an extra
 * "create view" entry (view id -1) in its own group. Tapping any child opens
 * ViewFilterCustomFragment, which gets operation 3 for the create entry and 2 for an existing
 * view. onCreate builds the adapter and the create entry that onCreateView later puts into the
 * list. Admins see private and public views, others only private ones. In edit mode, onCreate at
 * once opens the editor for the view passed in the arguments. The right button cancels by popping
 * this fragment.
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
import com.bratelin.cache.helper.AppHelper;
import com.bratelin.manager.ViewManager;
import com.bratelin.model2.App;
import com.bratelin.model2.HBView;

import java.util.ArrayList;
import java.util.List;

public class ViewFilterEditFragment extends BaseDialogFragment {
    private ExpandableListView mListView;
    private HBViewAdapter mViewAdapter;
    private View mFragmentView;
    private boolean isEditMode;
    private App mApp;
    private List<HBView> listTemp = new ArrayList<HBView>();

    /**
     * Copies the view's filter, name, id and permission, plus this fragment's own app id, into a
     * new bundle. The operation code depends only on the id: the create entry's -1 gives 3, and
     * any other id, such as 12, gives 2.
     */
    private void pushToViewFilterCustomFragment(HBView view) {
        Bundle bundle = new Bundle();
        bundle.putString("intentKeyFilter", view.getFilter());
        bundle.putInt("intentAppIdKey", getArguments().getInt("intentAppIdKey"));
        bundle.putString("intentKeyFilterName", view.getName());
        bundle.putInt("intentKeyViewId", view.getViewId());
        if (view.getViewId() == -1) {// 创建
            bundle.putInt("intentKeyViewOperation", 3);
        } else {
            bundle.putInt("intentKeyViewOperation", 2);
        }
        bundle.putString("intentKeyViewPermission", view.getPermission());
        pushFragment(ViewFilterCustomFragment.newInstance(bundle));
    }

    /**
     * The adapter's group is a list of HBView, so childPosition indexes straight into it.
     * Returning true marks the click as handled.
     */
    private ExpandableListView.OnChildClickListener childClickListener =
            new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int
                        groupPosition, int childPosition, long id) {
                    HBView clickedView = mViewAdapter.getGroup(groupPosition).get(childPosition);
                    pushToViewFilterCustomFragment(clickedView);
                    return true;
                }
            };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * Reads intentAppIdKey, INTENT_KEY_MODE and, in edit mode, INTENT_KEY_VIEW_DATA from the
     * bundle given here.
     */
    public static ViewFilterEditFragment newInstance(Bundle bundle) {
        ViewFilterEditFragment fragment = new ViewFilterEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int appId = getArguments().getInt("intentAppIdKey");
        isEditMode = getArguments().getBoolean("INTENT_KEY_MODE", false);
        // The App is loaded synchronously on the calling thread. A missing App stops creation with
        // the exception below.
        this.mApp = getAppData(appId);

        if (mApp == null) {
            throw new NullPointerException("缺少App数据");
        }
        // The id is set to -1 so that pushToViewFilterCustomFragment picks operation 3 for this
        // entry. The entry is the only item in listTemp, and it becomes the last group in
        // onCreateView.
        HBView view = new HBView();
        view.setName(getString(R.string.filter_create_view));
        view.setViewId(-1);
        listTemp.add(view);

        mViewAdapter = new HBViewAdapter(getActivity());
        mViewAdapter.setIsEditViewAdapter(true);

        // In edit mode, INTENT_KEY_VIEW_DATA must hold an HBView. A null value would throw when
        // pushToViewFilterCustomFragment reads its filter.
        if (isEditMode){
            getArguments().getInt("intentViewIdKey", 0);
            HBView mCurrentView  = getArguments().getParcelable("INTENT_KEY_VIEW_DATA");
            pushToViewFilterCustomFragment(mCurrentView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.expandable_listview, container, false);
        mListView = (ExpandableListView) mFragmentView.findViewById(R.id.listView);
        // Admins get three groups (private, public, create entry) and others get two. -1 goes
        // where ViewFilterFragment passes the current view id.
        if (isAdmin()) {
            mViewAdapter.setViews(-1, ViewManager.getInstance().getPrivateView(),
                    ViewManager.getInstance().getPublicView(), listTemp);
        } else {
            mViewAdapter.setViews(-1, ViewManager.getInstance().getPrivateView(), listTemp);
        }
        mListView.setAdapter(mViewAdapter);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setGroupIndicator(null);
        mListView.setOnChildClickListener(childClickListener);
        mListView.setOnGroupClickListener(null);
        // Expands every group the adapter reports after setViews, so all children are visible
        // without tapping a group.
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
        return getResources().getString(R.string.filter_edit_view);
    }
    @Override
    public String getLeftIcon() {
        return "";
    }

    /**
     * Besides giving the cancel label, this call sets the right button's colour flag to false.
     * Tapping the button pops the fragment.
     */
    @Override
    public String getRightIcon() {
        setRightButtonColor(false);
        return getString(R.string.cancel);
    }

    @Override
    public void onLeftIconClick(View view) {

    }

    @Override
    public void onRightIconClick(View view) {
        popFragment();
    }

}
