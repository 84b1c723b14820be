/*
 * Builds non-cancelable alert dialogs for quitting or reconnecting, and when the user chooses to
 * quit it runs a background task that waits for the caller to be ready to exit. Each dialog method
 * stores the activity, the Commander callbacks and the builder in shared fields, wires the
 * buttons, and then either returns the dialog or shows it on the UI thread. Choosing to quit calls
 * ActionCloseButtonTouched and then starts Safe_DelayProgress. That task shows a progress dialog,
 * polls CheckExitCondition for up to 2000 ms, and then dismisses the progress dialog. Dismissal
 * calls ActionWhenDialogDismiss and clears the commander, and the task's end also clears the
 * builder and context.
 */
package com.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class SafeDelayDialog {

    /**
     * Holds the activity from the most recent dialog call; the progress task uses it as the window
     * context for its progress dialog and sets it to null when it finishes.
     */
    Context _context = null;
    private AlertDialog.Builder builder = null;
    /**
     * Non-null only while the quit task runs: it is created in onPreExecute and dismissed and
     * nulled in onPostExecute.
     */
    private ProgressDialog progressDialog = null;

    /**
     * The button callbacks and ActionWhenDialogDismiss run on the UI thread. CheckExitCondition is
     * called repeatedly from the task's background thread, so any state it reads must be visible
     * from that thread.
     */
    public interface Commander {
        void ActionCloseButtonTouched();
        void ActionCancelButtonTouched();
        void ActionWhenDialogDismiss();
        boolean CheckExitCondition();
    }

    /**
     * Each dialog call overwrites this field, and the progress dialog's dismiss listener sets it
     * to null, so a quit sequence uses whichever commander was set last.
     */
    private Commander commander = null;

    /**
     * Returns the created dialog without showing it, so the caller chooses when and on which
     * thread to show it. Confirm runs ActionCloseButtonTouched before starting the delay task, so
     * shutdown work begun there is what CheckExitCondition then waits on; cancel only calls
     * ActionCancelButtonTouched. setCancelable(false) stops back presses from closing the dialog
     * without a choice.
     */
    public AlertDialog createDefaultQuitDialog( Activity activity, Commander callbackTarget, String message ) {
        _context = activity;
        commander = callbackTarget;

        builder = new AlertDialog.Builder( _context );
        return builder.setIcon( android.R.drawable.ic_dialog_alert )
                .setTitle( "알림" )
                .setMessage( message )
                .setPositiveButton( "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commander.ActionCloseButtonTouched();
                        new Safe_DelayProgress().execute();
                    }
                })
                .setNegativeButton( "취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commander.ActionCancelButtonTouched();
                    }
                }).setCancelable(false).create();
    }

    /**
     * Uses the same buttons as createDefaultQuitDialog but with a fixed message, and shows the
     * dialog instead of returning it. Showing goes through runOnUiThread, so this method can be
     * called from a worker thread.
     */
    public void ShowDefaultQuitDialog( Activity activity, Commander callbackTarget ) {
        _context = activity;
        commander = callbackTarget;

        builder = new AlertDialog.Builder( _context );
        builder.setIcon( android.R.drawable.ic_dialog_alert )
                .setTitle( "알림" )
                .setMessage( "종료하시겠습니까?" )
                .setPositiveButton( "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commander.ActionCloseButtonTouched();
                        new Safe_DelayProgress().execute();
                    }
                })
                .setNegativeButton( "취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commander.ActionCancelButtonTouched();
                    }
                }).setCancelable(false);

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });

    }

    /**
     * Overload of the fixed-message version that takes the message text from the caller;
     * everything else is the same.
     */
    public void ShowDefaultQuitDialog( Activity activity, Commander callbackTarget, String message ) {
        _context = activity;
        commander = callbackTarget;

        builder = new AlertDialog.Builder( _context );
        builder.setIcon( android.R.drawable.ic_dialog_alert )
                .setTitle( "알림" )
                .setMessage( message )
                .setPositiveButton( "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commander.ActionCloseButtonTouched();
                        new Safe_DelayProgress().execute();
                    }
                })
                .setNegativeButton( "취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commander.ActionCancelButtonTouched();
                    }
                }).setCancelable(false);

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });

    }

    /**
     * Here the confirm button runs onConfirm alone, with no Commander callback and no delay task,
     * while the negative button takes the quit path: ActionCloseButtonTouched followed by the
     * delay task. This dialog never calls ActionCancelButtonTouched.
     */
    public void ShowRunnableQuitDialog( Activity activity, Commander callbackTarget, String message, Runnable onConfirm ) {
        _context = activity;
        commander = callbackTarget;

        builder = new AlertDialog.Builder( _context );
        builder.setIcon( android.R.drawable.ic_dialog_alert )
                .setTitle( "알림" )
                .setMessage( message )
                .setPositiveButton( "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                    }
                })
                .setNegativeButton( "취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commander.ActionCloseButtonTouched();
                        new Safe_DelayProgress().execute();
                    }
                }).setCancelable(false);

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });

    }

    /**
     * Offers reconnect or quit. The reconnect button checks connectivity at click time through
     * CheckInternetConnection.isNetworkConnected, then runs runNetworkCancel when offline or
     * runRetryConnect when online, on the UI thread in both cases. The quit button follows the
     * usual close-and-wait path.
     */
    public void ShowRetryConnectAndQuitDialog( final Activity activity,
                                               Commander callbackTarget,
                                               String message,
                                               final Runnable runRetryConnect,
                                               final Runnable runNetworkCancel ) {
        _context = activity;
        commander = callbackTarget;

        builder = new AlertDialog.Builder( _context );
        builder.setIcon( android.R.drawable.ic_dialog_alert )
                .setTitle( "알림" )
                .setMessage( message )
                .setPositiveButton( "재접속", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if( !CheckInternetConnection.isNetworkConnected(activity) ) {
                            runNetworkCancel.run();
                        }
                        else {
                            runRetryConnect.run();
                        }
                    }
                }).setNegativeButton("종료", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commander.ActionCloseButtonTouched();
                        new Safe_DelayProgress().execute();
                    }
                }).setCancelable(false);

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });

    }

    /**
     * Single-button variant: with no negative button and setCancelable(false), the quit path is
     * the only way to close this dialog.
     */
    public void ShowForceQuitDialog( Activity activity, Commander callbackTarget, String message ) {
        _context = activity;
        commander = callbackTarget;

        builder = new AlertDialog.Builder( _context );
        builder.setIcon( android.R.drawable.ic_dialog_alert )
                .setTitle( "알림" )
                .setMessage( message )
                .setPositiveButton( "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commander.ActionCloseButtonTouched();
                        new Safe_DelayProgress().execute();
                    }
                }).setCancelable(false);

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });

    }


    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread, so the progress dialog stays visible while the wait happens off the UI thread. The
     * String parameter and result carry no data: execute() is called with no arguments and null is
     * always returned.
     */
    private class Safe_DelayProgress extends AsyncTask<String, Void, String> {
        /**
         * Upper bound, in milliseconds, on the wait for CheckExitCondition; it is compared against
         * differences of System.currentTimeMillis.
         */
        private final long limitTime = 2000;
        private long startTime = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show( _context, "", "종료 중 입니다...");
            progressDialog.setCancelable( false );
            // This listener fires when onPostExecute dismisses the dialog. It must call
            // ActionWhenDialogDismiss before nulling commander, because calling it afterwards
            // would dereference null.
            progressDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    commander.ActionWhenDialogDismiss();
                    commander = null;
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            startTime = System.currentTimeMillis();
            // Calls CheckExitCondition back to back with no pause. A true result ends the loop as
            // a normal quit; otherwise the elapsed-time check returns once more than 2000 ms have
            // passed. For example, a condition that turns true at 800 ms ends the wait at about
            // 800 ms, and one that never turns true ends it just after 2000 ms.
            while( !commander.CheckExitCondition() ) {
                if( ( System.currentTimeMillis() - startTime ) > limitTime ){
                    // force to quit, after 2 seconds of time out
                    SB_DLog.d("SafeDelayDialog", "Force Quit");
                    return null;
                }
            }
            SB_DLog.d("SafeDelayDialog", "Normal Quit");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissing here triggers the listener set in onPreExecute, so
            // ActionWhenDialogDismiss runs whether the wait ended normally or by timeout; the
            // fields are then cleared so the activity is no longer held.
            progressDialog.dismiss();
            progressDialog = null;
            builder = null;
            _context = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }


}
