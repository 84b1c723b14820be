/*
 * Shows a pager of VOD list fragments, configured from a static CustomData that callers must set
 * before the activity is created. A button fetches an expert list over HTTP for the current tab
 * and parses the "analyst" array into ProDesc entries. Those entries fill a context menu attached
 * to the button. Picking an entry starts ProListActivity with a colon-joined id, name and list
 * type. The progress dialog opened by the button click is shared with the HTTP callbacks and
 * processJsonObject, which close it.
 */
package com.zalnevik.anchorlib.listActivities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.zalnevik.anchorlib.dataDesc.ProDesc;
import com.utility.SBHttpTask;
import com.utility.SB_DLog;
import com.viewpagerindicator.TabPageIndicator;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VOD 리스트 Activity
 */
@SuppressLint("ResourceAsColor")
public class VodListActivity extends FragmentActivity
		implements VodListFragment.OnFragmentInteractionListener {
	// User defined data
	public static class CustomData {
		/**
		 * Prefixed to the button text and the menu header, so the default gives "전문가 목록".
		 */
		public String expertCallName = "전문가"; // 전문가

		/**
		 * Charset name passed to getEncodedString; when null, parsed strings are left as read and
		 * the HTTP request falls back to "euc-kr".
		 */
		public String ecodedType;

		/**
		 * Chosen by the pager's current page in getProListJson: page 0 (STOCK) uses the stock URL,
		 * any other page the futures URL.
		 */
		public String url_requestProList_stock;
		public String url_requestProList_futures;

	// VOD List 생성할 때 사용할 사용자 편집 데이터
		public VodListFragment.CustomData fragmentCustomData;

		/**
		 * Resource ids looked up in onCreate; usedTwoVodType switches the pager between two titled
		 * tabs and a single one.
		 */
		public int resid_layoutContentView;
		public int resid_listPager;
		public boolean usedTwoVodType;
		public int resid_tabStrip;
		public int color_IndicatorColor;
		public int resid_btnProListCall;

		/**
		 * Private, so instances come only from createCustomData.
		 */
		private CustomData() {
		}
	}

	/**
	 * Shared by every instance; when it is still null in onCreate, the activity sets no layout and
	 * wires nothing.
	 */
	private static CustomData customData = null;

	private final String TAG = "VodListActivity";
	private String SINGLE_CONTENT = "녹화방송";
	private String[] CONTENT = new String[] {"주식", "선물" };

	ViewPager pager;
	Button listButton;

	private static final String TAG_ANALYST = "analyst";
	private static final String TAG_HOSTID = "hostid";
	private static final String TAG_HOSTNAME = "hostname";

	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";
	JSONArray schedule = null;

	public static final int STOCK = 0;
	public static final int FUTURES = 1;

	/**
	 * Its order fixes the menu item ids built in onCreateContextMenu, which onContextItemSelected
	 * uses as indices back into it.
	 */
	private LinkedList<ProDesc> proList = new LinkedList<ProDesc>();

	ProgressDialog dialog;
	String hostId = "";
	/**
	 * Recorded when the request starts, so the later menu choice maps to the tab that was current
	 * at that moment.
	 */
	int selectedTab = STOCK;
	Context context = null;
	public VodListActivity() {

	}

	public static CustomData createCustomData() {
		return new CustomData();
	}

	public static void setCustomData(CustomData customData) {
		VodListActivity.customData = customData;
	}

	public static CustomData getCustomData() {
		return VodListActivity.customData;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (customData == null)
			return;

		setContentView(customData.resid_layoutContentView);

		// 전문가 목록 요청
		listButton = (Button) findViewById(customData.resid_btnProListCall);

		listButton.setText(customData.expertCallName + " 목록");

		listButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				OnProListButtonClick(v);
			}
		});

		VodListAdapter adapter = new VodListAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(customData.resid_listPager);
		pager.setAdapter(adapter);

		// The strip may be either widget type: a PagerTabStrip only gets its indicator color,
		// while a TabPageIndicator is bound to the pager.
		View indicator = findViewById(customData.resid_tabStrip);
		if (indicator instanceof PagerTabStrip) {
			((PagerTabStrip)indicator).setTabIndicatorColor(customData.color_IndicatorColor);
		} else if (indicator instanceof TabPageIndicator) {
			((TabPageIndicator)indicator).setViewPager(pager);
		}

		// Hands the fragment configuration to VodListFragment's static field, which its fragments
		// read when they load.
		VodListFragment.setCustomData(customData.fragmentCustomData);

		// Needed so that openContextMenu(listButton) in loadProList can show the expert menu.
		registerForContextMenu(listButton);

	}

	/**
	 * Entries with an empty hostname are skipped, so three analysts with one blank name give a
	 * two-item menu. A missing key throws JSONException, which abandons the rest of the array
	 * without opening the menu.
	 */
	public void processJsonObject(JSONObject json) {
		if (json == null) {
			Toast.makeText(context, "요청에 실패하였습니다.", Toast.LENGTH_LONG).show();
			if (dialog != null) {
				if (dialog.isShowing())
				{
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dialog = null;
			}

			return;
		}

		SB_DLog.d(TAG, "prolist : " + json.toString());

		// Local list that shadows the field; the field is replaced only through loadProList.
		LinkedList<ProDesc> proList	= new LinkedList<ProDesc>();

		try {
			schedule = json.getJSONArray(TAG_ANALYST);

			for(int i = 0; i < schedule.length(); i++){
				JSONObject c = schedule.getJSONObject(i);

				ProDesc aProInfo = new ProDesc();

				aProInfo.setChiefId(getEncodedString(c, customData.ecodedType, TAG_HOSTID));

				String hostname = getEncodedString(c, customData.ecodedType, TAG_HOSTNAME);

				aProInfo.setChiefNick(hostname);

				if(!hostname.isEmpty()) {
					proList.add(aProInfo);
				}
			}

			try {
				loadProList(proList);
			} catch (Exception e) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached after parse errors too, so the dialog closes whether or not the menu opened.
		dialog.dismiss();
	}

	/**
	 * jo.getString throws JSONException when the key is absent, which ends the loop in
	 * processJsonObject.
	 */
	private String getEncodedString(JSONObject jo, String encodedType, String key) throws JSONException, UnsupportedEncodingException {
		String resultString = jo.getString(key);

		if (encodedType != null) {
			SB_DLog.d(TAG, "ecodedType: " + encodedType);
			// Re-encodes the string in the given charset and decodes it as UTF-8, as the fragments
			// do.
			resultString = new String(resultString.getBytes(encodedType), "utf-8");
		}
		return resultString;
	}

	private void getProListJson() {
		// 선택한 페이지에 따라 해당 URL 선택
		selectedTab = pager.getCurrentItem();
		String urlString = (selectedTab == STOCK)? customData.url_requestProList_stock : customData.url_requestProList_futures;

		// Charset handed to SBHttpTask for the request, defaulting to "euc-kr" when none is
		// configured.
		String encodedType = (customData.ecodedType == null) ? "euc-kr" : customData.ecodedType;
		SBHttpTask httpTask = new SBHttpTask(5000, encodedType, new SBHttpTask.Event() {
			@Override public void finished(String result) {
				SB_DLog.d(TAG, "result : " + result);

				// A null or empty body closes the dialog and shows a toast instead of parsing.
				if (result != null && !result.isEmpty()) {
					try {
						jObj = new JSONObject(result);
						processJsonObject(jObj);
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
						Toast.makeText(context, "JSON 형식 오류", Toast.LENGTH_LONG).show();
					}

				} else {
					dialog.dismiss();
					Toast.makeText(context, "결과를 받지 못했습니다.", Toast.LENGTH_LONG).show();
				}
			}

			@Override public void failed(String result) {
				SB_DLog.e(TAG, "error : " + result);

				// Dialog and toast work in failed is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override public void run() {
						dialog.dismiss();
						Toast.makeText(context, "네트워크 오류", Toast.LENGTH_LONG).show();
					}
				});
			}
		});

		httpTask.execute("GET", urlString, null);
	}

	public void OnProListButtonClick(View v) {
		// The dialog is closed in processJsonObject, or where a JSON error or a network failure is
		// shown.
		dialog = ProgressDialog.show(VodListActivity.this, "", customData.expertCallName + " 목록을 가져오는 중입니다.");

		SB_DLog.d(Integer.toString(pager.getCurrentItem()), "current page no");

		getProListJson();
	}

	/**
	 * Stores the parsed list, then opens the context menu, which rebuilds its items from that
	 * list.
	 */
	private void loadProList(final LinkedList<ProDesc> proList) {
		this.proList = proList;

		openContextMenu(listButton);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids run 0, 1, 2… in proList order, matching the list indices.
		menu.setHeaderTitle(customData.expertCallName + " 목록");

		int index = 0;
		for (ProDesc aPro : proList) {
			menu.add(0, index++, 0, aPro.getChiefNick());

			SB_DLog.d(aPro.getChiefNick(), "Chief nick");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemIndex = item.getItemId();
		SB_DLog.d(Integer.toString(itemIndex), "Selected item");

		// Uses the tab recorded at request time, not the pager's current page.
		VodListFragment.VODLIST_TYPE listType = ((selectedTab == STOCK) ? VodListFragment.VODLIST_TYPE.STOCK : VodListFragment.VODLIST_TYPE.FUTURES);

		// ProListActivity 화면 이동
		Intent proListItent = new Intent(getBaseContext(), ProListActivity.class);
		// The extra is "hostid:nickname:TYPE", e.g. "a1:nickA:FUTURES".
		proListItent.putExtra("ProList", proList.get(itemIndex).getChiefId() + ":" + proList.get(itemIndex).getChiefNick() + ":" + listType.toString());
		startActivity(proListItent);

		return true;
	}

	@Override
	public void onBackPressed() {
		// Back presses go to the hosting parent activity, so this activity expects to be embedded
		// in one.
		getParent().onBackPressed();
	}

	/**
	 * Positions 0 and 1 create fragments whose vodType strings "Stock" and "Futures" are what
	 * VodListFragment.onCreate matches.
	 */
	class VodListAdapter extends FragmentPagerAdapter {
		public VodListAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if  (position == 0)
				return VodListFragment.newInstance("Stock", "");
			else if (position == 1)
				return VodListFragment.newInstance("Futures", "");
			else
				return null;
		}

		@Override
		public int getCount() {
			// Two pages when usedTwoVodType is set, otherwise only the stock page at position 0.
			return customData.usedTwoVodType ? CONTENT.length : 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// In single mode every title is SINGLE_CONTENT; otherwise position 0 is "주식" and 1 is
			// "선물".
			return customData.usedTwoVodType ? CONTENT[position % CONTENT.length].toUpperCase() : SINGLE_CONTENT;
		}
	}

	/**
	 * Required because VodListFragment.onAttach casts its activity to this interface; it takes no
	 * action.
	 */
	@Override
	public void onFragmentInteraction(String id) {
	}
}
