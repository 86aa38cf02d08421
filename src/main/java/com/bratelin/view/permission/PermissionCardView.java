/*
 * Setters that let callers fill a permission card without depending on its layout; LookupAccess
 * gives the label text for each data scope.
 */
package com.bratelin.view.permission;

import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.Table;

import java.util.List;

public interface PermissionCardView {
	
	public void setTitle(String title);
	
	public void setOperationAccess(List<String> rights);
	
	public void setLookupAccess(LookupAccess access);
	
	public void setUsersCount(int usersCount);
	
	public void setUsers(List<Table.User> users, List<CompanyMember.Department> departments);
	
	public void setDefaultViewVisibility(int visibility);
	
	public void setPermissionAvailable(boolean avalable);

	public enum LookupAccess{
		ALL("全部数据"),PART("部分数据");
		private final String content;

		public String getContent() {
			return content;
		}

		/**
		 * Each constant stores its label, which getContent returns and CustomPermissionCardView
		 * shows after its data-scope prefix.
		 */
		LookupAccess(String content) {
			this.content = content;
		}
	}
}
