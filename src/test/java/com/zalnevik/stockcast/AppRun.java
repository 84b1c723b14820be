package com.zalnevik.stockcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubs.BackEnd;
import stubs.Broadcast;
import stubs.Recordings;

/**
 * Runs the app as its host does here: the stand-ins on loopback, the launcher under Robolectric,
 * and the activities it starts, one after the other.
 */
public class AppRun {
	public static void startStandIns() throws Exception {
		BackEnd.start();
		Broadcast.start();
		Recordings.start();
	}

	public static MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (background work may post to it). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Ten-second limit by wall clock. The looper is idled before each check so posted results
		// arrive, and the 20 ms sleep lets background threads run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// Takes the intent off the queue. With none, startIntent throws on the null intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return startIntent(intent);
	}

	/**
	 * Holds only activities started through startIntent. For one from launch(), pause throws on
	 * the missing controller and destroy does nothing.
	 */
	private static final java.util.Map<Activity, ActivityController<?>> started = new java.util.HashMap<>();

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startIntent(Intent intent) throws Exception {
		// Only explicit intents work, and the component class must be loadable here.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// Keyed by the instance that setup() then returns, so callers can look it up later.
		started.put(controller.get(), controller);
		return controller.setup().get();
	}

	/** Pauses or resumes an activity started here, as leaving it for another app and coming back would. */
	public static void pause(Activity activity, boolean pause) {
		if (pause)
			started.get(activity).pause();
		else
			started.get(activity).resume();
	}

	/** Takes an activity started here through pause, stop and destroy, as leaving it would. */
	public static void destroy(Activity activity) {
		ActivityController<?> controller = started.remove(activity);
		// Nothing happens for an activity not started here or one already destroyed.
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	/** The activity of a launcher tab, started from its tab intent. */
	public static <T extends Activity> T tab(MainActivity main, String tag) throws Exception {
		TabHost tabHost = main.getTabHost();
		ShadowTabHost shadow = shadowOf(tabHost);
		// Builds a new activity from the tab's intent on every call, so two calls give two
		// instances.
		return startIntent(shadowOf(shadow.getSpecByTag(tag)).getContentAsIntent());
	}

	/** Saves what the activity shows as a PNG under target/screens and returns its path. */
	public static String screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1×1, because createBitmap rejects a zero width or height, as in a window not
		// yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}
