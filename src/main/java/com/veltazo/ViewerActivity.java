/*
 * Hosts a viewer screen that plays either a live broadcast or a VOD, chosen by the TYPE string the
 * caller packs into the launch extras through createLiveInfo or createVodInfo. The host app must
 * build a CustomData with createCustomData and pass it to setCustomData before launching, because
 * onCreate finishes at once when none is set. Startup then runs as a fixed chain: window setup,
 * duplicate check, reading extras into a ViewerInfo, a progress dialog, a permission request, a
 * network and mobile-data check, a remote-config fetch, and finally building a LiveViewer or
 * VodViewer. Lifecycle, configuration and back-press events are forwarded to whichever viewer was
 * built, and the static msActivity tracks the instance that started one.
 */
package com.veltazo;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.chat.ChatListAdapter;
import com.gardadex.FBRemoteConfigManager;
import com.utility.AlertDialogHelper;
import com.utility.CheckInternetConnection;
import com.utility.CheckMaxGLTextureSize;
import com.utility.MuteSwitch;
import com.utility.PermissionRequester;
import com.utility.SB_DLog;
import com.utility.SafeDelayDialog;
import com.utility.ScreenMatrixContoller;

import java.util.List;

public class ViewerActivity extends AppCompatActivity
{
    static final String TAG ="ViewerActivity";
    /**
     * Static, so one value serves every launch of this activity and outlives each instance; it
     * supplies the layout and view ids that onCreate and the viewers look up.
     */
    private static CustomData customData;
    /**
     * Assigned only in startLiveViewer and startVodViewer, so an instance counts as registered
     * only after its remote-config fetch has finished; read by checkDuplicateExecution and used as
     * the Toast context in checkHardWareAccel.
     */
    public static ViewerActivity msActivity;
    /**
     * Optional extras the caller may add to the same bundle: fit is read as a boolean defaulting
     * to true, align as an int defaulting to 0 that ALIGN.define turns into an alignment.
     */
    public static final String KEY_FIT_SCREEN = "KEY_FIT_SCREEN";
    public static final String KEY_ALIGN_SCREEN = "KEY_ALIGN_SCREEN";

    /**
     * Resource ids and texts the host app supplies for the layout, chat and icons; the private
     * constructor means instances come only from createCustomData.
     */
    public static class CustomData
    {
        public int resid_layoutContentView;
        public int resid_tvRoomName;
        public int resid_ivBroadScreen;
        public int resid_rlUILayoutRoot;
        public int resid_llTopPanel;
        public int resid_llVodController;

        public int resid_btnVodList;
        public int resid_tvTotalPlayTime;
        public int resid_tvPlayTime;
        public int resid_seekbar;
        public int resid_btnPlaySpeed;
        public int resid_btnPrev;
        public int resid_btnPlay;
        public int resid_btnNext;
        public int resid_flVodFileList;
        public int resid_tvVodFileListText;
        public int resid_flImageViewFrameLayout;
        public int resid_vChatContainer;
        public int resid_touchEventView;
        public int resid_ivOnAirImageView;

        public int resid_btnChatVisible;
        public int resid_btnShowBigChat;
        public int resid_edtMessage;
        public int resid_btnSendMessage;
        public int resid_lvChatListView;

        public int resid_drwPause;
        public int resid_drwPlay;
        public int resid_icon;
        public int resid_lollipopIcon;
        public int resid_drwPrepareToOnAir;

        public boolean useOnAirImage;
        public String panel_notice_message;
        public String appName;
        public String prepareToOnAir;

        public boolean disableGuestChat = false;
        public boolean seeChatHistoryLog = true;

        public ChatListAdapter.CustomData chatListAdapterCustomData = null;

        public int iAdminChatColor = Color.WHITE;
        public String strAdminChatLevel = "9001";
        public String ownSiteMarker = null;

        public View.OnClickListener listenerSendChat = null;

        /**
         * When true, onCreate takes requestPermissionWithoutREAD_PHONE_STEATE, whose lists leave
         * out the phone-state permission.
         */
        public boolean withoutPermission_READ_PHONE_STATE = false;

        private CustomData()
        {
        }
    }
    
