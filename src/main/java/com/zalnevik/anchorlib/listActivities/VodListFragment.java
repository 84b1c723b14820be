/*
 * Shows a paged list of VOD entries for one list type, stock or futures, chosen from the
 * fragment's "vod_type" argument. Configuration comes from a static CustomData set by the hosting
 * activity; without it no request is made. onCreate fetches page 1, and each HTTP reply is parsed
 * in processJsonObject into VODDesc items appended to masterList. The first page attaches the
 * adapter, while later pages only notify it. Scrolling near the end asks for the next page, a flag
 * blocks overlapping requests, and a local "VodEndResult" broadcast clears the list and reloads
 * from page 1 under a progress dialog.
 */
package com.zalnevik.anchorlib.listActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnevik.anchorlib.arrayAdapter.EmptyListAdapter;
import com.zalnevik.anchorlib.arrayAdapter.VodListAdapterBase;
import com.zalnevik.anchorlib.dataDesc.VODDesc;
import com.utility.AlertDialogHelper;
import com.utility.SBHttpTask;
import com.utility.SB_DLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class VodListFragment extends ListFragment implements AbsListView.OnScrollListener {
	public static class CustomData {

		/**
		 * Zero means the ListView background is left unchanged in onViewCreated.
		 */
		public int				listBackgroundColor	= 0;
		public EmptyListAdapter adapter_emptyListItem;
		/**
		 * Held in static configuration, so the same adapter object is handed to every fragment of
		 * the matching type.
		 */
		public VodListAdapterBase adapter_vodListItem_stock;
		public VodListAdapterBase adapter_vodListItem_futures;

		public String				ecodedType;

		/**
		 * Format strings filled by getVodListJson in this order: page size, page number, host id,
		 * site number.
		 */
		public String url_requestVodList_Stock;
		public String url_requestVodList_Futures;

		public String				siteNumber;

		private CustomData() {

		}
	}

	public static CustomData createCustomData() {
		return new CustomData();
	}

	/**
	 * Must be set before onCreate; when null, onCreate and getVodListJson make no request.
	 */
	private static CustomData customData = null;

	public static void setCustomData(CustomData customData) {
		VodListFragment.customData = customData;
	}


    /**
     * Also passed by VodListActivity into the ProListActivity extra through toString, giving
     * "STOCK" or "FUTURES".
     */
    public enum VODLIST_TYPE {
        STOCK, FUTURES
    }

	final String TAG = "VodListFragment";

    JSONArray schedule = null;

    /**
     * Next page to request; starts at 1 and grows only after a non-empty page has been added to
     * the list.
     */
    int pageNumber = 1;
    /**
     * Default kept unless onCreate matches "Stock" or "Futures".
     */
    VODLIST_TYPE listType = VODLIST_TYPE.FUTURES;
    private static final String TAG_SITENO = "siteno";
    private static final String TAG_HOSTNAME = "hostname";
    private static final String TAG_HOSTID = "hostid";
    private static final String TAG_CLUBID = "clubid";
    private static final String	TAG_ROOMNAME	= "roomname";
    private static final String TAG_CHARGING = "charging";
    private static final String TAG_CATEGORY = "category";
    private static final String	TAG_TIME		= "time";
    private static final String	TAG_DATE		= "date";
    private static final String	TAG_DESC		= "desc";
    private static final String TAG_TOTALCNT = "totalcnt";
    private static final String TAG_VOD = "vod";
	private static final String TAG_PROFILE_URL = "hostphoto";
	private static final String TAG_AIRDESC	= "airdesc";

    /**
     * Sent as the page size in the URL and used as the unit of the scroll paging arithmetic.
     */
    final int CELL_PER_PAGE = 20;

	private static final String	VOD_TYPE	= "vod_type";
	private static final String HOST_ID = "param2";

    private String vodType;
	private String  hostid;

	/** 전체 리스트의 항목 개수 */
	int totalCount = 0;
	/** Never read. */
	int firstTime = 0;
	/**
	 * loadVodList gives this same list to the adapter, so later pages only need to append and
	 * notify.
	 */
	LinkedList<VODDesc> masterList = new LinkedList<VODDesc>();

	Context mainContext = null;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param vodType 녹화방송 형태: 주식/선물
     * @param hostID 전문가 아이디
	 * @return A new instance of fragment VodListFragment.
	 */
	public static VodListFragment newInstance( String vodType, String hostID) {
		// The arguments survive fragment re-creation, and onCreate reads them back under the same
		// keys.
		VodListFragment fragment = new VodListFragment();
		Bundle args = new Bundle();
		args.putString(VOD_TYPE, vodType);
		args.putString(HOST_ID, hostID);
		fragment.setArguments(args);
		return fragment;
	}

	public VodListFragment() {
	}

	VodListAdapterBase adapter;
	static InputStream	is			= null;
	static JSONObject	jObj		= null;
	static String		json		= "";
	Activity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (getArguments() != null) {
			vodType = getArguments().getString(VOD_TYPE);
			hostid = getArguments().getString(HOST_ID);
		}

		SB_DLog.d("VodList reloading!!", "reloading");

		// Kept for the alerts raised in the HTTP callbacks.
		activity = getActivity();

		// The application context is used to register and, in onDestroy, to unregister, so both
		// calls reach the same LocalBroadcastManager.
		mainContext = getActivity().getApplicationContext();
		LocalBroadcastManager.getInstance(mainContext).registerReceiver(mMessageReceiver, new IntentFilter("VodEndResult"));

		// The if-else below is the body of the null check; any vodType other than "Stock" or
		// "Futures" leaves the adapter unset and requests nothing.
		if (customData != null)
		if (vodType.equals("Stock")) {
			listType = VODLIST_TYPE.STOCK;
			adapter = customData.adapter_vodListItem_stock;
			getVodListJson(listType, pageNumber);
		} else if (vodType.equals("Futures")) {
			listType = VODLIST_TYPE.FUTURES;
			adapter = customData.adapter_vodListItem_futures;
			getVodListJson(listType, pageNumber);
		}
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = getListView();
		int backColor = (customData != null) ? customData.listBackgroundColor : 0;
		if (backColor != 0)
			listView.setBackgroundColor(customData.listBackgroundColor);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(mainContext).unregisterReceiver(mMessageReceiver);

		super.onDestroy();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets paging and empties masterList before asking again for page 1.
			pageNumber = 1;

			dialog = ProgressDialog.show(VodListFragment.this.getActivity(), "", "VOD 목록을 가져오는 중입니다.");

			masterList.clear();
			getVodListJson(listType, pageNumber);
		}
	};

    /**
     * A reply without a "vod" array throws JSONException, handled at the end by only closing the
     * dialog.
     */
    public void processJsonObject(JSONObject json) {
        try {
        	LinkedList<VODDesc> list = new LinkedList<VODDesc>();

			// json이 있는 경우와 없는 경우로 나뉜다.
			if (json != null) {
				schedule = json.getJSONArray(TAG_VOD);

				for (int i = 0; i < schedule.length(); i++) {
					// A failure in one entry, such as a missing key, drops only that entry and
					// parsing continues.
					try {
						JSONObject c = schedule.getJSONObject(i);
						VODDesc aVod = new VODDesc();

						aVod.setmClubid(getEncodedString(c, customData.ecodedType, TAG_CLUBID));
						aVod.setmClubName(getEncodedString(c, customData.ecodedType, TAG_ROOMNAME));
						aVod.setmChiefID(getEncodedString(c, customData.ecodedType, TAG_HOSTID));
						aVod.setMsite(getEncodedString(c, customData.ecodedType, TAG_SITENO));
						aVod.setmChiefNick(getEncodedString(c, customData.ecodedType, TAG_HOSTNAME));
						aVod.setmCharging(getEncodedString(c, customData.ecodedType, TAG_CHARGING));
						aVod.setmCategory(getEncodedString(c, customData.ecodedType, TAG_CATEGORY));

						String timeString = getEncodedString(c, customData.ecodedType, TAG_TIME);
						// A time like "09:00~10:00" is 11 characters and splits into start "09:00"
						// and end "10:00"; shorter or null values get "--:--" for both.
						if (timeString != null && timeString.length() >= 11) {
							String[] splitString = timeString.split("~");
							aVod.setmStartTime(splitString[0]);
							aVod.setmEndTime(splitString[1]);
						} else {
							aVod.setmStartTime("--:--/--:--".substring(0, 5));
							aVod.setmEndTime("--:--/--:--".substring(6, 11));
						}

						aVod.setmStartDate(getEncodedString(c, customData.ecodedType, TAG_DATE));
						// Each entry carries the total, so the last parsed value wins; a
						// non-numeric value throws and drops the entry.
						totalCount = Integer.parseInt(getEncodedString(c, customData.ecodedType, TAG_TOTALCNT));

						// 전문가 사진 항목이 없을 수도 있다.
						if (c.has(TAG_PROFILE_URL))
							aVod.setmProfileUrl(getEncodedString(c, customData.ecodedType, TAG_PROFILE_URL));

						list.add(aVod);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else {
				Toast.makeText(getActivity(), "요청에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}

            // Page 1 with entries attaches the list, later pages append, and an empty page 1 shows
            // the placeholder. An empty later page changes nothing and leaves pageNumber as it
            // was.
            if (list.size() > 0) {
                // 첫 번째 페이지인 경우 일단 시작한다
                if (pageNumber == 1) {
                    try {
                        loadVodList(list);
                        pageNumber++;
                    } catch (Exception e) {
                    }
                } else {    // 두 번째 페이지부터는 추가한다.
                    try {
                        refreshVodList(list);
                        pageNumber++;
                    } catch (Exception e) {
                    }
                }
            } else if (pageNumber == 1) {
                loadEmptyList();
            }

            if (dialog != null) {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (dialog != null) {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                dialog = null;
            }
        }
    }

	/**
	 * jo.getString throws JSONException for a missing key, which drops the current entry in
	 * processJsonObject.
	 */
	private String  getEncodedString(JSONObject jo, String encodedType, String key) throws JSONException, UnsupportedEncodingException {
		String resultString = jo.getString(key);

		if (encodedType != null) {
			// Round-trips through the configured charset and decodes as UTF-8.
			resultString = new String(resultString.getBytes(encodedType), "utf-8");
		}
		return resultString;
	}

    ProgressDialog dialog;
	/**
	 * True from just before a request is sent until one of its callbacks runs.
	 */
	boolean	bJSON_DataComming = false;
    public void getVodListJson(VODLIST_TYPE listType, int nowPage) {
		// A call made while a request is in flight is ignored, not queued.
		if (bJSON_DataComming == true) return;

		if (customData == null) return;

        String URL = "";
		if (listType == VODLIST_TYPE.STOCK) {
			// For page 2 the format arguments are 20, 2, hostid and siteNumber, filled in that
			// order.
			URL = String.format(customData.url_requestVodList_Stock, CELL_PER_PAGE, nowPage, hostid, customData.siteNumber);
		} else {
			URL = String.format(customData.url_requestVodList_Futures, CELL_PER_PAGE, nowPage, hostid, customData.siteNumber);
		}

		SB_DLog.d("VOD list URL", "Vod list URL " + URL);

		bJSON_DataComming = true;


        String encodedType = (customData.ecodedType == null) ? "euc-kr" : customData.ecodedType;
        SBHttpTask httpTask = new SBHttpTask(5000, encodedType, new SBHttpTask.Event() {
            @Override
            public void finished(String result) {
                SB_DLog.d("VodListFragment", "result : " + result);

                if (result != null) {
                	try {
                		// An empty body becomes an empty object, so processJsonObject takes the
                		// missing-"vod" path and closes the dialog.
                		if (result.isEmpty()) {
                			jObj = new JSONObject();
                		} else {
                    		jObj = new JSONObject(result);
                		}
                		processJsonObject(jObj);
                	} catch (JSONException e) {
                    	e.printStackTrace();
		            	AlertDialogHelper.openSimpleAlert(activity, "JSON 형식 오류");
					}
                } else {
                	AlertDialogHelper.openSimpleAlert(activity, "결과를 받지 못했습니다.");
                }

				// Cleared only after processing, so scroll events during processing cannot start
				// another request.
				bJSON_DataComming = false;
				// Closes the reload dialog after a JSON error too; processJsonObject cleared it otherwise.
				if (dialog != null) dialog.dismiss();
            }

            @Override
            public void failed(String result) {
            	bJSON_DataComming = false;
				// Dialog.dismiss may be called from this background thread.
				if (dialog != null) dialog.dismiss();
              SB_DLog.e("VodListFragment", "error : " + result);

				AlertDialogHelper.openSimpleAlert(activity, "네트워크 오류");
            }
        });

        httpTask.execute("GET", URL, null);
    }

	/**
	 * First page: the adapter receives masterList itself, and the scroll listener is installed
	 * only once real rows exist.
	 */
	private void loadVodList(LinkedList<VODDesc> list) {
		masterList.addAll(list);

		adapter.setList(masterList, false);

		setListAdapter(adapter);
		getListView().setOnScrollListener(this);
	}

	/**
	 * The adapter already holds masterList, so appending and notifying is enough to show the new
	 * rows.
	 */
	private void refreshVodList(LinkedList<VODDesc> list) {
		masterList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A single "vod" item gives the empty-list adapter one row to render.
	 */
	private void loadEmptyList() {
		LinkedList<String> list = new LinkedList<String>();
		list.add("vod");

		customData.adapter_emptyListItem.setList(list, false);
		setListAdapter(customData.adapter_emptyListItem);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fails at attach time with a ClassCastException naming the activity when it does not
	 * implement the listener.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
    }

	/**
	 * Set in onAttach and cleared in onDetach.
	 */
	private OnFragmentInteractionListener mListener;

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }

    /**
     * Fires while scrolling, once the list has at least 20 rows and the last visible row is within
     * 15 of the end. With pageNumber 3 and totalCount 45, next is 60 and the gap is -15, which is
     * above -20, so page 3 is requested. With totalCount 40 the gap is -20 and paging stops.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            if (view.getCount() >= CELL_PER_PAGE) {
                if (view.getLastVisiblePosition() >= view.getCount() - 15) {
                    int next = pageNumber * CELL_PER_PAGE;
                    int countGap = totalCount - next;
                    if (countGap > -CELL_PER_PAGE) {
                        getVodListJson(listType, pageNumber);
                    }
					Log.d("VodListFragment", "next : " + next + ", countGap : " + countGap);
				}
			}
		}
	}

	/**
	 * Required by the OnScrollListener interface; paging is driven only by scroll state changes.
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}
}
