/*
 * Binds VOD entries to recycled list rows, using layout and view IDs from CustomData, and leaves
 * image loading, category and charge styling, and the permission-check URL to subclasses. A row is
 * acted on only at touch-up, and taps are then blocked for one second. Logged-in users get an HTTP
 * GET whose JSON reply decides whether the viewer opens; everyone else is sent into the login flow
 * of the activity connection. The selected club id and nick are saved in fields before the request
 * so the async callback can read them. setList must supply a list before any row is drawn, since
 * getView indexes it directly.
 */
package com.zalnevik.anchorlib.arrayAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnevik.anchorlib.dataDesc.VODDesc;
import com.zalnevik.anchorlib.io.SessionManager;
import com.zalnevik.anchorlib.login.UserIdWatcher;
import com.utility.AlertDialogHelper;
import com.utility.SBHttpTask;
import com.utility.SB_DLog;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VodListAdapterBase extends BaseAdapter {
    // 기본 데이터
    private final String TAG = "VodListAdapterBase";

    protected Activity mActivity = null;
    private LayoutInflater mainInflater = null;
    private Boolean isFree = true;

    private LinkedList<VODDesc> vodProgramList;

    /**
     * Holds the resource IDs of the row layout and its child views, plus the site marker passed to
     * ViewerIdCertification; the private constructor means instances come only from
     * createCustomData.
     */
    public static class CustomData implements Serializable {
        public int resid_layoutVodListItem;
        public int resid_imgPortrait;
        public int resid_tvTitle;
        public int resid_tvTime;
        public int resid_tvCategory;
        public int resid_tvContent;
        public int resid_tvOnOff;
        public String ownSiteMarker;

        private CustomData() {}
    }

    public static CustomData createCustomData() {
        return new CustomData();
    }

    private CustomData customData;

    // 커스텀(확장데이터)
    protected IListAdpaterActivityConnection activityConnection;

    /**
     * The inflater is taken from the activity given here and kept for the adapter's whole life. A
     * null customData only raises an alert, and construction still completes.
     */
    public VodListAdapterBase(Activity activity, CustomData customData, IListAdpaterActivityConnection activityConnection) {
        this.mActivity = activity;
        mainInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isFree = false;
        this.customData = customData;
        if (this.customData == null) {
            AlertDialogHelper.openSimpleAlert(mActivity, "CustomData is null");
        }
        this.activityConnection = activityConnection;
    }

    /**
     * Stores the caller's list by reference and triggers no refresh, so notifyDataSetChanged is
     * the caller's job.
     */
    public void setList(LinkedList<VODDesc> vodProgramList, Boolean isFree) {
        this.vodProgramList = vodProgramList;
        this.isFree = isFree;
    }

    /**
     * Replaces the activity used for dialogs, toasts and UserIdWatcher lookups; the inflater
     * obtained in the constructor is not replaced.
     */
    public void setmActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // Reports zero rows until setList has supplied a list.
        if (vodProgramList != null)
            return vodProgramList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (vodProgramList != null)
            return vodProgramList.get(position);
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than the VOD itself.
        return position;
    }

    // =====================================================================
    // ViewHolder
    // =====================================================================
    protected class ViewHolder {
        public ImageView ivPortrait;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvCategory;
        public TextView tvContent;
        public TextView tvOnAirState;
    }

    /**
     * Looks up each child view once per inflated row; the holder is then cached in the view's tag
     * so recycled rows skip findViewById. Subclasses may override this to look up more views.
     */
    protected ViewHolder createViewHolder(View vi) {
        ViewHolder vh = new ViewHolder();
        vh.ivPortrait = (ImageView) vi.findViewById(customData.resid_imgPortrait);
        vh.tvTitle = (TextView) vi.findViewById(customData.resid_tvTitle);
        vh.tvTime = (TextView) vi.findViewById(customData.resid_tvTime);
        vh.tvCategory = (TextView) vi.findViewById(customData.resid_tvCategory);
        vh.tvContent = (TextView) vi.findViewById(customData.resid_tvContent);
        vh.tvOnAirState = (TextView) vi.findViewById(customData.resid_tvOnOff);
        return vh;
    }


    // =======================================================================
    // getView
    // =======================================================================
    public View getView(int position, View convertView, ViewGroup parent) {

        final VODDesc data = vodProgramList.get(position);
        final ViewHolder viewHolder;

        // A null convertView means there is no recycled row, so a new one is inflated and tagged
        // with its holder. Otherwise the holder from the earlier inflation is reused.
        if (convertView == null) {
            convertView = mainInflater.inflate(customData.resid_layoutVodListItem, parent, false);

            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String imgUrl = getPortraitURL(data);
        SB_DLog.d("Image URL", imgUrl);
        setUrlDrawable(viewHolder.ivPortrait, imgUrl);

        String chiefNick = data.getmChiefNick();
        viewHolder.tvTitle.setText(chiefNick);

        String startDate = data.getmStartDate();
        // Takes characters 4–5 and 6–7 of the start date and joins them with a slash, so
        // "ABCD1234" becomes "12/34". A value shorter than 8 characters throws
        // StringIndexOutOfBoundsException.
        startDate = startDate.substring(4, 6) + "/" + startDate.substring(6, 8);
        String str = startDate + " " + data.getmStartTime() + "~" + data.getmEndTime();
        viewHolder.tvTime.setText(str);

        String clubname = data.getmClubName();
        viewHolder.tvContent.setText(clubname);

        setOnOff(viewHolder.tvOnAirState, data.getmCharging());

        String category = data.getmCategory();
        setCategory(viewHolder.tvCategory, category);

        // A new listener is attached on every bind, so a recycled row's handler captures the
        // current row's data rather than the one it showed before.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // bTouchBlock is shared by all rows, so during the one-second window every touch
                // on any row is consumed with no action.
                if (bTouchBlock == true) {
                    SB_DLog.d(TAG, "duplicate touchBlock");
                    return true;
                }

                // Only touch-up starts the flow. Returning true for every event consumes it, so
                // the list's own click handling never sees these touches.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    bTouchBlock = true;
                    setTouchEnableTimer();

                    // A non-null progress dialog means a permission request is still pending, so a
                    // second one is not started.
                    if (progressDialog != null)
                        return true;

                    String userid = UserIdWatcher.getInstance(mActivity).getUserId();
                    String vodPassword = UserIdWatcher.getInstance(mActivity).getUserCode();

                    // A null, empty or placeholder user id is treated as not logged in and routed
                    // to the login flow.
                    if (userid != null && !userid.equals("로그인해주세요") && userid.length() > 0) {
                        checkVodWatchable(userid, data.getmClubid(), data.getmChiefNick(), vodPassword);
                    } else {
                        callLoginActivity(data.getmClubid(), data.getmChiefNick());
                    }

                }
                return true;
            }
        });

        // Called last, so a subclass hook can override anything set above.
        extraGetViewSetting(viewHolder, data);

        return convertView;
    }

    // ================================================
    // callLoginActivity
    // ================================================
    private void callLoginActivity(String broadCode, String roomName) {
        if (activityConnection != null) {
            if (!activityConnection.callLoginActivity()) {

                activityConnection.callTemporaryAuthActivity("vod", broadCode, new ITemporaryAuthFinished() {
                    @Override
                    public void finished(String authCode, Boolean bFreeUseing) {
                        callViewerActivity(broadCode, roomName);
                    }
                });
            }
        } else
            AlertDialogHelper.openSimpleAlert(mActivity, "interface ActivityConnection is null");
    }

    // ================================================
    // Touch Block
    // ================================================
    private boolean bTouchBlock = false;

    /**
     * The Handler binds to the calling thread's looper, here the UI thread, and clears the block
     * after 1000 ms.
     */
    private void setTouchEnableTimer() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                bTouchBlock = false;
            }
        }, 1000);
    }

    // ================================================================
    // progress dialog.
    // ================================================================
    private ProgressDialog progressDialog = null;

    private void showProgressDialog(String content) {
        progressDialog = ProgressDialog.show(mActivity, "", content);
    }

    /**
     * Must follow showProgressDialog; resetting the field to null is what lets later taps start a
     * new request.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
        progressDialog = null;
    }

    // =================================================
    // vod watchable check.
    // =================================================
    private static InputStream is;
    /**
     * These fields are static, so every adapter instance shares them; jObj is overwritten on each
     * reply.
     */
    private static JSONObject jObj;
    private static String json = "";

    private static final String TAG_VODAUTH = "vodauth";
    private static final String TAG_RESULT = "result";

    private String selectedClubId = "";
    private String selectedChiefNick = "";

    /**
     * The "vodauth" value may be an array or a single object, and a lone object is wrapped in an
     * array. Only the last element's result survives the loop. "S" or "Y", in any case, opens the
     * viewer; anything else, including the empty result from an empty array, shows a denial. JSON
     * or encoding errors are only printed, with no alert.
     */
    private void processJsonObject(JSONObject jObj) {
        SB_DLog.d(TAG, "vodauth : " + jObj.toString());

        JSONArray vodauth = null;
        String result = "";
        try {
            // vodauth may come as an array or as a single object
            try {
                vodauth = jObj.getJSONArray(TAG_VODAUTH);
            } catch (JSONException ex) {
                vodauth = new JSONArray();
                vodauth.put(jObj.getJSONObject(TAG_VODAUTH));
            }
            for (int i = 0; i < vodauth.length(); i++) {
                JSONObject vodresult = vodauth.getJSONObject(i);

                result = vodresult.getString(TAG_RESULT);

                // Reinterprets the string's ISO-8859-1 bytes as EUC-KR, so the text is re-decoded
                // before the S/Y comparison.
                result = new String(result.getBytes("ISO-8859-1"), "euc-kr");
                result = result.trim();
            }

            String userid = UserIdWatcher.getInstance(mActivity).getUserId();

            if (result.equalsIgnoreCase("S") || result.equalsIgnoreCase("Y")) {
                callViewerActivity(selectedClubId, selectedChiefNick);
            } else {
                if (userid != null && userid.equalsIgnoreCase("anony@mous")) {
                    SB_DLog.d("vod watchable result", "vod watchable result : " + result);
                    AlertDialogHelper.openSimpleAlert(mActivity, "비로그인 사용자는 VOD 시청 권한이 없습니다.");
                } else {
                    SB_DLog.d("vod watchable result", "vod watchable result : " + result);
                    AlertDialogHelper.openSimpleAlert(mActivity, "VOD의 시청 권한이 없습니다.");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * ownAppMarker receives the user code from the touch handler and is passed on as userCode. The
     * selection is saved first because processJsonObject reads these fields, not parameters.
     */
    private void checkVodWatchable(String userid, String clubid, String chiefNick, String ownAppMarker) {
        this.selectedClubId = clubid;
        this.selectedChiefNick = chiefNick;

        // When certification fails, the method returns here without a dialog or request of its
        // own.
        if (UserIdWatcher.getInstance(mActivity).ViewerIdCertification(userid, customData.ownSiteMarker) == false)
            return;

        String encode_url = vodWatchableURLCombine(userid, ownAppMarker, clubid);

        SB_DLog.d(TAG, "VOD watchable check URL : " + encode_url);

        // With no URL, a toast is shown and the viewer opens directly, skipping the permission
        // check.
        if (encode_url == null) {
            Toast.makeText(mActivity, "VOD watchable Check URL is Null", Toast.LENGTH_LONG).show();
            this.callViewerActivity(this.selectedClubId, this.selectedChiefNick);
            return;
        }

        showProgressDialog("VOD 인증 요청중입니다...");
        new SBHttpTask(5000, "UTF-8", new SBHttpTask.Event() {

            @Override
            public void finished(String result) {
                SB_DLog.d(TAG, "result : " + result);
                // The dialog is dismissed before parsing, so progressDialog is null again even if
                // parsing fails.
                dismissProgressDialog();

                // parse result.
                if (result != null && result.isEmpty() == false) {
                    try {
                        jObj = new JSONObject(result);

                        processJsonObject(jObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogHelper.openSimpleAlert(mActivity, "JSON 형식 오류");
                    } // try~catch
                } // if
                else {
                    AlertDialogHelper.openSimpleAlert(mActivity, "인증 결과를 받지 못했습니다.");
                }
            } // finished.

            @Override
            public void failed(String errMsg) {
                // Failure also dismisses the dialog, so a lost connection doesn't leave later taps
                // blocked at the progressDialog check.
                dismissProgressDialog();
                SB_DLog.e(TAG, "error : " + errMsg);
                AlertDialogHelper.openSimpleAlert(mActivity, "인증페이지에 연결하지 못했습니다");
            }
        }).execute(new String[] { "GET", encode_url, null });
    }

    // ========================================================================================
    // activity call.
    // ========================================================================================
    private void callViewerActivity(String clubid, String chiefNick) {
        if (activityConnection != null) {
            // The AutoConnect preference defaults to false when unset.
            boolean bAutoConnect = (new SessionManager(mActivity)).getPref().getBoolean("AutoConnect", false);
            activityConnection.callVodViewerActivity(clubid, chiefNick, "0", bAutoConnect, false);
        } else
            AlertDialogHelper.openSimpleAlert(mActivity, "interface ActivityConnection is null");
    }

    // =======================================================
    // Category / OnOff 생성
    // =======================================================
    protected abstract String getPortraitURL(VODDesc data);

    protected abstract String vodWatchableURLCombine(String userId, String userCode, String clubId);

    protected abstract void setUrlDrawable(ImageView imgView, String url);

    protected abstract void setCategory(TextView tvCategory, String category);

    protected abstract void setOnOff(TextView tvOnOff, String charging);

    protected void extraGetViewSetting(ViewHolder vh, VODDesc vd) {}

    protected void setDefaultCategory(TextView tvCategory, String category) {
        // Only these two categories set a text color; any other category only sets the text and
        // leaves the current color.
        if (category.compareTo("주식") == 0) {
            tvCategory.setTextColor(Color.parseColor("#358fff"));
            tvCategory.setText(category);
        } else if (category.compareTo("선물") == 0) {
            tvCategory.setTextColor(Color.parseColor("#fa33d6"));
            tvCategory.setText(category);

        } else {
            tvCategory.setText(category);
        }
    }

    /**
     * Both background IDs come from the caller. "무료" gets black text on resid_defaultOffBG_char,
     * any other value white text on resid_defaultOffBG_num, and the label is the charging text
     * plus " VOD".
     */
    protected void setDefaultOnOff(TextView tvOnOff, String charging, int resid_defaultOffBG_char,
            int resid_defaultOffBG_num) {
        tvOnOff.setVisibility(View.VISIBLE);

        // This background is always replaced by one of the two branches below.
        tvOnOff.setBackgroundResource(resid_defaultOffBG_num);

        if (charging.equals("무료")) {
            tvOnOff.setTextColor(Color.BLACK);
            tvOnOff.setBackgroundResource(resid_defaultOffBG_char);
        } else {
            tvOnOff.setTextColor(Color.WHITE);
            tvOnOff.setBackgroundResource(resid_defaultOffBG_num);
        }
        tvOnOff.setText(charging + " VOD");
    }

}
