package com.ixrilia.zc;

/**
 * Part of the small replacement of the Ixrilia Android SDK: what a connected device has, its
 * joysticks, its buttons with their game actions and labels, and its battery levels.
 */
public class Configuration {

	private final int _joystickCount;
	private final int[] _buttonGameActions;
	private final String[] _buttonLabels;
	private final int _maximumBatteryLevel;
	private final int _minimumBatteryLevel;
	private final int _warningBatteryLevel;

	/**
	 * @param joystickCount number of joysticks
	 * @param buttonGameActions each button's game action, a {@link com.ixrilia.zc.event.ButtonEvent} code
	 * @param buttonLabels each button's label
	 * @param maximumBatteryLevel battery level when full
	 * @param minimumBatteryLevel battery level when empty
	 * @param warningBatteryLevel battery level below which the battery is low
	 */
	public Configuration(int joystickCount, int[] buttonGameActions, String[] buttonLabels,
			int maximumBatteryLevel, int minimumBatteryLevel, int warningBatteryLevel) {
		_joystickCount = joystickCount;
		_buttonGameActions = buttonGameActions;
		_buttonLabels = buttonLabels;
		_maximumBatteryLevel = maximumBatteryLevel;
		_minimumBatteryLevel = minimumBatteryLevel;
		_warningBatteryLevel = warningBatteryLevel;
	}

	public int getJoystickCount() {
		return _joystickCount;
	}

	public int getButtonCount() {
		return _buttonGameActions.length;
	}

	public int getButtonGameAction(int buttonIndex) {
		return _buttonGameActions[buttonIndex];
	}

	public String getButtonLabel(int buttonIndex) {
		return _buttonLabels[buttonIndex];
	}

	public int getMaximumBatteryLevel() {
		return _maximumBatteryLevel;
	}

	public int getMinimumBatteryLevel() {
		return _minimumBatteryLevel;
	}

	public int getWarningBatteryLevel() {
		return _warningBatteryLevel;
	}
}
