/*
 * Tests two things: that the activity registers with IxriliaActivityManager when it resumes and
 * clears it when it pauses, and that a HID gamepad plays through UnityPlugin. The gamepad's
 * configure is built either by calls that create an entry, add mappings and register it, or from
 * properties text. playGamepad runs the same play checks for both ways of building the configure.
 * Other tests cover what is refused: broken properties, mappings that do not fit the entry's type,
 * and configures whose names clash. The static helpers attach, key and move are also used by
 * HidDeviceCheckTest.
 */
package com.ixrilia.zc.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.IxriliaActivityManager;
import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.hid.android.HidEventConfigure;
import com.ixrilia.zc.hid.android.HidEventConfigureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The activity's life and event routing, and a HID gamepad mapped in code or from properties text
 * playing through UnityPlugin.
 */
@RunWith(RobolectricTestRunner.class)
public class HidTest {

	/**
	 * Every event sent in these tests carries this id, and the attached device has it too, so the
	 * plugin can tie each event to the gamepad.
	 */
	static final int PAD_ID = 7;

	/**
	 * One configure, of type 0. Buttons 0 and 1 are A and START, and there is one joystick built
	 * from AXIS_X and AXIS_Y. brokenPropertiesGiveFalse shows that each axis needs all four of its
	 * fields.
	 */
	static final String PAD_PROPERTIES = "configures=pad\n"
			+ "pad.type=0\n"
			+ "pad.names=Test Pad\n"
			+ "pad.button.0=BUTTON_A,KEYCODE_BUTTON_A,A\n"
			+ "pad.button.1=BUTTON_START,KEYCODE_BUTTON_START,Start\n"
			+ "pad.joystick.0=AXIS_X,0,1,0.1,AXIS_Y,0,1,0.1\n";

	private final UnityPlugin _plugin = UnityPlugin.getUnityPlugin();
	private ActivityController<IxriliaUnityPlayerActivity> _activityController;
	private IxriliaUnityPlayerActivity _activity;

	@Before
	public void startGame() {
		// setup() runs the activity through create, start and resume, so it is already registered
		// when each test begins.
		_activityController = Robolectric.buildActivity(IxriliaUnityPlayerActivity.class).setup();
		_activity = _activityController.get();
	}

	@After
	public void cleanup() {
		_plugin.cleanup();
		// The loaded configures are shared and static, so they are removed here or the next test
		// would clash with them.
		for (HidEventConfigure configure : HidEventConfigureManager.getConfigures()) {
			HidEventConfigureManager.removeConfigure(configure);
		}
	}

