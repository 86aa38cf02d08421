/*
 * Binds file records into list rows and tracks the selection as adapter positions in
 * selectedFileIndexList. Each row shows the name, highlighted by keyword in search mode, and the
 * creation time, with a duration added for audio and video. It also shows the size, a type icon or
 * thumbnail, and a selected background when its position is in the list. Callers toggle rows with
 * setSelected or bulk-select with setSelectAll, then read the selection as files or paths, or
 * delete it; edit mode gates listener callbacks and select mode rejects empty files.
 */
package com.bratelin.filelib.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.filelib.util.MediaUtil;
import com.bratelin.tools.GetFileSize;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.domain.File;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileLibListAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
    /**
     * Holds adapter positions, not file ids, in the order they were selected; any change to the
     * data that does not also clear this list leaves indexes pointing at other rows.
     */
    private List<Integer> selectedFileIndexList = new ArrayList<>();
    private boolean isSelectAll;
    private OnFileSelectListener onFileSelectListener;
    private boolean inEditMode = false;
    private boolean inSelectMode = false;
    private boolean isSearchMode = false;
    private String keyword;


    public FileLibListAdapter(int layoutResId) {
        super(R.layout.adapter_item_file_lib_list);
    }

    public boolean isInSelectMode() {
        return inSelectMode;
    }

    public void setInSelectMode(boolean inSelectMode) {
        this.inSelectMode = inSelectMode;
    }

    /**
     * Entering or leaving edit mode always drops the old selection; on entry a selectPosition
     * other than -1 becomes the only selected row, e.g. a long-press at 3 gives [3].
     */
    public void setInEditMode(boolean inEditMode, int selectPosition) {
        this.inEditMode = inEditMode;
        selectedFileIndexList.clear();
        if (inEditMode) {
            if (selectPosition != -1) {
                selectedFileIndexList.add(selectPosition);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True adds every position from 0 to getItemCount()-1 that is missing, without duplicating any
     * already there; false clears everything.
     */
    public void setSelectAll(boolean selectAll) {
        isSelectAll = selectAll;
        if (isSelectAll) {
            for (int i = 0; i < getItemCount(); ++i) {
                if (!selectedFileIndexList.contains(i)) {
                    selectedFileIndexList.add(i);
                }
            }
        } else {
            selectedFileIndexList.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    protected void convert(BaseViewHolder helper, File item) {
        int pos = helper.getAdapterPosition();

        if (isSearchMode) {
            SpannableStringBuilder builder = HBUtils.getHighlightBuilder(item.getName(), keyword, mContext.getResources().getColor(R.color.highlight_search_color));
            helper.setText(R.id.tv_file_name, builder);

        } else {
            helper.setText(R.id.tv_file_name, item.getName());
        }

        // Audio and video rows append a formatted duration after four spaces; other types show
        // only the creation time.
        if (item.getType() == File.Type.VIDEO || item.getType() == File.Type.AUDIO) {
            helper.setText(R.id.tv_time, item.getCreatedOn() + "    " + mContext.getString(R.string.media_duration_args, MediaUtil.formatDuration(item.getDuration())));
        } else {
            helper.setText(R.id.tv_time, item.getCreatedOn());
        }
        helper.setText(R.id.tv_file_size, GetFileSize.formatFileSize(item.getSize().intValue()));
        // The background is set in both branches because a recycled row view keeps whatever
        // background it last had.
        if (selectedFileIndexList.contains(helper.getAdapterPosition())) {
            helper.getConvertView().setBackgroundResource(R.drawable.bg_rectangle_file_selected);

        } else {
            helper.getConvertView().setBackgroundResource(R.drawable.bg_selector_white_to_gray);
        }
        LogUtil.d(TAG, "convert: selcteitem  position =" + pos);
        SimpleDraweeView draweeView = helper.getView(R.id.icon);

        File.Type type = item.getType();
        if (type == File.Type.VIDEO) {
            helper.setVisible(R.id.iv_play, true);
        } else {
            helper.setVisible(R.id.iv_play, false);
        }
        // Images load from their local path as a file URI, videos get a decoded thumbnail bitmap,
        // and every other listed type shows the drawable resource tied to its type; all use a
        // square aspect ratio.
        switch (type) {
            case IMAGE:
                draweeView.setImageURI(Uri.parse("file://" + item.getSourceLink()));
                draweeView.setAspectRatio(1.0f);
                break;
            case VIDEO:
                Bitmap thumb = MediaUtil.getVideoThumbnail(item.getSourceLink(), 100, 100, 2);
                draweeView.setImageBitmap(thumb);
                draweeView.setAspectRatio(1.0f);
                break;
            case OTHER:
            case PDF:
            case PPT:
            case TXT:
            case WORD:
            case XLSX:
            case XML:
            case ZIP:
            case AUDIO:

                draweeView.setImageURI(Uri.parse("res://drawable/" + type.drawableResId));
                draweeView.setAspectRatio(1.0f);
                break;
        }

    }

    /**
     * Toggles one position. A selected row is removed by value, hence the Integer cast, since
     * remove(int) would drop by list index instead. An unselected row is added unless select mode
     * is on and its size is zero; then a toast is shown and nothing changes, with no listener call
     * and no refresh.
     */
    public void setSelected(int position) {
        boolean isSelectItem = selectedFileIndexList.contains(position);
        if (isSelectItem) {
            selectedFileIndexList.remove((Integer) position);
        } else {
            File item = getItem(position);
            if (inSelectMode && item.getSize().intValue() == 0) {
                LogUtil.d(TAG, "onCheckedChanged: file Size = " + item.getSize());
                Toast.makeText(mContext, R.string.invalid_file, Toast.LENGTH_SHORT).show();
                return;
            }
            selectedFileIndexList.add(position);
        }

        // The listener only hears about changes in edit mode and gets the count after the toggle,
        // e.g. 2 when one of three selected rows is deselected.
        if (onFileSelectListener != null && inEditMode) {
            onFileSelectListener.onFileSelected(getItem(position), position, selectedFileIndexList.size());
        }

        notifyItemChanged(position);
    }

    public void setOnFileSelectListener(OnFileSelectListener onFileSelectListener) {
        this.onFileSelectListener = onFileSelectListener;
    }

    public void deleteSelectedItem() {
        LogUtil.d(TAG, "deleteSelectedItem: selectedFileIndexList =" + selectedFileIndexList.toString());
        // When every row is selected, the data is replaced with null in one step instead of
        // removing items one by one; either way the selection is emptied afterwards.
        if (selectedFileIndexList.size() == getItemCount()) {
            selectedFileIndexList.clear();
            setNewData(null);
            notifyDataSetChanged();
        } else {
            // remove from the highest index down so earlier removals don't shift later ones
            Collections.sort(selectedFileIndexList, Collections.reverseOrder());
            for (Integer index : selectedFileIndexList) {
                remove((int) index);
            }
            selectedFileIndexList.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * Paths come out in selection order, not row order, and getItem is called per index, so every
     * stored index must still be valid for the current data.
     */
    public List<String> getSelectedFilePathList() {
        List<String> selectedItemList = new ArrayList<String>(selectedFileIndexList.size());
        for (Integer index : selectedFileIndexList) {
            selectedItemList.add(getItem(index).getSourceLink());
            LogUtil.d(TAG, "getSelectedFilePathList: =" + getItem(index).getSourceLink());
        }
        return selectedItemList;
    }

    public ArrayList<File> getSelectedFileList() {
        ArrayList<File> selectedItemList = new ArrayList<>(selectedFileIndexList.size());
        for (Integer index : selectedFileIndexList) {
            selectedItemList.add(getItem(index));
        }
        return selectedItemList;
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchMode(boolean searchMode) {
        this.isSearchMode = searchMode;
    }

    public int getSelectItemCount() {
        return selectedFileIndexList.size();
    }


    public interface OnFileSelectListener {
        void onFileSelected(File file, int position, int selectedCount);
    }
}
