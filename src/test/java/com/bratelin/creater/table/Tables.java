package com.bratelin.creater.table;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model2.post.Account;
import com.bratelin.model3.App;
import com.bratelin.model3.InstallApp;
import com.bratelin.model3.SingleApp;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.ManageTableActivity;

import org.robolectric.Robolectric;

import apiserver.ApiServer;

import java.util.List;
import java.util.function.BiConsumer;

/** Data for the table tests, made through the app: a space, a table made on the create-table screen. */
public final class Tables {

	private Tables() {
	}

	/** Runs a helper call of the app and waits for its answer; an error fails the test. */
	public static <T> T net(BiConsumer<NetDataLoaderCallback<T>, ErrorListener> call) {
		Object[] out = new Object[1];
		boolean[] done = new boolean[1];
		call.accept(data -> {
			out[0] = data;
			done[0] = true;
		}, (HBException e) -> {
			throw new AssertionError(e.getMessage());
		});
		Host.await("the server's answer", () -> done[0]);
		@SuppressWarnings("unchecked") T t = (T) out[0];
		return t;
	}

	public static int space(String name) {
		Space space = net((ok, error) -> Bratelin.spaceHelper.create(name, ok, error));
		return space.getSpaceId();
	}

	/** Registers the account and adds it to the space by inviting its phone; returns its user id. */
	public static int member(int spaceId, String phone) {
		long id = ApiServer.get().register(phone, "abc123", "User " + phone);
		Tables.<Void>net((ok, error) -> Bratelin.spaceMemberHelper.invite(spaceId, new Account(phone, "member"), ok, error));
		return (int) id;
	}

	/** The table as the server now holds it. */
	public static Table table(long tableId) {
		return net((ok, error) -> Bratelin.tableHelper.getRealTable(tableId, false, 0, loaded(ok), error));
	}

	public static List<SpaceTable> ofSpace(int spaceId) {
		return net((ok, error) -> Bratelin.spaceAppHelper.getSpaceTableBySpaceId(spaceId, ok, error));
	}

	public static <T> DataLoaderCallback<T> loaded(NetDataLoaderCallback<T> ok) {
		return new DataLoaderCallback<T>() {
			@Override
			public void onLoadCacheFinished(T data) {
			}

			@Override
			public void onLoadDataFinished(T data) {
				ok.onLoadDataFinished(data);
			}
		};
	}

	/** Publishes an application to the market and installs it into the table through the app; returns the app. */
	public static SingleApp install(int spaceId, int tableId, String name) {
		long application = ApiServer.get().publishApplication("{\"name\":\"" + name + "\",\"version\":\"1.0\",\"install_type\":\"all\","
				+ "\"description\":\"" + name + " for tables\",\"allowed_set_default\":true,\"icon\":\"http://apps.test/" + name + ".png\",\"urls\":{\"android\":\"http://apps.test/" + name + "\"}}");
		return Tables.<SingleApp>net((ok, error) -> Bratelin.storeHelper.installApp(application, new InstallApp(spaceId, tableId), loaded(ok), error));
	}

	public static List<App> apps(int tableId) {
		return net((ok, error) -> Bratelin.appsHelper.getApps(tableId, loaded(ok), error));
	}

	/** The create-table screen as the space's tables page starts it. */
	public static CreateTableActivity createScreen(int spaceId) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		CreateTableActivity.startForCreate(caller, spaceId);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(CreateTableActivity.class, intent).setup().get();
	}

	/** The table's settings hub as its item list's menu (Manage table) opens it, once the list has loaded the table. */
	public static ManageTableActivity hub(int tableId, String name) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ItemListActivity.startForOpenTable(caller, tableId);
		ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		Host.await("the table's list", () -> list.getTitle() != null && name.contentEquals(list.getTitle()));
		shadowOf(list).clickMenuItem(R.id.menu_table_manage);
		return Robolectric.buildActivity(ManageTableActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** A table with one text field, made on the create-table screen; returns its id. */
	public static int create(int spaceId, String name) {
		CreateTableActivity screen = createScreen(spaceId);
		((EditText) screen.findViewById(R.id.et_table_name)).setText(name);
		shadowOf(screen).clickMenuItem(R.id.menu_commit);
		Host.await("the table to be created", screen::isFinishing);
		for (SpaceTable t : ofSpace(spaceId)) {
			if (name.equals(t.getName())) {
				return t.getTableId();
			}
		}
		throw new AssertionError("no table " + name);
	}
}
