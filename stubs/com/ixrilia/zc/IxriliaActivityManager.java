package com.ixrilia.zc;

import android.app.Activity;

/**
 * Part of the small replacement of the Ixrilia Android SDK: holds the activity that is in the
 * foreground, which the SDK uses to show its dialogs.
 */
public class IxriliaActivityManager {

	private static volatile Activity _activity = null;

	/**
	 * @param activity the resumed activity, or null when it pauses
	 */
	public static void setActivity(Activity activity) {
		_activity = activity;
	}

	/**
	 * @return the registered activity, or null
	 */
	public static Activity getActivity() {
		return _activity;
	}
}
