/*
 * Wraps one SDK Controller and turns its callbacks into polled state. The constructor registers
 * the instance as joystick, button and status listener, so SDK events write straight into the
 * package-visible fields. connect, connectAsync, disconnect and disconnectAsync report failure
 * only through the error code, never by throwing. The async variants do the SDK call on a
 * background thread and return at once. connected() sizes the per-joystick and per-button arrays
 * from the Configuration, and disconnected() zeroes them. getDeviceType classifies the device URI
 * once and caches the result until the next disconnect.
 */
package com.ixrilia.zc.unity;

import android.util.Log;

import com.ixrilia.zc.Configuration;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.IStreamConnector;
import com.ixrilia.zc.event.BatteryEvent;
import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.ControllerEvent;
import com.ixrilia.zc.event.DisconnectEvent;
import com.ixrilia.zc.event.IButtonListener;
import com.ixrilia.zc.event.IJoystickListener;
import com.ixrilia.zc.event.IStatusListener;
import com.ixrilia.zc.event.JoystickEvent;

import java.io.IOException;

/**
 * The class which handles 1 controller. This class should not associated with
 * Unity Game Engine classes.
 */
public class IxriliaController implements IJoystickListener, IButtonListener, IStatusListener {

	private static final String TAG = "IxriliaUnityPlugin";
	/**
	 * Created in the constructor and set to null by cleanup, the last step of that method.
	 */
	private Controller _controller = null;

	/**
	 * Each thread is checked with isAlive so that only one connect and one disconnect task runs at
	 * a time.
	 */
	private Thread _connectThread = null;
	private Thread _disconnectThread = null;
	/**
	 * Held in a field so the connect runnable can read it; a new call replaces it only once the
	 * previous connect thread has finished.
	 */
	private IStreamConnector _istreamConnector_connect = null;

	/**
	 * Stored in error: ERR_NONE after a clean call, otherwise the kind of the last failure.
	 */
	static final int ERR_NONE = 0;
	static final int ERR_WHILE_CONNECTING = 1;
	static final int ERR_WHILE_DISCONNECTING = 2;
	static final int ERR_ALREADY_CONNECTED = 3;
	static final int ERR_SECURITY_EXCEPTION = 4;

	/**
	 * TYPE_NOT_CHECKED_YET makes the next getDeviceType call query the device URI again.
	 */
	static final int TYPE_NOT_CHECKED_YET = -1;
	static final int TYPE_UNKNOWN = 0;
	static final int TYPE_IXRILIA = 1;
	static final int TYPE_HID_GAMEPAD = 2;
	static final int TYPE_HID_KEYBOARD = 3;

	/**
	 * Normalised axis values, one per joystick; null until a connected event arrives with a
	 * configuration.
	 */
	float[] x = null;
	float[] y = null;
	boolean[] buttonStatus = null;
	/**
	 * Latched true by the press and release callbacks; in this class only disconnected clears
	 * them.
	 */
	boolean[] buttonDownFlag = null;
	boolean[] buttonUpFlag = null;
	/**
	 * Only allocated and reset in this class, never set to true here.
	 */
	boolean[] prevButtonDownFlag = null;
	boolean[] prevButtonUpFlag = null;
	boolean IsConnected = false;
	boolean IsUnexpected = false;
	/**
	 * Layout as filled by batteryUpdate: [0] current, [1] maximum, [2] minimum, [3] warning level.
	 */
	int[] batteryStatus = new int[4];
	int joystickCount = 0;
	int buttonCount = 0;
	int[] buttonCode = null;
	String[] buttonLabel = null;
	int deviceType = TYPE_NOT_CHECKED_YET;
	int error = ERR_NONE;

	/**
	 * Constructor
	 * 
	 * @param controllerId
	 *            ID of the controller to instantiate.
	 */
	public IxriliaController(final int controllerId) {
		this._controller = new Controller(controllerId, 1);
		// The listeners are registered before any connect call, so the connected event that sizes
		// the arrays reaches this object.
		_controller.addJoystickListener(this);
		_controller.addButtonListener(this);
		_controller.addStatusListener(this);
	}

	/**
	 * Blocks until the SDK call returns and reports true only on success. Each of the three caught
	 * exceptions maps to one code; for example, an IllegalStateException gives
	 * ERR_ALREADY_CONNECTED. Any other runtime exception propagates. The call holds this object's
	 * lock, so it cannot overlap the other synchronized methods.
	 */
	public synchronized boolean connect(final IStreamConnector istreamConnector) {

		Log.i(TAG, "Going to actually fire connection!");

		// Reset first so that a code left by an earlier call does not look like this call's
		// failure.
		this.error = ERR_NONE;
		boolean isSuccess = true;

		try {
			this._controller.connect(istreamConnector);
		} catch (SecurityException e) {
			this.error = ERR_SECURITY_EXCEPTION;
			isSuccess = false;
		} catch (IllegalStateException e) {
			this.error = ERR_ALREADY_CONNECTED;
			isSuccess = false;
		} catch (IOException e) {
			this.error = ERR_WHILE_CONNECTING;
			isSuccess = false;
		}

		return isSuccess;

	}

