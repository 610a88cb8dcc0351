package com.ixrilia.zc.event;

/**
 * Part of the small replacement of the Ixrilia Android SDK: listener of a controller's events.
 */
public interface IButtonListener {

	void buttonPressed(ButtonEvent e);

	void buttonReleased(ButtonEvent e);
}
