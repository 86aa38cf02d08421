/*
 * Bottom sheet dialog that lets the user pick one of four file types and reports the choice as a
 * File.Type through OnFileTypeSelectListener. Its view-setup hook looks up the four text views
 * from its layout and registers the dialog itself as their click listener; the data-binding hook
 * is empty. A tap dismisses the dialog, then maps the tapped view's id to a type.
 */
package com.bratelin.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.jalsalio.sdk.domain.File;

public class ChoseFileTypeBottomSheetDialog extends AbstractBottomSheetDialog implements View.OnClickListener {
    public interface OnFileTypeSelectListener {
        void onFileTypeSelect(File.Type type);
    }

    /**
     * onClick maps each of these views to one type: text to TXT, image to IMAGE, audio to AUDIO
     * and video to VIDEO.
     */
    private TextView mFileTypeText;
    private TextView mFileTypeImage;
    private TextView mFileTypeAudio;
    private TextView mFileTypeVideo;

    private OnFileTypeSelectListener onFileTypeSelectListener;

    public ChoseFileTypeBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_sheet_chose_file_type;
    }

    @Override
    protected void onCreateView(View view) {
        this.mFileTypeText = (TextView) view.findViewById(R.id.file_type_text);
        this.mFileTypeImage = (TextView) view.findViewById(R.id.file_type_image);
        this.mFileTypeAudio = (TextView) view.findViewById(R.id.file_type_audio);
        this.mFileTypeVideo = (TextView) view.findViewById(R.id.file_type_video);
        mFileTypeText.setOnClickListener(this);
        mFileTypeImage.setOnClickListener(this);
        mFileTypeAudio.setOnClickListener(this);
        mFileTypeVideo.setOnClickListener(this);

    }

    @Override
    protected void OnBindData() {

    }

    @Override
    public void onClick(View v) {
        // Dismissing before the null check closes the dialog on every tap; with no listener set,
        // the selection is dropped.
        this.dismiss();
        if ( onFileTypeSelectListener!= null ) {
            switch (v.getId()) {
                case R.id.file_type_text:
                    onFileTypeSelectListener.onFileTypeSelect(File.Type.TXT);
                    break;
                case R.id.file_type_audio:
                    onFileTypeSelectListener.onFileTypeSelect(File.Type.AUDIO);
                    break;
                case R.id.file_type_image:
                    onFileTypeSelectListener.onFileTypeSelect(File.Type.IMAGE);
                    break;
                case R.id.file_type_video:
                    onFileTypeSelectListener.onFileTypeSelect(File.Type.VIDEO);
                    break;
                // Ids other than the four registered views fall through without a callback.
                default:
                    break;
            }
        }
    }

    public void setOnFileTypeSelectListener(OnFileTypeSelectListener onFileTypeSelectListener) {
        this.onFileTypeSelectListener = onFileTypeSelectListener;
    }
}
