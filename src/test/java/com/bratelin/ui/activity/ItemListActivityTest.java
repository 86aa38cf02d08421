package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bratelin.Host;
import com.bratelin.adapter.ItemListAdapter;
import com.bratelin.model2.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

	private static List<String> titles(ItemListActivity list) {
		ItemListAdapter adapter = (ItemListAdapter) ((android.widget.HeaderViewListAdapter) ((ListView) list.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getListCount(); i++) {
			out.add(adapter.getItem(i).getTitle());
		}
		return out;
	}

	private static ItemListActivity open(int tableId, int viewId) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		if (viewId == 0) {
			ItemListActivity.startForOpenTable(caller, tableId);
		} else {
			ItemListActivity.startByViewId(caller, tableId, viewId);
		}
		Intent intent = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
	}

	@Test
	public void browsesTheItemsOfATable() {
		Items.user("13716000111");
		int table = Items.table("客户", "[{\"type\":\"text\",\"name\":\"名称\",\"config\":{\"type\":\"single\"}},{\"type\":\"number\",\"name\":\"数量\",\"config\":{\"display_mode\":\"number\",\"unit_name\":\"件\",\"unit_position\":\"surfix\"}}]");
		String name = Items.fieldId(table, 0), count = Items.fieldId(table, 1);
		Items.item(table, "{\"" + name + "\":\"甲\",\"" + count + "\":3}");
		Items.item(table, "{\"" + name + "\":\"乙\",\"" + count + "\":5}");
		ItemListActivity list = open(table, 0);
		Host.await("the items", () -> titles(list).size() == 2);
		assertEquals(Arrays.asList("甲", "乙"), titles(list));

		int view = Items.call("POST", "v2/view/table/" + table, "{\"name\":\"多\",\"permission\":\"private\",\"filter\":{\"and\":[{\"field\":\""
				+ count + "\",\"query\":{\"gte\":4}}]}}").getAsJsonObject().get("view_id").getAsInt();
		ItemListActivity byView = open(table, view);
		Host.await("the view's items", () -> titles(byView).equals(Arrays.asList("乙")));
	}
}
