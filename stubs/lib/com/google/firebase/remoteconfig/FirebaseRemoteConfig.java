/*
 * Stand-in for Firebase Remote Config (not served by Maven Central). There is no Firebase
 * back end here: the values are the defaults of the XML resource given to setDefaultsAsync
 * (Firebase's <defaultsMap><entry><key/><value/></entry></defaultsMap> form), and
 * fetchAndActivate completes at once with nothing new activated.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<String, String>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * The settings are ignored, while Firebase applies them.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<Void>(true);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<String, String>();
        try (XmlResourceParser parser = FirebaseApp.getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null)
                        read.put(key, value == null ? "" : value);
                    if ("entry".equals(parser.getName()))
                        key = value = null;
                    tag = null;
                }
            }
        } catch (Exception e) {
            return new Task<Void>(false);
        }
        synchronized (defaults) {
            defaults.clear();
            defaults.putAll(read);
        }
        return new Task<Void>(true);
    }

    /**
     * Nothing is fetched from Firebase; the task is always already successful.
     */
    public Task<Boolean> fetchAndActivate() {
        return new Task<Boolean>(true);
    }

    public String getString(String key) {
        synchronized (defaults) {
            String value = defaults.get(key);
            return value == null ? "" : value;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
