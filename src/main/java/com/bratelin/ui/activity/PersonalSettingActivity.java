/*
 * Shows the signed-in user's profile and lets them edit name, job title, gender and avatar,
 * sending each change to the server through the user helper. The shared state is mUser: setData
 * draws it into the views, and each successful update callback replaces it with the returned user
 * and draws it again. Focus on either text field sets mIsSoftInputShow and rebuilds the menu, so
 * the OK item appears only while editing; tapping OK submits the focused field. A progress dialog
 * opens before each request and closes in both its success and error callbacks.
 */
package com.bratelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.User;
import com.bratelin.network.APIQueue;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.ui.activity.dialog.SelectPhotoDialogActivity;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.jalsalio.sdk.JsonParser;

import bratelin.api.file.FileResult;
import bratelin.api.file.UploadFile;

/**
 * 个人设置页面
 */
public class PersonalSettingActivity extends BaseActivity {
	private static final String TAG = PersonalSettingActivity.class
			.getSimpleName();

	private SimpleDraweeView mIvAvatar;
	private TextView mTvGender;
	private TextView mTvEmail;
	private TextView mTvPhone;
	private EditText mEtUsername;
	private EditText mEtJob;
	private User mUser;

	private View mAvatarContainer;
	private View mGenderContainer;
	private View mEmailContainer;
	private View mPhoneContainer;
	private Context mContextSelf;
	/**
	 * True while the username or job field has focus; onCreateOptionsMenu reads it to decide
	 * whether the OK item is visible.
	 */
	private boolean mIsSoftInputShow;
	private ClearableEditText mClearableUserName,mClearableJob;
	private ImageView mJobLine,mEmailLine;
	/**
	 * Request code for the photo picker, matched in onActivityResult to start the avatar upload.
	 */
	private static final int CHANGE_AVATAR = 99;//更改头像
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		mContextSelf = this;

