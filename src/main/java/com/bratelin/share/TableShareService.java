/*
 * Shares a table or board link through an app the user picks, using one shared instance set up
 * through chained setters. share() shows a picker dialog, and choosing an app dismisses it and
 * calls sendShare. sendShare builds a title from the current user's name and an invitation phrase
 * picked by type, then passes the table name, title and url to SharedHelper. context() must run
 * before share(), because it creates the dialog, and settings stay on the instance between shares.
 */
package com.bratelin.share;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Table;
import com.bratelin.view.wxshare.SharedDialog;

public class TableShareService {
	private Context context;
	private Table mDeliverTable;
	private static final String TAG = "TableShareService";
	private SharedDialog mSharedDialog;
	private static TableShareService INSTANCE;
	private String title;
	private String tableName;
	/**
	 * Defaults to table sharing; sendShare treats every value other than TYPE_SHARE_BOARD as table
	 * sharing.
	 */
	private int type = TYPE_SHARE_TABLE;
	public static final int TYPE_SHARE_TABLE = 0;
	public static final int TYPE_SHARE_BOARD = 1;
	private String url;

	private TableShareService() {
	}

	public static TableShareService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TableShareService();
		}
		return INSTANCE;
	}

	/**
	 * Each call builds a new dialog bound to the given context, replacing the previous one.
	 */
	public TableShareService context(Context context) {
		this.context = context;
		initShareDialog();
		return this;
	}

	private void initShareDialog() {
		mSharedDialog = new SharedDialog(context);
		mSharedDialog
				.setOnItemClickListener(new SharedDialog.SharedAppClickListener() {

					@Override
					public void onSharedAppClick(AdapterView<?> parent,
							View view, int position,
							SharedDialog.SharedApp app) {
						TableShareService.this.mSharedDialog.dismiss();
						sendShare(app);
					}

				});
	}

	public TableShareService url(String url) {
		this.url = url;
		return this;
	}

	public TableShareService tableName(String tableName) {
		this.tableName = tableName;
		return this;
	}

	public TableShareService type(int type) {
		this.type = type;
		return this;
	}

	public void sendShare(SharedDialog.SharedApp app) {
		String action_title = "";
		if (type == TYPE_SHARE_BOARD) {
			action_title = " 邀请您查看表格数据";
		} else {
			action_title = " 邀请您填写表单";
		}

		String userName = ContactsManager2.getInstance().getUser().getName();
		// The board phrase already starts with a space, so a board invitation has two spaces
		// between the name and the phrase, and a table invitation has one.
		String title = userName.concat(" " + action_title);
		SharedHelper mSharedHelper = new SharedHelper(context);
		mSharedHelper.shareItem(tableName, title, url, app);
	}

	public void share() {
		mSharedDialog.show();
	}

	public TableShareService table(Table table) {
		mDeliverTable = table;
		return this;
	}

	public TableShareService action(int type) {
		this.type = type;
		return this;
	}
}
