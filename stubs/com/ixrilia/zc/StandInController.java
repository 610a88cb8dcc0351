package com.ixrilia.zc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an Ixrilia controller in Bluetooth reach, as no device or radio is to be had here.
 * Code playing the device puts it in reach or takes it away, switches it off and on, and while it
 * is linked moves its joysticks, presses and releases its buttons, reports its battery and drops
 * the link. The device search lists the stand-ins in reach.
 */
public class StandInController implements IStreamConnector {

	private static final List<StandInController> _inReach = new CopyOnWriteArrayList<StandInController>();

	private final String _name;
	private final String _address;
	private final Configuration _configuration;
	private volatile boolean _switchedOn = true;
	private volatile Controller _linked = null;

	/**
	 * @param name the friendly name
	 * @param address 12 hex digits
	 * @param configuration what the device has
	 */
	public StandInController(String name, String address, Configuration configuration) {
		_name = name;
		_address = address;
		_configuration = configuration;
	}

	/**
	 * @return the stand-ins in reach, in the order they came
	 */
	static List<StandInController> inReach() {
		return new ArrayList<StandInController>(_inReach);
	}

	public void putInReach() {
		if (!_inReach.contains(this)) {
			_inReach.add(this);
		}
	}

	/**
	 * Takes the device out of reach, which drops its link.
	 */
	public void takeAway() {
		_inReach.remove(this);
		dropLink();
	}

	/**
	 * @param switchedOn false makes a connect fail
	 */
	public void setSwitchedOn(boolean switchedOn) {
		_switchedOn = switchedOn;
	}

	public void moveJoystick(int joystickId, int x, int y) {
		final Controller linked = _linked;
		if (linked != null) {
			linked.fireJoystickMoved(joystickId, x, y);
		}
	}

	public void press(int buttonId) {
		final Controller linked = _linked;
		if (linked != null) {
			linked.fireButton(buttonId, true);
		}
	}

	public void release(int buttonId) {
		final Controller linked = _linked;
		if (linked != null) {
			linked.fireButton(buttonId, false);
		}
	}

	public void reportBattery(int currentLevel) {
		final Controller linked = _linked;
		if (linked != null) {
			linked.fireBatteryUpdate(currentLevel);
		}
	}

	/**
	 * The device drops the link, as when it runs out of battery.
	 */
	public void dropLink() {
		final Controller linked = _linked;
		_linked = null;
		if (linked != null) {
			linked.fireDisconnected(true);
		}
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getUri() {
		return "btspp://" + _address + ";authenticate=false;encrypt=false;master=false";
	}

	@Override
	public boolean isConnected() {
		return _linked != null;
	}

	@Override
	public synchronized Configuration open(Controller controller) throws IOException {
		if (!_switchedOn || !_inReach.contains(this)) {
			throw new IOException(_name + " cannot be reached");
		}
		if (_linked != null) {
			throw new IOException(_name + " is linked to another controller");
		}
		_linked = controller;
		return _configuration;
	}

	@Override
	public void close() {
		_linked = null;
	}
}