	/**
	 * Attaches an input device to the phone.
	 */
	static void attach(int id, String name, int sources, int keyboardType) {
		// Registers the device with Robolectric's InputManager shadow. The sources and keyboard
		// type given here are what set a keyboard apart from a gamepad: isHidKeyboard reads true
		// for the alphabetic keyboard in HidDeviceCheckTest and false for the non-alphabetic
		// gamepad here.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(
				new InputDevice.Builder().setId(id).setName(name).setSources(sources).setKeyboardType(keyboardType).build());
	}

	static KeyEvent key(int deviceId, int action, int keyCode) {
		final long now = SystemClock.uptimeMillis();
		// The arguments are down time, event time, action, key code, repeat 0, meta state 0,
		// device id, scan code 0, flags 0 and a keyboard source.
		return new KeyEvent(now, now, action, keyCode, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_KEYBOARD);
	}

	static MotionEvent move(int deviceId, float x, float y) {
		final MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		final long now = SystemClock.uptimeMillis();
		// A one-pointer move with meta state and button state 0, x and y precision 1, edge flags
		// 0, a joystick source and flags 0. Only AXIS_X and AXIS_Y are set on the pointer.
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	/**
	 * Connects the gamepad as controller 1 and plays it through the activity.
	 */
	private void playGamepad() {
		attach(PAD_ID, "Test Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC);
		// Only the gamepad is attached, so the search finds one device. Its address reads as all
		// zeros.
		assertEquals(1, _plugin.findAvailableControllers());
		assertEquals("Test Pad", _plugin.getControllerName(0));
		assertEquals("00:00:00:00:00:00", _plugin.getControllerAddr(0));
		assertTrue(_plugin.connect(1, 0));
		assertFalse(_plugin.isHidKeyboard(1));

		// START is button index 1 because it is the second mapping: addButtonMapping returned 1
		// for it, and the properties list it as button.1.
		assertTrue(_activity.dispatchKeyEvent(key(PAD_ID, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START)));
		_plugin.clearButtonDownAndUpFlag();
		assertTrue(_plugin.getButtonDown(1, 1));
		assertEquals("Start", _plugin.getButtonLabel(1, 1));
		assertEquals(ButtonEvent.BUTTON_START, _plugin.getButtonCode(1, 1));
		assertTrue(_activity.dispatchKeyEvent(key(PAD_ID, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START)));
		// getButton reads the held state right away, with no clear call needed, after the up
		// event.
		assertFalse(_plugin.getButton(1, 1));

		// Y is sent as -0.5 and reads as 0.5, so up counts as positive. Y is compared with a 0.01
		// tolerance, while X must match exactly.
		assertTrue(_activity.dispatchGenericMotionEvent(move(PAD_ID, 1.0f, -0.5f)));
		assertEquals(1.0f, _plugin.getX(1, 0), 0);
		assertEquals(0.5f, _plugin.getY(1, 0), 0.01f);
		// A change smaller than the dead zone sends nothing.
		assertTrue(_activity.dispatchGenericMotionEvent(move(PAD_ID, 0.95f, -0.5f)));
		// X moves from 1.0 to 0.95, a change of 0.05, and still reads 1.0.
		assertEquals(1.0f, _plugin.getX(1, 0), 0);
	}

	@Test
	public void resumeRegistersAndPauseUnregistersTheActivity() {
		// setup left the activity resumed, so it is the registered one. After pause, none is
		// registered.
		assertSame(_activity, IxriliaActivityManager.getActivity());
		_activityController.pause();
		assertNull(IxriliaActivityManager.getActivity());
	}

	@Test
	public void gamepadMappedInCodePlays() {
		// The entry comes back as an Object handle. The mapping calls return indices that count
		// from 0, with buttons and joysticks counted separately.
		final Object entry = _plugin.createHidEventConfigureEntry(new String[] {"Test Pad"});
		assertEquals(0, _plugin.addButtonMapping(entry, "BUTTON_A", "KEYCODE_BUTTON_A", "A"));
		assertEquals(1, _plugin.addButtonMapping(entry, "BUTTON_START", "KEYCODE_BUTTON_START", "Start"));
		assertEquals(0, _plugin.addJoystickSetting(entry, "AXIS_X", 0, 1, 0.1f, "AXIS_Y", 0, 1, 0.1f));
		assertTrue(_plugin.addHidEventConfigureEntry(entry));
		// Once added, the same entry object is found by its name.
		assertSame(entry, _plugin.findHidEventConfigure("Test Pad"));
		playGamepad();
	}

	@Test
	public void gamepadMappedFromPropertiesPlaysAndUnmappedKeyReachesUnity() {
		assertTrue(_plugin.setHidEventConfiguration(PAD_PROPERTIES));
		playGamepad();
		// BACK is not mapped: Unity's activity gets it, and finishes.
		_activity.dispatchKeyEvent(key(PAD_ID, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		_activity.dispatchKeyEvent(key(PAD_ID, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The unmapped BACK passes on to Unity's activity, which finishes.
		assertTrue(_activity.isFinishing());
	}

	@Test
	public void brokenPropertiesGiveFalse() {
		// There is no configures line.
		assertFalse(_plugin.setHidEventConfiguration("pad.type=0\n"));
		// The key code is unknown.
		assertFalse(_plugin.setHidEventConfiguration(PAD_PROPERTIES.replace("KEYCODE_BUTTON_A", "KEYCODE_NONE_SUCH")));
		// AXIS_X loses its fourth field, leaving "AXIS_X,0,1,AXIS_Y,0,1,0.1".
		assertFalse(_plugin.setHidEventConfiguration(PAD_PROPERTIES.replace("AXIS_X,0,1,0.1,", "AXIS_X,0,1,")));
		// The same configure name is listed twice.
		assertFalse(_plugin.setHidEventConfiguration(PAD_PROPERTIES.replace("=pad\n", "=pad,pad\n")));
		// None of the four failed loads leaves a configure behind.
		assertTrue(HidEventConfigureManager.getConfigures().isEmpty());
	}

	@Test
	public void mappingsRefuseWhatTheyCannotUse() {
		final Object pad = _plugin.createHidEventConfigureEntry(new String[] {"Test Pad"});
		// The extra 2 makes an arcade entry. Both entries name "Test Pad" and both are created,
		// because neither has been added yet.
		final Object arcade = _plugin.createHidEventConfigureEntry(new String[] {"Test Pad"}, 2);
		assertEquals(-1, _plugin.addButtonMapping(pad, "NO_SUCH_ACTION", "KEYCODE_BUTTON_A", "A"));
		// An unknown key code is refused, just as an unknown action is on the line above.
		assertEquals(-1, _plugin.addButtonMapping(pad, "BUTTON_A", "KEYCODE_NO_SUCH", "A"));
		// An unknown axis is refused even when the second axis is null.
		assertEquals(-1, _plugin.addJoystickSetting(pad, "AXIS_NO_SUCH", 0, 1, 0, null, 0, 1, 0));
		// A plain pad entry refuses arcade mappings.
		assertEquals(-1, _plugin.addArcadeButtonMapping(pad, "BUTTON_A", "STICK_UP", "Up"));
		// An arcade entry refuses plain button mappings, and it refuses a KEYCODE input in place
		// of a STICK input. It takes BUTTON_A with STICK_UP as its first mapping, index 0.
		assertEquals(-1, _plugin.addButtonMapping(arcade, "BUTTON_A", "KEYCODE_BUTTON_A", "A"));
		assertEquals(-1, _plugin.addArcadeButtonMapping(arcade, "BUTTON_A", "KEYCODE_W", "Up"));
		assertEquals(0, _plugin.addArcadeButtonMapping(arcade, "BUTTON_A", "STICK_UP", "Up"));
	}

	@Test
	public void configuresClashAndAreRemoved() {
		final Object pad = _plugin.createHidEventConfigureEntry(new String[] {"Test Pad", "Other Pad"});
		assertTrue(_plugin.addHidEventConfigureEntry(pad));
		// Once the names are added, creating an entry with the same names and type gives null, and
		// adding the same entry a second time gives false.
		assertNull(_plugin.createHidEventConfigureEntry(new String[] {"Test Pad", "Other Pad"}));
		assertFalse(_plugin.addHidEventConfigureEntry(pad));
		// A different type, 1 here, may still use a name that is taken, as the keys and arcade
		// configures in HidDeviceCheckTest do.
		assertNotNull(_plugin.createHidEventConfigureEntry(new String[] {"Test Pad"}, 1));
		// Removing the entry found by "Other Pad" removes the whole entry, so "Test Pad" is no
		// longer found either.
		assertTrue(_plugin.removeHidEventConfigure(_plugin.findHidEventConfigure("Other Pad")));
		assertNull(_plugin.findHidEventConfigure("Test Pad"));
	}
}
