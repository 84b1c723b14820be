package com.zalnevik.gcm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnevik.anchorlib.io.SessionManager;

/**
 * The push block of the option screen: push on/off, and under it sound, popup and vibration,
 * each kept in the option preferences ("AllowPush" is the one OptionActivity reads).
 */
public class PushOptionAddOn {
	/**
	 * Each key counts as on until a value has been saved for it.
	 */
	static final String KEY_ALLOW_PUSH = "AllowPush";
	static final String KEY_PUSH_SOUND = "PushSound";
	static final String KEY_PUSH_POPUP = "PushPopup";
	static final String KEY_PUSH_VIBRATE = "PushVibrate";

	public static CustomData createCustomData() { return new CustomData(); }

	public static class CustomData {
		public int resid_layoutPushOptionAddon;
		public int resid_llPushSubOptionLayout;
		public int resid_btnPushOnOff;
		public int resid_btnPushSoundOnOff;
		public int resid_btnPushPopupOnOff;
		public int resid_llPushVibrateOptionBound;
		public int resid_drwButtonOn;
		public int resid_drwButtonOff;
		public int resid_tvPushVibrateOptionDisplay;
		public int resid_tvPushOptionTitle;
		public IPushOptionAddOnEvent pushOptionAddOnEvent;

		private CustomData() {}
	}

	private SharedPreferences pref;
	private CustomData customData;
	private View addOn;

	public void addPushOption(LinearLayout socket, Activity activity, SessionManager session, CustomData customData) {
		this.pref = session.getPref();
		this.customData = customData;
		// Inflated against the socket so its layout params apply, but not attached; the next line
		// adds it.
		addOn = LayoutInflater.from(activity).inflate(customData.resid_layoutPushOptionAddon, socket, false);
		socket.addView(addOn);

		((TextView) addOn.findViewById(customData.resid_tvPushOptionTitle)).setText("푸시 알림 설정");
		bindSwitch(customData.resid_btnPushOnOff, KEY_ALLOW_PUSH);
		bindSwitch(customData.resid_btnPushSoundOnOff, KEY_PUSH_SOUND);
		bindSwitch(customData.resid_btnPushPopupOnOff, KEY_PUSH_POPUP);
		// Vibrate is bound on its whole row. Its state shows as text in refresh, not as a button
		// background.
		bindSwitch(customData.resid_llPushVibrateOptionBound, KEY_PUSH_VIBRATE);
		refresh();
	}

	private void bindSwitch(int resid, final String key) {
		addOn.findViewById(resid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored value. An unset key reads as on, so the first tap turns that
				// option off.
				boolean isOn = !pref.getBoolean(key, true);
				// apply writes to disk in the background, but the in-memory value changes at once,
				// so refresh reads the new state.
				pref.edit().putBoolean(key, isOn).apply();
				refresh();
				// Only the master switch is reported. Sound, popup and vibrate change without a
				// callback.
				if (key.equals(KEY_ALLOW_PUSH) && customData.pushOptionAddOnEvent != null)
					customData.pushOptionAddOnEvent.onPushAllowChanged(isOn);
			}
		});
	}

	private void refresh() {
		boolean allowPush = pref.getBoolean(KEY_ALLOW_PUSH, true);
		showSwitch(customData.resid_btnPushOnOff, allowPush);
		showSwitch(customData.resid_btnPushSoundOnOff, pref.getBoolean(KEY_PUSH_SOUND, true));
		showSwitch(customData.resid_btnPushPopupOnOff, pref.getBoolean(KEY_PUSH_POPUP, true));
		((TextView) addOn.findViewById(customData.resid_tvPushVibrateOptionDisplay))
				.setText(pref.getBoolean(KEY_PUSH_VIBRATE, true) ? "진동 켜짐" : "진동 꺼짐");
		// The sub-options are hidden while push is off, but their saved values are kept.
		addOn.findViewById(customData.resid_llPushSubOptionLayout).setVisibility(allowPush ? View.VISIBLE : View.GONE);
	}

	private void showSwitch(int resid, boolean isOn) {
		addOn.findViewById(resid).setBackgroundResource(isOn ? customData.resid_drwButtonOn : customData.resid_drwButtonOff);
	}
}
