/*
 * Shows one image in a zoomable view, taking it from a copy saved on disk when one exists and
 * otherwise downloading the large version with xUtils and saving the result. `newInstance` puts
 * the `ImageValue` into the arguments. `onCreate` reads it back and sets up the loader,
 * `onCreateView` builds the view and its `PhotoViewAttacher`, and `onActivityCreated` then picks
 * the image source. The image view, attacher and progress bar are shared by the local path and the
 * download callback. Taps on the photo go to a listener that must be set through
 * `setToolDismissListener` before the user taps.
 */
package com.bratelin.photo.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.config.Config;
import com.bratelin.manager.ChatAttachmentManager;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.tools.BitmapUtils;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.ImagePagerActivity;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.jalsalio.sdk.domain.field.value.ImageValue;

import bratelin.api.file.FileAPI;
import bratelin.api.network.APIDataListener;
import bratelin.api.network.HBHttpResult;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * This fragment is for image detail
 */
public class ImageDetailFragment extends Fragment {
    /**
     * Key under which the attachment is kept in the fragment's arguments bundle.
     */
    private static final String CHATATTACHMENT = "chatAttachment";

    /**
     * Adds pinch-zoom and panning to `mImageView`, and must be told to update whenever the bitmap
     * changes.
     */
    private PhotoViewAttacher mAttacher;

    private ImageValue mAttachment;

    private ImageView mImageView;

    private com.lidroid.xutils.BitmapUtils bitmapUtil;

    private ToolBarDismssListener mToolBarDismissListener;

    private ProgressBar progressBar;

    /**
     * Storing the attachment in the arguments rather than in a field lets the framework rebuild
     * the fragment with the same image after re-creation.
     */
    public static ImageDetailFragment newInstance(final ImageValue attach) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putSerializable(CHATATTACHMENT, attach);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance reads its own attachment from its arguments.
        mAttachment = (ImageValue)getArguments().getSerializable(CHATATTACHMENT);
        // The second argument is the disk cache directory that xUtils uses for downloaded bitmaps.
        bitmapUtil = new com.lidroid.xutils.BitmapUtils(getActivity(), Config.SDCARD_DOWNLOAD_PATH);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView)v.findViewById(R.id.image);
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(final View view, final float x, final float y) {
                // There is no null check, so a listener must already be set when the first tap
                // arrives.
                mToolBarDismissListener.onToolBarDismiss();
            }
        });
        progressBar = (ProgressBar)v.findViewById(R.id.loading);
        // Stays hidden until `onActivityCreated` shows it for the duration of a load.
        progressBar.setVisibility(View.GONE);
        return v;
    }

    private APIDataListener apidataListener = new APIDataListener() {
        public void onResult(final HBHttpResult json) {

            // The server response is parsed into a fresh attachment, whose links are then merged
            // into the stored record.
            ChatAttachment atta = FileAPI.parsingJson(json.getContentString());
            final String path = Config.SDCARD_CACHE_FILE_PATH + HBUtils.stringToMD5(mAttachment.getFileId());
            final ChatAttachment attachment = ChatAttachmentManager.getInstance().getChatAttachmentByFileId(
                    mAttachment.getFileId());
            // If a record with this file id already exists, only its links and local path are
            // refreshed; otherwise the parsed attachment is saved as a new record.
            if (attachment != null) {
                attachment.setThumbnailLink(atta.getThumbnailLink());
                attachment.setPermalink(atta.getPermalink());
                attachment.setSourceLink(atta.getSourceLink());
                // The local path is the cache directory followed by the MD5 of the file id.
                attachment.setLocalLink(path);
                attachment.update();
            } else {
                ChatAttachmentManager.getInstance().saveAttacht(atta);
            }
            bitmapUtil.display(mImageView, mAttachment.getLink().getLarge(), loadcallback);

        }

        @Override
        public void onFailed(final HBException e) {
            if (e.getErrorCode() == 3000011) {

            }
            e.printStackTrace();
        };
    };

    /**
     * Only `onLoadCompleted` does any work here; the other callbacks defer to the base class.
     */
    private BitmapLoadCallBack<View> loadcallback = new BitmapLoadCallBack<View>() {

        @Override
        public void onLoadFailed(final View container, final String uri, final Drawable drawable) {
        }

        @Override
        public void onLoadStarted(final View container, final String uri, final BitmapDisplayConfig config) {
            super.onLoadStarted(container, uri, config);
        }

        @Override
        public void onLoading(final View container, final String uri, final BitmapDisplayConfig config,
                final long total,
                final long current) {
            super.onLoading(container, uri, config, total, current);
        }

        @Override
        public void onPreLoad(final View container, final String uri, final BitmapDisplayConfig config) {
            super.onPreLoad(container, uri, config);
        }

        @Override
        public void onLoadCompleted(final View container, final String uri, final Bitmap bmp,
                final BitmapDisplayConfig config,
                final BitmapLoadFrom from) {
            progressBar.setVisibility(View.GONE);
            mImageView.setImageBitmap(bmp);
            // The saved file is named from the file id looked up by URL, not from the URL itself.
            // This keeps it matching the extensionless name that `onActivityCreated` checks first.
            final String fileId = ImagePagerActivity.caches.get(uri);
            BitmapUtils.saveBitmap(Config.SDCARD_PICTURE_PATH + HBUtils.stringToMD5(fileId), bmp);
            // Makes the attacher recompute its scaling for the new bitmap; without it, zoom would
            // still be based on the previous image.
            mAttacher.update();
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each branch below either hides the bar at once or leaves it to `onLoadCompleted` once
        // the download finishes.
        progressBar.setVisibility(View.VISIBLE);
        // The name with a `.jpg` suffix is checked first and the bare name second. For example,
        // with file id `abc` the two candidates are the MD5 of `abc` plus `.jpg`, and the MD5 of
        // `abc` alone.
        final String oldPath = Config.SDCARD_PICTURE_PATH + HBUtils.stringToMD5(mAttachment.getFileId()) + ".jpg";
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            Bitmap bit = BitmapFactory.decodeFile(oldPath);
            progressBar.setVisibility(View.GONE);
            mImageView.setImageBitmap(bit);
            mAttacher.update();
        } else {
            // The bare name is the one `onLoadCompleted` writes after a download, so a second view
            // of the same image is served from disk.
            final String path = Config.SDCARD_PICTURE_PATH + HBUtils.stringToMD5(mAttachment.getFileId());
            File file = new File(path);
            if (file.exists()) {
                Bitmap bit = BitmapFactory.decodeFile(path);
                progressBar.setVisibility(View.GONE);
                mImageView.setImageBitmap(bit);
                mAttacher.update();
            } else {
                // 若本地不存在这个文件则发送请求
                bitmapUtil.display(mImageView, mAttachment.getLink().getLarge(), loadcallback);

            }
        }
    }

    /**
     * Should be called before the fragment is shown, because the tap handler uses the listener
     * without checking for null.
     */
    public void setToolDismissListener(final ToolBarDismssListener listener) {
        mToolBarDismissListener = listener;
    }

    /**
     * Lets the host react to a tap on the photo, such as showing or hiding its toolbar.
     */
    public interface ToolBarDismssListener {
        public void onToolBarDismiss();
    }
}
