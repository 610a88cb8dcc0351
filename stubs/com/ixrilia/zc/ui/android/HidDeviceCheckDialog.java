package com.ixrilia.zc.ui.android;

import android.app.Activity;

import com.ixrilia.zc.IxriliaActivityManager;

/**
 * Part of the small replacement of the Ixrilia Android SDK: the keyboard type check, which asks the
 * player to press a key of an attached keyboard, so as to tell a keyboard from an arcade stick. The
 * registered activity shows the check as dialog {@link #DIALOG_ID}, whose dialog reads and writes
 * the fields below.
 */
public class HidDeviceCheckDialog {

	/**
	 * The dialog id that the activity builds the check for.
	 */
	public static final int DIALOG_ID = 61441;

	/**
	 * True while a check is showing; the dialog clears it when it is dismissed.
	 */
	public static volatile boolean doChecking = false;

	/**
	 * The id of the input device being checked.
	 */
	public static volatile int keyDeviceId = 0;

	/**
	 * 0 nothing identified, 1 a keyboard, 2 an arcade stick.
	 */
	public static volatile int checkResult = 0;

	/**
	 * Shows the check for a device on the registered activity's UI thread and waits until it is
	 * dismissed. Not to be called on the UI thread.
	 * @return checkResult, or -1 when no activity is registered and there is no check
	 */
	public static int check(int deviceId) {
		final Activity activity = IxriliaActivityManager.getActivity();
		if (activity == null) {
			return -1;
		}
		keyDeviceId = deviceId;
		checkResult = 0;
		doChecking = true;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog of an earlier check is dropped, so each check starts afresh.
				activity.removeDialog(DIALOG_ID);
				if (!activity.showDialog(DIALOG_ID, null)) {
					doChecking = false;
				}
			}
		});
		while (doChecking) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				doChecking = false;
			}
		}
		return checkResult;
	}

	/**
	 * Dismisses the check on the UI thread of the registered activity; does nothing when no check is
	 * showing.
	 */
	public static void requestDismiss() {
		final Activity activity = IxriliaActivityManager.getActivity();
		if (activity == null || !doChecking) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.dismissDialog(DIALOG_ID);
				} catch (IllegalArgumentException e) {
					// The activity never showed the check.
					doChecking = false;
				}
			}
		});
	}
}
