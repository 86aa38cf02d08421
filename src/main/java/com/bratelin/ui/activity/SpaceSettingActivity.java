/*
 * Shows a settings screen for one Space passed in through the launching Intent, where the user can
 * rename it, toggle whether members may invite, open member management or delete it. onCreate
 * loads the Space, binds the views and wires the click listeners. A single flag switches the
 * screen between the settings list and an inline name editor, and freshViews, onCreateOptionsMenu
 * and onBackPressed all read that flag. Each change is applied to the local Space first and then
 * sent through Bratelin.spaceHelper, whose callbacks show a success or failure toast. Result codes
 * go back to the caller, including ones relayed from the member management screen.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.Spannable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.Space;
import com.bratelin.view.DialogShow;
import com.bratelin.view.MaterialDialog;

@Deprecated
public class SpaceSettingActivity extends BaseActivity{
	public static final int RESULT_CODE_MEMBER = 201;// 结果code：进入成员管理界面
	public static final int RESULT_CODE_REMOVE = 202;// 结果code：删除空间
	public static final int RESULT_CODE_RENAME = 203;// 空间已经更名
	/**
	 * Extra key under which the caller puts a serializable Space; onCreate uses the value right
	 * away, so it must be present.
	 */
	public static final String INTENT_KEY_SPACE = "intentKeySpace";

	private Context mContextSelf;

	private View mSpaceNameSettingItem;
	private View mSpaceNameItem;
	private View mSpaceAllowInviteItem;
	private View mSpaceMemberItem;
	private View mSpaceRemoveItem;
	private View mDivideLine0 ;
	private View mDivideLine1 ;
	private EditText mEtSpaceName;
	private TextView mTvSpaceName;
	private ImageView mImAllowInviteSelectSwitch;

	/**
	 * True while the name editor is shown; freshViews flips it on every call, so each call moves
	 * to the other mode.
	 */
	private boolean mIsSettingSpaceName;
	private Space mSpace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_setting);
		mContextSelf = this;

		// The Space must be loaded and the views bound before the next lines read them.
		initSpace();
		findViews();

		mTvSpaceName.setText(mSpace.getName());
		setImAllowInviteSelectSwitch();

		// 初始化设置空间名的开关
		mIsSettingSpaceName = false;

		initToolbar();
		initLisener();
	}

	private void initLisener(){
		mSpaceNameItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// A tap on the name row switches into editing mode through freshViews.
				onMobEvent("v4_space_name_edit");
				freshViews();
			}
		});

		mSpaceAllowInviteItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//埋点
				onMobEvent(mSpace.isAllowInvite() ? "v4_space_member_invite_on" : "v4_space_member_invite_off");

				//更新数据
				mSpace.setAllowInvite(!mSpace.isAllowInvite());

				//更新view
				setImAllowInviteSelectSwitch();

				//更新网络
				Bratelin.spaceHelper.updateAllowInvite(mSpace.getSpaceId(), mSpace.isAllowInvite(),
						new NetDataLoaderCallback<Space>(){
					@Override
					public void onLoadDataFinished(Space object){
						showSuccessToast();
					}
				}, new ErrorListener(){
					@Override
					public void onErrorOccured(HBException he){
						showFaildToast(he.getMessage());
					}
				});
			}
		});

		mSpaceMemberItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent it = new Intent(mContextSelf, SpaceMemberManageActivity.class);
				it.putExtra("spaceId", mSpace.getSpaceId());
				it.putExtra("spaceName", mSpace.getName());
				// Request code 0 is not checked later; onActivityResult looks only at the result
				// code.
				startActivityForResult(it, 0);
			}
		});

		//删除空间
		mSpaceRemoveItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onMobEvent("v4_space_delete");

				// Deletion is sent only after the user confirms; on success the space list screen
				// is started and this one finished.
				MaterialDialog dialog = new MaterialDialog(mContextSelf, MaterialDialog.Type.ONLY_TITLE);
				dialog.setTitle(getString(R.string.remove_space_confirm));
				dialog.setPositiveButton(new MaterialDialog.OnClickListener(){
					@Override
					public void onClick(){
						//更新网络
						Bratelin.spaceHelper.delete(mSpace.getSpaceId(), new NetDataLoaderCallback<Void>(){
							@Override
							public void onLoadDataFinished(Void object){
								mContextSelf.startActivity(new Intent(mContextSelf, MainSpaceListActivity.class));
								((Activity) mContextSelf).finish();
							}
						}, new ErrorListener(){
							@Override
							public void onErrorOccured(HBException he){
								showFaildToast(he.getMessage());
							}
						});
					}
				});
				dialog.show();
			}
		});
	}

	private void freshViews(){
		// The menu is rebuilt later, so onCreateOptionsMenu sees the flag as toggled below and
		// shows the OK item only while editing.
		invalidateOptionsMenu();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Toggle first, then lay out the mode that was just entered.
		mIsSettingSpaceName = !mIsSettingSpaceName;
		if(mIsSettingSpaceName){
			// 进入空间名设置界面
			mSpaceNameSettingItem.setVisibility(View.VISIBLE);
			setTitle(getString(R.string.workspace_name));

			mSpaceNameItem.setVisibility(View.GONE);
			mSpaceAllowInviteItem.setVisibility(View.GONE);
			mSpaceMemberItem.setVisibility(View.GONE);
			mSpaceRemoveItem.setVisibility(View.GONE);
			mDivideLine0.setVisibility(View.GONE);
			mDivideLine1.setVisibility(View.GONE) ;

			mEtSpaceName.requestFocus();
			// 设置编辑框内容
			mEtSpaceName.setText(mSpace.getName());

			// Placing the selection at the text length puts the cursor after the prefilled name,
			// e.g. after the fifth character of a five-letter name.
			CharSequence text = mEtSpaceName.getText();
			if(text != null){
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			imm.showSoftInput(mEtSpaceName, 0);
		}
		else{
			// 返回空间设置界面
			mSpaceNameSettingItem.setVisibility(View.GONE);
			setTitle(getString(R.string.space_manage));

			mSpaceNameItem.setVisibility(View.VISIBLE);
			mSpaceAllowInviteItem.setVisibility(View.VISIBLE);
			mSpaceMemberItem.setVisibility(View.VISIBLE);
			mSpaceRemoveItem.setVisibility(View.VISIBLE);
			mDivideLine0.setVisibility(View.VISIBLE);
			mDivideLine1.setVisibility(View.VISIBLE) ;

			// 置换名字
			mTvSpaceName.setText(mSpace.getName());

			// Hides the keyboard using the window token of whichever view currently holds focus.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void setImAllowInviteSelectSwitch(){
		// Level 1 stands for invites allowed and level 0 for not allowed; the drawable picks its
		// look from this level.
		if(mSpace.isAllowInvite()){
			mImAllowInviteSelectSwitch.setImageLevel(1);
		}
		else{
			mImAllowInviteSelectSwitch.setImageLevel(0);
		}
	}

	private void initToolbar(){
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				onBackPressed();
			}
		});
		setTitle(getString(R.string.space_manage));
	}

	/**
	 * 绑定视图控件
	 */
	private void findViews(){
		mSpaceNameSettingItem = findViewById(R.id.space_name_setting_item);
		mSpaceNameItem = findViewById(R.id.space_name_item);
		mSpaceAllowInviteItem = findViewById(R.id.space_allow_invite_item);
		mSpaceMemberItem = findViewById(R.id.space_member_item);
		mSpaceRemoveItem = findViewById(R.id.space_remove_item);
		mImAllowInviteSelectSwitch = (ImageView) findViewById(R.id.allow_invite_select_switch);

		mEtSpaceName = (EditText) findViewById(R.id.et_space_name);
		mTvSpaceName = (TextView) findViewById(R.id.tv_space_name);
		mDivideLine0 = findViewById(R.id.divide_line0) ;
		mDivideLine1 = findViewById(R.id.divide_line1) ;
	}

	/**
	 * 初始化 space 实体对象
	 */
	private void initSpace(){
		// Reads the Space the caller stored under INTENT_KEY_SPACE.
		mSpace = (Space) getIntent().getSerializableExtra(INTENT_KEY_SPACE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_space_setting_activity, menu);
		// Only the first inflated item is shown or hidden by the editing flag.
		MenuItem menuItemOK = menu.getItem(0);
		if(mIsSettingSpaceName){
			menuItemOK.setVisible(true);
		}
		else{
			menuItemOK.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == R.id.action_ok){
			// 变更空间名字
			String editTextSpaceNameStr = mEtSpaceName.getText().toString().trim();
			if(editTextSpaceNameStr.isEmpty()){
				Toast.makeText(this, getString(R.string.input_space_name), Toast.LENGTH_SHORT).show();
				return true;
			}

			// 对名字未修改时候，直接退出
			if(editTextSpaceNameStr.equals(mSpace.getName())){
				freshViews();
				return true;
			}

			// The new name is stored locally before freshViews so the label shows it at once.
			mSpace.setName(editTextSpaceNameStr);

			// 更新视图
			freshViews();

			// 更新服务端数据
			Bratelin.spaceHelper.updateName(mSpace.getSpaceId(), editTextSpaceNameStr,
					new NetDataLoaderCallback<Space>(){
				@Override
				public void onLoadDataFinished(Space object){
					// RESULT_CODE_RENAME is set only after the server confirms the rename.
					setResult(RESULT_CODE_RENAME);
					showSuccessToast();
				}
			}, new ErrorListener(){
				@Override
				public void onErrorOccured(HBException he){
					showFaildToast(he.getMessage());
				}
			});

			return true;
		}
		else{
			return super.onOptionsItemSelected(item);
		}
	}

	private void showSuccessToast(){
		// 弹出成功提示
		Toast.makeText(mContextSelf, getString(R.string.update_successed), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appends the error message to the failure text after a colon.
	 */
	final void showFaildToast(String errorInfo){
		// 弹出失败提示
		Toast.makeText(mContextSelf, getString(R.string.update_failed) + ": " + errorInfo, Toast.LENGTH_SHORT).show();
	}

	private void showDiaLog(){
		DialogShow.showRoundProcessDialog(mContextSelf, getString(R.string.updating));
	}

	private void closeDiaLog(){
		DialogShow.closeDialog();
	}

	@Override
	public void onBackPressed(){
		// 返回键 用作于编辑框和其他界面的导航
		if(mIsSettingSpaceName){
			freshViews();
		}
		else{
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only codes 201 and 202 are forwarded, and this screen closes as well; any other result
		// leaves it open.
		if(RESULT_CODE_MEMBER == resultCode){
			setResult(RESULT_CODE_MEMBER);
			finish();
		}
		else if(RESULT_CODE_REMOVE == resultCode){
			setResult(RESULT_CODE_REMOVE);
			finish();
		}
	}
}
