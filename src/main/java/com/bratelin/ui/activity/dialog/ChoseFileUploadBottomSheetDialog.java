/*
 * A bottom sheet offering two sources for a file upload: the file library or another app.
 * onCreateView sets the title and wires both rows to this dialog's click handler. onClick
 * dismisses the sheet and then reports which row was tapped to the OnPickFileListener.
 */
package com.bratelin.ui.activity.dialog;

import android.content.Context;
import android.view.View;

import com.bratelin.R;
import com.bratelin.view.AbstractBottomSheetDialogFragment;

public class ChoseFileUploadBottomSheetDialog extends AbstractBottomSheetDialogFragment implements View.OnClickListener {


    private View otherApp;
    private View fileLibView;

    /**
     * This field is null until setOnPickFileListener is called, and onClick checks for that.
     */
    OnPickFileListener onPickFileListener;

    public ChoseFileUploadBottomSheetDialog(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_sheet_chose_file_to_upload;
    }

    @Override
    protected void onCreateView(View view) {
        initToolbarTitle(view, getResources().getString(R.string.title_dialog_add_file));
        fileLibView = view.findViewById(R.id.item_container_pick_from_file_lib);
        otherApp = view.findViewById(R.id.item_container_pick_from_system);
        // Both rows share one handler, and the clicked view's id selects the callback.
        fileLibView.setOnClickListener(ChoseFileUploadBottomSheetDialog.this);
        otherApp.setOnClickListener(ChoseFileUploadBottomSheetDialog.this);
    }

    @Override
    protected void OnBindData() {

    }

    @Override
    public void onClick(View v) {
        // The sheet closes on every click, even when no listener is set or the id matches neither
        // case.
        dismiss();
        if (onPickFileListener != null) {
            switch (v.getId()) {
                case R.id.item_container_pick_from_file_lib:
                    onPickFileListener.onFileLibViewClick();
                    break;
                case R.id.item_container_pick_from_system:
                    onPickFileListener.onOtherAppViewClick();
                    break;
            }
        }
    }

    public void setOnPickFileListener(OnPickFileListener onPickFileListener) {
        this.onPickFileListener = onPickFileListener;
    }

    /**
     * Exactly one of the two methods is called per tap, chosen by which row was clicked.
     */
    public interface OnPickFileListener {
        void onFileLibViewClick();

        void onOtherAppViewClick();
    }

}
