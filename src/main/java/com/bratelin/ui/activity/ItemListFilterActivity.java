/*
 * Hosts a stack of filter-editing fragments in a header-topped panel that slides in from the
 * right. onCreate reads the intent through getIntentData, picks a fragment and its arguments from
 * the intent action, and pushes it into fragment_container; later pushes and pops go through
 * pushFragment and popFragment on one back stack. The hosted screens drive the header through the
 * public setters, and onClick forwards header taps to the listeners they registered. The back key
 * first hides the soft keyboard, which is detected by a layout listener, and otherwise pops one
 * fragment, finishing with RESULT_VIEW_BACK_CODE once only the first is left. FilterWrapper
 * rebuilds a Filter from the extras that filter screens return.
 */
package com.bratelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.fragments.filter.ViewFilterCustomFragment;
import com.bratelin.fragments.filter.ViewFilterEditFragment;
import com.bratelin.fragments.filter.base.BaseDialogFragment;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model2.HBView;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ItemListFilterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ItemListFilterActivity.class.getSimpleName();

    public static final String INTENT_KEY_SPACE_ID = "intentSpaceIdKey";
    public static final String INTENT_KEY_APP_ID = "intentAppIdKey";
    public static final String INTENT_KEY_VIEW_ID = "intentViewIdKey";
    public static final String INTENT_KEY_FILTER = "intentAppFilterKey";
    public static final String INTENT_KEY_VIEW_DATA = "INTENT_KEY_VIEW_DATA";
    public static final String INTENT_KEY_FROM_WEB = "intentAppFilterFromWeb";
    public static final String INTENT_KEY_FILTER_ISSET = "intentAppFilterIsSetKey";
    public static final String INTENT_KEY_FILTER_PRESET = "intentAppFilterPresetKey";
    public static final String INTENT_KEY_FILTER_STR = "intentAppFilterStrKey";
    public static final String INTENT_KEY_FILTER_IS_ADMIN = "intentAppFilterIsAdmin";
    public static final String INTENT_KEY_FILTER_DELETE_VIEW = "intentAppFilterDeleteView";
    public static final String INTENT_KEY_TABLE_TYPE_CODE = "intentTableTypeCode";

    public static final String INTENT_KEY_QUICK_FILTER = "INTENT_KEY_QUICK_FILTER";

    public static final String INTENT_KEY_MODE = "INTENT_KEY_MODE";

    public static final String ACTION_EDIT_MODE = "ACTION_EDIT_MODE";
    public static final String ACTION_FILTER_MODE = "ACTION_FILTER_MODE";
    public static final String ACTION_WEBKIT_MODE = "ACTION_WEBKIT_MODE";
    public static final String ACTION_WIDGET_MODE = "ACTION_WIDGET_MODE";
    public static final String ACTION_SHARE_MODE = "ACTION_SHARE_MODE";

    /**
     * Of these result codes, this class itself sets only RESULT_VIEW_BACK_CODE, when the user
     * backs out of the first fragment.
     */
    public static final int RESULT_VIEW_SELECTED_CODE = 100;
    public static final int RESULT_FILTER_CODE = 110;
    public static final int RESULT_VIEW_CREATE_CODE = 120;
    public static final int RESULT_VIEW_BACK_CODE = 130;

    private TextView mLeftTextView;
    private TextView mTitleTextView;
    private TextView mRightTextView;
    private View mExitLayout;
    /**
     * Largest visible-frame bottom seen so far; it is the baseline the layout listener compares
     * against to tell whether the keyboard is up.
     */
    private int mViewHeight;

    /**
     * Set by hosted code through the setters and invoked from onClick; the left listener serves
     * both the left button and the title.
     */
    private View.OnClickListener mLeftOnClickListener;
    private View.OnClickListener mRightOnClickListener;

    /**
     * Stays null until the first pushFragment, so null means no fragment was ever shown, e.g. when
     * offline or for an unknown action.
     */
    private FragmentManager fragmentManager;
    private int mSpaceId;
    private int mAppId;
    private int mViewId= -1;
    /**
     * Written only by mGlobalLayoutListener; onKeyDown reads it to decide between hiding the
     * keyboard and popping a fragment.
     */
    private boolean isSoftKeyboard = false;
    private String action;
    private boolean isAdmin = false;
    private int mTypeCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_view_dialog);
        // Requested before initView, which pads exit_layout by the status bar height so its
        // content starts below the translucent bar.
        setTranslucentStatus(true);
        initView();
        // Must run before the branches below, since it fills action, mSpaceId and mAppId; the
        // bundle it returns already holds the view id, app id and view data.
        Bundle bundle = getIntentData();
        // When offline only the error view is shown and no fragment is pushed; an action matching
        // none of the five modes also pushes nothing.
        if (HBUtils.checkNetworkState()) {
            showNetworkErrorView(false);
            // Edit mode alone uses ViewFilterEditFragment; every branch adds the same literal
            // "intentKeyViewOperation" of 1 and the table type code with default 0.
            if (ACTION_EDIT_MODE.equals(action)) {
                bundle.putInt(INTENT_KEY_SPACE_ID, mSpaceId);
                bundle.putParcelable(INTENT_KEY_VIEW_DATA, getIntent().getParcelableExtra(INTENT_KEY_VIEW_DATA));
                bundle.putSerializable(INTENT_KEY_FILTER, getIntent().getSerializableExtra(INTENT_KEY_FILTER));
                bundle.putInt("intentKeyViewOperation", 1);
                bundle.putInt(INTENT_KEY_TABLE_TYPE_CODE, getIntent().getIntExtra(INTENT_KEY_TABLE_TYPE_CODE,0));
                pushFragment(ViewFilterEditFragment.newInstance(bundle));
            } else if (ACTION_FILTER_MODE.equals(action)) {
                bundle.putInt(INTENT_KEY_SPACE_ID, mSpaceId);
                bundle.putInt(INTENT_KEY_APP_ID, mAppId);
                bundle.putSerializable(INTENT_KEY_FILTER, getIntent().getSerializableExtra(INTENT_KEY_FILTER));
                bundle.putSerializable(INTENT_KEY_FILTER_PRESET, getIntent().getSerializableExtra(INTENT_KEY_FILTER_PRESET));
                bundle.putSerializable(INTENT_KEY_FILTER_ISSET, getIntent().getSerializableExtra(INTENT_KEY_FILTER_ISSET));
                bundle.putInt("intentKeyViewOperation", 1);
                bundle.putBoolean("intentKeyWeb", getIntent().getBooleanExtra(INTENT_KEY_FROM_WEB, false));
                bundle.putInt(INTENT_KEY_TABLE_TYPE_CODE, getIntent().getIntExtra(INTENT_KEY_TABLE_TYPE_CODE,0));
                pushFragment(ViewFilterCustomFragment.newInstance(bundle));

            }
            else if(ACTION_WEBKIT_MODE.equals(action)){
                bundle.putInt(INTENT_KEY_SPACE_ID, mSpaceId);
                bundle.putInt(INTENT_KEY_APP_ID, mAppId);
                bundle.putString("intentKeyFilter", getIntent().getStringExtra(INTENT_KEY_FILTER_STR));
                bundle.putInt("intentKeyViewOperation", 1);
                bundle.putBoolean("intentKeyWeb", getIntent().getBooleanExtra(INTENT_KEY_FROM_WEB, false));
                bundle.putInt(INTENT_KEY_TABLE_TYPE_CODE, getIntent().getIntExtra(INTENT_KEY_TABLE_TYPE_CODE,0));
                pushFragment(ViewFilterCustomFragment.newInstance(bundle));
            }else if(ACTION_WIDGET_MODE.equals(action)){
                bundle.putInt(INTENT_KEY_SPACE_ID, mSpaceId);
                bundle.putInt(INTENT_KEY_APP_ID, mAppId);
                bundle.putSerializable(INTENT_KEY_QUICK_FILTER, getIntent().getSerializableExtra(INTENT_KEY_QUICK_FILTER));
                bundle.putInt("intentKeyViewOperation", 1);
                bundle.putSerializable(INTENT_KEY_FILTER, getIntent().getSerializableExtra(INTENT_KEY_FILTER));
                bundle.putSerializable(INTENT_KEY_FILTER_PRESET, getIntent().getSerializableExtra(INTENT_KEY_FILTER_PRESET));
                bundle.putSerializable(INTENT_KEY_FILTER_ISSET, getIntent().getSerializableExtra(INTENT_KEY_FILTER_ISSET));
                bundle.putInt(INTENT_KEY_TABLE_TYPE_CODE, getIntent().getIntExtra(INTENT_KEY_TABLE_TYPE_CODE,0));
                pushFragment(ViewFilterCustomFragment.newInstance(bundle));
            }else if (ACTION_SHARE_MODE.equals(action)) {
                bundle.putInt(INTENT_KEY_SPACE_ID, mSpaceId);
                bundle.putInt(INTENT_KEY_APP_ID, mAppId);
                bundle.putString("intentKeyFilter", getIntent().getStringExtra(INTENT_KEY_FILTER_STR));
                bundle.putInt("intentKeyViewOperation", 1);
                bundle.putInt(INTENT_KEY_TABLE_TYPE_CODE, getIntent().getIntExtra(INTENT_KEY_TABLE_TYPE_CODE,0));
                bundle.putBoolean("intentKeyShare" , true);
                pushFragment(ViewFilterCustomFragment.newInstance(bundle));
            }
        } else {
            showNetworkErrorView(true);
        }
    }

    @NonNull
    private Bundle getIntentData() {
        action = getIntent().getAction();
        mSpaceId = getIntent().getIntExtra(INTENT_KEY_SPACE_ID, -1);
        mAppId = getIntent().getIntExtra(INTENT_KEY_APP_ID, -1);
        mViewId = getIntent().getIntExtra(INTENT_KEY_VIEW_ID, -1);
        isAdmin = getIntent().getBooleanExtra(INTENT_KEY_FILTER_IS_ADMIN , false);
        mTypeCode = getIntent().getIntExtra(INTENT_KEY_TABLE_TYPE_CODE , 0);
        HBView view = getIntent().getParcelableExtra(INTENT_KEY_VIEW_DATA);

        Bundle intent = new Bundle();
        intent.putInt(INTENT_KEY_VIEW_ID, mViewId);
        intent.putInt(INTENT_KEY_APP_ID, mAppId);
        intent.putParcelable(INTENT_KEY_VIEW_DATA, view);
        return intent;
    }

    /**
     * Header views, the container and exit_layout all report to onClick. onClick has no case for
     * dialog_header or fragment_container, so tapping them does nothing.
     */
    private void initView() {
        mLeftTextView = (TextView) findViewById(R.id.dialog_header_left);
        mLeftTextView.setTypeface(App.getInstance().getCommnonTypeface());
        mTitleTextView = (TextView) findViewById(R.id.dialog_header_title);
        mTitleTextView.setOnClickListener(this);
        mRightTextView = (TextView) findViewById(R.id.dialog_header_right);
        mRightTextView.setTypeface(App.getInstance().getCommnonTypeface());
        mRightTextView.setOnClickListener(this);
        mLeftTextView.setOnClickListener(this);
        this.findViewById(R.id.dialog_header).setOnClickListener(this);

        mExitLayout = findViewById(R.id.fragment_container);
        mExitLayout.setOnClickListener(this);
        // Lets the layout listener re-measure the visible frame on every layout pass to track the
        // keyboard.
        mExitLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        View exitLayout = findViewById(R.id.exit_layout);
        // Left padding is a fraction of screen width and top padding is the status bar height; see
        // getLeftPadding for the numbers.
        exitLayout.setPadding(getLeftPadding(), getStatusHeight(), 0, 0);
        exitLayout.setOnClickListener(this);
    }

    private void showNetworkErrorView(boolean showOrHide) {
        findViewById(R.id.view_network_error).setVisibility((showOrHide ? View.VISIBLE : View.GONE));
    }

    @Override
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Screen width divided by 4.5 and truncated, e.g. 1080 px gives 240 and 720 px gives 160.
     */
    private int getLeftPadding() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (Long.valueOf(dm.widthPixels) / 4.5);
    }

    /**
     * Reads the platform's status_bar_height dimension by name; returns 0 when the resource id
     * cannot be found.
     */
    private int getStatusHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * The text goes through Html.fromHtml, so an HTML character reference is shown as its
     * character, drawn in the common typeface set in initView.
     */
    public void setLeftIcon(String icon) {
        if (mLeftTextView != null)
            mLeftTextView.setText(Html.fromHtml(icon));
    }

    public void setRightIcon(String icon) {
        if (mRightTextView != null)
            mRightTextView.setText(Html.fromHtml(icon));
    }

    /**
     * Replaces any earlier listener; passing null makes header taps do nothing.
     */
    public void setOnHeaderLeftListener(View.OnClickListener listener) {
        this.mLeftOnClickListener = listener;
    }

    public void setOnHeaderRightListener(View.OnClickListener listener) {
        this.mRightOnClickListener = listener;
    }

    public void setCurrentViewId(int viewId) {
        mViewId = viewId;
    }


    /**
     * Every push, including the first, is added to the back stack, hence the check against 1. With
     * 2 entries the top one is popped; with 1 or none the activity finishes with
     * RESULT_VIEW_BACK_CODE.
     */
    public void popFragment() {
        // no fragment was pushed when the network was unavailable
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            setResult(RESULT_VIEW_BACK_CODE);
            finish();
        }
    }

    /**
     * Replaces the container content with slide animations for enter, exit and their reverse on
     * pop, and records the transaction under fragment.TAG so popFragment can undo it.
     */
    public void pushFragment(BaseDialogFragment fragment) {
        if (fragment == null) {
            throw new NullPointerException("fragment don't null");
        }

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(fragment.TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        // exit_layout finishes at once but sets RESULT_VIEW_BACK_CODE only when exactly one
        // fragment is stacked; otherwise the result is whatever was set before.
        switch (view.getId()) {
            case R.id.exit_layout:
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() == 1) {
                setResult(RESULT_VIEW_BACK_CODE);
                }
                finish();
                break;
            case R.id.dialog_header_left:
                if (mLeftOnClickListener != null) {
                    mLeftOnClickListener.onClick(view);
                }
                break;
            // The title shares the left listener, so tapping the title acts like tapping the left
            // button.
            case R.id.dialog_header_title:
                if (mLeftOnClickListener != null) {
                    mLeftOnClickListener.onClick(view);
                }
                break;
            case R.id.dialog_header_right:
                // The event is logged with the space and app ids even when no right listener is
                // registered.
                insertEventLog("v4_filter_edit_click", String.valueOf(mSpaceId) , String.valueOf(mAppId));
                if (mRightOnClickListener != null) {
                    mRightOnClickListener.onClick(view);
                }
                break;
        }
    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed; any such touch finishes
     * without setting a result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSoftKeyboard) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
            } else {
                popFragment();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
        } else {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_right);

    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitleTextView != null)
            mTitleTextView.setText(title);
    }

    /**
     * Only toggles the selected state of the right header view; unlike the icon setters there is
     * no null check, so this needs initView to have run.
     */
    public void setRightButtonColor(boolean selected){
        if (selected){
            mRightTextView.setSelected(true);
        }else{
            mRightTextView.setSelected(false);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (mTitleTextView != null)
            mTitleTextView.setText(titleId);
    }

    /**
     * Starts from the intent extra with default false and can be overwritten through setIsAdmin.
     */
    public boolean isAdmin(){
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin){
        this.isAdmin = isAdmin;
    }


    /**
     * Holds the filter field arrays from a result intent and the Filter built from them;
     * filterPush starts as an empty Filter so getFilterPush never returns null by default.
     */
    public static class FilterWrapper {
        private ArrayList<AppValueField> fieldValues;
        private AppValueField[] presetFields;
        private AppValueIsSetField[] isSetFields;
        private Filter filterPush;

        public FilterWrapper() {
            filterPush = new Filter();
        }

        /**
         * Both the preset and is-set extras must be present, since their lengths are read before
         * any null check; their elements are copied one by one into typed arrays.
         */
        public void parseByIntent(Intent data){
            ArrayList<AppValueField> fieldValues = (ArrayList<AppValueField>) data.getSerializableExtra(ItemListFilterActivity.INTENT_KEY_FILTER);
            Object[] presets = (Object[]) data.getSerializableExtra(ItemListFilterActivity.INTENT_KEY_FILTER_PRESET);
            AppValueField[] presetFields = new AppValueField[presets.length];
            for (int i = 0 ; i < presets.length; i++) {
                presetFields[i] = (AppValueField) presets[i];
            }
            Object[] isSet = (Object[]) data.getSerializableExtra(ItemListFilterActivity.INTENT_KEY_FILTER_ISSET);

            AppValueIsSetField[] isSetFields = new AppValueIsSetField[isSet.length];
            for (int i =0 ; i < isSet.length ; i++) {
                isSetFields[i] = (AppValueIsSetField) isSet[i];
            }

            // All items are joined in one And. Each field can add two items, its screening item
            // and its selected item, each only when non-null.
            Filter.And and = new Filter.And();
            if (fieldValues != null) {
                for (int i = 0; i < fieldValues.size(); i++) {
                    Filter.FilterItem item = fieldValues.get(i).getScreeningPushData();
                    if (item != null) {
                        and.addAnd(item);
                    }
                    Filter.FilterItem filterItem = fieldValues.get(i).getSelectedPushData();
                    if (filterItem != null) {
                        and.addAnd(filterItem);
                    }
                }
            }else{
                // A missing field list returns here, before setWhere and the setters, so the
                // earlier where clause and stored arrays stay as they were.
                return;
            }

            // Null slots in the preset and is-set arrays are skipped, so their lengths need not
            // match the number of active conditions.
            for (int i = 0; i < presetFields.length; i++) {
                if (presetFields[i] != null) {
                    Filter.FilterItem item = presetFields[i].getScreeningPushData();
                    if (item != null) {
                        and.addAnd(item);
                    }
                    Filter.FilterItem selectedItem = presetFields[i].getSelectedPushData();
                    if (selectedItem != null) {
                        and.addAnd(selectedItem);
                    }
                }

            }



            for (int i = 0; i < isSetFields.length; i++) {
                if (isSetFields[i] != null) {
                    Filter.FilterItem item = isSetFields[i].getScreeningPushData();
                    if (item != null) {
                        and.addAnd(item);
                    }
                    Filter.FilterItem selectedItem = isSetFields[i].getSelectedPushData();
                    if (selectedItem != null) {
                        and.addAnd(selectedItem);
                    }
                }
            }



            // The where clause is replaced only after all three groups are gathered, and the three
            // arrays are kept for later reads through the getters.
            getFilterPush().setWhere(and);
            setFieldValues(fieldValues);
            setPresetFields(presetFields);
            setIsSetFields(isSetFields);
        }

        public ArrayList<AppValueField> getFieldValues() {
            return fieldValues;
        }

        public void setFieldValues(ArrayList<AppValueField> fieldValues) {
            this.fieldValues = fieldValues;
        }

        public AppValueField[] getPresetFields() {
            return presetFields;
        }

        public void setPresetFields(AppValueField[] presetFields) {
            this.presetFields = presetFields;
        }

        public AppValueIsSetField[] getIsSetFields() {
            return isSetFields;
        }

        public void setIsSetFields(AppValueIsSetField[] isSetFields) {
            this.isSetFields = isSetFields;
        }

        public Filter getFilterPush() {
            return filterPush;
        }

        public void setFilterPush(Filter filterPush) {
            this.filterPush = filterPush;
        }

        /**
         * Counts distinct field names among the And items, so two items both on field a plus one
         * on field b give 2; with no where clause or no And list it returns 0.
         */
        public int getFieldNumberInAnd(){
            int count = 0;
            if(getFilterPush().getWhere() == null || getFilterPush().getWhere().getAnd() == null){
                return count;
            }else{
                Set<String> set = new HashSet<String>();
                for(int i = 0 ; i < getFilterPush().getWhere().getAnd().size() ; i++){
                    set.add(getFilterPush().getWhere().getAnd().get(i).getField());
                }
                count = set.size();
            }
            return count;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The visible frame shrinks when the keyboard opens. With a full bottom of 1920 and a
     * keyboard-limited bottom of 1100, mViewHeight stays 1920 and 1100 != 1920 sets
     * isSoftKeyboard; when the frame grows back to 1920 it clears.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            mExitLayout.getWindowVisibleDisplayFrame(r);
            if (mViewHeight < r.bottom) {
                mViewHeight = r.bottom;

            }
            isSoftKeyboard = mViewHeight != r.bottom;
        }
    };
}
