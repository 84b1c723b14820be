/*
 * Base adapter that lists live programs and turns a tap on a row into entry to that broadcast.
 * getView fills each row from a LiveProgramDesc, using the CustomData view ids, and leaves the
 * portrait, category, on-air label and broadcast-mode branching to subclass hooks. On a finger
 * lift, all rows are blocked for one second, and broadModeCheck runs one of three actions. The
 * on-air action reads the stored user code or id. It then either enters the room, or first goes
 * through login or temporary authentication. enterRoom checks the viewer id before
 * callViewerActivity asks the activity connection to open the live viewer.
 */
package com.zalnevik.anchorlib.arrayAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnevik.anchorlib.dataDesc.LiveProgramDesc;
import com.zalnevik.anchorlib.io.SessionManager;
import com.zalnevik.anchorlib.login.UserIdWatcher;
import com.utility.AlertDialogHelper;
import com.utility.SB_DLog;

import java.io.Serializable;
import java.util.LinkedList;

public abstract class LiveListAdapterBase extends BaseAdapter {

    final String TAG = "LiveListAdapterBase";

    /**
     * Resource ids for the row layout and its views. ownSiteMarker is passed to viewer id
     * certification, and useUserCode chooses the stored user code over the user id. Instances come
     * only from createCustomData.
     */
    public static class CustomData implements Serializable {
        public int resid_layoutLiveListItem;
        public int resid_imgPortrait;
        public int resid_tvTitle;
        public int resid_tvTime;
        public int resid_tvCategory;
        public int resid_tvContent;
        public int resid_tvOnOff;
        public String ownSiteMarker;
        public boolean useUserCode = false;

        private CustomData() {
        }
    }

    public static CustomData createCustomData() {
        return new CustomData();
    }

    protected CustomData customData;
    protected IListAdpaterActivityConnection activityConnection;

    protected Activity context = null;
    protected LayoutInflater mainInflater = null;
    /**
     * Starts true, is set to false by the constructor, and is then replaced by each setList call.
     */
    protected Boolean isFree = true;


    LinkedList<LiveProgramDesc> liveProgramList;


    /**
     * A null customData only raises an alert; later view lookups read from it.
     */
    public LiveListAdapterBase(Activity context,CustomData customData,IListAdpaterActivityConnection activityConnection) {
        this.context = context;
        mainInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isFree = false;
        this.customData = customData;

        if(this.customData == null){
            AlertDialogHelper.openSimpleAlert(context,"CustomData is null");
        }

        this.activityConnection = activityConnection;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setList(LinkedList<LiveProgramDesc> list,Boolean isFree) {
        this.liveProgramList = list;
        this.isFree = isFree;
    }


    @Override
    public int getCount() {
        if (liveProgramList != null)
            return liveProgramList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return liveProgramList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The program is looked up before recycling, so the touch handler below captures this
        // position's data.
        final LiveProgramDesc data = liveProgramList.get(position);
        ViewHolder holder;
        // New rows cache their views in a ViewHolder kept as the view tag; recycled rows read it
        // back instead of searching again.
        if (v == null) {
            v = mainInflater.inflate(customData.resid_layoutLiveListItem, parent, false);
            holder = createViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final String portraitUrl = getPortraitURL(data);
        SB_DLog.d("Image URL", portraitUrl);
        setUrlDrawable(holder.ivPortrait,portraitUrl);

        String strTitle = data.getmChiefNick();
        holder.tvTitle.setText(strTitle);

        // The start date must have at least eight characters. Characters 4–5 and 6–7 form "MM/DD"
        // for a year-month-day string, so the result reads "MM/DD start~end". A shorter date
        // throws StringIndexOutOfBoundsException.
        String strTime = data.getmStartDate().substring(4, 6)
                + "/"
                + data.getmStartDate().substring(6, 8)
                + " "
                + data.getmStartTime()
                + "~"
                + data.getmEndTime();
        holder.tvTime.setText(strTime);

        String strContent = data.getmClubName();
        holder.tvContent.setText(strContent);

        String category = data.getmCategory();
        setCategory(holder.tvCategory,category);

        String broadMode = data.getmBroadMode();
        setOnOff(holder.tvOnAirState, broadMode, data.getmCharging());

        // A new listener replaces the old one on every bind, so a recycled row always acts on its
        // current program.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the one-second block is active, every touch is swallowed.
                if (bTouchBlock) {
                    SB_DLog.d(TAG, "duplicate touchBlock");
                    return true;
                }

                // Only the finger lift acts; every event returns true, so the row consumes all of
                // its touches.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    bTouchBlock = true;
                    setTouchEnableTimer();

                    final String strBroadMode = data.getmBroadMode();

                    broadModeCheck(strBroadMode, new Runnable() {

                        @Override
                        public void run() {
                            try {

                                String userCode;
                                // useUserCode picks which stored identifier is tested and
                                // forwarded.
                                if(customData.useUserCode) {
                                    userCode = UserIdWatcher.getInstance(context).getUserCode();
                                }
                                else{
                                    userCode = UserIdWatcher.getInstance(context).getUserId();
                                }
                                boolean anonyLogin = UserIdWatcher.getInstance(context).isAnonyLogin();

                                // A missing or empty value, or the placeholder "please log in"
                                // string, counts as not logged in.
                                if (
                                        userCode == null ||
                                        userCode.equals("로그인해주세요") ||
                                        userCode.length() == 0) {
                                    callLoginActivity(data);
                                } else {
                                    enterRoom(userCode, anonyLogin,data);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                            new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper.openSimpleAlert(context,"방송이 종료되었습니다.");
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper.openSimpleAlert(context,"방송 예정입니다 나중에 다시 확인해 주세요.");
                                }
                            });
                }
                return true;
            }
        });

        extraGetViewSetting(holder,data);

        return v;
    }

