package com.ixrilia.zc.hid.android;

/**
 * Part of the small replacement of the Ixrilia Android SDK: one key of a HID device mapped to a
 * game action and a label.
 */
public class HidButton {

	private final int _buttonCode;
	private final String _label;
	private final int _keyCode;

	/**
	 * @param buttonCode the game action, a {@link com.ixrilia.zc.event.ButtonEvent} code
	 * @param label the label shown to the player, can be null
	 * @param keyCode the key, a {@link android.view.KeyEvent} code
	 */
	public HidButton(int buttonCode, String label, int keyCode) {
		_buttonCode = buttonCode;
		_label = label;
		_keyCode = keyCode;
	}

	public int getButtonCode() {
		return _buttonCode;
	}

	public String getLabel() {
		return _label;
	}

	public int getKeyCode() {
		return _keyCode;
	}
}
