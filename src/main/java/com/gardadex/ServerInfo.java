/*
 * Holds the server, FTP and video-info settings read from Remote Config, most of them decrypted
 * with Decryptor. decryptAndPut reads the keys named by the KEY enum, decrypts the addresses, the
 * password and the format strings, and parses the ports as decimal integers. printLog writes the
 * result only when the DEBUG key was "true". The copy constructor copies each field, sharing the
 * vodInfoFormats list with the source.
 */
package com.gardadex;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.utility.SB_DLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class ServerInfo implements Serializable {

    public static final String TAG = "ServerInfo";

    /**
     * The constant names are the Remote Config keys themselves, through toString();
     * VOD_INFO_FORMAT_ is a prefix that gets an index appended, and decryptAndPut does not read
     * CAFE3, CAFE2 or ALIVE.
     */
    public enum KEY {

        SERVER, CAFE3    ,CAFE2    ,ALIVE    ,
        VODFTP_ADDRESS   ,VODFTP_PORT       ,VODFTP_ID        ,VODFTP_PASSWORD  ,
        VOD_INFO_FORMAT_COUNT,
        VOD_INFO_FORMAT_,
        DEBUG
    }

    public String chatHistoryFormat;

    public String serverAddress;

    public int serverPort;

    public String vodFTP_adress;

    public int vodFTP_port;

    public String vodFTP_id;

    public String vodFTP_password;

    public boolean debuggable = false;

    public long vodInfoFormatCount;

    public ArrayList<String> vodInfoFormats;

    public ServerInfo() {}

    /**
     * A null argument leaves every field at its default.
     */
    ServerInfo(ServerInfo serverInfo) {
        if (serverInfo != null) {
            this.chatHistoryFormat = serverInfo.chatHistoryFormat;

            this.serverAddress = serverInfo.serverAddress;

            this.serverPort = serverInfo.serverPort;

            this.vodFTP_adress = serverInfo.vodFTP_adress;

            this.vodFTP_port = serverInfo.vodFTP_port;

            this.vodFTP_id = serverInfo.vodFTP_id;

            this.vodFTP_password = serverInfo.vodFTP_password;

            this.debuggable = serverInfo.debuggable;

            this.vodInfoFormatCount = serverInfo.vodInfoFormatCount;

            this.vodInfoFormats = serverInfo.vodInfoFormats;
        }
    }

    public ServerInfo decryptAndPut(FirebaseRemoteConfig remoteConfig, String decryptKey) {

        String tempVodFTP_adress = remoteConfig.getString(KEY.VODFTP_ADDRESS.toString());
        String tempVodFTP_port = remoteConfig.getString(KEY.VODFTP_PORT.toString());
        String tempVodFTP_id = remoteConfig.getString(KEY.VODFTP_ID.toString());
        String tempVodFTP_password = remoteConfig.getString(KEY.VODFTP_PASSWORD.toString());
        // Boolean.valueOf ignores case and gives false for anything other than "true", including
        // an empty string for a missing key.
        debuggable = Boolean.valueOf(remoteConfig.getString(KEY.DEBUG.toString()));

        // SERVER holds the name of the key whose value is the encrypted server entry
        String key_server = remoteConfig.getString(KEY.SERVER.toString());
        String encrypt_server = remoteConfig.getString(key_server);
        // The entry must have at least three "::"-separated parts: the encrypted address, a plain
        // decimal port and the encrypted chat history format, so "A::8080::B" gives port 8080;
        // fewer parts throw ArrayIndexOutOfBoundsException.
        String[] split_server = (encrypt_server).split("::");

        this.serverAddress = Decryptor.decrypt(split_server[0],decryptKey);
        // Non-numeric port text throws NumberFormatException and ends decryptAndPut with the
        // fields set so far already changed.
        this.serverPort = Integer.valueOf(split_server[1], 10);
        this.chatHistoryFormat = Decryptor.decrypt(split_server[2],decryptKey);

        this.vodFTP_adress = Decryptor.decrypt(tempVodFTP_adress, decryptKey);
        this.vodFTP_port = Integer.valueOf(tempVodFTP_port, 10);
        // The FTP id is stored as read, while the other FTP text values are decrypted.
        this.vodFTP_id = tempVodFTP_id;
        this.vodFTP_password = Decryptor.decrypt(tempVodFTP_password,decryptKey);

        // Each call replaces the list with a new one, so a copy made earlier keeps the previous
        // formats.
        vodInfoFormats = new ArrayList<String>();

        this.vodInfoFormatCount = remoteConfig.getLong(KEY.VOD_INFO_FORMAT_COUNT.toString());

        // With a count of 2 the keys read are VOD_INFO_FORMAT_0 and VOD_INFO_FORMAT_1; a count of
        // 0 leaves the list empty.
        for (int i = 0; i < vodInfoFormatCount; i++) {
            String itemKey = String.format(Locale.KOREAN, "%s%d", KEY.VOD_INFO_FORMAT_.toString(), i);
            String vodInfoFomat = remoteConfig.getString(itemKey);
            vodInfoFormats.add(Decryptor.decrypt(vodInfoFomat, decryptKey));
        }

        return this;
    }

    void printLog() {
        if (debuggable) {
            SB_DLog.d(TAG, "-----LOG-----");
            SB_DLog.d(TAG, "serverAddress : " + this.serverAddress);
            SB_DLog.d(TAG, "serverPort : " + this.serverPort);
            SB_DLog.d(TAG, "chatHistoryFormat : " + this.chatHistoryFormat);
            SB_DLog.d(TAG, "vodFTP_adress : " + this.vodFTP_adress);
            SB_DLog.d(TAG, "vodFTP_port : " + this.vodFTP_port);
            SB_DLog.d(TAG, "vodFTP_id : " + this.vodFTP_id);
            // The password is masked, so the log only shows whether it is set.
            SB_DLog.d(TAG, "vodFTP_password : " + (this.vodFTP_password == null ? "null" : "****"));

            SB_DLog.d(TAG, "--vodInfoFormatCount : " + this.vodInfoFormatCount);

            // Relies on vodInfoFormats holding vodInfoFormatCount entries, which decryptAndPut
            // ensures when it fills both.
            for (int i = 0; i < this.vodInfoFormatCount; i++) {
                SB_DLog.d(TAG, "  " + String.format(Locale.KOREAN, "%s%d", KEY.VOD_INFO_FORMAT_.toString(), i) + " : " + this.vodInfoFormats.get(i));
            }
        }
    }
}
