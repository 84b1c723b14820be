/*
 * Fetches a JSON schedule of live broadcasts over HTTP and shows it as a list, either every entry
 * or only free ones, depending on the charging argument set by newInstance. The request URL, text
 * encoding, adapters, free-filter words, optional sorter and background color all come from a
 * static CustomData that the host activity sets. onCreate reads the arguments and starts the
 * request. The response goes through parseJSONData, which builds LiveProgramDesc objects, and then
 * loadLiveList, which filters, sorts and installs an adapter. A failed request, non-JSON data or a
 * missing schedule ends in that tab's empty-list adapter.
 */
package com.zalnevik.anchorlib.listActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnevik.anchorlib.arrayAdapter.EmptyListAdapter;
import com.zalnevik.anchorlib.arrayAdapter.LiveListAdapterBase;
import com.zalnevik.anchorlib.dataDesc.LiveProgramDesc;
import com.utility.SBHttpTask;
import com.utility.SB_DLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveListFragment extends ListFragment {
    /**
     * While this is null, getLiveListJson sends no request and no list adapter is ever installed.
     */
    private static CustomData customData = null;
    public static CustomData createCustomData(){
        return new CustomData();
    }

    public static void setCustomData(CustomData _customData){
        customData = _customData;
    }


    static final String TAG = "LiveListFragment";
    private static final String ARG_PARAM2 = "param2";


    private String charging;

    private String mParam2;

    Context mainContext = null;

    private static final String TAG_CHARGING = "charging";

    private static final String CHARGING = "charing";

    private static final String TAG_SCHEDULE = "schedule";
    private static final String TAG_DATE = "date";
    private static final String TAG_CLUBID = "clubid";
    private static final String TAG_ROOMNAME = "roomname";
    private static final String TAG_AIRDESC = "airdesc";
    private static final String TAG_HOSTID = "hostid";
    private static final String TAG_SITENO = "siteno";
    private static final String TAG_HOSTNAME = "hostname";

    private static final String TAG_CATEGORY = "category";
    private static final String TAG_TIME = "time";
    private static final String TAG_DESC = "desc";
    private static final String TAG_PROFILE_URL = "hostphoto";
    private static final String TAG_AUTHPASSWORD = "password";

    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";

    ProgressDialog dialog = null;

    /**
     * True for the "free" tab and false for "all"; loadLiveList uses it to choose filtering and
     * the empty-list adapter.
     */
    Boolean isFree;

    private OnFragmentInteractionListener mListener;


    JSONArray schedule = null;

    public LiveListFragment() {
    }

    /**
     * The values go into the arguments Bundle, so they survive the fragment being recreated by its
     * manager.
     */
    public static LiveListFragment newInstance(String charging, String param2) {
        LiveListFragment fragment = new LiveListFragment();
        Bundle args = new Bundle();
        args.putString(CHARGING, charging);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            SB_DLog.d("receiver", "Got message: " + message);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            charging = getArguments().getString(CHARGING);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        SB_DLog.d("LiveList reloading!!", "reloading");

        // The application context outlives the activity, so onDestroy unregisters from the same
        // LocalBroadcastManager instance that registration used.
        mainContext = getActivity().getApplicationContext();

        LocalBroadcastManager lbm = LocalBroadcastManager
                .getInstance(mainContext);

        lbm.registerReceiver(mMessageReceiver, new IntentFilter("LiveEndResult"));


        if(charging.equals("free"))
            isFree = true;
        else if(charging.equals("all"))
            isFree = false;

        // The fetch starts in onCreate, so every new instance, such as those built by
        // LiveListActivity.refreshLiveList, loads its list again.
        getLiveListJson();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = getListView();

        if(customData != null){
            // A color of 0 means unset, and the list keeps its default background.
            if(customData.listBackgroundColor != 0){
                lv.setBackgroundColor(customData.listBackgroundColor);
            }
        }

    }

    public void onDestroy()
    {
        LocalBroadcastManager lbm = LocalBroadcastManager
                .getInstance(mainContext);
        lbm.unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    private void getLiveListJson()
    {
        if(customData != null){

            String requestURL = customData.url_requestLiveList;
            SB_DLog.d(TAG,"live List url : "+requestURL);
            // The HTTP task falls back to "euc-kr" when no encoding is set, but parseJSONData
            // passes the raw field to getEncodedString. A null ecodedType therefore means the
            // response is decoded as euc-kr while fields are used as they are.
            String ecodedType = (customData.ecodedType == null)? "euc-kr" : customData.ecodedType;

            new SBHttpTask(5000, ecodedType, new SBHttpTask.Event() {

                @Override
                public void finished(String result) {
                    SB_DLog.d(LiveListFragment.TAG, "result : "+result);
                    // A null result is only logged, so the tab keeps no adapter. An empty body
                    // becomes an empty JSONObject; getJSONArray then throws in parseJSONData, and
                    // the tab ends with its empty-list adapter.
                    if(result != null){

                        try {
                            JSONObject jsonObject = null;

                            if(!result.isEmpty()) {
                                jsonObject = new JSONObject(result);
                            }
                            else
                            {
                                jsonObject = new JSONObject();
                            }
                            parseJSONData(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Not JSON: shown as a list without broadcasts, as an empty body is.
                            parseJSONData(null);
                        }

                    }else
                        SB_DLog.d(LiveListFragment.TAG,"getLiveListJson return null");
                }

                @Override
                public void failed(String result) {
                    SB_DLog.d(LiveListFragment.TAG,"getLiveListJson return null - "+result);
                    // Called off the main thread; the list is then shown without broadcasts too.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            parseJSONData(null);
                        }
                    });
                }
            }
            ).execute("GET",requestURL,null);
        }
    }

    /**
     * Builds one LiveProgramDesc per schedule entry and always ends in loadLiveList, even when
     * json is null or has no "schedule" array, in which case the list is empty.
     */
    private void parseJSONData(JSONObject json){
        LiveProgramDesc temp = null;
        LinkedList<LiveProgramDesc> list = new LinkedList<LiveProgramDesc>();

        try {
            if (json == null)
            {
                SB_DLog.d(TAG,"getLiveListJson return null");
            } else {
                schedule = json.getJSONArray(TAG_SCHEDULE);
                SB_DLog.e("schedule", "length "+schedule.length());
                for (int i = 0; i < schedule.length(); i++) {
                    // Each entry has its own try, so a bad entry is dropped without losing the
                    // others. getString throws on a missing key, so an entry lacking any of the
                    // keys from clubid through desc is skipped.
                    try {
                        JSONObject c = schedule.getJSONObject(i);

                        temp = new LiveProgramDesc();

                        String Data;

                        Data = getEncodedString(c,customData.ecodedType,TAG_CLUBID);
                        temp.setmClubid(Data);

                        Data = getEncodedString(c,customData.ecodedType,TAG_ROOMNAME);
                        temp.setmClubName(Data);

                        Data = getEncodedString(c,customData.ecodedType,TAG_AIRDESC);
                        temp.setmBroadMode(Data);

                        Data = getEncodedString(c,customData.ecodedType,TAG_HOSTID);
                        temp.setmChiefID(Data);

                        Data = getEncodedString(c,customData.ecodedType,TAG_SITENO);
                        temp.setmsite(Data);

                        Data = getEncodedString(c,customData.ecodedType,TAG_HOSTNAME);
                        temp.setmChiefNick(Data);

                        Data = getEncodedString(c,customData.ecodedType,TAG_CHARGING);

                        SB_DLog.d("charging", "charging : "+Data);

                        temp.setmCharging(Data);

                        Data = getEncodedString(c,customData.ecodedType,TAG_CATEGORY);
                        temp.setmCategory(Data);

                        Data = getEncodedString(c,customData.ecodedType,TAG_TIME);
                        // Expects "start~end", for example "09:00~10:30", which splits into
                        // "09:00" and "10:30". A value of 11 or more characters without "~" throws
                        // on index 1, so the entry is dropped.
                        if (Data != null && Data.length() >= 11) {
                            String Start = Data.split("~")[0];
                            String End = Data.split("~")[1];
                            temp.setmStartTime(Start);
                            temp.setmEndTime(End);
                        } else
                        {
                            // Shorter or missing times get "--:--" as both start and end.
                            temp.setmStartTime("--:--/--:--".substring(0, 5));
                            temp.setmEndTime("--:--/--:--".substring(6, 11));
                        }

                        Data = getEncodedString(c,customData.ecodedType,TAG_DATE);
                        if (Data == null) {
                            Data = "00000000";
                        } else {
                            // A date shorter than 8 characters is replaced by "00000000", and
                            // longer values are kept whole.
                            if (Data.length() < 8) {
                                Data = "00000000";
                            }
                        }
                        temp.setmStartDate(Data);

                        Data = getEncodedString(c,customData.ecodedType,TAG_DESC);
                        temp.setmDesc(Data);

                        // The password key is optional. When it is absent, null or empty, the
                        // stored value is "-1".
                        if (c.has(TAG_AUTHPASSWORD)) {
                            Data = getEncodedString(c,customData.ecodedType,TAG_AUTHPASSWORD);
                            if (Data == null) {
                                Data = "-1";
                            } else {
                                if (Data.length() == 0) {
                                    Data = "-1";
                                }
                            }

                            temp.setmAuthPassword(Data);
                        } else {

                            temp.setmAuthPassword("-1");
                        }

                        // The profile URL is optional and is left unset on the entry when the key
                        // is absent.
                        if (c.has(TAG_PROFILE_URL)) {
                            temp.setmProfileUrl(getEncodedString(c,customData.ecodedType,TAG_PROFILE_URL));
                        }

                        SB_DLog.d("adding","adding temp live list "+i);

                        list.add(temp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadLiveList(list);

    }

    /**
     * When an encoding is given, the string is turned into bytes in that charset and those bytes
     * are read back as UTF-8. With a null encoding, the field is returned unchanged. It throws
     * JSONException for a missing key and UnsupportedEncodingException for an unknown charset
     * name.
     */
    private String getEncodedString( JSONObject data,String ecodedType,String tag) throws JSONException, UnsupportedEncodingException {
        String returnValue;

        String Data = data.getString(tag);

        if(ecodedType != null){
            returnValue = new String((Data.getBytes(ecodedType)), "utf-8");
        }else{
            returnValue = Data;
        }

        return returnValue;
    }

    /**
     * Picks the adapter for this tab. An empty list shows the tab's empty-list adapter. The free
     * tab keeps only matching entries that have not ended and falls back to its empty adapter if
     * none remain. The all tab shows everything. Any configured worker sorts the list before it is
     * handed to an adapter.
     */
    private void loadLiveList(LinkedList<LiveProgramDesc> list) {

        if (list.size() > 0) {
            if(isFree)
            {
                String[] filterText = null;
                if(customData.filterWordForFreeList != null){
                    // The "[|]" pattern splits on a literal bar, so "A|B" gives the two filter
                    // words "A" and "B".
                    filterText = customData.filterWordForFreeList.split("[|]");
                }else{
                    filterText = new String[]{"무료"};
                }


                LinkedList<LiveProgramDesc> tempList = new LinkedList<>();
                for(LiveProgramDesc item : list){
                    if(item == null){
                        continue;
                    }
                    String freeFlag = item.getmCharging();
                    for(int iii=0;iii<filterText.length;iii++){
                        // The match must be exact. The break after the first match keeps an item
                        // from being added twice, and ended items are dropped even when they
                        // match.
                        if (freeFlag.contentEquals(filterText[iii])) {
                            if(!item.isEnd())
                                tempList.add(item);
                            break;
                        }else{
                            continue;
                        }
                    }
                }

                if(customData.worker != null){
                    // Sorting happens after filtering and works on tempList in place, because
                    // sortList returns nothing.
                    customData.worker.sortList(tempList);
                }

                if (tempList.size() > 0) {
                    customData.adapter_liveFreeListItem.setList(tempList,true);
                    setListAdapter(customData.adapter_liveFreeListItem);
                } else {
                    displayEmptyFreeList(true);
                }
            }else
            {
                if(customData.worker != null){
                    customData.worker.sortList(list);
                }
                // The all tab neither filters by charging nor drops ended entries.
                customData.adapter_liveListItem.setList(list,false);

                setListAdapter(customData.adapter_liveListItem);
            }

        } else {
            if(isFree)
            {
                displayEmptyFreeList(true);
            }else
            {
                displayEmptyList(true);
            }
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            dialog = null;
        }

    }


    /**
     * The empty adapters get a one-element list holding "paid" or "free", so the adapter can tell
     * which tab it is showing.
     */
    private void displayEmptyList(boolean newList){
        LinkedList<String> list = new LinkedList<String>();
        list.add("paid");

        SB_DLog.d("empty list","empty list");

        customData.adapter_emptyListItem.setList(list,newList);

        setListAdapter(customData.adapter_emptyListItem);
    }

    private void displayEmptyFreeList(boolean newList){
        LinkedList<String> list = new LinkedList<String>();
        list.add("free");

        SB_DLog.d("empty list", "empty list");

        customData.adapter_emptyFreeListItem.setList(list,newList);

        setListAdapter(customData.adapter_emptyFreeListItem);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement OnFragmentInteractionListener; otherwise
            // attaching fails with a ClassCastException that names the activity.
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
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (null != mListener) {
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }


    /**
     * sortList has no return value, so an implementation has to reorder the given list in place
     * for the order to take effect.
     */
    public interface CustomWorker{
        void sortList(LinkedList<LiveProgramDesc> inputList);
    }

    /**
     * Created only through createCustomData because the constructor is private. The two list
     * adapters and two empty adapters are read without null checks whenever their tab's branch
     * runs. listBackgroundColor of 0 means no custom background.
     */
    public static class CustomData{

        public EmptyListAdapter adapter_emptyListItem;
        public EmptyListAdapter adapter_emptyFreeListItem;
        public LiveListAdapterBase adapter_liveListItem;
        public LiveListAdapterBase adapter_liveFreeListItem;

        public String filterWordForFreeList;
        public String url_requestLiveList;

        public int listBackgroundColor = 0;

        public String ecodedType;

        public CustomWorker worker;

        private CustomData(){
        }
    }

}
