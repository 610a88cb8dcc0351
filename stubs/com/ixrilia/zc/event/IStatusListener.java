package com.ixrilia.zc.event;

/**
 * Part of the small replacement of the Ixrilia Android SDK: listener of a controller's events.
 */
public interface IStatusListener {

	void connected(ControllerEvent e);

	void disconnected(DisconnectEvent e);

	void batteryUpdate(BatteryEvent e);
}
