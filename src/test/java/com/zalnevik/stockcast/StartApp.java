package com.zalnevik.stockcast;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): the launcher, the screen it opens next, and each tab, saved as PNGs
 * (the build runs every test with Robolectric's native graphics).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppRun.startStandIns();
		MainActivity main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
		// Waits for the screen the launcher starts, so "1-next" has something to show.
		AppRun.idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
		print(AppRun.screenshot(main, "0-launcher"));
		print(AppRun.screenshot(AppRun.next(main), "1-next"));
		String[] tabs = {"Live", "Vod", "Extra_1", "Option"};
		for (int i = 0; i < tabs.length; i++) {
			Activity tab = AppRun.tab(main, tabs[i]);
			// Real time for the tab's loads to come back before the screenshot. File numbers
			// continue from 2.
			Thread.sleep(1500);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			print(AppRun.screenshot(tab, (i + 2) + "-tab-" + tabs[i]));
		}
	}

	private static void print(String path) {
		System.out.println("screen: " + path);
	}
}
