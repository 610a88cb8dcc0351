package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * Part of the small replacement of the Ixrilia Android SDK: a button went down or up. The public
 * static ints are the game actions a button can carry; their names are what a script passes to
 * addButtonMapping.
 */
public class ButtonEvent extends ControllerEvent {

	public static final int BUTTON_A = 1;
	public static final int BUTTON_B = 2;
	public static final int BUTTON_C = 3;
	public static final int BUTTON_D = 4;
	public static final int BUTTON_X = 5;
	public static final int BUTTON_Y = 6;
	public static final int BUTTON_L = 7;
	public static final int BUTTON_R = 8;
	public static final int BUTTON_START = 9;
	public static final int BUTTON_SELECT = 10;
	public static final int BUTTON_UP = 11;
	public static final int BUTTON_DOWN = 12;
	public static final int BUTTON_LEFT = 13;
	public static final int BUTTON_RIGHT = 14;

	private final int _buttonId;

	/**
	 * @param buttonId the button's index in the device's configuration
	 */
	public ButtonEvent(Controller controller, int buttonId) {
		super(controller);
		_buttonId = buttonId;
	}

	public int getButtonID() {
		return _buttonId;
	}
}
