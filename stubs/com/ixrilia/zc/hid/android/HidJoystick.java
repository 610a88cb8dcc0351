package com.ixrilia.zc.hid.android;

import android.view.MotionEvent;

/**
 * Part of the small replacement of the Ixrilia Android SDK: two axes of a HID device that play as
 * a joystick. An axis's center gives 0, center plus or minus span full deflection; a change smaller
 * than the dead zone sends nothing.
 */
public class HidJoystick {

	private final int[] _axisIds;
	private final float[] _centers;
	private final float[] _spans;
	private final float[] _deadzones;

	/**
	 * @param xAxisId a {@link MotionEvent} axis, or -1 for none
	 * @param yAxisId a {@link MotionEvent} axis, or -1 for none
	 */
	public HidJoystick(int xAxisId, float centerX, float spanX, float deadzoneX,
			int yAxisId, float centerY, float spanY, float deadzoneY) {
		_axisIds = new int[] {xAxisId, yAxisId};
		_centers = new float[] {centerX, centerY};
		_spans = new float[] {spanX, spanY};
		_deadzones = new float[] {deadzoneX, deadzoneY};
	}

	/**
	 * @return the centers, where a joystick rests before any event
	 */
	float[] center() {
		return _centers.clone();
	}

	/**
	 * @return x and y of the event; an axis that is none stays at its center
	 */
	float[] read(MotionEvent event) {
		final float[] values = center();
		for (int i = 0; i < 2; i++) {
			if (_axisIds[i] >= 0) {
				values[i] = event.getAxisValue(_axisIds[i]);
			}
		}
		return values;
	}

	/**
	 * @return true when x or y moved from the last values by at least its dead zone
	 */
	boolean moved(float[] last, float[] values) {
		for (int i = 0; i < 2; i++) {
			final float change = Math.abs(values[i] - last[i]);
			if (change > 0 && change >= _deadzones[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return x and y in the SDK's raw units, -127..127
	 */
	int[] toRaw(float[] values) {
		final int[] raw = new int[2];
		for (int i = 0; i < 2; i++) {
			final float deflection = (_spans[i] == 0 ? 0 : (values[i] - _centers[i]) / _spans[i]);
			raw[i] = Math.round(Math.max(-1.0f, Math.min(1.0f, deflection)) * 127);
		}
		return raw;
	}
}