    /**
     * Throws when neither mobile nor Wi-Fi info exists, and returns true when only Wi-Fi info
     * exists. Otherwise it returns true only when mobile data is neither connected nor connecting,
     * so an active mobile link gives false.
     */
    public boolean checkAllowData() throws Exception {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileNetwork = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Network connectivity Check
        if (mobileNetwork == null && wifiNetwork == null) {
            throw new Exception();
        }
        if (mobileNetwork == null && wifiNetwork != null) {
            return true;
        }

        return !mobileNetwork.isConnectedOrConnecting();
    }

    /**
     * Looks views up by the CustomData ids; subclasses can override it to build a richer holder.
     */
    protected ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();

        holder.ivPortrait = (ImageView) v.findViewById(customData.resid_imgPortrait);
        holder.tvTitle = (TextView) v.findViewById(customData.resid_tvTitle);
        holder.tvTime = (TextView) v.findViewById(customData.resid_tvTime);
        holder.tvCategory = (TextView) v.findViewById(customData.resid_tvCategory);
        holder.tvContent = (TextView) v.findViewById(customData.resid_tvContent);
        holder.tvOnAirState = (TextView) v.findViewById(customData.resid_tvOnOff);

        return holder;
    }


    //자식 클래스에서 오버라이딩
    protected abstract void setOnOff(TextView onAirState,String broadMode,String strCharging);
    protected abstract String getPortraitURL(LiveProgramDesc desc);
    protected abstract void setCategory(TextView category, String str);
    protected abstract void broadModeCheck(String strBroadMode, Runnable broadingRunnable, Runnable brdCloseRunnable, Runnable readyBroadRunnable);
    protected abstract void setUrlDrawable(ImageView ivPortrait, String strUrl);

    //자식 클래스에서 오버라이딩 선택적으로...
    protected void setDefaultOnOff(TextView onAirState,String strBroadMode,String strCharging,int freeRes,int paidRes)
    {
        onAirState.setVisibility(View.VISIBLE);
        if (strBroadMode.equals("방송예정") || strBroadMode.equals("방송대기")) {
            onAirState.setBackgroundResource(paidRes);
            onAirState.setText("방송예정");
            onAirState.setTextColor(Color.BLACK);
        } else if (strBroadMode.equals("방송중")) {
            onAirState.setBackgroundResource(freeRes);

            if(strCharging.equals("무료")){
                onAirState.setText("무료 On Air");
                onAirState.setTextColor(Color.BLACK);
                onAirState.setBackgroundResource(freeRes);
            }
            else{
                onAirState.setText("유료 On Air");
                onAirState.setTextColor(Color.WHITE);
                onAirState.setBackgroundResource(paidRes);
            }
        } else {
            onAirState.setBackgroundResource(paidRes);
            onAirState.setText("방송종료");
            onAirState.setTextColor(Color.BLACK);
        }
    }

    /**
     * "On air" runs the entry action, and "ended" runs the closed-broadcast alert. Every other
     * mode, including unknown ones, is treated as upcoming.
     */
    protected void defaultBroadModeCheck(String strBroadMode,
                                         Runnable broadingRunnable, Runnable brdCloseRunnable,
                                         Runnable readyBroadRunnable) {

        if (strBroadMode.contentEquals("방송중"))
            broadingRunnable.run();
        else if (strBroadMode.contentEquals("방송종료"))
            brdCloseRunnable.run();
        else
            readyBroadRunnable.run();
    }

    /**
     * "Stocks" is shown in blue and "futures" in pink; any other category uses the default purple.
     */
    protected void setDefaultCategory(TextView category,String str){
        if (str.compareTo("주식") == 0) {
            category.setTextColor(Color.parseColor("#358fff"));
        } else if (str.compareTo("선물") == 0) {
            category.setTextColor(Color.parseColor("#fa33d6"));
        } else {
            category.setTextColor(Color.parseColor("#7e80c3"));
        }
        category.setText(str);
    }

    // blocks repeated touches until the timer releases it
    boolean bTouchBlock = false;

    /**
     * The flag is one field on the adapter, so a tap blocks every row. A Handler made here posts
     * to the calling thread's looper and clears the flag after 1000 ms.
     */
    private void setTouchEnableTimer() {
        Handler m_Timer = new Handler();
        m_Timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                bTouchBlock = false;
            }
        }, 1000); // 1초
    }

    /**
     * The program's site and auth password are passed along with the user id.
     */
    protected void enterRoom(String strUserId, boolean bLoginCallMode,LiveProgramDesc data) {

        String strChiefId = data.getmClubid(); // CHIEF
        String strClubId = data.getmChiefNick(); // CLUB
        String strsite = data.getmsite();
        String authPass = data.getmAuthPassword();
        SB_DLog.d("temp id", "temp id " + strUserId);


        // If certification with ownSiteMarker fails, nothing is launched.
        if (!UserIdWatcher.getInstance(context).ViewerIdCertification(strUserId,customData.ownSiteMarker))
            return;

        callViewerActivity(strChiefId, strClubId, strUserId, bLoginCallMode, authPass, strsite);
    }

    /**
     * Called last in getView, so subclass changes override the default binding.
     */
    protected void extraGetViewSetting(ViewHolder vh,LiveProgramDesc desc){/*default 는 빈 함수*/};

    /**
     * Passes isForeignCall false, unlike the URI path, which passes true; AutoConnect is read
     * fresh on each call.
     */
    protected void callViewerActivity(String strChiefId, String strClubId,
                                      String strUserId, boolean bLoginCallMode, String authPass,
                                      String strSite) {

        if(activityConnection != null){
            SessionManager manager = new SessionManager(context);
            SharedPreferences sharedPreferences = manager.getPref();
            boolean autoLogin = sharedPreferences.getBoolean("AutoConnect",false);

            activityConnection.callLiveViewerActivity(
                    strChiefId, strClubId, strUserId, bLoginCallMode, authPass, strSite,autoLogin,false);
        }
        else{
            AlertDialogHelper.openSimpleAlert(context,"interface ActivityConnection is null");
        }
    }

    /**
     * Temporary authentication is used only when callLoginActivity returns false. The "live" tag
     * and the program's club id go with it, and its callback re-enters the room only with a
     * non-empty id.
     */
    protected void callLoginActivity(final LiveProgramDesc data) {

        if(activityConnection != null) {
            if (!activityConnection.callLoginActivity()) {
                activityConnection.callTemporaryAuthActivity("live", data.getmClubid(), new ITemporaryAuthFinished() {
                    @Override
                    public void finished(String strUserId, Boolean anonyLogin) {
                        if (strUserId != null && !strUserId.isEmpty()) {
                            enterRoom(strUserId, anonyLogin, data);
                        } else {
                            AlertDialogHelper.openSimpleAlert(context, "유저 아이디 값이 없음");
                        }
                    }
                });
            }
        }
        else{
            AlertDialogHelper.openSimpleAlert(context,"interface ActivityConnection is null");
        }
    }

    /**
     * Cached row views, stored in each row's tag by getView.
     */
    protected class ViewHolder {
        public ImageView ivPortrait;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvContent;
        public TextView tvCategory;
        public TextView tvOnAirState;
    }

}
