package com.veltazo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.ChatListAdapter;
import com.chat.ChatMessageUnit;
import com.gardadex.FBRemoteConfigManager;
import com.gardadex.ServerInfo;
import com.gallaVik.MediaHeader;
import com.gallaVik.SafePacketReader;
import com.gallaVik.ScreenDecoder;
import com.galnoTor.SoundPlayer;
import com.solvonix.LoginRequest;
import com.solvonix.PacketType;
import com.solvonix.SendMessage;
import com.solvonix.packet.BroadIpAddr;
import com.solvonix.packet.ChatDInfo;
import com.solvonix.packet.ChatHeader;
import com.solvonix.packet.ChatLogout;
import com.solvonix.packet.ChatPacket;
import com.solvonix.packet.CommonUser;
import com.solvonix.packet.GetPacketSize;
import com.solvonix.packet.HeartBeat;
import com.solvonix.packet.RoomInfo;
import com.solvonix.packet.RyuSocket;
import com.solvonix.packet.SearchChatRoom;
import com.solvonix.packet.TimeData;
import com.solvonix.packet.UserInfo;
import com.utility.AlertDialogHelper;
import com.utility.ByteArrayUtil;
import com.utility.CheckInternetConnection;
import com.utility.MuteSwitch;
import com.utility.NotificationHelper;
import com.utility.SB_DLog;
import com.utility.SafeDelayDialog;
import com.utility.ScreenMatrixContoller;
import com.utility.ThreadSafer;
import com.utility.TypeConverter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements SafeDelayDialog.Commander so every dialog it opens can report a close, a dismiss or
 * an exit check back here. initLiveViewerAndConnectToLoginD must run before any listener, thread
 * or layout handler in this class is used.
 */
@SuppressLint("LongLogTag")
public class LiveViewer implements SafeDelayDialog.Commander {

    private final String TAG = "LiveViewer";

    /**
     * 방송 하나를 담당하는 객체.
     */
    private ViewerActivity act;
    private Context context;
    private ProgressDialog progressDialog;

    /**
     * Read again from remote config on each init; connectToLoginD takes the login server address
     * and port from it, and getChatHistory takes the history URL prefix.
     */
    private ServerInfo serverInfo;

    // class
    private ChatHeader chatHeader = new ChatHeader();
    private ChatDInfo chatDInfo = new ChatDInfo();
    private UserInfo userInfo = new UserInfo();
    private RoomInfo roomInfo = new RoomInfo();
    private GetPacketSize getPacketSize = new GetPacketSize();
    private HeartBeat heartBeat = new HeartBeat();
    private TimeData timeData = new TimeData();
    private BroadIpAddr broadIpAddr = new BroadIpAddr();
    private SearchChatRoom searchChatRoom = new SearchChatRoom();
    private ChatPacket chatPacket = new ChatPacket();
    private RyuSocket ryuSocket = new RyuSocket();
    private LoginRequest loginRequest = new LoginRequest();
    private ByteArrayUtil byteArrayUtil = new ByteArrayUtil();

    /**
     * Passed into every request this class builds (login, room entry, broadcast IP, chat
     * heartbeat, chat message and logout); nothing here changes it, so each one carries 1.
     */
    private int clientSeq = 1;

    private ViewerActivity.CustomData customData;
    private ViewerActivity.ViewerInfo viewerInfo;

    /**
     * Each value is used both as the connect timeout and as the socket read timeout, so a chat
     * socket that gets no packet for 20 s, or a media socket idle for 5 s, raises a read timeout
     * in its listener, and the listener starts a reconnect.
     */
    private final int LOGIND_SOCKET_TIMEOUT = 13000;
    private final int CHAT_SOCKET_TIMEOUT = 20000;
    private final int MEDIA_SOCKET_TIMEOUT = 5000;

    private Socket chatSocket = null;
    private Socket mediaSocket = null;

    /**
     * Built once by CreateConnectionCommand and handed to TryConnectSocket.execute whenever a
     * listener sees its socket drop; init creates them before it starts the login thread, so they
     * exist before any listener can need them.
     */
    private TryConnectSocket.ConnectionCommand connectionCommand_media = null;
    private TryConnectSocket.ConnectionCommand connectionCommand_chat = null;

    /**
     * Keys that name the two reconnect jobs for TryConnectSocket; closeMediaSocket also locks and
     * unlocks the media key around closing the media socket.
     */
    private final String TRY_CONNECT_MEDIA = "TRY_CONNECT_MEDIA";
    private final String TRY_CONNECT_CHAT = "TRY_CONNECT_CHAT";

    /**
     * mediaThreadRunning is the loop flag of the media reader and media heartbeat threads:
     * closeMediaSocket and stopPlaying clear it, and startBroadLoop and the media command's
     * createNewProcess set it again. mediaPacketReceived gates the heartbeat: createNewProcess
     * clears it before starting the threads and ListenForMedia sets it once it holds the stream.
     */
    private boolean mediaThreadRunning = true;
    private boolean mediaPacketReceived = true;

    private ImageView ivBroadScreen = null;

    /**
     * new Handler() binds to the looper of the thread that builds LiveViewer, so chat lines posted
     * from the listener thread are added to the list on that thread.
     */
    private final Handler weakRefHandler = new Handler();

    private SoundPlayer soundPlayer = null;
    private ScreenDecoder screenDecoder;
    private ScreenMatrixContoller screenMatrixContoller;

    /**
     * Holds the pending panel-hide countdown; visiblePanel, togglePanel and OpenChatLayout cancel
     * it through cancelCountDown_HidePanel before the panel state changes.
     */
    private CountDownTimer m_Timer = null;
    private final int WAIT_DISAPPEAR = 10000; // 10초면 사라진다.

    /**
     * chatMessageList backs the adapter: init creates it, history and live chat fill it, and
     * stopPlaying clears it and sets it to null. bAutoBottomRefreshMode is true while the last
     * rows are in view, and ChatListInvalidate then jumps to the newest line instead of only
     * redrawing.
     */
    private ArrayList<ChatMessageUnit> chatMessageList;
    private ListView chatListView;
    private ChatListAdapter chatListAdapter = null;
    private boolean bAutoBottomRefreshMode = true;

    private boolean bEnableAdminChatFont = false;

    /**
     * Both are meant to be set through their setters before init: alignScreen is given to the
     * matrix controller when init creates it and is read again by initOnAirImageView, and
     * bScreenFitting is read on every screen size change.
     */
    private boolean bScreenFitting = true;
    private ScreenMatrixContoller.ALIGN alignScreen = ScreenMatrixContoller.ALIGN.CENTER;

    /**
     * While paused, openAlertDialog_ServerDisconnected also posts a system notification, so a
     * disconnect is seen even with the viewer in the background.
     */
    public void setAcitivtyPause(boolean pause) {
        this.bActivityPause = pause;
    }

    private boolean bActivityPause = false;
    /**
     * running stays true until stopPlaying; the chat loop, the sound callback, ChatListInvalidate
     * and CheckExitCondition all read it. chatMode is true while chat fills the screen, and the
     * touch handler toggles the panel only when it is false. bChatHide records that the user hid
     * chat, so BackToScreen hides it again.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    private AtomicBoolean chatMode = new AtomicBoolean(false);
    private boolean bChatHide = false;

    /**
     * b_chat is the right to send chat: room entry sets it from room info, SET_CHAT_ENABLE and
     * SET_CHAT_DISABLE change it, and sendMessage refuses while it is false. sessionKey keeps its
     * initial value and goes into every request.
     */
    private Boolean b_chat = false;
    private String sessionKey = "none";

    /**
     * isCloseButtonTouched is set when the user quits through a dialog; every error path checks
     * it, so no new dialog or stop runs after that choice. bConnectedToServer makes a second init
     * call return at once, and stopPlaying clears it so the retry dialog can run init again.
     */
    private boolean isCloseButtonTouched = false;
    private boolean bConnectedToServer = false;

    /**
     * Only stores its arguments; the activity doubles as the Context. No view, player or network
     * work happens until initLiveViewerAndConnectToLoginD.
     */
    public LiveViewer(ViewerActivity act, ViewerActivity.CustomData customData,
                      ViewerActivity.ViewerInfo viewerInfo) {
        super();
        this.act = act;
        this.context = act;
        this.customData = customData;
        this.viewerInfo = viewerInfo;
    }

