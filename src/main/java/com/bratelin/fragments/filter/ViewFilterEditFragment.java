/*
 * Dialog page that lists an app table's saved views as expandable groups and opens the custom
 * filter editor for the chosen view. onCreate reads the app id and table type code from the
 * arguments, loads the table (throwing if none is found) and builds a placeholder entry with view
 * id -1 for creating a new view. It then immediately pushes the editor for the view passed under
 * INTENT_KEY_VIEW_DATA. onCreateView fills the adapter with private views, adds public views when
 * isAdmin() holds, appends the placeholder and expands every group; tapping a child pushes the
 * editor for that view, and the right button pops this page.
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
import com.bratelin.cache.helper.TableHelper;
import com.bratelin.fragments.filter.base.BaseDialogFragment;
import com.bratelin.manager.ViewManager;
import com.bratelin.model2.HBView;
import com.bratelin.model2.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建一个视图
 *
 */
public class ViewFilterEditFragment extends BaseDialogFragment {
    private View mFragmentView;
    private ExpandableListView mListView;
    //是否编辑状态
    private boolean isEditMode;
    /**
     * Table type code from the arguments; onCreate assigns it before calling getAppData, which
     * reads it, so that order has to be kept.
     */
    private int typeCode;
    // View 对话框容器合集的临时对象
    private List<HBView> listTemp = new ArrayList<HBView>();

    // View 对话框容器的适配器
    private HBViewAdapter mViewAdapter;
    @Override
    public String getTitle() {
        return getResources().getString(R.string.filter_edit_view);
    }
    @Override
    public String getLeftIcon() {
        return "";
    }

    @Override
    public String getRightIcon() {
        // Fetching the label also sets the right button's colour as a side effect.
        setRightButtonColor(false);
        return getString(R.string.cancel);
    }

    //保存过滤条件的数据
    private Table mTable;

    @Override
    public void onLeftIconClick(View v) {
    }

    /**
     * Builds the editor's arguments from the chosen view (filter, name, id, permission) plus the
     * app id and table type code forwarded from this fragment's own arguments. The view must not
     * be null, because every field is read from it.
     */
    private void pushToViewFilterCustomFragment(HBView view) {
        Bundle bundle = new Bundle();
        bundle.putString("intentKeyFilter", view.getFilter());
        bundle.putInt("intentAppIdKey", getArguments().getInt("intentAppIdKey"));
        bundle.putString("intentKeyFilterName", view.getName());
        bundle.putInt("intentKeyViewId", view.getViewId());
        // -1 表示新建视图（3），否则为更新（2）
        if (view.getViewId() == -1) {
            bundle.putInt("intentKeyViewOperation", 3);
        } else {
            bundle.putInt("intentKeyViewOperation", 2);
        }
        bundle.putString("intentKeyViewPermission", view.getPermission());
        bundle.putInt("intentTableTypeCode",getArguments().getInt("intentTableTypeCode"));
        pushFragment(ViewFilterCustomFragment.newInstance(bundle));
    }

    @Override
    public void onRightIconClick(View v) {
        // The right button, labelled cancel, just leaves this page.
        popFragment();
    }

    public static ViewFilterEditFragment newInstance(Bundle bundle) {
        ViewFilterEditFragment fragment = new ViewFilterEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt yields 0 for a missing key, so an absent app id looks up app 0.
		int appId = getArguments().getInt("intentAppIdKey");
		isEditMode = getArguments().getBoolean("INTENT_KEY_MODE",false);
		typeCode = getArguments().getInt("intentTableTypeCode");
		mTable = getAppData(appId);
		if (mTable == null) {
			// Creation fails at once when no table matches the app id and type code.
			throw new NullPointerException("缺少App数据");
		}
		HBView view = new HBView();
		view.setName(getString(R.string.filter_create_view));
		// The id -1 marks this entry as the create-view placeholder;
		// pushToViewFilterCustomFragment turns it into operation 3.
		view.setViewId(-1);
		listTemp.add(view);
		mViewAdapter = new HBViewAdapter(getActivity());
		mViewAdapter.setIsEditViewAdapter(true);
		getArguments().getInt("intentViewIdKey", 0);

		HBView hbViewData = (HBView) getArguments().getParcelable("INTENT_KEY_VIEW_DATA");
		// Runs while the fragment is being created, so the editor for the passed view is pushed
		// before this page's list exists. The arguments have to carry a parcelable view under this
		// key.
		pushToViewFilterCustomFragment(hbViewData);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.expandable_listview, container, false);
		mListView = (ExpandableListView) mFragmentView.findViewById(R.id.listView);
		// 设定数据
		if (isAdmin()) {
			// Admins also get the public group. In both branches, listTemp, which holds only the
			// create-view placeholder, comes last.
			mViewAdapter.setViews(-1, ViewManager.getInstance().getPrivateView(), ViewManager.getInstance().getPublicView(), listTemp);
		} else {
			mViewAdapter.setViews(-1, ViewManager.getInstance().getPrivateView(), listTemp);
		}

		mListView.setAdapter(mViewAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		// 隐藏图标
		mListView.setGroupIndicator(null);
		mListView.setOnChildClickListener(childClickListener);
		mListView.setOnGroupClickListener(null);
		// 展开List
		for (int i = 0; mViewAdapter.getGroupCount() > i; i++) {
			// Expands each group counted by the adapter, so that every view is visible without a
			// tap.
			mListView.expandGroup(i);
		}

		return mFragmentView;
	}
	private Table getAppData(int appId) {
		TableHelper helper = new TableHelper();
		// Reads the typeCode field, which onCreate sets from the arguments just before this call.
		return helper.getAppByAppId(appId,typeCode);
	}
    
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
            // getGroup returns the list for a group, indexed by child position; for example, the
            // second child of group 0 is getGroup(0).get(1). Returning true marks the click as
            // handled.
            HBView view = mViewAdapter.getGroup(groupPosition).get(childPosition);
            pushToViewFilterCustomFragment(view);
            return true;
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};
}
