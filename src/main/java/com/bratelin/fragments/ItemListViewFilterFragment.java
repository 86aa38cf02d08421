/*
 * Builds the toolbar shown above an item list: a prompt with a result count, buttons for filter,
 * order, count, search and setting, and a drop-down menu of views that lives in a separate
 * fragment. Button clicks are forwarded to two listener interfaces that the host sets. The
 * drop-down toggles by hiding the menu fragment, showing it again, or placing it into the
 * container id on first open. Views are bound in onCreateView, while elevation and the menu
 * fragment are built in onActivityCreated, so the elevation flag, refresh layout and menu-shown
 * listener must be set before then. A type code above 1 hides the count-related widgets.
 */
package com.bratelin.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.SingleChoiceAdapter;
import com.bratelin.model2.HBView;
import com.bratelin.model2.OrderField;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.AppDataCache;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.jalsalio.sdk.JsonParser;

import java.util.List;

public class ItemListViewFilterFragment extends Fragment implements View.OnClickListener {
    /**
     * fragment的显示父容器id
     */
    private int mContainerId = R.id.pop_content;

    /**
     * Chooses the prompt text in setFilterResultNumber. NORMAL and CUSTOM set their own string,
     * while VIEW leaves the prompt as last set, for example by a view pick or by setPrompt.
     */
    public enum FilterType {
        /**
         * 普通的全部
         */
        NORMAL,

        /**
         * 视图筛选
         */
        VIEW,

        /**
         * 自定义筛选
         */
        CUSTOM
    }

    private static final String TAG = "ItemListViewFilterFragment";
    /**
     * Length in milliseconds of each half of the count pulse. One animator grows from 1.0 to 1.2
     * and a second one shrinks back, so a pulse lasts about 1300 ms after its 200 ms start delay.
     */
    private static final long SCALE_ANIM_DURATION = 650;
    private OnItemListViewFilterClickListener onItemSpinnerClickListener;
    OnItemListSearchClickListener onItemListSearchClickListener;
    /**
     * Created on the first pulse and bound to the view passed then. Later calls reuse this one
     * animator.
     */
    private ObjectAnimator anim;
    /**
     * 提示用户当前筛选状态（全部，筛选，视图）
     */
    private TextView mPromptTextView;
    /**
     * 根据筛选条件有多少个cell显示的文本
     */
    private TextView mFilterResultNumberTextView;
    /**
     * 点击相应item弹出筛选listview的TextView
     */
    private CommonIconTextView mFilterView;
    /**
     * 是否显示总计
     */
    private CommonIconTextView mCountView;
    /**
     * 升序和降序
     */
    private CommonIconTextView mOrderView;

    /**
     * 箭头
     */
    private ImageView arrow;

    /**
     * 搜索
     */
    private CommonIconTextView mSearchView;
    /**
     * 设置
     */
    private CommonIconTextView mSettingView;
    /**
     * 最外层布局
     */
    private View mParentView;
    /**
     * 视图类型，大于1时隐藏计数相关控件
     */
    private int mTypeCode;

    /**
     * Set through compatRefreshLayout and handed to the menu fragment only when the menu is
     * created, so a value set after onActivityCreated does not reach the menu.
     */
    private SwipeRefreshLayout mSwipLayout;
    /**
     * Disabled while the drop-down is shown and re-enabled on dismiss. When null, no list is
     * locked.
     */
    private ListView mListView;

    private LinearLayout rl_item_list_filter_menu;
    /**
     * Passed to the menu fragment once, at creation in initCustomViewDropDownMenu. A later
     * setOnMenuShownListener call does not reach a menu that already exists.
     */
    private ItemListCustomViewMenuFragment.OnMenuShownListener listener;

    /**
     * Kept here, but it reaches the menu only when setData runs after the menu exists.
     */
    private List<HBView> data;

    public void setOnMenuShownListener(ItemListCustomViewMenuFragment.OnMenuShownListener listener) {
        this.listener = listener;
    }

    /**
     * 是否作为单独模块显示在dashboard中
     */
    private boolean isShowInDashboard = false;

    public boolean isShowInDashboard() {
        return isShowInDashboard;
    }

    /**
     * Needs the views from onCreateView. The search and setting buttons are visible only in
     * dashboard mode.
     */
    public void setShowInDashboard(boolean showInDashboard) {
        isShowInDashboard = showInDashboard;
        mSearchView.setVisibility(isShowInDashboard ? View.VISIBLE : View.GONE);
        mSettingView.setVisibility(isShowInDashboard ? View.VISIBLE : View.GONE);
    }

