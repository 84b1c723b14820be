/*
 * Shows a two-page ViewPager of LiveListFragment tabs, one for all broadcasts and one for free
 * ones. Everything it needs comes from a static CustomData that callers must get from
 * createCustomData, fill and pass to setCustomData before the activity starts; without it,
 * onCreate shows a toast and finishes. onCreate loads the layout by resource id, wires the tab
 * strip, gives the fragment configuration to LiveListFragment's static setter and then runs an
 * optional WorkSpace hook. A local "LiveEndResult" receiver is registered in onCreate and removed
 * in onDestroy.
 */
package com.zalnevik.anchorlib.listActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.utility.SB_DLog;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class LiveListActivity extends FragmentActivity implements LiveListFragment.OnFragmentInteractionListener {

    /**
     * Static, so it is shared by every instance and must be set before launch; onCreate reads it
     * first thing.
     */
    private static CustomData customData;

    public static CustomData createCustomData(){
        return new CustomData();
    }

    public static void setCustomData(CustomData _customData){
        customData = _customData;
    }

    public static CustomData getCustomData(){
        return  customData;
    }

    private final String TAG = "LiveListActivity";

    /**
     * Its length fixes the page count at two, and indexes 0 and 1 line up with the "all" and
     * "free" fragments built in getItem.
     */
    private static final String[] CONTENT = new String[]{"전체","무료"};

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Finishing here skips the receiver registration, the pager setup and the fragment
        // configuration.
        if(customData == null){
            SB_DLog.checkDebuggable(this);
            SB_DLog.e(TAG,"customData is null. activity shutdown.....\ncheck custom data");
            Toast.makeText(this, "customData is null. activity shutdown.....\ncheck custom data", Toast.LENGTH_SHORT).show();
            finish();
        }else {


            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(customData.resid_layoutContentView);

            LocalBroadcastManager.getInstance(this).registerReceiver(
                    mMessageReceiver, new IntentFilter("LiveEndResult"));

            LiveListAdapter adapter = new LiveListAdapter(getSupportFragmentManager());

            ViewPager pager = (ViewPager) findViewById(customData.resid_listPager);
            pager.setAdapter(adapter);

            View tabStrip = findViewById(customData.resid_tabStrip);
            // Only two strip types are handled: a PagerTabStrip only gets the indicator color, and
            // a TabPageIndicator only gets bound to the pager. Any other view is left as it is.
            if (tabStrip instanceof PagerTabStrip) {
                ((PagerTabStrip) tabStrip).setTabIndicatorColor(customData.color_IndicatorColor);
            } else if (tabStrip instanceof TabPageIndicator) {
                ((TabPageIndicator) tabStrip).setViewPager(pager);
            }

            // LiveListFragment reads this static configuration in its own onCreate and
            // onViewCreated, so it has to be in place before the pager's fragments are created.
            LiveListFragment.setCustomData(customData.fragmentCustomData);

            if (customData.customWorkSpace != null) {
                customData.customWorkSpace.onCreateWork(this);
            }
        }
    }

    public void onResume(){
        super.onResume();
    }

    /**
     * Replaces the pager's adapter with a new one, so fresh fragments are built through getItem.
     * Each one runs getLiveListJson again in its onCreate, which refetches both lists.
     */
    public void refreshLiveList(){

        SB_DLog.e(TAG,"currentLiveListFragment refresh");

        LiveListAdapter adapter = new LiveListAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(customData.resid_listPager);
        pager.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        pager.invalidate();

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * A state pager adapter, so pages that go off screen may have their fragments destroyed and
     * rebuilt later through getItem.
     */
    class LiveListAdapter extends FragmentStatePagerAdapter {
        public LiveListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            SB_DLog.d(Integer.toString(position), "Page Number");

            // Position 0 asks for every broadcast and position 1 only free ones; getCount never
            // reports more than two pages, so the null branch is not reached through the pager.
            if(position == 0)
                return LiveListFragment.newInstance("all","");
            else if(position == 1)
                return LiveListFragment.newInstance("free","");
            else
                return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT whatever position is passed.
            return LiveListActivity.CONTENT[position % LiveListActivity.CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return LiveListActivity.CONTENT.length;
        }
    }



    /**
     * Only logs the "message" extra of each "LiveEndResult" broadcast; it changes no state.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            SB_DLog.d("receiver", "Got message: " + message);
        }
    };

    @Override
    public void onBackPressed()
    {
        // Back presses are passed to the parent activity this one is embedded in, rather than
        // finishing this activity.
        getParent().onBackPressed();
    }

    /**
     * Returns the first fragment in the manager's list that reports itself visible, or null when
     * there is none.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    public void onFragmentInteraction(String str)
    {
    }

    /**
     * Callback run once, at the end of a successful onCreate, for extra setup on this activity.
     */
    public interface WorkSpace{
        public void onCreateWork(LiveListActivity liveListActivity);
    }


    /**
     * Created only through createCustomData because the constructor is private. The int fields are
     * the layout, pager and tab strip resource ids plus the PagerTabStrip indicator color.
     */
    public static class CustomData{

        public int resid_layoutContentView;
        public int resid_listPager;
        public int resid_tabStrip;
        public int color_IndicatorColor;

        public WorkSpace customWorkSpace;
        /**
         * Passed unchanged to LiveListFragment.setCustomData during onCreate.
         */
        public LiveListFragment.CustomData fragmentCustomData;

        private CustomData(){
        }
    }
}
