/*
 * Edits an attachment field as a list of file rows. show() inflates the layout, and addField
 * builds one row per FileValue: an icon chosen from the file name's mime type, the title, a clear
 * button, progress overlays and a retry button. It also adds an "add" row when the field is
 * editable. Rows carry tags "attachmentN" and "clearN", where N is the value index, and onClick
 * parses those tags back into indices. Upload status and progress are applied through view holders
 * keyed by file id. The add row opens a bottom sheet, whose callbacks launch a picker and tell the
 * listener which field is being edited.
 */
package com.bratelin.view.fieldviewedit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.filelib.ui.FileLibActivity;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.tools.TouchExpand;
import com.bratelin.ui.activity.AttachDetailActivity;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.dialog.ChoseFileUploadBottomSheetDialog;
import com.bratelin.view.RoundProgressBar;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.File;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.FileField;
import com.jalsalio.sdk.domain.field.value.FileValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AttachFieldViewImpl extends AbstractFieldView implements ChoseFileUploadBottomSheetDialog.OnPickFileListener
{
    private static final String TAG = "AttachFieldViewImpl";
    
    private LinearLayout mCategoryLayout;
    
    /**
     * Keyed by file id so status and progress calls can find a row from a FileValue. The
     * LinkedHashMap keeps row order. Two values with the same file id share one key, and the later
     * row wins.
     */
    LinkedHashMap<Long, FileFieldViewHolder> mFileFieldViewHolderMap;
    
    private ItemFieldCreator.OnFileEditListener mOnFileEditListener;
    
    /**
     * Only stored and returned through isUploading/setUploading.
     */
    private boolean isUploading = false;
    
    public AttachFieldViewImpl(ItemEditActivity context, LinearLayout mainLayout, Field field, int tableId)
    {
        super(context, mainLayout, field, tableId);
    }
    
    public void setOnFileEditListener(ItemFieldCreator.OnFileEditListener onFileEditListener)
    {
        this.mOnFileEditListener = onFileEditListener;
    }
    
    @Override
    public AbstractFieldView.Type getType()
    {
        return Type.attachment;
    }
    
    @Override
    public Object getValue()
    {
        // Returns null rather than an empty list when there are no values. Otherwise it returns
        // the file ids in value order.
        ArrayList<Long> list = null;
        if (mField.valuesCount() > 0)
        {
            list = new ArrayList<Long>();
            for (int i = 0; i < mField.valuesCount(); i++)
            {
                FileValue fileValue = (FileValue)mField.getValue(i);
                long fileId = fileValue.getFileId();
                list.add(Long.valueOf(fileId));
            }
        }
        return list;
    }
    
    @Override
    public void show()
    {
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_attachment_edit, null);
        // The view must be added and findTitleAndAlertView called before setLeftTitle, setLastLine
        // and setFieldAlert, which use the views it finds. mSeparatorLine is assigned before
        // setLastLine for the same reason.
        mMainLayout.addView(mMainView);
        findTitleAndAlertView();
        mLeftTitle = (TextView)mMainView.findViewById(R.id.left_title);
        
        mCategoryLayout = (LinearLayout)mMainView.findViewById(R.id.attachment);
        mSeparatorLine = mMainView.findViewById(R.id.line);
        addField();
        if (!TextUtils.isEmpty(mField.getDescription()))
        {
            mExplain.setText(mField.getDescription());
        }
        else
        {
            mExplain.setVisibility(View.GONE);
        }
        setLeftTitle();
        setLastLine();
        setFieldAlert();
    }
    
    private void addField()
    {
        int count = mField.valuesCount();
        mCategoryLayout.setVisibility(View.VISIBLE);
        // Each call installs a new holder map, so holders from the previous build are dropped.
        mFileFieldViewHolderMap = new LinkedHashMap<Long, FileFieldViewHolder>(count);
        int i;
        for (i = 0; i < count; i++)
        {
            final FileValue fileValue = (FileValue)mField.getValue(i);
            final FileFieldViewHolder viewHolder = new FileFieldViewHolder();
            LinearLayout view = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.field_attachment_item_edit, null);
            ImageView itemIcon = (ImageView)view.findViewById(R.id.app_icon);
            itemIcon.setImageResource(File.Type.mimeTypeOf(fileValue.getName()).drawableResId);
            CommonIconTextView itemArrow = (CommonIconTextView)view.findViewById(R.id.clear);
            viewHolder.itemArrow = itemArrow;
            itemArrow.setOnClickListener(this);
            // The index i is encoded in the tag. onClick strips the 5-character "clear" prefix to
            // get it back, so "clear2" resolves to the value stored under "attachment2".
            String clearKey = "clear" + i;
            itemArrow.setTag(clearKey);
            // Enlarges the clear icon's touch area through its parent view.
            TouchExpand.expandTouchArea((View)itemArrow.getParent(), itemArrow);
            TextView itemTitle = (TextView)view.findViewById(R.id.title);
            itemTitle.setText(fileValue.getName());
            view.setOnClickListener(this);
            String key = "attachment" + i;
            view.setTag(key);
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            viewHolder.progressBar = progressBar;
            RoundProgressBar roundProgressBar = (RoundProgressBar)view.findViewById(R.id.roundProgressBar);
            viewHolder.roundProgressBar = roundProgressBar;
            View progressLayer = view.findViewById(R.id.fl_progress_layer);
            viewHolder.progressLayer = progressLayer;
            ImageButton retryButton = (ImageButton)view.findViewById(R.id.imgBtn_retry);
            // The listener captures this row's FileValue object rather than its index, so retry
            // still refers to that value if the rows shift.
            retryButton.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    if (mOnFileEditListener != null)
                    {
                        mOnFileEditListener.onRetryViewClick(fileValue);
                    }
                }
            });
            viewHolder.retryBtn = retryButton;
            mViewField.put(key, fileValue);
            viewHolder.icon = itemIcon;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the last row has no bottom margin. For example, with count 3, rows 0 and 1 get
            // an mUpSpace gap below them and row 2 gets none.
            if (i == (count - 1))
            {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            else
            {
                layoutParams.setMargins(0, 0, 0, mUpSpace);
            } 
            mCategoryLayout.addView(view, layoutParams);
            
            mFileFieldViewHolderMap.put(Long.valueOf(fileValue.getFileId()), viewHolder);
        }
        if (isEditable())
        {
            String tag;
            RelativeLayout addView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.field_add_edit, null);
            tag = "add";
            addView.setTag(tag);
            addView.setOnClickListener(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The add row gets a top gap only when file rows sit above it.
            if (count == 0)
            {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            else
            {
                layoutParams.setMargins(0, mUpSpace, 0, 0);
            }
            mCategoryLayout.addView(addView, layoutParams);
        }
        else
        {
            // After the loop i equals count, so this hides the whole container when the field is
            // not editable and has no files.
            if (i == 0)
            {
                mCategoryLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 更新文件状态
     * 
     * @param fileValue
     * @param status
     */
    public void updateFileStatus(FileValue fileValue, int status)
    {
        // The status is stored on the value even when no row exists for its file id. The early
        // return then skips only the view changes.
        fileValue.setStatus(status);
        FileFieldViewHolder viewHolder = mFileFieldViewHolderMap.get(Long.valueOf(fileValue.getFileId()));
        if (viewHolder == null)
        {
            return;
        }
        switch (status)
        {
            // A failed upload keeps the overlay visible and shows the retry and clear buttons, so
            // the user can retry or remove the file.
            case FileValue.STATUS_UPLOAD_FAILED:
                
                viewHolder.progressLayer.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.roundProgressBar.setVisibility(View.GONE);
                viewHolder.itemArrow.setVisibility(View.VISIBLE);
                viewHolder.retryBtn.setVisibility(View.VISIBLE);
                
                break;
            // Before the upload starts, the indeterminate bar is shown and the retry and clear
            // buttons are hidden.
            case FileValue.STATUS_UPLOAD_PREPARED:
                
                viewHolder.progressLayer.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.roundProgressBar.setVisibility(View.GONE);
                viewHolder.retryBtn.setVisibility(View.GONE);
                viewHolder.itemArrow.setVisibility(View.GONE);
                break;
            // While uploading, the round bar replaces the indeterminate one, and
            // updateFileProgress sets its value.
            case FileValue.STATUS_UPLOAD_PROGRESSING:
                
                viewHolder.progressLayer.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.roundProgressBar.setVisibility(View.VISIBLE);
                viewHolder.retryBtn.setVisibility(View.GONE);
                viewHolder.itemArrow.setVisibility(View.GONE);
                break;
            // In the normal and succeeded states, only the overlay is hidden and the clear button
            // shown. The other views' visibility is left unchanged.
            case FileValue.STATUS_NORMAL:
                
                viewHolder.progressLayer.setVisibility(View.GONE);
                viewHolder.itemArrow.setVisibility(View.VISIBLE);
                break;
            case FileValue.STATUS_UPLOAD_SUCCEED:
                
                viewHolder.progressLayer.setVisibility(View.GONE);
                viewHolder.itemArrow.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    
    public void updateFileProgress(FileValue fileValue, int progress)
    {
        FileFieldViewHolder viewHolder = mFileFieldViewHolderMap.get(Long.valueOf(fileValue.getFileId()));
        // Progress for a file without a row, or a row lacking the round bar, is ignored.
        if (viewHolder == null || viewHolder.roundProgressBar == null)
        {
            return;
        }
        viewHolder.roundProgressBar.setProgress(progress);
    }
    
    @Override
    public void update(Field field)
    {
        // Sets the new field, then clears the row views, tag map and holder map before rebuilding,
        // so no stale tag or file id is left behind.
        super.update(field);
        mHasChanged = true;
        mCategoryLayout.removeAllViews();
        mViewField.clear();
        mFileFieldViewHolderMap.clear();
        addField();
    }
    
    @Override
    public void onClick(View v)
    {
        // Every clickable view here has a String tag. The "add" row's tag matches neither prefix
        // and falls through to the last branch.
        String tag = (String)v.getTag();
        if (tag.startsWith("attachment"))
        {
            // Strips the 10-character "attachment" prefix, so "attachment3" gives index 3 into
            // mField's values.
            int index = Integer.parseInt(tag.substring(10));
            FileValue fileValue = (FileValue)mField.getValue(index);
            LogUtil.d(TAG, "onClick: status = " + fileValue.getStatus());
            // Only a successfully uploaded file opens its detail screen, with request code 100.
            // Taps on files in any other state do nothing.
            if (fileValue.getStatus() == FileValue.STATUS_UPLOAD_SUCCEED)
            {
                Intent intent = new Intent(mContext, AttachDetailActivity.class);
                intent.putExtra("fileValue", fileValue);
                intent.putExtra("fieldValue", mField);
                mContext.startActivityForResult(intent, 100);
            }
        }
        else if (tag.startsWith("clear"))
        {
            if (!isEditable())
            {
                ToastUtil.showToast(mContext, mContext.getString(R.string.no_authority_update_field), Toast.LENGTH_SHORT);
            }
            else
            {
                // Gets the value through the matching "attachmentN" tag. It removes the value and
                // rebuilds every row, so the indices in the tags are renumbered, then notifies the
                // listener.
                FileValue fileValue = (FileValue)mViewField.get("attachment" + tag.substring(5));
                mField.removeValue(fileValue);
                mCategoryLayout.removeAllViews();
                mViewField.clear();
                addField();
                mHasChanged = true;
                
                mOnFileEditListener.onRemove(fileValue);
            }
        }
        else
        {
            if (!isEditable())
            {
                ToastUtil.showToast(mContext, mContext.getString(R.string.no_authority_update_field), Toast.LENGTH_SHORT);
                return;
            }
            // Opening the bottom sheet is also refused when the field is not editable. Its choices
            // come back through onOtherAppViewClick and onFileLibViewClick.
            ChoseFileUploadBottomSheetDialog dialog = new ChoseFileUploadBottomSheetDialog(mContext);
            dialog.show(mContext.getSupportFragmentManager(), "ChoseFileUploadBottomSheetDialog");
            dialog.setOnPickFileListener(this);
        }
    }
    
    public boolean isUploading()
    {
        return this.isUploading;
    }
    
    public void setUploading(boolean uploading)
    {
        this.isUploading = uploading;
    }
    
    class FileFieldViewHolder
    {
        
        CommonIconTextView itemArrow;
        
        View progressLayer;
        
        RoundProgressBar roundProgressBar;
        
        ProgressBar progressBar;
        
        ImageButton retryBtn;
        
        View icon;
    }
    
    /**
     * 获取文件
     */
    protected void takeFiles()
    {
        try
        {
            // Builds a generic GET_CONTENT request for any openable file. If a second pick action
            // resolves on the device, the chooser is built on it with the generic request as an
            // extra initial choice. Otherwise the chooser wraps only the generic request.
            String type = "*/*";
            String titleStr = "选择一个文件上传";
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.setType(type);
            target.addCategory(Intent.CATEGORY_OPENABLE);
            
            Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            sIntent.putExtra("CONTENT_TYPE", type);
            sIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Intent intent;
            if (mContext.getPackageManager().resolveActivity(sIntent, 0) != null)
            {
                intent = Intent.createChooser(sIntent, titleStr);
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {target});
            }
            else
            {
                intent = Intent.createChooser(target, titleStr);
            }
            // The result is returned to the activity under ITEM_FIELD_ATTACHMENT_REQUEST. The
            // listener is told which field is editing only after the launch succeeds. An
            // ActivityNotFoundException skips that call and only prints the stack trace.
            mContext.startActivityForResult(intent, ItemActivity.ITEM_FIELD_ATTACHMENT_REQUEST);
            mOnFileEditListener.editing((FileField)mField);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
    // 选择从其他APP获取文件的回调
    @Override
    public void onOtherAppViewClick()
    {
        takeFiles();
    }
    
    // 选择从文件库获取文件的回调
    @Override
    public void onFileLibViewClick()
    {
        // Launches the file library for selection and then marks this field as the one being
        // edited, as takeFiles does.
        FileLibActivity.startForSelectFile(mContext);
        mOnFileEditListener.editing((FileField)mField);
    }
    
}
