package com.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Extends BroadcastReceiver
 */
public class PhoneCallReceiver extends BroadcastReceiver {

    public static final String TAG = "PHONE STATE";
    //The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

    /**
     * Receives incoming intent from the android system
     *@param _context the context of the system when receiving the intent, in this example not being used.
     *@param _intent The data passed from the system to this receiver via the intent
     */
    @Override
    public void onReceive(Context _context, Intent _intent) {
        // EXTRA_STATE is used without a null check, so the receiver expects only phone-state
        // broadcasts.
        String state = _intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        SB_DLog.d(TAG, "PHONE STATE :" + state);

        // A repeated delivery of the same state is ignored.
        if (state.equals(mLastState)) {
            return;
        } else {
            mLastState = state;
        }

        // RINGING mutes. OFFHOOK marks a call that was answered or placed. IDLE resumes only if no
        // OFFHOOK came since the last ring, as with a missed or rejected call.
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            //Incoming Call
            MuteSwitch.getInstance().mute();
            mEnterTheCallScreen = false;


        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // Outgoing call or Incoming Call Acceptation
            mEnterTheCallScreen = true;

        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Call end

            if (mEnterTheCallScreen)
                ;
            else
                MuteSwitch.getInstance().onResume();
        }
    }


    // OFFHOOK 상태를 거친 통화가 끝났을 때는 음소거를 해제하지 않음
    private static boolean mEnterTheCallScreen;
    private static String mLastState;
}
