/*
 * Works through an ordered list of runtime permissions one at a time, showing an explanation
 * dialog before each system request. startPermissionsRequest stores the activity, the list and the
 * listener in the singleton, then calls requestPermissions, which drops leading already-granted
 * entries and asks for the first missing one. The activity must forward its
 * onRequestPermissionsResult here; a grant removes that entry and repeats the walk. When the list
 * is empty, permissionAllGranted fires. A denial either reports permissionDenied or, when the
 * system will no longer prompt, offers app settings or closes the activity.
 */
package com.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Vector;

public class PermissionRequester {

    public interface ResultListener {
        void permissionAllGranted(Activity act);
        void permissionDenied(Activity act);
    }

    /**
     * One permission step: the explanation shown in the dialog, the display name used in the
     * settings guidance, the manifest permission string, and the request code that links the
     * system's result back to this entry.
     */
    public static class PermissionData {
        public String popupExplainMsg;
        public String permissionItemName;
        public String manifestPermission;
        public int requestCode;

        public PermissionData(String popupExplainMsg, String permissionItemName, String manifestPermission, int requestCode) {
            this.popupExplainMsg = popupExplainMsg;
            this.manifestPermission = manifestPermission;
            this.permissionItemName = permissionItemName;
            this.requestCode = requestCode;
        }
    }


    private final String TAG = "PermissionRequester";
    private final String NOTICE = "알림";
    private final String CLOSE = "닫기";
    private final String CONFIRM = "확인";
    private final String SETTINGS = "설정";

    /**
     * The activity, listener and list fields live on this one instance, so they belong to
     * whichever startPermissionsRequest call came last.
     */
    private static PermissionRequester instance;
    private PermissionRequester() { }
    public static PermissionRequester getInstance() {
        if (instance == null) {
            instance = new PermissionRequester();
        }

        return instance;
    }


    private ResultListener resultListener;
    /**
     * Holds the pending permissions; entries are removed as they are granted.
     */
    private List<PermissionData> listPermissionData;
    private Activity act;


    /**
     * Returns a Vector, and its remove and removeAll are what the walk uses to shrink the list.
     */
    public static List<PermissionData> createPermissionDataList() {
        return new Vector<PermissionData>();
    }

    public static PermissionData createPermissionData(String popupExplainMsg, String permissionItemName, String manifestPermission, int requestCode) {
        return new PermissionData(popupExplainMsg, permissionItemName, manifestPermission, requestCode);
    }

    /**
     * Returns the first entry with this request code, or null when none matches, so each entry
     * needs a distinct code.
     */
    public static PermissionData findByReqeustCode(List<PermissionData> list, int requestCode) {
        for (PermissionData item : list) {
            if (item.requestCode == requestCode) {
                return item;
            }
        }

        return null;
    }






    public void startPermissionsRequest(@NonNull Activity act, @NonNull List<PermissionData> permissionDataList, @Nullable ResultListener resultListener) {
        this.act = act;
        this.resultListener = resultListener;

        // The caller's list is kept by reference, so the caller sees granted entries removed from
        // it.
        listPermissionData = permissionDataList;     // 권한허가 받을 List 설정

        requestPermissions();

    }


