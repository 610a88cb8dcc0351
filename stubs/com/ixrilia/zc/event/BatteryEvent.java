/*
 * Carries four battery levels, set once at construction and returned unchanged.
 */
package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * Part of the small replacement of the Ixrilia Android SDK: the battery's levels.
 */
public class BatteryEvent extends ControllerEvent {

	private final int _current;
	private final int _maximum;
	private final int _minimum;
	private final int _warning;

	public BatteryEvent(Controller controller, int current, int maximum, int minimum, int warning) {
		super(controller);
		_current = current;
		_maximum = maximum;
		_minimum = minimum;
		_warning = warning;
	}

	public int getCurrentLevel() {
		return _current;
	}

	public int getMaximumLevel() {
		return _maximum;
	}

	public int getMinimumLevel() {
		return _minimum;
	}

	public int getWarningLevel() {
		return _warning;
	}
}