    public static CustomData createCustomData()
    {
    	return new CustomData();
    }
    
    public static void setCustomData(CustomData cd)
    {
    	customData = cd;
    }

    /**
     * Builds the extras for a live session with TYPE set to LIVE; the password travels as a String
     * and readBundle turns it into an int.
     */
    public static Bundle createLiveInfo(String broadCode, String titleName, String userId , boolean isGuest, String authPassword, int siteNo, int fb_xml_defaults_resid, boolean allow_data_option)
    {
    	 return ViewerInfo.createBundle(broadCode, titleName, userId, isGuest, authPassword, siteNo, fb_xml_defaults_resid, allow_data_option);
    }

    /**
     * A VOD bundle carries no user id, guest flag or password, so readBundle gives those "none",
     * false and -1.
     */
    public static Bundle createVodInfo(String broadCode, String titleName, int siteNo, int fb_xml_defaults_resid, boolean allow_data_option)
    {
        return ViewerInfo.createBundle(broadCode, titleName, siteNo, fb_xml_defaults_resid, allow_data_option);
    }


    /**
     * Shown in onCreate; the VOD path dismisses it after asking for the file list, while the live
     * path passes it to initLiveViewerAndConnectToLoginD instead of dismissing it here.
     */
    ProgressDialog progressDialog;
    /**
     * At most one of the two viewers is built, picked by viewerInfo.type; both stay null until the
     * remote-config callback runs, which is why every lifecycle method checks them for null.
     */
    LiveViewer liveViewer;
    VodViewer vodViewer;
    ViewerInfo viewerInfo;

    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature has to be requested before any content view is set, so it comes
        // first in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_SECURE is added only when the build is not debuggable, so debug builds can still be
        // screenshotted.
        if (SB_DLog.checkDebuggable(this) == false) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);   // 앱 실행 중 최근앱 창이 흰색으로 나오게
        }

        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) actionBar.hide();

        setTitleTint();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Cancels every notification this app has posted before the viewer starts.
        if (notificationManager != null) notificationManager.cancelAll();

        if(customData == null)
        {
        	SB_DLog.checkDebuggable(this);
        	SB_DLog.e(TAG, "customData is null. activity shutdown.....\ncheck custom data");
        	Toast.makeText(this, "customData is null. activity shutdown.....\ncheck custom data", Toast.LENGTH_SHORT).show();
        	finish();
        	return;
        }

        // Set only after the null check, because the layout id itself comes from customData.
        setContentView(customData.resid_layoutContentView);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Runs before msActivity is set by this instance, so it only sees an instance still
        // registered; it finishes this activity, not that one, which then starts nothing.
        checkDuplicateExecution();
        // True when checkDuplicateExecution called finishViewer; returning here skips reading
        // extras, the dialog and the permission request.
        if(isFinishing())
        {
            return;
        }

        liveViewer = null;
        vodViewer = null;
        // Expects the extras built by createLiveInfo or createVodInfo; a missing TYPE reads as
        // "none", and then neither permission list nor viewer branch matches.
        viewerInfo = ViewerInfo.readBundle(getIntent().getExtras());

        progressDialog = ProgressDialog.show(this, "", "서버 정보를 요청중입니다...");
        // A cancelable dialog lets the user dismiss it while the chain is still running.
        progressDialog.setCancelable(true);

        if(customData.withoutPermission_READ_PHONE_STATE == true)
        {
            requestPermissionWithoutREAD_PHONE_STEATE();
        }
        else
        {
            requestPermission();
        }
    }


    public void checkDuplicateExecution()
    {
        if(msActivity != null) {finishViewer();}
    }

    private void requestPermission()
    {
        List<PermissionRequester.PermissionData> permissionDataList = PermissionRequester.createPermissionDataList();

        // Entries are numbered from 0 in the order they are added, so the index must follow the
        // list position; the VOD list adds storage between phone and internet.
        if(viewerInfo.type.contentEquals(ViewerInfo.LIVE) == true)
        {
            permissionDataList.add(PermissionRequester.createPermissionData("방송시청 중에 전화를 받았을 때\n방송소리가 들리지 않게 하기 위해\n[전화 발신 및 통화 설정] 권한이 필요합니다.", "[전화]", Manifest.permission.READ_PHONE_STATE, 0));
            permissionDataList.add(PermissionRequester.createPermissionData("방송 데이터 통신을 위해\n[인터넷 사용]\n 권한이 필요합니다.", "[인터넷]", Manifest.permission.INTERNET, 1));
        }
        else  if(viewerInfo.type.contentEquals(ViewerInfo.VOD) == true)
        {
            permissionDataList.add(PermissionRequester.createPermissionData("방송시청 중에 전화를 받았을 때\n방송소리가 들리지 않게 하기 위해\n[전화 발신 및 통화 설정] 권한이 필요합니다.", "[전화]", Manifest.permission.READ_PHONE_STATE, 0));
            permissionDataList.add(PermissionRequester.createPermissionData("파일을 다운로드하기 위해\n[사진, 미디어, 파일 사용]\n 권한이 필요합니다.", "[저장]", Manifest.permission.WRITE_EXTERNAL_STORAGE, 1));
            permissionDataList.add(PermissionRequester.createPermissionData("방송 데이터 통신을 위해\n[인터넷 사용]\n 권한이 필요합니다.", "[인터넷]", Manifest.permission.INTERNET, 2));
        }

        PermissionRequester.getInstance().startPermissionsRequest(this, permissionDataList, new PermissionRequester.ResultListener() {
            @Override
            public void permissionAllGranted(Activity activity) {
                // Once every permission is granted, the chain moves on to the network check with
                // the data option taken from the bundle.
                checkCellularData(viewerInfo.dataAllow);
            }
            @Override
            public void permissionDenied(Activity activity) {
                // Any denied permission closes the viewer.
                activity.finish();
            }
        });
    }


    private void requestPermissionWithoutREAD_PHONE_STEATE()
    {
        List<PermissionRequester.PermissionData> permissionDataList = PermissionRequester.createPermissionDataList();

        if(viewerInfo.type.contentEquals(ViewerInfo.LIVE) == true)
        {
            permissionDataList.add(PermissionRequester.createPermissionData("방송 데이터 통신을 위해\n[인터넷 사용]\n 권한이 필요합니다.", "[인터넷]", Manifest.permission.INTERNET, 0));
        }
        else  if(viewerInfo.type.contentEquals(ViewerInfo.VOD) == true)
        {
            permissionDataList.add(PermissionRequester.createPermissionData("파일을 다운로드하기 위해\n[사진, 미디어, 파일 사용]\n 권한이 필요합니다.", "[저장]", Manifest.permission.WRITE_EXTERNAL_STORAGE, 0));
            permissionDataList.add(PermissionRequester.createPermissionData("방송 데이터 통신을 위해\n[인터넷 사용]\n 권한이 필요합니다.", "[인터넷]", Manifest.permission.INTERNET, 1));
        }

        PermissionRequester.getInstance().startPermissionsRequest(this, permissionDataList, new PermissionRequester.ResultListener() {
            @Override
            public void permissionAllGranted(Activity activity) {
                checkCellularData(viewerInfo.dataAllow);
            }
            @Override
            public void permissionDenied(Activity activity) {
                activity.finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Hands the result to the singleton requester, which then calls the listener given in
        // startPermissionsRequest.
        PermissionRequester.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Picks one of three outcomes: no network opens a retry dialog, mobile data with the option
     * off asks before connecting, anything else loads at once; for example on Wi-Fi, or on mobile
     * data with enableCellDataOption true, no prompt appears.
     */
    private void checkCellularData(final boolean enableCellDataOption)
    {

        if(CheckInternetConnection.isNetworkConnected(this) == false)
        {
            AlertDialogHelper.openAlertTwoButton(this
                    , "기기가 네트워크에 연결되어있지 않습니다.\n네트워크 상태를 확인하시기 바랍니다."
                    , "재시도"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Retry runs this whole check again, so the user can keep retrying
                            // until a network appears or they choose close.
                            checkCellularData(enableCellDataOption);
                        }
                    }
                    , "닫기"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
        else if(CheckInternetConnection.isMobileDataConnected(this) == true && enableCellDataOption == false)
        {
            AlertDialogHelper.openAlertConfirmCancel(this
                    , "모바일 데이터로 시청하실 경우 데이터 요금이 부과될 수 있습니다.\n연결하시겠습니까?"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            loadServerInfo();
                        }
                    }
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });
        }
        else
        {
            loadServerInfo();
        }
    }
    
    void loadServerInfo()
    {
    	// The defaults resource id comes from the bundle and is 0 when the caller gave none; the
    	// viewer is started only from the callback run by fetchConfig.
    	FBRemoteConfigManager.call().initRemoteConfig(this, viewerInfo.resid_fb_xml_defaults)
    		.fetchConfig(this, new Runnable()
	    	{
				@Override
				public void run()
				{
					// Drops any cancel listener on the dialog before a viewer takes over.
					progressDialog.setOnCancelListener(null);
	
					// A type that is neither LIVE nor VOD starts nothing, leaving the progress
					// dialog showing.
					if(viewerInfo.type.contentEquals(ViewerInfo.LIVE) == true)
					{
						startLiveViewer();
					} else if(viewerInfo.type.contentEquals(ViewerInfo.VOD) == true)
					{
						startVodViewer();
					}
				}
			});
    }
    
    private void startLiveViewer()
    {
        // Registered here rather than in onCreate, so a second launch made before this point does
        // not see this instance.
        msActivity = this;

        TextView tvRoomName = (TextView)findViewById(customData.resid_tvRoomName);
        tvRoomName.setText(viewerInfo.titleName);

        Bundle bundle = getIntent().getExtras();
        // Fit defaults to true and align to 0 when the caller put neither key in the extras.
        boolean screen_fit = bundle.getBoolean(KEY_FIT_SCREEN, true);
        ScreenMatrixContoller.ALIGN screen_align = ScreenMatrixContoller.ALIGN.define(bundle.getInt(KEY_ALIGN_SCREEN, 0));

        // The password is masked in the log line rather than printed.
        SB_DLog.d(TAG, "broadCode: " + viewerInfo.broadCode + " / titleName : "+ viewerInfo.titleName + " / userId : " + viewerInfo.userId + " / authPassword : ****" + " / siteNo : " + viewerInfo.siteNo);

        liveViewer = new LiveViewer(this, customData, viewerInfo);
        liveViewer.setScreenFittingToFirstRun(screen_fit);
        liveViewer.setAlignScreen(screen_align);
        liveViewer.initLiveViewerAndConnectToLoginD(progressDialog);

        // The MuteSwitch singleton now holds this viewer's mute action; onResume also calls it on
        // every resume.
        MuteSwitch.getInstance().setSwitchAction(liveViewer.getMuteAction());
    }
    
    private void startVodViewer()
    {
    	msActivity = this;

        // permitAll lifts all StrictMode thread checks on the calling thread, so disk or network
        // work done on it afterwards is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        TextView tvRoomName = (TextView)findViewById(customData.resid_tvRoomName);
        tvRoomName.setText(viewerInfo.titleName);

        Bundle bundle = getIntent().getExtras();
        boolean screen_fit = bundle.getBoolean(KEY_FIT_SCREEN, true);
        ScreenMatrixContoller.ALIGN screen_align = ScreenMatrixContoller.ALIGN.define(bundle.getInt(KEY_ALIGN_SCREEN, 0));

        SB_DLog.d(TAG, "broadCode: " + viewerInfo.broadCode + " / titleName : "+ viewerInfo.titleName);

    	// Unlike LiveViewer, VodViewer gets no ViewerInfo here; it receives it through
    	// getVodFileList below.
    	vodViewer = new VodViewer(this, customData);
        vodViewer.setScreenFittingToFirstRun(screen_fit);
        vodViewer.setAlignScreen(screen_align);
        vodViewer.initVodViewer();

        MuteSwitch.getInstance().setSwitchAction(vodViewer.getMuteAction());

		vodViewer.getVodFileList(viewerInfo);
		
        // The VOD path closes the dialog itself right after asking for the file list.
        if(progressDialog.isShowing()) {progressDialog.dismiss();}
    }


    /**
     * On API 21 and later the status bar is drawn black; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
     * needed for setStatusBarColor to take effect, and translucency is cleared first.
     */
    public void setTitleTint()
    {
        // clear FLAG_TRANSLUCENT_STATUS flag:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
        }
    }

    /**
     * Compares a width with the largest GL texture size on the UI thread, so it may be called from
     * any thread; for example width 1920 against a size of 4096 keeps hardware acceleration, while
     * 4096 against 2048 switches the decor view to a software layer and warns the user.
     */
    public void checkHardWareAccel(final int width)
    {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int glTextureSize = CheckMaxGLTextureSize.check();
                SB_DLog.d(TAG, "checkHardwareAccel : gl = " + glTextureSize + " : " + width + " = width");

                if(width <= glTextureSize)
                {
                    getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    SB_DLog.d(TAG, "start hardwareAccel");
                } else
                {
                    getWindow().getDecorView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                    Toast.makeText(msActivity, "하드웨어 가속이 지원되지 않는 기기입니다. 반응이 느리거나 동작에 시간이 걸릴수 있습니다", Toast.LENGTH_LONG).show();
                    SB_DLog.e(TAG, "glTextureSize( " + glTextureSize + " x " + glTextureSize +" ) so small. hardwareAcceleration is false");
                }
            }
        });

    }

    @Override

    protected void onResume()
    {
        super.onResume();

        // Resumed on every resume, whichever viewer exists or even before one is built.
        MuteSwitch.getInstance().onResume();

        if(liveViewer != null)
        {
            // Only the live viewer is told about pause and resume; the VOD viewer gets no such
            // calls.
            liveViewer.setAcitivtyPause(false);
        }

    }

    @Override

    protected void onPause()
    {
        super.onPause();

        if(liveViewer != null)
        {
            liveViewer.setAcitivtyPause(true);
        }

    }

    @Override
	public void onDestroy() 
	{
		// The dialog is dismissed before the activity goes away so its window is not left
		// attached.
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		
		// Each viewer that was built releases its own resources here.
		if(liveViewer != null)
		{
			liveViewer.onDestroy();
		}
		
		if(vodViewer!= null)
		{
			vodViewer.onDestroy();
		}

        // Cleared so the next launch does not finish itself in checkDuplicateExecution; a duplicate
        // that finished itself leaves the running viewer registered.
        if(msActivity == this)
        {
            msActivity = null;
        }
		
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Configuration changes reach the viewer directly, so layout adjustments happen in the
		// viewer, not here.
		if(liveViewer != null)
		{
			liveViewer.onConfigurationChanged(newConfig);
		}
		
		if(vodViewer != null)
		{
			vodViewer.onConfigurationChanged(newConfig);
		}
    }

    @Override
    public void onBackPressed() {
        // With a live viewer the quit dialog uses it as its commander; a VOD viewer first gets the
        // chance to handle back itself; with no viewer yet, such as while loading, a plain dialog
        // that finishes on dismiss is used.
        if (liveViewer != null) {
            SafeDelayDialog quitDlg = new SafeDelayDialog();
            quitDlg.ShowDefaultQuitDialog(this, liveViewer);
        } else if (vodViewer != null) {
            if (vodViewer.onBackPressed()) {
                // the VOD viewer consumed the back press itself
                return;
            }
            SafeDelayDialog quitDlg = new SafeDelayDialog();
            quitDlg.ShowDefaultQuitDialog(this, vodViewer);
        } else {
            SafeDelayDialog quitDlg = new SafeDelayDialog();
            quitDlg.ShowDefaultQuitDialog(this, new SafeDelayDialog.Commander() {
                @Override
                public void ActionWhenDialogDismiss() {
                    finishViewer();
                }

                @Override
                public void ActionCancelButtonTouched() {
                }

                @Override
                public void ActionCloseButtonTouched() {
                }

                // Always allows exit when no viewer has been built.
                @Override
                public boolean CheckExitCondition() {
                    return true;
                }
            });
        }
    }
    
    /**
     * Finishes this activity; called by the duplicate check and by the quit dialog used when no
     * viewer exists.
     */
    public void finishViewer()
    {
		this.finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * Holds the bundle keys and the parsed values of the launch extras; the two createBundle
     * overloads write them and readBundle reads them back with defaults.
     */
    public static class ViewerInfo
    {
        static final String TYPE = "TYPE";
        static final String LIVE = "LIVE";
        static final String VOD = "VOD";

        static final String BROAD_CODE = "BROAD_CODE";
        static final String TITLE_NAME = "TITLE_NAME";
        static final String USER_ID = "USER_ID";
        static final String IS_GUEST = "IS_GUEST";
        static final String AUTH_PASSWORD = "AUTH_PASSWORD";
        static final String SITE_NUMBER = "SITE_NUMBER";
        static final String DATA_ALLOW_OPTION = "DATA_ALLOW_OPTION";
        static final String FB_XML_RESID = "FB_XML_RESID";

        public String type = "";
        public String broadCode = "";
        public String titleName = "";
        public String userId = "";
        public boolean isGuest = false;
        /**
         * Kept as an int, with -1 meaning no password.
         */
        public int authPassword = -1;
        public int siteNo = 0;
        public boolean dataAllow = false;
        public int resid_fb_xml_defaults;

        /**
         * The live overload stores the full set of keys, including user id, guest flag and
         * password.
         */
        public static Bundle createBundle(String _broadCode, String _titleName, String _userId , boolean _isGuest, String _authPassword, int _siteNo, int fb_xml_defaults_resid, boolean _dataAllow)
        {
            Bundle result = new Bundle();

            result.putString(ViewerInfo.TYPE, ViewerInfo.LIVE);

            result.putString(ViewerInfo.BROAD_CODE, _broadCode);
            result.putString(ViewerInfo.TITLE_NAME, _titleName);
            result.putString(ViewerInfo.USER_ID, _userId);
            result.putBoolean(ViewerInfo.IS_GUEST, _isGuest);
            result.putString(ViewerInfo.AUTH_PASSWORD, _authPassword);
            result.putInt(ViewerInfo.SITE_NUMBER, _siteNo);
            result.putInt(ViewerInfo.FB_XML_RESID, fb_xml_defaults_resid);
            result.putBoolean(ViewerInfo.DATA_ALLOW_OPTION, _dataAllow);

            return result;
        }

        /**
         * The VOD overload writes TYPE as VOD and only the code, title, site, defaults resource
         * and data option.
         */
        public static Bundle createBundle(String _broadCode, String _titleName, int _siteNo, int fb_xml_defaults_resid, boolean _dataAllow)
        {
            Bundle result = new Bundle();

            result.putString(ViewerInfo.TYPE, ViewerInfo.VOD);

            result.putString(ViewerInfo.BROAD_CODE, _broadCode);
            result.putString(ViewerInfo.TITLE_NAME, _titleName);
            result.putInt(ViewerInfo.SITE_NUMBER, _siteNo);
            result.putInt(ViewerInfo.FB_XML_RESID, fb_xml_defaults_resid);
            result.putBoolean(ViewerInfo.DATA_ALLOW_OPTION, _dataAllow);

            return result;
        }

        public static ViewerInfo readBundle(Bundle bundle)
        {
            ViewerInfo result = new ViewerInfo();

            // Every missing string key reads as "none" rather than the empty field defaults.
            result.type = bundle.getString(TYPE, "none");
            result.broadCode = bundle.getString(BROAD_CODE, "none");
            result.titleName = bundle.getString(TITLE_NAME, "none");
            result.userId = bundle.getString(USER_ID, "none");
            result.isGuest = bundle.getBoolean(IS_GUEST, false);
            // A password that is not a base-10 integer (empty, letters, null) is sent as -1, no
            // password, and the server refuses the room if it has one.
            try
            {
                // Leading zeros are dropped in the conversion, so "0042" becomes 42.
                result.authPassword = Integer.valueOf(bundle.getString(AUTH_PASSWORD, "-1"), 10);
            }
            catch(NumberFormatException e)
            {
                result.authPassword = -1;
            }
            result.siteNo = bundle.getInt(SITE_NUMBER, 0);
            // 0 when absent; this is the resource id later passed to initRemoteConfig.
            result.resid_fb_xml_defaults = bundle.getInt(FB_XML_RESID, 0);
            result.dataAllow = bundle.getBoolean(DATA_ALLOW_OPTION, false);

            return result;
        }
    }
}
