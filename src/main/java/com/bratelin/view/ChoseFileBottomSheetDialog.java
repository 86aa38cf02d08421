/*
 * Bottom sheet fragment that offers four ways to add a file and routes the tapped choice to an
 * OnPickFileListener. It gives its base class a layout id and a view-setup hook that titles the
 * sheet and registers itself as click handler for all four item containers; the data-binding hook
 * is left empty. Each tap dismisses the sheet, then dispatches on the tapped view's id.
 */
package com.bratelin.view;

import android.content.Context;
import android.view.View;

import com.bratelin.R;
import com.bratelin.tools.AndroidOpenFileUtil;

public class ChoseFileBottomSheetDialog extends AbstractBottomSheetDialogFragment implements View.OnClickListener {
    public interface OnPickFileListener {
        void onTakePhotoClick();
        void onGalleryClick();
        void onRecordClick();
    }

    private View mTakePhotoView;
    private View mGalleryView;
    private View mRecordView;
    private View mOtherView;

    private OnPickFileListener onPickFileListener;

    public ChoseFileBottomSheetDialog(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_sheet_chose_file;
    }

    @Override
    protected void onCreateView(View view) {
        initToolbarTitle(view, getResources().getString(R.string.title_dialog_add_file));

        this.mTakePhotoView = view.findViewById(R.id.item_container_take_photo);
        this.mGalleryView = view.findViewById(R.id.item_container_gallery);
        this.mRecordView = view.findViewById(R.id.item_container_record);
        this.mOtherView = view.findViewById(R.id.item_container_system);

        mTakePhotoView.setOnClickListener(this);
        mGalleryView.setOnClickListener(this);
        mRecordView.setOnClickListener(this);
        mOtherView.setOnClickListener(this);
    }

    @Override
    protected void OnBindData() {

    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the sheet closes on every tap, even when no listener is set.
        this.dismiss();
        // All four branches run only when a listener is registered, including the system file
        // chooser, which does not call the listener.
        if ( onPickFileListener != null ) {
            switch (v.getId()) {
                case R.id.item_container_take_photo:
                    onPickFileListener.onTakePhotoClick();
                    break;
                case R.id.item_container_gallery:
                    onPickFileListener.onGalleryClick();
                    break;
                case R.id.item_container_record:
                    onPickFileListener.onRecordClick();
                    break;
                case R.id.item_container_system:
                    // The fragment's context is handed to AndroidOpenFileUtil, which opens the
                    // file chooser from it.
                    Context context = this.getContext();
                    AndroidOpenFileUtil.showFileChooser(context);
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnPickFileListener(OnPickFileListener onPickFileListener) {
        this.onPickFileListener = onPickFileListener;
    }
}
