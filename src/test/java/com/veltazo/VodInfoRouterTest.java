package com.veltazo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalnevik.stockcast.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VodInfoRouterTest {
	@Test
	public void prefixDecidesWhichValuesFillTheFormat() {
		// Without a prefix, only the club fills the format.
		assertEquals("http://h/info?club=c1", VodInfoRouter.prefixFilter("http://h/info?club=%s", "vod", "c1"));
		// With [default], the prefix is removed and the type, then the club, fill it.
		assertEquals("http://h/vod/c1", VodInfoRouter.prefixFilter("[default]http://h/%s/%s", "vod", "c1"));
	}

	/** A dead answer is retried on the next format, whose answer gives the file list. */
	@Test
	public void routingFallsBackAndReadsTheFileList() throws Exception {
		AppRun.startStandIns();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String[] result = new String[2];
		VodInfoRouter.Event event = new VodInfoRouter.Event() {
			public void finish(ArrayList<String> files, String date, String url) {
				result[0] = String.join(",", files) + " " + date;
				result[1] = url;
			}

			public void failed(String message) {
			}
		};
		// Port 1 on localhost refuses the connection, so routing must fall back to the second
		// format.
		ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://127.0.0.1:1/dead/%s", "[default]http://127.0.0.1:18080/vodinfo/%s/%s"));
		VodInfoRouter.call().startRouting(act, urls, "vod", "vod-s01", event);
		AppRun.idleUntil(() -> result[0] != null);
		assertEquals("vod-s01-1.vod,vod-s01-2.vod 20261201", result[0]);
		// The url reported is the format that answered.
		assertEquals("http://127.0.0.1:18080/vodinfo/vod/vod-s01", result[1]);

		result[0] = null;
		// With no formats, the failure is reported at once; the check below does not wait.
		VodInfoRouter.call().startRouting(act, new ArrayList<String>(), "vod", "vod-s01", new VodInfoRouter.Event() {
			public void finish(ArrayList<String> files, String date, String url) {
			}

			public void failed(String message) {
				result[0] = message;
			}
		});
		assertEquals("url이 존재하지 않습니다", result[0]); // no format configured
	}
}
