/*
 * Builds the tabs of the main TabHost (live list, VOD list, event page, options) by filling each
 * library activity's CustomData with this app's layout ids, view ids, colours and server URLs.
 * Each method then returns a TabSpec whose indicator is an inflated icon row and whose content is
 * an intent for that activity. The live, VOD, pro-list and option activities get their
 * configuration through static setCustomData calls made before the spec is returned. The event
 * activity instead receives its configuration as an intent extra.
 */
package com.zalnevik.stockcast.listActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zalnevik.anchorlib.arrayAdapter.EmptyListAdapter;
import com.zalnevik.anchorlib.arrayAdapter.IListAdpaterActivityConnection;
import com.zalnevik.anchorlib.arrayAdapter.LiveListAdapterBase;
import com.zalnevik.anchorlib.arrayAdapter.VodListAdapterBase;
import com.zalnevik.anchorlib.event.EventActivity;
import com.zalnevik.anchorlib.listActivities.LiveListActivity;
import com.zalnevik.anchorlib.listActivities.LiveListFragment;
import com.zalnevik.anchorlib.listActivities.ProListActivity;
import com.zalnevik.anchorlib.listActivities.VodListActivity;
import com.zalnevik.anchorlib.listActivities.VodListFragment;
import com.zalnevik.anchorlib.option.IOptionActivityEvents;
import com.zalnevik.anchorlib.option.OptionActivity;
import com.zalnevik.gcm.IPushOptionAddOnEvent;
import com.zalnevik.gcm.PushOptionAddOn;
import com.zalnevik.stockcast.arrayAdapter.LiveListAdapter;
import com.zalnevik.stockcast.arrayAdapter.VodListAdapter;

import kr.co.zalnevik.android.thnkinv.R;

/**
 * Has only static methods and keeps no state of its own, but each call replaces the static
 * configuration held by the library activity classes.
 */
