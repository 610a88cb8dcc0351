package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * Part of the small replacement of the Ixrilia Android SDK: a joystick moved.
 */
public class JoystickEvent extends ControllerEvent {

	private final int _joystickId;
	private final int _x;
	private final int _y;

	/**
	 * @param x raw x, -128..127
	 * @param y raw y, -128..127, positive downwards
	 */
	public JoystickEvent(Controller controller, int joystickId, int x, int y) {
		super(controller);
		_joystickId = joystickId;
		_x = x;
		_y = y;
	}

	public int getJoystickID() {
		return _joystickId;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}
}
