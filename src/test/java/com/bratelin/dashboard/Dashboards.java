package com.bratelin.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.TabHost;
import com.bratelin.Web;
import com.bratelin.dashboard.fragment.DashboardFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A signed-in user's space with a table of orders (title, region North/South, amount, day: Apples
 * North 25, Pears North 15, Plums South 20, all today) and an empty dashboard, made on the stand-in server.
 */
final class Dashboards {

	private static int users;

	final Web web;
	final long space, table, dashboard, plums;
	final String title, region, amount, day;

	Dashboards() {
		String phone = "1390000" + (5100 + ++users);
		Host.signIn(phone, "secret");
		web = new Web(phone, "secret");
		space = web.id("v2/space", "{\"name\":\"Sales\"}", "space_id");
		com.google.gson.JsonObject t = web.post("v2/table/space/" + space, "{\"name\":\"Orders\",\"icon\":{\"id\":\"601\",\"color\":\"blue\"},\"fields\":["
				+ "{\"type\":\"text\",\"name\":\"Title\"},{\"type\":\"category\",\"name\":\"Region\",\"config\":{\"options\":"
				+ "[{\"id\":1,\"name\":\"North\"},{\"id\":2,\"name\":\"South\"}]}},{\"type\":\"number\",\"name\":\"Amount\"},"
				+ "{\"type\":\"date\",\"name\":\"Day\"}]}");
		table = t.get("table_id").getAsLong();
		String[] f = new String[4];
		for (int i = 0; i < 4; i++) {
			f[i] = t.getAsJsonArray("fields").get(i).getAsJsonObject().get("field_id").getAsString();
		}
		title = f[0];
		region = f[1];
		amount = f[2];
		day = f[3];
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		long last = 0;
		for (String[] o : new String[][]{{"Apples", "1", "25"}, {"Pears", "1", "15"}, {"Plums", "2", "20"}}) {
			last = web.id("v2/item/table/" + table, "{\"fields\":{\"" + title + "\":\"" + o[0] + "\",\"" + region + "\":" + o[1]
					+ ",\"" + amount + "\":" + o[2] + ",\"" + day + "\":\"" + today + "\"}}", "item_id");
		}
		plums = last;
		dashboard = web.id("v2/dashboard/space/" + space, "{\"name\":\"Overview\"}", "dashboard_id");
	}

	/** Adds a widget (JSON of type, name, options; TABLE stands for the table id) and returns its id. */
	int widget(String json) {
		return (int) web.id("v2/dashboard/" + dashboard + "/widget", json.replace("TABLE", String.valueOf(table))
				.replace("TITLE", title).replace("REGION", region).replace("AMOUNT", amount).replace("DAY", day), "widget_id");
	}

	/** The dashboard as the space's dashboard tab shows it (SpaceFragment4 gives the fragment the tab's dashboard id). */
	DashboardFragment show() {
		DashboardFragment fragment = new DashboardFragment();
		Bundle args = new Bundle();
		args.putLong(DashboardFragment.EXTRA_KEY_DASHBOARD_ID, dashboard);
		fragment.setArguments(args);
		TabHost.show(fragment);
		return fragment;
	}

	/** Lets a chart widget's page finish loading, as the WebView reports it; returns the script the chart then runs. */
	static String chartScript(View widget) {
		WebView web = find(widget, WebView.class);
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/echart/index.html");
		Host.await("the chart drawn", () -> shadowOf(web).getLastEvaluatedJavascript() != null);
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	/** Taps the row at position of a list whose rows report taps through a touch listener. */
	static void tap(RecyclerView list, int position) {
		if (list.getChildCount() <= position) {
			View root = list.getRootView();
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
		}
		View row = list.getChildAt(position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown text views under root, joined by "|". */
	static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