public class TabSpecFactory
{
	/**
	 * Nests the configurations: one item config and one empty-list config are shared by a regular
	 * and a free adapter pair, the adapters go into the fragment config, and that hangs off the
	 * activity config.
	 */
	public static TabHost.TabSpec createTabSpec_LiveList(Activity activity,
			LayoutInflater inflater, TabHost tabhost, Resources res,
			IListAdpaterActivityConnection main)
	{
		LiveListAdapterBase.CustomData listAdapterCustomData = LiveListAdapter.createCustomData();
		listAdapterCustomData.resid_layoutLiveListItem = R.layout.list_live_item;
		listAdapterCustomData.resid_imgPortrait = R.id.imgPortrait;
		listAdapterCustomData.resid_tvTitle = R.id.textProfessional;
		listAdapterCustomData.resid_tvTime = R.id.textTime;
		listAdapterCustomData.resid_tvCategory = R.id.textCategory;
		listAdapterCustomData.resid_tvContent = R.id.textContent;
		listAdapterCustomData.resid_tvOnOff = R.id.textonoff;
		// Marker text comes from string resources; the VOD item config below reads the same
		// resource.
		listAdapterCustomData.ownSiteMarker = activity.getString(R.string.ownSiteMarker);

		EmptyListAdapter.CustomData emptyListAdapterCustomData = EmptyListAdapter.createCustomData();

		emptyListAdapterCustomData.resid_layoutListItem = R.layout.empty_list_item;
		emptyListAdapterCustomData.resid_tvEmptyMessage = R.id.emptyMessage;

		LiveListFragment.CustomData liveListFragmentCustomData = LiveListFragment.createCustomData();
		liveListFragmentCustomData.url_requestLiveList = res.getString(R.string.requestLiveListURL);
		// Both live adapters are built from the same listAdapterCustomData instance, so changing
		// that object later would affect both lists.
		liveListFragmentCustomData.adapter_liveFreeListItem = new LiveListAdapter(activity, listAdapterCustomData, main);
		liveListFragmentCustomData.adapter_liveListItem = new LiveListAdapter(activity, listAdapterCustomData, main);
		liveListFragmentCustomData.adapter_emptyListItem = new EmptyListAdapter(activity, emptyListAdapterCustomData);
		liveListFragmentCustomData.adapter_emptyFreeListItem = new EmptyListAdapter(activity, emptyListAdapterCustomData);

		// The same encoding name is also set on both VOD fragment configs and on the VOD activity
		// config.
		liveListFragmentCustomData.ecodedType = "utf-8";

		LiveListActivity.CustomData customData = LiveListActivity.createCustomData();
		customData.resid_layoutContentView = R.layout.activity_live_list;
		customData.resid_listPager = R.id.liveListPager;
		customData.resid_tabStrip = R.id.liveTabstrip;
		customData.color_IndicatorColor = res.getColor(R.color.mainColor);
		
		customData.fragmentCustomData = liveListFragmentCustomData;
		// The configuration is stored statically rather than carried in the intent, so it is set
		// here before the spec whose intent starts LiveListActivity is returned.
		LiveListActivity.setCustomData(customData);
		
		// The tag "Live" identifies this tab within the TabHost; FLAG_ACTIVITY_CLEAR_TOP makes
		// launching the intent drop activities above an existing instance of the target in its
		// task.
		return tabhost.newTabSpec("Live")
				.setIndicator(
						createTabIndicator(inflater, R.drawable.live_tab))
				.setContent(
						new Intent(activity, LiveListActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Configures both VodListActivity and ProListActivity in one call, so the pro-list screen has
	 * its static configuration only after this method has run.
	 */
	public static TabHost.TabSpec createTabSpec_VodList(Activity activity, LayoutInflater inflater, TabHost tabhost, Resources res,
			IListAdpaterActivityConnection main)
	{
		VodListAdapterBase.CustomData listAdapterCustomData = VodListAdapter.createCustomData();
		listAdapterCustomData.resid_layoutVodListItem = R.layout.list_vod_item;
		listAdapterCustomData.resid_imgPortrait = R.id.imgPortrait;
		listAdapterCustomData.resid_tvTitle = R.id.textProfessional;
		listAdapterCustomData.resid_tvTime = R.id.textTime;
		listAdapterCustomData.resid_tvCategory = R.id.textCategory;
		listAdapterCustomData.resid_tvContent = R.id.textContent;
		listAdapterCustomData.resid_tvOnOff = R.id.textonoff;
		listAdapterCustomData.ownSiteMarker = activity.getString(R.string.ownSiteMarker);
		
		EmptyListAdapter.CustomData emptyListAdapterCustomData = EmptyListAdapter.createCustomData();

		emptyListAdapterCustomData.resid_layoutListItem = R.layout.empty_list_item;
		emptyListAdapterCustomData.resid_tvEmptyMessage = R.id.emptyMessage;
		
		VodListFragment.CustomData vodListFragmentCustomData = VodListFragment.createCustomData();
		vodListFragmentCustomData.url_requestVodList_Stock = res.getString(R.string.requestVodListURLFormat_stock);
		vodListFragmentCustomData.url_requestVodList_Futures = res.getString(R.string.requestVodListURLFormat_futures);
		vodListFragmentCustomData.siteNumber = res.getString(R.string.siteNumber);
		vodListFragmentCustomData.adapter_vodListItem_stock = new VodListAdapter(activity, listAdapterCustomData, main);
		vodListFragmentCustomData.adapter_vodListItem_futures = new VodListAdapter(activity, listAdapterCustomData, main);
		vodListFragmentCustomData.adapter_emptyListItem = new EmptyListAdapter(activity, emptyListAdapterCustomData);
		vodListFragmentCustomData.ecodedType = "utf-8";
		
		VodListActivity.CustomData customData = VodListActivity.createCustomData();
		customData.resid_layoutContentView = R.layout.activity_vod_list;
		customData.resid_listPager = R.id.vodListPager;
		customData.resid_tabStrip = R.id.vodTabstrip;
		customData.color_IndicatorColor = res.getColor(R.color.mainColor);
		customData.url_requestProList_stock = res.getString(R.string.requestProListURL_stock);
		customData.url_requestProList_futures = res.getString(R.string.requestProListURL_futures);
		customData.resid_btnProListCall = R.id.btnProList;
		customData.fragmentCustomData = vodListFragmentCustomData;
		// True only when the resource text is exactly "true" (contentEquals is case-sensitive);
		// "True", "1" or an empty string all give false.
		customData.usedTwoVodType = res.getString(R.string.useTwoVodType).contentEquals("true");
		customData.ecodedType = "utf-8";
		customData.expertCallName = "전문가";
		VodListActivity.setCustomData(customData);
		
		// A second fragment config with the same URLs and site number but new adapter instances,
		// so the pro list and the VOD list never share an adapter object, though they do share the
		// item and empty-list configs.
		VodListFragment.CustomData proListFragmentCustomData = VodListFragment.createCustomData();
		proListFragmentCustomData.url_requestVodList_Stock = res.getString(R.string.requestVodListURLFormat_stock);
		proListFragmentCustomData.url_requestVodList_Futures = res.getString(R.string.requestVodListURLFormat_futures);
		proListFragmentCustomData.siteNumber = res.getString(R.string.siteNumber);
		proListFragmentCustomData.adapter_vodListItem_stock = new VodListAdapter(activity, listAdapterCustomData, main);
		proListFragmentCustomData.adapter_vodListItem_futures = new VodListAdapter(activity, listAdapterCustomData, main);
		proListFragmentCustomData.adapter_emptyListItem = new EmptyListAdapter(activity, emptyListAdapterCustomData);
		proListFragmentCustomData.ecodedType = "utf-8";
		
		ProListActivity.CustomData proListActivityCustomData = ProListActivity.createCustomData();
		proListActivityCustomData.resid_layoutContentView = R.layout.activity_pro_list;
		proListActivityCustomData.resid_listPager = R.id.proListPager;
		proListActivityCustomData.resid_tabStrip = R.id.proTabstrip;
		proListActivityCustomData.color_IndicatorColor = res.getColor(R.color.mainColor);
		proListActivityCustomData.fragmentCustomData = proListFragmentCustomData;
		ProListActivity.setCustomData(proListActivityCustomData);
		
		return tabhost.newTabSpec("Vod")
				.setIndicator(createTabIndicator(inflater, R.drawable.vod_tab))
				.setContent(
						new Intent(activity, VodListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Unlike the other tabs, nothing static is set here: the config travels inside the intent as
	 * the "customData" extra, so its type must be storable in an intent extra.
	 */
	public static TabHost.TabSpec createTabSpec_EventPage(Context context, LayoutInflater inflater, TabHost tabhost)
	{
		EventActivity.CustomData customData = EventActivity.createCustomData();
		customData.resid_layoutEvent = R.layout.activity_event;
		customData.resdid_weview = R.id.webView;
		customData.resid_progressWeb = R.id.progressWeb;
		customData.url_home = context.getString(R.string.extra_1_HomeURL);
		customData.useWideMode = true;
		return tabhost.newTabSpec("Extra_1")
				.setIndicator(
						createTabIndicator(inflater, R.drawable.event_tab))
				.setContent(
						new Intent(context, EventActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("customData", customData));
	}
	
	/**
	 * Builds the options screen config with a push add-on config nested in it, and stores both
	 * caller-supplied event callbacks in them.
	 */
	public static TabHost.TabSpec createTabSpec_Option(
			Context context,
			LayoutInflater inflater,
			TabHost tabhost,
			Resources res,
			IOptionActivityEvents optionActivityEvents,
			IPushOptionAddOnEvent pushOptionAddOnEvent)
	{
		OptionActivity.CustomData customData = OptionActivity.createCustomData();
		customData.resid_layoutContentView = R.layout.activity_option;
		customData.resid_tvVersionInfo = R.id.textVersionInfo;
		customData.resid_tvDisplayId = R.id.textSettingID;
		customData.resid_btnLogin = R.id.btnLoginout;
		customData.resid_btnAutoLogin = R.id.btnAutoLogin;
		customData.resid_btnDataAllow = R.id.btnDataAllow;
		customData.resid_drwLogIn = R.drawable.btn_login;
		customData.resid_drwLogOut = R.drawable.btn_logout;
		customData.resid_drwOn = R.drawable.btn_on;
		customData.resid_drwOff = R.drawable.btn_off;
		customData.resid_rlRegisterSection = R.id.RelativeLayoutRegister;
		customData.resid_rlDeveloperSection = R.id.rlDeveloperSection;
		customData.url_registrationPage = context.getString(R.string.requestRegisterURL);
		try
		{
			// Reads the versionName of this app's own package; flags 0 asks for no extra package
			// details.
			customData.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			// If the package lookup fails, the screen shows "none" rather than leaving the version
			// unset.
			customData.appVersion = "none";
		}
		
		// The push option container id is assigned only when the usePush resource is exactly
		// "true"; otherwise the field keeps the value createCustomData gave it, while the add-on
		// config below is built and attached either way.
		if (context.getString(R.string.usePush).contentEquals("true"))
		{
			customData.resid_pushOptionSocket = R.id.pushOptionSocket;
		}
		
		customData.resid_btnCallProblemSolving = R.id.rlProblemSovingSection;
		
		customData.optionActivityEvents = optionActivityEvents;
		
		PushOptionAddOn.CustomData addOnCustomData = PushOptionAddOn.createCustomData();
		addOnCustomData.resid_layoutPushOptionAddon = R.layout.push_option_addon;
		addOnCustomData.resid_llPushSubOptionLayout = R.id.llPushSubOptionLayout;
		addOnCustomData.resid_btnPushOnOff = R.id.btnPushOnOff;
		addOnCustomData.resid_btnPushSoundOnOff = R.id.btnPushSoundOnOff;
		addOnCustomData.resid_btnPushPopupOnOff = R.id.btnPushPopupOnOff;
		addOnCustomData.resid_llPushVibrateOptionBound = R.id.llPushVibrateOptionBound;
		addOnCustomData.resid_drwButtonOn = R.drawable.btn_on;
		addOnCustomData.resid_drwButtonOff = R.drawable.btn_off;
		addOnCustomData.resid_tvPushVibrateOptionDisplay = R.id.tvPushVibrateOptionDisplay;
		addOnCustomData.resid_tvPushOptionTitle = R.id.tvPushOptionTitle;
		addOnCustomData.pushOptionAddOnEvent = pushOptionAddOnEvent;
		
		customData.addOnCustomData = addOnCustomData;
		
		customData.resid_btnScreenFitting = R.id.btnScreenFitting;
		
		// Set only after the add-on config has been attached at the step above, so the stored
		// object is complete when the spec's intent can start OptionActivity.
		OptionActivity.setCustomData(customData);
		
		
		return tabhost.newTabSpec("Option")
				.setIndicator(
						createTabIndicator(inflater, R.drawable.option_tab))
				.setContent(
						new Intent(context, OptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	/**
	 * Inflates the shared tab row layout and shows the given drawable in its icon view; with a
	 * null parent, the inflater does not apply the layout parameters of the row's root element.
	 */
	private static View createTabIndicator(LayoutInflater inflater, int imgResId)
	{
		View view = inflater.inflate(R.layout.tabhost_row, null);
		((ImageView) view.findViewById(R.id.ivTabhostIcon))
				.setImageResource(imgResId);

		return view;
	}
}
