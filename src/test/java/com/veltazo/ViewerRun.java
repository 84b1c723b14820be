package com.veltazo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnevik.stockcast.AppRun;
import com.zalnevik.stockcast.MainActivity;

import org.junit.After;
import org.junit.Before;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.co.zalnevik.android.thnkinv.R;

/**
 * What a user of the viewers does here: the launcher started on Wi-Fi, permission prompts
 * granted, alerts answered; the viewer is left at the end of each test.
 */
abstract class ViewerRun {
	protected MainActivity main;
	protected ViewerActivity viewer;

	@Before
	public void launch() throws Exception {
		// The servers start before the launcher so its first requests find them.
		AppRun.startStandIns();
		onWifi();
		main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
		// The launcher has started its next activity, so start-up is done.
		AppRun.idleUntil(() -> shadowOf(main).getNextStartedActivity() != null);
	}

	@After
	public void leave() {
		if (viewer != null)
			AppRun.destroy(viewer);
	}

	static void onWifi() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Answers each prompt of the viewer, in order, with grant. */
	static void grant(Activity viewer, String... permissions) throws Exception {
		for (String permission : permissions) {
			// Already granted means no prompt, and waiting for an alert would hang.
			if (viewer.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
				continue;
			// Each permission is first explained in an alert; its positive button starts the
			// request.
			alert();
			press(DialogInterface.BUTTON_POSITIVE);
			AppRun.idleUntil(() -> shadowOf(viewer).getLastRequestedPermission() != null);
			int code = shadowOf(viewer).getLastRequestedPermission().requestCode;
			String[] asked = shadowOf(viewer).getLastRequestedPermission().requestedPermissions;
			// One request per permission, in the listed order.
			assertEquals(permission, asked[0]);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
			// The grant is delivered as the framework returns permission results: an activity
			// result under the requestPermissions key.
			Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
					.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED});
			shadowOf(viewer).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, result);
		}
	}

	/** The alert showing now, once there is one; after press the next call waits for a newer one. */
	static String alert() throws Exception {
		// A ProgressDialog is an AlertDialog too; it is excluded so only real alerts count.
		AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void press(int button) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset before the click, so the next alert() waits for a dialog opened by this press.
		ShadowAlertDialog.reset();
		dialog.getButton(button).performClick();
		// Lets the looper run once so the click's effects are done.
		AppRun.idleUntil(() -> true);
	}

	static void sleep(long millis) throws Exception {
		long until = System.currentTimeMillis() + millis;
		// Wall-clock wait while the looper keeps running.
		AppRun.idleUntil(() -> System.currentTimeMillis() > until);
	}

	/** The picture the view shows is scaled to fit inside it. */
	static boolean fitsItsView(ImageView view) {
		float[] matrix = new float[9];
		view.getImageMatrix().getValues(matrix);
		// The +1 allows for rounding of the scaled size.
		return matrix[0] > 0 && view.getDrawable().getIntrinsicWidth() * matrix[0] <= view.getWidth() + 1
				&& view.getDrawable().getIntrinsicHeight() * matrix[0] <= view.getHeight() + 1;
	}

	static int chatCount(Activity viewer) {
		return ((ListView) viewer.findViewById(R.id.lvChatListView)).getAdapter().getCount();
	}

	static String chatLine(Activity viewer, int position) {
		ListView chat = viewer.findViewById(R.id.lvChatListView);
		// The row is built from the adapter, so lines can be read without a layout pass.
		View row = chat.getAdapter().getView(position, null, chat);
		return ((TextView) row.findViewById(R.id.chatNick)).getText() + ": " + ((TextView) row.findViewById(R.id.chatMessage)).getText();
	}
}
