package com.bratelin.ui.activity;

import static com.bratelin.dashboard.Dashboards.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.dashboard.Dashboards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DailyPaperActivityTest {

	/** The paper of a day as the notification of that day opens it. */
	private static DailyPaperActivity paper(String day) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyPaperActivity.class).putExtra(DailyPaperActivity.EXTRA_KEY_DATE, day);
		return Robolectric.buildActivity(DailyPaperActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheDaysTablesAndOpensATablesActivity() {
		Dashboards d = new Dashboards();
		d.web.call("PUT", "v2/item/" + d.plums, "{'fields':{'" + d.amount + "':30}}");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		DailyPaperActivity paper = paper(today);
		ListView tables = (ListView) paper.findViewById(android.R.id.list);
		Host.await("the paper", () -> texts(tables).contains("Orders|"));
		String shown = texts(tables);
		assertTrue(shown, shown.matches("(?s)Sales\\|.*Orders\\|.*1.*\\|.* 3 条\\|.* 1 条\\|.* 0 条\\|.*"));

		for (int i = 0; i < tables.getChildCount(); i++) {
			if (texts(tables.getChildAt(i)).contains("Orders")) {
				tables.getChildAt(i).performClick();
			}
		}
		Intent open = shadowOf(paper).getNextStartedActivity();
		assertEquals(DailyPaperDetailActivity.class.getName(), open.getComponent().getClassName());
		DailyPaperDetailActivity detail = Robolectric.buildActivity(DailyPaperDetailActivity.class, open).setup().get();
		ListView stream = Dashboards.find(detail.findViewById(R.id.list_view), ListView.class);
		Host.await("the day's activity", () -> texts(stream).contains("Plums"));
		assertTrue(texts(stream), texts(stream).contains("添加了数据 Apples|") && texts(stream).contains("修改了数据 Plums|"));
		for (int i = 0; i < stream.getChildCount(); i++) {
			if (texts(stream.getChildAt(i)).contains("Plums")) {
				stream.performItemClick(stream.getChildAt(i), stream.getPositionForView(stream.getChildAt(i)), 0);
			}
		}
		Intent item = Host.nextStartedActivity(2000);
		assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
	}

	@Test
	public void aDayWithoutActivityShowsNoTables() {
		new Dashboards();
		DailyPaperActivity paper = paper("2001-01-01");
		Host.await("the empty paper", () -> paper.findViewById(android.R.id.list).getVisibility() != android.view.View.VISIBLE
				&& texts(paper.getWindow().getDecorView()).contains(paper.getString(R.string.list_empty_results)));
	}
}
