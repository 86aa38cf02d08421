/*
 * Shows the images of an ImageField in a grid, lets the user add them by camera or gallery, delete
 * them or retry failed uploads, and returns the edited field to the caller. onCreate turns each
 * non-null field value into a ChatAttachment held in attachs and registered with
 * ChatAttachmentManager, and the adapter renders that same list. handlePhoto marks a picked image
 * LOADING and queues an upload on APIQueue. The upload callbacks update the stored attachment and
 * post to a main-looper handler so the grid redraws on the UI thread. onClickRightEvent refuses to
 * finish while any attachment is LOADING. Otherwise it rebuilds the field's values from attachs in
 * list order and returns them as the RESULT_OK extra "fieldUpdate".
 */
package com.bratelin.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.GalleryAdapter;
import com.bratelin.config.Config;
import com.bratelin.manager.ChatAttachmentManager;
import com.bratelin.manager.listener.OnItemChildClickListener;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.network.APIQueue;
import com.bratelin.tools.FileUtils;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.HBToast;
import com.jalsalio.sdk.domain.field.ImageField;
import com.jalsalio.sdk.domain.field.value.ImageValue;

import bratelin.api.file.FileResult;
import bratelin.api.file.UploadFile;

import java.util.ArrayList;

public class GalleryActivity extends TakePhotoActivity implements OnItemChildClickListener {

    public static final String PARAMS_IMAGES_KEY      = "images";
    public static final String INTENT_PARAMS_ISCREATE_KEY = "isCreate";

    public static int          IMAGE_REQUEST          = 500;

    private GalleryAdapter     adapter;

    private GridView           mGridView;

