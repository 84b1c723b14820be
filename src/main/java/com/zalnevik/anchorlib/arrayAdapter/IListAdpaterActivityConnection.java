/*
 * Callbacks an adapter uses to have its host Activity open the login, temporary-auth, live viewer
 * or VOD viewer screens. isForeignCall marks launches from an external URI.
 */
package com.zalnevik.anchorlib.arrayAdapter;

public interface IListAdpaterActivityConnection {
    void callVodViewerActivity(String chiefId, String vodSeqNo, String siteNumber, boolean autoConnect, boolean isForeignCall);
    boolean callLoginActivity();
    void callTemporaryAuthActivity(String roomSversionString,String directionString,ITemporaryAuthFinished callback);
    void callLiveViewerActivity(String chiefId, String clubId, String baseUserId, boolean bLoginCall, String authPassword, String siteNumber, boolean autoConnect, boolean isForeignCall);
}
