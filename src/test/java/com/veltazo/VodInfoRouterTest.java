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
		assertEquals("http://h/info?club=c1", VodInfoRouter.prefixFilter("http://h/info?club=%s", "vod", "c1"));
		assertEquals("http://h/vod/c1", VodInfoRouter.prefixFilter("[default]http://h/%s/%s", "vod", "c1"));
	}

	/** A dead or empty answer is retried on the other formats; the last failure is reported. */
	@Test
	public void routingFallsBackAndReadsTheFileList() throws Exception {
		AppRun.startStandIns();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String[] result = new String[3];
		VodInfoRouter.Event event = new VodInfoRouter.Event() {
			public void finish(ArrayList<String> files, String date, String url) {
				result[0] = String.join(",", files) + " " + date;
				result[1] = url;
			}

			public void failed(String message) {
				result[2] = message;
			}
		};
		ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://127.0.0.1:1/dead/%s", "[default]http://127.0.0.1:18080/vodinfo/%s/%s"));
		VodInfoRouter.call().startRouting(act, urls, "vod", "vod-s01", event);
		AppRun.idleUntil(() -> result[0] != null);
		assertEquals("vod-s01-1.vod,vod-s01-2.vod 20261201", result[0]);
		assertEquals("http://127.0.0.1:18080/vodinfo/vod/vod-s01", result[1]);

		VodInfoRouter.call().startRouting(act, new ArrayList<>(urls.subList(1, 2)), "vod", "vod-s02", event);
		AppRun.idleUntil(() -> result[2] != null);
		assertEquals("시청이 불가능한 VOD입니다. (결과 값 형식 오류)", result[2]);
	}
}
