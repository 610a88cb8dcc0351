package com.ixrilia.zc.unity;

import android.util.Log;

import com.ixrilia.zc.DeviceFactory;
import com.ixrilia.zc.IDeviceSearch;
import com.ixrilia.zc.IStreamConnector;
import com.ixrilia.zc.hid.android.ArcadeButton;
import com.ixrilia.zc.hid.android.HidButton;
import com.ixrilia.zc.hid.android.HidEventConfigure;
import com.ixrilia.zc.hid.android.HidEventConfigureManager;
import com.ixrilia.zc.hid.android.HidJoystick;
import com.ixrilia.zc.hid.android.IHidEventAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Ixrilia Unity plugin.
 * <p>
 * This plugin allows to control Ixrilia via Wireless Serial Port Profile (SPP)
 * and HID.
 * 
 */
public class UnityPlugin {

	/**
	 * Tag string for log message
	 */
	private static final String	TAG				= "IxriliaUnityPlugin";

	/**
	 * The prefix string of SPP device address
	 */
	private static final String	BTSPP_PREFIX	= "btspp:";

	/**
	 * The device address of HID device
	 */
	private static final String	HID_ADDR_STR	= "00:00:00:00:00:00";

	/**
	 * Maximum number of controller
	 */
	private static final int	MAX_CONTROLLER_NUM	= 7;

	/**
	 * List of the stream connector used to connect to controllers
	 */
	private Vector<IStreamConnector>	_streamConnectorList;

	/**
	 * Monitor object of StreamConnectorList
	 */
	private Object				_streamConnectorListMonitor	= new Object();

	/**
	 * Wrapper classes for Ixrilia Controller
	 */
	private IxriliaController[]	_controllers							= new IxriliaController[MAX_CONTROLLER_NUM];

	/**
	 * Monitor objects of IxriliaController
	 */
	private Object[]			_controllersMonitors	= new Object[MAX_CONTROLLER_NUM];

	/**
	 * Singleton of UnityPlugin
	 */
	private static UnityPlugin	_plugin		= null;

	/**
	 * Minimum required version of ZcLib majour version
	 */
	final static int 			ZCLIB_MIN_VER_MAJOR = 1;
	
	/**
	 * Minimum required version of ZcLib minor version
	 */
	final static int 			ZCLIB_MIN_VER_MINOR = 9;
	
	/**
	 * Minimum required version of ZcLib revision
	 */
	final static int 			ZCLIB_MIN_VER_REVISION = 0;

	/**
	 * Private Constructor
	 * @throws Exception Throw exception only when Ixrilia Android SDK is NOT linked(Version under 1.9.0)
	 */
	private UnityPlugin() throws Exception {
		Log.i(TAG,"Entering Ixrilia Unity Plugin");
		
		/**
		 * Check version of Ixrilia Android SDK
		 */
		try {
			// A Controller(int, int) constructor is taken as the sign that the linked SDK is at
			// least ZCLIB_MIN_VER_MAJOR.ZCLIB_MIN_VER_MINOR.ZCLIB_MIN_VER_REVISION.
			// ClassNotFoundException or NoSuchMethodException lands in the catch, and the catch
			// rethrows it, so no instance is built.
			Class.forName("com.ixrilia.zc.Controller").getConstructor(int.class, int.class);	
		} catch (Exception e) {
			Log.e(TAG, "[FATAL ERROR!!] Ixrilia Android SDK is not linked. Ixrilia Android SDK " + 
					ZCLIB_MIN_VER_MAJOR + "." + ZCLIB_MIN_VER_MINOR + "." + ZCLIB_MIN_VER_REVISION + " or later is required in order to use Ixrilia Unity Android Plugin.");
			throw e;
		}
		
		/**
		 * Initialize monitor objects of IxriliaController
		 */
		for (int i = 0; i < MAX_CONTROLLER_NUM; i++) {
			// Every per-controller synchronized block locks one of these objects. They are created
			// once here and never replaced, so the array must be full before any public method
			// runs.
			_controllersMonitors[i] = new Object();
		}
	}

	/**
	 * Public function for getting UnityPlugin instance
	 * @return The instance of UnityPlugin (Singleton)
	 */
	public static UnityPlugin getUnityPlugin() {
		Log.i(TAG,"Get Ixrilia Unity Plugin");
		
		/**
		 * If plugin not initialized or initialize unsuccessful
		 */
		if (_plugin == null) {
			/**
			 * Create UnityPlugin instance
			 */
			try {
				// If construction fails, _plugin stays null, so the next call tries again. Callers
				// must handle a null result.
				_plugin = new UnityPlugin();
			} catch (Exception e) {
				Log.e(TAG,"UnityPlugin initialize error.");
				_plugin = null;
			}
		}
		
		return _plugin;
	}

