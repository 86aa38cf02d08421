/*
 * Shows a drop-down menu of HBView entries as a single-choice list that slides in from the top
 * over a dimmed background. Callers configure it before display: the data, default checked id and
 * the selection, edit and dismiss listeners are stored, then handed to SingleChoiceAdapter when
 * initData builds it. Data set after that goes straight to the adapter. Tapping outside the list
 * calls the dismiss listener, and hiding or showing the fragment toggles a SwipeRefreshLayout and
 * notifies OnMenuShownListener.
 */
package com.bratelin.fragments;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bratelin.R;
import com.bratelin.adapter.SingleChoiceAdapter;
import com.bratelin.model2.HBView;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;

import java.util.List;

public class ItemListCustomViewMenuFragment extends BaseFragment2{
    private ListView listView;
    private List<HBView> data;
    private SingleChoiceAdapter singleChoiceAdapter;
    private SingleChoiceAdapter.OnViewSelectListener listener;
    private SingleChoiceAdapter.OnEditButtonClickListener editButtonistener;
    /**
     * Id of the entry shown checked; stays 0 until setDefaultCheckItem is called.
     */
    private int viewId;
    private Context context;
    private ListView mListView;
    OnMenuShownListener onMenuShownListener;

    public void setSwipeRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
        this.mSwipeRefreshLayout = mSwipeRefreshLayout;
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(onMenuShownListener != null){
            // The listener receives true when the menu becomes visible and false when it is
            // hidden.
            onMenuShownListener.onShown(!hidden);
        }
        // Pull-to-refresh works only while the menu is hidden; setSwipeRefreshLayout must have
        // been called before the first hide or show.
        mSwipeRefreshLayout.setEnabled(hidden);
    }

    public void setOnMenuShownListener(OnMenuShownListener onMenuShownListener){
        this.onMenuShownListener = onMenuShownListener;
    }

    public static interface OnMenuShownListener{
        void onShown(boolean show);
    }

    public void setDefaultCheckItem(int viewId){
        this.viewId = viewId;
    }

    public void setListener(SingleChoiceAdapter.OnViewSelectListener listener){
        this.listener = listener;
    }

    public void setEditButtonListener(SingleChoiceAdapter.OnEditButtonClickListener listener){
        this.editButtonistener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_item_list_menu;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        LogUtil.d(TAG,"onAttach: ");
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The background changes 300 ms after the transition starts: entering ends on the
        // black_alpha_87 dim, leaving on transparent.
        final int colorId = getResources().getColor(enter ? R.color.black_alpha_87 : R.color.transparent);
        getView().postDelayed(new Runnable()

        {

            @Override
            public void run() {
                getView().setBackgroundColor(colorId);
            }
        },300);

        return AnimationUtils.loadAnimation(getActivity(), enter ? R.anim.slide_in_top : R.anim.slide_out_top);
    }

    /**
     * Sets the whole host window to 75% opacity when on and back to full opacity when off.
     */
    protected void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.alpha = 0.75f;
        } else {
            winParams.alpha = 1f;
        }
        win.setAttributes(winParams);
    }


    @Override
    protected void initView(View view, LayoutInflater inflater) {
        listView = (ListView)view.findViewById(android.R.id.list);
        View outside = view.findViewById(R.id.view_outside);

        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside taps reuse PopupWindow's dismiss callback; with no listener set they do
                // nothing.
                if(onDismissListener != null){
                    onDismissListener.onDismiss();
                }
            }
        });
        int screenHeight = HBUtils.getScreenHeight(getContext());
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // With 6 or more entries the list is capped at half the screen height, e.g. 960 px on a
        // 1920 px screen; fewer entries keep the layout's own height, and data must be set before
        // initView for the cap to apply.
        if(data!= null && data.size()>=6) {
            lp.height = (int) (screenHeight * 0.5);
        }
        listView.setLayoutParams(lp);

    }

    PopupWindow.OnDismissListener onDismissListener;
    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        onDismissListener = listener;

    }

    @Override
    protected void initData() {
        // Uses listView from initView, and the listeners reach the adapter only here, so they must
        // be set before this runs.
        singleChoiceAdapter = new SingleChoiceAdapter(getActivity());
        singleChoiceAdapter.setOnEditButtonClickListener(editButtonistener);
        singleChoiceAdapter.setOnViewItemCheckListener(listener);
        listView.setAdapter(singleChoiceAdapter);
        setData(data);
    }

    public void setData( List<HBView> data){
       this.data = data;
        HBDebug.v("jeff","showCustomViewDropDownMenu10");
       // Before initData there is no adapter, so the data is only stored and initData applies it
       // later.
       if(singleChoiceAdapter != null){
           HBDebug.v("jeff","showCustomViewDropDownMenu11");
           singleChoiceAdapter.setData(data);
           // the entry setDefaultCheckItem named is shown checked
           if (!HBUtils.isEmpty(data)) {
               singleChoiceAdapter.setDefaultCheckItem(viewId);
           }
       }
        HBDebug.v("jeff","showCustomViewDropDownMenu12");
   }

    public List<HBView> getData(){
       return data;
    }

    public SingleChoiceAdapter getAdapter(){
        return singleChoiceAdapter;
    }

}
