/*
 * Builds a Material-style dialog on top of the support AlertDialog by inflating a root layout
 * picked from the Type passed to the constructor, then filling its title, message, input field,
 * list or grid through setters. The constructor creates the underlying dialog at once, and the
 * setters only change views inside the root view. show() attaches the button click handlers and
 * the dismiss listener, so the dismiss listener must be set before show(), while button listeners
 * are read only when a button is clicked. Every list item, grid item and button click ends by
 * dismissing the dialog.
 */
package com.bratelin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.MaterialDialogListAdapter;
import com.bratelin.adapter.MaterialDialogSimpleMenuAdapter;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.KeyBoardUtils;

import java.util.Arrays;

/**
 * Wraps one Dialog and its root view; each instance is built for a single Type and cannot switch
 * to another.
 */
public class MaterialDialog {

    private Context mContext;
    private View mRootView;
    private Dialog mDialog;
    private AlertDialog.Builder mBuilder;
    /**
     * Kept after construction because show() checks it to decide whether to raise the soft
     * keyboard.
     */
    private Type type;
    /**
     * These three button views stay null for SIMPLE_MENU, whose layout is inflated without the
     * shared button bar.
     */
    private View mButtonContainer;
    private TextView mTvRightButton;
    private TextView mTvLeftButton;
    /**
     * Read when the right or left button is clicked, not when the handler is attached, so
     * replacing a listener after show() still takes effect.
     */
    private OnClickListener mRightButtonListener;
    private OnClickListener mLeftButtonListener;

    /**
     * Each constant carries the layout inflated into the content container; 0 means nothing is
     * inflated there by the constructor.
     */
    public enum Type {
        NORMAL(R.layout.dialog_material_content_text),
        /**
         * ONLY_TITLE leaves the content container hidden, so only the title and buttons appear.
         */
        ONLY_TITLE(0),
        LIST(R.layout.dialog_material_content_list),
        EDIT_INPUT(R.layout.dialog_material_content_edit),
        GRID(R.layout.dialog_material_content_grid),
        SIMPLE_MENU(R.layout.dialog_material_simple_menu),
        /**
         * CUSTOM shows an empty content container that setCustomContentView() is expected to fill.
         */
        CUSTOM(0);

        private int mContentLayoutId;

        Type(int contentLayoutId) {
            this.mContentLayoutId = contentLayoutId;
        }

        public int getContentLayoutId() {
            return mContentLayoutId;
        }
    }