		mIsSoftInputShow = false;
		initToolbar();
		initViews();
		initListener();
	}

	private void initListener() {
		// One listener is shared by both clearable wrappers; it checks both inner EditTexts
		// instead of the hasFocus argument, so the flag is true if either field is being edited.
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mIsSoftInputShow = mEtUsername.hasFocus() || mEtJob.hasFocus();
				// Makes the system call onCreateOptionsMenu again so the OK item follows the new
				// flag.
				invalidateOptionsMenu();
			}
		};
		mClearableUserName.setOnFocusChangeListener(onFocusChangeListener);
		mClearableJob.setOnFocusChangeListener(onFocusChangeListener);
		mAvatarContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the keyboard and drops focus from both fields before opening the picker.
				hideSoftInput();
				Intent intent = new Intent();
				
				// An empty bundle is still passed under the "bundle" extra.
				Bundle bundle = new Bundle();
				
				intent.putExtra("bundle", bundle);
				intent.setClass(PersonalSettingActivity.this, SelectPhotoDialogActivity.class);
				PersonalSettingActivity.this.startActivityForResult(intent, CHANGE_AVATAR);
				PersonalSettingActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			}
		});
		mGenderContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				MaterialDialog dialog = new MaterialDialog(mContextSelf,
						MaterialDialog.Type.LIST);
				dialog.setTitle(getString(R.string.user_sex));
				// The preselected row is 1 only when the gender is "female", so "male" or any
				// other value preselects row 0.
				dialog.setSingleChoiceItems(getResources().getTextArray(
						R.array.gender), mUser.getGender().equals("female") ? 1
						: 0, new MaterialDialog.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						showDiaLog();
						// Row 0 maps to "male" and any other row to "female"; the reply replaces
						// mUser and the screen is redrawn.
						Bratelin.userHelper.updateGender(position == 0 ? "male"
								: "female",
								new NetDataLoaderCallback<User>() {

									@Override
									public void onLoadDataFinished(User object) {
										mUser = object;
										setData();
										closeDiaLog();
										showSuccessToast();
									}
								}, new ErrorListener() {

									@Override
									public void onErrorOccured(HBException e) {
										closeDiaLog();
										showFaildToast();
									}
								});
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// Falls back to the manager's user when none is held; if that is also null, no view is
		// updated.
		if (mUser == null) {
			mUser = ContactsManager2.getInstance().getUser();
		}
		
		HBDebug.v("dev", "setData:" + JsonParser.toJson(mUser));
		if (mUser != null) {
			mIvAvatar.setImageURI(Uri.parse(mUser.getAvatar()));
			mEtUsername.setText(mUser.getName());
			String gender = "";
			// A gender other than "male" or "female" is shown as empty text.
			if ("male".equals(mUser.getGender())) {
				// 男性
				gender = getString(R.string.male);
			} else if ("female".equals(mUser.getGender())) {
				// 女性
				gender = getString(R.string.female);
			}
			mTvGender.setText(gender);
			HBDebug.v("dev", "setData:" + mUser.getAvatar());
			mEtJob.setText(mUser.getTitle());
			
			//如果email phone 为空
			if(TextUtils.isEmpty(mUser.getEmail()) &&  TextUtils.isEmpty(mUser.getPhone())){
				mEmailLine.setVisibility(View.GONE);
				mJobLine.setVisibility(View.GONE);
				
				mEmailContainer.setVisibility(View.GONE);
				mPhoneContainer.setVisibility(View.GONE);
			}else{
				mTvEmail.setText(TextUtils.isEmpty(mUser.getEmail())?getString(R.string.empty)
						:mUser.getEmail());
				mTvPhone.setText(TextUtils.isEmpty(mUser.getPhone())?getString(R.string.empty)
						: mUser.getPhone());
			}
		}
	}

	private void initViews() {
		mIvAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
		mTvGender = (TextView) findViewById(R.id.tv_gender);
		mTvEmail = (TextView) findViewById(R.id.tv_email);
		mTvPhone = (TextView) findViewById(R.id.tv_phone);
		mEtUsername = (EditText) findViewById(R.id.et_username);
		mEtJob = (EditText) findViewById(R.id.et_job);

		mAvatarContainer = findViewById(R.id.avatar_container);
		mGenderContainer = findViewById(R.id.gender_container);
		mEmailContainer = findViewById(R.id.email_container);
		mPhoneContainer = findViewById(R.id.phone_container);
		
		
		// These wrappers are the views that get the focus listener in initListener.
		mClearableUserName =  (ClearableEditText) findViewById(R.id.c__et_username);
		mClearableJob =  (ClearableEditText) findViewById(R.id.c__et_job);
		
		mJobLine = (ImageView) findViewById(R.id.job_line);
		mEmailLine = (ImageView) findViewById(R.id.email_line);
		
		// The user is loaded before setData so the first render shows the manager's current
		// profile.
		mUser = ContactsManager2.getInstance().getUser();
		setData();
	}

	private void initToolbar() {
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_up);
		// The up arrow just finishes the screen; unsent edits in the text fields are dropped.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case CHANGE_AVATAR:
				// The picker returns two paths: "filePath" is the file uploaded, and "avatarPath"
				// is decoded locally for display.
				String filePath = data.getStringExtra("filePath");
				final String avatarPath = data.getStringExtra("avatarPath");

				showUploadAvatarDiaLog();

				UploadFile uploadFile = new UploadFile(filePath, null,
						new UploadFile.IFileResultCallBack() {

							@Override
							public void onResult(final FileResult attachment) {
								// Decoded when the upload result arrives, before the avatar update
								// request, so the bitmap is ready to show once the server
								// confirms.
								final Bitmap bit = BitmapFactory.decodeFile(avatarPath);
								// The uploaded file's id is narrowed to int and sent as the new
								// avatar reference.
								Bratelin.userHelper.updateAvatar((int) attachment.getFileId(),
										new NetDataLoaderCallback<User>() {

											@Override
											public void onLoadDataFinished(User object) {
												closeDiaLog();
												mUser = object;
												setData();
												// Tells the calling activity the profile changed.
												setResult(RESULT_OK);
												AuthorizationManager.getInstance().saveUserAvatar(
														mUser.getAvatar());

												showUploadAvatarSucceedToast();
												// Set after setData, so the local bitmap replaces
												// the image that setData loaded from the returned
												// avatar URI.
												mIvAvatar.setImageBitmap(bit);
											}
										}, new ErrorListener() {

											@Override
											public void onErrorOccured(HBException e) {
												closeDiaLog();
												showUploadAvatarFailedToast();
											}
										});
							}

							@Override
							public void onError(Exception ex, String path) {
								// Wrapped in runOnUiThread so the dialog and toast are handled on
								// the main thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										closeDiaLog();
										showFaildToast();

									}
								});
							}
						}, "user_avatar");
				// The upload is queued and runs asynchronously; this method returns before any
				// callback fires.
				APIQueue.getInstance().execute(uploadFile);
				break;
			default:
				break;
			}
		}
		// The superclass gets every result, whatever the request or result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
			}
		}
		return super.onTouchEvent(event);
	}

	private void hideSoftInput() {
		View focus = getCurrentFocus();
		// With no focused view there is no window token to pass, so only the focus clearing below
		// runs.
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Clearing focus from both fields keeps them from holding focus after the keyboard is
		// closed.
		mEtUsername.clearFocus();
		mEtJob.clearFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_space_setting_activity, menu);
		// The first item of the inflated menu is treated as the OK action and is shown only while
		// a field is being edited.
		MenuItem menuItemOK = menu.getItem(0);
		if (mIsSoftInputShow) {
			menuItemOK.setVisible(true);
		} else {
			menuItemOK.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.action_ok) {
			
			if(mUser!=null){
				// Logs the submit event with the user's id whenever a user is loaded.
				EventLogAgent.insertEventLogWithUserId("v4_more_edituser_submit", String.valueOf(mUser.getUserId()));
			}
			
			EditText editText = null;
			String oldData = null;
			// Picks the field to submit by focus; when the job field has focus it wins, and
			// oldData comes from the matching property of mUser.
			if (mEtUsername.hasFocus()) {
				editText = mEtUsername;
				if (mUser != null) {
					oldData = mUser.getName();
				}
			}
			if (mEtJob.hasFocus()) {
				editText = mEtJob;
				if (mUser != null) {
					oldData = mUser.getTitle();
				}
			}
			String input = editText.getText().toString().trim();
			// Input that is empty after trimming is rejected with a toast, and the keyboard stays
			// open for correction.
			if (input.isEmpty()) {
				Toast.makeText(mContextSelf,
						getString(R.string.required_fields_no_empty),
						Toast.LENGTH_SHORT).show();

			} else {
				// Unchanged input just closes the keyboard and sends no request; for example, "Dev
				// " trimmed to "Dev" matches a saved title of "Dev".
				if (input.equals(oldData)) {
					hideSoftInput();
					return true;
				} else {
					showDiaLog();
				}

				// The same focus check chooses between the name and title update calls.
				if (mEtUsername.hasFocus()) {
					Bratelin.userHelper.updateName(input,
							new NetDataLoaderCallback<User>() {

								@Override
								public void onLoadDataFinished(User object) {
									mUser = object;
									setData();
									setResult(RESULT_OK);
									closeDiaLog();
									showSuccessToast();
								}
							}, new ErrorListener() {

								@Override
								public void onErrorOccured(HBException e) {
									closeDiaLog();
									showFaildToast();
								}
							});
				}
				if (mEtJob.hasFocus()) {
					Bratelin.userHelper.updateTitle(input,
							new NetDataLoaderCallback<User>() {

								@Override
								public void onLoadDataFinished(User object) {
									mUser = object;
									setData();
									closeDiaLog();
									showSuccessToast();
								}
							}, new ErrorListener() {

								@Override
								public void onErrorOccured(HBException e) {
									closeDiaLog();
									showFaildToast();

								}
							});
				}
				// The keyboard is hidden right after the request is sent, before any response.
				hideSoftInput();
			}
		} else {
			// Items other than OK, such as home, go to the base class.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void showSuccessToast(){
		Toast.makeText(this, getString(R.string.update_profile_succeed), Toast.LENGTH_SHORT).show();
	}

	private void showFaildToast(){
		Toast.makeText(this, getString(R.string.update_profile_failed), Toast.LENGTH_SHORT).show();
	}

	private void showDiaLog() {
		DialogShow.showRoundProcessDialog(this, getString(R.string.updating));
	}

	/**
	 * The progress dialog for avatar upload can be aborted, but abort only closes the dialog;
	 * nothing here cancels the queued upload.
	 */
	private void showUploadAvatarDiaLog() {
		DialogShow.showRoundProcessDialog(this,
				getString(R.string.uploading_avatar),
				1, new DialogShow.DialogListener() {

					@Override
					public void abortive() {
						DialogShow.closeDialog();
					}
				});
	}

	private void showUploadAvatarSucceedToast() {
		HBToast.showToast(getString(R.string.upload_avatar_succeed));
	}
	
	private void showUploadAvatarFailedToast(){
		HBToast.showToast(getString(R.string.upload_avatar_failed));
	}

	private void closeDiaLog() {
		// One shared close call serves both the update dialog and the avatar upload dialog.
		DialogShow.closeDialog();
	}

}
