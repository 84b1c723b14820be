package com.zalnevik.gcm;

/**
 * Told by PushOptionAddOn when the user turns push notifications on or off.
 */
public interface IPushOptionAddOnEvent {
	/**
	 * allowPush is the new value, already saved to the preferences.
	 */
	void onPushAllowChanged(boolean allowPush);
}
