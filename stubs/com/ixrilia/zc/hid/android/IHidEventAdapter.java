package com.ixrilia.zc.hid.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Part of the small replacement of the Ixrilia Android SDK: turns one input device's events into
 * its controller's events.
 */
public interface IHidEventAdapter {

	/**
	 * @return true when the event was consumed
	 */
	boolean dispatchKeyEvent(KeyEvent event);

	/**
	 * @return true when the event was consumed
	 */
	boolean dispatchGenericMotionEvent(MotionEvent event);
}
