package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * Part of the small replacement of the Ixrilia Android SDK: a controller's link ended.
 */
public class DisconnectEvent extends ControllerEvent {

	private final boolean _unexpected;

	/**
	 * @param unexpected true when the device dropped the link, false for a wanted disconnect
	 */
	public DisconnectEvent(Controller controller, boolean unexpected) {
		super(controller);
		_unexpected = unexpected;
	}

	public boolean isUnexpected() {
		return _unexpected;
	}
}