	/**
	 * Find available Ixrilia controllers
	 * @return Number of available controllers
	 */
	public int findAvailableControllers() {
		IDeviceSearch deviceSearch = DeviceFactory.getDeviceSearch();
		try {
			// A failed search is only printed. The connector list is still read below, and it may
			// be empty.
			deviceSearch.findDevices(null);
		} catch (IOException e) {
			e.printStackTrace();
		} 

		/**
		 * Get available stream connector of Ixrilia controllers
		 */
		synchronized (_streamConnectorListMonitor) {
			// A new search replaces the list, so indices returned by earlier calls may point to
			// different controllers afterwards. Connect only after the latest search.
			_streamConnectorList = deviceSearch.getStreamConnectorList();

			return _streamConnectorList.size();
		}
	}

	/**
	 * Return friendly name of a available Ixrilia controller
	 * @param controllerIndex The index of controller in controller list
	 * (API: findAvailableControllers)
	 * @return Friendly name of the controller
	 */
	public String getControllerName(int controllerIndex) {
		synchronized (_streamConnectorListMonitor) {
			// The list is null before the first findAvailableControllers call and after cleanup.
			if (_streamConnectorList == null) {
				return null;
			}
			
			/**
			 * Check parameters
			 */
			if (controllerIndex < 0 || controllerIndex >= _streamConnectorList.size()) {
				return null;
			}
			return _streamConnectorList.get(controllerIndex).getName();
		}
	}

	/**
	 * Get the device address of a available Ixrilia controller
	 * @param controllerIndex The index of controller in controller list
	 * @return Device address of the controller
	 */
	public String getControllerAddr(int controllerIndex) {
		synchronized (_streamConnectorListMonitor) {
			if (_streamConnectorList == null) {
				return null;
			}
			
			/**
			 * Check parameters
			 */
			if (controllerIndex < 0 || controllerIndex >= _streamConnectorList.size()) {
				return null;
			}
			
			/**
			 * Check whether StreamConnector is IHidEventAdapter
			 */
			if (!(_streamConnectorList.get(controllerIndex) instanceof IHidEventAdapter)) {
				/**
				 * Get device address
				 */
				String streamConnectorUri = null;
				try {
					streamConnectorUri = _streamConnectorList.get(controllerIndex).getUri();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				if (streamConnectorUri != null) {
					/**
					 * Transform device address get from SPP Profile
					 * From: btspp://0123456789ab;authenticate=false;encrypt=false;master=false
					 * To: 01:23:45:67:89:AB
					 */
					String addressbtspp = streamConnectorUri.substring(BTSPP_PREFIX.length() + 2, BTSPP_PREFIX.length() + 2 + 12);
					StringBuffer address = new StringBuffer();
					// This joins six two-digit groups with five colons and adds no colon after the
					// last group. The upper-casing happens only at the end, so the groups keep the
					// case they had in the URI until then.
					for (int i = 0; i < 6; i++) {
						address.append(addressbtspp.substring(2 * i, 2 * i + 2));
						if (i < 5) {
							address.append(":");
						}
					}
					return address.toString().toUpperCase();
				} else {
					return null;
				}
			} else {
				// HID connectors have no SPP URI, so every one of them reports the same fixed
				// HID_ADDR_STR. Two HID devices cannot be told apart by this address.
				return HID_ADDR_STR;
			}
		}
	}

	/**
	 * Connect to a Ixrilia controller
	 * @param controllerNumber The controller number(This number will be
	 * referenced when using other API.)
	 * @param controllerIndex The index of controller in controller list(API:
	 * findAvailableControllers)
	 * @return true if connection success
	 */
	public boolean connect(int controllerNumber, int controllerIndex) {
		IStreamConnector streamConnector = null;

		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}
		
		/**
		 * Get the related stream connector
		 */
		synchronized (_streamConnectorListMonitor) {
			if (_streamConnectorList == null) {
				return false;
			}
			
			/**
			 * Check parameters
			 */
			if (controllerIndex < 0 || controllerIndex >= _streamConnectorList.size()) {
				return false;
			}

			// The connector is taken while the list lock is held, and that lock is released before
			// the controller lock is taken. No method shown here holds both locks at once.
			streamConnector = _streamConnectorList.get(controllerIndex);
		}
		
		// Controller numbers are 1-based and slots are 0-based. Number 1 uses slot 0, and number 7
		// (MAX_CONTROLLER_NUM) uses slot 6.
		synchronized (_controllersMonitors[controllerNumber - 1]) {
			// The wrapper for a slot is created on the first connect and reused by later connects
			// until cleanup sets it back to null.
			if (_controllers[controllerNumber - 1] == null) {
				_controllers[controllerNumber - 1] = new IxriliaController(controllerNumber);
			}
					
			/**
			 * Check whether the controller had already been connected
			 */
			if (streamConnector.isConnected()) {
				// error code 3: already connected
				_controllers[controllerNumber - 1].error = IxriliaController.ERR_ALREADY_CONNECTED;
				return false;
			}

			/**
			 * Connect the controller
			 */
			return _controllers[controllerNumber - 1].connect(streamConnector);
		}
	}

