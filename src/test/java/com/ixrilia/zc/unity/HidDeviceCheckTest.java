/*
 * Checks that a HID keyboard whose name matches two configures, one of type 1 and one of type 2,
 * brings up a check dialog during the controller search, and that the keys pressed in that dialog
 * decide whether the keyboard plays with the keyboard configure or the arcade stick configure.
 * Each test loads both configures from properties text and attaches the keyboard. It then starts
 * findAvailableControllers on a thread of its own, since the search stays alive until the check is
 * answered. Meanwhile the test thread idles the main looper, so the dialog can show and take key
 * presses. Once the search ends, the device is connected as controller 1 and played through the
 * activity.
 */
package com.ixrilia.zc.unity;

import static com.ixrilia.zc.unity.HidTest.attach;
import static com.ixrilia.zc.unity.HidTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.ixrilia.zc.hid.android.HidEventConfigure;
import com.ixrilia.zc.hid.android.HidEventConfigureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The keyboard type check tells a HID keyboard from an arcade stick, and each then plays
 * with its own configure.
 */
@RunWith(RobolectricTestRunner.class)
public class HidDeviceCheckTest {

	/**
	 * Both configures name "Test Keys", so the one attached keyboard matches both and the check
	 * has to choose. The keys configure maps SPACE to a button labelled Fire, and the arcade
	 * configure maps STICK_UP to a button labelled Up.
	 */
	private static final String KEYS_PROPERTIES = "configures=keys,arcade\n"
			+ "keys.type=1\n"
			+ "keys.names=Test Keys\n"
			+ "keys.button.0=BUTTON_A,KEYCODE_SPACE,Fire\n"
			+ "arcade.type=2\n"
			+ "arcade.names=Test Keys\n"
			+ "arcade.button.0=BUTTON_UP,STICK_UP,Up\n";

	/**
	 * Each test attaches its keyboard under an id of its own, as the answer is kept per device.
	 */
	private static int _nextKeyboardId = 20;

	/**
	 * getUnityPlugin gives the same instance to every test, so the cleanup after each test is what
	 * keeps one test's state out of the next.
	 */
	private final UnityPlugin _plugin = UnityPlugin.getUnityPlugin();
	private ActivityController<IxriliaUnityPlayerActivity> _activityController;
	/**
	 * JUnit makes a new instance for each test, so the tests get ids 20, 21, 22 and 23 in the
	 * order they run.
	 */
	private final int _keyboardId = _nextKeyboardId++;
	private Thread _search;