    private void requestPermissions() {
        List<PermissionData> grantedItems = new Vector<PermissionData>();
        PermissionData checkingItem = null;
        // The loop stops at the first ungranted entry, and only the granted entries before it are
        // removed, by identity. Granted entries after it stay until a later pass. For example,
        // [granted A, missing B, granted C] removes A, leaves [B, C] and asks for B.
        for (PermissionData item : listPermissionData) {
            checkingItem = item;

            /// check below function is for debugging...
            String requestPermission = item.manifestPermission;
            SB_DLog.d(TAG, "reqeustPermission : " + requestPermission);

            // 이미 permission 을 받은 건에 대해서 건너 뜁니다.
            if (ContextCompat.checkSelfPermission(act, item.manifestPermission) == PackageManager.PERMISSION_GRANTED) {
                SB_DLog.d(TAG, "Permission Already Granted : " + item.manifestPermission);
                grantedItems.add(item);
            } else {
                break;
            }
        }


        //이미 받은 권한들은 리스트에서 제거합니다.
        listPermissionData.removeAll(grantedItems);
        for (PermissionData item: listPermissionData) {
            SB_DLog.d(TAG, "remain list Permission : " + item.manifestPermission);
        }



        // 모든 권한을 받앗거나, 더 이상 권한을 받을 것이 없으면 permissionAllGranted listener 를 호출합니다.
        if (listPermissionData.isEmpty()) {
            if (resultListener != null) {
                resultListener.permissionAllGranted(act);
            }
        } else {
            // checkingItem is the entry the loop stopped on, which is the first one still needing
            // a grant.
            showAlert_PermissionExplained(checkingItem.popupExplainMsg, checkingItem.manifestPermission, checkingItem.requestCode);
        }
    }

    private void showAlert_PermissionExplained(String msg, final String permission, final int requestCode) {

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        // The dialog cannot be cancelled, so the user can only go on through CONFIRM to the system
        // prompt.
        builder.setCancelable(false)
                .setTitle(NOTICE)
                .setMessage(msg)
                .setPositiveButton(CONFIRM, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only one permission is requested at a time, so its result arrives at
                        // index 0.
                        ActivityCompat.requestPermissions(act,
                                new String[]{permission},
                                requestCode );
                    }
                } );
        builder.show();
    }




    /**
     * The activity's own onRequestPermissionsResult must call this. It reads only index 0,
     * matching the single-permission request, and finds the entry by its request code.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        SB_DLog.d(TAG,  "onRequestPermissionsResult : " + permissions[0] + " - reqCode: " + requestCode);

        PermissionData item = PermissionRequester.findByReqeustCode(listPermissionData, requestCode);
        // Only a grant moves the walk forward. On a denial the entry stays in the list, and
        // permissionJudgement decides what the user sees.
        if (permissionJudgement(permissions[0], grantResults[0], item.permissionItemName)) {
            listPermissionData.remove(item);
            requestPermissions();
        }
    }


    /**
     * Returns true only for a grant. After a denial, a false rationale result means the system
     * will not prompt again, so the settings dialog is shown instead of reporting
     * permissionDenied.
     */
    private boolean permissionJudgement(String permission, int grantResults, String permissionItemName) {

        if (grantResults == PackageManager.PERMISSION_GRANTED) {
            SB_DLog.d(TAG, "Permission Now Granted : " + permission);
            return true;
        }
        else {
            SB_DLog.d(TAG, "Permission Now Denied : " + permission);

            //두번다시 묻지않기 를 체크했는지 여부
            if (false == ActivityCompat.shouldShowRequestPermissionRationale(act, permission)) {
                SB_DLog.d(TAG, "Permission Always Denied : " + permission);

                String msg = "현재의 권한 거부 상태에서는 \n앱을 이용하실 수 없습니다." +
                        "\n설정 - 권한 으로 이동하여 " + permissionItemName + "항목의 스위치를 켜주세요";

                showAlert_PermissionAlwaysDenied(msg, permissionItemName);

            }
            else {
                if (resultListener != null) resultListener.permissionDenied(act);
            }
        }

        return false;
    }

    private void showAlert_PermissionAlwaysDenied(String msg, final String permissionItemName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setCancelable(false)
                .setTitle(NOTICE)
                .setMessage(msg)
                .setPositiveButton(SETTINGS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 앱 설정 액티비티로 이동
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI for this app makes the settings screen open on this app's
                        // details page.
                        Uri uri = Uri.fromParts("package", act.getPackageName(), null);
                        intent.setData(uri);
                        act.startActivityForResult(intent, 0);

                        Toast.makeText(act, "[권한] 을 누르고 " + permissionItemName +
                                "의 스위치를 켜주세요", Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(CLOSE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Closing the dialog finishes the activity without calling the listener.
                        act.finish();
                    }
                })
        ;
        builder.show();
    }
}
