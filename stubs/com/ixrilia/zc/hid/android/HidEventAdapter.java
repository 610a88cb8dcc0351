package com.ixrilia.zc.hid.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.Configuration;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.IStreamConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the small replacement of the Ixrilia Android SDK: one attached input device, found by the
 * search and linked to a controller, whose key and motion events it turns into button and joystick
 * events by the device's configure.
 */
class HidEventAdapter implements IStreamConnector, IHidEventAdapter {

	private final String _name;
	private final boolean _keyboard;
	private volatile Boolean _arcade = null;
	private volatile Controller _controller = null;
	private volatile HidEventConfigure _configure = null;
	private final List<float[]> _lastValues = new ArrayList<float[]>();

	/**
	 * @param name the input device's name
	 * @param keyboard true for an alphabetic keyboard
	 */
	HidEventAdapter(String name, boolean keyboard) {
		_name = name;
		_keyboard = keyboard;
	}

	boolean isKeyboard() {
		return _keyboard;
	}

	/**
	 * @return whether the keyboard type check found an arcade stick, or null before any check
	 */
	Boolean isArcade() {
		return _arcade;
	}

	void setArcade(boolean arcade) {
		_arcade = arcade;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getUri() {
		return (_keyboard ? "hid://keyboard/" : "hid://gamepad/") + _name;
	}

	@Override
	public boolean isConnected() {
		return _controller != null;
	}

	@Override
	public synchronized Configuration open(Controller controller) throws IOException {
		if (_controller != null) {
			throw new IOException(_name + " is linked to another controller");
		}
		final int deviceType = (!_keyboard ? HidEventConfigure.DEVICE_TYPE_GAMEPAD
				: Boolean.TRUE.equals(_arcade) ? HidEventConfigure.DEVICE_TYPE_ARCADE : HidEventConfigure.DEVICE_TYPE_KEYBOARD);
		final HidEventConfigure configure = HidEventConfigureManager.findForInputDeviceName(_name, deviceType);
		if (configure == null) {
			throw new IOException("no configure of type " + deviceType + " for " + _name);
		}
		final List<HidButton> buttons = new ArrayList<HidButton>(configure.getButtonList());
		final int[] gameActions = new int[buttons.size()];
		final String[] labels = new String[buttons.size()];
		for (int i = 0; i < buttons.size(); i++) {
			gameActions[i] = buttons.get(i).getButtonCode();
			labels[i] = buttons.get(i).getLabel();
		}
		_lastValues.clear();
		for (HidJoystick joystick : configure.getJoystickList()) {
			_lastValues.add(joystick.center());
		}
		_configure = configure;
		_controller = controller;
		return new Configuration(_lastValues.size(), gameActions, labels, 0, 0, 0);
	}

	@Override
	public void close() {
		_controller = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final Controller controller = _controller;
		final HidEventConfigure configure = _configure;
		if (controller == null) {
			return false;
		}
		final boolean down = (event.getAction() == KeyEvent.ACTION_DOWN);
		final List<HidButton> buttons = configure.getButtonList();
		boolean consumed = false;
		for (int i = 0; i < buttons.size(); i++) {
			final HidButton button = buttons.get(i);
			if (button instanceof ArcadeButton) {
				// An arcade input types its first key going down and its second coming up.
				if (event.getKeyCode() == button.getKeyCode() || event.getKeyCode() == ((ArcadeButton) button).getReleaseKeyCode()) {
					if (down) {
						controller.fireButton(i, event.getKeyCode() == button.getKeyCode());
					}
					consumed = true;
				}
			} else if (event.getKeyCode() == button.getKeyCode()) {
				if (!down || event.getRepeatCount() == 0) {
					controller.fireButton(i, down);
				}
				consumed = true;
			}
		}
		return consumed;
	}

	@Override
	public synchronized boolean dispatchGenericMotionEvent(MotionEvent event) {
		final Controller controller = _controller;
		if (controller == null) {
			return false;
		}
		final List<HidJoystick> joysticks = _configure.getJoystickList();
		for (int i = 0; i < joysticks.size() && i < _lastValues.size(); i++) {
			final HidJoystick joystick = joysticks.get(i);
			final float[] values = joystick.read(event);
			if (joystick.moved(_lastValues.get(i), values)) {
				_lastValues.set(i, values);
				final int[] raw = joystick.toRaw(values);
				// The SDK's y is positive downwards, as a MotionEvent's is.
				controller.fireJoystickMoved(i, raw[0], raw[1]);
			}
		}
		return true;
	}
}
