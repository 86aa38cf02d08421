/*
 * Robolectric tests of the item edit form, run against tables and items made through the Items
 * helpers. They cover creating an item from a table's list, where a missing required value keeps
 * the form open. They also cover editing an item from its screen, after which both the stored
 * title and the screen's title change, and saving after only a time is picked for a datetime
 * field. Robolectric does not run started activities, so each test takes the intent the caller
 * started, opens the form from it and passes the form's result back with receiveResult.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.bratelin.Host;
import com.bratelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemEditActivityTest {

	/**
	 * A required single-line text field 名称 at index 0 and a number field 数量 at index 1, the
	 * indexes that Items.fieldId takes.
	 */
	private static final String FIELDS = "[{\"type\":\"text\",\"name\":\"名称\",\"required\":true,\"config\":{\"type\":\"single\"}},"
			+ "{\"type\":\"number\",\"name\":\"数量\",\"config\":{\"display_mode\":\"number\"}}]";

	/** Types into a field as the user does: the field takes the focus first. */
	private static void type(Activity form, int id, String text) {
		EditText field = (EditText) form.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}

	private static ItemEditActivity form(Activity from, Intent intent) {
		ItemEditActivity form = Items.start(ItemEditActivity.class, intent);
		// The form is only ready for typing once its 名称 editor exists, so every test waits on
		// R.id.simple_text before touching a field.
		Host.await("the form", () -> form.findViewById(R.id.simple_text) != null);
		return form;
	}

	@Test
	public void createsAnItemFromTheList() {
		Items.user("13716000301");
		int table = Items.table("库存", FIELDS);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ItemListActivity.startForOpenTable(caller, table);
		ItemListActivity list = Items.start(ItemListActivity.class, shadowOf(caller).getNextStartedActivity());
		Host.await("the add button", () -> list.findViewById(R.id.fab).isShown());
		list.findViewById(R.id.fab).performClick();
		Intent create = shadowOf(list).getNextStartedActivity();
		ItemEditActivity form = form(list, create);

		// Only 数量 gets a value, so OK fails the required check on 名称: the toast appears and the
		// form does not finish.
		type(form, R.id.number, "7");
		shadowOf(form).clickMenuItem(R.id.action_ok);
		assertEquals("\"名称\"是必填字段", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		type(form, R.id.simple_text, "螺丝");
		shadowOf(form).clickMenuItem(R.id.action_ok);
		Host.await("the item created", form::isFinishing);
		// The list learns of the new item only through this result; the test then waits for a
		// second adapter row and reads position 1 as the new item.
		shadowOf(list).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		Host.await("the new row", () -> rows.getAdapter().getCount() > 1);
		assertEquals("螺丝", ((com.bratelin.model2.Item) rows.getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void editsAnItemFromItsScreen() {
		Items.user("13716000302");
		int table = Items.table("库存", FIELDS);
		// Values are keyed by the ids of field 0 and field 1, so the item starts with 名称 螺母 and 数量
		// 3.
		long item = Items.item(table, "{\"" + Items.fieldId(table, 0) + "\":\"螺母\",\"" + Items.fieldId(table, 1) + "\":3}");
		ItemActivity screen = ItemActivityTest.openFromList(table);
		Host.await("the item", () -> Items.shown(screen).contains("螺母"));
		shadowOf(screen).clickMenuItem(R.id.action_edit);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		ItemEditActivity form = form(screen, edit);
		assertEquals("螺母", ((EditText) form.findViewById(R.id.simple_text)).getText().toString());
		type(form, R.id.simple_text, "垫圈");
		shadowOf(form).clickMenuItem(R.id.action_ok);
		Host.await("the item updated", form::isFinishing);
		// Items.item(item) reads the item again, so this checks the stored title and not only the
		// form's text.
		assertTrue(Items.item(item).get("title").getAsString().equals("垫圈"));
		// Only after this result reaches the item screen are its content and its title expected to
		// show the new name.
		shadowOf(screen).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertTrue(Items.shown(screen).contains("垫圈"));
		assertEquals("垫圈", screen.getTitle().toString());
	}

	@Test
	public void savesNoDateTimeWhenOnlyTheTimeIsPicked() {
		Items.user("13716000303");
		int table = Items.table("日程", "[{\"type\":\"text\",\"name\":\"名称\",\"config\":{\"type\":\"single\"}},"
				+ "{\"type\":\"date\",\"name\":\"时间\",\"config\":{\"type\":\"datetime\"}}]");
		// The item has only its 名称 value, so the datetime field 时间 starts empty.
		long item = Items.item(table, "{\"" + Items.fieldId(table, 0) + "\":\"例会\"}");
		ItemActivity screen = ItemActivityTest.openFromList(table);
		Host.await("the item", () -> Items.shown(screen).contains("例会"));
		shadowOf(screen).clickMenuItem(R.id.action_edit);
		ItemEditActivity form = form(screen, shadowOf(screen).getNextStartedActivity());
		// Tapping the time editor opens an AlertDialog, and its positive button accepts a time
		// while no date has been chosen.
		form.findViewById(R.id.time).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending tasks so that whatever the time pick posted is done
		// before the title is typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(form, R.id.simple_text, "周会");
		shadowOf(form).clickMenuItem(R.id.action_ok);
		Host.await("the item updated", form::isFinishing);
		assertEquals("周会", Items.item(item).get("title").getAsString());
		// The stored item keeps one field value, the title, so the time-only pick added no 时间
		// value.
		assertEquals(1, Items.item(item).getAsJsonArray("fields").size());
	}
}
