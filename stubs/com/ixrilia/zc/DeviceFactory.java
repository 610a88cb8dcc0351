package com.ixrilia.zc;

import com.ixrilia.zc.hid.android.HidEventAdapterManager;

import java.util.Vector;

/**
 * Part of the small replacement of the Ixrilia Android SDK: gives the device search, which lists
 * the Bluetooth controllers in reach and the attached HID devices that a configure names.
 */
public class DeviceFactory {

	private static final IDeviceSearch _search = new IDeviceSearch() {

		private Vector<IStreamConnector> _found = new Vector<IStreamConnector>();

		@Override
		public void findDevices(Object options) {
			Vector<IStreamConnector> found = new Vector<IStreamConnector>(StandInController.inReach());
			found.addAll(HidEventAdapterManager.getInstance().findAdapters());
			_found = found;
		}

		@Override
		public Vector<IStreamConnector> getStreamConnectorList() {
			return new Vector<IStreamConnector>(_found);
		}
	};

	/**
	 * @return the device search
	 */
	public static IDeviceSearch getDeviceSearch() {
		return _search;
	}
}