    public void setContainerId(int containerId) {
        this.mContainerId = containerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_item_list_spinner, container, false);
        initView(view);
        return view;
    }

    public TextView getFilterView() {
        return mFilterView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initElevation();
        initCustomViewDropDownMenu();
    }

    /**
     * 恢复上次保存的排序图标
     */
    public void setTableId(int tableId) {
        // Restores the saved sort for this table from the cached JSON FilterSort. A sort of "asc"
        // picks the first icon, and any other non-empty sort picks the second. A null or empty
        // cache, or an empty sort, leaves the icon set in initView.
        String filterStr = AppDataCache.getAppSort(tableId);
        if (filterStr != null && !filterStr.isEmpty()) {
            //上次的排序筛选条件
            Filter.FilterSort filterSort = JsonParser.fromJson(filterStr, Filter.FilterSort.class);
            String order = filterSort.getSort();
            if (!TextUtils.isEmpty(order)) {
                //升序降序
                if (order.equals("asc")) {
                    //升序
                    mOrderView.setIcon("&#xe61e"); //可点击降序
                } else {
                    //降序
                    mOrderView.setIcon("&#xe988"); //可点击升序
                }
            }
        }
    }

    /**
     * Type codes of 2 or more hide the prompt, count text, arrow and count button. A lower code
     * does not make them visible again, so the hiding lasts for the life of this view.
     */
    public void setTableId(int tableId, int typeCode) {
        this.mTypeCode = typeCode;
        if (mTypeCode > 1) {
            mPromptTextView.setVisibility(View.GONE);
            mFilterResultNumberTextView.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            mCountView.setVisibility(View.GONE);
        }
        setTableId(tableId);
    }

    /**
     * 更新筛选状态的信号
     */
    public void updateFilterView(boolean isFiltering) {
        // Uses the accent color for an active filter and gray otherwise. The call is skipped when
        // the fragment is detached, because getResources requires an attached fragment.
        if (mFilterView != null && isAdded()) {
            mFilterView.setTextColor(getResources().getColor(isFiltering ? R.color.accent_color : R.color.gray_323232));
        }
    }

    /**
     * 更新排序状态的信号
     */
    public void updateOrderView(boolean isFiltering) {
        // Applies the same coloring rule as updateFilterView, here to the order button.
        if (mOrderView != null && isAdded()) {
            mOrderView.setTextColor(getResources().getColor(isFiltering ? R.color.accent_color : R.color.gray_323232));
        }
    }

    /**
     * 点击排序图标之后更新状态
     */
    public void updateOrderIcon(OrderField.Order order) {
        // Any order other than ASC, including null, gets the second icon.
        if (order == OrderField.Order.ASC) {
            //升序
            mOrderView.setIcon("&#xe61e"); //可点击降序
        } else {
            //降序
            mOrderView.setIcon("&#xe988"); //可点击升序
        }
    }

    /**
     * 恢复到默认的check index 0 位置
     */
    public void resetToDefaultCheckItem() {
        // Moves the menu's check mark back to the first entry. Does nothing when the menu has no
        // adapter yet.
        SingleChoiceAdapter adapter = itemListCustomViewMenuFragment.getAdapter();
        if (adapter != null) {
            adapter.setDefaultCheckItem(0);
        }
    }

    private View bottomLine;
    private View shadowView;
    /**
     * Read only once, in onActivityCreated, so setShowElevation must be called before then to
     * choose between the shadow and the bottom line.
     */
    private boolean showElevation = true;

    public void setShowElevation(boolean showElevation) {
        this.showElevation = showElevation;
    }

    private void initView(View view) {
        mParentView = view.findViewById(R.id.ll_item_list_spinner);
        mPromptTextView = (TextView) view.findViewById(R.id.tv_item_list_menu_name);
        mFilterResultNumberTextView = (TextView) view.findViewById(R.id.tv_item_list_menu_result_count);
        // Stays invisible until setFilterResultNumber supplies the first count.
        mFilterResultNumberTextView.setVisibility(View.INVISIBLE);
        rl_item_list_filter_menu = (LinearLayout) view.findViewById(R.id.rl_item_list_filter_menu);
        mFilterView = (CommonIconTextView) view.findViewById(R.id.tv_item_list_filter);
        mCountView = (CommonIconTextView) view.findViewById(R.id.tv_item_list_count);
        mOrderView = (CommonIconTextView) view.findViewById(R.id.tv_item_list_order);
        mSearchView = (CommonIconTextView) view.findViewById(R.id.tv_item_list_search);
        mSettingView = (CommonIconTextView) view.findViewById(R.id.tv_item_list_setting);
        arrow = (ImageView) view.findViewById(R.id.tv_item_arrow);

        // Starts with the closed-menu arrow. showCustomViewDropDownMenu flips it up and
        // dismissDropDownMenu flips it back down.
        updateArrow(false);

        //默认为升序
        mOrderView.setIcon("&#xe61e"); //可点击降序

        mFilterView.setIcon("&#xe60b");
        mCountView.setIcon("&#xe986");

        mFilterView.setOnClickListener(this);
        mOrderView.setOnClickListener(this);
        mCountView.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        // The whole menu row opens the drop-down, not just the arrow.
        rl_item_list_filter_menu.setOnClickListener(this);

        bottomLine = view.findViewById(R.id.view_bottom_line);
        shadowView = view.findViewById(R.id.toolbar_shadow);
    }

    private void initElevation() {
        if (showElevation) {
            bottomLine.setVisibility(View.GONE);
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    public void setBackgroundColor(int color) {
        mParentView.setBackgroundColor(color);
    }

    //设置根据当前筛选的元素个数
    public void setFilterResultNumber(int count, FilterType filterType) {
        if (isAdded()) {
            // Type codes 0 and 1 show the prompt plus a pulsing count in brackets. For example,
            // count 12 with NORMAL sets the prompt to the all string and the count text to the
            // item_list_filter_count string formatted with "12" and wrapped as "(...)".
            if (mTypeCode < 2) {
                switch (filterType) {
                    case NORMAL:
                        mPromptTextView.setText(R.string.all);
                        break;
                    case CUSTOM:
                        mPromptTextView.setText(getString(R.string.filter_prefix));
                        break;
                    default:
                        break;
                }
                String number = getString(R.string.item_list_filter_count, String.valueOf(count));
                mFilterResultNumberTextView.setText("(" + number + ")");

                //scale anim
                mFilterResultNumberTextView.setVisibility(View.VISIBLE);
                // Made visible before animating, including the first time after starting
                // INVISIBLE, so the pulse can be seen.
                startScaleAnim(mFilterResultNumberTextView);
            } else {
                // Higher type codes put the count into the prompt itself and keep the separate
                // count text and the arrow hidden.
                mPromptTextView.setText(getString(R.string.item_list_filter_count2, String.valueOf(count)));
                mPromptTextView.setVisibility(View.VISIBLE);
                mFilterResultNumberTextView.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
            }
        }
    }

    private void startScaleAnim(final TextView view) {
        if (anim == null) {
            anim = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0F, 1.2F}).setDuration(SCALE_ANIM_DURATION);
        }
        // A call while a pulse is pending or running is ignored rather than restarted. Old
        // listeners are removed before new ones are added, so repeated pulses do not stack update
        // or end handlers on the shared animator.
        if (!anim.isRunning() && !anim.isStarted()) {
            anim.removeAllListeners();
            anim.removeAllUpdateListeners();
            anim.setStartDelay(200);
            anim.start();
            // Copies the animated value to alpha and to both scales, so the text grows evenly and
            // not only vertically.
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    view.setAlpha(cVal);
                    view.setScaleX(cVal);
                    view.setScaleY(cVal);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A new animator that is not stored runs the shrink from 1.2 back to 1.0 with
                    // the same per-frame update. The stored animator has already ended at this
                    // point, so the next call may pulse again.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.2F, 1.0F}).setDuration(SCALE_ANIM_DURATION);
                    anim.start();
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float cVal = (Float) animation.getAnimatedValue();
                            view.setAlpha(cVal);
                            view.setScaleX(cVal);
                            view.setScaleY(cVal);
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public void setOnItemSpinnerClickListener(OnItemListViewFilterClickListener onItemSpinnerClickListener) {
        this.onItemSpinnerClickListener = onItemSpinnerClickListener;
    }

    @Override
    public void onClick(View v) {
        // The filter, order and count buttons call onItemSpinnerClickListener directly, so it must
        // be set before the user taps them. Search and setting clicks are skipped when no search
        // listener is set.
        if (v == mFilterView) {
            onItemSpinnerClickListener.onCustomFilterViewClick();
        } else if (v == mOrderView) {
            onItemSpinnerClickListener.onOrderViewClick();
        } else if (v == mCountView) {
            onItemSpinnerClickListener.onCountViewClick();
        } else if (v == rl_item_list_filter_menu) {
            showCustomViewDropDownMenu();
        } else if (v == mSearchView) {
            if (onItemListSearchClickListener != null) {
                onItemListSearchClickListener.onSearchViewClick();
            }
        } else if (v == mSettingView) {
            if (onItemListSearchClickListener != null) {
                onItemListSearchClickListener.onSettingViewClick();
            }
        }
    }

    /**
     * 筛选menu 延迟初始化
     */
    private ItemListCustomViewMenuFragment itemListCustomViewMenuFragment;

    private boolean isDropdownMenuShown = false;

    /**
     * Hides the menu fragment instead of removing it, so the next open only has to show it again.
     */
    private void dismissDropDownMenu() {
        updateArrow(false);
        FragmentTransaction fragmentTransaction = getFragmentTransaction();
        fragmentTransaction.hide(itemListCustomViewMenuFragment);
        fragmentTransaction.commit();
        if (mListView != null) {
            mListView.setEnabled(true);
        }
    }

    /**
     * Toggles the menu. A visible menu is dismissed. Otherwise the arrow turns up, the menu is
     * shown if it is already added or placed into mContainerId on first open, and the list stays
     * disabled until dismiss.
     */
    private void showCustomViewDropDownMenu() {
        FragmentTransaction fragmentTransaction = getFragmentTransaction();
        if (itemListCustomViewMenuFragment != null && itemListCustomViewMenuFragment.isVisible()) {
            dismissDropDownMenu();
        } else {
            updateArrow(true);
            if (itemListCustomViewMenuFragment.isAdded()) {
                fragmentTransaction.show(itemListCustomViewMenuFragment);
                if (mListView != null) {
                    mListView.setEnabled(false);
                }
            } else {
                fragmentTransaction.replace(mContainerId, itemListCustomViewMenuFragment);
                if (mListView != null) {
                    mListView.setEnabled(false);
                }
            }
            fragmentTransaction.commit();
        }
    }


    /**
     * Builds the menu only once. Each callback dismisses the menu before notifying the host, and a
     * view pick also writes the picked view's name into the prompt. Picks and edit clicks are
     * dropped when no onItemSpinnerClickListener is set.
     */
    private void initCustomViewDropDownMenu() {
        if (itemListCustomViewMenuFragment == null) {
            itemListCustomViewMenuFragment = new ItemListCustomViewMenuFragment();
            itemListCustomViewMenuFragment.setSwipeRefreshLayout(mSwipLayout);
            itemListCustomViewMenuFragment.setOnMenuShownListener(listener);
            itemListCustomViewMenuFragment.setListener(new SingleChoiceAdapter.OnViewSelectListener() {
                @Override
                public void onViewSelected(View view, SingleChoiceAdapter.CheckData hbViewOption) {
                    if (onItemSpinnerClickListener != null) {
                        dismissDropDownMenu();
                        onItemSpinnerClickListener.onCustomFilterItemViewClick(view, hbViewOption.hbView);
                        mPromptTextView.setText(hbViewOption.hbView.getName());
                    }
                }
            });
            itemListCustomViewMenuFragment.setEditButtonListener(new SingleChoiceAdapter.OnEditButtonClickListener() {
                @Override
                public void onEditButtonClick(View v) {
                    if (onItemSpinnerClickListener != null) {
                        dismissDropDownMenu();
                        onItemSpinnerClickListener.onEditButtonClick(v);
                    }
                }
            });
            // A popup dismiss also goes through dismissDropDownMenu, so the arrow and the list's
            // enabled state match a hidden menu.
            itemListCustomViewMenuFragment.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissDropDownMenu();
                }
            });
        }
    }

    @NonNull
    private FragmentTransaction getFragmentTransaction() {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top);
        return fragmentTransaction;
    }

    private void updateArrow(boolean isMenuShown) {
        arrow.setImageResource(isMenuShown ? R.drawable.ic_arrow_drop_up_black_24dp : R.drawable.ic_arrow_drop_down_black_24dp);
    }

    /**
     * Passes the default check id to the menu before the list. Before onActivityCreated the menu
     * does not exist, so only the field is updated.
     */
    public void setData(List<HBView> data, HBView defaultCheckData) {
        this.data = data;
        if (itemListCustomViewMenuFragment != null) {
            itemListCustomViewMenuFragment.setDefaultCheckItem(defaultCheckData.getViewId());
            itemListCustomViewMenuFragment.setData(data);
        }
    }

    /**
     * Host callbacks for the filter, order and count buttons, and for picks and edit clicks coming
     * from the drop-down menu.
     */
    public interface OnItemListViewFilterClickListener {

        void onCustomFilterViewClick();

        void onOrderViewClick();

        void onCountViewClick();

        void onCustomFilterItemViewClick(View view, HBView hbView);

        void onEditButtonClick(View v);
    }

    public interface OnItemListSearchClickListener {
        void onSearchViewClick();

        void onSettingViewClick();
    }

    /**
     * Ignored for null and for type codes 2 and above, where the prompt shows the count instead.
     */
    public void setPrompt(HBView prompt) {
        if (prompt != null && mTypeCode < 2) {
            mPromptTextView.setText(prompt.getName());
        }
    }

    public void compatRefreshLayout(SwipeRefreshLayout mSwipLayout) {
        this.mSwipLayout = mSwipLayout;
    }

    /**
     * The list that is locked while the menu is open.
     */
    public void compatListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setOnItemListSearchClickListener(OnItemListSearchClickListener onItemListSearchClickListener) {
        this.onItemListSearchClickListener = onItemListSearchClickListener;
    }

}
