/*
 * Turns an incoming URI into a live or VOD viewer launch through IListAdpaterActivityConnection.
 * Any open viewer is closed first. The URI host picks the kind of launch, and the path segments
 * supply the ids. Three or more segments carry chief, user and club ids, plus an optional site
 * number and auth password. Two segments carry a chief id and a VOD sequence number. The stored
 * AutoConnect preference is forwarded with each launch, which is always flagged as an external
 * call.
 */
package com.zalnevik.anchorlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.zalnevik.anchorlib.arrayAdapter.IListAdpaterActivityConnection;
import com.zalnevik.anchorlib.io.SessionManager;
import com.zalnevik.anchorlib.login.UserIdWatcher;
import com.utility.SB_DLog;
import com.veltazo.ViewerActivity;

import java.util.List;

public class ExternalCallManager {
    final static String TAG = "ExternalCall";

    public static boolean checkExternalCall(Context context, Uri uri, String siteNumber, String directionStr, IListAdpaterActivityConnection activityConnection) {
        /* External call check
           live : host/chiefId/baseUserId/clubId[/siteNumber[/authPassword]]
           vod  : host/chiefId/vodSeqNo */
        if (uri != null) {
            // An open viewer is finished even when the URI is later rejected, because this happens
            // before the host check.
            if (ViewerActivity.msActivity != null) {
                ViewerActivity.msActivity.finishViewer();
            }
            SessionManager manager = new SessionManager(context);
            SharedPreferences sharedPreferences = manager.getPref();
            // The flag defaults to false when the preference was never saved; it becomes the
            // autoConnect argument of every launch below.
            boolean autoLogin = sharedPreferences.getBoolean("AutoConnect", false);

            String hostStr = uri.getHost();
            SB_DLog.d("host name", hostStr);

            // A URI with no host, or with the host "execute", is not handled here and returns
            // false.
            if (hostStr == null || hostStr.contentEquals("execute")) {
                return false;
            }

            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() >= 3) {
                String chiefId = pathSegments.get(0);
                String baseUserId = pathSegments.get(1);
                String clubId = pathSegments.get(2);
                String siteNumberExCall = siteNumber;
                String authPassword = "-1";
                // A fourth segment overrides the caller's site number; a mismatch is only logged,
                // and the URI's value is still used.
                if (pathSegments.size() >= 4) {
                    siteNumberExCall = pathSegments.get(3);
                    if (!siteNumber.equals(siteNumberExCall)) {
                        SB_DLog.e(TAG, "different siteNumber! check external URL");
                    }
                }
                // The password is read only when there are exactly five segments; otherwise it
                // stays "-1".
                if (pathSegments.size() == 5) {
                    authPassword = pathSegments.get(4);
                }

                boolean bAnony = false;
                // A user id that starts with directionStr loses that prefix and is marked
                // anonymous. For example, with prefix "X" the id "Xabc" becomes "abc" with bAnony
                // true.
                if (baseUserId.startsWith(directionStr)) {
                    baseUserId = baseUserId.substring(directionStr.length());
                    bAnony = true;
                }

                SB_DLog.d(TAG, "exCall : " + hostStr + "/" + chiefId + "/" + baseUserId + "/" + clubId + "/" + siteNumberExCall + "/" + authPassword);

                if (hostStr.equals("live")) {
                    activityConnection.callLiveViewerActivity(chiefId, clubId, baseUserId, bAnony, authPassword, siteNumberExCall, autoLogin, true);
                } else if (hostStr.equals("vod")) {
                    activityConnection.callVodViewerActivity(chiefId, clubId, siteNumberExCall, autoLogin, true);
                } else if (hostStr.equals("live_push")) {
                    // For live_push the user id in the URI is ignored in favour of the stored one;
                    // with no stored id, nothing is launched and the result is false.
                    baseUserId = UserIdWatcher.getInstance(context).getUserId();
                    bAnony = UserIdWatcher.getInstance(context).isAnonyLogin();
                    if (baseUserId == null) {
                        SB_DLog.d("ExternalCall", "UserId is Null");
                        return false;
                    }
                    activityConnection.callLiveViewerActivity(chiefId, clubId, baseUserId, bAnony, authPassword, siteNumberExCall, autoLogin, true);
                }
                SB_DLog.d("parameters : ", chiefId + "  " + baseUserId + "  " + clubId + " " + authPassword);
                // True is returned for any host with three or more segments, including a host that
                // matches none of the branches, so true means the URI was parsed.
                return true;
            } else if (pathSegments.size() == 2) {
                String chiefId = pathSegments.get(0);
                String vodSeqNo = pathSegments.get(1);
                // With only two segments, the caller's siteNumber is used because the URI carries
                // none.
                activityConnection.callVodViewerActivity(chiefId, vodSeqNo, siteNumber, autoLogin, true);
                return true;
            } else {
                // With one segment, or with none, only a toast with the segment count is shown,
                // and the result is false.
                Toast.makeText(context, "segments : " + pathSegments.size(), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }
}
