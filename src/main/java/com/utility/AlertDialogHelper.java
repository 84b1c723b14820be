/*
 * Builds and shows alert dialogs titled with ALERT, with one or two buttons. Each public method
 * sets up an AlertDialog.Builder on the calling thread and then runs builder.show() through the
 * activity's runOnUiThread, so the dialog is always shown on the UI thread. openAlertConfirmCancel
 * passes its arguments on to openAlertTwoButton with fixed labels.
 */
package com.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogHelper {

    public interface Callback {
        void afterShow(AlertDialog dialog);
    }

    /**
     * These title and button labels are shared by every dialog built here. They are
     * package-private and not final, so any class in this package can change them for all later
     * dialogs.
     */
    static String ALERT = "알림";
    static String CANCEL = "취소";
    static String CONFIRM = "확인";

    public static void openSimpleAlert(final Activity activity, final CharSequence msg) {
        AlertDialogHelper.openSimpleAlert(activity, msg, null);
    }


    public static void openSimpleAlert(final Activity activity, final CharSequence msg, final Callback callback) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The CONFIRM button is still added when its listener is null; tapping it only dismisses
        // the dialog.
        builder.setTitle(ALERT)
                .setMessage(msg)
                .setPositiveButton(CONFIRM, null);


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show() creates and displays the dialog and returns it. The callback therefore
                // gets the live, on-screen dialog and runs on the UI thread.
                AlertDialog dialog = builder.show();


                // The callback is optional, and the two-argument overload passes null.
                if( callback != null)
                    callback.afterShow(dialog);
            }
        });
    }



    public static void openAlertConfirm(final Activity activity, final String msg,
                                        final DialogInterface.OnClickListener listener_confirm) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ALERT)
                .setMessage(msg)
                .setPositiveButton(CONFIRM, listener_confirm);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }


    public static void openAlertConfirmCancel(final Activity activity, String msg,
                                              DialogInterface.OnClickListener listener_confirm,
                                              DialogInterface.OnClickListener listener_cancel) {
        // The fixed CONFIRM and CANCEL labels keep this dialog's wording the same as the other
        // helpers here.
        openAlertTwoButton(activity, msg, CONFIRM, listener_confirm, CANCEL, listener_cancel);
    }


    public static void openAlertTwoButton(final Activity activity, String msg,
                                          String strBTN_Positive, DialogInterface.OnClickListener listener_confirm,
                                          String strBTN_Negative, DialogInterface.OnClickListener listener_cancel) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ALERT)
                .setMessage(msg)
                .setPositiveButton(strBTN_Positive, listener_confirm)
                .setNegativeButton(strBTN_Negative, listener_cancel);

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

}
