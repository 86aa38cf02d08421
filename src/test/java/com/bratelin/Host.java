package com.bratelin;

import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import android.widget.EditText;

import com.bratelin.dashboard.fragment.SpaceTablesFragment;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.jalsalio.sdk.Podio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The host's part for tests that run the app against the stand-in server: waiting on the main looper, screenshots. */
public final class Host {

	/** The queues of reads and writes that the app hands its database; greenDAO runs each on a shared pool, set here. */
	private static final Set<Runnable> databaseQueues = Collections.newSetFromMap(new WeakHashMap<>());

	static {
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Host.class.getClassLoader(), "de.greenrobot.dao.async.AsyncOperationExecutor"),
				"executorService", new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
					@Override
					public void execute(Runnable queue) {
						synchronized (databaseQueues) {
							databaseQueues.add(queue);
						}
						super.execute(queue);
					}
				});
	}

	/**
	 * The machines are shared and noisy: a step that takes a second alone can take many under load, so
	 * every wait gives the app this many times the time it names before it gives up.
	 */
	public static final int SLACK = 8;

	private Host() {
	}

	/**
	 * True when every read and write the app queued on its database has run and the main looper has
	 * nothing due (their answers handled): where a user's next step finds the app on a device.
	 */
	private static boolean settled() {
		synchronized (databaseQueues) {
			for (Runnable queue : databaseQueues) {
				if (!(Boolean) ReflectionHelpers.callInstanceMethod(queue, "isCompleted")) {
					return false;
				}
			}
		}
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	/**
	 * Runs the main looper (answers of the server arrive there) until the app has settled and done
	 * holds; false after millis times SLACK.
	 */
	public static boolean waitFor(long millis, BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis * SLACK;
		while (!(settled() && done.getAsBoolean())) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs the main looper's tasks due in the next millis, one by one, so that an animation that never
	 * ends (the space feed's ticker) can't keep idleFor from returning.
	 */
	private static void step(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	/**
	 * Ends the animations running on the main thread, without their listeners: the space feed's
	 * ticker starts itself again from its end listener; a test that shows it ends it in @After, before
	 * Robolectric drops the thread's handler, or later tests' loopers would never idle.
	 */
	public static void endAnimations() {
		Object handler = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(Host.class.getClassLoader(), "android.animation.AnimationHandler"), "getInstance");
		for (Object callback : new ArrayList<>(ReflectionHelpers.<List<Object>>getField(handler, "mAnimationCallbacks"))) {
			if (callback instanceof Animator) {
				((Animator) callback).removeAllListeners();
				((Animator) callback).end();
			}
		}
	}

	/**
	 * Also tells the activity's tables pages that they are out of sight, so that a feed answer arriving
	 * late, in a later test, doesn't start their ticker again.
	 */
	public static void endAnimations(FragmentActivity activity) {
		List<Fragment> fragments = new ArrayList<>();
		addAll(fragments, activity.getSupportFragmentManager().getFragments());
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (fragment instanceof SpaceTablesFragment) {
				fragment.setUserVisibleHint(false);
			}
			if (fragment != null && fragment.getHost() != null) {
				addAll(fragments, fragment.getChildFragmentManager().getFragments());
			}
		}
		endAnimations();
	}

	private static void addAll(List<Fragment> to, List<Fragment> from) {
		if (from != null) {
			to.addAll(from);
		}
	}

	/**
	 * True when every request the app sent to the server has been answered and its answer handled
	 * (Volley drops a request from its queue after delivering it on the main looper).
	 */
	public static boolean answered() {
		Set<?> pending = ReflectionHelpers.getField(ReflectionHelpers.getField(Podio.client, "requestQueue"), "mCurrentRequests");
		synchronized (pending) {
			return pending.isEmpty();
		}
	}

	/** Like waitFor, failing the test after the timeout. */
	public static void await(String what, BooleanSupplier done) {
		if (!waitFor(15000, done)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** The next activity the app started, waiting up to millis for one; null if none. */
	public static Intent nextStartedActivity(long millis) {
		Intent[] next = new Intent[1];
		waitFor(millis, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE) on the test). */
	public static void screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Registers the account on the stand-in server and signs it in through the app's login screen;
	 * returns the intent of the MainActivity that the login started.
	 */
	public static Intent signIn(String phone, String password) {
		ApiServer.get().register(phone, password, "User " + phone);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Intent[] main = new Intent[1];
		await("the main screen after signing in", () -> {
			Intent next = shadowOf(login).getNextStartedActivity();
			if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
				main[0] = next;
			}
			return main[0] != null;
		});
		return main[0];
	}
}
