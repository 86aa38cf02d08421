/*
 * Builds the picture list once in onCreate from a media-store query, then keeps the ticked paths
 * in mSelectedPaths, which the click handler and the grid adapter both read. Each tap toggles a
 * path, redraws the grid so its check marks follow the list, and rewrites the title with the count
 * and size. The OK menu action turns the list, in tap order, into attachments and finishes with
 * RESULT_OK. With nothing ticked it only shows a message and the screen stays open.
 */
package com.bratelin.photopicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.base.BaseActivity;
import com.bratelin.filelib.ui.FileLibActivity;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.photopicker.util.Constants;
import com.bratelin.photopicker.util.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures, newest first, in a grid. Up to Constants.MAX_IMAGE_UPLOAD_LIMIT_COUNT can
 * be ticked; OK returns them as ChatAttachments (local path, name, size) under
 * "EXTRA_KEY_ATTACHMENTS".
 */
public class MultiSelectImageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_KEY_ATTACHMENTS = "EXTRA_KEY_ATTACHMENTS";

    /**
     * Ticked paths in the order they were tapped, and the result keeps this order. A path is held
     * at most once, since a tap on a listed path removes it.
     */
    private final ArrayList<String> mSelectedPaths = new ArrayList<>();
    private ImageGridAdapter mAdapter;

    public static void start(Activity activity) {
        // The result comes back to the caller under FileLibActivity.REQ_CODE_FILE_LIB rather than
        // a request code of its own.
        activity.startActivityForResult(new Intent(activity, MultiSelectImageActivity.class), FileLibActivity.REQ_CODE_FILE_LIB);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_multi_select_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.gallery);
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        mAdapter = new ImageGridAdapter();
        // The query runs once, on the main thread, so pictures added later appear only when the
        // screen is opened again.
        mAdapter.setData(queryImagePaths());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
    }

    private List<String> queryImagePaths() {
        List<String> paths = new ArrayList<>();
        // Only the DATA column (the file path) is asked for, so column 0 below is that path, and
        // DATE_ADDED DESC puts the newest picture first. A null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mAdapter.getItem(position);
        if (mSelectedPaths.contains(path)) {
            mSelectedPaths.remove(path);
        } else if (mSelectedPaths.size() < Constants.MAX_IMAGE_UPLOAD_LIMIT_COUNT) {
            mSelectedPaths.add(path);
        }
        // Redraws every cell, so each check mark again matches mSelectedPaths.
        mAdapter.notifyDataSetChanged();
        // With no picture ticked, the title is just the gallery name. With 3 ticked it is the
        // name, then "3/" and the limit, then in brackets the size FileUtils.getFormatFileSize
        // gives for the list.
        setTitle(mSelectedPaths.isEmpty() ? getString(R.string.gallery) : getString(R.string.gallery) + " "
                + mSelectedPaths.size() + "/" + Constants.MAX_IMAGE_UPLOAD_LIMIT_COUNT + " (" + FileUtils.getFormatFileSize(mSelectedPaths) + ")");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            // OK with nothing ticked sets no result and does not finish.
            if (mSelectedPaths.isEmpty()) {
                show(R.string.no_file_selected);
                return true;
            }
            ArrayList<ChatAttachment> attachments = new ArrayList<>(mSelectedPaths.size());
            for (String path : mSelectedPaths) {
                File file = new File(path);
                ChatAttachment attachment = new ChatAttachment();
                attachment.setLocalLink(path);
                attachment.setName(file.getName());
                // File.length() is a long and is narrowed to int here; it is 0 for a file that no
                // longer exists.
                attachment.setSize((int) file.length());
                attachments.add(attachment);
            }
            // Callers read the list back under EXTRA_KEY_ATTACHMENTS.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_KEY_ATTACHMENTS, attachments));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Grid cells over the queried paths; each bind reads the enclosing activity's mSelectedPaths
     * directly.
     */
    private class ImageGridAdapter extends CommonAdapter<String> {

        ImageGridAdapter() {
            super(MultiSelectImageActivity.this);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.adapter_item_multi_select_image;
        }

        @Override
        public void convertView(ViewHolder helper, String path, int position) {
            SimpleDraweeView image = (SimpleDraweeView) helper.getView(R.id.sdv_image);
            // Asks for a square thumbnail, THUMBNAIL_WIDTH on each side, decoded from the local
            // file instead of the full picture. Passing the old controller lets a recycled cell
            // reuse it rather than build a new one.
            image.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                            .setResizeOptions(new ResizeOptions(Constants.THUMBNAIL_WIDTH, Constants.THUMBNAIL_WIDTH)).build())
                    .setOldController(image.getController())
                    .build());
            // The check mark is set on every bind, both shown and hidden, because recycled cells
            // may still carry another path's state.
            helper.setVisible(R.id.tv_check, mSelectedPaths.contains(path));
        }
    }
}
