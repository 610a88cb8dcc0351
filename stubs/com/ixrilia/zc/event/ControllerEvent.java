package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * Part of the small replacement of the Ixrilia Android SDK: an event of a controller.
 */
public class ControllerEvent {

	private final Controller _controller;

	public ControllerEvent(Controller controller) {
		_controller = controller;
	}

	public Controller getController() {
		return _controller;
	}
}
