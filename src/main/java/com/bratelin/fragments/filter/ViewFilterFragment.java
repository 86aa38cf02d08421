/*
 * Presents a dialog listing filter views for one app, grouped by the adapter into private views,
 * public views from ViewManager and a single custom entry. onCreate reads the arguments, hands an
 * app lookup to APIQueue that sets the admin flag, and builds the adapter. Before any view exists
 * it pushes either the edit fragment or the custom-filter fragment on top. onCreateView then binds
 * the list, expands every group and keeps them open. A child click either pushes the custom
 * fragment again or ends with finish or finishSelectedView.
 */
package com.bratelin.fragments.filter;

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
import com.bratelin.fragments.filter.base.BaseDialogFragment;
import com.bratelin.manager.ViewManager;
import com.bratelin.model2.App;
import com.bratelin.model2.HBView;
import com.bratelin.network.APIQueue;
import com.bratelin.tools.HBDebug;

import java.util.ArrayList;
import java.util.List;

public class ViewFilterFragment extends BaseDialogFragment {
    
    private ExpandableListView mListView;
    private View mFragmentView;
    private HBViewAdapter mViewAdapter;
    /**
     * Id of the view currently applied, read from the arguments; it is -1 when none was passed,
     * and clicked rows are compared against it.
     */
    private int mCurrentViewId = -1;
    /**
     * Holds only the placeholder row added in onCreate, which the adapter receives as the custom
     * group.
     */
    private List<HBView> mCustomView = new ArrayList<HBView>();
    private List<HBView> mPublicViewList = new ArrayList<HBView>();
    private boolean isEditMode;
    private App mApp;
    
    public static ViewFilterFragment newInstance(Bundle bundle) {
        ViewFilterFragment fragment = new ViewFilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to -1 for the view id and false for edit mode; isEditMode
        // alone decides which child fragment is pushed below.
        mCurrentViewId = getArguments().getInt("intentViewIdKey", -1);
        isEditMode = getArguments().getBoolean("INTENT_KEY_MODE", false);
        final int appId = getArguments().getInt("intentAppIdKey");
        // The app lookup is handed to APIQueue rather than run inline. When no app exists for the
        // id the Runnable throws; otherwise the admin flag for the app's space is set on the base
        // fragment.
        APIQueue.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                mApp = getAppData(appId);
                if (mApp == null) {
                    throw new NullPointerException("缺少App数据");
                } else {
                    boolean isAdmin = Bratelin.spaceMemberHelper.isAdmin(mApp
                            .getSpaceId());
                    HBDebug.v("debug","ViewFilterFragment isAdmin:"+isAdmin);
                    setIsAdmin(isAdmin);
                }
            }
        });
        
        // This placeholder model carries only a name; the child click listener recognises it by
        // its type and opens the custom filter instead of selecting a view.
        HBViewAdapter.HBViewHBViewModel view = new HBViewAdapter.HBViewHBViewModel();
        view.setName(getString(R.string.filter_custom));
        mCustomView.add(view);
        mViewAdapter = new HBViewAdapter(getActivity());
        
        // Both branches push a child fragment from onCreate. Edit mode forwards the arguments
        // unchanged; otherwise the same arguments bundle gets operation value 1 before it is
        // passed on.
        if (isEditMode) {
            pushFragment(ViewFilterEditFragment.newInstance(getArguments()));
        } else {
            Bundle bundle = getArguments();
            bundle.putInt("intentAppIdKey",
                    getArguments().getInt("intentAppIdKey"));
            bundle.putInt("intentKeyViewOperation", 1);
            pushFragment(ViewFilterCustomFragment.newInstance(bundle));
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater
                .inflate(R.layout.expandable_listview, container, false);
        mListView = (ExpandableListView) mFragmentView
                .findViewById(R.id.listView);
        // The public list is kept in a field while the private list goes straight to the adapter,
        // together with the current view id and the placeholder group.
        mPublicViewList = ViewManager.getInstance().getPublicView();
        mViewAdapter.setViews(mCurrentViewId, ViewManager.getInstance()
                .getPrivateView(), mPublicViewList, mCustomView);
        mListView.setAdapter(mViewAdapter);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setGroupIndicator(null);
        mListView.setOnChildClickListener(childClickListener);
        // Returning true consumes group clicks, so headers never collapse or expand; together with
        // the loop below, every group stays open.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });
        for (int i = 0; mViewAdapter.getGroupCount() > i; i++)
            mListView.expandGroup(i);
        return mFragmentView;
    }
    
    /**
     * Creates a new AppHelper on each call and returns its result for the id, which may be null;
     * the caller in onCreate treats null as an error.
     */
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
    
    @Override
    public void onLeftIconClick(View v) {
        // The left icon pops this fragment off the dialog's stack.
        popFragment();
    }
    
    @Override
    public void onRightIconClick(View v) {
    
    }
    
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            // getGroup returns the list of views for a group, so childPosition indexes straight
            // into it.
            HBView view = mViewAdapter.getGroup(groupPosition).get(
                    childPosition);
            // A placeholder-model row opens the custom filter with a fresh bundle that holds only
            // the app id and operation 1.
            if (view instanceof HBViewAdapter.HBViewHBViewModel) {
                
                Bundle bundle = new Bundle();
                bundle.putInt("intentAppIdKey",
                        getArguments().getInt("intentAppIdKey"));
                bundle.putInt("intentKeyViewOperation", 1);
                pushFragment(ViewFilterCustomFragment.newInstance(bundle));
                
            } else {
                // Picking the view already in use just closes the dialog; any other view id is
                // handed to finishSelectedView.
                if (view.getViewId() == mCurrentViewId)
                    finish();
                else
                    finishSelectedView(view.getViewId());
            }
            return true;
        }
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            
        }
        
    };
}
