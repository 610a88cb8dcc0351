package com.ixrilia.zc.event;

/**
 * Part of the small replacement of the Ixrilia Android SDK: listener of a controller's events.
 */
public interface IJoystickListener {

	void joystickMoved(JoystickEvent e);
}
