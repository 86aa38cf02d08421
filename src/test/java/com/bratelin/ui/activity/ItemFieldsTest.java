/*
 * One Robolectric test builds a table with one field of each of twelve types and fills an item
 * with values for eight of them. It checks that the item's screen, and then its edit form, show
 * each label and the values that reach them. Texts are matched as substrings of Items.shown, so a
 * check passes wherever the text appears in that output.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bratelin.Host;
import com.bratelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** An item with one field of each type, on its screen and in its edit form. */
@RunWith(RobolectricTestRunner.class)
public class ItemFieldsTest {

	@Test
	public void showsAndEditsOneFieldOfEachType() {
		Items.user("13716000401");
		// A second table whose single item, 某公司, is the target of the relation field at index 9.
		int other = Items.table("客户", "[{\"type\":\"text\",\"name\":\"客户名\",\"config\":{\"type\":\"single\"}}]");
		long customer = Items.item(other, "{\"" + Items.fieldId(other, 0) + "\":\"某公司\"}");
		int table = Items.table("全部", "[{\"type\":\"text\",\"name\":\"单行\",\"config\":{\"type\":\"single\"}},"
				+ "{\"type\":\"text\",\"name\":\"富文本\",\"config\":{\"type\":\"rich\"}},"
				+ "{\"type\":\"number\",\"name\":\"数值\",\"config\":{\"display_mode\":\"number\"}},"
				+ "{\"type\":\"category\",\"name\":\"选项\",\"config\":{\"type\":\"single\",\"options\":[{\"id\":1,\"name\":\"红\"}]}},"
				+ "{\"type\":\"user\",\"name\":\"成员\",\"config\":{\"type\":\"multiple\"}},"
				+ "{\"type\":\"date\",\"name\":\"日期\",\"config\":{\"type\":\"date\"}},"
				+ "{\"type\":\"image\",\"name\":\"图片\",\"config\":{}},"
				+ "{\"type\":\"file\",\"name\":\"附件\",\"config\":{}},"
				+ "{\"type\":\"location\",\"name\":\"位置\",\"config\":{\"show_map\":false}},"
				+ "{\"type\":\"relation\",\"name\":\"关联\",\"config\":{\"table_id\":" + other + ",\"type\":\"multiple\"}},"
				+ "{\"type\":\"calculation\",\"name\":\"公式\",\"config\":{\"display_mode\":\"number\"}},"
				+ "{\"type\":\"separator\",\"name\":\"说明\",\"config\":{}}]");
		String picked = "";
		for (int i = 2; i <= 5; i++) {
			// Registers four users with phone endings 402 to 405 and appends each register result
			// after a comma, so picked reads ",a,b,c,d"; with Items.me in front, 成员 holds five
			// users.
			picked += "," + ApiServer.get().register("1371600040" + i, "secret123", "User " + i);
		}
		String[] id = new String[12];
		// Each entry is the quoted id of the field at that index plus a colon, ready to be
		// followed by its value.
		for (int i = 0; i < id.length; i++) {
			id[i] = "\"" + Items.fieldId(table, i) + "\":";
		}
		// The image, file, calculation and separator fields (indexes 6, 7, 10 and 11) get no
		// value, so only their labels are checked; the relation holds the one customer item.
		Items.item(table, "{" + id[0] + "\"甲\"," + id[1] + "\"<p>乙</p>\"," + id[2] + "5," + id[3] + "[1]," + id[4] + "[" + Items.me + picked + "],"
				+ id[5] + "\"2026-01-02\"," + id[8] + "{\"name\":\"天安门\",\"poi\":\"天安门\",\"address\":\"北京\",\"coordinate\":{\"lat\":39.9,\"lon\":116.4}},"
				+ id[9] + "[" + customer + "]}");
		ItemActivity screen = ItemActivityTest.openFromList(table);
		Host.await("the item", () -> Items.shown(screen).contains("甲"));
		String shown = Items.shown(screen);
		// 5 is the number value, 红 is option 1 of the category, 2026 comes from the date and 天安门
		// from the location.
		for (String text : new String[]{"单行", "富文本", "数值", "5", "选项", "红", "成员", "日期", "2026",
				"图片", "附件", "位置", "天安门", "关联", "某公司", "公式", "说明"}) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}

		shadowOf(screen).clickMenuItem(R.id.action_edit);
		// The form is opened straight from the intent the edit action started, and it is only
		// checked once its text shows the value 甲.
		ItemEditActivity form = Items.start(ItemEditActivity.class, shadowOf(screen).getNextStartedActivity());
		Host.await("the form", () -> Items.shown(form).contains("甲"));
		String editing = Items.shown(form);
		// The form's list leaves out 公式 and the bare 5, and instead expects 5 right after the 成员
		// label, matching the five users picked.
		for (String text : new String[]{"单行", "富文本", "数值", "选项", "红", "成员|5|", "日期", "图片", "附件", "位置", "天安门", "关联", "某公司", "说明"}) {
			assertTrue(text + " in " + editing, editing.contains(text));
		}
	}
}