    /**
     * Attachments shown in the grid, in display order. The adapter is given this same list in
     * initView, so changes here followed by notifyDataSetChanged refresh the grid, and
     * onClickRightEvent writes them back to the field in this order.
     */
    private ArrayList<ChatAttachment> attachs = new ArrayList<ChatAttachment>();
    private TextView           photo;
    private TextView           gallery;
    private LinearLayout       mGalleryFooter;
    //field
    public static final String INTENT_PARAMS_IMAGEFIELD_KEY = "imageField";
    public static final String INTENT_PARAMS_EDITABLE       = "editable";
    public static final String PARAM_KEY_FIELD_STATUS = "fieldStatus";
    /**
     * Read from the intent with default 0. A value of 0 selects the submit menu, and any other
     * value selects the ok menu.
     */
    private int                mFieldStatus;
    private ImageField         mImageField;
    /**
     * When false, the footer with the camera and gallery buttons is hidden, their listeners are
     * never set, and no menu is inflated.
     */
    private boolean mEditable;
    /**
     * Bound to the main looper so adapter updates requested from the upload callbacks run on the
     * UI thread, whatever thread the callbacks use.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// what 0 removes the attachment in obj by equality and appends it, so it moves to the
			// end of the list, or is added if it was absent. what 1 only redraws, after a callback
			// has changed an attachment's status.
			switch (msg.what) {
			case 0:
			{
				attachs.remove(msg.obj);
				attachs.add((ChatAttachment) msg.obj);
				adapter.notifyDataSetChanged();
			}
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			
		}
    	
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        // The field travels under the literal "fieldUpdate" key, the same key used for the result.
        // The loop below dereferences it, so a missing extra makes valuesCount throw.
        mImageField = (ImageField) getIntent().getSerializableExtra("fieldUpdate");
        mEditable = getIntent().getBooleanExtra(INTENT_PARAMS_EDITABLE, false);
        mFieldStatus = getIntent().getIntExtra(PARAM_KEY_FIELD_STATUS, 0);
        // Null values are skipped. Every other value becomes an attachment in field order and is
        // saved in ChatAttachmentManager, where the upload callbacks later look attachments up by
        // local link.
        if (mImageField.valuesCount() > 0) {
			for (int i = 0; i < mImageField.valuesCount(); i++) {
				if (mImageField.getValue(i) != null) {
					ChatAttachment attachment = mImageField.getValue(i)
							.toAttachment();
					attachs.add(attachment);
					ChatAttachmentManager.getInstance().saveAttacht(attachment);
				}
			}
		}
        // initView must run before setListener, which uses the views it finds. Both run after
        // attachs is filled, so the adapter starts with the field's images.
        initView();
        setListener();
        setHidenEmptyView();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// A read-only gallery gets no menu items, so it can only be left through up navigation,
		// which returns no result.
		if (mEditable) {
			if (mFieldStatus == 0) {
	            getMenuInflater().inflate(R.menu.menu_submit, menu);
	        } else {
	            getMenuInflater().inflate(R.menu.menu_ok, menu);
	        }
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The submit and ok items both end the edit the same way. Every item returns true without
		// being passed to super.
		if (id == R.id.action_ok || id == R.id.action_submit) {
			onClickRightEvent();
		}
		return true;
	}
    
	private void initToolbar() {
    	Toolbar toolbar = getActionBarToolbar();
    	setTitle(R.string.edit_image);
    	toolbar.setNavigationIcon(R.drawable.ic_up);
    	// Up navigation finishes without setting a result, so the caller receives RESULT_CANCELED
    	// and its field is left as it was sent.
    	toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				GalleryActivity.this.finish();
			}
		});
	}
	

    /**
     * If any attachment is LOADING, asks for confirmation first: confirming finishes without a
     * result, and cancel keeps the screen open. With nothing loading it finishes at once.
     */
    protected boolean onClickLeftEvent() {
    	for (int i = 0; i < attachs.size(); i++) {
        	if (attachs.get(i).getAttachStatus() == ChatAttachment.AttachStatus.LOADING) {
        		AlertDialog alertDialog = HBUtils.getDialogBuilder(GalleryActivity.this)
           			 .setTitle(getResources().getString(R.string.edit))
           			 .setMessage(getResources().getString(R.string.sure_exit_editor))
           			 .setIcon(R.drawable.ic_launcher)
           			 .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
           				 
           				 @Override
           				 public void onClick(DialogInterface dialog, int which) {
           					 finish();
           				 }
           			 })
           			 .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
           				 
           				 @Override
           				 public void onClick(DialogInterface dialog, int which) {
           						 
           				 }
           			 }).create();
           	 alertDialog.show();
        		return true;
        	}
    	}
    	finish();
		return true;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * While any upload is LOADING, shows a toast and stays open. FAILED attachments are not
     * blocked and are written back like finished ones.
     */
    protected boolean onClickRightEvent() {
    	for (int i = 0; i < attachs.size(); i++) {
        	if (attachs.get(i).getAttachStatus() == ChatAttachment.AttachStatus.LOADING) {
        		HBToast.showToast("有图片正在上传...");
        		return true;
        	}
    	}
    	// The values are replaced, not merged, so images deleted in the dialog disappear from the
    	// field. For example, three attachments with one deleted leave two ImageValues, in grid
    	// order.
    	mImageField.clearValues();
    	for (int i = 0; i < attachs.size(); i++) {
    		ImageValue imageValue = new ImageValue();
    		ChatAttachment chatAttachment = attachs.get(i);
    		imageValue.getLink().setMedium(chatAttachment.getPermalink());
    		imageValue.getLink().setSource(chatAttachment.getSourceLink());
    		HBDebug.v("devlog", "imageFileId:"+chatAttachment.getFileId());
    		imageValue.setFileId(chatAttachment.getFileId());
    		imageValue.setName(chatAttachment.getName());
			mImageField.addValue(imageValue);
		}
    	Intent intent = new Intent();
        intent.putExtra("fieldUpdate", mImageField);
        setResult(RESULT_OK, intent);
        finish();
		return true;
    }

    /**
     * gallery and photo stay null when the gallery is not editable. setListener touches them only
     * under the same mEditable check.
     */
    protected void initView() {
    	mGalleryFooter = (LinearLayout) findViewById(R.id.gallery_footer);
    	if (!mEditable) {
    		mGalleryFooter.setVisibility(View.GONE);
		} else {
			gallery = (TextView) findViewById(R.id.gallery_gallery);
	        photo = (TextView) findViewById(R.id.gallery_photo);
		}
        mGridView = (GridView) findViewById(R.id.gallery_grid);

        // The adapter reports child clicks back to this activity's onClick, and it shares the
        // attachs list rather than holding its own.
        adapter = new GalleryAdapter(this, this);
        mGridView.setAdapter(adapter);
        adapter.setData(attachs);
    }

    private void setListener() {
    	if (mEditable) {
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeGallery();
                }
            });
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            });
		}
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showImageDialog(position);
			}
		});
    }
    
    /**
     * Opens an action dialog for a grid position: retry upload, shown only for FAILED items,
     * delete, or cancel. The position is captured when the dialog opens, and the actions use
     * whatever item sits at that index when a button is tapped.
     */
    private void showImageDialog(final int position) {
		LinearLayout linearLayoutDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_upload_again_layout, null);
		TextView upload = (TextView) linearLayoutDialog.findViewById(R.id.dialog_upload_again);
		TextView delete = (TextView) linearLayoutDialog.findViewById(R.id.dialog_upload_again_delete);
		TextView cancel = (TextView) linearLayoutDialog.findViewById(R.id.dialog_upload_again_cancel);
		final AlertDialog dialog = HBUtils.getDialogBuilder(this)
										  .setTitle("")
										  .setView(linearLayoutDialog)
										  .create();
		// Outside touches are ignored, so the dialog is meant to close through its own buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (attachs.get(position).getAttachStatus() == ChatAttachment.AttachStatus.FAILED) {
			upload.setVisibility(View.VISIBLE);
		} else {
			upload.setVisibility(View.GONE);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing by index shifts later items down. The field itself changes only when
				// onClickRightEvent writes attachs back.
				attachs.remove(position);
				adapter.notifyDataSetChanged();
				dialog.cancel();
			}
		});
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reruns the whole upload path for the same attachment, which sets it
				// LOADING again and moves it to the end of the grid.
				handlePhoto(attachs.get(position));
				dialog.cancel();
			}
		});
	}

    /**
     * 处理选中的照片
     *
     * @param attachment
     */
    @Override
    protected void handlePhoto(final ChatAttachment attachment) {
		super.handlePhoto(attachment);
		// Marked LOADING and saved before the upload is queued, so onClickRightEvent blocks while
		// it runs and the callbacks can find the attachment through the manager.
		attachment.setAttachStatus(ChatAttachment.AttachStatus.LOADING);
		ChatAttachmentManager.getInstance().saveAttacht(attachment);
		// The file uploaded is the .jpg in SDCARD_PICTURE_PATH named by the MD5 of the
		// attachment's current file id. That id is also sent as the upload's file name.
		updateAttachment(Config.SDCARD_PICTURE_PATH + HBUtils.stringToMD5(attachment.getFileId()) + ".jpg", attachment.getFileId(), new UploadFile.IFileResultCallBack() {
				
				@Override
				public void onResult(FileResult fileResult) {
					// The result is matched back through its local link, not the captured
					// attachment. The picture and cache files are renamed from the MD5 of the old
					// id to the MD5 of the server id, so lookups by the new id find them. The
					// links, id and FINISH status are then stored.
					ChatAttachment chatAttach = ChatAttachmentManager.getInstance().getChatAttachmentByLocallink(fileResult.getLocalLink());
					FileUtils.changeFilePath(Config.SDCARD_PICTURE_PATH + HBUtils.stringToMD5(chatAttach.getFileId()) + ".jpg",
							Config.SDCARD_PICTURE_PATH + HBUtils.stringToMD5(String.valueOf(fileResult.getFileId())) + ".jpg");
					FileUtils.changeFilePath(Config.SDCARD_CACHE_FILE_PATH + HBUtils.stringToMD5(chatAttach.getFileId()),
							Config.SDCARD_CACHE_FILE_PATH + HBUtils.stringToMD5(String.valueOf(fileResult.getFileId())));
					chatAttach.setLocalLink(Config.SDCARD_CACHE_FILE_PATH + HBUtils.stringToMD5(String.valueOf(fileResult.getFileId())));
					chatAttach.setFileId(String.valueOf(fileResult.getFileId()));
					chatAttach.setCreatedOn(System.currentTimeMillis());
					chatAttach.setPermalink(fileResult.getLink().getMedium());
					chatAttach.setThumbnailLink(fileResult.getLink().getSmall());
					chatAttach.setSourceLink(fileResult.getLink().getSource());
					chatAttach.setAttachStatus(ChatAttachment.AttachStatus.FINISH);
					chatAttach.update();
					// what 1 only redraws; obj is not read by the handler for this case.
					Message msg = new Message();
					msg.obj = chatAttach;
					msg.what = 1;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onError(Exception ex, String path) {
					ex.printStackTrace();
					HBDebug.e("", "上传图片失败 " + path);
					// The attachment is looked up by the failed path. If none matches, nothing
					// changes and the item stays LOADING.
					ChatAttachment chatAttach = ChatAttachmentManager.getInstance().getChatAttachmentByLocallink(path);
					if (null != chatAttach) {
						chatAttach.setAttachStatus(ChatAttachment.AttachStatus.FAILED);
						chatAttach.update();
						handler.sendEmptyMessage(1);
					}
				}
			});
		// Posted right after the upload is queued. what 0 moves this attachment to the end of
		// attachs, or adds a newly picked one, and redraws.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = attachment;
		handler.sendMessage(msg);
    }
    
    /**
     * Uploads run on APIQueue with type "attachment". Results come back only through the given
     * callback.
     */
    private void updateAttachment(String filePath, String fileName, UploadFile.IFileResultCallBack result) {
        APIQueue.getInstance().execute(new UploadFile(filePath, fileName, result, "attachment"));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_gallery;
    }

    @Override
    public void onClick(View convertView, ViewGroup parent, int position, int id) {
        // Only taps on an item's loading layout open the action dialog; other child ids do
        // nothing.
        switch(id) {
            case R.id.adapter_gallery_loading_layout:
                showImageDialog(position);
                break;
        }
    }
}
