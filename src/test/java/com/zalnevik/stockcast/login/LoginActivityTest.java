package com.zalnevik.stockcast.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.utility.SBEncryptHelper;
import com.zalnevik.anchorlib.event.EventActivity;
import com.zalnevik.anchorlib.login.UserIdWatcher;
import com.zalnevik.stockcast.AppRun;
import com.zalnevik.stockcast.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.zalnevik.android.thnkinv.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;

	@Before
	public void openLogin() throws Exception {
		AppRun.startStandIns();
		MainActivity main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
		// No user is stored at a fresh start, so the launcher opens login.
		AppRun.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		login = AppRun.next(main);
	}

	private void logIn(String id, String password) {
		((EditText) login.findViewById(R.id.edtIDInput)).setText(id);
		((EditText) login.findViewById(R.id.edtPWInput)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	private static String alertMessage() throws Exception {
		AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getMessage().toString();
	}

	@Test
	public void rightPasswordLogsInAndCloses() throws Exception {
		logIn("kim", "kim1234");
		// Finishing marks a successful login. The watcher then holds the id and the MD5 of the
		// password.
		AppRun.idleUntil(login::isFinishing);
		UserIdWatcher watcher = UserIdWatcher.getInstance(login);
		assertEquals("kim", watcher.getUserId());
		assertEquals(SBEncryptHelper.convertMD5("kim1234"), watcher.getUserPassword());
		assertFalse(watcher.isAnonyLogin());

		// The static flag is cleared first. With the saved login, the next launch sets it and
		// starts no login screen.
		EventActivity.needRefreshPage = false;
		MainActivity again = AppRun.launch(new Intent(Intent.ACTION_MAIN));
		AppRun.idleUntil(() -> EventActivity.needRefreshPage);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsTheAlert() throws Exception {
		logIn("kim", "");
		assertEquals("아이디나 비밀번호를 확인 해주세요.", alertMessage());
		// Without the reset, alertMessage would return the first dialog at once.
		ShadowAlertDialog.reset();

		logIn("kim", "wrong");
		assertEquals("아이디나 비밀번호를 확인 해주세요.", alertMessage());
		// A failed login leaves the screen open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void anonymousLoginAndRegisterLink() throws Exception {
		login.findViewById(R.id.btnRegister).performClick();
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, register.getAction());
		// Register opens the sign-up URL from resources in a browser.
		assertEquals(login.getString(R.string.requestRegisterURL), register.getDataString());

		login.findViewById(R.id.btnUnauthLogin).performClick();
		// Anonymous login closes the screen at once, with no network wait.
		assertTrue(login.isFinishing());
		assertTrue(UserIdWatcher.getInstance(login).isAnonyLogin());
	}

	@Test
	public void uncheckedBoxesPersistAndTheNextStartAsksAgain() throws Exception {
		((CheckBox) login.findViewById(R.id.chkSaveId)).performClick();
		((CheckBox) login.findViewById(R.id.chkAutoLogin)).performClick();
		logIn("lee", "lee5678");
		AppRun.idleUntil(login::isFinishing);

		MainActivity again = AppRun.launch(new Intent(Intent.ACTION_MAIN));
		AppRun.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		LoginActivity shown = AppRun.next(again);
		assertFalse(((CheckBox) shown.findViewById(R.id.chkSaveId)).isChecked());
		assertFalse(((CheckBox) shown.findViewById(R.id.chkAutoLogin)).isChecked());
		assertEquals("", ((EditText) shown.findViewById(R.id.edtIDInput)).getText().toString());
	}
}
