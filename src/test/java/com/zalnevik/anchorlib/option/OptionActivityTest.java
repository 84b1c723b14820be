package com.zalnevik.anchorlib.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalnevik.anchorlib.event.EventActivity;
import com.zalnevik.anchorlib.io.SessionManager;
import com.zalnevik.anchorlib.login.UserIdWatcher;
import com.zalnevik.stockcast.AppRun;
import com.zalnevik.stockcast.MainActivity;
import com.zalnevik.stockcast.ProblemSolvingActivity;
import com.zalnevik.stockcast.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.co.zalnevik.android.thnkinv.R;

/**
 * Drives the Option tab and the guide screen it opens, checking the stored preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		AppRun.startStandIns();
		main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
	}

	private static SharedPreferences pref(OptionActivity option) {
		return new SessionManager(option).getPref();
	}

	@Test
	public void togglesPersistAndShowTheirState() throws Exception {
		OptionActivity option = AppRun.tab(main, "Option");
		// Each click flips a setting from its default: auto-login ends off, while AutoConnect and
		// screen fitting end on.
		option.findViewById(R.id.btnAutoLogin).performClick();
		option.findViewById(R.id.btnDataAllow).performClick();
		option.findViewById(R.id.btnScreenFitting).performClick();
		assertFalse(UserIdWatcher.getInstance(option).getAutoLogin());
		assertTrue(pref(option).getBoolean("AutoConnect", false));
		assertTrue(OptionActivity.getScreenFittingValue(option));

		// tab() builds a new instance, which must read the stored value back into the button
		// background.
		OptionActivity again = AppRun.tab(main, "Option");
		assertEquals(R.drawable.btn_on, shadowOf(again.findViewById(R.id.btnScreenFitting).getBackground()).getCreatedFromResId());
		again.findViewById(R.id.btnScreenFitting).performClick();
		assertFalse(OptionActivity.getScreenFittingValue(again));
		assertEquals(R.drawable.btn_off, shadowOf(again.findViewById(R.id.btnScreenFitting).getBackground()).getCreatedFromResId());
	}

	@Test
	public void pushSwitchesHideTheirBlockAndTellTheLauncher() throws Exception {
		OptionActivity option = AppRun.tab(main, "Option");
		View sub = option.findViewById(R.id.llPushSubOptionLayout);
		assertEquals(View.VISIBLE, sub.getVisibility());
		option.findViewById(R.id.btnPushSoundOnOff).performClick();
		// Vibration is switched through its surrounding layout, and the label shows it off.
		option.findViewById(R.id.llPushVibrateOptionBound).performClick();
		assertFalse(pref(option).getBoolean("PushSound", true));
		assertEquals("진동 꺼짐", ((TextView) option.findViewById(R.id.tvPushVibrateOptionDisplay)).getText().toString());

		// Turning push off hides the sub-options, stores AllowPush false and shows a toast.
		option.findViewById(R.id.btnPushOnOff).performClick();
		assertEquals(View.GONE, sub.getVisibility());
		assertFalse(pref(option).getBoolean("AllowPush", true));
		assertEquals("푸시 알림을 받지 않습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutOpensLoginAndTheGuideOpensTheSystemSettings() throws Exception {
		UserIdWatcher.getInstance(main).LoginIdCertification("kim", "kim", "anony@mous");
		OptionActivity option = AppRun.tab(main, "Option");
		assertEquals("kim", ((TextView) option.findViewById(R.id.textSettingID)).getText().toString());
		option.findViewById(R.id.btnLoginout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(option).getNextStartedActivity().getComponent().getClassName());
		// Logout clears the stored user id.
		assertEquals(null, UserIdWatcher.getInstance(option).getUserId());

		option.findViewById(R.id.rlProblemSovingSection).performClick();
		ProblemSolvingActivity guide = AppRun.next(main);
		// Each button id is kept as a string beside the settings action that button must start.
		String[][] buttons = {{"" + R.id.btnDataSaver, Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS},
				{"" + R.id.btnBatteryOpt, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS},
				{"" + R.id.btnPowerSaving, Settings.ACTION_SETTINGS}};
		for (String[] button : buttons) {
			guide.findViewById(Integer.parseInt(button[0])).performClick();
			assertEquals(button[1], shadowOf(guide).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void eventPageLoadsItsHomeUrl() throws Exception {
		EventActivity event = AppRun.tab(main, "Extra_1");
		WebView web = event.findViewById(R.id.webView);
		// The event tab loads the URL from its string resource.
		assertEquals(event.getString(R.string.extra_1_HomeURL), shadowOf(web).getLastLoadedUrl());
	}
}
