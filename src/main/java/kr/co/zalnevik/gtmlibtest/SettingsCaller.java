/*
 * Prepares up to three settings panels in an activity's layout that guide the user to system
 * screens for background data, battery optimization and power saving. Each panel is found by
 * resource id, made visible, and given a button that opens the matching system screen. The data
 * saver panel is set up only on Android N and later, the battery optimization panel only on M and
 * later, and the power saving panel on every version. An id that is not found is logged rather
 * than thrown. Views are looked up with findViewById, so the activity's content view must be set
 * before init.
 */
package kr.co.zalnevik.gtmlibtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class SettingsCaller {

    static final String TAG = "SettingsCaller";
    private static SettingsCaller instance;

    /**
     * Creates the instance on first use and returns it afterwards; the object keeps no state
     * between calls.
     */
    public static SettingsCaller getInstance() {
        if (instance == null) {
            instance = new SettingsCaller();
        }
        return instance;
    }

    private SettingsCaller() {

    }

    /**
     * Each argument after act is a view id in act's layout. The three panels are handled
     * independently, so a bad id in one does not stop the others.
     */
    public void init(
            final Activity act,
            int linearDataSaver, int btnDataSaver,
            int linearBatteryOpt, int btnBatteryOpt,
            int linearPowerSaving, int txtPowerSaving, int btnPowerSaving) {
        final String packageName = act.getPackageName();

        dataSaverSetting(act, packageName, linearDataSaver, btnDataSaver);
        batteryOptSetting(act, packageName, linearBatteryOpt, btnBatteryOpt);
        powerSavingSetting(act, packageName, linearPowerSaving, txtPowerSaving, btnPowerSaving);
    }


    private void dataSaverSetting(final Activity act, final String packageName, int linearDataSaver, int btnDataSaver) {
        // Below Android N nothing is done or logged, and the panel keeps whatever visibility the
        // layout gives it.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            boolean isSuccess = false;
            //안드로이드 정책에서 데이터 백그라운드 설정을 바꿀 수 있게 하기위함
            View linearDataSaverView = act.findViewById(linearDataSaver);
            if (linearDataSaverView != null) {
                // The container is shown before the button is checked. With a wrong button id, the
                // panel appears without a click handler and the error is logged.
                linearDataSaverView.setVisibility(View.VISIBLE);
                View button = act.findViewById(btnDataSaver);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            callDataSaverSettings(act, packageName);
                        }
                    });
                    isSuccess = true;
                }
            }

            if (!isSuccess) {
                Log.e(TAG, "데이터세이버 설정 버튼의 아이디 값이 유효하지 않음");
            }
        }
    }

    private void batteryOptSetting(final Activity act, final String packageName, int linearBatteryOpt, int btnBatteryOpt) {
        // Below Android M this panel is left untouched, with no log.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //배터리 최적화 해제하도록하기위함

            boolean isSuccess = false;
            View linearBatteryOptView = act.findViewById(linearBatteryOpt);
            if (linearBatteryOptView != null) {
                linearBatteryOptView.setVisibility(View.VISIBLE);
                View button = act.findViewById(btnBatteryOpt);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            callBatteryOptSettings(act, packageName);
                        }
                    });
                    isSuccess = true;
                }
            }

            if (!isSuccess) {
                Log.e(TAG, "배터리최적화 설정 버튼의 아이디 값이 유효하지 않음");
            }
        }
    }

    private void powerSavingSetting(final Activity act, String packageName, int linearPowerSaving, int viewPowerSaving, int btnPowerSaving) {
        //모든 안드로이드에 대응하여 설정으로 갈 수 있도록 함
        boolean isSuccess = false;
        View linearPowerSavingView = act.findViewById(linearPowerSaving);
        if (linearPowerSavingView != null) {
            linearPowerSavingView.setVisibility(View.VISIBLE);
            TextView textView = act.findViewById(viewPowerSaving);
            if (textView != null) {
                // On M and later the text presents this panel as a last resort, because the
                // battery optimization panel above is also available there.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    textView.setText("*위의 설정을 체크해도 안될 시에만*\n\n설정에서 [배터리] 항목으로 이동하여 절전 대상에서 앱을 제외시켜주세요.\n혹은 절전모드를 해제 시켜 주세요.");
                } else {
                    textView.setText("설정에서 [배터리] 항목으로 이동하여 절전 대상에서 앱을 제외시켜주세요.\n혹은 절전모드를 해제 시켜 주세요.");
                }

                View button = act.findViewById(btnPowerSaving);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            callSettings(act);
                        }
                    });
                    isSuccess = true;
                }
            }
        }

        if (!isSuccess) {
            Log.e(TAG, "절전모드 안내 버튼의 아이디 값이 유효하지 않음");
        }
    }


    private void callDataSaverSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
        // The package URI points the screen at this app's own entry.
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    private void callBatteryOptSettings(Context context, String packageName) {
        Intent intent;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // If the app is already exempt, it opens the general optimization list, where the user can
        // review the setting. Otherwise it asks directly for an exemption for this package.
        if (pm.isIgnoringBatteryOptimizations(packageName)) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        else {
            intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void callSettings(Context context) {
        // Opens the top-level settings screen, where the panel text tells the user to find the
        // Battery item.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

}
