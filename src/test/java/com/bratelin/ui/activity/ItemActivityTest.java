package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bratelin.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemActivityTest {

	static final String FIELDS = "[{\"type\":\"text\",\"name\":\"名称\",\"config\":{\"type\":\"single\"}},{\"type\":\"number\",\"name\":\"数量\",\"config\":{\"display_mode\":\"number\",\"unit_name\":\"件\",\"unit_position\":\"surfix\"}},"
			+ "{\"type\":\"category\",\"name\":\"状态\",\"config\":{\"type\":\"single\",\"options\":[{\"id\":1,\"name\":\"新\"},{\"id\":2,\"name\":\"旧\"}]}}]";

	/** Opens the item from its table's list, as a tap on its row does. */
	static ItemActivity openFromList(int table) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ItemListActivity.startForOpenTable(caller, table);
		ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		Host.await("the list", () -> rows.getAdapter().getCount() > 1);
		rows.performItemClick(rows.getChildAt(1), 1, rows.getAdapter().getItemId(1));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(ItemActivity.class, open).setup().get();
	}

	@Test
	public void showsAnItemsFields() {
		Items.user("13800000201");
		int table = Items.table("订单", FIELDS);
		Items.item(table, "{\"" + Items.fieldId(table, 0) + "\":\"桌子\",\"" + Items.fieldId(table, 1) + "\":12,\"" + Items.fieldId(table, 2) + "\":[2]}");
		ItemActivity item = openFromList(table);
		Host.await("the fields", () -> Items.shown(item).contains("桌子"));
		String shown = Items.shown(item);
		assertTrue(shown, shown.contains("12") && shown.contains("旧"));
	}
}