    /**
     * Material 风格对话框
     *
     * @param context 上下文
     * @param type    显示对话框的类型
     */
    public MaterialDialog(Context context, Type type) {
        // The builder below uses this context, so the dialog takes its theme from it.
        mContext = context;
        this.type = type;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // SIMPLE_MENU uses its own root layout with no title, message or button bar, so setters
        // that look up those views have nothing to find in it.
        if (type == Type.SIMPLE_MENU) {
            mRootView = View.inflate(mContext, R.layout.dialog_material_simple_menu, null);
        } else {
            // Every other type shares one root layout holding the title, the content container and
            // the button bar.
            mRootView = View.inflate(mContext, R.layout.dialog_material, null);
            mButtonContainer = mRootView.findViewById(R.id.button_container);
            mTvRightButton = (TextView) mRootView.findViewById(R.id.tv_button_right);
            mTvLeftButton = (TextView) mRootView.findViewById(R.id.tv_button_left);

            // The content container is made visible for all types but ONLY_TITLE, even CUSTOM,
            // whose layout id is 0 and so gets no child here.
            if (type != Type.ONLY_TITLE) {
                FrameLayout mContentContainer = (FrameLayout) mRootView.findViewById(R.id.content_container);
                mContentContainer.setVisibility(View.VISIBLE);
                if (type.getContentLayoutId() != 0) {
                    View.inflate(mContext, type.getContentLayoutId(), mContentContainer);
                }
            }
        }
        // Elevation exists only from Lollipop on; 24dp is converted to pixels before use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRootView.setElevation(HBUtils.dipToPx(24));
        }
        // The view is attached before create(), so the AlertDialog shows this root view instead of
        // its own default content.
        builder.setView(mRootView);
        mDialog = builder.create();
    }

    /**
     * Only handed to the dialog inside show(); setting it after show() has no effect on the dialog
     * already showing.
     */
    DialogInterface.OnDismissListener dismissListener;

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Stays null until setCustomContentView() runs.
     */
    View customView = null;

    public View getCustomView() {
        return this.customView;
    }

    /**
     * Inflates into the content container and stores the returned view; since a parent is given,
     * the returned view is that container, not the layout's own root.
     */
    public void setCustomContentView(int layoutId) {
        customView = View.inflate(mContext, layoutId, (ViewGroup) mRootView.findViewById(R.id.content_container));
    }

    /**
     * Looks up the title view on each call instead of caching it.
     */
    public void setTitle(String title) {
        TextView tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }

    /**
     * Hides the title with GONE so it takes no space in the layout.
     */
    public void setNoTitle() {
        mRootView.findViewById(R.id.tv_title).setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        TextView tvMessage = (TextView) mRootView.findViewById(R.id.tv_message);
        tvMessage.setText(message);
    }


    /**
     * Showing the button bar here is what makes both buttons appear; setNegativeButton() alone
     * leaves the bar hidden.
     */
    public void setPositiveButton(OnClickListener onClickListener) {
        mRightButtonListener = onClickListener;
        mButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the left button so the right button is the only one shown, with the given text and
     * listener.
     */
    public void setOnlyOneButton(String text, OnClickListener onClickListener) {
        mRightButtonListener = onClickListener;
        mTvLeftButton.setVisibility(View.GONE);
        mTvRightButton.setText(text);
        mButtonContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Changes only the label; the click behaviour comes from the listener set elsewhere.
     */
    public void setPositiveButtonText(String text) {
        mTvRightButton.setText(text);
    }

    /**
     * Stores the left-button listener without changing visibility; the bar becomes visible only
     * through setPositiveButton() or setOnlyOneButton().
     */
    public void setNegativeButton(OnClickListener onClickListener) {
        mLeftButtonListener = onClickListener;
    }

    public void setNegativeButtonText(String text) {
        mTvLeftButton.setText(text);
    }

    /**
     * Expects the EDIT_INPUT content layout, which supplies the et_input field.
     */
    public void setEditTextHint(String hint) {
        ((EditText) mRootView.findViewById(R.id.et_input)).setHint(hint);
    }

    /**
     * After setting the text, moves the cursor to the end so typing continues after the existing
     * content, e.g. "abc" puts the cursor at 3.
     */
    public void setEditText(String content) {
        ((EditText) mRootView.findViewById(R.id.et_input)).setText(content);
        // An empty or null string skips the selection call.
        if (!TextUtils.isEmpty(content)) {
            ((EditText) mRootView.findViewById(R.id.et_input)).setSelection(content.length());
        }
    }

    /**
     * Returns the current text at the moment of the call, so it is read after the user confirms.
     */
    public String getInput() {
        return ((EditText) mRootView.findViewById(R.id.et_input)).getText().toString();
    }

    public EditText getInputView() {
        return ((EditText) mRootView.findViewById(R.id.et_input));
    }

    /**
     * 单选列表对话框
     *
     * @param items       列表内容
     * @param checkedItem 选中哪项
     * @param clickListener 点击事件监听
     */
    public void setSingleChoiceItems(CharSequence[] items, int checkedItem, final OnItemClickListener clickListener) {
        // Uses the list view from the LIST content layout.
        ListView listView = (ListView) mRootView.findViewById(R.id.list_view);
        // The adapter receives the initially checked index and draws the check mark from it.
        final MaterialDialogListAdapter adapter = new MaterialDialogListAdapter(mContext, items, checkedItem);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller is told of the choice before the check mark moves and the dialog
                // closes.
                clickListener.onItemClick(parent, view, position, id);
                // Updates the checked index so the adapter redraws the mark on the newly clicked
                // row.
                adapter.setCheckedItem(position);
                adapter.notifyDataSetChanged();
                // Dismisses right after a choice, so the dialog never waits for an extra confirm
                // button.
                mDialog.dismiss();
            }
        });


    }

    /**
     * Fills the list view from the SIMPLE_MENU root layout with plain text items.
     */
    public void setSimpleMenu(String[] items, final OnItemClickListener clickListener) {
        ListView listView = (ListView) mRootView.findViewById(R.id.list_view);
        final MaterialDialogSimpleMenuAdapter adapter = new MaterialDialogSimpleMenuAdapter(mContext);
        // Arrays.asList gives a fixed-size list view of the array, so the adapter sees the same
        // items in the same order.
        adapter.setData(Arrays.asList(items));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Calls the caller first, then refreshes the list and closes the dialog.
                clickListener.onItemClick(parent, view, position, id);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();
            }
        });
    }

    /**
     * Lets the caller supply any adapter; the click listener may be null, in which case a click
     * only dismisses the dialog.
     */
    public void setCustomAdapter(BaseAdapter adapter, final int checkedItem, final AdapterView.OnItemClickListener clickListener) {
        ListView listView = (ListView) mRootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onItemClick(parent, view, position, id);
                }
                // Dismisses on every item click whether or not a listener was given.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Shows a grid of the given column count, centred within the content container.
     */
    public void setGridViewAdapter(BaseAdapter adapter, int numColoumns, final AdapterView.OnItemClickListener clickListener) {
        GridView gridview = (GridView) mRootView.findViewById(R.id.grid_view);
        // The cast needs the grid's layout params to be FrameLayout params, as given when its
        // parent is a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gridview.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        gridview.setLayoutParams(lp);
        // The column count decides how many items sit on one row; for instance 10 items in 4
        // columns give three rows.
        gridview.setNumColumns(numColoumns);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onItemClick(parent, view, position, id);
                }
                // As with the list variants, any item click closes the dialog after the optional
                // listener runs.
                mDialog.dismiss();
            }
        });
    }


    /**
     * Attaches the deferred listeners, shows the dialog, and for EDIT_INPUT opens the keyboard.
     */
    public void show() {
        if (dismissListener != null) {
            mDialog.setOnDismissListener(dismissListener);
        }

        // The null checks cover SIMPLE_MENU, whose layout has no buttons.
        if (mTvRightButton != null) {
            // Each button runs its listener if one is set and then always dismisses the dialog.
            mTvRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRightButtonListener != null) {
                        mRightButtonListener.onClick();
                    }
                    mDialog.dismiss();
                }
            });
        }
        if (mTvLeftButton != null) {
            mTvLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLeftButtonListener != null) {
                        mLeftButtonListener.onClick();
                    }
                    mDialog.dismiss();
                }
            });
        }
        // Showing happens after the handlers are attached so no click can reach a button without
        // one.
        mDialog.show();
        // Only EDIT_INPUT dialogs request the keyboard.
        if (type == Type.EDIT_INPUT) {
            // Waits 200 ms after show() before asking for the keyboard on the input field, so the
            // dialog window is on screen when the request is made.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showKeyBoard(mContext, mRootView.findViewById(R.id.et_input));
                }
            }, 200);
        }
    }

    /**
     * Returns false when no dialog exists and otherwise reports the dialog's own state.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Closes the dialog and fires the dismiss listener if show() attached one.
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Button callback without arguments; the caller reads dialog state such as getInput() itself.
     */
    public interface OnClickListener {
        void onClick();

    }

    /**
     * Same signature as the platform item listener, so calls can be forwarded to it unchanged.
     */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
