/*
 * Bottom sheet dialog that inflates the space-chooser layout through AbstractBottomSheetDialog's
 * getLayoutId hook; its bind and view-creation hooks do nothing here.
 */
package com.bratelin.ui.activity.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.bratelin.R;
import com.bratelin.view.AbstractBottomSheetDialog;

public class ChoseTableBottomSheetDialog extends AbstractBottomSheetDialog {
    public ChoseTableBottomSheetDialog(@NonNull Context context) {
      super(context);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_chose_space;
    }

    @Override
    protected void OnBindData() {

    }

    @Override
    protected void onCreateView(View view) {

    }
}
