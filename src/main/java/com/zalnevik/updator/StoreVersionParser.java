/*
 * Checks whether the Play Store lists a newer release of this app and offers the update.
 * startVersionCheck starts a background task that loads the store page with Jsoup and takes the
 * first x.y.z text among a few elements of the class htlgb. The result comes back on the UI thread
 * no sooner than 500 ms after the task began. A store version numerically above the installed
 * versionName opens a two-button dialog; otherwise, or on failure, runFinish runs at once.
 */
package com.zalnevik.updator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.utility.AlertDialogHelper;
import com.utility.SB_DLog;
import com.utility.ThreadSafer;

import java.util.Locale;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class StoreVersionParser {

    static final String TAG = "StoreVersionParser";

    public interface Event {
        void result(@Nullable String storeVersion);
    }

    /**
     * Without an update, runFinish runs at once. With the dialog, runFinish runs only from Cancel,
     * and Confirm runs runConfirm instead.
     */
    public static void startVersionCheck(@NonNull final Activity act,
                                         final Runnable runConfirm, final Runnable runFinish)
    {
        final String packageName = act.getPackageName();

        getStoreVersion(packageName, new Event() {
            @Override
            public void result(@Nullable String storeVersion) {

                if (storeVersion != null) {
                    try {

                        String currentVersion = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_META_DATA).versionName;
                        SB_DLog.e(TAG, "\n===Version===\n"
                                + "--- current : " + currentVersion + "\n"
                                + "--- store : " + storeVersion);

                        // The string check skips parsing when the versions are equal; for example,
                        // 1.9.0 against 1.10.0 parses to 9 < 10 and shows the dialog.
                        if (!currentVersion.contentEquals(storeVersion) && checkNeedUpdate(currentVersion, storeVersion)) {

                            AlertDialogHelper.openAlertTwoButton(act,
                                    "최신 버전으로 업데이트가 가능합니다.\n\n앱 버전 : " + currentVersion + "\n"
                                            + "스토어 버전 : " + storeVersion,
                                    "확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (runConfirm != null) runConfirm.run();

                                            act.finish();

                                            try {
                                                // A market: link opens the store app; if no activity
                                                // handles it, ActivityNotFoundException falls back
                                                // to the web page.
                                                act.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=" + packageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                act.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                            }
                                        }
                                    },
                                    "취소", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (runFinish != null) runFinish.run();
                                        }
                                    });
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    SB_DLog.e(TAG, "version check failed");
                }

                if (runFinish != null) runFinish.run();
            }
        });
    }

    private static void getStoreVersion(String packageName, Event event) {
        new getStoreHtmlVersion(packageName, event)
            .execute();
    }

    /**
     * Holds its Event until onPostExecute passes it the parsed version, or null.
     */
    private static class getStoreHtmlVersion extends AsyncTask<Void, Void, String> {

        private String packageName;
        private Event event;
        private long startTime;

        getStoreHtmlVersion(String packageName, Event event) {
            this.packageName = packageName;
            this.event = event;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The start time is taken on the UI thread before the background work, so the 500 ms
            // floor covers the whole fetch.
            startTime = System.nanoTime();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;

            try {
                Document document = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=" + packageName)
                        .get();

                // The version is located through page markup, so a page without these elements
                // yields null.
                Elements element = document.select(".htlgb ");

                // Only the first seven matches are tried. If none matches, newVersion stays null.
                for (int i=0 ; i<7 ; i++)
                {
                    // get throws when fewer than seven elements matched and none of the earlier
                    // ones fit; the catch below then returns null.
                    String text = element.get(i).text();
                    // Three dot-separated numbers of any length, for example "1.10.3".
                    if (Pattern.matches("^[0-9]+\\.[0-9]+\\.[0-9]+$", text)) {
                        newVersion = text;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return newVersion;
        }

        @Override
        protected void onPostExecute(String res) {
            // Milliseconds elapsed since onPreExecute, for example 120.
            long executeTime = (System.nanoTime() - startTime) / 1000000L;
            final long SLEEP_MINIMUM_TIME = 500L;

            // At 120 ms this calls ThreadSafer.sleep(380) on the UI thread; at 800 ms no sleep is
            // made and the log shows a final sleep time of -300.
            if (executeTime < SLEEP_MINIMUM_TIME) {
                ThreadSafer.sleep(SLEEP_MINIMUM_TIME - executeTime);
            }

            SB_DLog.d(TAG, String.format(Locale.KOREAN,
                    "version waiting time : %s" + "\n"
                            + "version check time : %s" + "\n"
                            + "final sleep time : %s"
                    , SLEEP_MINIMUM_TIME
                    , executeTime
                    , SLEEP_MINIMUM_TIME - executeTime)
            );

            // Always called, with null on failure; it runs on the UI thread, so the callback can
            // show the dialog directly.
            event.result(res);
            super.onPostExecute(res);
        }
    }



    /*
     * 앱 버전과 스토어 버전을 비교하여 업데이트 여부를 확인한다.
     *
     *  파라미터1 : currentVersion - 현재 버전
     *  파라미터2 : storeVersion  - 최근버전
     *
     *   return : currentVersion < storeVersion 일경우 TRUE ,, 그렇지 않을경우 FALSE
     */
    private static boolean checkNeedUpdate(String currentVersion, String storeVersion) {
        int[] current = stringVersionToIntVersion(currentVersion);
        int[] store = stringVersionToIntVersion(storeVersion);

        final int length = current.length < store.length
                ? current.length
                : store.length;

        for (int i=0 ; i<length ; i++) {
            if (current[i] < store[i]) {
                return true;
            }
            else if (current[i] > store[i]) {
                return false;
            }
        }

        // store.length - length is 0 whenever the store version is not longer than the current
        // one.
        if (store.length - length > 0) {
            return true;
        }

        return false;
    }

    /**
     * Splits on literal dots. If any part is not a base-10 integer, every part becomes 0 and the
     * length is kept: "1.2.beta" gives [0, 0, 0]. An installed version that fails to parse
     * therefore compares lower than any store version with a nonzero part.
     */
    private static int[] stringVersionToIntVersion(String version) {
        String[] temp = version.split("[.]");

        int[] result = new int[temp.length];

        int i=0;
        try {
            for (String s : temp) {
                result[i] = Integer.valueOf(s, 10);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();

            for (i = 0; i < result.length; i++) {
                result[i] = 0;
            }

            SB_DLog.e(TAG, "version parsing error !! : " + version);
        }

        return result;
    }

}
