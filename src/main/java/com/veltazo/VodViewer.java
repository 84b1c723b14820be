/*
 * Plays a recorded broadcast. It gets the list of recording files through VodInfoRouter, downloads
 * the chosen file over FTP into a cache folder, then indexes and replays the file's interleaved
 * sound, screen and chat packets. CreateIndexThread scans the file into frameList, soundMarkerList
 * and the chat queue, while MP3DecoderWorkerThread feeds voice data to the SoundPlayer. Each
 * ID_SOUND_DATA_ADDED message then advances the screen decoder and chat list up to the current
 * sound tick, so sound is the clock for everything else. Seeking runs through VodNavigator;
 * switching files runs through stopPlaying, whose completion callback resets the players and
 * starts the next download.
 */
package com.veltazo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.chat.ChatListAdapter;
import com.chat.ChatMessageUnit;
import com.gardadex.FBRemoteConfigManager;
import com.gardadex.ServerInfo;
import com.gallaVik.MediaHeader;
import com.gallaVik.ScreenDecoder;
import com.galnoTor.MessageIDList;
import com.galnoTor.SoundPlayer;
import com.solvonix.packet.MediaDataPacket;
import com.utility.IOnHandlerMessage;
import com.utility.MuteSwitch;
import com.utility.PlaySpeedAlertHelper;
import com.utility.SB_DLog;
import com.utility.SafeDelayDialog;
import com.utility.ScreenMatrixContoller;
import com.utility.VodSelectAlertHelper;
import com.utility.WeakRefHandler;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also serves as the SafeDelayDialog.Commander for its own quit dialogs: CheckExitCondition
 * reports whether playback has fully stopped, and the Action methods finish the viewer or stop
 * playback.
 */
public class VodViewer implements IOnHandlerMessage, SafeDelayDialog.Commander{
	private final String TAG = "VodViewer";
	// Appended by the index thread while the sound callbacks read it on the UI thread.
	private List<FrameInfo> frameList = null;
	/**
	 * Cleared whenever playback restarts or a seek finds no earlier key frame; the first screen
	 * entry released after that sets it and triggers initImageView, which hides the on-air image
	 * and binds the broadcast view.
	 */
	private boolean bFirstFrameUpdated = false;

	/**
	 * Milliseconds the top and controller panels stay visible before the countdown hides them.
	 */
	private final int WAIT_DISAPPEAR = 10000;
	private CountDownTimer m_Timer;
	//FTP
	private ProgressDialog mProgressDlg = null;
	private final long TIMEOUT = 7000; 
	/**
	 * One FTP session shared by the size check, the download and the abort path; connectToFTP
	 * reuses it while it is still connected.
	 */
	private FTPClient client = new FTPClient();
	/**
	 * Remote file size in bytes, truncated to int; also the basis of the progress dialog's range,
	 * which counts in thousands of bytes.
	 */
	private int fileSize = 0;
	private File vodFile = null;
	private String vodFileDate = "";
	private String vodFileName = "";
	
	//VOD
	private ArrayList<String> vodList = null;
	/**
	 * Zero-based index into vodList of the file being played; it changes only inside stopPlaying's
	 * completion callback, after the old playback has been torn down.
	 */
	private int currentFile = 0;
	
	//IMAGE VIEW
	private boolean bScreenFitting = true;
	private ScreenMatrixContoller.ALIGN alignScreen = ScreenMatrixContoller.ALIGN.CENTER;
	private ImageView ivBroadScreen = null;
	
	//SOUND
	private SoundPlayer soundPlayer = null;
	private MP3DecoderWorkerThread mp3Thread = null;
	private ArrayList<SoundFilePointerMarker> soundMarkerList = null;

	//Screen
	private ScreenMatrixContoller screenMatrixContoller;
	/**
	 * True from initiatePlay until stopPlaying has released the players; sound callbacks, the
	 * index thread and the decoder thread all check it before doing work.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	private ScreenDecoder screenDecoder;
	
	//CHAT
	private boolean chatMode = false;
	private boolean bChatHide = false;
	private ChatListAdapter chatListAdapter;
	private ListView chatListView;
	private ArrayList<ChatMessageUnit> chatMessageList = new ArrayList<>();
	/**
	 * Holds parsed chat messages in file order; each TYPE_CHAT entry in frameList polls the next
	 * one when playback reaches its tick, and VodNavigator calls moveFirstToIndex on it before
	 * replaying.
	 */
	private VodChatMessageQueueManager chatMessageQueue = new VodChatMessageQueueManager();
	/**
	 * True while the chat list is scrolled to within two rows of its end, so new messages keep the
	 * view pinned to the bottom.
	 */
	private boolean bAutoBottomRefreshMode = true;

	//VOD Navigate
	private String fixedVodInfoURL;
	/**
	 * Holds the length in seconds once indexing ends; during the scan it counts voice packets, ten
	 * per second, and is divided by ten at the end.
	 */
	private int totalPlayTimeSeconds = 0;
	/**
	 * Cursor into frameList: entries before it have already been handed to the decoder or the chat
	 * list.
	 */
	private int currentFrameListIndex = 0;
	
	/**
	 * Set when a file switch starts and cleared by CreateIndexThread once the new file is indexed;
	 * while it is set, navigation buttons refuse input and updateSeekBar does not start another
	 * switch.
	 */
	private boolean bFileLoading = false;
	
	//Play pause controller
	private boolean bPauseIconDisplayed = true;
	
	//Viewer information
    private ViewerActivity.ViewerInfo viewerInfo;
    private ServerInfo serverInfo;
    private ViewerActivity.CustomData customData;
    
    private ImageView mOnAirImageView = null;
    private Bitmap bitmapOnAir = null;
	
    //playSpeedController
    private final float MAX_PLAY_SPEED = 3.f;
    private final float MIN_PLAY_SPEED = 1.f;
    /**
     * Current speed, kept between MIN_PLAY_SPEED and MAX_PLAY_SPEED by setPlaySpeed and reset to
     * 1.0 by initPlayers.
     */
    private float savedPlaySpeed = 1.f;
    
    //seekBar
    private boolean bSeekBarTracking = false;
    private SeekBar vodSeekBar = null;
    private TextView tvSeekBarPlayTime = null;
    private TextView tvSeekBarTotalTime = null;
    
    /**
     * Given to the SoundPlayer in initPlayers and initiatePlay; this object is its
     * IOnHandlerMessage, and handleMessage acts on ID_SOUND_DATA_ADDED.
     */
    private final Handler weakRefHandler = new WeakRefHandler(this);
    /**
     * True while an MP3DecoderWorkerThread run is in progress; stopPlaying polls it so the lists
     * are cleared only after the thread has ended.
     */
    private AtomicBoolean isLiveMP3DecoderWorkerThread = new AtomicBoolean(false);
    /**
     * Last non-zero packet tick seen by the indexer, given to packets whose tick is zero; reset to
     * 0 for each file in initPlayers.
     */
    private int oldChatTick = 0;
    
    /**
     * Seek bar position of the last accepted seek, restored when a drag ends while a seek is still
     * running.
     */
    private int oldProgress = 0;
    
    /**
     * False while VodNavigator is seeking; the list, previous, next, chat-mode, seek and back
     * actions are refused until onPostExecute sets it again.
     */
    private boolean bNavigateFinish = true;

    private ViewerActivity act;
    private Context context;
    
    public VodViewer(ViewerActivity act, ViewerActivity.CustomData customData){
    	this.act = act;
    	this.context = act;
    	this.customData = customData;
    }
    
    /**
     * Sets up views and listeners and resets player state. It must run before getVodFileList,
     * which reads the serverInfo loaded here. The touch overlay first hands each event to the
     * screen matrix controller and toggles the panels only when that returns true and chat mode is
     * off. Leftover .vod files in the cache are deleted last.
     */
    public void initVodViewer(){
    	bChatHide = false;

		// Cancelable, and closed by DismissVodLoadingDialog when indexing starts or the file list
		// cannot be fetched.
		vodLoadingDialog = ProgressDialog.show(act, "", "방송을 불러오는 중입니다.");
		vodLoadingDialog.setCancelable(true);
    	
    	ivBroadScreen = (ImageView) act.findViewById(customData.resid_ivBroadScreen);
    	screenMatrixContoller = new ScreenMatrixContoller(ivBroadScreen);
		screenMatrixContoller.setAlign(alignScreen); //설정된 정렬 방식 적용
    	
		//region Get Server Info
		serverInfo = FBRemoteConfigManager.call().getServerInfo();
		//endregion
		
		initButtons();
		initVODPanelButton();
		initChatListAdapter();

		// BackToScreen sizes the mini chat area and starts the panel hide countdown, so the viewer
		// opens in screen mode.
		BackToScreen();
		initRoomname();

		act.findViewById(customData.resid_touchEventView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(screenMatrixContoller.onTouch(v, event)) {
					//패널 토글 여부
					if(!chatMode) {
						togglePanel();
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}
		});
		//region 이전 파일 및 리스트 삭제
		initPlayers();
		//endregion

		deleteAllTempFiles();
    }

