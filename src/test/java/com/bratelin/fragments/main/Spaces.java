package com.bratelin.fragments.main;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.adapter.fragment.HBFragmentPagerAdapter;
import com.bratelin.cache.Bratelin;
import com.bratelin.creater.table.Tables;
import com.bratelin.fragments.CompanyFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Space;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.List;

/** Signed-in users, their shell, and the app's input dialogs for the space, member and company tests. */
public final class Spaces {

	private static int users;

	private Spaces() {
	}

	/** A new phone number, registered with the stand-in server. */
	public static String register() {
		String phone = String.format("139%08d", ++users);
		ApiServer.get().register(phone, "secret", "User " + users);
		return phone;
	}

	/**
	 * Signs a new user in through the login screen, the app's singletons holding the previous test's user
	 * signed out first; returns their phone. Frames then run as the clock advances, so the home's endless
	 * feed ticker lets the looper go idle.
	 */
	public static String signIn() {
		ShadowChoreographer.setPaused(true);
		AuthorizationManager.getInstance().logout();
		String phone = String.format("139%08d", ++users);
		Host.signIn(phone, "secret");
		return phone;
	}

	/** A personal space of the signed-in user, made through the app's space helper. */
	public static Space createSpace(String name) {
		return Tables.net((ok, error) -> Bratelin.spaceHelper.create(name, ok, error));
	}

	/** The shell as the launcher opens it for the signed-in user. */
	public static MainActivity main() {
		return mainFromWelcome(new Intent(Intent.ACTION_MAIN));
	}

	/** The shell the welcome screen starts for a link opened with the app (an invitation, say). */
	public static MainActivity mainFromLink(String link) {
		return mainFromWelcome(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	/** Opened once what the sign-in asked for (the notice) has come; returned once the home's loads have. */
	private static MainActivity mainFromWelcome(Intent intent) {
		Host.await("the answers to the sign-in", Host::answered);
		Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
		Intent main = Host.nextStartedActivity(15000);
		MainActivity shell = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Host.await("the home's loads", Host::answered);
		return shell;
	}

	public static SpaceFragment4 home(MainActivity main) {
		return (SpaceFragment4) main.getSupportFragmentManager().findFragmentByTag(MainActivity.MainTabEnum.TAB_WORK_SPACE.name());
	}

	/** The home's toolbar title: the space's name. */
	public static String title(MainActivity main) {
		return String.valueOf(((Toolbar) home(main).getView().findViewById(R.id.toolbar_actionbar)).getTitle());
	}

	/** The pages of the home's tabs. */
	public static HBFragmentPagerAdapter pages(MainActivity main) {
		return (HBFragmentPagerAdapter) ((ViewPager) home(main).getView().findViewById(R.id.view_pager)).getAdapter();
	}

	/** Opens the space list over the home with the toolbar's space button. */
	public static RecyclerView spaceList(MainActivity main) {
		Toolbar toolbar = (Toolbar) home(main).getView().findViewById(R.id.toolbar_actionbar);
		Host.await("the space button", () -> toolbar.getNavigationIcon() != null);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		Host.await("the space list", () -> main.findViewById(R.id.main_space_list).isShown());
		return (RecyclerView) main.findViewById(R.id.rv_space_list);
	}

	/** Opens the company's page from the space list: the tile under its name. */
	public static CompanyFragment openCompany(MainActivity main, String name) {
		RecyclerView list = spaceList(main);
		View header = rows(list, name).get(0);
		tap(list, list.getChildAt(list.indexOfChild(header) + 1));
		Host.await("the company page", () -> pages(main).getItem(0) instanceof CompanyFragment);
		CompanyFragment company = (CompanyFragment) pages(main).getItem(0);
		Host.await("the company's name", () -> company.getView() != null
				&& name.contentEquals(((TextView) company.getView().findViewById(R.id.tv_company_name)).getText()));
		return company;
	}

	/** Types into the last input dialog shown and taps its right (confirm) button. */
	public static void answer(String input) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (input != null) {
			((EditText) dialog.findViewById(R.id.et_input)).setText(input);
		}
		dialog.findViewById(R.id.tv_button_right).performClick();
	}

	/** The rows of the list that show this text, in order, waiting for one to appear. */
	public static List<View> rows(RecyclerView list, String text) {
		List<View> found = new ArrayList<>();
		Host.await("a row showing " + text, () -> {
			found.clear();
			for (int i = 0; !list.isLayoutRequested() && i < list.getChildCount(); i++) {
				if (list.getChildAdapterPosition(list.getChildAt(i)) >= 0 && shows(list.getChildAt(i), text)) {
					found.add(list.getChildAt(i));
				}
			}
			return !found.isEmpty();
		});
		return found;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A finger tap on the row, for lists that listen to touches rather than clicks. */
	public static void tap(RecyclerView list, View row) {
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
