package com.ixrilia.zc.hid.android;

import java.util.List;
import java.util.Set;

/**
 * Part of the small replacement of the Ixrilia Android SDK: how the input devices of some names
 * play as a controller, their keys mapped to buttons and their axes to joysticks.
 */
public abstract class HidEventConfigure {

	public static final int DEVICE_TYPE_GAMEPAD = 0;
	public static final int DEVICE_TYPE_KEYBOARD = 1;
	public static final int DEVICE_TYPE_ARCADE = 2;

	/**
	 * @return DEVICE_TYPE_GAMEPAD, DEVICE_TYPE_KEYBOARD or DEVICE_TYPE_ARCADE
	 */
	public abstract int getDeviceType();

	/**
	 * @return the names of the input devices this configure is for
	 */
	public abstract Set<String> getInputDeviceNameSet();

	/**
	 * @return the button mappings; a button's index is its place here
	 */
	public abstract List<HidButton> getButtonList();

	/**
	 * @return the joystick settings; a joystick's index is its place here
	 */
	public abstract List<HidJoystick> getJoystickList();
}
