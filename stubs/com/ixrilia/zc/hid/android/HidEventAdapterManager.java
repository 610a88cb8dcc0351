package com.ixrilia.zc.hid.android;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.IStreamConnector;
import com.ixrilia.zc.ui.android.HidDeviceCheckDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the small replacement of the Ixrilia Android SDK: keeps an adapter for each attached
 * input device that a configure names, and hands each key and motion event to its device's adapter.
 */
public class HidEventAdapterManager {

	private static final HidEventAdapterManager _instance = new HidEventAdapterManager();

	private final Map<Integer, HidEventAdapter> _adapters = new ConcurrentHashMap<Integer, HidEventAdapter>();

	public static HidEventAdapterManager getInstance() {
		return _instance;
	}

	/**
	 * @return true when the adapter of the event's device consumed it
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		final HidEventAdapter adapter = _adapters.get(event.getDeviceId());
		return (adapter != null && adapter.dispatchKeyEvent(event));
	}

	/**
	 * @return true when the adapter of the event's device consumed it
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		final HidEventAdapter adapter = _adapters.get(event.getDeviceId());
		return (adapter != null && adapter.dispatchGenericMotionEvent(event));
	}

	/**
	 * Lists an adapter for each attached input device whose name a configure holds. A keyboard whose
	 * kind is not known yet is checked first, when an activity can show the check.
	 * @return the adapters, as the search lists them
	 */
	public List<IStreamConnector> findAdapters() {
		final List<IStreamConnector> found = new ArrayList<IStreamConnector>();
		for (int deviceId : InputDevice.getDeviceIds()) {
			final InputDevice device = InputDevice.getDevice(deviceId);
			if (device == null || !HidEventConfigureManager.holdsName(device.getName())) {
				continue;
			}
			HidEventAdapter adapter = _adapters.get(deviceId);
			if (adapter == null || !adapter.getName().equals(device.getName())) {
				adapter = new HidEventAdapter(device.getName(), device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC);
				_adapters.put(deviceId, adapter);
			}
			if (adapter.isKeyboard() && adapter.isArcade() == null) {
				final int result = HidDeviceCheckDialog.check(deviceId);
				if (result >= 0) {
					adapter.setArcade(result == 2);
				}
			}
			found.add(adapter);
		}
		return found;
	}
}
