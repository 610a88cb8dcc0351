package com.ixrilia.zc.unity;

import com.ixrilia.zc.Configuration;
import com.ixrilia.zc.StandInController;
import com.ixrilia.zc.event.ButtonEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The game's start, doing Unity's part and no more: Android launches the game's activity, two
 * stand-in controllers come in reach, and a script calls UnityPlugin once a frame. Run it with
 * {@code mvn -q test -Dtest=IxriliaUnityExample}; it prints what it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class IxriliaUnityExample {

	@Test
	public void run() {
		Robolectric.buildActivity(IxriliaUnityPlayerActivity.class).setup();
		final StandInController first = new StandInController("Ixrilia Pad", "00a0b1c2d3e4", new Configuration(1,
				new int[] {ButtonEvent.BUTTON_A, ButtonEvent.BUTTON_B}, new String[] {"A", "B"}, 100, 0, 20));
		final StandInController second = new StandInController("Ixrilia Stick", "00f1e2d3c4b5", new Configuration(2,
				new int[] {ButtonEvent.BUTTON_START}, new String[] {"Start"}, 100, 0, 20));
		first.putInReach();
		second.putInReach();

		// What a Unity script does.
		final UnityPlugin plugin = UnityPlugin.getUnityPlugin();
		final int found = plugin.findAvailableControllers();
		System.out.println("found " + found + " controllers");
		for (int i = 0; i < found; i++) {
			System.out.println("  " + i + ": " + plugin.getControllerName(i) + " at " + plugin.getControllerAddr(i));
		}
		System.out.println("connect(1, 0): " + plugin.connect(1, 0) + ", error " + plugin.getError(1));
		for (int frame = 0; frame < 4; frame++) {
			// The controller's side: what its player does during this frame.
			first.moveJoystick(0, frame * 40, -frame * 40);
			if (frame == 1) {
				first.press(0);
			} else if (frame == 2) {
				first.release(0);
			}
			first.reportBattery(90 - frame);

			plugin.clearButtonDownAndUpFlag();
			System.out.println("frame " + frame + ": joystick (" + plugin.getX(1, 0) + ", " + plugin.getY(1, 0) + ")"
					+ ", " + plugin.getButtonLabel(1, 0) + " held " + plugin.getButton(1, 0)
					+ " down " + plugin.getButtonDown(1, 0) + " up " + plugin.getButtonUp(1, 0)
					+ ", code " + plugin.getButtonCode(1, 0) + " held " + plugin.getButtonByButtonCode(1, ButtonEvent.BUTTON_A)
					+ ", battery " + Arrays.toString(plugin.getBatteryStatus(1)));
		}
		plugin.disconnect(1);
		System.out.println("disconnected: connected " + plugin.isConnected(1) + ", unexpected " + plugin.isUnexpected(1));
		plugin.cleanup();
		System.out.println("cleaned up: " + plugin.getControllerName(0));
	}
}
