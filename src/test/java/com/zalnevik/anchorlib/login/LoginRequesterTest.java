package com.zalnevik.anchorlib.login;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRequesterTest {
	/**
	 * Records which callback ran. It is cleared between cases.
	 */
	private final StringBuilder seen = new StringBuilder();

	private LoginRequester requester() {
		return new LoginRequester("kim", "pw", "7", "android", "utf-8", new LoginRequester.Event() {
			@Override public void success(String checkId, String userLevel, String usercode) {
				seen.append("success:").append(checkId).append('/').append(userLevel).append('/').append(usercode);
			}
			@Override public void failed() { seen.append("failed"); }
			@Override public void error(String errMsg) { seen.append("error"); }
		});
	}

	@Test
	public void userloginAsObjectOrArrayAndItsResult() throws Exception {
		// userlogin may be an object or an array. Result "s" counts as success and "F" as failure.
		// A reply without userlogin calls error, even with result "S".
		requester().processJsonObject(new JSONObject("{\"userlogin\":{\"result\":\"s\",\"userid\":\"kim\",\"level\":\"3\",\"usercode\":\"K1\"}}"), "kim", "pw");
		assertEquals("success:kim/3/K1", seen.toString());

		seen.setLength(0);
		requester().processJsonObject(new JSONObject("{\"userlogin\":[{\"result\":\"F\",\"userid\":\"kim\"}]}"), "kim", "pw");
		assertEquals("failed", seen.toString());

		seen.setLength(0);
		requester().processJsonObject(new JSONObject("{\"result\":\"S\"}"), "kim", "pw");
		assertEquals("error", seen.toString());
	}
}
