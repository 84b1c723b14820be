package com.zalnevik.anchorlib.listActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.zalnevik.anchorlib.arrayAdapter.EmptyListAdapter;
import com.zalnevik.anchorlib.login.UserIdWatcher;
import com.zalnevik.stockcast.AppRun;
import com.zalnevik.stockcast.MainActivity;
import com.zalnevik.stockcast.login.LoginActivity;
import com.veltazo.ViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import kr.co.zalnevik.android.thnkinv.R;
import stubs.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		AppRun.startStandIns();
		main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
		// getNextStartedActivity takes the intent off the queue, so this also consumes the
		// launcher's own start (the login screen for a new user). Later checks then see only what
		// the tabs start.
		AppRun.idleUntil(() -> shadowOf(main).getNextStartedActivity() != null);
	}

	@After
	public void defaultLiveList() {
		// BackEnd.liveListFile is static and outlives a test, so it is set back here to keep the
		// next test on the default list.
		BackEnd.liveListFile = "live.txt";
	}

	/** The list pages of a tab, in page order, once each has its rows from the back end. */
	private static List<ListAdapter> pages(FragmentActivity tab, int count) throws Exception {
		List<ListAdapter> pages = new ArrayList<>();
		AppRun.idleUntil(() -> {
			pages.clear();
			for (Fragment fragment : tab.getSupportFragmentManager().getFragments())
				if (((ListFragment) fragment).getListAdapter() != null)
					pages.add(((ListFragment) fragment).getListAdapter());
			return pages.size() == count;
		});
		return pages;
	}

	private static View row(ListAdapter page, int position) {
		return page.getView(position, null, null);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(View row) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP at (1, 1) is sent, with no ACTION_DOWN before it, so a row must act on
		// the up event alone.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String alert() throws Exception {
		// Progress dialogs are skipped, since the wait is for the message alert shown after
		// loading.
		AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Reset so the next call cannot return this same dialog.
		ShadowAlertDialog.reset();
		return message;
	}

	private static void logIn(Activity activity, String id) {
		// Logs in straight through UserIdWatcher, without the login screen.
		UserIdWatcher.getInstance(activity).LoginIdCertification(id, id, "anony@mous");
	}

	@Test
	public void livePagesShowStatesAndOpenTheViewer() throws Exception {
		LiveListActivity live = AppRun.tab(main, "Live");
		List<ListAdapter> pages = pages(live, 2);
		ListAdapter all = pages.get(0), free = pages.get(1);
		// The All page has 4 rows and the Free page 1. The on-air, scheduled and ended rows are
		// positions 1 to 3 of the All page.
		assertEquals(4, all.getCount());
		assertEquals(1, free.getCount());
		assertEquals("오전 시황 방송", text(row(free, 0), R.id.textContent));

		View onAir = row(all, 1), scheduled = row(all, 2), ended = row(all, 3);
		assertEquals("박선물", text(onAir, R.id.textProfessional));
		assertEquals("12/13 10:00~12:00", text(onAir, R.id.textTime));
		assertEquals("방송예정", text(scheduled, R.id.textonoff));
		assertEquals("방송종료", text(ended, R.id.textonoff));
		ImageView photo = onAir.findViewById(R.id.imgPortrait);
		// Waits until the portrait has loaded into a bitmap.
		AppRun.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);

		// No one is logged in yet, so the tap opens login instead of the viewer.
		tap(onAir);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		logIn(main, "kim");
		// Moves the main looper clock on two seconds so work posted with a delay runs before the
		// next tap.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		tap(onAir);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("LIVE", viewer.getStringExtra("TYPE"));
		assertEquals("club02", viewer.getStringExtra("BROAD_CODE"));
		assertEquals("1234", viewer.getStringExtra("AUTH_PASSWORD"));

		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		tap(scheduled);
		assertEquals("방송 예정입니다 나중에 다시 확인해 주세요.", alert());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		tap(ended);
		assertEquals("방송이 종료되었습니다.", alert());
	}

	@Test
	public void freePageWithoutAFreeBroadcastOnAirShowsTheEmptyMessage() throws Exception {
		// A list with no free broadcast on air.
		BackEnd.liveListFile = "live-no-free.txt";
		List<ListAdapter> pages = pages(AppRun.tab(main, "Live"), 2);
		assertEquals(2, pages.get(0).getCount());
		// The Free page falls back to EmptyListAdapter, whose single row holds the message.
		assertTrue(pages.get(1) instanceof EmptyListAdapter);
		assertEquals("진행중인 무료 방송이 없습니다", text(row(pages.get(1), 0), R.id.emptyMessage));

		BackEnd.liveListFile = "no-such-list.txt"; // the back end answers 500
		// The tab is opened again so the new file is read. The All page then shows its own empty
		// message.
		pages = pages(AppRun.tab(main, "Live"), 2);
		assertEquals("진행중인 방송이 없습니다", text(row(pages.get(0), 0), R.id.emptyMessage));
	}

	private static void scrollToEnd(ListFragment page) {
		android.widget.ListView list = page.getListView();
		// The page itself is the scroll listener. The touch-scroll state is sent by hand because
		// setSelection does not report one.
		list.setSelection(list.getCount() - 1);
		// Lets the selection settle before the listener is told of the scroll.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		((android.widget.AbsListView.OnScrollListener) page).onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Test
	public void vodPagesLoadByScrollingAndCheckTheRight() throws Exception {
		VodListActivity vod = AppRun.tab(main, "Vod");
		List<ListAdapter> pages = pages(vod, 2);
		ListAdapter stock = pages.get(0);
		// The first load gives 20 rows. Scrolling to the end loads 5 more, and a second scroll
		// adds none, so 25 is the whole list.
		assertEquals(20, stock.getCount());
		assertEquals(3, pages.get(1).getCount());
		assertEquals("선물 복기 1회", text(row(pages.get(1), 0), R.id.textContent));

		ListFragment stockPage = (ListFragment) vod.getSupportFragmentManager().getFragments().get(0);
		scrollToEnd(stockPage);
		AppRun.idleUntil(() -> stock.getCount() == 25);
		scrollToEnd(stockPage);
		// Real time for a background load to come back, had one started, before checking that
		// nothing was added.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(25, stock.getCount());

		View right = row(stock, 0), noRight = row(stock, 1);
		assertEquals("무료 VOD", text(noRight, R.id.textonoff));
		tap(right);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		logIn(main, "kim");
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		tap(right);
		// Unlike the live tap, this start comes after background work, so it is waited for.
		AppRun.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals("VOD", viewer.getStringExtra("TYPE"));
		assertEquals("vod-s01", viewer.getStringExtra("BROAD_CODE"));

		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		tap(noRight);
		assertEquals("VOD의 시청 권한이 없습니다.", alert());
	}

	@Test
	public void expertMenuOpensThatExpertsVods() throws Exception {
		VodListActivity vod = AppRun.tab(main, "Vod");
		// The URL is static. It points at a path with no list to check the failure path (a toast,
		// with the progress dialog closed), and is restored before the second click.
		String experts = VodListActivity.getCustomData().url_requestProList_stock;
		VodListActivity.getCustomData().url_requestProList_stock = "http://127.0.0.1:18080/no-such-list";
		vod.findViewById(R.id.btnProList).performClick();
		AppRun.idleUntil(() -> "네트워크 오류".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		VodListActivity.getCustomData().url_requestProList_stock = experts;

		vod.findViewById(R.id.btnProList).performClick();
		AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("전문가 목록", shadowOf(menu).getTitle().toString());
		// Two experts. Item 1 is the second, and all eight of its VODs carry that expert's name.
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		ProListActivity pro = AppRun.next(vod);
		ListAdapter vods = pages(pro, 1).get(0);
		assertEquals(8, vods.getCount());
		for (int i = 0; i < vods.getCount(); i++)
			assertEquals("이분석", text(row(vods, i), R.id.textProfessional));
	}
}
