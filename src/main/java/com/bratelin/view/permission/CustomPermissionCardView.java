/*
 * A card showing one permission: title, operation rights, data scope, member count, and either a
 * member avatar grid or an add-member button, plus an error banner when the permission is
 * unavailable. Each constructor calls init, which inflates the layout into this LinearLayout and
 * caches the child views, so the PermissionCardView setters work in any order after construction.
 * The error banner and the add button start hidden, and setPermissionAvailable and setUsers toggle
 * them.
 */
package com.bratelin.view.permission;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.PermissionMemberAdapter;
import com.bratelin.base.App;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.Right;
import com.bratelin.model2.Table;
import com.bratelin.tools.HBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 1. 设置权限名字标题 
 * 2. 设置该权限下用户集合 
 * 3. 设置操作权限集合 
 * 4. 设置查看权限类型(全部数据，部分数据) 
 * 5. 设置用户成员数量 
 * 6. 权限是否可用 
 */
public class CustomPermissionCardView extends LinearLayout implements
		PermissionCardView {
	private TextView mPermissionTitleTextView;
	private TextView mPermissionDefaultPermissionTextView;
	private TextView mPermissionOperationItemTextView;
	private TextView mPermissionLookupItemTextView;
	private TextView mPermissionMemberCountTextView;
	private TextView mPermissionAddMemberTextView;
	private TextView mPermissionErrorIconTextView;

	private View mSeparateLineErrorView;
	private View mPermissionErrorView;
	private GridView mPermissionAvatarsGridView;
	private PermissionMemberAdapter permissionMemberAdapter;
	/**
	 * Kept so the listener can be attached to the add-member view whenever
	 * setOnAddMemberClickListener is called.
	 */
	private View.OnClickListener onAddMemberClickListener;

	public CustomPermissionCardView(Context context) {
		super(context);
		init(context);
	}

	public CustomPermissionCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomPermissionCardView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.custom_permission_card_view, this);
		mPermissionTitleTextView = (TextView) findViewById(R.id.tv_permission_title);
		mPermissionLookupItemTextView = (TextView) findViewById(R.id.tv_permission_lookup);
		mPermissionMemberCountTextView = (TextView) findViewById(R.id.tv_permission_member_count);
		mPermissionOperationItemTextView = (TextView) findViewById(R.id.tv_permission_opera);
		mPermissionAddMemberTextView = (TextView) findViewById(R.id.tv_permission_add_member);
		mPermissionDefaultPermissionTextView = (TextView) findViewById(R.id.tv_permission_default);
		mSeparateLineErrorView = findViewById(R.id.view_separate_line);
		mPermissionErrorView = findViewById(R.id.view_permission_error);
		// Hidden until setPermissionAvailable(false) shows it.
		mPermissionErrorView.setVisibility(GONE);
		mPermissionErrorIconTextView = (TextView) findViewById(R.id.tv_permission_error_icon);
		// The error icon is drawn as a glyph from the common icon typeface, as in
		// CommonIconTextView.
		mPermissionErrorIconTextView.setTypeface(App.getInstance()
				.getCommnonTypeface());
		mPermissionErrorIconTextView.setText(Html.fromHtml("&#xe63a"));
		mPermissionAddMemberTextView.setVisibility(GONE);
		// At this point the listener field is still null, so the button has no click handler until
		// setOnAddMemberClickListener runs.
		mPermissionAddMemberTextView.setOnClickListener(onAddMemberClickListener);
        mPermissionAvatarsGridView = (GridView) findViewById(R.id.gv_permission_avatar_gallery);
        // Created once and reused; it is attached to the grid only in the non-empty branch of
        // setUsers.
        permissionMemberAdapter = new PermissionMemberAdapter(getContext());
	}

	@Override
	public void setTitle(String title) {
		mPermissionTitleTextView.setText(title);
	}

	@Override
	public void setOperationAccess(List<String> rights) {
		// Joins the display names from Right.search with "、", skipping rights that have no name.
		// Example: for rights a, b, c where only b has no name, the loop appends A, then 、, skips
		// b, then appends C and breaks, giving "A、C".
		StringBuilder access = new StringBuilder("");
		if (!HBUtils.isEmpty(rights)) {
			for (int i = 0; i < rights.size(); i++) {
				String right = rights.get(i);
				String searchResult = Right.search(right);
				if (!TextUtils.isEmpty(searchResult)) {
					access.append(searchResult);
				}
				// Breaks before adding a separator after the last item.
				if (i == rights.size() - 1) { //最后一个
					break;
				}
				if (!TextUtils.isEmpty(searchResult)) {
					access.append("、");
				}
			}
			// Removes the trailing separator left when the last right has no name; for example,
			// rights a and b with b unnamed give "A、", which becomes "A". If no right has a name,
			// the text ends with an empty value after the prefix rather than "无".
			if (access.length() > 0 && access.charAt(access.length() - 1) == '、') {
				access.setLength(access.length() - 1);
			}
			mPermissionOperationItemTextView.setText("操作权限：" + access.toString());
		} else {
			mPermissionOperationItemTextView.setText("操作权限：无");
		}
	}

	@Override
	public void setLookupAccess(LookupAccess lookupAccess) {
		// lookupAccess must be non-null; the label comes from the enum's content text.
		mPermissionLookupItemTextView
				.setText("数据范围：" + lookupAccess.getContent());

	}

	@Override
	public void setUsersCount(int count) {
		// A count of zero hides the count view; any other value, negative included, is shown as a
		// number.
		if (count == 0) {
			mPermissionMemberCountTextView.setVisibility(GONE);
		} else {
			mPermissionMemberCountTextView.setVisibility(VISIBLE);
			mPermissionMemberCountTextView.setText(String.valueOf(count));
		}
	}

	@Override
	public void setPermissionAvailable(boolean available) {
		// The error banner and the separator line always have opposite visibility.
		mPermissionErrorView.setVisibility(available ? GONE : VISIBLE);
		mSeparateLineErrorView.setVisibility(available ? VISIBLE : GONE);
	}

	@Override
	public void setUsers(List<Table.User> users,
			List<CompanyMember.Department> departments) {
		// Shows the add-member button only when both lists are empty; otherwise shows the avatar
		// grid.
		if (HBUtils.isEmpty(users) && HBUtils.isEmpty(departments)) { //显示添加成员button
			mPermissionAddMemberTextView.setVisibility(VISIBLE);
			mPermissionAvatarsGridView.setVisibility(GONE);
		} else { //显示成员Galleryview
			mPermissionAddMemberTextView.setVisibility(GONE);
			mPermissionAvatarsGridView.setVisibility(VISIBLE);
			List<Table.User> alluserList = new ArrayList<Table.User>();
			// Users come first, then each department is appended as a Table.User built from its id
			// and name with an empty third argument.
			alluserList.addAll(users);
			for (CompanyMember.Department department : departments){
				alluserList.add(new Table.User(department.getCompany_department_id(), department.getName(), ""));
			}
			// The adapter is refilled and reattached on each call, so repeated calls replace the
			// previous members.
			permissionMemberAdapter.setData(alluserList);
			mPermissionAvatarsGridView.setAdapter(permissionMemberAdapter);
		}
	}

	@Override
	public void setDefaultViewVisibility(int visibility) {
		mPermissionDefaultPermissionTextView.setVisibility(visibility);
	}

	//记录添加成员回调
	public void setOnAddMemberClickListener(
			View.OnClickListener onAddMemberClickListener) {
		// init has already run with a null listener, so the new listener is attached here
		// directly.
		this.onAddMemberClickListener = onAddMemberClickListener;
		mPermissionAddMemberTextView.setOnClickListener(onAddMemberClickListener);
	}
}
