/*
 * Tests the daily report screens on data set up by Dashboards. The paper for a date lists the
 * spaces and tables with changes that day, along with their counts. Tapping a table opens its
 * detail with the day's activity, where a changed item's row opens the item and a deleted item's
 * row opens the table's list. A date without activity shows the empty text, and picking today from
 * the date menu reloads the list and the title. rows and tap build every adapter row, so rows that
 * are not laid out still count.
 */
package com.bratelin.ui.activity;

import static com.bratelin.dashboard.Dashboards.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.dashboard.Dashboards;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DailyPaperActivityTest {

	/** The paper of a day as the notification of that day opens it. */
	private static DailyPaperActivity paper(String day) {
		// The date extra uses the yyyy-MM-dd form the paper expects.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyPaperActivity.class).putExtra(DailyPaperActivity.EXTRA_KEY_DATE, day);
		return Robolectric.buildActivity(DailyPaperActivity.class, intent).setup().get();
	}

	/** The texts of all the list's rows, shown on screen or not. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, so rows scrolled off screen are read too.
			out.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	private static void tap(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Every row containing the text is clicked, not only the first.
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, 0);
			}
		}
	}

	@Test
	public void showsTheDaysTablesAndOpensATablesActivity() {
		Dashboards d = new Dashboards();
		// Changing Plums' amount records a modification today.
		d.web.call("PUT", "v2/item/" + d.plums, "{'fields':{'" + d.amount + "':30}}");
		// Adds Figs and deletes it again using the item_id from the reply, which records a
		// deletion today.
		d.web.call("DELETE", "v2/item/" + d.web.id("v2/item/table/" + d.table, "{'fields':{'" + d.title + "':'Figs'}}", "item_id"), null);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		DailyPaperActivity paper = paper(today);
		ListView tables = (ListView) paper.findViewById(android.R.id.list);
		Host.await("the paper", () -> texts(tables).contains("Orders|"));
		String shown = texts(tables);
		// (?s) lets .* cross the breaks between rows; the text must show Sales, then Orders, then
		// counts of 4, 1 and 1 in that order.
		assertTrue(shown, shown.matches("(?s)Sales\\|.*Orders\\|.*1.*\\|.* 4 条\\|.* 1 条\\|.* 1 条\\|.*"));

		// Clicks the laid-out row of Orders, as a user tap would.
		for (int i = 0; i < tables.getChildCount(); i++) {
			if (texts(tables.getChildAt(i)).contains("Orders")) {
				tables.getChildAt(i).performClick();
			}
		}
		Intent open = shadowOf(paper).getNextStartedActivity();
		assertEquals(DailyPaperDetailActivity.class.getName(), open.getComponent().getClassName());
		DailyPaperDetailActivity detail = Robolectric.buildActivity(DailyPaperDetailActivity.class, open).setup().get();
		ListView stream = Dashboards.find(detail.findViewById(R.id.list_view), ListView.class);
		Host.await("the day's activity", () -> rows(stream).contains("Plums"));
		String activity = rows(stream);
		assertTrue(activity, activity.contains("添加了数据 Apples|") && activity.contains("修改了数据 Plums|") && activity.contains("删除了数据 Figs|"));
		tap(stream, "修改了数据 Plums");
		// The item screen's start is awaited for up to 2000; the deleted item's table start is
		// read from the detail screen directly.
		Intent item = Host.nextStartedActivity(2000);
		assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
		tap(stream, "删除了数据 Figs");
		Intent table = shadowOf(detail).getNextStartedActivity();
		assertEquals(ItemListActivity.class.getName(), table.getComponent().getClassName());
		// The deleted row opens the list of the table the item belonged to.
		assertEquals(d.table, table.getIntExtra("tableId", 0));
	}

	@Test
	public void aDayWithoutActivityShowsNoTablesAndTheDateMenuTurnsToAnotherDay() {
		new Dashboards();
		DailyPaperActivity paper = paper("2001-01-01");
		// An empty day hides the list and shows the empty results text.
		Host.await("the empty paper", () -> paper.findViewById(android.R.id.list).getVisibility() != android.view.View.VISIBLE
				&& texts(paper.getWindow().getDecorView()).contains(paper.getString(R.string.list_empty_results)));

		shadowOf(paper).clickMenuItem(R.id.action_date);
		// Runs the pending transaction so the picker fragment can be found at once.
		paper.getFragmentManager().executePendingTransactions();
		DatePickerDialog picker = (DatePickerDialog) paper.getFragmentManager().findFragmentByTag("Datepickerdialog");
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is zero-based, as the picker takes it.
		picker.onDayOfMonthSelected(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
		ListView tables = (ListView) paper.findViewById(android.R.id.list);
		Host.await("today's paper", () -> texts(tables).contains("Orders|"));
		// The title becomes "表格日报 " followed by the picked date.
		assertEquals("表格日报 " + new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()), paper.getTitle().toString());
	}
}
