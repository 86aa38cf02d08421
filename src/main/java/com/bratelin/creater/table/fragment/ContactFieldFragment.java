package com.bratelin.creater.table.fragment;

import com.jalsalio.sdk.domain.field.Field;

/** 联系人字段Fragment: like a file field, only the description and the required flag. */
public class ContactFieldFragment extends FileFieldFragment {

	@Override
	protected Field.Type getType() {
		return Field.Type.contact;
	}
}
