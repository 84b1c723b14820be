package com.zalnevik.stockcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.utility.SBEncryptHelper;

import com.veltazo.ViewerActivity;
import com.zalnevik.anchorlib.login.UserIdWatcher;
import com.zalnevik.stockcast.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void standIns() throws Exception {
		AppRun.startStandIns();
	}

	/**
	 * Waits for the launcher's first start and takes it off the queue.
	 */
	private static Intent started(MainActivity main) throws Exception {
		AppRun.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void startBuildsTheTabsAndOpensLoginForANewUser() throws Exception {
		MainActivity main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
		// Each tab tag paired with the end of the class name its intent starts.
		String[][] tabs = {{"Live", "LiveListActivity"}, {"Vod", "VodListActivity"}, {"Extra_1", "EventActivity"}, {"Option", "OptionActivity"}};
		for (String[] tab : tabs)
			assertTrue(shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tab[0])).getContentAsIntent().getComponent().getClassName().endsWith(tab[1]));
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void savedUserWithAChangedPasswordGetsTheLoginScreen() throws Exception {
		UserIdWatcher watcher = UserIdWatcher.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		watcher.LoginIdCertification("kim", "kim", "anony@mous");
		watcher.setAutoLogin(true);
		// Auto-login is on, but the stored hash is of "wrong", so the launcher still opens login.
		watcher.setUserPassword(SBEncryptHelper.convertMD5("wrong"));
		assertEquals(LoginActivity.class.getName(), started(AppRun.launch(new Intent(Intent.ACTION_MAIN))).getComponent().getClassName());
	}

	@Test
	public void externalCallsReachTheViewers() throws Exception {
		// Path segments give code club01, user thnkinv_kim (arriving as "kim"), title "Host Kim"
		// decoded, site 7 and password 1234, and the call is marked as a guest.
		Intent live = started(AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("thnkinv://live/club01/thnkinv_kim/Host%20Kim/7/1234"))));
		assertEquals(ViewerActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("LIVE", live.getStringExtra("TYPE"));
		assertEquals("club01", live.getStringExtra("BROAD_CODE"));
		assertEquals("Host Kim", live.getStringExtra("TITLE_NAME"));
		assertEquals("kim", live.getStringExtra("USER_ID"));
		assertTrue(live.getBooleanExtra("IS_GUEST", false));
		assertEquals("1234", live.getStringExtra("AUTH_PASSWORD"));
		assertEquals(7, live.getIntExtra("SITE_NUMBER", 0));

		// A VOD link carries only the code and the title.
		Intent vod = started(AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("thnkinv://vod/club02/Host%20Lee"))));
		assertEquals("VOD", vod.getStringExtra("TYPE"));
		assertEquals("club02", vod.getStringExtra("BROAD_CODE"));
		assertEquals("Host Lee", vod.getStringExtra("TITLE_NAME"));
	}
}
