/*
 * Tests Bluetooth SPP controllers through UnityPlugin, called the way a script calls it. Two
 * StandInController devices are put in reach before each test. The plugin searches, connects a
 * controller number to a found index, and the test then plays the device side and reads what the
 * plugin reports. The reach list is static, so cleanup takes both devices away, which also drops
 * any link left, and clears the plugin, so that no test sees another's devices or connections.
 */
package com.ixrilia.zc.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixrilia.zc.Configuration;
import com.ixrilia.zc.StandInController;
import com.ixrilia.zc.event.ButtonEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Bluetooth SPP controllers, through UnityPlugin as a script calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {

	private final UnityPlugin _plugin = UnityPlugin.getUnityPlugin();
	/**
	 * _first has two joysticks and the buttons A and B. _second has one joystick and the button A.
	 * Both give battery levels of 100, 0 and 20 for maximum, minimum and warning.
	 */
	private final StandInController _first = new StandInController("Ixrilia One", "0123456789ab", new Configuration(2,
			new int[] {ButtonEvent.BUTTON_A, ButtonEvent.BUTTON_B}, new String[] {"A", "B"}, 100, 0, 20));
	private final StandInController _second = new StandInController("Ixrilia Two", "a1b2c3d4e5f6", new Configuration(1,
			new int[] {ButtonEvent.BUTTON_A}, new String[] {"A"}, 100, 0, 20));

	@Before
	public void putInReach() {
		_first.putInReach();
		_second.putInReach();
	}

	@After
	public void cleanup() {
		_plugin.cleanup();
		_first.takeAway();
		_second.takeAway();
	}

	/**
	 * Polls up to 500 times with a 10 ms sleep between tries, about 5 seconds in all. It then
	 * asserts the condition once more, so a timeout fails the test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void getUnityPluginGivesOneInstance() {
		assertSame(_plugin, UnityPlugin.getUnityPlugin());
	}

	@Test
	public void searchNamesControllersInReach() {
		// Found indices follow the order in which the devices were put in reach, _first then
		// _second.
		assertEquals(2, _plugin.findAvailableControllers());
		assertEquals("Ixrilia One", _plugin.getControllerName(0));
		// The 12 hex digits come back as colon-separated pairs in upper case: "0123456789ab"
		// becomes "01:23:45:67:89:AB".
		assertEquals("01:23:45:67:89:AB", _plugin.getControllerAddr(0));
		assertEquals("A1:B2:C3:D4:E5:F6", _plugin.getControllerAddr(1));
		// Indices past the found list, or below 0, give null.
		assertNull(_plugin.getControllerName(2));
		assertNull(_plugin.getControllerAddr(-1));
	}

	@Test
	public void connectFailsAndTellsWhy() {
		_plugin.findAvailableControllers();
		// Controller numbers 0 and 8 fail, and so does found index 2, since only two devices were
		// found.
		assertFalse(_plugin.connect(0, 0));
		assertFalse(_plugin.connect(8, 0));
		assertFalse(_plugin.connect(1, 2));
		_second.setSwitchedOn(false);
		// _second is switched off, so its connect fails and getError(2) reads 1.
		assertFalse(_plugin.connect(2, 1));
		assertEquals(1, _plugin.getError(2));
		assertTrue(_plugin.connect(1, 0));
		// Device 0 is already linked to controller 1, so linking it again to controller 3 fails,
		// and getError(3) reads 3.
		assertFalse(_plugin.connect(3, 0));
		assertEquals(3, _plugin.getError(3));
		assertFalse(_plugin.isHidKeyboard(1));
	}

	@Test
	public void joysticksReadRawExtremesWithYUp() {
		_plugin.findAvailableControllers();
		assertTrue(_plugin.connect(1, 0));
		assertEquals(2, _plugin.getJoystickCount(1));
		// Raw values run from -128 to 127, with y positive downwards. x = 127 reads 1.0, and y =
		// -128 reads 1.0 because y is flipped. On joystick 1, x = -128 and y = 127 both read -1.0.
		// Joystick 2 does not exist and reads 0.
		_first.moveJoystick(0, 127, -128);
		_first.moveJoystick(1, -128, 127);
		assertEquals(1.0f, _plugin.getX(1, 0), 0);
		assertEquals(1.0f, _plugin.getY(1, 0), 0);
		assertEquals(-1.0f, _plugin.getX(1, 1), 0);
		assertEquals(-1.0f, _plugin.getY(1, 1), 0);
		assertEquals(0, _plugin.getX(1, 2), 0);
	}

	@Test
	public void pressAndReleaseReadOverTwoFrames() {
		_plugin.findAvailableControllers();
		assertTrue(_plugin.connect(1, 0));
		assertEquals(2, _plugin.getButtonCount(1));
		assertEquals(ButtonEvent.BUTTON_B, _plugin.getButtonCode(1, 1));
		assertEquals("B", _plugin.getButtonLabel(1, 1));
		_first.press(1);
		// The press is read after clearButtonDownAndUpFlag: held and down read true for button
		// index 1 and for code BUTTON_B, while BUTTON_A reads not held.
		_plugin.clearButtonDownAndUpFlag();
		assertTrue(_plugin.getButton(1, 1));
		assertTrue(_plugin.getButtonDown(1, 1));
		assertTrue(_plugin.getButtonDownByButtonCode(1, ButtonEvent.BUTTON_B));
		assertTrue(_plugin.getButtonByButtonCode(1, ButtonEvent.BUTTON_B));
		assertFalse(_plugin.getButtonByButtonCode(1, ButtonEvent.BUTTON_A));
		_first.release(1);
		// In the next frame, after the release, held and down read false and up reads true.
		_plugin.clearButtonDownAndUpFlag();
		assertFalse(_plugin.getButton(1, 1));
		assertFalse(_plugin.getButtonDown(1, 1));
		assertTrue(_plugin.getButtonUp(1, 1));
		assertTrue(_plugin.getButtonUpByButtonCode(1, ButtonEvent.BUTTON_B));
		// Button index 5 is past the two buttons and reads false.
		assertFalse(_plugin.getButton(1, 5));
	}

	@Test
	public void batteryReportsItsLevels() {
		_plugin.findAvailableControllers();
		assertTrue(_plugin.connect(1, 0));
		_first.reportBattery(55);
		// The array holds the current level followed by the configuration's maximum, minimum and
		// warning levels. Controller 2 is not connected and gives null.
		assertArrayEquals(new int[] {55, 100, 0, 20}, _plugin.getBatteryStatus(1));
		assertNull(_plugin.getBatteryStatus(2));
	}

	@Test
	public void disconnectTellsDroppedLinkFromWantedOne() {
		_plugin.findAvailableControllers();
		assertTrue(_plugin.connect(1, 0));
		// A disconnect that the game asks for leaves isUnexpected false. A link dropped from the
		// device side sets it to true.
		_plugin.disconnect(1);
		assertFalse(_plugin.isConnected(1));
		assertFalse(_plugin.isUnexpected(1));
		assertTrue(_plugin.connect(1, 0));
		_first.dropLink();
		assertFalse(_plugin.isConnected(1));
		assertTrue(_plugin.isUnexpected(1));
	}

	@Test
	public void asyncConnectAndDisconnect() throws InterruptedException {
		_plugin.findAvailableControllers();
		// connectAsync gives true before the link is made, so the test waits for isConnected.
		// Index 1 is _second, which is linked through controller 1.
		assertTrue(_plugin.connectAsync(1, 1));
		waitFor(() -> _plugin.isConnected(1));
		_plugin.disconnectAsync(1);
		waitFor(() -> !_plugin.isConnected(1));
		assertFalse(_plugin.isUnexpected(1));
		assertFalse(_second.isConnected());
	}

	@Test
	public void cleanupLeavesNothingFoundOrConnected() {
		_plugin.findAvailableControllers();
		assertTrue(_plugin.connect(1, 0));
		// cleanup disconnects and forgets the search, so connecting again fails until a new search
		// is made.
		_plugin.cleanup();
		assertFalse(_plugin.isConnected(1));
		assertFalse(_first.isConnected());
		assertNull(_plugin.getControllerName(0));
		assertFalse(_plugin.connect(1, 0));
	}
}
