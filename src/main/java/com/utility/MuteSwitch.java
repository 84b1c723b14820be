/*
 * A process-wide singleton that passes phone-call mute and resume events to one registered
 * SwitchAction. mute() notes when it reached an action, and onResume() calls onPhoneCallResume
 * only in that case, then clears the note.
 */
package com.utility;

public class MuteSwitch {
    private static MuteSwitch ourInstance = new MuteSwitch();

    public static MuteSwitch getInstance() {
        return ourInstance;
    }

    private MuteSwitch() {
    }


    private SwitchAction mAction = null;
    /**
     * Set only when mute() reached a non-null action, so calling onResume without a matching mute
     * does nothing.
     */
    private boolean bActionCalled = false;

    public void setSwitchAction(SwitchAction act) {
        mAction = act;
    }

    public void mute() {
        if( mAction != null) {
            mAction.onPhoneCallMute();
            bActionCalled = true;
        }
    }

    public void onResume() {
        if( bActionCalled)
            if( mAction != null) {
                mAction.onPhoneCallResume();
            }

        // Cleared even when no action is registered, so each mute pairs with at most one resume.
        bActionCalled = false;
    }



    public interface SwitchAction {
        void onPhoneCallMute();
        void onPhoneCallResume();
    }
}
