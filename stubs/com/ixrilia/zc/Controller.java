package com.ixrilia.zc;

import com.ixrilia.zc.event.BatteryEvent;
import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.ControllerEvent;
import com.ixrilia.zc.event.DisconnectEvent;
import com.ixrilia.zc.event.IButtonListener;
import com.ixrilia.zc.event.IJoystickListener;
import com.ixrilia.zc.event.IStatusListener;
import com.ixrilia.zc.event.JoystickEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the small replacement of the Ixrilia Android SDK: one controller of the game, linked to
 * a device through an {@link IStreamConnector}. The device side hands its readings in through the
 * fire methods, and they reach the listeners.
 */
public class Controller {

	private final List<IJoystickListener> _joystickListeners = new CopyOnWriteArrayList<IJoystickListener>();
	private final List<IButtonListener> _buttonListeners = new CopyOnWriteArrayList<IButtonListener>();
	private final List<IStatusListener> _statusListeners = new CopyOnWriteArrayList<IStatusListener>();

	private IStreamConnector _connector = null;
	private Configuration _configuration = null;

	/**
	 * @param controllerId the controller number
	 * @param mode the SDK's mode of the controller; this replacement has one mode only
	 */
	public Controller(int controllerId, int mode) {
	}

	public void addJoystickListener(IJoystickListener listener) {
		_joystickListeners.add(listener);
	}

	public void addButtonListener(IButtonListener listener) {
		_buttonListeners.add(listener);
	}

	public void addStatusListener(IStatusListener listener) {
		_statusListeners.add(listener);
	}

	/**
	 * Links this controller to a device and sends connected.
	 * @throws IllegalStateException when this controller is already connected
	 * @throws IOException when the device cannot be reached
	 */
	public void connect(IStreamConnector connector) throws IOException {
		synchronized (this) {
			if (_connector != null) {
				throw new IllegalStateException("already connected");
			}
			_configuration = connector.open(this);
			_connector = connector;
		}
		final ControllerEvent event = new ControllerEvent(this);
		for (IStatusListener listener : _statusListeners) {
			listener.connected(event);
		}
	}

	/**
	 * Closes the link and sends disconnected, not unexpected. Does nothing while not connected.
	 */
	public void disconnect() throws IOException {
		final IStreamConnector connector;
		synchronized (this) {
			connector = _connector;
		}
		if (connector != null) {
			connector.close();
			fireDisconnected(false);
		}
	}

	public synchronized boolean isConnected() {
		return _connector != null;
	}

	/**
	 * @return the device's configuration, or null while not connected
	 */
	public synchronized Configuration getConfiguration() {
		return _configuration;
	}

	/**
	 * @return the URI of the linked device, or null while not connected
	 */
	public String getDeviceUri() throws IOException {
		final IStreamConnector connector;
		synchronized (this) {
			connector = _connector;
		}
		return (connector == null ? null : connector.getUri());
	}

	/**
	 * Device side: a joystick moved to raw x and y (-128..127, y positive downwards).
	 */
	public void fireJoystickMoved(int joystickId, int x, int y) {
		final JoystickEvent event = new JoystickEvent(this, joystickId, x, y);
		for (IJoystickListener listener : _joystickListeners) {
			listener.joystickMoved(event);
		}
	}

	/**
	 * Device side: a button went down or up.
	 */
	public void fireButton(int buttonId, boolean pressed) {
		final ButtonEvent event = new ButtonEvent(this, buttonId);
		for (IButtonListener listener : _buttonListeners) {
			if (pressed) {
				listener.buttonPressed(event);
			} else {
				listener.buttonReleased(event);
			}
		}
	}

	/**
	 * Device side: the battery reported its current level; the other levels are the configuration's.
	 */
	public void fireBatteryUpdate(int currentLevel) {
		final Configuration configuration = getConfiguration();
		if (configuration == null) {
			return;
		}
		final BatteryEvent event = new BatteryEvent(this, currentLevel, configuration.getMaximumBatteryLevel(),
				configuration.getMinimumBatteryLevel(), configuration.getWarningBatteryLevel());
		for (IStatusListener listener : _statusListeners) {
			listener.batteryUpdate(event);
		}
	}

	/**
	 * Ends the link and sends disconnected; the device side calls it with true when it drops the link.
	 */
	public void fireDisconnected(boolean unexpected) {
		synchronized (this) {
			if (_connector == null) {
				return;
			}
			_connector = null;
			_configuration = null;
		}
		final DisconnectEvent event = new DisconnectEvent(this, unexpected);
		for (IStatusListener listener : _statusListeners) {
			listener.disconnected(event);
		}
	}
}
