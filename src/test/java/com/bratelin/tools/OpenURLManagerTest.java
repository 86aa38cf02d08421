package com.bratelin.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenURLManagerTest {

	private static Intent open(String url) {
		// A new caller per link means the started-activity queue holds only this call's intent.
		Activity screen = Robolectric.setupActivity(Activity.class);
		OpenURLManager.getInstance().openUrl(url, screen);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void appLinksOpenTheirScreensAndWebLinksTheWebPage() {
		Intent item = open("bratelin://item/view?item_id=3001");
		assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(3001, item.getIntExtra("EXTRA_ITEM_ID", 0));
		Intent table = open("bratelin://table/view?table_id=2001");
		assertEquals(ItemListActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(2001, table.getIntExtra(ItemListActivity.PARAM_KEY_TABLE_ID, 0));
		// Both query values become extras: spaceId as an int and spaceName as a string.
		Intent space = open("bratelin://space/view?spaceId=1001&spaceName=Sales");
		assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(1001, space.getIntExtra("intentSpaceId", 0));
		assertEquals("Sales", space.getStringExtra("intentSpaceName"));

		Intent web = open("https://example.org/news?id=5");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// Building the web screen from the intent shows that the URL reaches its web view.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals("https://example.org/news?id=5", shadowOf(page.getWebView()).getLastLoadedUrl());
		// The app's own domain is routed like any other web link.
		assertEquals(WebActivity.class.getName(), open("https://www.bratelin.com/help?topic=tables").getComponent().getClassName());
	}

	@Test
	public void linksWithoutATargetOpenNothing() {
		assertEquals(null, open(null));
		// No item_id, so no item screen is started.
		assertEquals(null, open("bratelin://item/view"));
		// The user type has no route.
		assertEquals(null, open("bratelin://user/view?user_id=4"));
		// A file URL under the app's assets also starts nothing.
		assertEquals(null, open("file:///android_asset/html/### "));
	}
}
