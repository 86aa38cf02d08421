/*
 * Robolectric test of the share-data screen, opened for an item that may not be updated. Items
 * creates a user, a table and an item on the test server. The test waits for the field group to
 * load, expands it, clicks its second field and checks that the field ends up unselected.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.model2.ShareDataGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareDataActivityTest {

	@Test
	public void togglesADisplayFieldWhenTheItemCannotBeUpdated() {
		Items.user("13716000901");
		int table = Items.table("订单", ItemActivityTest.FIELDS);
		// The item's JSON maps the first field's id to its value.
		long item = Items.item(table, "{\"" + Items.fieldId(table, 0) + "\":\"桌子\"}");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareDataActivity.class)
				.putExtra(ShareDataActivity.EXTRA_KEY_APP_ID, (long) table).putExtra(ShareDataActivity.EXTRA_KEY_ITEM_ID, String.valueOf(item))
				.putExtra(ShareDataActivity.EXTRA_KEY_ITEM_TITLE, "桌子").putExtra(ShareDataActivity.EXTRA_KEY_ITEM_ALLOW_UPDATE, false);
		ShareDataActivity screen = Items.start(ShareDataActivity.class, open);
		ExpandableListView fields = (ExpandableListView) screen.findViewById(R.id.listView);
		// Waits for a single group with more than one field, so that child 1 exists.
		Host.await("the fields", () -> fields.getExpandableListAdapter().getGroupCount() == 1 && fields.getExpandableListAdapter().getChildrenCount(0) > 1);
		fields.expandGroup(0);
		// The child's flat position is only valid once its group is expanded, which is why
		// expandGroup comes first.
		fields.performItemClick(null, fields.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
		// With updates disallowed, the click on field 1 must leave it unselected.
		assertFalse(((ShareDataGroup.FieldItem) fields.getExpandableListAdapter().getChild(0, 1)).isSelected());
	}
}