	/**
	 * A true result means only that a thread was started, not that it connected; success shows up
	 * later through the connected callback and failure through error. The call returns false
	 * without doing anything while an earlier connect thread is still alive.
	 */
	public synchronized boolean connectAsync(final IStreamConnector istreamConnector) {
		Log.i(TAG, "Going to actually fire connection asynchronous!");

		boolean isStarted = false;

		if (this._connectThread == null || !this._connectThread.isAlive()) {

			this._istreamConnector_connect = istreamConnector;
			// Cleared here, on the caller's request, so that the background threads only write
			// failures and never wipe a code that the other thread has just set.
			this.error = ERR_NONE;

			final Runnable connectTask = new Runnable() {
				@Override
				public void run() {

					try {
						// Runs on the background thread without holding this object's lock.
						IxriliaController.this._controller.connect(IxriliaController.this._istreamConnector_connect);
					} catch (SecurityException e) {
						IxriliaController.this.error = ERR_SECURITY_EXCEPTION;
					} catch (IllegalStateException e) {
						IxriliaController.this.error = ERR_ALREADY_CONNECTED;
					} catch (IOException e) {
						IxriliaController.this.error = ERR_WHILE_CONNECTING;
					}

				}
			};

			this._connectThread = new Thread(connectTask);
			this._connectThread.start();

			isStarted = true;
		}

		return isStarted;
	}

	/**
	 * Method is used to disconnect the Controller.
	 */
	public synchronized void disconnect() {
		this.error = ERR_NONE;
		try {
			_controller.disconnect();
		} catch (IOException e) {
			this.error = ERR_WHILE_DISCONNECTING;
		}
	}

	/**
	 * Returns nothing, so a call made while the previous disconnect thread is alive is ignored
	 * without any sign.
	 */
	public synchronized void disconnectAsync() {
		if (this._disconnectThread == null || !this._disconnectThread.isAlive()) {
			this.error = ERR_NONE;
			final Runnable disconnectTask = new Runnable() {
				@Override
				public void run() {

					try {
						IxriliaController.this._controller.disconnect();
					} catch (IOException e) {
						IxriliaController.this.error = ERR_WHILE_DISCONNECTING;
					}

				}
			};

			this._disconnectThread = new Thread(disconnectTask);
			this._disconnectThread.start();
		}
	}

