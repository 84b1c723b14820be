package com.zalnevik.stockcast;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.Toast;

import com.chat.ChatListAdapter;
import com.utility.SB_DLog;
import com.veltazo.ViewerActivity;
import com.zalnevik.anchorlib.ExternalCallManager;
import com.zalnevik.anchorlib.arrayAdapter.IListAdpaterActivityConnection;
import com.zalnevik.anchorlib.arrayAdapter.ITemporaryAuthFinished;
import com.zalnevik.anchorlib.event.EventActivity;
import com.zalnevik.anchorlib.login.LoginActivityBase;
import com.zalnevik.anchorlib.login.UserIdWatcher;
import com.zalnevik.anchorlib.option.IOptionActivityEvents;
import com.zalnevik.anchorlib.option.OptionActivity;
import com.zalnevik.gcm.IPushOptionAddOnEvent;
import com.zalnevik.stockcast.listActivities.TabSpecFactory;
import com.zalnevik.stockcast.login.LoginActivity;
import com.zalnevik.updator.StoreVersionParser;

import kr.co.zalnevik.android.thnkinv.R;

/**
 * The launcher: the Live, Vod, event and option tabs, the settings every screen is given, the
 * update check, external calls, and the login at start.
 */
public class MainActivity extends TabActivity
		implements IListAdpaterActivityConnection, IOptionActivityEvents, IPushOptionAddOnEvent
{
	static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before anything else so every SB_DLog call of this and later screens sees the flag.
		SB_DLog.checkDebuggable(this);
		setContentView(R.layout.activity_main);

		// The login and viewer screens read their layout ids and site strings from these static
		// settings, so they are set before any tab or viewer can open.
		LoginActivityBase.setCustomData(createLoginCustomData());
		ViewerActivity.setCustomData(createViewerCustomData());

		TabHost tabHost = getTabHost();
		LayoutInflater inflater = getLayoutInflater();
		Resources res = getResources();
		tabHost.addTab(TabSpecFactory.createTabSpec_LiveList(this, inflater, tabHost, res, this));
		tabHost.addTab(TabSpecFactory.createTabSpec_VodList(this, inflater, tabHost, res, this));
		tabHost.addTab(TabSpecFactory.createTabSpec_EventPage(this, inflater, tabHost));
		tabHost.addTab(TabSpecFactory.createTabSpec_Option(this, inflater, tabHost, res, this, this));

		// The external-call and login checks run only once the version check calls back.
		StoreVersionParser.startVersionCheck(this, null, new Runnable() {
			@Override
			public void run()
			{
				// A link that opened the app is handled first. Only when checkExternalCall returns
				// false does the login check run.
				if (!ExternalCallManager.checkExternalCall(MainActivity.this, getIntent().getData(),
						getString(R.string.siteNumber), getString(R.string.ownSiteMarker), MainActivity.this))
					checkLogin();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for later reads. A new link is handled at once, with
		// no login check.
		setIntent(intent);
		ExternalCallManager.checkExternalCall(this, intent.getData(),
				getString(R.string.siteNumber), getString(R.string.ownSiteMarker), this);
	}

	/**
	 * A saved user with auto-login is logged in again with the saved password; anyone else gets
	 * the login screen.
	 */
	private void checkLogin()
	{
		UserIdWatcher watcher = UserIdWatcher.getInstance(this);
		String userId = watcher.getUserId();
		String password = watcher.getUserPassword();
		// Auto-login needs a non-anonymous saved user, the auto-login flag, and both a saved id
		// and a saved password.
		if (!watcher.isAnonyLogin() && watcher.getAutoLogin() && userId != null && password != null) {
			// The first callback marks the event page for reload. The second falls back to the
			// login screen.
			LoginActivityBase.checkUserLogin(this, getString(R.string.requestLoginURL), userId, password,
					getString(R.string.siteNumber), getString(R.string.siteCode), "utf-8", getString(R.string.anonyID),
					true, LoginActivity.loginSimplify, LoginActivity.httpPost,
					new Runnable() {
						@Override
						public void run()
						{
							EventActivity.needRefreshPage = true;
						}
					}, new Runnable() {
						@Override
						public void run()
						{
							callLoginActivity();
						}
					});
		} else {
			callLoginActivity();
		}
	}

	/**
	 * Login screen settings: the site strings from resources and the ids of activity_login. The
	 * "utf-8" here matches the value that checkLogin passes.
	 */
	private LoginActivityBase.CustomData createLoginCustomData()
	{
		LoginActivityBase.CustomData data = LoginActivityBase.createCustomData();
		data.anonyID = getString(R.string.anonyID);
		data.url_requestWebLogin = getString(R.string.requestLoginURL);
		data.url_registrationPage = getString(R.string.requestRegisterURL);
		data.httpPost = LoginActivity.httpPost;
		data.siteNumber = getString(R.string.siteNumber);
		data.siteCode = getString(R.string.siteCode);
		data.encodedType = "utf-8";
		data.resid_layoutContentView = R.layout.activity_login;
		data.resid_btnLogin = R.id.btnLogin;
		data.resid_btnRegister = R.id.btnRegister;
		data.resid_btnUnauthLogin = R.id.btnUnauthLogin;
		data.resid_chkSaveId = R.id.chkSaveId;
		data.resid_chkAutoLogin = R.id.chkAutoLogin;
		data.resid_edtIDInput = R.id.edtIDInput;
		data.resid_edtPWInput = R.id.edtPWInput;
		return data;
	}

	/**
	 * The viewer's layout, control, drawable and chat row ids, with the texts it shows. The viewer
	 * reads them from the static set in onCreate.
	 */
	private ViewerActivity.CustomData createViewerCustomData()
	{
		ViewerActivity.CustomData data = ViewerActivity.createCustomData();
		data.resid_layoutContentView = R.layout.activity_viewer;
		data.resid_tvRoomName = R.id.tvRoomName;
		data.resid_ivBroadScreen = R.id.ivBroadScreen;
		data.resid_rlUILayoutRoot = R.id.rlUILayoutRoot;
		data.resid_llTopPanel = R.id.llTopPanel;
		data.resid_llVodController = R.id.llVodController;
		data.resid_btnVodList = R.id.btnVodList;
		data.resid_tvTotalPlayTime = R.id.tvTotalPlayTime;
		data.resid_tvPlayTime = R.id.tvPlayTime;
		data.resid_seekbar = R.id.seekbar;
		data.resid_btnPlaySpeed = R.id.btnPlaySpeed;
		data.resid_btnPrev = R.id.btnPrev;
		data.resid_btnPlay = R.id.btnPlay;
		data.resid_btnNext = R.id.btnNext;
		data.resid_flVodFileList = R.id.flVodFileList;
		data.resid_tvVodFileListText = R.id.tvVodFileListText;
		data.resid_flImageViewFrameLayout = R.id.flImageViewFrameLayout;
		data.resid_vChatContainer = R.id.vChatContainer;
		data.resid_touchEventView = R.id.touchEventView;
		data.resid_ivOnAirImageView = R.id.ivOnAirImageView;
		data.resid_btnChatVisible = R.id.btnChatVisible;
		data.resid_btnShowBigChat = R.id.btnShowBigChat;
		data.resid_edtMessage = R.id.edtMessage;
		data.resid_btnSendMessage = R.id.btnSendMessage;
		data.resid_lvChatListView = R.id.lvChatListView;
		data.resid_drwPause = R.drawable.btn_pause;
		data.resid_drwPlay = R.drawable.btn_play;
		data.resid_icon = R.drawable.app_icon;
		data.resid_lollipopIcon = R.drawable.noti_icon;
		data.resid_drwPrepareToOnAir = R.drawable.prepare_on_air;
		data.useOnAirImage = true;
		data.appName = getString(R.string.app_name);
		data.prepareToOnAir = "방송 준비중입니다.";
		data.panel_notice_message = "[ 알림 ]";
		data.ownSiteMarker = getString(R.string.ownSiteMarker);

		ChatListAdapter.CustomData chat = ChatListAdapter.createCustomData();
		chat.resid_layoutChatListItem = R.layout.chat_list_item;
		chat.resid_textTime = R.id.chatTime;
		chat.resid_textNick = R.id.chatNick;
		chat.resid_textMessage = R.id.chatMessage;
		data.chatListAdapterCustomData = chat;
		return data;
	}

	@Override
	public void callLiveViewerActivity(String chiefId, String clubId, String baseUserId, boolean bLoginCall,
			String authPassword, String siteNumber, boolean autoConnect, boolean isForeignCall)
	{
		Intent intent = new Intent(this, ViewerActivity.class);
		// Integer.parseInt throws NumberFormatException when siteNumber is not a plain decimal
		// number.
		intent.putExtras(ViewerActivity.createLiveInfo(chiefId, clubId, baseUserId, bLoginCall, authPassword,
				Integer.parseInt(siteNumber), R.xml.remote_config_defaults, autoConnect));
		// The screen-fitting option is read at each call, so a change made on the option tab
		// applies to the next viewer opened.
		intent.putExtra(ViewerActivity.KEY_FIT_SCREEN, OptionActivity.getScreenFittingValue(this));
		startActivity(intent);
	}

	@Override
	public void callVodViewerActivity(String chiefId, String vodSeqNo, String siteNumber, boolean autoConnect,
			boolean isForeignCall)
	{
		Intent intent = new Intent(this, ViewerActivity.class);
		// Integer.parseInt throws NumberFormatException when siteNumber is not a plain decimal
		// number.
		intent.putExtras(ViewerActivity.createVodInfo(chiefId, vodSeqNo, Integer.parseInt(siteNumber),
				R.xml.remote_config_defaults, autoConnect));
		intent.putExtra(ViewerActivity.KEY_FIT_SCREEN, OptionActivity.getScreenFittingValue(this));
		startActivity(intent);
	}

	@Override
	public boolean callLoginActivity()
	{
		// Always reports true, because the login screen is started every time.
		startLoginActivity(this);
		return true;
	}

	/**
	 * Without a login screen the viewer is entered as the anonymous user.
	 */
	@Override
	public void callTemporaryAuthActivity(String roomSversionString, String directionString, ITemporaryAuthFinished callback)
	{
		// Logs in as the anonymous id at once and reports success with it. The room and direction
		// strings are not read.
		String anonyID = getString(R.string.anonyID);
		UserIdWatcher.getInstance(this).LoginAnonyId(anonyID);
		callback.finished(anonyID, true);
	}

	@Override
	public void startLoginActivity(Context context)
	{
		// The screen is started from the caller's context, not from this activity.
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	@Override
	public void onClickLoginButton()
	{
		// The event page then reloads its home URL the next time it resumes.
		EventActivity.needRefreshPage = true;
	}

	@Override
	public void onClickProblemSolving()
	{
		startActivity(new Intent(this, ProblemSolvingActivity.class));
	}

	@Override
	public void onPushAllowChanged(boolean allowPush)
	{
		// Only a toast; PushOptionAddOn has already saved the choice.
		Toast.makeText(this, allowPush ? "푸시 알림을 받습니다." : "푸시 알림을 받지 않습니다.", Toast.LENGTH_SHORT).show();
	}
}