	/**
	 * Resets per-file state before a file plays: counters, the speed label, a new ScreenDecoder,
	 * and emptied frame, marker and chat lists. It runs at startup and from the file-switch
	 * callbacks, which run on stopPlaying's worker thread, so view changes are posted to the UI
	 * thread. The SoundPlayer is reused if present; stopPlaying(true) nulls it, so a file switch
	 * gets a fresh one.
	 */
	private void initPlayers(){
		//region init
		totalPlayTimeSeconds = 0;
		currentFrameListIndex = 0;
		oldChatTick = 0;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				savedPlaySpeed = 1.f;
				((Button)act.findViewById(customData.resid_btnPlaySpeed)).setText(String.format(Locale.KOREAN, "x%.1f 배속", savedPlaySpeed));
			}
		});

		if(soundPlayer == null){
			soundPlayer = new SoundPlayer();
			soundPlayer.setHandler(weakRefHandler);
		}

		// A new decoder for each file. resourceSizeChanged reaches the matrix controller on the UI
		// thread, and every key frame size is passed to the activity's hardware acceleration
		// check.
		screenDecoder = ScreenDecoder.create(new ScreenDecoder.Event() {
			@Override
			public void resourceSizeChanged(final int w, final int h) {
				SB_DLog.d(TAG, "resourceSizeChanged - " + w + " / " + h);
				if(act!=null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							screenMatrixContoller.resourceSizeChanged(w, h, bScreenFitting);
						}
					});
				}else{
					SB_DLog.e(TAG, "resourceSizeChanged : act is null");
				}
			}

			@Override
			public void receiveKeyFrame(int size, int tick) {
				if(act!=null) {
					act.checkHardWareAccel(size);
				}
			}
		});

		if (vodList == null) {
			vodList = new ArrayList<>();
		}
		if (frameList == null) {
			frameList = Collections.synchronizedList(new ArrayList<FrameInfo>());
		}else{
			frameList.clear();
		}

		if (soundMarkerList == null) {
			soundMarkerList = new ArrayList<>();
		}else{
			soundMarkerList.clear();
		}

		if (chatMessageList == null) {
			chatMessageList = new ArrayList<>();
		}else{
			chatMessageList.clear();
		}
		chatMessageQueue.clear();

		// A blank first row is placed in the chat list before any real message.
		ChatMessageUnit m = new ChatMessageUnit(" ", " ", " ", -1, false);
		chatMessageList.add(m);
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatListAdapter == null) {
					chatListAdapter = new ChatListAdapter(context, chatMessageList, customData.chatListAdapterCustomData);
				}
				chatListView.setAdapter(chatListAdapter);
				chatListView.setSelection(chatListAdapter.getCount() - 1);
			}
		});
		//endregion
	}

    public void setAlignScreen(ScreenMatrixContoller.ALIGN align){
    	this.alignScreen = align;
    }
    
	public void setScreenFittingToFirstRun(boolean start){
		this.bScreenFitting = start;
	}
    
    /**
     * Waits for the next layout pass of the image frame layout, then hides the on-air image, binds
     * the broadcast view to the matrix controller and decoder, and fits the matrix. The listener
     * removes itself on its first call, so each call handles one layout; the posted requestLayout
     * makes sure that pass happens.
     */
    private void initImageView(){
		//region 첫 이미지 뷰 생성
		final FrameLayout layout = ((FrameLayout)act.findViewById(customData.resid_flImageViewFrameLayout));
		ViewTreeObserver observer = layout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else{
					layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				layout.setBackgroundColor(Color.WHITE);
				mOnAirImageView = (ImageView) act.findViewById(customData.resid_ivOnAirImageView);
				mOnAirImageView.setVisibility(View.INVISIBLE);

				ivBroadScreen = (ImageView) act.findViewById(customData.resid_ivBroadScreen);
				screenMatrixContoller.setImageView(ivBroadScreen);
				screenDecoder.getBitmap(ivBroadScreen);

				// When screenSizeChanged returns false, the current matrix is reapplied as it is.
				if (!screenMatrixContoller.screenSizeChanged(ivBroadScreen.getWidth(), ivBroadScreen.getHeight(), bScreenFitting))
					screenMatrixContoller.updateImageMatrix();
			}
		});

		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layout.requestLayout();
			}
		});
    }

	/**
	 * Sets the chat overlay to 35% of the display height in portrait and 40% in landscape; for
	 * example, a 1920-px-tall portrait display gives 672 px. It also restores the translucent
	 * backgrounds used in screen mode.
	 */
	private void initMiniChatViewHeight(){

		// 디바이스 가로 세로 사이즈.
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float t = dm.heightPixels * 0.35f;
		if(act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			t = dm.heightPixels * 0.4f;

		View v = act.findViewById(customData.resid_vChatContainer);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.height = (int)t;
		v.setLayoutParams(params);
		v.setBackgroundColor(Color.parseColor("#70000000"));
		v.requestLayout();
		View v2 = act.findViewById(customData.resid_llTopPanel);
		v2.setBackgroundColor(Color.parseColor("#7F000000"));
		v2.requestLayout();
	}

	/**
	 * In chat mode the chat container fills the display height less the top panel and the status
	 * bar, for example 1920 − 150 − 66 = 1704 px, with opaque grey backgrounds.
	 */
	private void expandMiniChatViewHeight(){

		// 디바이스 가로 세로 사이즈.
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float t = dm.heightPixels;
		View panel = act.findViewById(customData.resid_llTopPanel);
		View v = act.findViewById(customData.resid_vChatContainer);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.height = (int)(t - panel.getHeight() - getStatusBarHeight(context));
		v.setLayoutParams(params);
		v.setBackgroundColor(Color.parseColor("#ED888888"));
		act.findViewById(customData.resid_llTopPanel).setBackgroundColor(Color.parseColor("#FF666666"));
	}

	/**
	 * 상태바 높이 리턴
	 * @param context 상태바 높이를 구할 때 사용할 context
	 * @return 상태바 높이
	 */
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();

		// Uses the platform's status_bar_height dimension when it exists. Otherwise it takes 24 dp
		// on Android 6.0 and later or 25 dp before, rounded up to pixels: 24 × 2.75 density gives
		// 66 px, and 25 × 1.5 = 37.5 gives 38 px.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		} else {
			// 리소스를 찾지 못하면 기본 dp 값으로 계산
			int n;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				n = 24;
			}else{
				n = 25;
			}

			return (int) Math.ceil(n * resources.getDisplayMetrics().density);
		}
	}

	/**
	 * After the next layout pass, clears and hides the broadcast view and shows the on-air
	 * placeholder scaled to fit. It runs when playback starts and when a seek starts, so the
	 * placeholder covers the time until a frame is decoded.
	 */
	private void initOnAirImageView(){
		final FrameLayout layout = ((FrameLayout)act.findViewById(customData.resid_flImageViewFrameLayout));
		ViewTreeObserver observer = layout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else{
					layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				ivBroadScreen = (ImageView ) act.findViewById(customData.resid_ivBroadScreen);
				if(ivBroadScreen != null) {
					ivBroadScreen.setImageResource(0);
					ivBroadScreen.setVisibility(View.INVISIBLE);
				}

				mOnAirImageView = (ImageView) act.findViewById(customData.resid_ivOnAirImageView);
				if(mOnAirImageView != null) {
					mOnAirImageView.setVisibility(View.VISIBLE);
					mOnAirImageView.setScaleType(ImageView.ScaleType.MATRIX);

					boolean needRedraw;
					DisplayMetrics dm = new DisplayMetrics();
					act.getWindowManager().getDefaultDisplay().getMetrics(dm);

					// A bitmap is reused only when it exists and is as wide as the display; text
					// bitmaps are made display-wide, so they are kept until a rotation changes the
					// width.
					needRedraw = !(bitmapOnAir != null && (bitmapOnAir.getWidth() == dm.widthPixels));

					BitmapFactory.Options opts = new BitmapFactory.Options();

					if (needRedraw) {
						Bitmap temp = bitmapOnAir;
						if (customData.useOnAirImage) {
							bitmapOnAir = BitmapFactory.decodeResource(act.getResources(), customData.resid_drwPrepareToOnAir, opts);
						} else {
							// These values are passed to createTextBitmap as height and font size;
							// the scale below is taken from the bitmap itself.
							opts.outWidth = 400;
							opts.outHeight = 60;
							bitmapOnAir = createTextBitmap(opts.outWidth, opts.outHeight, customData.prepareToOnAir);
						}
						mOnAirImageView.setImageBitmap(bitmapOnAir);
						// The old bitmap is recycled only after the view holds the new one.
						if (temp != null)
							temp.recycle();
					}

					float[] values = new float[9];
					Matrix matrix = mOnAirImageView.getImageMatrix();
					matrix.getValues(values);
					float VW, IW, VH, IH; // 이미지 뷰의 가로,세로값과 이미지 가로, 세로값

					VW = mOnAirImageView.getWidth();
					IW = bitmapOnAir.getWidth();
					VH = mOnAirImageView.getHeight();
					IH = bitmapOnAir.getHeight();

					// Fits inside the view using the smaller axis ratio. A 1080×600 view and a
					// 1080×60 bitmap give min(1, 10) = 1. x is always centred; y is centred (270)
					// for CENTER or set to 0 for TOP, and any other alignment keeps the matrix's
					// existing y translation.
					float scale1 = VW / IW;
					float scale2 = VH / IH;
					float scale = scale1 < scale2 ? scale1 : scale2;
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = scale;
					values[Matrix.MTRANS_X] = (VW - IW * scale) / 2f;
					if (ScreenMatrixContoller.ALIGN.CENTER == alignScreen)
						values[Matrix.MTRANS_Y] = (VH - IH * scale) / 2f;
					else if (ScreenMatrixContoller.ALIGN.TOP == alignScreen)
						values[Matrix.MTRANS_Y] = 0f;
					matrix.setValues(values);
					mOnAirImageView.setImageMatrix(matrix);
					mOnAirImageView.requestLayout();

					SB_DLog.d(TAG, "mat size: " + values[Matrix.MPERSP_0] + " / " + values[Matrix.MPERSP_1]);
					SB_DLog.d(TAG, "mat position: " + values[Matrix.MTRANS_X] + " / " + values[Matrix.MTRANS_Y]);
					SB_DLog.d(TAG, "mat scale: " + values[Matrix.MSCALE_X] + " / " + values[Matrix.MSCALE_Y]);
				}

				SB_DLog.d(TAG, "GlobalLayout called");
			}
		});

		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layout.requestLayout();
			}
		});
	}

	/**
	 * Builds a display-wide white bitmap of height h with centred black text. The font size is
	 * scaled against a 1080-px width in portrait or a 1920-px width in landscape, so 60 on a
	 * 720-px portrait display becomes 40.
	 */
	private Bitmap createTextBitmap(int h, int fontSize, String text){
	    DisplayMetrics dm = new DisplayMetrics();
	    act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap bm = Bitmap.createBitmap(dm.widthPixels, h, Bitmap.Config.RGB_565);
        bm.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bm);
        Paint textPaint = new Paint();

        Configuration mConfiguration = act.getResources().getConfiguration(); //Get the current configuration

        int ori = mConfiguration.orientation; //Get the orientation
        float size = fontSize;
        if(ori == Configuration.ORIENTATION_PORTRAIT){
            size *= (float)dm.widthPixels/1080f;
        }else if(ori == Configuration.ORIENTATION_LANDSCAPE){
            size *= (float)dm.widthPixels/1920f;
        }

        textPaint.setTextSize(size);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);


        drawMutiLineTextByCenter(canvas, textPaint, dm.widthPixels, h, size, text);

        return bm;
    }

    /**
     * Splits on newlines and places baselines lineHeight apart, centred on the vertical middle.
     * Height 400, lineHeight 40 and three lines give baselines at 160, 200 and 240. Horizontal
     * centring comes from the paint's CENTER alignment.
     */
    private void drawMutiLineTextByCenter(Canvas canvas, Paint textPaint, float cWidth, float cHeight, float lineHeight, String drawText) {

        float lineCount = 0;
        float widthCenter = cWidth / 2;
        float heightCenter = cHeight / 2;

        String[] text = drawText.split("\n");
        lineCount = text.length;

        float requireHeightCenter =
                heightCenter - (lineHeight / 2) * (lineCount - 1); // 1라인일 때 그려질 위치

        for(String item : text){
            float requireHeight = requireHeightCenter;
            canvas.drawText(item, widthCenter, requireHeight, textPaint);
            requireHeightCenter += lineHeight; // 여러줄일 경우
        }
    }

	private void visiblePanel(){
		SB_DLog.d(TAG, "visiblePanel()");
		cancelCountDown_HidePanel();
		visibleVodPanel();
	}

	/**
	 * The controller panel's visibility decides the direction; showing restarts the 10-second hide
	 * countdown, and hiding leaves no countdown running.
	 */
	public void togglePanel(){
		cancelCountDown_HidePanel();
		if(((LinearLayout)act.findViewById(customData.resid_llVodController)).getVisibility() == View.VISIBLE){
			hidePanel();
		}else{
			visibleVodPanel();
		}
	}
	
    private void visibleVodPanel(){
		LinearLayout topPanel = (LinearLayout)act.findViewById(customData.resid_llTopPanel);
    	LinearLayout vodPanel = (LinearLayout)act.findViewById(customData.resid_llVodController);
    	topPanel.setVisibility(View.VISIBLE);
		vodPanel.setVisibility(View.VISIBLE);

		countDown_HidePanel();
    }
    
    private void hidePanel(){
		LinearLayout topPanel = (LinearLayout)act.findViewById(customData.resid_llTopPanel);
		LinearLayout vodPanel = (LinearLayout)act.findViewById(customData.resid_llVodController);
		topPanel.setVisibility(View.INVISIBLE);
		vodPanel.setVisibility(View.INVISIBLE);
    }
	/**
	 * Starts a fresh 10-second timer whose finish hides both panels; its ticks only log. m_Timer
	 * keeps the latest timer so cancelCountDown_HidePanel can stop it.
	 */
	private void countDown_HidePanel(){
		m_Timer = new CountDownTimer(WAIT_DISAPPEAR, 1000) {
			
			@Override
			public void onFinish() {
				try{
					hidePanel();
				}catch(NullPointerException e){
					e.printStackTrace();
				}
				
				SB_DLog.d(TAG, "timer finish");
			}
			
			@Override
			public void onTick(long millisUntilFinished) {
				SB_DLog.d(TAG, "timer tick :" + millisUntilFinished);
			}
		}.start();
	}
	private void cancelCountDown_HidePanel(){
		if(m_Timer != null){
			m_Timer.cancel();
		}
		m_Timer = null;
	}
	

	/**
	 * Asks VodInfoRouter for the broadcast's file list. On success it keeps the format string and
	 * the list, shows the index label and fetches the file at currentFile. On failure the loading
	 * dialog closes and an alert leads out of the viewer.
	 */
	public void getVodFileList(ViewerActivity.ViewerInfo viewerInfo){
		this.viewerInfo = viewerInfo;

		VodInfoRouter.call()
				.setDebugLog(true)
				.setTIMEOUT(1000)
				.startRouting(act, serverInfo.vodInfoFormats, serverInfo.vodFTP_id, this.viewerInfo.broadCode,
						new VodInfoRouter.Event() {
							@Override
							public void finish(ArrayList<String> lists, String date, String fmt) {
								fixedVodInfoURL = fmt;
								vodList = lists;
								showVODIndex(currentFile, vodList.size());
								loadVodFileList(date);
							}

							@Override
							public void failed(String reason) {
								DismissVodLoadingDialog();
								new ShowAlert().execute(reason, null, null);
							}
						});


	}

	
	/**
	 * The date chooses the FTP directory in connectToFTP, so it is stored before connecting.
	 */
	private void loadVodFileList(String date){
        vodFileDate = date;
		//region Get File
        connectToFTP();

        prepareToDownload(currentFile);
		//endregion
	}

	/**
	 * Connects and logs in only when the client is not already connected, then changes into vod
	 * and into two subdirectories taken from characters 0–4 and 4–8 of vodFileDate. Any failure
	 * here is only logged; the next FTP call in downloadVodFile then fails and is reported there.
	 */
	private void connectToFTP(){
		try {
			if (client.isConnected()){
				SB_DLog.d(TAG, "connectToFTP - already connected");
				return;
			}

			final String FTPAdress = serverInfo.vodFTP_adress;
			final int FTPPort = serverInfo.vodFTP_port;
			client.connect(FTPAdress, FTPPort);

			final String FTPID = serverInfo.vodFTP_id;
			final String FTPPassword = serverInfo.vodFTP_password;
			client.login(FTPID, FTPPassword);
			client.changeDirectory("vod");
			String year = vodFileDate.substring(0, 4);
			String month = vodFileDate.substring(4, 8);
			client.changeDirectory(year);
			client.changeDirectory(month);

			SB_DLog.d(TAG, FTPAdress + ":" + FTPPort + "/vod/" + year + "/" + month);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void disconncectFTP(){
	    try {

		    if(client.isConnected()){
			    client.disconnect(true);
            }

        }catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException e){
	        e.printStackTrace();
        }
	}

	private ProgressDialog vodLoadingDialog;
	/**
	 * Closes the loading dialog at most once; afterwards the field is null, so later calls do
	 * nothing.
	 */
	private void DismissVodLoadingDialog(){
		if(vodLoadingDialog != null && vodLoadingDialog.isShowing()) {
			vodLoadingDialog.dismiss();
			vodLoadingDialog = null;
		}
	}

	/**
	 * Fetches one recording into the cache. A local file whose length equals the remote size is
	 * played directly. Otherwise an empty file is created and, on the UI thread, a progress dialog
	 * is shown and a Download thread started. Exceptions are sorted by their message text into
	 * permission, missing-file and general failures, and each ends in a force-quit dialog and
	 * stopPlaying.
	 */
	private void downloadVodFile(final String remoteFilename, final File vfile) {
		try{
			connectToFTP();

			SB_DLog.d(TAG, "remote file name" + remoteFilename);
			fileSize = (int)client.fileSize(remoteFilename);

			vodFile = vfile;
			// Matching length is the only completeness test: a 5,000,000-byte remote file with a
			// 5,000,000-byte local copy skips the transfer.
			if(vodFile.exists() && (fileSize == vodFile.length())){
				SB_DLog.e(TAG, "VOD file Already Exist!!!");
				Message msg = Message.obtain(weakRefHandler);
				msg.what = MessageIDList.NOTIFY_COMPLETED_OF_DOWNLOADING_VOD;
				msg.obj = vodFile.getAbsolutePath();
				msg.sendToTarget();

				vodFileName = remoteFilename;
				initiatePlay();
				// Nothing to download: the connection opened for the size check is closed.
				disconncectFTP();
			}else{
				SB_DLog.d(TAG, "vod file location : " + vodFile.toString());
				// createNewFile returns false when a file of that name is already present, such as
				// one of a different length, and that branch ends in the force-quit dialog.
				boolean b = vodFile.createNewFile();
				if(b){
					// The dialog and the download thread are created only when no progress dialog
					// exists yet.
					if (mProgressDlg == null) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDlg = new ProgressDialog(context);
								mProgressDlg.setTitle("다운로드 중...");
								mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								// Progress counts in thousands of bytes, so 5,000,000 bytes gives
								// a maximum of 5000.
								mProgressDlg.setMax(fileSize / 1000);
								mProgressDlg.setProgress(0);
								mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Cancelling the progress dialog asks for confirmation.
										// Closing dismisses both dialogs, stops playback and
										// aborts the transfer; cancelling shows the progress
										// dialog again.
										new SafeDelayDialog()
												.ShowDefaultQuitDialog(act, new SafeDelayDialog.Commander() {

													@Override
													public boolean CheckExitCondition() {
														return VodViewer.this.CheckExitCondition();
													}

													@Override
													public void ActionWhenDialogDismiss() {
														VodViewer.this.ActionWhenDialogDismiss();
													}

													@Override
													public void ActionCloseButtonTouched() {
														if (act != null) {
															act.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	DismissVodLoadingDialog();

																	// dimiss the progress dialog
																	if (mProgressDlg != null)
																		mProgressDlg.cancel();
																}
															});
														}

														VodViewer.this.ActionCloseButtonTouched();

														try {
															client.abortCurrentDataTransfer(true);
															SB_DLog.d("VodViewerAct", "client.abortCurrentDataTransfer");
														} catch (Exception e) {
															SB_DLog.e("Transfer canceled", "Abort Exception:" + e.toString());
														}
													}

													@Override
													public void ActionCancelButtonTouched() {
														if (act != null) {
															act.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	if (mProgressDlg != null)
																		mProgressDlg.show();
																}
															});
														}
													}
												}, "다운로드를 취소하고 종료하시겠습니까?");
									}
								});
								mProgressDlg.setCancelable(true);
								mProgressDlg.show();

								vodFileName = remoteFilename;

								Thread th = new Download();
								th.setDaemon(true);
								th.start();
							}
						});
					}
				}else{
					new SafeDelayDialog().ShowForceQuitDialog(act, this, "파일 생성 실패");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			final String expMessage = e.toString();
			SB_DLog.e(TAG, "filedown() Exception:" + expMessage);

			if (mProgressDlg != null)
				mProgressDlg.dismiss();

			if(expMessage.contains("Permission denied")){
				new SafeDelayDialog().ShowForceQuitDialog(act, this, "쓰기 권한이 없습니다");
				stopPlaying(true, null);
			}else if(expMessage.contains("code=500")){
				new SafeDelayDialog().ShowForceQuitDialog(act, this, "VOD 파일이 없습니다.");
				stopPlaying(true, null);
			}else{
				new SafeDelayDialog().ShowForceQuitDialog(act, this, "VOD 다운로드 실패");
				stopPlaying(true, null);
			}
		}
	}
	
	/**
	 * Starts playback of the downloaded file. It resets the seek bar, resumes the decoder, starts
	 * the sound player, sets running and shows the placeholder, then launches CreateIndexThread,
	 * which indexes the file and starts the sound feed. running must be set before that thread
	 * starts, because both the index thread and the decoder thread do nothing when it is false.
	 */
	private void initiatePlay(){
		SB_DLog.d(TAG, "initiatePlay start");
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initSeekBar(true);
				countDown_HidePanel();
			}
		});

		screenDecoder.resume();

		soundPlayer.setHandler(weakRefHandler);
		soundPlayer.Start();
		running.set(true);
		bFirstFrameUpdated = false;

		initOnAirImageView();

		CreateIndexThread thread = new CreateIndexThread();
		thread.setDaemon(true);
		thread.start();
		play_pause_buttonDisplayInit(true);
        resumePlaying();

		SB_DLog.d(TAG, "initiatePlay end");
	}

	/**
	 * Shows the position one-based, so index 0 of 5 reads 1/5.
	 */
	private void showVODIndex(final int index, final int totalCount){
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView btn = (TextView)act.findViewById(customData.resid_btnVodList);
				if(vodList != null){
					btn.setText(String.format(Locale.ENGLISH, "%d/%d 재생중", index+1, totalCount));
				}
			}
		});
	}

	/**
	 * Wires the list, speed, previous, play and next buttons. List, previous and next refuse input
	 * with a toast while a file loads or a seek runs, and the list dialog's disableItem is given
	 * currentFile.
	 */
	private void initVODPanelButton(){
		Button btnVodList = (Button)act.findViewById(customData.resid_btnVodList);
		btnVodList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bFileLoading || !bNavigateFinish) {
					Toast.makeText(context, "잠시 후에 다시 시도하세요.", Toast.LENGTH_SHORT).show();
					return;
				}

				new VodSelectAlertHelper()
						.openVodSelectView(act, fixedVodInfoURL, customData.resid_flVodFileList, customData.resid_tvVodFileListText, new VodSelectAlertHelper.Event() {
							@Override
							public void selected(int vodIndex) {
									nextVod(vodIndex);
							}

							@Override
							public void cancel(String reason) {
								Toast.makeText(context, "잠시 후에 다시 시도하세요.", Toast.LENGTH_SHORT).show();
								SB_DLog.d(TAG, "vod select cancel : " + reason);
							}

							@Override
							public int disableItem() {
								return currentFile;
							}
						});
			}
		});

		final Button btnPlaySpeed = (Button) act.findViewById(customData.resid_btnPlaySpeed);

		btnPlaySpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaySpeedAlertHelper.createSelectAlert(context, new PlaySpeedAlertHelper.Event() {
					@Override
					public void setPlaySpeed(float speed) {
						VodViewer.this.setPlaySpeed(speed);
						btnPlaySpeed.setText(String.format(Locale.KOREAN, "x%.1f 배속", savedPlaySpeed));
					}
				});
			}
		});

		// Prev Button
		Button Prev = (Button) act.findViewById(customData.resid_btnPrev);
		Prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SB_DLog.d(TAG, "prev Button click");
				if (bFileLoading || !bNavigateFinish) {
					Toast.makeText(context, "잠시 후에 다시 시도하세요.", Toast.LENGTH_SHORT).show();
					return;
				}

				SB_DLog.d(TAG, "prev vod ");
				prevVod();
			}
		});
		
		// Play Button
		final Button btnPlay = (Button) act.findViewById(customData.resid_btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bPauseIconDisplayed means playback is running; the click swaps the icon and
				// pauses or resumes both sound and screen.
				if (bPauseIconDisplayed) {//pause 가 표시되어 있으면 (지금 playing 중)
					btnPlay.setBackgroundResource(customData.resid_drwPlay);
					bPauseIconDisplayed = false;
					
					pausePlaying();
				} else {
					btnPlay.setBackgroundResource(customData.resid_drwPause);
					bPauseIconDisplayed = true;
					
					resumePlaying();
				}
			}
		});

		// nextVODbutton definition
		Button nextVODbutton = (Button) act.findViewById(customData.resid_btnNext);
		nextVODbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SB_DLog.d(TAG, "next Button click");

				SB_DLog.d(Integer.toString(currentFile), Integer.toString(vodList.size()));
				
				if (bFileLoading || !bNavigateFinish) {
					Toast.makeText(context, "잠시 후에 다시 시도하세요.", Toast.LENGTH_SHORT).show();
					return;
				}

				SB_DLog.d(TAG, "next vod ");
				nextVod();
			}
		});
	}

	/**
	 * Adds a step to the current speed, so 1.5 + 0.5 asks for 2.0.
	 */
	private void changePlaySpeed(float s){

		setPlaySpeed(savedPlaySpeed+s);
	}

	/**
	 * Values outside 1.0–3.0 are clamped with a toast, so 3.5 becomes 3.0. Nothing happens when
	 * the speed is unchanged or no SoundPlayer exists.
	 */
	private void setPlaySpeed(float s){
		if(soundPlayer != null && savedPlaySpeed != s){
			if(s > MAX_PLAY_SPEED){
				Toast.makeText(act, "최대 배속입니다.", Toast.LENGTH_SHORT).show();
				s = MAX_PLAY_SPEED;
			}else if(s < MIN_PLAY_SPEED){
				Toast.makeText(act, "최저 배속입니다.", Toast.LENGTH_SHORT).show();
				s = MIN_PLAY_SPEED;
			}

			savedPlaySpeed = s;
			soundPlayer.setSpeed(savedPlaySpeed);
		}
	}

	private String getPlaySpeed(){
    	return String.format(Locale.KOREAN, "x%.1f", savedPlaySpeed);
	}

	/**
	 * The flag is written at once, while the drawable changes on the UI thread.
	 */
	private void play_pause_buttonDisplayInit(boolean bPlay) {
		bPauseIconDisplayed = bPlay;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Button btnPlay = (Button)act.findViewById(customData.resid_btnPlay);
				if(bPauseIconDisplayed){
					btnPlay.setBackgroundResource(customData.resid_drwPause);
				}else{
					btnPlay.setBackgroundResource(customData.resid_drwPlay);
				}
			}
		});
	}
	
	/**
	 * Binds the seek bar and the time labels. With initAll the bar starts empty and disabled, and
	 * the index thread sets its maximum later. A finished drag seeks through VodNavigator, or
	 * moves to the next file when dropped at the end; a drag that ends while a seek is still
	 * running is undone.
	 */
	private void initSeekBar(boolean initAll){
		tvSeekBarPlayTime = (TextView) act.findViewById(customData.resid_tvPlayTime);
		tvSeekBarTotalTime = (TextView) act.findViewById(customData.resid_tvTotalPlayTime);
	
		tvSeekBarTotalTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", totalPlayTimeSeconds / 60, totalPlayTimeSeconds % 60));
		
		vodSeekBar = (SeekBar) act.findViewById(customData.resid_seekbar);
		if (initAll) {
			//인덱스 생성이 끝나면 CreateIndexThread에서 max를 설정하고 활성화한다.
			vodSeekBar.setMax(0);
			vodSeekBar.setEnabled(false);
		}else{
			vodSeekBar.setMax(totalPlayTimeSeconds);
			vodSeekBar.setEnabled(true);
		}

		vodSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SB_DLog.d(TAG, "loop onStopTrackingTouch start");

				if(bNavigateFinish) {
					int progress = seekBar.getProgress();
					oldProgress = progress;
					// Dropping the thumb at the maximum moves to the next file instead of seeking.
					if (progress == seekBar.getMax()) {
						nextVod();
					} else {
						if (!soundMarkerList.isEmpty()) {
							// Progress is in seconds, the unit of the marker times. A negative
							// search result falls back to the first marker, which is the start of
							// the file.
							int targetIndex = Collections.binarySearch(soundMarkerList, progress);
							if (targetIndex < 0) {
								SB_DLog.d(TAG, "seek - can't find soundMarker.index : " + targetIndex + " progress : " + progress + " max : " + seekBar.getMax());
								targetIndex = 0;
							}

							SoundFilePointerMarker targetMarker = soundMarkerList.get(targetIndex);
							SB_DLog.d(TAG, "seek - time = " + (targetMarker._time / 60) + ":" + (targetMarker._time % 60) + " || filePointer : " + targetMarker._filePointer);
							new VodNavigator(targetMarker._tick, targetMarker._filePointer, seekBar).execute();
						}
					}
				}else{
					seekBar.setProgress(oldProgress);
					SB_DLog.d(TAG, "loop onStopTrackingTouch  not over yet ");
				}

				bSeekBarTracking = false;

				SB_DLog.d(TAG, "loop onStopTrackingTouch end");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				bSeekBarTracking = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(progress>0){
					tvSeekBarPlayTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", (progress / 60), (progress % 60)));
				}else{
					tvSeekBarPlayTime.setText("00:00");
				}
			}
		});
	}
	
	/**
	 * Tears playback down on a separate thread so the caller does not block on the waits. With
	 * multiPlay the views are kept for another file and only the SoundPlayer is dropped; otherwise
	 * neutralizeForMemoryLeak releases views and bitmaps. runAfterDone runs on that thread after
	 * the lists are cleared, so the file-switch callbacks do their network work there.
	 */
	private void stopPlaying(final boolean multiPlay, @Nullable final Runnable runAfterDone){
		SB_DLog.d(TAG, "loop stopPlaying start");
		cancelCountDown_HidePanel();

		Thread killThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (running.get()) {
					if (soundPlayer != null) {
						soundPlayer.Stop();

						// Polls every 100 ms until checkUninializing returns true.
						while (soundPlayer!=null && !soundPlayer.checkUninializing()){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							SB_DLog.d(TAG, "wait to soundPlayer");
						}
					}

					screenDecoder.release();

					SB_DLog.d(TAG, "release finished : sound,screenPlayer");
					//region clear ui
					chatListAdapter = null;
					chatMessageQueue.clear();
					chatMessageList.clear();
					//endregion
					if (multiPlay)
						soundPlayer = null;
					else
						neutralizeForMemoryLeak();
				}
				
				if(mp3Thread != null)
					mp3Thread.stopThread(); 
				mp3Thread = null;
				
				//잔여 LiveMP3DecoderWorkerThread가 있으면 잠시 대기
				while(isLiveMP3DecoderWorkerThread.get()){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SB_DLog.d(TAG, "wait to MP3DecoderWorkerThread");
				}

				SB_DLog.d(TAG, "release finished : MP3DecoderWorkerThread");
				currentFrameListIndex = 0;
				if(m_Timer != null)
					m_Timer.cancel();
				// running goes false only after the players and the decoder thread are gone, which
				// is the state CheckExitCondition waits for.
				running.set(false);

				soundMarkerList.clear();
				frameList.clear();
				SB_DLog.d(TAG, "loop stopPlaying end");

				if(runAfterDone != null){
					runAfterDone.run();
				}
			}
		});

		killThread.start();
	}

	/**
	 * Resets the content view and drops the references to the views, the adapter, the on-air
	 * bitmap and the chat list. Afterwards chatMessageList is null, so this runs only when the
	 * viewer is closing, not between files.
	 */
	private void neutralizeForMemoryLeak() {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.setContentView(customData.resid_layoutContentView);
				if(ivBroadScreen != null)
					ivBroadScreen.setImageResource(0);
				ivBroadScreen = null;
				if(mOnAirImageView != null)
					mOnAirImageView.setImageResource(0);
				mOnAirImageView = null;
			}
		});

		if(bitmapOnAir != null)
			bitmapOnAir.recycle();
		bitmapOnAir = null;

		if(chatListView != null){
			chatListView.setOnScrollListener(null);
			chatListView.setOnTouchListener(null);
		}
		chatListView = null;

		if(chatListAdapter!=null)
			chatListAdapter.neutralize();
		chatListAdapter = null;

		chatMessageList.clear();
		chatMessageList = null;
	}

	private void pausePlaying(){
		if(soundPlayer!=null) {
			soundPlayer.Pause();
		}
		screenDecoder.pause();
	}
	
	private void resumePlaying(){
		if(soundPlayer!=null) {
			soundPlayer.Resume();
		}
		screenDecoder.resume();
	}
	
    private void nextVod(){
        nextVod(currentFile+1);
    }

	/**
	 * Switches to file i when it exists. bFileLoading blocks further navigation and chat mode is
	 * left; once stopPlaying completes, the index is updated, the players reset and the download
	 * started. currentFile changes only in the callback, so the old value holds until teardown
	 * ends.
	 */
	private void nextVod(final int i){
		if(i < vodList.size()){
			bFileLoading = true;

			if(chatMode){
				BackToScreen();
			}

			stopPlaying(true, new Runnable() {
				@Override
				public void run() {
					currentFile = i;
					showVODIndex(currentFile, vodList.size());
					initPlayers();
					prepareToDownload(currentFile);
				}
			});

		}else{
			Toast.makeText(act, "현재 마지막 VOD를 재생 중 입니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Works like nextVod for the previous file, except that chat mode is kept; at index 0 only a
	 * toast appears.
	 */
	private void prevVod(){
		if(currentFile>0){
			bFileLoading = true;
			
			stopPlaying(true, new Runnable() {
				@Override
				public void run() {
					currentFile -= 1;
					showVODIndex(currentFile, vodList.size());
					initPlayers();
					prepareToDownload(currentFile);
				}
			});

		}else{
			Toast.makeText(act, "현재 첫번째 VOD를 재생 중 입니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	//CHAT	
	private boolean AddChatBuffer(Integer tick, String text) {
		// Parses a text packet of CRLF-separated key=value lines. Each message line yields a
		// timestamp, nickname, colour, bold flag and text cut from its FONT markup, and is queued;
		// a line that fails to parse is skipped on its own. The result is true when at least one
		// message was queued, which is when the indexer adds a chat entry.
		if(text == null) 
			return false;
		boolean bReturn = false;
		
		String[] parameters = text.split("\r\n");
		for(String parameter: parameters){
			// Splitting on = only identifies the key; the substrings below come from the whole
			// line, so = inside the message text has no effect.
			String[] splitpart = parameter.split("\\=");
			if(splitpart.length >= 2) {
				String k = splitpart[0];
				String v = splitpart[1];
	
				if(k.compareToIgnoreCase("value")==0){
					SB_DLog.e("text", "setshow:"+v);
				}

				if(k.compareToIgnoreCase("message")==0){
					try{
						/** TimeStamp */
						int idxTime =  parameter.indexOf("</FONT>");
						// The display time is the five characters starting seven before the first
						// closing FONT tag.
						String displayTime =  parameter.substring(idxTime-7, idxTime-7 +5);

						/** Nickname */
						int startIndex = parameter.indexOf("'>", idxTime+1);
						int endIndex = parameter.indexOf ("</FONT>", startIndex);
						/** 판넬일때는 판넬닉네임으로 바꾼다. */
						String nickname = parameter.substring(startIndex+2, endIndex);

						/** Color */
						int color = parseChat_Color(parameter, startIndex);
						// Black text colours are shown as white.
						if(color == Color.BLACK)
							color = Color.WHITE;
						boolean is_bold = parseChat_Bold(parameter, startIndex);

						int startIndex_Chat = parameter.indexOf("COLOR:", endIndex+1);
						int endIndex_Chat = parameter.indexOf ("</FONT>", startIndex_Chat);
						/** mini chat  */
						String chat;
						// The text starts a fixed 16 characters after COLOR:, or 32 when the line
						// contains :BOLD.
						if(parameter.contains(":BOLD"))
							chat =  parameter.substring(startIndex_Chat + 32, endIndex_Chat);
						else
							chat = parameter.substring(startIndex_Chat + 16, endIndex_Chat);

						SB_DLog.d("chat message : ", tick.toString()+" : "+chat);

						if(nickname.equals("PANEL_NOTICE_MESSAGE")) {
							nickname = customData.panel_notice_message;
						}

						ChatMessageUnit msgUnit = new ChatMessageUnit(displayTime, nickname, chat, color, is_bold);
						chatMessageQueue.offerChatMessage(msgUnit);

						bReturn = true;
					}catch(Exception e){e.printStackTrace();}
				}
			}
		}

		return bReturn;
	}
	
	/**
	 * Reads six hex digits after COLOR:#, so FF8000 gives opaque (255, 128, 0); malformed input
	 * throws, and the caller then skips the message.
	 */
	private int parseChat_Color(String param, int startIndex){
		int s = param.indexOf("COLOR:#", startIndex)+7;
		int e = param.indexOf("'>", s);
		String strColor = param.substring(s, e);
		String rr = strColor.substring(0, 2);
		String gg = strColor.substring(2, 4);
		String bb = strColor.substring(4, 6);
		return Color.argb(255, Integer.parseInt(rr, 16), Integer.parseInt(gg, 16), Integer.parseInt(bb, 16));
	}
	
	/** Bold  */
	private boolean parseChat_Bold(String param, int startIndex){
		// Bold only when the value after FONT-WEIGHT:, up to the next quote, is BOLD ignoring case
		// and surrounding spaces; with no FONT-WEIGHT the text is not bold.
		int s = param.indexOf("FONT-WEIGHT:", startIndex);
		if(s == -1)
			return false;
		s+=12;
		int e = param.indexOf("'", s);
		String strBold = param.substring(s, e).trim();
		if ( strBold.equalsIgnoreCase("BOLD") ) {
			return true;
		} 
		return false;
	}

	/**
	 * Resolves the list entry inside the vodcache folder of the app's external Downloads directory
	 * and downloads it. An entry whose canonical path leaves that folder ends in the force-quit
	 * dialog.
	 */
	private void prepareToDownload(int i){
		final String savePath = "vodcache";
        File save = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), savePath);
        if (!save.exists()) save.mkdirs();

		File vfile = new File(save, vodList.get(i));
		if (!isInsideDirectory(save, vfile)) {
			SB_DLog.e(TAG, "invalid vod file name : " + vodList.get(i));
			new SafeDelayDialog().ShowForceQuitDialog(act, this, "VOD 다운로드 실패");
			stopPlaying(true, null);
			return;
		}

		downloadVodFile(vodList.get(i), vfile);
	}

	private boolean isInsideDirectory(File dir, File file) {
		try {
			// The separator is appended so that a sibling such as vodcache2 fails the prefix test;
			// an entry whose .. segments resolve outside the folder fails it too.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Deletes every entry of the cache folder whose path contains .vod; it runs at startup and
	 * after a failed or aborted download.
	 */
	private void deleteAllTempFiles(){
		final String savePath = "vodcache";
		File save = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), savePath);
		File f = new File(save, "");
		if (f.isDirectory() && f.listFiles() != null) {
			for (File child : f.listFiles()) {

				if(child!=null) {
					String t = child.toString();
					if(t.contains(".vod")){
						child.delete();
					}
				}
			}
		}
	}

	/**
	 * Handles each sound progress callback. It moves the seek bar when set is non-zero, releases
	 * screen and chat entries older than now, and asks the decoder to write queued screens for
	 * now. Every fifth call it copies the decoded bitmap into the view. Callbacks that arrive
	 * after a stop are ignored.
	 */
	private void onSoundDataAdded(int set, int now) {
		if (!running.get()) {
			SB_DLog.d(TAG, "viewer is stop. skip to the sound period callback");
			return;
		}

		// Logs the tick at most once every 10 seconds.
		if( (System.currentTimeMillis()-savePrintTime)>printInterval ){
			SB_DLog.e("CreateIndex", "Tick : " + now);
			savePrintTime = System.currentTimeMillis();
		}

		if (set != 0){
			updateSeekBar(set);
		}

		/** draw screen with chat */
		AddScreenBufferAndChat(now);
		screenDecoder.writeScreenFromQueue(now);
		// The first four calls raise soundCallCount from 0 to 4; the fifth fetches the bitmap and
		// resets the count.
		if (soundCallCount > 3) {
			screenDecoder.getBitmap(ivBroadScreen);
			soundCallCount = 0;
		} else {
			++soundCallCount;
		}
	}

	private long savePrintTime = 0;
	private long printInterval = 10000;
	int soundCallCount = 0;
	/** ScreenData가 recv된 tick에 맞게 queue에 buffer 추가 */
	private void AddScreenBufferAndChat(int now){
		// Only strictly older ticks are released; an entry equal to now waits for the next
		// callback. Screen entries are queued for the decoder, and the first one after a restart
		// triggers initImageView.
		while (currentFrameListIndex < frameList.size()) {
			FrameInfo frame = frameList.get(currentFrameListIndex);
			if (frame._tick < now) {
				currentFrameListIndex += 1;//오름차순으로 되어 있으므로 담는 인덱스를 유일하게 하기 위해서 1증가시킨다
				
				switch(frame._type){
					case FrameInfo.TYPE_CHAT:
						DisplayNextChat();
						break;

					default:
						AddScreenBufferToScreenPlayer(frame._filePointer, false);
						if (!bFirstFrameUpdated) {
							bFirstFrameUpdated = true;
							SB_DLog.d(TAG, "DisplayScreen : Init image View");
							initImageView();
						}
						break;
				}
			} else {
				break;//현재 들어온 sound 정보보다 큰 tick을 갖고 있는 frameList 정보는 skip한다
			}
		}
	}
	
	/** ScreenPlayer에 Data 담는다  */
	private void AddScreenBufferToScreenPlayer(Long per, boolean attachedChat){
		// Reads the header at the given offset and then the body whose size it gives, and passes
		// screen, split and key frame data to the decoder. The data is queued during playback, or
		// written at once when the picture is rebuilt after a seek. Other formats are only logged,
		// and on a read error the frame is dropped.
		try {
			RandomAccessFile raf = new RandomAccessFile(vodFile.toString(), "r");
			raf.seek(per);
			byte[] headBytes = new byte[MediaHeader.SIZE];
			raf.readFully(headBytes);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(headBytes));
			MediaHeader header = new MediaHeader(dis);
			int dataSize = header.bodySize;
			byte[] dataBytes = new byte[dataSize];
			raf.readFully(dataBytes);

			switch (header.dataFormat) {
				case SCREEN:
				case SPLIT_DATA:
				case KEYFRAME:
					if(!attachedChat)
						screenDecoder.addData(header, dataBytes);
					else
						screenDecoder.immediateWriteData(header, dataBytes);
					break;

				default:
					SB_DLog.d(TAG, "dataFormat is not screenData : " + header.dataFormat);
					break;
			}

			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 대기 중인 다음 채팅을 목록에 추가한다 */
	private void DisplayNextChat(){
		// The adapter is rebuilt here when stopPlaying has nulled it.
		ChatMessageUnit message = chatMessageQueue.pollMessage();
		if (message != null) {
			if (chatListAdapter == null) {
				chatListAdapter = new ChatListAdapter(context, chatMessageList, customData.chatListAdapterCustomData);
				chatListView.setAdapter(chatListAdapter);
			}
			addChatMsg_SafetyFromScrollError(message);
		}
	}
	
	private void updateSeekBar(int tickGroup){		
		// Nothing happens before indexing has set the length.
		if(totalPlayTimeSeconds==0) return;
		if(bSeekBarTracking) return;//SeekBar를 Dragging 중일 때는 시간 변화를 시켜주지 않는다.
		
		// Sound callbacks report time in tenths of a second, so a tick group of 457 becomes second
		// 45. Reaching the total play time moves on to the next file, once: the callbacks that
		// follow while it loads find bFileLoading set.
		int currentTime = (int) (0.1f * (float) tickGroup);
		vodSeekBar.setProgress(currentTime);
		if(currentTime>0){
			tvSeekBarPlayTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", (currentTime / 60), (currentTime % 60)));
		}else{
			tvSeekBarPlayTime.setText("00:00");
		}

		SB_DLog.d("VodViewer.updateSeekbar", "currentTime : " + currentTime + " / TotalTime : " + totalPlayTimeSeconds);
		
		if (currentTime>=totalPlayTimeSeconds && !bFileLoading) {
			nextVod();
		}
	}
	
	private void initButtons(){
		// The chat-mode button switches between full chat and screen mode and relabels itself; the
		// visibility button shows the panels and toggles the chat overlay.
		final Button Change = (Button) act.findViewById(customData.resid_btnShowBigChat);
		Change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(chatMode){
					BackToScreen();
					Change.setText("채팅모드");
				}else{
					OpenChatLayout();
					Change.setText("방송모드");
				}
			}
		});

		Button vChat = (Button) act.findViewById(customData.resid_btnChatVisible);
		vChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//visible panel if not visible
				visiblePanel();
				TouchChatHideButton();
			}
		});
	}
	
	/**
	 * Binds the chat list to chatMessageList and installs the scroll and touch listeners that hold
	 * new messages back during a drag.
	 */
	void initChatListAdapter(){
		chatListView = (ListView) act.findViewById(customData.resid_lvChatListView);
		//Adatper
		chatListAdapter = new ChatListAdapter(context, chatMessageList, customData.chatListAdapterCustomData);
		chatListView.setAdapter(chatListAdapter);
		chatListView.setSelection(chatListAdapter.getCount()-1);

		SetListenerForCheckScrolling(chatListView);
	}
    
    private void initRoomname(){
		// Acts only when viewer info is already set; the title is selected after layout so that a
		// marquee can run.
		if(viewerInfo!=null){
			final TextView chiefTextView = (TextView)act.findViewById(customData.resid_tvRoomName);
			chiefTextView.setText(viewerInfo.titleName);
			ViewTreeObserver vto = chiefTextView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	                	chiefTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                }else{
	                	chiefTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                }
	                chiefTextView.setSelected(true);
				}
			});
		}
    }
    
    private boolean ListTouchBlock = false;
    /**
     * Refused during a seek. Chat mode stops the hide countdown, expands the chat over the screen
     * and hides the chat toggle and the controller.
     */
    private void OpenChatLayout(){
    	if (!bNavigateFinish) {
			Toast.makeText(context, "잠시 후에 다시 시도하세요.", Toast.LENGTH_SHORT).show();
			return;
		}

    	chatMode = true;
    	cancelCountDown_HidePanel();
    	expandMiniChatViewHeight();
    	((Button)act.findViewById(customData.resid_btnChatVisible)).setVisibility(View.INVISIBLE);
    	act.findViewById(customData.resid_llVodController).setVisibility(View.INVISIBLE);
    	((LinearLayout)act.findViewById(customData.resid_vChatContainer)).setVisibility(View.VISIBLE);
    }
    
    /**
     * Returns to screen mode with the smaller chat area, keeps the chat hidden if the user hid it,
     * and restarts the hide countdown.
     */
    private void BackToScreen(){
    	chatMode = false;
    	initMiniChatViewHeight();
    	((Button) act.findViewById(customData.resid_btnChatVisible)).setVisibility(View.VISIBLE);
    	act.findViewById(customData.resid_llVodController).setVisibility(View.VISIBLE);
    	//채팅창 숨김 상태 유지
		if(bChatHide){
			hideChatPanel();
		}
		//일정 시간 후 패널 숨김
		countDown_HidePanel();
    }
    
    /**
     * Flips the chat overlay's visibility and records it in bChatHide, which BackToScreen honours.
     */
    private void TouchChatHideButton(){
    	LinearLayout vChatContainer = (LinearLayout)act.findViewById(customData.resid_vChatContainer);
    	Button visibleController = ((Button)act.findViewById(customData.resid_btnChatVisible));
    	
    	if(vChatContainer.getVisibility()==View.VISIBLE){
			vChatContainer.setVisibility(View.INVISIBLE);
			visibleController.setText("보이기");
			bChatHide = true;
    	}else{
			vChatContainer.setVisibility(View.VISIBLE);
			visibleController.setText("숨기기");
			bChatHide = false;
    	}
		vChatContainer.requestLayout();
    }
    
    private void hideChatPanel(){
    	LinearLayout vChatContainer = (LinearLayout)act.findViewById(customData.resid_vChatContainer);
    	vChatContainer.setVisibility(View.INVISIBLE);
    	((Button) act.findViewById(customData.resid_btnChatVisible)).setText("보이기");
    	vChatContainer.requestLayout();
    }
    
    private boolean bIsScrolling = false;
    private AbsListView.OnScrollListener listenerScroll = null;
    private View.OnTouchListener listenerTouch = null;
    /**
     * The listeners are built once and reused. A touch scroll sets bIsScrolling so new messages
     * wait in queueChatMsg, and the idle state flushes them. onScroll keeps auto-scroll on while
     * the last visible row is within two of the end, as with 40 + 8 ≥ 50 − 2.
     */
    private void SetListenerForCheckScrolling(ListView scrollLV){
    	if( listenerScroll == null){
    		listenerScroll = new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://0
						ChatQueueUpdate();
						bIsScrolling = false;
						break;
						
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://1
						bIsScrolling = true;
						break;
						
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING://2
						break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if(totalItemCount>0){
						if(firstVisibleItem+visibleItemCount >= totalItemCount-2){
				    		bAutoBottomRefreshMode = true;
				    	}else{
				    		bAutoBottomRefreshMode = false;
				    	}
					}
				}
			};
    	}
    	
    	if(listenerTouch == null){
    		listenerTouch = new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes touches while ListTouchBlock is set, which lasts from adding a
					// message until the posted list refresh has run.
					return ListTouchBlock;
				}
			};
    	} 
		scrollLV.setOnScrollListener( listenerScroll );
		scrollLV.setOnTouchListener(listenerTouch);
    }
    
    private Queue<ChatMessageUnit> queueChatMsg = new LinkedList<>();
    /**
     * Adds the message straight to the list when no scroll is in progress; otherwise it waits in
     * the queue until the scroll ends.
     */
    private void addChatMsg_SafetyFromScrollError(ChatMessageUnit m){
    	if(!bIsScrolling){
			ListTouchBlock = true;
    		chatMessageList.add(m);
    		ChatListInvalidate();
    	}else{
    		queueChatMsg.offer(m);
    	}
    } 
    private void ChatQueueUpdate(){
    	int addCount = 0;
    	
    	while( !queueChatMsg.isEmpty() ){
    		ChatMessageUnit m = queueChatMsg.poll();
    		chatMessageList.add(m);
    		addCount++;
    	}

    	if(addCount>0)
    		ChatListInvalidate();
    }
    /**
     * When the list is pinned to the bottom it jumps to the last row; otherwise it is invalidated
     * where it stands. In both cases the touch block is lifted afterwards.
     */
    private void ChatListInvalidate(){
		if(act!=null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bAutoBottomRefreshMode) {
						chatListView.setSelection(chatListAdapter.getCount() - 1);
					} else {
						chatListAdapter.notifyDataSetInvalidated();
					}
					ListTouchBlock = false;
				}
			});
		}
    }

    private void sendActivityEnd(){
		new Intent("VodEndResult").putExtra("message", "vod ended");
    }
    
    @Override
	public void handleMessage(Message msg) {
		// Only ID_SOUND_DATA_ADDED is handled: arg1 is the seek-bar tick group and arg2 is the
		// current sound tick.
		switch(msg.what){
		case MessageIDList.ID_SOUND_DATA_ADDED:
			onSoundDataAdded(msg.arg1, msg.arg2);
			break;
		}	
	}

	/**
	 * On rotation, after the next layout, the chat area is resized for the current mode and the
	 * broadcast image is refitted.
	 */
	public void onConfigurationChanged(Configuration configuration){
		final View vodlayout = act.findViewById(customData.resid_touchEventView);
		ViewTreeObserver observer = vodlayout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					vodlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else{
					vodlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				if(chatMode)
					expandMiniChatViewHeight();
				else
					initMiniChatViewHeight();

				if(!screenMatrixContoller.screenSizeChanged(
						ivBroadScreen.getWidth(),
						ivBroadScreen.getHeight(),
						bScreenFitting))
					screenMatrixContoller.updateImageMatrix();
			}});

	}

	/**
	 * Returns true, which consumes the back press, while a seek is running.
	 */
	public boolean onBackPressed(){
		if(!bNavigateFinish) {
			Toast.makeText(context, "잠시 후에 다시 시도하세요.", Toast.LENGTH_SHORT).show();
			return true;
		}

		return false;
	}

	/**
	 * Shows an alert with the given message; its OK button stops playback and then finishes the
	 * viewer.
	 */
	private class ShowAlert extends AsyncTask<String, Void, AlertDialog.Builder> {
		@Override
		protected AlertDialog.Builder doInBackground(String... a) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);

			builder.setTitle("알림");
			builder.setMessage(a[0]);
			builder.setCancelable(true);
			builder.setNeutralButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int id) {
							dialog.cancel();

							stopPlaying(true, new Runnable() {
								@Override
								public void run() {
									act.finishViewer();
								}
							});
						}
					});
			return builder;
		}

		@Override
		protected void onPostExecute(AlertDialog.Builder builder) {
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}


	/**
	 * Runs the FTP download of vodFileName into vodFile. The listener adds each chunk to a running
	 * byte total for the dialog. On completion it starts playback and closes the connection; on
	 * abort it deletes the cache's .vod files and disconnects.
	 */
	private class Download extends Thread implements Runnable {
		public void run() {
			try {
				client.download(vodFileName, vodFile, new FTPDataTransferListener() {
					int downsize = 0;

					@Override
					public void transferred(int differ) {
						downsize += differ;
						mProgressDlg.setProgress(downsize / 1000);
					}

					@Override
					public void started() {
					}

					@Override
					public void failed() {
					}

					@Override
					public void completed() {
						SB_DLog.d(TAG, "download completed");
						if(act!=null) {
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDlg.dismiss();
									mProgressDlg.hide();
									mProgressDlg = null;
								}
							});
						}

						// Playback starts on the transfer thread; initiatePlay posts its seek bar
						// and layout work to the UI thread.
						initiatePlay();
						disconncectFTP();
					}

					@Override
					public void aborted() {
						deleteAllTempFiles();
						disconncectFTP();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// Aborts caused by the user cancelling are ignored here (ftp4j's abort exception has
				// no message); any other failure removes the partial files and quits.
				if (!(e instanceof FTPAbortedException) && !String.valueOf(e.getMessage()).contains("abort")) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DismissVodLoadingDialog();

							if (mProgressDlg != null)
								mProgressDlg.dismiss();
							mProgressDlg = null;
						}
					});

					deleteAllTempFiles();
					new SafeDelayDialog().ShowForceQuitDialog(act, VodViewer.this, "다운로드에 실패 했습니다");
				}
			}
		}
	}

	/**
	 * Indexes the downloaded file after closing the loading dialog. It first starts the sound feed
	 * from offset 0, then scans every packet, recording screen and chat entries in frameList and a
	 * marker for each second of sound. At the end it enables the seek bar with the total length
	 * and clears bFileLoading.
	 */
	private class CreateIndexThread extends Thread implements Runnable {
		@Override
		public void run() {
			SB_DLog.d(TAG, "CreateIndexThread start");
			if(running.get()){
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DismissVodLoadingDialog();
					}
				});

				// Any earlier decoder thread is told to stop before a new one starts.
				if (mp3Thread != null) {
					mp3Thread.stopThread();
				}
				// Starts before the scan, so sound begins while the index is still being built.
				mp3Thread = new MP3DecoderWorkerThread(0L);
				mp3Thread.setDaemon(true);
				mp3Thread.start();


				/** Set Frame List Hash */
				FrameListIndexing();
				if(act!=null) {
					act.runOnUiThread(runEnableSeekbar);
				}
				bFileLoading = false;
			}

			SB_DLog.d(TAG, "CreateIndexThread end");
		}

		Runnable runEnableSeekbar = new Runnable() {
			@Override
			public void run() {
				tvSeekBarTotalTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", (totalPlayTimeSeconds / 60), (totalPlayTimeSeconds % 60)));
				vodSeekBar.setEnabled(true);
				vodSeekBar.setMax(totalPlayTimeSeconds);
			}
		};

		private void FrameListIndexing() {
			try{
				RandomAccessFile raf = new RandomAccessFile(vodFile.toString(), "r");
				long fileLength = raf.length();
				raf.seek(0);
				byte[] headBytes = new byte[MediaHeader.SIZE];
				// Each header is MediaHeader.SIZE bytes and is followed by getDataSize() body
				// bytes, so skipping the body lands on the next header.
				while (raf.getFilePointer()<fileLength){
					Long filePointer = raf.getFilePointer();
					raf.readFully(headBytes);
					ByteBuffer buffer = ByteBuffer.wrap(headBytes);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					MediaDataPacket packet = new MediaDataPacket(buffer);
					int tick = (int)packet.getTick();

					// A zero tick takes the previous packet's tick, so entries stay in tick order.
					if(tick==0) tick = oldChatTick;
					else oldChatTick = tick;

					switch (packet.getDataFormat()) {
						case _dfVoice:
							// Each voice packet counts a tenth of a second, and every tenth one
							// gets a marker with its second: 457 voice packets give markers for
							// seconds 0 to 45 and a total of 45 seconds.
							if(totalPlayTimeSeconds%10 == 0) {
								soundMarkerList.add(new SoundFilePointerMarker(totalPlayTimeSeconds / 10, filePointer, tick)); //mp3 tick to seekbar
							}
							totalPlayTimeSeconds+=1;
							raf.skipBytes(packet.getDataSize());
							break;
						case  _dfKeyFrame:
							frameList.add(new FrameInfo(filePointer, tick, FrameInfo.TYPE_SCREEN_KEYFRAME));
							raf.skipBytes(packet.getDataSize());
							break;
						case  _dfScreen:
							frameList.add(new FrameInfo(filePointer, tick, FrameInfo.TYPE_SCREEN_SCREEN));
							raf.skipBytes(packet.getDataSize());
							break;
                        case _dfText:
                            byte[] dataBytes = new byte[packet.getDataSize()];
                            raf.readFully(dataBytes);
                            // Chat text is EUC-KR encoded; the body is read rather than skipped
                            // and parsed into the chat queue straight away.
                            String text = new String(dataBytes, "euc-kr");
							if (AddChatBuffer(tick, text)) {
								frameList.add(new FrameInfo(filePointer, tick, FrameInfo.TYPE_CHAT));
							}
                            break;
						case _dfSplitData:
							frameList.add(new FrameInfo(filePointer, tick, FrameInfo.TYPE_SCREEN_SPLIT));
							raf.skipBytes(packet.getDataSize());
							break;
                        default:
                            raf.skipBytes(packet.getDataSize());
					}
				}

				SB_DLog.d(TAG, "FrameList Size : " + frameList.size());
				raf.close();
				totalPlayTimeSeconds/=10;
			} catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Feeds voice packet bodies to the SoundPlayer from a start offset to the end of the file,
	 * sleeping 1 ms after each packet. stopThread sets a volatile flag that is checked before each
	 * packet; VodNavigator joins the thread, and stopPlaying waits on
	 * isLiveMP3DecoderWorkerThread.
	 */
	private class MP3DecoderWorkerThread extends Thread implements Runnable {
		final String TAG = "VODVIewer.MP3Decoder";
		int iLogCount = 0;
		volatile boolean bWhileLoopStop = false;
		Long _navigateFilePointer = 0L;

		MP3DecoderWorkerThread(Long filePointer) {
			this._navigateFilePointer = filePointer;
			bWhileLoopStop = false;
		}

		void stopThread(){
			bWhileLoopStop = true;
			SB_DLog.d(TAG, "MP3 stop Thread");
		}

		public void run() {
			isLiveMP3DecoderWorkerThread.set(true);
			if(running.get()){
				try {
					RandomAccessFile raf = new RandomAccessFile(vodFile.toString(), "r");

					/** 이동할 filePointer 이전의 sound 프레임을 캐싱한 뒤 해당 위치부터 재생한다 */
					long prevFramePointer = cachingPlayTime(raf, _navigateFilePointer);
					if(prevFramePointer == -1L){
						raf.close();
						return;
					}

					long length = raf.length();
					raf.seek(prevFramePointer);

					SB_DLog.d(TAG, "MP3 File Pointer : " + prevFramePointer +"File Length : " + String.valueOf(length));


					byte[] headBytes = new byte[MediaHeader.SIZE];
					while (raf.getFilePointer()<length){

						if(bWhileLoopStop){
							SB_DLog.d(TAG, "MP3 thread while Stop");
							break;
						}

						raf.readFully(headBytes);
						ByteBuffer buffer = ByteBuffer.wrap(headBytes);
						buffer.order(ByteOrder.LITTLE_ENDIAN);
						MediaDataPacket packet = new MediaDataPacket(buffer);

						switch (packet.getDataFormat()) {
							case _dfVoice:
								if (iLogCount < 10) {
									SB_DLog.d(TAG, "(libanchor_vod_forward 10 log)filePointer "+ raf.getFilePointer() + "sound tick :" + packet.getTick()+"dataformat : "+packet.getDataFormat());
									iLogCount++;
								}
								byte[] d = new byte[packet.getDataSize()];
								raf.readFully(d);
								fillPlaybackBuffer(d, packet.getTick());
								break;
							default:
								raf.skipBytes(packet.getDataSize());
						}

						Thread.sleep(1L);
					}

					raf.close();
					SB_DLog.d(TAG, "MP3 thread file close");

				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			isLiveMP3DecoderWorkerThread.set(false);
		}


		/**
		 * Walks from the start of the file to filePointer, reporting each voice packet to the
		 * SoundPlayer without playing it, and returns the offset reached, which equals filePointer
		 * when that is a packet start. Offset 0 skips the walk; a stop request or a read error
		 * returns 0.
		 */
		private long cachingPlayTime(RandomAccessFile raf, long filePointer) {
			try{
				raf.seek(0);

				while (raf.getFilePointer()<filePointer){
					if(bWhileLoopStop){
						return 0L;
					}

					byte[] headBytes = new byte[MediaHeader.SIZE];
					raf.readFully(headBytes);
					ByteBuffer buffer = ByteBuffer.wrap(headBytes);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					MediaDataPacket packet = new MediaDataPacket(buffer);

					switch (packet.getDataFormat()) {
						case _dfVoice:
							soundPlayer.caching_IncreaseFrameProcess();
							raf.skipBytes(packet.getDataSize());
							break;
						default:
							raf.skipBytes(packet.getDataSize());
					}
				}

				return raf.getFilePointer();
			}catch(IOException e){
				e.printStackTrace();
			}

			return 0L;
		}

		private void fillPlaybackBuffer(byte[] d, long tick) {
			// Data is dropped once playback has stopped or the player is gone.
			if(!running.get() || d==null || soundPlayer==null) return;
			soundPlayer.AddData(d, tick);
		}
	}	

	/**
	 * Pauses sound and screen during a phone call and resumes both afterwards.
	 */
	public MuteSwitch.SwitchAction getMuteAction() {
		return new MuteSwitch.SwitchAction() {
			@Override
			public void onPhoneCallMute() {
				pausePlaying();
			}

			@Override
			public void onPhoneCallResume() {
				resumePlaying();
			}
		};
	}


	/**
	 * Releases the decoder bitmap. A running viewer is then stopped with full view release and its
	 * list cleared, and the mute action is removed.
	 */
	public void onDestroy(){
		screenDecoder.releaseBitmap();

		if(running.get()){
			stopPlaying(false, new Runnable() {
				@Override
				public void run() {
					vodList.clear();
				}
			});
		}
		
		MuteSwitch.getInstance().setSwitchAction(null);
	}

	/**
	 * Seeks to a sound marker. onPreExecute blocks other actions and shows the placeholder;
	 * doInBackground rebuilds chat and screen up to the marker's tick and restarts the sound feed
	 * at its offset; onPostExecute refreshes the views and lifts the block.
	 */
	private class VodNavigator extends AsyncTask<Void, Void, Void> {
		int _soundTick = 0;
		long _soundFilePointer = 0;
		SeekBar _seekBar = null;

		VodNavigator(int soundTick, long soundFilePointer, SeekBar seekBar){
			_soundTick = soundTick;
			_soundFilePointer = soundFilePointer;
			_seekBar = seekBar;
		}

		@Override
		public void onPreExecute(){
			bNavigateFinish = false;
			_seekBar.setEnabled(false);

			initOnAirImageView();
		}

		@Override
		protected Void doInBackground(Void... v) {
			SB_DLog.d(TAG, "loop navigateVodPlayBySound start");

			// The decoder thread is stopped, and has ended, before both buffers are cleared, the
			// screen and chat are rebuilt and a new thread starts at the marker.
			mp3Thread.stopThread();
			try {
				mp3Thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			soundPlayer.clearBuffer();
			screenDecoder.clearBuffer();
			screenDecoder.pause();

			int index = restoreChat(_soundTick);
			if(index == 0){
				bFirstFrameUpdated = false;
				initOnAirImageView();
			}

			restoreScreenByForwardKeyFrame(index, _soundTick );

			screenDecoder.resume();

			mp3Thread = new MP3DecoderWorkerThread(_soundFilePointer);
			mp3Thread.setDaemon(true);
			mp3Thread.start();

			SB_DLog.d(TAG, "loop navigateVodPlayBySound end");
			return null;
		}

		@Override
		public void onPostExecute(Void v){
			if(ivBroadScreen != null)
				screenDecoder.getBitmap(ivBroadScreen);

			_seekBar.setEnabled(true);

			// initImageView hides the placeholder and rebinds the broadcast view on the next
			// layout.
			initImageView();

			SB_DLog.d(TAG, "restoreChat draw ui thread");
			chatListAdapter = null;

			chatListAdapter = new ChatListAdapter(context, chatMessageList, customData.chatListAdapterCustomData);
			chatListView.setAdapter(chatListAdapter);

			chatListView.setSelection(chatListAdapter.getCount() - 1);

			bNavigateFinish = true;
		}

		/**
		 * Chat messages are replayed from the start of the queue up to the sound tick. The return
		 * value is the last keyframe index before the tick, or 0 when there is none; 0 makes the
		 * caller reset the first-frame state.
		 */
		int restoreChat(int soundTick){
			int index = 0;

			// A new list, so the one the visible adapter shows is not changed off the UI thread;
			// onPostExecute gives the new one its adapter.
			chatMessageList = new ArrayList<>();
			chatMessageQueue.moveFirstToIndex();

			int targetChatType = FrameInfo.TYPE_CHAT;
			int targetVodType = FrameInfo.TYPE_SCREEN_KEYFRAME;
			ChatMessageUnit message;

			SB_DLog.d(TAG, "restoreChat start");
			FrameInfo frame;
			// frameList is in file order, so the last key frame below the tick is the one kept,
			// and every chat entry below the tick pulls one message.
			for (int i=0; i<frameList.size(); i++){
				frame = frameList.get(i);

				if(frame._tick<soundTick){
					if(frame._type==targetChatType){
						message = chatMessageQueue.pollMessage();
						chatMessageList.add(message);
					}else if(frame._type==targetVodType){
						index = i;
					}
				}
			}

			return index;
		}

		void restoreScreenByForwardKeyFrame(int startIndex, int navigateTime){
			// currentFrameListIndex moves with each written entry, so the sound callbacks continue
			// from the rebuilt position.
			currentFrameListIndex = startIndex;

			SB_DLog.d(TAG, "restoreScreen start ");
			FrameInfo frame;
			for (int i=startIndex; i<frameList.size(); i++){
				frame = frameList.get(i);

				// Screen data from the keyframe to just before the target tick is written straight
				// to the decoder so the picture is rebuilt before playback resumes. Chat entries are
				// skipped because restoreChat already handled them.
				if(frame._tick>=navigateTime){
					break;
				}else if(frame._type != FrameInfo.TYPE_CHAT){
					AddScreenBufferToScreenPlayer(frame._filePointer, true);
					currentFrameListIndex = i;
				}
			}

			SB_DLog.d(TAG, "restoreScreen StartIndex : "+startIndex+"end Index : "+currentFrameListIndex);

			SB_DLog.d(TAG, "restoreScreen endTick : "+navigateTime);
		}
	}

	/**
	 * Called when the quit dialog closes: finishes the viewer and drops the SoundPlayer and
	 * activity references.
	 */
	@Override
	public void ActionWhenDialogDismiss(){
		act.finishViewer();
		soundPlayer = null;
		act = null;
	}

	/**
	 * The close button of a quit dialog: a full stop with view release, after which the list is
	 * cleared.
	 */
	@Override
	public void ActionCloseButtonTouched(){
		stopPlaying(false, new Runnable() {
			@Override
			public void run() {
				vodList.clear();
				sendActivityEnd();
			}
		});
	}

	@Override
	public void ActionCancelButtonTouched(){
	}

	/**
	 * Exit is allowed only once playback has stopped and the decoder reports no work in progress.
	 */
	@Override
	public boolean CheckExitCondition(){
		return !running.get() && !screenDecoder.getWorkIn();
	}

	/**
	 * One index entry: the file offset of a packet header, its tick and its kind. Entries are
	 * appended in file order, which AddScreenBufferAndChat and VodNavigator rely on.
	 */
	private class FrameInfo {
		static final byte TYPE_CHAT = 0x00; // 0
		static final byte TYPE_SCREEN = 0x01; // 1
		static final byte TYPE_SCREEN_KEYFRAME = 0x03; //3
		static final byte TYPE_SCREEN_SCREEN = 0x05; //5
		static final byte TYPE_SCREEN_SPLIT = 0x09; //9
		Long _filePointer;
		int _tick;
		byte _type;

		FrameInfo(Long per, int t, byte type) {
			_filePointer = per;
			_tick = t;
			_type = type;
		}
	}

}