	/**
	 * Waits up to 3000 ms for each live worker, connect first and then disconnect, so it can block
	 * for about 6 s. An interrupt ends a wait early and is swallowed. After that it disconnects if
	 * the controller is still connected, ignoring any IOException.
	 */
	public synchronized void cleanup() {

		boolean needConnectThreadCleanUp = false;
		boolean needDisconnectThreadCleanUp = false;

		if (this._connectThread != null) {
			needConnectThreadCleanUp = this._connectThread.isAlive();
		}

		if (this._disconnectThread != null) {
			needDisconnectThreadCleanUp = this._disconnectThread.isAlive();
		}

		if (needConnectThreadCleanUp) {
			try {
				this._connectThread.join(3000);
			} catch (InterruptedException e) {
			}
		}

		if (needDisconnectThreadCleanUp) {
			try {
				this._disconnectThread.join(3000);
			} catch (InterruptedException e) {
			}
		}

		if (this._controller.isConnected()) {
			try {
				_controller.disconnect();
			} catch (IOException e) {
			}
		}
		_controller = null;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixrilia.zc.event.IJoystickListener#joystickMoved(com.ixrilia.zc.event
	 * .JoystickEvent)
	 */
	@Override
	public void joystickMoved(final JoystickEvent e) {
		// Events that arrive before a connected event has sized the arrays are dropped.
		if (this.x != null && this.y != null) {
			final int joystickID = e.getJoystickID();
			// IDs outside the configured joystick count are ignored.
			if (0 <= joystickID && joystickID < this.joystickCount) {
				// Example: getX() = 64 gives about 0.504, while getY() = 64 gives about -0.504
				// because the Y axis is flipped.
				this.x[joystickID] = (float) e.getX() / 127.0f;
				// to make the axis system of Ixrilia SDK same as Unity.
				this.y[joystickID] = -(float) e.getY() / 127.0f;
				// if joystick value is extreme (like 127), calculation above
				// will
				// make values a little bit bigger than -1.0/+1.0
				if (this.x[joystickID] < -1.0f) {
					this.x[joystickID] = -1.0f;
				}
				if (this.y[joystickID] > 1.0f) {
					this.y[joystickID] = 1.0f;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixrilia.zc.event.IButtonListener#buttonPressed(com.ixrilia.zc.event
	 * .ButtonEvent)
	 */
	@Override
	public void buttonPressed(final ButtonEvent e) {
		if (this.buttonStatus != null) {
			final int buttonID = e.getButtonID();
			// buttonDownFlag and buttonUpFlag have the same length as buttonStatus, since
			// connected allocates all three from buttonCount.
			if (0 <= buttonID && buttonID < this.buttonStatus.length) {
				this.buttonStatus[buttonID] = true;
				this.buttonDownFlag[buttonID] = true;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixrilia.zc.event.IButtonListener#buttonReleased(com.ixrilia.zc.event
	 * .ButtonEvent)
	 */
	@Override
	public void buttonReleased(final ButtonEvent e) {
		if (this.buttonStatus != null) {
			final int buttonID = e.getButtonID();
			if (0 <= buttonID && buttonID < this.buttonStatus.length) {
				this.buttonStatus[buttonID] = false;
				this.buttonUpFlag[buttonID] = true;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixrilia.zc.event.IStatusListener#batteryUpdate(com.ixrilia.zc.event
	 * .BatteryEvent)
	 */
	@Override
	public void batteryUpdate(BatteryEvent e) {
		// Overwrites all four entries; until the first battery event, [0] keeps the 0 it had after
		// construction or disconnect.
		this.batteryStatus[0] = e.getCurrentLevel();
		this.batteryStatus[1] = e.getMaximumLevel();
		this.batteryStatus[2] = e.getMinimumLevel();
		this.batteryStatus[3] = e.getWarningLevel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixrilia.zc.event.IStatusListener#connected(com.ixrilia.zc.event.
	 * ControllerEvent)
	 */
	@Override
	public void connected(ControllerEvent e) {
		// Set before the configuration is checked and reverted below if the configuration is null.
		this.IsConnected = true;
		this.IsUnexpected = false;
		final Configuration cfg = e.getController().getConfiguration();

		if (cfg != null) {
			this.joystickCount = cfg.getJoystickCount();
			this.buttonCount = cfg.getButtonCount();
			this.x = new float[this.joystickCount];
			this.y = new float[this.joystickCount];
			this.buttonStatus = new boolean[this.buttonCount];
			this.buttonDownFlag = new boolean[this.buttonCount];
			this.buttonUpFlag = new boolean[this.buttonCount];
			this.prevButtonDownFlag = new boolean[this.buttonCount];
			this.prevButtonUpFlag = new boolean[this.buttonCount];

			this.batteryStatus[1] = cfg.getMaximumBatteryLevel();
			this.batteryStatus[2] = cfg.getMinimumBatteryLevel();
			this.batteryStatus[3] = cfg.getWarningBatteryLevel();

			this.buttonCode = new int[this.buttonCount];
			this.buttonLabel = new String[this.buttonCount];
			// Per-button game action and label, indexed by button ID like buttonStatus.
			for (int i = 0; i < this.buttonCount; ++i) {
				this.buttonCode[i] = cfg.getButtonGameAction(i);
				this.buttonLabel[i] = cfg.getButtonLabel(i);
			}
		} else {
			// Logs under a different tag from TAG.
			Log.e("IxriliaController", "++++ Connected event. but Coniguration is null!! ++++");
			this.IsConnected = false;
			this.error = ERR_WHILE_CONNECTING;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixrilia.zc.event.IStatusListener#disconnected(com.ixrilia.zc.event
	 * .DisconnectEvent)
	 */
	@Override
	public void disconnected(DisconnectEvent e) {
		// The arrays are zeroed rather than released, and the counts drop to 0, so joystickMoved's
		// range check rejects later joystick events.
		this.IsConnected = false;
		this.IsUnexpected = e.isUnexpected();
		// Assumes the arrays were allocated for these counts by an earlier connected event.
		for (int i = 0; i < this.joystickCount; ++i) {
			this.x[i] = this.y[i] = 0.0f;
		}

		for (int i = 0; i < this.buttonCount; ++i) {
			this.buttonStatus[i] = this.buttonDownFlag[i] = this.buttonUpFlag[i] = this.prevButtonDownFlag[i] = this.prevButtonUpFlag[i] = false;
		}

		for (int i = 0; i < 4; ++i) {
			this.batteryStatus[i] = 0;
		}

		this.joystickCount = this.buttonCount = 0;
		this.buttonCode = null;
		this.buttonLabel = null;
		// Forces the next getDeviceType call to re-read the URI of whatever device connects next.
		this.deviceType = TYPE_NOT_CHECKED_YET;
	}

	int getDeviceType() {
		if (this.deviceType == TYPE_NOT_CHECKED_YET) {
			String deviceUri = null;

			try {
				deviceUri = this._controller.getDeviceUri();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (deviceUri != null) {
				// A "btspp:" URI means a Ixrilia device; anything else must match one of the HID
				// prefixes or it is TYPE_UNKNOWN.
				if (!deviceUri.startsWith("btspp:")) {
					if (deviceUri.startsWith("hid://gamepad/")) {
						this.deviceType = TYPE_HID_GAMEPAD;
					} else if (deviceUri.startsWith("hid://keyboard/")) {
						this.deviceType = TYPE_HID_KEYBOARD;
					} else {
						Log.e(TAG, "Device type is unknown. URI = " + deviceUri);
						this.deviceType = TYPE_UNKNOWN;
					}
				} else {
					this.deviceType = TYPE_IXRILIA;
				}
			} else {
				Log.e(TAG, "Device URI is null.");
			}

		}

		return this.deviceType;
	}
}
