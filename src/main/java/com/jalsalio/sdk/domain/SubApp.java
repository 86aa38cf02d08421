package com.jalsalio.sdk.domain;

import java.io.Serializable;

/**
 * The value of a sub_app field: an item of the sub-table.
 */
public class SubApp implements Serializable {
	private String item_id;

	public String getItemId() {
		return item_id;
	}
}
