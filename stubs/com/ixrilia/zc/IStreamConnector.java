package com.ixrilia.zc;

import java.io.IOException;

/**
 * Part of the small replacement of the Ixrilia Android SDK: a device found by a search, through
 * which a {@link Controller} links to it.
 */
public interface IStreamConnector {

	/**
	 * @return the device's friendly name
	 */
	String getName();

	/**
	 * @return the device's URI: btspp://... for a Bluetooth controller, hid://... for a HID device
	 */
	String getUri() throws IOException;

	/**
	 * @return true while a controller is linked to the device
	 */
	boolean isConnected();

	/**
	 * Links the device to a controller, which from then on receives its readings.
	 * @return the device's configuration
	 * @throws IOException when the device cannot be reached
	 */
	Configuration open(Controller controller) throws IOException;

	/**
	 * Closes the link that {@link #open} made.
	 */
	void close() throws IOException;
}