	/**
	 * Connect to a Ixrilia controller asynchronously
	 * @param controllerNumber The controller number(This number will be
	 * referenced when using other API.)
	 * @param controllerIndex The index of controller in controller list(API:
	 * findAvailableControllers)
	 * @return true if connection success
	 */
	public boolean connectAsync(int controllerNumber, int controllerIndex) {
		IStreamConnector streamConnector = null;

		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}

		/**
		 * Get the related stream connector
		 */
		synchronized (_streamConnectorListMonitor) {
			if (_streamConnectorList == null) {
				return false;
			}
			
			/**
			 * Check parameters
			 */
			if(controllerIndex < 0 || controllerIndex >= _streamConnectorList.size()) {
				return false;
			}
			
			streamConnector = _streamConnectorList.get(controllerIndex);
		}
		
		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] == null) {
				_controllers[controllerNumber - 1] = new IxriliaController(controllerNumber);
			}
					
			/**
			 * Check whether the controller had already been connected
			 */
			if (streamConnector.isConnected()) {
				// error code 3: already connected
				_controllers[controllerNumber - 1].error = IxriliaController.ERR_ALREADY_CONNECTED;
				return false;
			}

			/**
			 * Connect the controller asychronously
			 */
			return _controllers[controllerNumber - 1].connectAsync(streamConnector);
		}
	}

	/**
	 * Disconnect controller
	 * @param controllerNumber The controller number
	 */
	public void disconnect(int controllerNumber) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] != null) {
				_controllers[controllerNumber - 1].disconnect();
			}
		}
	}

	/**
	 * Disconnect controller asynchronously
	 * @param controllerNumber The controller number
	 */
	public void disconnectAsync(int controllerNumber) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] != null) {
				_controllers[controllerNumber - 1].disconnectAsync();
			}
		}
	}

	/**
	 * Clean up Ixrilia controller plugin
	 */
	public void cleanup() {
		for (int i = 0; i < MAX_CONTROLLER_NUM; i++) {
			synchronized (_controllersMonitors[i]) {
				if (_controllers[i] != null) {
					/**
					 * Clean up IxriliaController
					 */
					_controllers[i].cleanup();
					// The slot is emptied so the next connect builds a fresh wrapper.
					_controllers[i] = null;
				}
			}
		}
		
		// After cleanup, index-based calls return null or false until findAvailableControllers
		// runs again. Slot-based getters return their defaults until connect is called again.
		synchronized (_streamConnectorListMonitor) {
			if (_streamConnectorList != null) {
				/**
				 * Clear stream connector list
				 */
				_streamConnectorList.clear();
				_streamConnectorList = null;
			}
		}
		
		Log.i(TAG,"Cleanup Ixrilia Unity Plugin");
	}

	/**
	 * Return x-axis value of a joystick
	 * @param controllerNumber The controller number
	 * @param joystickIndex The index of the joystick
	 * @return The value of x-axis (refers to Ixrilia Android SDK)
	 */
	public float getX(int controllerNumber, int joystickIndex) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return 0;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			/**
			 * Get the x-axis value of specified joystick
			 */
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].IsConnected && _controllers[controllerNumber - 1].x != null) {
				if (joystickIndex >= 0 && joystickIndex < _controllers[controllerNumber - 1].x.length) {
					return _controllers[controllerNumber - 1].x[joystickIndex];
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}
	}

	/**
	 * Return y-axis value of a joystick
	 * @param controllerNumber The controller number
	 * @param joystickIndex The index of the joystick
	 * @return The value of y-axis (refers to Ixrilia Android SDK)
	 */
	public float getY(int controllerNumber, int joystickIndex) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return 0;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			/**
			 * Get the y-axis value of specified joystick
			 */
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].IsConnected && _controllers[controllerNumber - 1].y != null) {
				if (joystickIndex >= 0 && joystickIndex < _controllers[controllerNumber - 1].y.length) {
					return _controllers[controllerNumber - 1].y[joystickIndex];
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}
	}

	/**
	 * Return true if the controller is connected
	 * @param controllerNumber The controller number
	 * @return true if the controller is connected
	 */
	public boolean isConnected(int controllerNumber) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] != null) {
				/**
				 * Get the connection status of the controller
				 */
				return _controllers[controllerNumber - 1].IsConnected;
			} else {
				return false;
			}
		}
	}

	/**
	 * Return true if the button is down
	 * @param controllerNumber The controller number
	 * @param buttonIndex The index of the button
	 * @return true if the button is down
	 */
	public boolean getButton(int controllerNumber, int buttonIndex) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			/**
			 * Get the status of the button
			 */
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].IsConnected) {
				if (buttonIndex >= 0 && buttonIndex < _controllers[controllerNumber - 1].buttonStatus.length) {
					return _controllers[controllerNumber - 1].buttonStatus[buttonIndex];
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Return true if and only if the button is down in the most recent update
	 * @param controllerNumber The controller number
	 * @param buttonIndex The index of the button
	 * @return true if the button is down
	 */
	public boolean getButtonDown(int controllerNumber, int buttonIndex) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			/**
			 * Get the previous status of the button
			 */
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].IsConnected) {
				// The index is checked against buttonStatus.length but used on prevButtonDownFlag,
				// so prevButtonDownFlag must be at least as long as buttonStatus.
				if (buttonIndex >= 0 && buttonIndex < _controllers[controllerNumber - 1].buttonStatus.length) {
					return _controllers[controllerNumber - 1].prevButtonDownFlag[buttonIndex];
				} else { 
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Return true if and only if the button is up in the most recent update
	 * @param controllerNumber The controller number
	 * @param buttonIndex The index of the button
	 * @return true if the button is up
	 */
	public boolean getButtonUp(int controllerNumber, int buttonIndex) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			/**
			 * Get the previous status of the button
			 */
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].IsConnected) {
				// The index is checked against buttonStatus.length but used on prevButtonUpFlag,
				// so that array must be at least as long as buttonStatus.
				if (buttonIndex >= 0 && buttonIndex < _controllers[controllerNumber - 1].buttonStatus.length) {
					return _controllers[controllerNumber - 1].prevButtonUpFlag[buttonIndex];
				} else { 
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Clear ButtonDown and ButtonUp Flag
	 */
	public void clearButtonDownAndUpFlag() {
		// This must run exactly once per update. It moves the flags gathered since the last call
		// into the prev arrays that getButtonDown and getButtonUp read, then clears the current
		// flags. Calling it twice with no input in between clears the prev flags as well.
		for (int i = 1; i <= MAX_CONTROLLER_NUM; i++) {
			synchronized (_controllersMonitors[i - 1]) {
				if (_controllers[i - 1] != null) {
					/**
					 * Keep the current flags as previous flags and clear ButtonDown and ButtonUp Flag
					 */
					for (int j = 0; j < _controllers[i - 1].buttonCount; j++) {
						_controllers[i - 1].prevButtonDownFlag[j] = _controllers[i - 1].buttonDownFlag[j];
						_controllers[i - 1].buttonDownFlag[j] = false;
						_controllers[i - 1].prevButtonUpFlag[j] = _controllers[i - 1].buttonUpFlag[j];
						_controllers[i - 1].buttonUpFlag[j] = false;
					}
				}
			}
		}
	}

	/**
	 * Return true if the controller was disconnected unexpectedly
	 * @param controllerNumber The controller number
	 * @return true if the controller was disconnected unexpectedly
	 */
	public boolean isUnexpected(int controllerNumber) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] != null) {
				return _controllers[controllerNumber - 1].IsUnexpected;
			} else {
				return false;
			}
		}
	}

	/**
	 * Return battery status value of a specified controller.
	 * @param controllerNumber The controller number
	 * @return The battery status values, or null if the controller is not connected.
	 */
	public int[] getBatteryStatus(int controllerNumber) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return null;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			// The wrapper's own array is returned, not a copy, so whatever the caller does to it
			// changes the stored values.
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].IsConnected) {
				/**
				 * Get the battery status of the controller
				 */
				return _controllers[controllerNumber - 1].batteryStatus;
			} else {
				return null;
			}
		}
	}

	/**
	 * Return the number of button on the controller. 
	 * @param controllerNumber The controller number
	 * @return The number of button on the controller. 
	 */
	public int getButtonCount(int controllerNumber) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return 0;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] != null) {
				/**
				 * Get the number of button on the controller
				 */
				return _controllers[controllerNumber - 1].buttonCount;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Return the number of joystick on the controller. 
	 * @param controllerNumber The controller number
	 * @return The number of joystick on the controller. 
	 */
	public int getJoystickCount(int controllerNumber) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return 0;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] != null) {
				/**
				 * Get the number of joystick on the controller
				 */
				return _controllers[controllerNumber - 1].joystickCount;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Return ErrorCode. 
	 * @param controllerNumber The controller number
	 * @return ErrorCode
	 */
	public int getError(int controllerNumber){
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			// 0 is returned both for a bad number and for a slot that was never connected.
			return 0;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] != null) {
				/**
				 * Get ErrorCode
				 */
				return _controllers[controllerNumber - 1].error;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Return Button Code by index. 
	 * @param controllerNumber The controller number
	 * @param buttonNumber The button number
	 * @return Button Code(buttonNumber out of range will return 0)
	 */
	public int getButtonCode(int controllerNumber, int buttonNumber){
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM || buttonNumber < 0) {
			return 0;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].buttonCode != null) {
				/**
				 * Get Button Code
				 */
				if(buttonNumber < _controllers[controllerNumber - 1].buttonCount){
					return _controllers[controllerNumber - 1].buttonCode[buttonNumber];
				}
				else{
					return 0;
				}
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Return Button Label by button number. 
	 * @param controllerNumber The controller number
	 * @param buttonNumber The button number
	 * @return Button Label(buttonNumber out of range will return null)
	 */
	public String getButtonLabel(int controllerNumber, int buttonNumber){
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM || buttonNumber < 0) {
			return null;
		}

		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].buttonLabel != null) {
				/**
				 * Get Button Label
				 */
				if(buttonNumber < _controllers[controllerNumber - 1].buttonCount){
					return _controllers[controllerNumber - 1].buttonLabel[buttonNumber];
				}
				else{
					return null;
				}
			} else {
				return null;
			}
		}	
	}
	
	/**
	 * Sets the current HidEventConfigure object by reading configuration in properties format
	 * @param propConfig The configuration in properties format
	 * @return success to set HidConfigure object from a properties configuration
	 */
	public boolean setHidEventConfiguration(String propConfig) {
		// getBytes uses the platform default charset. A null propConfig throws
		// NullPointerException here, before the try block.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(propConfig.getBytes());
		boolean result = false;
		try {
			// A load failure is reported only through the false result. The IOException itself is
			// discarded.
			HidEventConfigureManager.loadConfigurationFromInputStream(inputStream);
			result = true;
		} catch (IOException e) {
		} 
		return result;
	}
	
	/**
	 * Internal class, not for public use
	 *
	 */
	private static class _UnityHidEventConfigure extends HidEventConfigure {
		
		/**
		 * Instances are created only by createHidEventConfigureEntry, with a name set that is
		 * never empty. The button and joystick lists are synchronized wrappers.
		 */
		private Set<String>			DeviceNameSet	= null;
		private List<HidButton>		ButtonList		= null;
		private List<HidJoystick>	JoystickList	= null;
		private int DeviceType = 0;
	
		public _UnityHidEventConfigure(Set<String> deviceNameSet, int deviceType) {
			DeviceNameSet = deviceNameSet;
			ButtonList = Collections.synchronizedList(new ArrayList<HidButton>());
			JoystickList = Collections.synchronizedList(new ArrayList<HidJoystick>());
			DeviceType = deviceType;
		}
	
		/**
		 * Only for internal use
		 * @param button
		 */
		public void addHidButton(HidButton button) {
			ButtonList.add(button);
		}
		
		/**
		 * Only for internal use
		 * @param joystick
		 */
		public void addJoystick(HidJoystick joystick) {
			JoystickList.add(joystick);
		}
	
		@Override
		public int getDeviceType() {
			return DeviceType;
		}
		
		/**
		 * @return set of input device name (including the device name).
		 */
		@Override
		public Set<String> getInputDeviceNameSet() {
			return DeviceNameSet;
		}
	
		/**
		 * @return list of button mapping.
		 */
	
		@Override
		public List<HidButton> getButtonList() {
			return ButtonList;
		}
	
		/**
		 * @return list of joystick setting.
		 */
		@Override
		public List<HidJoystick> getJoystickList() {
			return JoystickList;
		}
	}

	/**
	 * Create an empty HidEventConfigure, the input must be a human-readable device name.
	 * @param deviceNameArrayList the device names; names already bound for this device type are skipped.
	 * @return an empty HidEventConfigure, or null when parameter failed to check for consistence.
	 */
	public _UnityHidEventConfigure createHidEventConfigureEntry(String[] deviceNameArrayList) {
		return createHidEventConfigureEntry(deviceNameArrayList, 0);
	}
	
	/**
	 * Create an empty HidEventConfigure, the input must be a human-readable device name.
	 * @param deviceNameArrayList the device names; names already bound for this device type are skipped.
	 * @param deviceType the HidEventConfigure type (0, 1 or 2)
	 * @return an empty HidEventConfigure, or null when parameter failed to check for consistence.
	 */
	public _UnityHidEventConfigure createHidEventConfigureEntry(String[] deviceNameArrayList, int deviceType) {
		if( null == deviceNameArrayList ){
			return null;
		}
		
		// The type is fixed when the entry is created. addButtonMapping and addArcadeButtonMapping
		// decide which one applies by comparing it with DEVICE_TYPE_ARCADE.
		if (deviceType != 0 && deviceType != 1 && deviceType != 2) {
			return null;
		}

		// first check the consistence of the parameter
		Set<String> newName = new HashSet<String>();
		// Names already bound to a registered configure of the same deviceType are dropped.
		// Duplicate names in the array collapse in the set. For example, {"A","A","B"} with "A"
		// already registered for type 0 gives {"B"}.
		for (int i = 0; i < deviceNameArrayList.length; i++) {
			boolean alreadyExists = false;
			List<HidEventConfigure> configureList = HidEventConfigureManager.getConfigures();
			for (HidEventConfigure configure : configureList) {
				if (configure.getDeviceType() == deviceType && configure.getInputDeviceNameSet().contains(deviceNameArrayList[i])) {
					alreadyExists = true;
				}
			}
			if (!alreadyExists) {
				newName.add(deviceNameArrayList[i]);
			}
		}
		// null is returned for an empty array and when every name is already taken, so a configure
		// never has an empty name set.
		if (newName.size() == 0) {
			return null;
		}
		
		return new _UnityHidEventConfigure(newName, deviceType);
	}

	/**
	 * Add a button event mapping rule for this configure.
	 * @param configureEntry which configure will add this mapping, can not be null.
	 * @param buttonCodeName button code name, which is string representation of field in com.ixrilia.zc.event.ButtonEvent
	 * @param keyCodeName key code name, which is string representation of key code value in android.view.KeyEvent
	 * @param newKeyLabel the str button label, will show to the user, can be null
	 * @return index of the mapping rule, or -1 on failure
	 */
	public int addButtonMapping(Object configureEntry, String buttonCodeName, String keyCodeName, String newKeyLabel) {
		// Only entries built by createHidEventConfigureEntry are accepted, so a configure returned
		// by findHidEventConfigure cannot be extended here.
		if( null == configureEntry || !( configureEntry instanceof _UnityHidEventConfigure )){
			return -1;
		}
		
		if( null == buttonCodeName || null == keyCodeName ){
			return -1;
		}
		
		_UnityHidEventConfigure configure = (_UnityHidEventConfigure) configureEntry;
		
		// Arcade configures take only ArcadeButton mappings through addArcadeButtonMapping, and
		// all other types take only this method.
		if( configure.getDeviceType() == HidEventConfigure.DEVICE_TYPE_ARCADE ){
			Log.e(TAG, "addButtonMapping() cannot be used when deviceType = DEVICE_TYPE_ARCADE.");
			return -1;
		}
		
		int keyCode = 0;
		int buttonCode = 0;
		HidButton button;
		try {
			Class<?> c = Class.forName("com.ixrilia.zc.event.ButtonEvent");
			try{
				// The name must match a public static int field of ButtonEvent, and getInt(null)
				// reads it. A non-static or non-int field throws, and the outer catch turns that
				// into -1.
				Field f = c.getField(buttonCodeName);
				buttonCode = f.getInt(null);
			}
			catch (NoSuchFieldException e) {
				Log.e(TAG, "addButtonMapping() buttonCodeName=" + buttonCodeName + " cannot be used.");
				return -1;
			}
			
			c = Class.forName("android.view.KeyEvent");
			try{
				// The key code comes from the KeyEvent field with exactly this name.
				Field f = c.getField(keyCodeName);
				keyCode = f.getInt(null);
			}
			catch (NoSuchFieldException e) {
				Log.e(TAG, "addButtonMapping() androidKeyCodeName=" + keyCodeName + " cannot be used.");
				return -1;
			}
			button = new HidButton(buttonCode, newKeyLabel, keyCode);
			configure.addHidButton(button);
			// The returned index is found with indexOf after the add, so it is the first entry
			// equal to the new button.
			return configure.getButtonList().indexOf(button);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Add an arcade button event mapping rule, and use arcade specific key code.
	 * @param configureEntry which configure will add this mapping, can not be null.
	 * @param buttonCodeName button code name, which is string representation of field in com.ixrilia.zc.event.ButtonEvent
	 * @param arcadeKeyName arcade key name, which is string representation of field in com.ixrilia.zc.hid.android.ArcadeButton
	 * @param newKeyLabel the str button label, will show to the user, can be null
	 * @return index of the mapping rule, or -1 on failure
	 */
	public int addArcadeButtonMapping(Object configureEntry, String buttonCodeName, String arcadeKeyName, String newKeyLabel) {
		if( null == configureEntry || !( configureEntry instanceof _UnityHidEventConfigure )){
			return -1;
		}
		
		if( null == buttonCodeName || null == arcadeKeyName ){
			return -1;
		}
		
		_UnityHidEventConfigure configure = (_UnityHidEventConfigure) configureEntry;
		
		// This is the mirror of addButtonMapping: only arcade configures are accepted here.
		if( configure.getDeviceType() != HidEventConfigure.DEVICE_TYPE_ARCADE ){
			Log.e(TAG, "addArcadeButtonMapping() cannot be used when deviceType != DEVICE_TYPE_ARCADE.");
			return -1;
		}
		
		int keyCode = 0;
		int buttonCode = 0;
		ArcadeButton button;
		try {
			Class<?> c = Class.forName("com.ixrilia.zc.event.ButtonEvent");
			try{
				Field f = c.getField(buttonCodeName);
				buttonCode = f.getInt(null);
			}
			catch (NoSuchFieldException e) {
				Log.e(TAG, "addArcadeButtonMapping() buttonCodeName=" + buttonCodeName + " cannot be used.");
				return -1;
			}
			
			c = Class.forName("com.ixrilia.zc.hid.android.ArcadeButton");
			try{
				Field f = c.getField(arcadeKeyName);
				// The key code is read from a public static int field of ArcadeButton, not from
				// KeyEvent.
				keyCode = f.getInt(null);
			}
			catch (NoSuchFieldException e) {
				Log.e(TAG, "addArcadeButtonMapping() arcadeKeyName=" + arcadeKeyName + " cannot be used.");
				return -1;
			}
			button = new ArcadeButton(buttonCode, newKeyLabel, keyCode);
			configure.addHidButton(button);
			return configure.getButtonList().indexOf(button);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Add a joystick setting for this configure.
	 * @param configureEntry which configure will add this setting, can not be null.
	 * @param xAxisIdName x axis name, which is string representation of field in android.view.MotionEvent
	 * @param centerX1 centerX after convertion is usually 0.
	 * @param span1 span after convertion is usually from -1 to +1 (inclusive).
	 * @param deadzone1 the event will not fired if it changes small than deadzone1, can be 0.
	 * @param yAxisIdName y axis name, which is string representation of field in android.view.MotionEvent
	 * @param centerY1 centerY after convertion is usually 0.
	 * @param span2 span after convertion is usually from -1 to +1 (inclusive).
	 * @param deadzone2 the event will not fired if it changes less than deadzone2, can be 0.
	 * @return index of the joystick setting, or -1 on failure
	 */
	public int addJoystickSetting(Object configureEntry, String xAxisIdName, float centerX1, float span1, float deadzone1,
			String yAxisIdName, float centerY1, float span2, float deadzone2) {
		if( null == configureEntry || !( configureEntry instanceof _UnityHidEventConfigure )){
			return -1;
		}
		
		// Either axis name may be null, but not both. A missing axis keeps id -1 in the
		// HidJoystick.
		if( null == xAxisIdName && null == yAxisIdName ){
			return -1;
		}
		
		_UnityHidEventConfigure configure = (_UnityHidEventConfigure) configureEntry;
		
		int xAxisId = -1;
		try {
			if( xAxisIdName != null ){
				try{
					Class<?> c = Class.forName("android.view.MotionEvent");
					Field f = c.getField(xAxisIdName);
					xAxisId = f.getInt(null);	
				}
				catch (NoSuchFieldException e) {
					Log.e(TAG, "addJoystickSetting() xAxisIdName=" + xAxisIdName + " cannot be used.");
					return -1;
				}
			}
	
			int yAxisId = -1;
			if( yAxisIdName != null ){
				try{
					Class<?> c = Class.forName("android.view.MotionEvent");
					Field f = c.getField(yAxisIdName);
					yAxisId = f.getInt(null);	
				}
				catch (NoSuchFieldException e) {
					Log.e(TAG, "addJoystickSetting() yAxisIdName=" + yAxisIdName + " cannot be used.");
					return -1;
				}
			}
			HidJoystick joystick = new HidJoystick(xAxisId, centerX1, span1, deadzone1, yAxisId, centerY1, span2, deadzone2);
			configure.addJoystick(joystick);
			return configure.getJoystickList().indexOf(joystick);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Add the HidEventConfigure into HidEventConfigureManager's entry.
	 * @param configureEntry the entry to insert.
	 * @return true if the entry was added
	 */
	public boolean addHidEventConfigureEntry(Object configureEntry) {
		// Only entries from createHidEventConfigureEntry can be added. An IllegalArgumentException
		// from the manager is logged, other exceptions are dropped silently, and both cases return
		// false.
		if( null == configureEntry || !( configureEntry instanceof _UnityHidEventConfigure )){
			return false;
		}
		
		boolean result = false;
		try{
			HidEventConfigureManager.addConfigure((HidEventConfigure)configureEntry);
			result = true;
		}
		catch(IllegalArgumentException e){
			Log.e(TAG, "addHidEventConfigureEntry() Can not add this configure.");
		}
		catch(Exception e){
		}
		return result;
	}
	
	/**
	 * Remove the HidEventConfigure entry from HidEventConfigureManager.
	 * @param configureEntry to remove.
	 * @return true if the entry was removed
	 */
	public boolean removeHidEventConfigure(Object configureEntry) {
		// Unlike add, this accepts any HidEventConfigure, including ones returned by
		// findHidEventConfigure.
		if( null == configureEntry || !( configureEntry instanceof HidEventConfigure )){
			return false;
		}
		
		boolean result = false;
		try{
			HidEventConfigureManager.removeConfigure((HidEventConfigure)configureEntry);
			result = true;
		}
		catch(Exception e){
		}
		
		return result;
	}

	/**
	 * Find HidEventConfigure for the specific input device
	 * @param inputDeviceName android input device name.
	 * @return a HidEventConfigure(could be null if no HidEventConfigure matches)
	 */
	public HidEventConfigure findHidEventConfigure(String inputDeviceName){
		return findHidEventConfigure(inputDeviceName, 0);
	}
	
	/**
	 * Find HidEventConfigure for the specific input device
	 * @param inputDeviceName android input device name. 
	 * @param deviceType device type (0, 1 or 2)
	 * @return a HidEventConfigure(could be null if no HidEventConfigure matches)
	 */
	public HidEventConfigure findHidEventConfigure(String inputDeviceName, int deviceType){
		
		if( null == inputDeviceName ){
			return null;
		}
		
		// Only types 0, 1 and 2 are accepted, the same range that createHidEventConfigureEntry
		// allows.
		if( deviceType != 0 &&
				deviceType != 1 &&
				deviceType != 2 ){
			return null;
		}
		
		HidEventConfigure configTemp = HidEventConfigureManager.findForInputDeviceName(inputDeviceName, deviceType);
		// A match is returned only if it is one of the configures the manager currently holds.
		// Anything else gives null.
		if( HidEventConfigureManager.getConfigures().contains(configTemp)){
			return configTemp;
		}
		else{
			return null;
		}
	}
	
	
	/**
	 * Returns true if any one of the buttons which is mapped from specific button code is down.
	 * @param controllerNumber The controller number
	 * @param buttonCode The value of button code to check
	 * @return true if the button is down
	 */
	public boolean getButtonByButtonCode(int controllerNumber, int buttonCode) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}
		
		boolean status = false;
		
		synchronized (_controllersMonitors[controllerNumber - 1]) {
			/**
			 * Get the status of the button
			 */
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].buttonCode != null) {
				for(int i=0; i<_controllers[controllerNumber - 1].buttonCount; i++){
					if(_controllers[controllerNumber - 1].buttonCode[i]==buttonCode){
						// getButton locks the same monitor that is already held here. Java
						// monitors are reentrant, so this does not block. The result is true if
						// any button carrying this code is down.
						status|=getButton(controllerNumber, i);
					}
				}
			}		
		}
		return status;
	}
	
	
	/**
	 * Returns true if and only if the button is down in the most recent update which is mapped from specific button code.
	 * @param controllerNumber The controller number
	 * @param buttonCode The value of button code to check
	 * @return true if the button is down
	 */
	public boolean getButtonDownByButtonCode(int controllerNumber, int buttonCode) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}
		
		boolean status = false;
		
		synchronized (_controllersMonitors[controllerNumber - 1]) {
			/**
			 * Get the status of the button
			 */
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].buttonCode != null) {
				for(int i=0; i<_controllers[controllerNumber - 1].buttonCount; i++){
					if(_controllers[controllerNumber - 1].buttonCode[i]==buttonCode){
						// This re-enters the held monitor, as in getButtonByButtonCode. The result
						// ORs the edge flags of every button that shares the code.
						status|=getButtonDown(controllerNumber, i);
					}
				}
			}	
		}
		return status;
	}
	
	/**
	 * Returns true if and only if the button is up in the most recent update which is mapped from specific button code.
	 * @param controllerNumber The controller number
	 * @param buttonCode The value of button code to check
	 * @return true if the button is up
	 */
	public boolean getButtonUpByButtonCode(int controllerNumber, int buttonCode) {
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}
		
		boolean status = false;
		
		synchronized (_controllersMonitors[controllerNumber - 1]) {
			/**
			 * Get the status of the button
			 */
			if (_controllers[controllerNumber - 1] != null && _controllers[controllerNumber - 1].buttonCode != null) {
				for(int i=0; i<_controllers[controllerNumber - 1].buttonCount; i++){
					if(_controllers[controllerNumber - 1].buttonCode[i]==buttonCode){
						// This re-enters the held monitor. The result is true if any button with
						// this code was released in the last update.
						status|=getButtonUp(controllerNumber, i);
					}
				}
			}	
		}
		return status;
	}

	
	/**
	 * Return true if it is a hardware keyboard
	 * @param controllerNumber The controller number
	 * @return true if it is a hardware keyboard
	 */	
	public boolean isHidKeyboard(int controllerNumber){
		/**
		 * Check parameters
		 */
		if (controllerNumber <= 0 || controllerNumber > MAX_CONTROLLER_NUM) {
			return false;
		}
		synchronized (_controllersMonitors[controllerNumber - 1]) {
			if (_controllers[controllerNumber - 1] != null) {
				/**
				 * Device type 3 is a keyboard
				 */
				return (_controllers[controllerNumber - 1].getDeviceType() == IxriliaController.TYPE_HID_KEYBOARD); 
			} else {
				return false;
			}
		}
	}
}
