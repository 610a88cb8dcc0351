package com.ixrilia.zc;

import java.io.IOException;
import java.util.Vector;

/**
 * Part of the small replacement of the Ixrilia Android SDK: searches the devices in reach.
 */
public interface IDeviceSearch {

	/**
	 * Searches the devices in reach.
	 * @param options search options; the plugin passes null, and this replacement takes no others
	 */
	void findDevices(Object options) throws IOException;

	/**
	 * @return what the last search found
	 */
	Vector<IStreamConnector> getStreamConnectorList();
}
