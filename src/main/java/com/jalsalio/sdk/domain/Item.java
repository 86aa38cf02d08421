package com.jalsalio.sdk.domain;

/**
 * An item found by a search.
 */
public class Item extends com.bratelin.model.Item {

	public Item(String itemId) {
		super(itemId);
	}
}
