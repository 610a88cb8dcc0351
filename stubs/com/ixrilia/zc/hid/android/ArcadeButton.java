package com.ixrilia.zc.hid.android;

import android.view.KeyEvent;

/**
 * Part of the small replacement of the Ixrilia Android SDK: one input of an arcade stick mapped to
 * a game action. Such a stick is a keyboard that types one key when an input goes down and another
 * when it comes up; each public static int is an input, named by the key it types going down.
 */
public class ArcadeButton extends HidButton {

	public static final int STICK_UP = KeyEvent.KEYCODE_W;
	public static final int STICK_RIGHT = KeyEvent.KEYCODE_D;
	public static final int STICK_DOWN = KeyEvent.KEYCODE_X;
	public static final int STICK_LEFT = KeyEvent.KEYCODE_A;
	public static final int BUTTON_1 = KeyEvent.KEYCODE_Y;
	public static final int BUTTON_2 = KeyEvent.KEYCODE_H;
	public static final int BUTTON_3 = KeyEvent.KEYCODE_U;
	public static final int BUTTON_4 = KeyEvent.KEYCODE_J;
	public static final int BUTTON_5 = KeyEvent.KEYCODE_I;
	public static final int BUTTON_6 = KeyEvent.KEYCODE_K;
	public static final int BUTTON_7 = KeyEvent.KEYCODE_O;
	public static final int BUTTON_8 = KeyEvent.KEYCODE_L;

	/**
	 * Pairs of (key typed going down, key typed coming up).
	 */
	private static final int[][] KEY_PAIRS = {
		{KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E},
		{KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_C},
		{KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Z},
		{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_Q},
		{KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_T},
		{KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_R},
		{KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_F},
		{KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_N},
		{KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_M},
		{KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_P},
		{KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_G},
		{KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_V}
	};

	private final int _releaseKeyCode;

	/**
	 * @param buttonCode the game action, a {@link com.ixrilia.zc.event.ButtonEvent} code
	 * @param label the label shown to the player, can be null
	 * @param arcadeKey the input, one of this class's public static ints
	 */
	public ArcadeButton(int buttonCode, String label, int arcadeKey) {
		super(buttonCode, label, arcadeKey);
		int releaseKeyCode = KeyEvent.KEYCODE_UNKNOWN;
		for (int[] pair : KEY_PAIRS) {
			if (pair[0] == arcadeKey) {
				releaseKeyCode = pair[1];
			}
		}
		_releaseKeyCode = releaseKeyCode;
	}

	/**
	 * @return the key the stick types when this input comes up
	 */
	public int getReleaseKeyCode() {
		return _releaseKeyCode;
	}
}