	@Before
	public void startGameAndSearch() {
		_activityController = Robolectric.buildActivity(IxriliaUnityPlayerActivity.class).setup();
		assertTrue(_plugin.setHidEventConfiguration(KEYS_PROPERTIES));
		attach(_keyboardId, "Test Keys", InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
		// Calling the search on the test thread would block before any key could be pressed in the
		// dialog.
		_search = new Thread(() -> _plugin.findAvailableControllers());
		_search.start();
	}

	@After
	public void cleanup() {
		_plugin.cleanup();
		// Every configure is removed, so the next test's setHidEventConfiguration starts with none
		// loaded.
		for (HidEventConfigure configure : HidEventConfigureManager.getConfigures()) {
			HidEventConfigureManager.removeConfigure(configure);
		}
	}

	/**
	 * @return the check dialog, once the search has shown it
	 */
	private Dialog awaitDialog() throws InterruptedException {
		// Polls up to 500 times with a 10 ms sleep between tries, about 5 seconds in all. Each
		// round idles the main looper, so that work posted from the search thread runs and the
		// dialog can show.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			final Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no check dialog");
	}

	private void press(Dialog dialog, int keyCode) {
		// The down and up events carry this test's device id. Idling the main looper afterwards
		// runs anything the dialog posted in reaction to the keys.
		dialog.dispatchKeyEvent(key(_keyboardId, KeyEvent.ACTION_DOWN, keyCode));
		dialog.dispatchKeyEvent(key(_keyboardId, KeyEvent.ACTION_UP, keyCode));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Waits for the search to end, then connects the device as controller 1.
	 */
	private void awaitSearchAndConnect() throws InterruptedException {
		// Joins in 10 ms slices and idles the main looper between them, for up to about 5 seconds.
		// The assertion that follows fails if the search is still running after that.
		for (int i = 0; i < 500 && _search.isAlive(); i++) {
			ShadowLooper.idleMainLooper();
			_search.join(10);
		}
		assertFalse(_search.isAlive());
		// Controller number 1 is linked to the first device found, index 0. isHidKeyboard reads
		// true whichever of the two configures the check chose.
		assertTrue(_plugin.connect(1, 0));
		assertTrue(_plugin.isHidKeyboard(1));
	}

	/**
	 * With the keyboard configure, SPACE is button 0, labelled Fire. The activity must take the
	 * down event, and the button must then read as held.
	 */
	private void assertPlaysAsKeyboard() {
		final IxriliaUnityPlayerActivity activity = _activityController.get();
		assertTrue(activity.dispatchKeyEvent(key(_keyboardId, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)));
		assertTrue(_plugin.getButton(1, 0));
		assertEquals("Fire", _plugin.getButtonLabel(1, 0));
	}

	@Test
	public void enterMakesAKeyboardAndASecondSearchAsksNothing() throws InterruptedException {
		// ENTER on its own picks the keyboard configure.
		press(awaitDialog(), KeyEvent.KEYCODE_ENTER);
		awaitSearchAndConnect();
		assertPlaysAsKeyboard();
		// The same device id is searched again. join(5000) followed by a not-alive check shows
		// that this search ended without a dialog needing an answer.
		_search = new Thread(() -> _plugin.findAvailableControllers());
		_search.start();
		_search.join(5000);
		assertFalse(_search.isAlive());
	}

	@Test
	public void wThenEMakesAnArcadeStick() throws InterruptedException {
		final Dialog dialog = awaitDialog();
		// W followed by E picks the arcade configure.
		press(dialog, KeyEvent.KEYCODE_W);
		press(dialog, KeyEvent.KEYCODE_E);
		awaitSearchAndConnect();
		assertEquals("Up", _plugin.getButtonLabel(1, 0));
		final IxriliaUnityPlayerActivity activity = _activityController.get();
		// The stick types W as its up input goes down, and E as it comes up.
		assertTrue(activity.dispatchKeyEvent(key(_keyboardId, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W)));
		// After W goes up and the flags are cleared, the button still reads as held and down, so
		// W's up event does not release it.
		assertTrue(activity.dispatchKeyEvent(key(_keyboardId, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W)));
		_plugin.clearButtonDownAndUpFlag();
		assertTrue(_plugin.getButton(1, 0));
		assertTrue(_plugin.getButtonDown(1, 0));
		// E going down is what releases the button: it now reads as not held, and getButtonUp
		// reads true.
		assertTrue(activity.dispatchKeyEvent(key(_keyboardId, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E)));
		_plugin.clearButtonDownAndUpFlag();
		assertFalse(_plugin.getButton(1, 0));
		assertTrue(_plugin.getButtonUp(1, 0));
	}

	@Test
	public void backIsSwallowedAndThreeUnknownPressesMakeAKeyboard() throws InterruptedException {
		final Dialog dialog = awaitDialog();
		// BACK leaves the dialog showing, and it does not count as a press either. SPACE and 1
		// still leave the dialog open, and only 2, the third press after BACK, closes it.
		press(dialog, KeyEvent.KEYCODE_BACK);
		assertTrue(dialog.isShowing());
		press(dialog, KeyEvent.KEYCODE_SPACE);
		press(dialog, KeyEvent.KEYCODE_1);
		assertTrue(dialog.isShowing());
		press(dialog, KeyEvent.KEYCODE_2);
		// Three presses that are neither ENTER nor W and E close the check, and the keyboard
		// configure is taken.
		assertFalse(dialog.isShowing());
		awaitSearchAndConnect();
		assertPlaysAsKeyboard();
	}

	@Test
	public void pausingTheGameClosesTheCheck() throws InterruptedException {
		final Dialog dialog = awaitDialog();
		// Pausing the game closes the dialog. After resume, the search still ends, and the device
		// plays with the keyboard configure.
		_activityController.pause();
		assertFalse(dialog.isShowing());
		_activityController.resume();
		awaitSearchAndConnect();
		assertPlaysAsKeyboard();
	}
}
