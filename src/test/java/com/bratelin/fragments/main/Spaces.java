package com.bratelin.fragments.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Space;
import com.bratelin.ui.activity.MainActivity;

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
		Space[] made = new Space[1];
		Bratelin.spaceHelper.create(name, space -> made[0] = space, e -> {
			throw new AssertionError(e.getMessage());
		});
		Host.await("the space " + name, () -> made[0] != null);
		return made[0];
	}

	public static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		Host.waitFor(300, () -> false);
		return main;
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
		if (false) System.out.println("DBG tap " + row.getLeft() + "," + row.getTop() + " " + row.getWidth() + "x" + row.getHeight() + " list " + list.getWidth() + "x" + list.getHeight() + " shown " + list.isShown() + " pos " + list.getChildAdapterPosition(row) + " under " + list.findChildViewUnder(x, y));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
