/*
 * Shows one host's VOD list in a single-page ViewPager, configured by a static CustomData passed
 * to setCustomData before launch; without it, onCreate shows a toast and finishes. The launching
 * intent must carry a "ProList" extra of the form "hostId:hostNick:CATEGORY", where CATEGORY is
 * the name of a VodListFragment.VODLIST_TYPE constant. The nick becomes the page title and the
 * category picks the fragment's list type. The stock VOD adapter gets this activity, and the
 * fragment configuration goes to VodListFragment's static setter.
 */
package com.zalnevik.anchorlib.listActivities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.utility.SB_DLog;
import com.viewpagerindicator.TabPageIndicator;

public class ProListActivity extends FragmentActivity implements VodListFragment.OnFragmentInteractionListener
{
    private static CustomData customData;

    public static CustomData createCustomData(){
        return new CustomData();
    }

    public static void setCustomData(CustomData _customData){
        customData = _customData;
    }

    private final String TAG = "VodListActivity";

    /**
     * A static single-slot array that onCreate overwrites with the host nick, so the title is
     * shared by all instances and keeps the most recent nick.
     */
    private static final String[] CONTENT = new String[]{""};

    ViewPager pager;

    String hostId = "";
    String hostNick = "";

    VodListFragment.VODLIST_TYPE selectedCategory = VodListFragment.VODLIST_TYPE.STOCK;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if(customData == null){
            SB_DLog.checkDebuggable(this);
            SB_DLog.e(TAG,"customData is null. activity shutdown.....\ncheck custom data");
            Toast.makeText(this, "customData is null. activity shutdown.....\ncheck custom data", Toast.LENGTH_SHORT).show();
            finish();
        }else {

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(customData.resid_layoutContentView);


            String ProList = getIntent().getExtras().getString("ProList");
            SB_DLog.d(hostId,"host ID");

            // For example, "h1:Nick:STOCK" gives hostId "h1", hostNick "Nick" and STOCK. Fewer
            // than three parts throw an ArrayIndexOutOfBoundsException, a name that is not a
            // VODLIST_TYPE constant makes valueOf throw, and a nick containing ":" shifts the
            // fields.
            String[] temp = ProList.split(":");
            hostId = temp[0];
            hostNick = temp[1];
            selectedCategory = VodListFragment.VODLIST_TYPE.valueOf(temp[2]);
            CONTENT[0] = hostNick ;


            VodListAdapter adapter = new VodListAdapter(getSupportFragmentManager());

            pager = (ViewPager) findViewById(customData.resid_listPager);
            pager.setAdapter(adapter);

            View tabStrip = findViewById(customData.resid_tabStrip);
            if (tabStrip instanceof PagerTabStrip) {
                ((PagerTabStrip) tabStrip).setTabIndicatorColor(customData.color_IndicatorColor);
            } else if (tabStrip instanceof TabPageIndicator) {
                ((TabPageIndicator) tabStrip).setViewPager(pager);
            }

            // adapter_vodListItem_stock is used without a null check, so fragmentCustomData must
            // hold it before launch.
            customData.fragmentCustomData.adapter_vodListItem_stock.setmActivity(this);

            VodListFragment.setCustomData(customData.fragmentCustomData);


        }

    }

    /**
     * A FragmentPagerAdapter keeps its one fragment in the manager rather than rebuilding it from
     * saved state.
     */
    class VodListAdapter extends FragmentPagerAdapter {
        public VodListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // On page 0, STOCK asks for "Stock" and FUTURES for "Futures"; any other category or
            // position falls through to "Stock".
            if(position == 0)
            {
                if(selectedCategory ==  VodListFragment.VODLIST_TYPE.STOCK)
                    return VodListFragment.newInstance("Stock",hostId);
                else if(selectedCategory ==  VodListFragment.VODLIST_TYPE.FUTURES)
                    return VodListFragment.newInstance("Futures",hostId);

            }

            return VodListFragment.newInstance("Stock", hostId);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the upper-cased host nick, since CONTENT holds only that one entry.
            return ProListActivity.CONTENT[position % ProListActivity.CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return ProListActivity.CONTENT.length;
        }
    }


    @Override
    public void onFragmentInteraction(String str) {

    }


    public static class CustomData{

        public int resid_layoutContentView;
        public int resid_listPager;
        public int resid_tabStrip;
        public int color_IndicatorColor;

        public VodListFragment.CustomData fragmentCustomData;

        private CustomData(){
        }
    }
}