    /**
     * Sets up views, players and the two reconnect commands on the calling thread, then does all
     * network work on a daemon thread. The order matters: the matrix controller must exist before
     * the touch listener that calls it, and players and commands must exist before the login
     * thread reaches startBroadLoop. bConnectedToServer is set as soon as the thread starts, not
     * when login succeeds; a failed login goes through stopPlaying, which clears it again.
     */
    public void initLiveViewerAndConnectToLoginD(ProgressDialog progressDialog) {
        SB_DLog.d(TAG, "initLiveViewerAndConnectTOLoginD");

        // 이미 접속이 되어 있으면 스킵되어야함.
        if (bConnectedToServer) {
            SB_DLog.e(TAG, "liveViewer is already connected to server. skip function call");
            return;
        }
        // Resets per-session state for a retry: the placeholder image is the default until room
        // info says the screen is available, and a former close choice or hidden chat is
        // forgotten.
        bReadyToOnAir = true;
        isCloseButtonTouched = false;
        bChatHide = false;
        this.progressDialog = progressDialog;

        progressDialog.setMessage("방송에 접속하는 중입니다...");
        this.progressDialog.show();
        // A fresh list and queue each time, because stopPlaying sets the list to null when a
        // session ends.
        chatMessageList = new ArrayList<>();
        queueChatMsg = new LinkedList<>();

        ivBroadScreen = (ImageView) this.act.findViewById(customData.resid_ivBroadScreen);
        screenMatrixContoller = new ScreenMatrixContoller(ivBroadScreen);
        screenMatrixContoller.setAlign(alignScreen);

        // serverInfo 받아 오기
        serverInfo = FBRemoteConfigManager.call().getServerInfo();

        initButtons();
        initRoomname();
        initChatListAdapter();
        // Sets the normal chat height and starts the 10 s countdown that hides the top panel.
        BackToScreen();

        this.act.findViewById(customData.resid_touchEventView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When the matrix controller reports the touch as handled and chat is not
                // full-screen, the touch toggles the top panel and is consumed; every other touch
                // returns false so the views below still get it.
                if (screenMatrixContoller.onTouch(view, motionEvent)) {
                    // 채팅모드 변수로도 판단하도록 백테합
                    if (chatMode.get() == false) {
                        togglePanel();
                        return true;
                    }
                }
                return false;
            }
        });

        CreateConnectionCommand();
        initPlayers();

        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // connectToLoginD also logs in to the chat server and fills broadIpAddr, and only
                // a true result leads to the media connect. The media socket is opened directly
                // here, not through connectionCommand_media, so no zero byte is written at this
                // point; the heartbeat thread sends its bytes once the reader is up. History
                // downloads before startBroadLoop, so it is already in the list before the chat
                // listener adds live lines.
                if (connectToLoginD()) {
                    try {
                        mediaSocket = new Socket();
                        SocketAddress socketAddress = new InetSocketAddress(broadIpAddr.mediaIp, broadIpAddr.port);
                        mediaSocket.setSoTimeout(MEDIA_SOCKET_TIMEOUT);
                        mediaSocket.connect(socketAddress, MEDIA_SOCKET_TIMEOUT);

                        getChatHistory(customData.seeChatHistoryLog);
                        startBroadLoop();

                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        openAlertDialog_ServerDisconnected("미디어 서버 접속에 실패했습니다");
                    } catch (IOException e) {
                        e.printStackTrace();
                        String errMessage = "미디어 서버 접속에 실패했습니다";
                        // A refused connection gets the fixed message; any other error shows only
                        // the last 30 characters of its text, for example characters 20 to 49 of a
                        // 50-character message.
                        if (e.getMessage().contains("ECONNREFUSED") == false) {
                            errMessage = e.getMessage().substring(Math.max(0, e.getMessage().length() - 30));
                        }
                        openAlertDialog_ServerDisconnected(errMessage);
                    }// end try - catch
                }// end if
            }
        });
        loginThread.setDaemon(true);
        loginThread.start();
        bConnectedToServer = true;
    }

    /**
     * The big-chat button switches between OpenChatLayout and BackToScreen by chatMode, and its
     * label then names the mode it would switch to next. The chat-visible button toggles the chat
     * box and shows the top panel again with a fresh countdown.
     */
    private void initButtons() {
        // header initialize
        final Button btnShowBigChat = (Button) act.findViewById(customData.resid_btnShowBigChat);
        btnShowBigChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatMode.get()) {
                    BackToScreen();
                    btnShowBigChat.setText("채팅모드");
                } else {
                    OpenChatLayout();
                    btnShowBigChat.setText("방송모드");
                }
            }
        });
        final Button btnChatVisible = (Button) act.findViewById(customData.resid_btnChatVisible);
        btnChatVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TouchChatHideButton();
                visiblePanel();
            }
        });
        // chat layout initialize
        final Button btnSendMessage = (Button) act.findViewById(customData.resid_btnSendMessage);
        // 방문객 채팅 금지 설정인 경우 별도 리스너 사용
        if (customData.disableGuestChat && viewerInfo.isGuest) {
            // For a guest in a room that forbids guest chat, the host's listener replaces
            // sendMessage, so this class sends nothing for that button.
            btnSendMessage.setOnClickListener(customData.listenerSendChat);
        } else {
            btnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
        }
    }

    /**
     * Binds the adapter to the list view, scrolls to the last row, and registers the scroll and
     * touch listeners that decide whether new lines are added at once or queued.
     */
    void initChatListAdapter() {
        chatListView = (ListView) act.findViewById(customData.resid_lvChatListView);

        chatListAdapter = new ChatListAdapter(context, chatMessageList, customData.chatListAdapterCustomData);

        chatListView.setAdapter(chatListAdapter);
        chatListView.setSelection(chatListAdapter.getCount() - 1);
        SetListenerForCheckScrolling(chatListView);
    }

    /**
     * TryConnectSocket invokes these callbacks when a listener reports a dropped socket; this
     * method only supplies them. Both share this instance's sockets and flags, so they must be
     * built before any listener thread starts.
     */
    private void CreateConnectionCommand() {
        connectionCommand_media = new TryConnectSocket.ConnectionCommand() {
            final String TAG = "ConnectionCommand_media";

            @Override
            public boolean tryConnectSocket() {
                // Opens a new media socket to the stored media address and writes a single 0 byte,
                // the same one-byte message the heartbeat sends; it returns true only when both
                // steps succeed. The field is replaced here, so threads started later by
                // createNewProcess read the new socket.
                boolean answer = false;
                try {
                    mediaSocket = new Socket();
                    SocketAddress socketAddress = new InetSocketAddress(broadIpAddr.mediaIp, broadIpAddr.port);
                    mediaSocket.setSoTimeout(MEDIA_SOCKET_TIMEOUT);
                    mediaSocket.connect(socketAddress, MEDIA_SOCKET_TIMEOUT);

                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    DataOutputStream das = new DataOutputStream(bao);
                    das.write(0);
                    mediaSocket.getOutputStream().write(bao.toByteArray());
                    answer = true;
                } catch (ConnectException e) {
                    SB_DLog.w("tryConnectSocket", e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SB_DLog.d(TAG, "tryConnectSocket result :" + answer);
                return answer;
            }

            @Override
            public void preReleaseOldProcess() {
                SB_DLog.d(TAG, "preReleaseOldProcess call start");
                // Closes the media side only while its threads still run; after a phone-call mute,
                // closeMediaSocket has already cleared the flag, so nothing is closed twice.
                if (mediaThreadRunning) {
                    closeMediaSocket();
                }
                SB_DLog.d(TAG, "preReleaseOldProcess call end");
            }

            @Override
            public void createNewProcess() {
                // The flag must be true before the threads start or their loops end at once;
                // mediaPacketReceived is cleared so the new heartbeat waits until the new reader
                // holds the stream. The players paused by closeMediaSocket are then resumed.
                mediaThreadRunning = true;
                mediaPacketReceived = false;

                try {
                    SB_DLog.d(TAG, "createNewProcess call start");
                    MediaServerHeartBeat msh = new MediaServerHeartBeat();
                    msh.setDaemon(true);
                    msh.start();

                    ListenForMedia lfw = new ListenForMedia();
                    lfw.setDaemon(true);
                    lfw.start();

                    soundPlayer.Resume();
                    screenDecoder.resume();
                    SB_DLog.d(TAG, "createNewProcess call end");
                } catch (Exception e) {
                    e.printStackTrace();
                    openAlertDialog_ServerDisconnected("미디어 서버 접속에 실패했습니다");
                }// end try - catch
            }

            @Override
            public void tryFailedProcess() {
                SB_DLog.d(TAG, "tryFailedProcess call start");
                openAlertDialog_ServerDisconnected("미디어 서버 접속에 실패했습니다");
                SB_DLog.d(TAG, "tryFailedProcess call end");
            }
        };//end connectionCommand_media - ConnectionCommand

        connectionCommand_chat = new TryConnectSocket.ConnectionCommand() {
            final String TAG = "ConnectionCommand_chat";

            @Override
            public boolean tryConnectSocket() {
                // A chat reconnect repeats the whole login through the login server, so room info,
                // chat permission and broadIpAddr are refreshed too; connectToLoginD reports its
                // own failures through a dialog.
                boolean answer = connectToLoginD();
                SB_DLog.d(TAG, "tryConnectSocket result :" + answer);
                return answer;
            }

            @Override
            public void preReleaseOldProcess() {
                SB_DLog.d(TAG, "preReleaseOldProcess call start");
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(act, "채팅서버에 재접속 중입니다...", Toast.LENGTH_SHORT).show();
                    }
                });
                SB_DLog.d(TAG, "preReleaseOldProcess call end");
            }

            @Override
            public void createNewProcess() {
                SB_DLog.d(TAG, "createNewProcess call start");
                TryConnectSocket.turnOn();

                ListenForTraffic lft = new ListenForTraffic();
                lft.setDaemon(true);
                lft.start();

                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(act, "채팅서버 재접속 성공", Toast.LENGTH_SHORT).show();
                    }
                });
                SB_DLog.d(TAG, "createNewProcess call end");
            }


            @Override
            public void tryFailedProcess() {
                SB_DLog.d(TAG, "tryFailedProcess call start");
                openAlertDialog_ServerDisconnected("채팅 서버와 연결이 끊어졌습니다.");
                SB_DLog.d(TAG, "tryFailedProcess call end");
            }
        };//end connectionCommand_chat - ConnectionCommand
    }

    /**
     * The sound player is built only when absent; stopPlaying sets it to null, so a retry builds a
     * new one. The screen decoder is built on every call. Decoder events forward a new frame size
     * to the matrix controller on the UI thread and pass a keyframe width to the activity's
     * hardware acceleration check.
     */
    private void initPlayers() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
            soundPlayer.setEvent(eventSoundPlayer);
        }
        screenDecoder = ScreenDecoder.create(new ScreenDecoder.Event() {
            @Override
            public void resourceSizeChanged(final int width, final int height) {
                SB_DLog.d(TAG, "resourceSizeChanged - " + width + " / " + height);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        screenMatrixContoller.resourceSizeChanged(width, height, bScreenFitting);
                    }// end run
                });// end runOnUiThread
            }

            @Override
            public void receiveKeyFrame(int width, int height) {
                SB_DLog.d(TAG, "receive keyframe width: " + width);
                act.checkHardWareAccel(width);
            }
        });
    }

    /**
     * Read when init creates the matrix controller and again when the placeholder is placed, so a
     * later call only affects later placements.
     */
    public void setAlignScreen(ScreenMatrixContoller.ALIGN align) {
        this.alignScreen = align;
    }

    public void setScreenFittingToFirstRun(boolean enable) {
        this.bScreenFitting = enable;
    }

    /**
     * Waits for the next layout pass, when view sizes are known; the listener removes itself, so
     * it runs once per call, and the posted requestLayout makes sure such a pass happens. It then
     * hides the placeholder and points the decoder output and matrix controller at the live image
     * view.
     */
    private void initImageView() {
        final FrameLayout layout = (FrameLayout) act.findViewById(customData.resid_flImageViewFrameLayout);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The listener removal method was renamed in API 16; older platforms need the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                layout.setBackgroundColor(Color.WHITE);

                mOnAirImageView = (ImageView) act.findViewById(customData.resid_ivOnAirImageView);
                mOnAirImageView.setVisibility(View.INVISIBLE);

                ivBroadScreen = (ImageView) act.findViewById(customData.resid_ivBroadScreen);

                screenMatrixContoller.setImageView(ivBroadScreen);
                screenDecoder.getBitmap(ivBroadScreen);

                // When screenSizeChanged returns false the matrix is still rebuilt, so the current
                // image is placed again even without a size change.
                if (screenMatrixContoller.screenSizeChanged(ivBroadScreen.getWidth(),
                        ivBroadScreen.getHeight(), bScreenFitting) == false) {
                    screenMatrixContoller.updateImageMatrix();
                }
                SB_DLog.d(TAG, "GlobalLayout called");
            }// end onGlobalLayout
        });

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.requestLayout();
            }
        });
    }

    /**
     * Sets the small chat box to 33 % of the display height in portrait and 38 % in landscape; for
     * example 1920 px tall in portrait gives (int)(1920 × 0.33) = 633 px, and 1080 px in landscape
     * gives 410 px.
     */
    private void initMiniChatViewHeight() {

        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screeHeight = dm.heightPixels;
        // 현재 방향이 세로
        float rate = 0.33f;

        Configuration config = act.getResources().getConfiguration();
        // 현재 방향이 가로
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rate = 0.38f;
        }
        int miniChatHeight = (int) (screeHeight * rate);

        View vChatView = act.findViewById(customData.resid_vChatContainer);
        ViewGroup.LayoutParams params = vChatView.getLayoutParams();
        params.height = miniChatHeight;
        vChatView.setLayoutParams(params);
        //스마트폰 채팅창 투명도(앞 2자리)
        vChatView.setBackgroundColor(Color.parseColor("#70000000"));
        vChatView.requestLayout();

        View vTopPanel = act.findViewById(customData.resid_llTopPanel);
        //스마트폰 닫기 버튼 밑의 background(앞 2자리)
        vTopPanel.setBackgroundColor(Color.parseColor("#7F000000"));
        vTopPanel.requestLayout();
    }

    /**
     * 채팅모드할 때 채팅창의 높이를 바꿔줍니다.
     */
    private void expandMiniChatViewHeight() {

        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screeHeight = dm.heightPixels;


        View vTopPanel = act.findViewById(customData.resid_llTopPanel);
        View vChatView = act.findViewById(customData.resid_vChatContainer);
        int topPanelHeight = screeHeight - vTopPanel.getHeight() - getStatusBarHeight(context);
        ViewGroup.LayoutParams params = vChatView.getLayoutParams();
        params.height = topPanelHeight;
        vChatView.setLayoutParams(params);
        //스마트폰 채팅창 투명도(앞 2자리)
        vChatView.setBackgroundColor(Color.parseColor("#ED888888"));
        View vtPanel = act.findViewById(customData.resid_llTopPanel);
        //스마트폰 닫기 버튼 밑의 background(앞 2자리)
        vtPanel.setBackgroundColor(Color.parseColor("#FF666666"));
    }

    /**
     * Uses the platform's status_bar_height dimension when it exists; otherwise it falls back to
     * 24 dp on API 23 and above or 25 dp before, times density and rounded up, for example 24 ×
     * 2.625 = 63 px.
     */
    public static int getStatusBarHeight(Context c) {
        Resources res = c.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) return res.getDimensionPixelSize(resourceId);
        return (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25) * res.getDisplayMetrics().density);
    }

    /**
     * mOnAirImageView shows the placeholder, bitmapOnAir is the cached placeholder bitmap, and
     * bReadyToOnAir true means the placeholder is shown instead of live video.
     */
    private ImageView mOnAirImageView = null;
    private Bitmap bitmapOnAir = null;
    private boolean bReadyToOnAir = false;

    //  방송화면이 중지되었을 경우 처리. bScreenFitting (예:화면크기에 맞게 확대해서 보이기) 상관없이 이미지 전체를 보여줌
    private void initOnAirImageView() {

        // Like initImageView it runs once at the next layout pass: it clears and hides the live
        // image, shows the placeholder view, and scales the placeholder bitmap to fit whole inside
        // that view.
        final FrameLayout layout = (FrameLayout) act.findViewById(customData.resid_flImageViewFrameLayout);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                ivBroadScreen = (ImageView) act.findViewById(customData.resid_ivBroadScreen);
                if (ivBroadScreen != null) {
                    ivBroadScreen.setImageResource(0);
                    ivBroadScreen.setVisibility(View.INVISIBLE);
                }

                // bmp
                mOnAirImageView = (ImageView) act.findViewById(customData.resid_ivOnAirImageView);
                if (mOnAirImageView != null) {
                    mOnAirImageView.setVisibility(View.VISIBLE);
                    mOnAirImageView.setScaleType(ImageView.ScaleType.MATRIX);

                    DisplayMetrics dm = new DisplayMetrics();
                    act.getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // The cached bitmap is reused only while its width equals the display width,
                    // as a text bitmap built for the same display has; otherwise a new one is
                    // built.
                    boolean needToCreate = true;
                    if (bitmapOnAir != null) {
                        if (bitmapOnAir.getWidth() == dm.widthPixels) {
                            needToCreate = false;
                        }
                    }

                    BitmapFactory.Options opt = new BitmapFactory.Options();

                    if (needToCreate) {
                        Bitmap tmpBmp = bitmapOnAir;
                        if (customData.useOnAirImage) {
                            bitmapOnAir = BitmapFactory.decodeResource(act.getResources(),
                                    customData.resid_drwPrepareToOnAir, opt);
                        } else {
                            // Here createTextBitmap gets 400 as its height and 60 as its font
                            // size. The bitmap width is always the screen width, not 400; the
                            // scale below is taken from the bitmap itself.
                            opt.outWidth = 400;
                            opt.outHeight = 60;
                            bitmapOnAir = createTextBitmap(opt.outWidth, opt.outHeight, customData.prepareToOnAir);
                        }
                        // The old bitmap is recycled only after the view holds the new one, so the
                        // view never draws a recycled bitmap.
                        mOnAirImageView.setImageBitmap(bitmapOnAir);
                        if (tmpBmp != null) {
                            tmpBmp.recycle();
                        }
                    }
                    // 이미지뷰의 폭에 맞게 사이즈 조정
                    float[] values = new float[9];
                    // Starting from the view's current matrix keeps every entry not set below,
                    // such as the vertical offset when alignScreen is neither CENTER nor TOP.
                    Matrix matrix = mOnAirImageView.getImageMatrix();
                    matrix.getValues(values);

                    final float viewWidth = mOnAirImageView.getWidth();
                    // The size of the bitmap shown, new or reused.
                    final float bmpWidth = bitmapOnAir.getWidth();

                    final float viewHeight = mOnAirImageView.getHeight();
                    final float bmpHeight = bitmapOnAir.getHeight();

                    // Takes the smaller of the two ratios so the whole bitmap fits; for example a
                    // 1080 × 600 view and a 1080 × 400 bitmap give scaleW 1 and scaleH 1.5, so
                    // scale 1, a horizontal offset of 0 and, for CENTER, a vertical offset of (600
                    // − 400) / 2 = 100.
                    float scale = 1.0f;

                    float scaleW = viewWidth / bmpWidth;
                    float scaleH = viewHeight / bmpHeight;
                    if (scaleW < scaleH) {
                        scale = scaleW;
                    } else {
                        scale = scaleH;
                    }

                    // 화면에 들어가게 비율 맞추기
                    values[Matrix.MSCALE_X] = scale;
                    values[Matrix.MSCALE_Y] = scale;

                    // X축 중앙 배치
                    float newWidth = bmpWidth * scale;
                    float comWidth = viewWidth - newWidth;
                    values[Matrix.MTRANS_X] = comWidth / 2;
                    // Y축 배치
                    if (alignScreen == ScreenMatrixContoller.ALIGN.CENTER) {
                        float newHeight = bmpHeight * scale;
                        float comHeight = viewHeight - newHeight;
                        values[Matrix.MTRANS_Y] = comHeight / 2;
                    } else if (alignScreen == ScreenMatrixContoller.ALIGN.TOP) {
                        values[Matrix.MTRANS_Y] = 0;
                    }

                    matrix.setValues(values);
                    mOnAirImageView.setImageMatrix(matrix);
                    mOnAirImageView.requestLayout();
                    SB_DLog.d(TAG, "mat size: " + values[Matrix.MPERSP_0] + " / " + values[Matrix.MPERSP_1]);
                    SB_DLog.d(TAG, "mat position: " + values[Matrix.MTRANS_X] + " / " + values[Matrix.MTRANS_Y]);
                    SB_DLog.d(TAG, "mat scale: " + values[Matrix.MSCALE_X] + " / " + values[Matrix.MSCALE_Y]);
                }// if

                SB_DLog.d(TAG, "GlobalLayout called");
            }// end onGlobalLayout
        });

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.requestLayout();
            }
        });
    }

    /**
     * The bitmap is as wide as the display, white and in RGB_565. The text size is fontSize times
     * the display width over 1920 in landscape or over 1080 in portrait, and fontSize unscaled for
     * any other orientation; for example 60 on a 720 px portrait display gives 40 px, and 60 on
     * 1280 px landscape also gives 40 px.
     */
    private Bitmap createTextBitmap(final int height, int fontSize, String text) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newbmp.eraseColor(android.graphics.Color.WHITE);
        Canvas c = new Canvas(newbmp);

        Paint p = new Paint();
        Configuration config = act.getResources().getConfiguration();
        int landNum = 1920;
        int portNum = 1080;
        // 방향별 기준 폭에 맞춰 글자 크기를 조정
        float baseScale = 1.0f;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            baseScale = (float) dm.widthPixels / landNum;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            baseScale = (float) dm.widthPixels / portNum;
        }
        float scale = baseScale;
        p.setTextSize(fontSize * scale);
        p.setColor(android.graphics.Color.BLACK);
        p.setTextAlign(Paint.Align.CENTER);
        drawMutiLineTextByCenter(c, p, width, height, fontSize * scale, text);

        return newbmp;
    }

    private void drawMutiLineTextByCenter(Canvas canvas, Paint paint, float cx, float cy, float h,
                                          String text) {
        // cx and cy are the full width and height, so drawing starts at the middle; the first
        // baseline moves up half a line per extra line. For example height 400, line height 40 and
        // three lines give baselines 160, 200 and 240.
        float y = cy / 2;
        float x = cx / 2;
        String[] lines = text.split("\n");
        y -= (h / 2) * (lines.length - 1);
        for (String line : lines) {
            canvas.drawText(line, x, y, paint);
            y += h;
        }
    }

    /**
     * Picks the placeholder or the live view by bReadyToOnAir; both branches only register a
     * layout listener and request a layout, so this is called from the chat thread as well.
     */
    private void initImageViewByCheckOnAir() {
        if (bReadyToOnAir) {
            initOnAirImageView();
        } else {
            initImageView();
        }
    }

    /**
     * Every chat-protocol packet starts with this fixed header, and the header's total length
     * includes it, so a body is total − 216 bytes; for example a total of 300 leaves an 84-byte
     * body.
     */
    private final int CHAT_HEADER_SIZE = 216;

    /**
     * Does one request and reply on a short-lived socket: it sends the broadcast code, user, site
     * and password, then reads a 216-byte header and the body it announces. A connect-OK reply is
     * parsed and the method returns whatever connectToChatD returns; other replies open a
     * forced-quit dialog and return false. Each exception ends in
     * openAlertDialog_ServerDisconnected. It runs on the login thread and again on each chat
     * reconnect.
     */
    private boolean connectToLoginD() {

        try {
            Socket loginD = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(serverInfo.serverAddress, serverInfo.serverPort);
            loginD.setSoTimeout(LOGIND_SOCKET_TIMEOUT);
            loginD.connect(socketAddress, LOGIND_SOCKET_TIMEOUT);
            SB_DLog.d(TAG, "connect socket : LoginD(" + serverInfo.serverAddress + ":" + serverInfo.serverPort + ")");

            SB_DLog.d(TAG, "loginD_Request : " + viewerInfo.broadCode + "/" +
                    viewerInfo.userId + "/" + viewerInfo.siteNo);

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream das = loginRequest.initialRequest(bao, viewerInfo.broadCode,
                    sessionKey, viewerInfo.userId, clientSeq, viewerInfo.siteNo, viewerInfo.authPassword);
            loginD.getOutputStream().write(bao.toByteArray());

            // The request bytes were already taken from bao; flushing and closing here act on the
            // in-memory stream only.
            das.flush();
            das.close();

            BufferedInputStream dis = new BufferedInputStream(loginD.getInputStream());
            byte[] headerByte = SafePacketReader.readToBytes(dis, CHAT_HEADER_SIZE);
            if (headerByte == null) {
                throw new Exception("readToByte return null");
            }

            int bodySize = chatHeader.getTotalLength(headerByte) - CHAT_HEADER_SIZE;
            int bodyType = chatHeader.getBodyType(headerByte);

            byte[] body = SafePacketReader.readToBytes(dis, bodySize);
            if (body == null) {
                throw new Exception("readToByte return null");
            }

            SB_DLog.d(TAG, "LoginD BodyType : " + bodyType);

            // The reply is fully read into body, so the socket can be closed before parsing.
            loginD.close();
            // CHAT_D_CONNECT_OK carries three blocks back to back: chat-server info, user info,
            // then room info. They are sliced at offsets 0, chatInfoSize, and chatInfoSize +
            // userInfoSize.
            if (bodyType == PacketType.CHAT_D_CONNECT_OK) {
                SB_DLog.d("success", "connected to login D");

                chatDInfo.setChatDInfo(ByteArrayUtil.getData(body, 0, getPacketSize.chatInfoSize));

                userInfo.setUserInfo(ByteArrayUtil.getData(body, getPacketSize.chatInfoSize, getPacketSize.userInfoSize));
                roomInfo.setRoomInfo(ByteArrayUtil.getData(body, getPacketSize.chatInfoSize + getPacketSize.userInfoSize, getPacketSize.roomInfoSize));

                // userInfoArray에서 닉네임과 아이디를 분류해서 채팅에 표시할 수 있게 한다.
                userInfo.setUserNick(userInfo.userInfoArray);
                userInfo.setUserId(userInfo.userInfoArray);

                SB_DLog.d(TAG, "LoginD userId : " + userInfo.userId);
                SB_DLog.d(TAG, "LoginD userNick : " + new String(userInfo.userNick));
                return connectToChatD();
            } else if (bodyType == PacketType.GETIN_CHAT_ROOM_FAIL) {
                // room not found

                String errReason = searchChatRoom.getReturnMsg(body);

                // The progress dialog goes away either way; the forced-quit dialog and stop are
                // skipped when the user already chose to close. The method then falls through to
                // return false.
                progressDialog.dismiss();
                if (isCloseButtonTouched == false) {
                    new SafeDelayDialog().ShowForceQuitDialog(act, LiveViewer.this, errReason.trim());
                    stopPlaying();
                }
            } else {
                SB_DLog.d("login d", "login failed " + bodyType);
                String errReason = "접속 실패 (" + bodyType + ")";
                progressDialog.dismiss();

                if (isCloseButtonTouched == false) {
                    new SafeDelayDialog().ShowForceQuitDialog(act, LiveViewer.this, errReason);
                    stopPlaying();
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            openAlertDialog_ServerDisconnected("로그인 서버 접속에 실패했습니다\n(시간 초과)");
        } catch (SocketException e) {
            e.printStackTrace();
            String errMessage = e.getMessage();
            if (errMessage.contains("ECONNREFUSED")) {
                errMessage = "로그인 서버 접속에 실패했습니다\n(connection refused)";
            } else {
                errMessage = errMessage.substring(Math.max(0, errMessage.length() - 30));
            }
            openAlertDialog_ServerDisconnected(errMessage);
        } catch (Exception e) {
            e.printStackTrace();
            openAlertDialog_ServerDisconnected(e.getMessage());
        }

        return false;
    }

    /**
     * Opaque ARGB colour used for notice lines that addNoticeMessageToChat puts into chat.
     */
    int noticeColor = Color.argb(0xff, 0xff, 0x69, 0x10);

    /**
     * Runs three exchanges on the chat socket, and that socket stays open afterwards for
     * ListenForTraffic: a login that must be answered with COMMAND_ACK, a room entry answered by
     * CREATE_CHAT_ROOM or GETIN_CHAT_ROOM_FAIL, and a broadcast address request whose
     * RES_BROAD_IPADDR answer fills broadIpAddr. Any other answer throws and ends in the
     * disconnect dialog.
     */
    private boolean connectToChatD() {
        try {
            SB_DLog.d(TAG, "connectToChatD");
            chatSocket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(chatDInfo.chadDemonIp, chatDInfo.chat_d_port);
            chatSocket.setSoTimeout(CHAT_SOCKET_TIMEOUT);
            chatSocket.connect(socketAddress, CHAT_SOCKET_TIMEOUT);

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream das = loginRequest.loginRequest(bao, sessionKey, userInfo.userId,
                    userInfo.userNick, userInfo.userInfoArray, clientSeq);

            OutputStream os = chatSocket.getOutputStream();
            os.write(bao.toByteArray());
            SB_DLog.d(TAG, "connectToChatD - requestLogin");

            das.flush();
            das.close();
            //채팅방에 들어가는 코드
            BufferedInputStream in = new BufferedInputStream(chatSocket.getInputStream());
            byte[] header = SafePacketReader.readToBytes(in, CHAT_HEADER_SIZE);

            if (header == null) {
                throw new Exception("readToByte return null");
            }
            int totalLength = chatHeader.getTotalLength(header);
            byte[] data = SafePacketReader.readToBytes(in, totalLength - CHAT_HEADER_SIZE);
            // The first reply's type is read from the first four bytes of its body, unlike later
            // replies, which take the header's body-type field.
            int bodyType = TypeConverter.byteToInt(ByteArrayUtil.getData(data, 0, 4));
            SB_DLog.d(TAG, "body type : " + bodyType);
            //connect success
            if (bodyType == PacketType.COMMAND_ACK) {
                bao = new ByteArrayOutputStream();
                das = loginRequest.requestRoomEnter(bao, sessionKey, userInfo.userId,
                        userInfo.userNick, userInfo.userInfoArray, roomInfo.roomInfoArray, clientSeq);
                os.write(bao.toByteArray());
                SB_DLog.d(TAG, "connectToChatD - request roomenter");

                das.flush();
                das.close();
                header = SafePacketReader.readToBytes(in, CHAT_HEADER_SIZE);

                if (header == null) {
                    throw new Exception("readToByte return null");
                }
                totalLength = chatHeader.getTotalLength(header) - CHAT_HEADER_SIZE;
                bodyType = chatHeader.getBodyType(header);
                SB_DLog.d(TAG, Integer.toString(bodyType));
                // GETIN_CHAT_ROOM_FAIL means the room was not found. The server's message is shown
                // in a forced-quit dialog, and false is returned.
                if (bodyType == PacketType.GETIN_CHAT_ROOM_FAIL) {
                    data = SafePacketReader.readToBytes(in, totalLength);
                    if (data == null) {
                        throw new Exception("readToByte return null");
                    }

                    String errReason = searchChatRoom.getReturnMsg(data);

                    progressDialog.dismiss();
                    if (isCloseButtonTouched == false) {
                        new SafeDelayDialog().ShowForceQuitDialog(act, LiveViewer.this, errReason.trim());
                        stopPlaying();
                    }
                }
                //enter_room_success
                else if (bodyType == PacketType.CREATE_CHAT_ROOM) {
                    //decoding room data
                    data = SafePacketReader.readToBytes(in, totalLength);
                    if (data == null) {
                        throw new Exception("readToByte return null");
                    }

                    ThreadSafer.sleep(300);

                    // The first roomInfoSize bytes of the reply replace the room info from the
                    // login server; a shorter reply makes the copy throw, which the catch below
                    // turns into the disconnect dialog.
                    byte[] dataTemp = new byte[getPacketSize.roomInfoSize];
                    System.arraycopy(data, 0, dataTemp, 0, getPacketSize.roomInfoSize);
                    roomInfo.setRoomInfo(dataTemp);

                    SB_DLog.d(TAG, "ChatD userNick : " + new String(userInfo.userNick));

                    // 유저의 채팅 가능 여부를 확인합니다.
                    b_chat = roomInfo.getChatAvailable();
                    SB_DLog.d(TAG, "chat available : " + (b_chat ? "yes" : "no"));

                    // 유저의 방송화면 송출 가능 여부를 확인합니다. (전송 되는 값은 bScreenAvailable 이고,
                    // 따라서 boolean 값을 반전시켜 주어야 합니다.)
                    bReadyToOnAir = !roomInfo.getScreenAvailable();
                    SB_DLog.d(TAG, "bReadyToOnAir  : " + (bReadyToOnAir ? "yes" : "no"));

                    initImageViewByCheckOnAir();

                    bao = new ByteArrayOutputStream();
                    das = loginRequest.requestBroadIp(bao, viewerInfo.broadCode, sessionKey,
                            userInfo.userId, userInfo.userNick, clientSeq);
                    os.write(bao.toByteArray());
                    das.flush();
                    das.close();

                    // 응답이 오지 않을 때 무한정 대기하지 않도록 10초 타임아웃을 둔다.
                    final int broadIPTimeout = 10000; // ms
                    final long startTime = System.currentTimeMillis();

                    SB_DLog.e(TAG, "while logic start: ready to PacketType.RES_BROAD_IPADDR");
                    bodyType = 0;
                    totalLength = 0;
                    // After the broadcast-IP request, this loop drops every packet until body type
                    // RES_BROAD_IPADDR arrives. The first pass skips 0 bytes because totalLength
                    // starts at 0.
                    while (bodyType != PacketType.RES_BROAD_IPADDR) {

                        // The deadline is checked only at the top of each pass, so one blocked
                        // header read can still wait up to the 20 s socket read timeout.
                        if (System.currentTimeMillis() - startTime > broadIPTimeout) {
                            throw new Exception("방송주소(미디어) 수신 실패. (timeout)");
                        }

                        SB_DLog.e(TAG, "CREATE_CHAT_ROOM: ready for PacketType.RES_BROAD_IPADDR"
                                + " time = " + (System.currentTimeMillis() - startTime) + "ms");

                        //skip body
                        SafePacketReader.skipBytes(in, totalLength);
                        //read header
                        header = SafePacketReader.readToBytes(in, CHAT_HEADER_SIZE);
                        if (header == null) {
                            throw new Exception("readToByte return null");
                        }
                        totalLength = chatHeader.getTotalLength(header) - CHAT_HEADER_SIZE;
                        bodyType = chatHeader.getBodyType(header);
                        SB_DLog.d(TAG, "chatd(create_chat_room) bodyType : " + Integer.toString(bodyType));
                    }
                    SB_DLog.e(TAG, "while logic stop: receive PacketType.RES_BROAD_IPADDR"
                            + " = " + (System.currentTimeMillis() - startTime) + "ms");

                    data = SafePacketReader.readToBytes(in, totalLength);
                    if (data == null) {
                        throw new Exception("readToByte return null");
                    }

                    // 여기서 미디어 서버 주소를 가져옴.
                    broadIpAddr.setBroadcastInfo(ByteArrayUtil.getData(data, 0, getPacketSize.broadIpAddrSize));
                    //need connect socket initializing;
                    TryConnectSocket.turnOn();
                    return true;
                } else {
                    // Any other answer to the room entry is a failed connect, as below.
                    throw new Exception("접속 실패 (" + bodyType + ")");
                }
            } else {
                // An answer other than COMMAND_ACK to the login: the catch below closes the session
                // and offers to retry.
                throw new Exception("접속 실패 (" + bodyType + ")");
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            openAlertDialog_ServerDisconnected("채팅 서버 접속에 실패했습니다\n(시간 초과)");
        } catch (SocketException e) {
            e.printStackTrace();
            String errMessage = e.getMessage();
            if (errMessage.contains("ECONNREFUSED")) {
                errMessage = "채팅 서버 접속에 실패했습니다\n(connection refused)";
            } else {
                errMessage = errMessage.substring(Math.max(0, errMessage.length() - 30));
            }
            openAlertDialog_ServerDisconnected(errMessage);
        } catch (Exception e) {
            e.printStackTrace();
            openAlertDialog_ServerDisconnected(e.getMessage());
        }
        return false;
    }

    //===============start the ListenBroadLoop=====================//
    private void startBroadLoop() {
        TryConnectSocket.turnOn();
        screenDecoder.resume();
        soundPlayer.setEvent(eventSoundPlayer);
        soundPlayer.Start();
        running.set(true);

        // chat port listening start
        mediaThreadRunning = true;
        ListenForTraffic lft = new ListenForTraffic();
        lft.setDaemon(true);
        lft.start();

        // heartbeat send by other thread
        MediaServerHeartBeat msh = new MediaServerHeartBeat();
        msh.setDaemon(true);
        msh.start();

        // ListenForMedia thread
        ListenForMedia lfm = new ListenForMedia();
        lfm.setDaemon(true);
        lfm.start();

        progressDialog.dismiss();
    }

    //===============get chat history data from server===============//
    private void getChatHistory(final boolean showLog) {
        try {
            String strURL = serverInfo.chatHistoryFormat + viewerInfo.broadCode + ".log";
            SB_DLog.d("chat history url", strURL);
            URL url = new URL(strURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(3000);
            conn.setDoOutput(true);
            // Reading a header field opens the connection; a reply without Content-Length, such as
            // a chunked one, is skipped, as is a length that is not a number or is negative.
            String header = conn.getHeaderField("Content-Length");
            if (header == null) {
                SB_DLog.w("LiveViewer", "not exist chatHistory file");
                return;
            }
            int len;
            try {
                len = Integer.parseInt(header.trim());
            } catch (NumberFormatException e) {
                SB_DLog.w("LiveViewer", "invalid chatHistory length : " + header);
                return;
            }
            if (len < 0) {
                SB_DLog.w("LiveViewer", "invalid chatHistory length : " + header);
                return;
            }
            int readLen = 0;
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream historyBuffer = new ByteArrayOutputStream();
            // One buffer sized to a single record serves both loops; each download read asks for
            // at most one record and never more than the bytes still announced.
            byte[] record = new byte[chatPacket.getSize()];
            while (readLen < len) {
                try {
                    int cnt = is.read(record, 0, Math.min(record.length, len - readLen));
                    if (cnt <= 0) {
                        break;
                    }
                    historyBuffer.write(record, 0, cnt);
                    readLen += cnt;
                } catch (IOException e) {
                    // A stalled server (read timeout) ends the download too.
                    e.printStackTrace();
                    break;
                }
            }
            byte[] history = historyBuffer.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(history);
            SB_DLog.d("chat packet", "chat packet size : " + history.length);
            while (true) {
                try {
                    // Records are parsed one buffer at a time. A final partial record, as a cut-off
                    // download leaves, is dropped.
                    int cnt = bis.read(record);
                    if (cnt < record.length) {
                        break;
                    }
                    String msg = chatPacket.getChatMessageHistory(record);
                    String userNick = chatPacket.getUserNickHistory(record);
                    String time = chatPacket.getChatTimeHistory(record);
                    String userId = chatPacket.getUserIdHistory(record);
                    @SuppressWarnings("unused")
                    boolean isMaster = chatPacket.getMasterHistory(record);

                    int color = chatPacket.getFontColorHistory(record);
                    // Black text is shown as white, the same rule the live chat listener applies.
                    if (color == Color.BLACK) {
                        color = Color.WHITE;
                    }

                    boolean isBold = chatPacket.getFontBoldHistory(record);

                    // The notice sender name in the log is shown under the host's notice label, as
                    // with live notices.
                    if (userNick.equals("PANEL_NOTICE_MESSAGE"))
                        userNick = customData.panel_notice_message;

                    if (showLog)
                        SB_DLog.d("LiveViewer", String.format("chatHistory: %s(%s) / %s \n%s", userNick, userId, time, msg));

                    ChatMessageUnit newChat = new ChatMessageUnit(time, userNick, msg, color, isBold);
                    chatMessageList.add(newChat);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            bis.close();
            is.close();
            conn.disconnect();

            if (chatMessageList.size() < 1) {// 목록이 비어 있으면 빈 메시지 하나를 넣음
                ChatMessageUnit newChat = new ChatMessageUnit(" ", " ", " ", -1, false);
                chatMessageList.add(newChat);
            }
            // The adapter is rebuilt when stopPlaying has dropped it and is rebound on the UI
            // thread, then the list jumps to the last row.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatListAdapter == null) {
                        chatListAdapter = new ChatListAdapter(context, chatMessageList, customData.chatListAdapterCustomData);
                    }
                    chatListView.setAdapter(chatListAdapter);
                    chatListView.setSelection(chatListAdapter.getCount() - 1);
                }// end run
            });// end runOnUiThread

        } catch (FileNotFoundException e) {
            SB_DLog.d(TAG, "getHistory file not found- " + e.getMessage());
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(act, "채팅 히스토리 파일이 없습니다.", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException | IllegalStateException e) {
            SB_DLog.d(TAG, "getHistory Error- " + e.getMessage());
        }// end try - catch
    }

    /**
     * 공지 메시지를 강제로 채팅창에 추가합니다.
     */
    public void addNoticeMessageToChat(String notice) {
        addChatMsg_SafetyFromScrollError(new ChatMessageUnit("", "[ 알림 ]", notice, noticeColor, true));
    }

    //===============chatD offLine alertdialog==========//
    private void openAlertDialog_ServerDisconnected(String reason) {
        if (isCloseButtonTouched == false) {
            stopPlaying();


            if (bActivityPause) {
                NotificationHelper.notificate_AlertingBackgroundActivity(act,
                        customData.appName, reason, customData.resid_icon, customData.resid_lollipopIcon, ViewerActivity.class);
            }

            new SafeDelayDialog().ShowRetryConnectAndQuitDialog(act, LiveViewer.this, reason,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (CheckInternetConnection.isMobileDataConnected(act)) {
                                new SafeDelayDialog().ShowRunnableQuitDialog(act, LiveViewer.this,
                                        "모바일 데이터로 시청하실 경우 데이터 요금이 부과될 수 있습니다.\n연결하시겠습니까?", new Runnable() {
                                            @Override
                                            public void run() {
                                                initLiveViewerAndConnectToLoginD(progressDialog);
                                            }// end run
                                        }// end Runnable
                                );// end ShowRunnableQuitDialog
                            } else {
                                initLiveViewerAndConnectToLoginD(progressDialog);
                            }
                        }// end run
                    }, new Runnable() {
                        @Override
                        public void run() {
                            new SafeDelayDialog().ShowForceQuitDialog(act, LiveViewer.this, "네트워크에 연결 할 수 없습니다");
                        }// end run
                    }
            );// end showRetryConnectAndQuitDialog
        }// end if
    }// end openAlertDialog_ServerDisconnected

    /**
     * 미디어 소켓을 닫고 재생을 멈춘다.
     */
    private void closeMediaSocket() {
        SB_DLog.d(TAG, "closeMediaSocket");

        mediaThreadRunning = false;
        if (soundPlayer != null) {
            soundPlayer.Pause();
        }
        if (screenDecoder != null) {
            screenDecoder.pause();
            screenDecoder.clearBuffer();
        }
        TryConnectSocket.lockExecute(TRY_CONNECT_MEDIA);
        try {
            if (mediaSocket != null && mediaSocket.isConnected()) {
                mediaSocket.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        ThreadSafer.sleep(500);
        TryConnectSocket.unlockExecute(TRY_CONNECT_MEDIA);
        if (soundPlayer != null) {
            soundPlayer.clearBuffer();
        }
    }

    /**
     * 패널 토글(숨김 / 보임)을 제어하는 함수들의 집합.
     */

    private void visiblePanel() {

        SB_DLog.d(TAG, "visiblePanel()");
        cancelCountDown_HidePanel();
        LinearLayout container = (LinearLayout) act.findViewById(customData.resid_llTopPanel);
        container.setVisibility(View.VISIBLE);
        countDown_HidePanel();
    }

    /**
     * A visible panel is hidden with no countdown pending; a hidden one is shown and hides itself
     * again after 10 s.
     */
    public void togglePanel() {

        SB_DLog.d(TAG, "togglePanel()");
        cancelCountDown_HidePanel();
        LinearLayout container = (LinearLayout) act.findViewById(customData.resid_llTopPanel);
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            countDown_HidePanel();
        }
    }

    private void countDown_HidePanel() {
        m_Timer = new CountDownTimer(WAIT_DISAPPEAR, 1000) {
            @Override
            public void onTick(long arg0) {

            }

            @Override
            public void onFinish() {
                // act becomes null after the exit dialog closes, so a countdown finishing later
                // throws here, and the catch absorbs it.
                try {
                    LinearLayout container = (LinearLayout) act.findViewById(customData.resid_llTopPanel);
                    container.setVisibility(View.GONE);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        }.start();
    }

    private void cancelCountDown_HidePanel() {
        if (m_Timer != null) m_Timer.cancel();

        m_Timer = null;
    }

    /**
     * 재생을 멈추고 리소스를 정리한 뒤 로그아웃한다.
     */
    private void stopPlaying() {

        TryConnectSocket.shutdown();
        cancelCountDown_HidePanel();
        running.set(false);
        mediaThreadRunning = false;

        neutralizeForMemoryLeak();

        logout();

        bConnectedToServer = false;
    }

    /**
     * Detaches the scroll listener, neutralizes the adapter, and clears and nulls the list so late
     * chat is dropped; the sound player is stopped and nulled, and the decoder is released but its
     * reference kept, because CheckExitCondition and onDestroy still call it.
     */
    private void neutralizeForMemoryLeak() {
        if (chatListView != null) {
            chatListView.setOnScrollListener(null);
            chatListView = null;
        }
        if (chatListAdapter != null) {
            chatListAdapter.neutralize();
            chatListAdapter = null;
        }
        if (chatMessageList != null) {
            chatMessageList.clear();
        }
        chatMessageList = null;
        if (soundPlayer != null) {
            soundPlayer.Stop();
        }
        soundPlayer = null;
        if (screenDecoder != null) {
            screenDecoder.release();
        }
    }

    /**
     * Hands the current sockets and identity to a background task, so the socket writes and closes
     * run off the calling thread.
     */
    private void logout() {
        SB_DLog.d(TAG + ":logout", "logout function call");
        new SendLogoutPacketAndCloseSocketTask(chatSocket, mediaSocket, sessionKey,
                userInfo.userId, userInfo.userNick, clientSeq).execute();
    }

    /**
     * Length is measured in EUC-KR bytes and must be 1 to 200; Hangul takes two bytes each, so 100
     * Korean characters (200 bytes) pass and 101 (202 bytes) do not, while 200 ASCII characters
     * pass. The send runs as an AsyncTask and the box is cleared at once, whatever the outcome of
     * the send.
     */
    private void sendMessage() {
        SB_DLog.d("button", "chat send button pressed");

        if (b_chat) {
            EditText messageBox = (EditText) act.findViewById(customData.resid_edtMessage);
            String message = messageBox.getText().toString();

            try {
                if (message.getBytes("euc-kr").length < 1) {
                    Toast.makeText(act, "채팅창에 내용을 입력해 주세요", Toast.LENGTH_LONG)
                            .show();
                } else if (message.getBytes("euc-kr").length > 200) {
                    Toast.makeText(act, "영문 200글자 한글 100글자까지만 입력해주세요",
                            Toast.LENGTH_LONG).show();
                } else {
                    new MessageSendThread(chatSocket, roomInfo, sessionKey,
                            userInfo.userId, userInfo.userNick, clientSeq)
                            .execute(message);
                    messageBox.setText("");

                }// end if - else
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }//end try - catch
        } else {
            AlertDialogHelper.openSimpleAlert(act, "채팅 권한이 없습니다.");
        }// end if - else
    }// end sendMessage

    private void initRoomname() {

        final TextView chiefTextView = (TextView) act.findViewById(customData.resid_tvRoomName);
        chiefTextView.setText(viewerInfo.titleName);
        chiefTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    chiefTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    chiefTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // textView를 좌우로 돌리기
                chiefTextView.setSelected(true);
            }// end onGlobalLayout
        });
    }

    //===============openChatLayout=========================//
    private void OpenChatLayout() {
        SB_DLog.d("ButtonClick", "btnChat");
        chatMode.set(true);
        cancelCountDown_HidePanel();
        expandMiniChatViewHeight();
        Button btnChatVisible = (Button) act.findViewById(customData.resid_btnChatVisible);
        btnChatVisible.setVisibility(View.INVISIBLE);
        LinearLayout chatContainer = (LinearLayout) act.findViewById(customData.resid_vChatContainer);
        chatContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the small chat height, hides chat again when the user had hidden it, and restarts
     * the hide countdown.
     */
    private void BackToScreen() {
        chatMode.set(false);
        Button btnChatVisible = (Button) act.findViewById(customData.resid_btnChatVisible);
        btnChatVisible.setVisibility(View.VISIBLE);
        initMiniChatViewHeight();
        if (bChatHide) {
            hideChatPanel();
        }
        countDown_HidePanel();
    }

    /**
     * Toggles the chat box, hiding the keyboard when the box goes away, and sets the button label
     * to the action it would do next.
     */
    private void TouchChatHideButton() {
        LinearLayout chatContainer = (LinearLayout) act.findViewById(customData.resid_vChatContainer);
        Button btnChatVisible = (Button) act.findViewById(customData.resid_btnChatVisible);
        if (chatContainer.getVisibility() == View.VISIBLE) {
            // 채팅창을 숨길 때 키보드도 내림
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(chatContainer.getWindowToken(), 0);
            chatContainer.setVisibility(View.INVISIBLE);
            btnChatVisible.setText("보이기");
            bChatHide = true;
        } else {
            chatContainer.setVisibility(View.VISIBLE);
            btnChatVisible.setText("숨기기");
            bChatHide = false;
        }
        chatContainer.requestLayout();
    }

    private void hideChatPanel() {
        LinearLayout chatContainer = (LinearLayout) act.findViewById(customData.resid_vChatContainer);
        chatContainer.setVisibility(View.INVISIBLE);
        Button btnChatVisible = (Button) act.findViewById(customData.resid_btnChatVisible);
        btnChatVisible.setText("보이기");
        chatContainer.requestLayout();
    }

    // 관리자 채팅색 처리코드
    private static class MessageSendThread extends AsyncTask<String, Void, Void> {
        int iAdminChatColor;
        boolean bEnableAdminChatFont = false;
        private SendMessage sendMessage = new SendMessage();

        Socket chatSocket;
        RoomInfo roomInfo;
        String sessionKey;
        String userId;
        byte[] userNick;
        int clientSeq;

        MessageSendThread(final Socket chatSocket, final RoomInfo roomInfo, final String sessionKey,
                          final String userId, final byte[] userNick, final int clientSeq) {

            this.chatSocket = chatSocket;
            this.roomInfo = roomInfo;
            this.sessionKey = sessionKey;
            this.userId = userId;
            this.userNick = userNick;
            this.clientSeq = clientSeq;
        }

        @Override
        protected Void doInBackground(String... message) {
            // Only the first string passed to execute is sent.
            String text = message[0];
            final int roomNumber = roomInfo.getRoomNumber();
            int color = 0;
            if (bEnableAdminChatFont == true)
                color = iAdminChatColor;
            boolean enableColor = bEnableAdminChatFont;
            SB_DLog.d("sending chat", "userNick : " + new String(userNick) + "room number : " + roomNumber
                    + " message : " + text + " color: " + color);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                sendMessage.createMessage(baos, roomNumber, clientSeq, sessionKey, userId, userNick,
                        text, color, enableColor);
                OutputStream os = chatSocket.getOutputStream();
                os.write(baos.toByteArray());
                baos.flush();
                baos.close();

                SB_DLog.d("chat packet size", "chat packet size : " + baos.toByteArray().length);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Static for the same reason as MessageSendThread. It writes the logout packet and waits 500
     * ms before closing the chat socket, then closes the media socket; a failed write still leads
     * to both closes. Setting the fields to null affects only this task's copies.
     */
    private static class SendLogoutPacketAndCloseSocketTask extends AsyncTask<Void, Void, Void> {
        final String TAG = "SendLogoutPacketAndCloseSocketTask";

        private ChatLogout chatLogout = new ChatLogout();

        Socket chatSocket;
        Socket mediaSocket;
        String sessionKey;
        String userId;
        byte[] userNick;
        int clientSeq;

        SendLogoutPacketAndCloseSocketTask(Socket chatSocket, Socket mediaSocket, String sessionKey,
                                           String userId, byte[] userNick, int clientSeq) {

            this.chatSocket = chatSocket;
            this.mediaSocket = mediaSocket;
            this.sessionKey = sessionKey;
            this.userId = userId;
            this.userNick = userNick;
            this.clientSeq = clientSeq;
        }//end constructor

        @Override
        protected Void doInBackground(Void... params) {
            if (chatSocket != null) {
                try {
                    // 패킷보내기
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    chatLogout.ChatLogout(baos, sessionKey, userId, userNick, clientSeq);
                    OutputStream os = chatSocket.getOutputStream();
                    os.write(baos.toByteArray());
                    baos.flush();
                    baos.close();
                    SB_DLog.d(TAG, "logout packet send");
                    ThreadSafer.sleep(500);
                } catch (Exception e) {
                    SB_DLog.e(TAG, "socketWrite part failed\n");
                    e.printStackTrace();
                }

                try {
                    chatSocket.close();
                    chatSocket = null;
                } catch (Exception e) {
                    SB_DLog.e(TAG, "chatSocket close failed\n");
                    e.printStackTrace();
                }
            }// end if;
            if (mediaSocket != null) {
                try {
                    mediaSocket.close();
                    mediaSocket = null;
                } catch (Exception e) {
                    SB_DLog.e(TAG, "mediaSocketCloseFailed\n");
                    e.printStackTrace();
                }
            }//end if
            return null;
        }// doInBackground()
    }// end SendLogoutPacketAndCloseSocketTask

    /**
     * Reads header then body in a loop while running and acts on each body type. The thread ends
     * on the first exception: socket errors with one of the listed texts, and read timeouts, start
     * a chat reconnect, whose createNewProcess starts a new listener; a SocketException with any
     * other text ends it silently, and anything else opens the disconnect dialog.
     */
    private class ListenForTraffic extends Thread implements Runnable {

        final String TAG = "ListenForTraffic";

        @SuppressLint("SimpleDateFormat")
        public void run() {
            int bodyType;
            int bodySize;
            try {
                InputStream in = chatSocket.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
                while (running.get()) {
                    byte[] header = SafePacketReader.readToBytes(bufferedInputStream, CHAT_HEADER_SIZE);

                    if (header == null) {
                        throw new Exception("readToByte return null");
                    }
                    bodySize = chatHeader.getTotalLength(header) - CHAT_HEADER_SIZE;
                    bodyType = chatHeader.getBodyType(header);
                    SB_DLog.d(TAG, "chatPacket bodyType: " + Integer.toString(bodyType));

                    byte[] body = SafePacketReader.readToBytes(bufferedInputStream, bodySize);

                    if (body == null) {
                        throw new Exception("readToByte return null");
                    }
                    switch (bodyType) {
                        case PacketType.CHAT_BODY: {
                            // A new adapter is built over the current list if the old one has been
                            // dropped; black text becomes white, and the notice sender name is
                            // replaced by the host's notice label.
                            if (chatListAdapter == null)
                                chatListAdapter = new ChatListAdapter(context, chatMessageList, customData.chatListAdapterCustomData);

                            String message;
                            String time;
                            String userNick;
                            boolean isMaster;
                            boolean isBold;
                            int color;

                            message = chatPacket.getChatMessage(body);
                            time = chatPacket.getChatTime(body);
                            userNick = chatPacket.getUserNick(body);
                            isMaster = chatPacket.getMaster(body);
                            color = chatPacket.getFontColor(body);
                            if (color == Color.BLACK) {
                                color = Color.WHITE;
                            }
                            isBold = chatPacket.getFontBold(body);

                            /* 공지사항 채팅패킷은 유저닉네임 자리에 "PANEL_NOTICE_MESSAGE" 가 들어옴 */
                            SB_DLog.d(TAG, "master : " + String.valueOf(isMaster) + " / time : " + time + " / nick : " + userNick + " / message : " + message);

                            if (userNick.equals("PANEL_NOTICE_MESSAGE"))
                                userNick = customData.panel_notice_message;

                            ChatMessageUnit newChat = new ChatMessageUnit(time, userNick, message, color, isBold);
                            addChatMsg_SafetyFromScrollError(newChat);
                            break;
                        }
                        // The chat heartbeat is driven by the server: the time data received is
                        // sent straight back in a heartbeat reply, written from this thread.
                        case PacketType.HEART_BIT_CLI: {
                            SB_DLog.d(TAG, "heart beat received");

                            timeData.setTimeData(ByteArrayUtil.getData(body, 0, getPacketSize.heartBeatSize));

                            ByteArrayOutputStream bao = new ByteArrayOutputStream();
                            DataOutputStream das = heartBeat.sendHeartBeat(bao, sessionKey, userInfo.userId, userInfo.userNick,
                                    timeData.timeDataArray, clientSeq);
                            chatSocket.getOutputStream().write(bao.toByteArray());

                            das.flush();
                            das.close();

                            break;
                        }
                        case PacketType.CHAT_BAN_USER: {
                            if (isCloseButtonTouched == false) {
                                stopPlaying();
                                new SafeDelayDialog().ShowForceQuitDialog(act, LiveViewer.this, "강제퇴장 당하였습니다.\n방이 새로 만들어질 때까지 입장하실 수 없습니다.");
                            }
                            break;
                        }
                        // This message clears bReadyToOnAir, so the live video view is rebuilt in
                        // place of the on-air placeholder image. BROAD_PANEL_HIDE below does the
                        // reverse.
                        case PacketType.BROAD_PANEL_SHOW: {
                            SB_DLog.d(TAG, "Chat BROAD_PANEL_HIDE");
                            bReadyToOnAir = false;
                            initImageViewByCheckOnAir();

                            break;
                        }
                        case PacketType.BROAD_PANEL_HIDE: {
                            SB_DLog.d(TAG, "Chat BROAD_PANEL_HIDE");
                            bReadyToOnAir = true;
                            initImageViewByCheckOnAir();
                            break;
                        }
                        // An address reply arriving after login means the media address changed;
                        // the disconnect dialog stops playing, and its retry logs in again and
                        // fetches the new address.
                        case PacketType.RES_BROAD_IPADDR: {
                            openAlertDialog_ServerDisconnected("방송 서버 주소가 변경되었습니다");
                            break;
                        }
                        // Unlike BROAD_PANEL_HIDE this calls initOnAirImageView directly, so the
                        // placeholder is shown at once.
                        case PacketType.MASTER_DISCONNECT: {
                            SB_DLog.d(TAG, Integer.toString(bodyType) + ": MASTER_DISCONNECT");
                            bReadyToOnAir = true;
                            initOnAirImageView();
                            break;
                        }
                        case PacketType.CHAT_VOICE_MIC_OFF:
                            SB_DLog.d(TAG, Integer.toString(bodyType) + ": CHAT_VOICE_MIC_OFF - broad finish");
                            if (isCloseButtonTouched == false) {
                                stopPlaying();
                                new SafeDelayDialog().ShowForceQuitDialog(act, LiveViewer.this, "방송이 종료되었습니다.");
                            }
                            break;
                        case PacketType.NOTIFY_LOGIN_OTHER:
                            if (isCloseButtonTouched == false) {
                                stopPlaying();
                                new SafeDelayDialog()
                                        .ShowForceQuitDialog(act, LiveViewer.this, "다른 곳에서 같은 아이디로 로그인 하였습니다.");
                            }
                            break;
                        case PacketType.SET_CHAT_ENABLE:
                            CommonUser chatUserData = new CommonUser();
                            // An empty userId addresses the whole room and a matching userId this
                            // user; only those two cases change b_chat, and any other user only
                            // gets a notice line.
                            if (chatUserData.parse(body) == true) {
                                // userId 가 있는 경우에만, 해당 유저의 채팅 활성화 패킷입니다.
                                if (chatUserData.userId.isEmpty()) {
                                    addNoticeMessageToChat("방 전체에 채팅이 허용 되었습니다");
                                    b_chat = true;
                                } else if (chatUserData.userId.contentEquals(userInfo.userId)) {
                                    addNoticeMessageToChat("채팅이 허용 되었습니다");
                                    b_chat = true;
                                } else {
                                    addNoticeMessageToChat(chatUserData.userNickname + " 님의 채팅이 허용 되었습니다");
                                }
                                SB_DLog.d(TAG, "SET_CHAT_ENABLE - userId : " + chatUserData.userId);
                            } else {
                                SB_DLog.e(TAG, "SET_CHAT_ENABLE - invalid body data");
                            }
                            break;
                        case PacketType.SET_CHAT_DISABLE:
                            chatUserData = new CommonUser();
                            if (chatUserData.parse(body) == true) {
                                // userId 가 있는 경우에만, 해당 유저의 채팅 비활성화 패킷입니다.
                                if (chatUserData.userId.isEmpty()) {
                                    addNoticeMessageToChat("방 전체에 채팅이 금지 되었습니다");
                                    b_chat = false;
                                } else if (chatUserData.userId.contentEquals(userInfo.userId)) {
                                    addNoticeMessageToChat("채팅이 금지 되었습니다");
                                    b_chat = false;
                                } else {
                                    addNoticeMessageToChat(chatUserData.userNickname + " 님의 채팅이 금지 되었습니다");
                                }
                                SB_DLog.d(TAG, "SET_CHAT_DISABLE - userId : " + chatUserData.userId);
                            } else {
                                SB_DLog.e(TAG, "SET_CHAT_DISABLE - invalid body data");
                            }
                            break;
                        default:
                            SB_DLog.d(TAG, "unknown packet received :" + Integer.toString(bodyType));
                    }// end switch
                }//end while
            } catch (SocketException e) {

                e.printStackTrace();
                String message = e.getMessage();
                SB_DLog.w(TAG, message);
                // Only these message texts lead to a chat reconnect; other socket errors end the
                // thread without one.
                if (message.contains("EPIPE") || message.contains("connection") || message.contains("closed")
                        || message.contains("Broken pipe") || message.contains("ETIMEDOUT")
                        || message.contains("ENETUNREACH") || message.contains("SocketTimeoutException")) {
                    TryConnectSocket.execute(act, TRY_CONNECT_CHAT, connectionCommand_chat, null);
                }
            } catch (SocketTimeoutException e) {
                SB_DLog.w(TAG, "socketTimeout");
                e.printStackTrace();
                TryConnectSocket.execute(act, TRY_CONNECT_CHAT, connectionCommand_chat, null);
            } catch (Exception e) {
                e.printStackTrace();
                openAlertDialog_ServerDisconnected("채팅 서버와 연결이 끊어졌습니다.");
            }// end try - catch
        }//end void run()
    }//end ListenForTraffic

    //===============ListenForMedia thread======================//
    private class ListenForMedia extends Thread implements Runnable {
        private final int MEDIA_HEADER_SIZE = 20;

        @SuppressLint("SimpleDateFormat")
        public void run() {
            BufferedInputStream bufferedInputStream = null;
            try {
                InputStream in = mediaSocket.getInputStream();
                bufferedInputStream = new BufferedInputStream(in);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // Set once the stream is held, which lets the media heartbeat start sending.
            mediaPacketReceived = true;

            MediaHeader mediaHeader;

            // Waits only once for 300 ms; the null checks on the player below cover it staying
            // null.
            if (soundPlayer == null) {
                // player init 을 기다리고 시작
                SB_DLog.w(TAG, "wait player init into mediaListen");
                ThreadSafer.sleep(300);
            }

            while (mediaThreadRunning) {
                try {
                    int packetLen = 0;
                    byte[] totalBytes = null;
                    // 유효한 패킷 크기를 읽을 때까지 4바이트씩 읽는다.
                    while (true) {
                        // Reads prefixes until one is in 1 to 3024000; for example 0 or 5,000,000
                        // makes it read the next four bytes, while 4096 ends the search.
                        if (packetLen > 0 && packetLen <= 3024000) {
                            break;
                        }

                        totalBytes = SafePacketReader.readToBytes(bufferedInputStream, 4);

                        if (totalBytes == null)
                            break;

                        packetLen = ryuSocket.getPacketSize(totalBytes);
                    }// end of while for total bytes check

                    DataInputStream dis = SafePacketReader.readToDIS(bufferedInputStream, MEDIA_HEADER_SIZE);

                    if (dis != null) {
                        mediaHeader = new MediaHeader(dis);

                        // A body size out of range is skipped instead of read, and the next pass
                        // searches for a valid length prefix again.
                        if (mediaHeader.bodySize <= 0 || mediaHeader.bodySize >= 3024000) {
                            SafePacketReader.skipBytes(bufferedInputStream, mediaHeader.bodySize);
                            continue;
                        }// end if

                        byte[] screenData = SafePacketReader.readToBytes(bufferedInputStream, mediaHeader.bodySize);

                        if (screenData == null)
                            break;

                        switch (mediaHeader.dataFormat) {
                            case SCREEN:
                            case SPLIT_DATA:
                            case KEYFRAME: {
                                // Both players are checked each time, because stopPlaying sets the
                                // sound player to null while this thread may still be running.
                                if (screenDecoder != null)
                                    screenDecoder.addData(mediaHeader, screenData);
                                break;
                            }
                            case VOICE: {
                                if (soundPlayer != null) {
                                    soundPlayer.AddData(screenData, mediaHeader.tick);
                                }
                                break;
                            }// end case SOUND
                            default: {
                                SB_DLog.d(TAG, "dataFormat is not screenData : " + mediaHeader.dataFormat);
                            }
                        }// end switch
                    } else {
                        break;
                    }// end if
                } catch (SocketException e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    SB_DLog.w(TAG, message);
                    if (message.contains("EPIPE") || message.contains("connection") || message.contains("Broken pipe")
                            || message.contains("ETIMEDOUT") || message.contains("ENETUNREACH")
                            || message.contains("SocketTimeoutException") || message.contains("closed")) {
                        TryConnectSocket.execute(act, TRY_CONNECT_MEDIA, connectionCommand_media, "미디어 서버에 재접속 시도 중입니다");
                        SB_DLog.d(TAG, "ListenForMedia thread SocketException");
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    TryConnectSocket.execute(act, TRY_CONNECT_MEDIA, connectionCommand_media, "미디어 서버에 재접속 시도 중입니다");
                    SB_DLog.d(TAG, "ListenForMedia thread SocketTimeoutException");
                } catch (IOException e) {
                    SB_DLog.w("ListenForMedia", "ListenForMedia while loop io exception : " + e.getMessage());
                }// end try - catch
            }// end while

            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }// end void run()
    }// end private class ListenForMedia

    //===============MediaServerHeartBeat thread=========================//
    private class MediaServerHeartBeat extends Thread implements Runnable {

        final String TAG = "MediaServerHearBeat";

        public void run() {
            while (mediaThreadRunning) {
                try {
                    if (mediaPacketReceived) {
                        //하트비트 전송
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        DataOutputStream das = new DataOutputStream(bao);
                        das.write(0);
                        mediaSocket.getOutputStream().write(bao.toByteArray());

                    } else {
                        SB_DLog.d(TAG, "MediaServerHeartBeat : a packet not received yet");
                    }

                    ThreadSafer.sleep(200);
                } catch (SocketException e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    SB_DLog.w(TAG, message);
                    if (message.contains("EPIPE") || message.contains("connection") || message.contains("Broken pipe")
                            || message.contains("ETIMEDOUT") || message.contains("ENETUNREACH")
                            || message.contains("SocketTimeoutException") || message.contains("closed")) {
                        TryConnectSocket.execute(act, TRY_CONNECT_MEDIA, connectionCommand_media, "미디어 서버에 재접속 시도 중입니다");
                        SB_DLog.d(TAG, "MediaServerHeartBeat SocketException");
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    TryConnectSocket.execute(act, TRY_CONNECT_MEDIA, connectionCommand_media, "미디어 서버에 재접속 시도 중입니다");
                    SB_DLog.d(TAG, "MediaServerHeartBeat SocketTimeoutException");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SB_DLog.d(TAG, "MediaServerHeartBeat thread end");
        }//end run
    }//end private class MediaServerHeartBeat


    /***************************************SoundPlayer**********************************************/
//***********************
// sound play callback
//***********************
    int soundCallCount = 0;
    private SoundPlayer.Event eventSoundPlayer = new SoundPlayer.Event() {
        @Override
        public void soundPeriodCallback(int len) {
            if (running.get()) {
                screenDecoder.writeScreenFromQueue(len);
                if (soundCallCount > 3) {
                    screenDecoder.getBitmap(ivBroadScreen);
                    soundCallCount = 0;
                } else {
                    soundCallCount++;
                }

            } else {
                SB_DLog.d(TAG, "viewer is stop. skip to the sound period callback");
            }

        }// end soundPeriodCallback

        @Override
        public void changePlaySpeed(float scale, int currentPeriod) {
        }

    };

    /***************************************SoundPlayer_END**********************************************/

    /***********************************ChatListUpdate******************************************/
    private boolean bIsScrolling = false;
    private boolean bListTouchBlock = false;
    private Runnable runChatUpdate = new Runnable() {
        @Override
        public void run() {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bListTouchBlock = true;
                    ChatQueueUpdate();
                    bListTouchBlock = false;
                }
            });
        }
    };

    /**
     * When scrolling stops, queued lines are added 1 s later; a new touch scroll cancels that
     * pending flush. A fling changes nothing, so the flag set by the touch scroll holds until
     * idle.
     */
    private void SetListenerForCheckScrolling(ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        SB_DLog.d("test", "idle scrolling");
                        weakRefHandler.postDelayed(runChatUpdate, 1000);
                        bIsScrolling = false;
                        break;
                    }
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        SB_DLog.d("test", "start scrolling");
                        bIsScrolling = true;
                        weakRefHandler.removeCallbacks(runChatUpdate);
                        break;
                    }
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Auto-bottom is on when the last visible row is within two of the end; for
                // example 50 rows with row 40 first and 8 visible gives 48 ≥ 48, so on.
                if (totalItemCount > 0) {
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 2) {
                        bAutoBottomRefreshMode = true;
                    } else {
                        bAutoBottomRefreshMode = false;
                    }
                }
            }// end onScroll

        });// end OnScrollListener

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return bListTouchBlock;
            }

        });// end setOnTouchListener;
    }

    private Queue<ChatMessageUnit> queueChatMsg = null;

    private void addChatMsg_SafetyFromScrollError(final ChatMessageUnit chat) {
        // The list behind the adapter changes on the UI thread only; a message that comes after
        // stopPlaying dropped the list is not shown.
        weakRefHandler.post(new Runnable() {
            @Override
            public void run() {
                if (chatMessageList == null) {
                    return;
                }
                // When not scrolling, a line is added at once and touches are blocked until
                // ChatListInvalidate clears the block; while scrolling it waits in the queue.
                if (!bIsScrolling) {
                    bListTouchBlock = true;
                    ArrayList<ChatMessageUnit> list = chatMessageList;
                    list.add(chat);
                    chatListInvalidateBySafeTimer();
                } else {
                    queueChatMsg.offer(chat);
                }// end if-else
            }
        });
    }

    /**
     * Moves every queued line into the list and refreshes once when at least one moved.
     */
    private void ChatQueueUpdate() {
        int i = 0;
        // Once stopPlaying has dropped the list, the queued messages stay where they are.
        while (chatMessageList != null && !queueChatMsg.isEmpty()) {
            if (chatMessageList != null && queueChatMsg != null) {
                chatMessageList.add(queueChatMsg.poll());
            }
            i++;
        }// end while;
        if (i > 0)
            chatListInvalidateBySafeTimer();
    }

    /**
     * At most one immediate refresh per 500 ms; inside that window each call restarts a 500 ms
     * timer, so a burst ends in one refresh. For example calls at 0, 200 and 400 ms refresh at 0,
     * then at 900 ms.
     */
    private final long MAX_CHAT_INVALIDATE_SPEED = 500;// ms;
    private long chatUpdateTime = 0;

    private void chatListInvalidateBySafeTimer() {
        SB_DLog.e(TAG, "chatListInvalidateBySafeTimer start");
        if (System.currentTimeMillis() - chatUpdateTime > MAX_CHAT_INVALIDATE_SPEED) {
            chatUpdateTime = System.currentTimeMillis();
            ChatListInvalidate();
            SB_DLog.e(TAG, "chatListInvalidateBySafeTimer ChatListInvalidate()");
        } else {
            startChatListInvalidateTimer();
        }

    }

    private CountDownTimer timerChatListInvalidate = null;

    private void cancelChatListInvalidateTimer() {
        if (timerChatListInvalidate != null) {
            try {
                timerChatListInvalidate.cancel();
            } catch (Exception e) {
                e.printStackTrace();
                timerChatListInvalidate = null;
            }
        }
    }

    private void startChatListInvalidateTimer() {
        SB_DLog.e(TAG, "startChatListInvalidateTimer");

        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelChatListInvalidateTimer();
                    SB_DLog.e(TAG, "startChatListInvalidateTimer: start CountDownTimer");
                    timerChatListInvalidate = new CountDownTimer(500, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            SB_DLog.e(TAG, "startChatListInvalidateTimer: finish CountDownTimer");
                            chatUpdateTime = System.currentTimeMillis();
                            ChatListInvalidate();
                        }
                    };
                    timerChatListInvalidate.start();
                }// end run
            });// end runOnUiThread
        } else {
            SB_DLog.e(TAG, "startChatListInvalidateTimer: act is null");
        }
    }// end startChatListInvalidateTimer

    /**
     * Does nothing once running is false. With auto-bottom on it jumps to the newest row,
     * otherwise it only redraws so the user's position holds; either way the touch block is lifted
     * here.
     */
    private void ChatListInvalidate() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (running.get()) {
                    if (bAutoBottomRefreshMode) {
                        chatListView.setSelection(chatListAdapter.getCount() - 1);
                    } else {
                        chatListAdapter.notifyDataSetInvalidated();
                    }
                    bListTouchBlock = false;// 서브쓰레드도 블록하므로 안쪽에서 처리.
                }// end if
            }
        });
    }// end ChatListInvalidate

    /*******************************ScreenViewer***********************************/

    public void onConfigurationChanged(Configuration newConfig) {
        final View vodlayout = act.findViewById(customData.resid_flImageViewFrameLayout);
        vodlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vodlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    vodlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (chatMode.get()) {
                    expandMiniChatViewHeight();
                } else {
                    initMiniChatViewHeight();
                }
                if (screenMatrixContoller.screenSizeChanged(ivBroadScreen.getWidth(),
                        ivBroadScreen.getHeight(), bScreenFitting) == false) {
                    screenMatrixContoller.updateImageMatrix();
                }
            }// end onGlobalLayout
        });
    }// end onConfigurationChanged

    /***************************************SafeDelayDialog.Commander*****************************************/
    @Override
    public void ActionCancelButtonTouched() {

    }

    /**
     * The flag is set before stopPlaying so errors raised by the closing sockets open no further
     * dialogs.
     */
    @Override
    public void ActionCloseButtonTouched() {

        // 사용자에 의한 종료 버튼 터치임.
        isCloseButtonTouched = true;
        stopPlaying();
    }//end ActionCloseButtonTouched()

    /**
     * After the viewer finishes, act is null, so later callbacks that use it, such as the hide
     * countdown, must cope with that.
     */
    @Override
    public void ActionWhenDialogDismiss() {
        act.finishViewer();
        act = null;
    }//end ActionWhenDialogDismiss()

    /**
     * The exit dialog may close only once playing has stopped and the decoder reports no work in
     * progress; stopPlaying keeps the decoder reference, so this call stays valid after a stop.
     */
    @Override
    public boolean CheckExitCondition() {
        // Dialog를 닫을 수 있는 조건.
        // 재생이 멈춰 있고 screenDecoder의 workIn 상태가 없어야 함.
        if (running.get() == false && screenDecoder.getWorkIn() == false) {
            return true;
        } else {
            return false;
        }// end if-else
    }// end CheckExitCondition
    /***************************************SafeDelayDialog.Commander_END*************************************/

    public MuteSwitch.SwitchAction getMuteAction() {
        return new MuteSwitch.SwitchAction() {

            @Override
            public void onPhoneCallMute() {
                closeMediaSocket();
            }// end onPhoneCallMute

            @Override
            public void onPhoneCallResume() {
                TryConnectSocket.execute(act, TRY_CONNECT_MEDIA, connectionCommand_media, "미디어 서버에 재접속 시도 중입니다");
            }

        };// end new
    }// end getMuteAction

    /**
     * Clears the mute action and the decoder bitmap, runs stopPlaying only when the session is
     * still running, and then drops the activity and context references.
     */
    public void onDestroy() {
        MuteSwitch.getInstance().setSwitchAction(null);
        screenDecoder.releaseBitmap();
        System.gc();

        if (running.get()) {
            SB_DLog.e(TAG, "onDestroy exception process");
            stopPlaying();
        }// end if
        act = null;
        context = null;
    }
}//end whole class
