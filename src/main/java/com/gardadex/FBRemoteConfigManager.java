/*
 * Loads server settings from Firebase Remote Config and turns them into a ServerInfo held by a
 * lazily created singleton. initRemoteConfig must run before fetchConfig, because it is what sets
 * remoteConfig. fetchConfig then fetches and activates the values and, whether or not the fetch
 * succeeded, posts setServerData followed by the caller's runnable. setServerData decrypts the
 * values with the key from kgLoader.getHM(), so getServerInfo returns null until the first fetch
 * completes.
 */
package com.gardadex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.utility.SB_DLog;
import com.veltazo.KGLoader;

public class FBRemoteConfigManager {

    private static final String TAG = "FBRemoteConfigManager";

    private static FBRemoteConfigManager instance;

    private FirebaseRemoteConfig remoteConfig;

    private ServerInfo serverInfo;

    private KGLoader kgLoader = new KGLoader();

    private FBRemoteConfigManager() {}

    /**
     * Returns the shared instance, creating it on the first call; every caller shares the same
     * remoteConfig and serverInfo.
     */
    public static FBRemoteConfigManager call() {
        if (instance == null) {
            instance = new FBRemoteConfigManager();
        }
        return instance;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public FBRemoteConfigManager initRemoteConfig(Context context, int xmlRes) {
        FirebaseApp.initializeApp(context);

        // When SB_DLog.checkDebuggable reports true, the fetch cache lasts 10 seconds, otherwise
        // 600 seconds (60 * 10); this limits how often fetchAndActivate goes to the network.
        int minimumFetchInterval = SB_DLog.checkDebuggable(context) ? 10 : 60 * 10;

        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(minimumFetchInterval).build();

        remoteConfig.setConfigSettingsAsync(configSettings);

        // Values from the XML resource apply to any key the fetch did not supply, and also when
        // the fetch fails.
        remoteConfig.setDefaultsAsync(xmlRes);

        return this;
    }

    public void fetchConfig(final Activity activity, final Runnable runFinish) {
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    SB_DLog.d(TAG, "fetch Success");
                } else {
                    SB_DLog.e(TAG, "fetch Failed");
                }

                // new Handler() binds to the looper of the thread running onComplete, which is the
                // main thread for Task listeners added without an executor; the posted work runs
                // after the current callback returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs even after a failed fetch, so ServerInfo is then built from
                        // previously activated or default values.
                        setServerData(remoteConfig);
                        if (runFinish != null) {
                            runFinish.run();
                        }
                    }
                });

            }
        });
    }

    public void setServerData(FirebaseRemoteConfig remoteConfig) {
        if (serverInfo == null) {
            serverInfo = new ServerInfo();
        }

        // The fields are overwritten in place on each fetch, so a ServerInfo returned earlier by
        // getServerInfo sees the new values.
        serverInfo.decryptAndPut(remoteConfig, kgLoader.getHM());
        serverInfo.printLog();
    }
}
