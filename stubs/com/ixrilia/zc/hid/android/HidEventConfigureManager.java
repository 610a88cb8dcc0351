package com.ixrilia.zc.hid.android;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the small replacement of the Ixrilia Android SDK: holds the configures, added in code or
 * loaded from properties text (the README gives the format).
 */
public class HidEventConfigureManager {

	private static final List<HidEventConfigure> _configures = new CopyOnWriteArrayList<HidEventConfigure>();

	/**
	 * @return the configures held, read only
	 */
	public static List<HidEventConfigure> getConfigures() {
		return Collections.unmodifiableList(_configures);
	}

	/**
	 * @throws IllegalArgumentException when a configure of the same type already holds one of its names
	 */
	public static synchronized void addConfigure(HidEventConfigure configure) {
		if (clashes(configure, _configures)) {
			throw new IllegalArgumentException("a configure of type " + configure.getDeviceType() + " already holds one of its names");
		}
		_configures.add(configure);
	}

	public static synchronized void removeConfigure(HidEventConfigure configure) {
		_configures.remove(configure);
	}

	/**
	 * @return the configure of that type which holds the name, or null
	 */
	public static HidEventConfigure findForInputDeviceName(String name, int deviceType) {
		for (HidEventConfigure configure : _configures) {
			if (configure.getDeviceType() == deviceType && configure.getInputDeviceNameSet().contains(name)) {
				return configure;
			}
		}
		return null;
	}

	/**
	 * @return true when a configure of any type holds the name
	 */
	static boolean holdsName(String name) {
		for (HidEventConfigure configure : _configures) {
			if (configure.getInputDeviceNameSet().contains(name)) {
				return true;
			}
		}
		return false;
	}

	private static boolean clashes(HidEventConfigure configure, List<HidEventConfigure> configures) {
		for (HidEventConfigure held : configures) {
			if (held.getDeviceType() == configure.getDeviceType()
					&& !Collections.disjoint(held.getInputDeviceNameSet(), configure.getInputDeviceNameSet())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads configures from properties text and makes them the configures held.
	 * @throws IOException on text that cannot be used; the configures held then stay
	 */
	public static synchronized void loadConfigurationFromInputStream(InputStream inputStream) throws IOException {
		final Properties properties = new Properties();
		properties.load(inputStream);
		final String list = properties.getProperty("configures");
		if (list == null || list.trim().isEmpty()) {
			throw new IOException("no configures listed");
		}
		final List<HidEventConfigure> loaded = new ArrayList<HidEventConfigure>();
		for (String prefix : list.split(",")) {
			final HidEventConfigure configure = load(properties, prefix.trim());
			if (clashes(configure, loaded)) {
				throw new IOException(prefix + " names a device that another configure of its type names");
			}
			loaded.add(configure);
		}
		_configures.clear();
		_configures.addAll(loaded);
	}

	private static HidEventConfigure load(Properties properties, String prefix) throws IOException {
		final String names = properties.getProperty(prefix + ".names");
		if (names == null || names.trim().isEmpty()) {
			throw new IOException(prefix + ".names is missing");
		}
		final LoadedConfigure configure = new LoadedConfigure(parseInt(properties.getProperty(prefix + ".type", "0")));
		for (String name : names.split(",")) {
			configure._names.add(name.trim());
		}
		if (configure._type < HidEventConfigure.DEVICE_TYPE_GAMEPAD || configure._type > HidEventConfigure.DEVICE_TYPE_ARCADE) {
			throw new IOException(prefix + ".type must be 0, 1 or 2");
		}
		final boolean arcade = (configure._type == HidEventConfigure.DEVICE_TYPE_ARCADE);
		String line;
		for (int i = 0; (line = properties.getProperty(prefix + ".button." + i)) != null; i++) {
			final String[] fields = fields(line, 2, 3);
			final int buttonCode = field("com.ixrilia.zc.event.ButtonEvent", fields[0]);
			final String label = (fields.length > 2 ? fields[2] : null);
			configure._buttons.add(arcade
					? new ArcadeButton(buttonCode, label, field("com.ixrilia.zc.hid.android.ArcadeButton", fields[1]))
					: new HidButton(buttonCode, label, field("android.view.KeyEvent", fields[1])));
		}
		for (int i = 0; (line = properties.getProperty(prefix + ".joystick." + i)) != null; i++) {
			final String[] f = fields(line, 8, 8);
			configure._joysticks.add(new HidJoystick(axis(f[0]), parseFloat(f[1]), parseFloat(f[2]), parseFloat(f[3]),
					axis(f[4]), parseFloat(f[5]), parseFloat(f[6]), parseFloat(f[7])));
		}
		return configure;
	}

	private static String[] fields(String line, int least, int most) throws IOException {
		final String[] fields = line.split(",", -1);
		if (fields.length < least || fields.length > most) {
			throw new IOException("expected " + least + " to " + most + " fields: " + line);
		}
		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
		}
		return fields;
	}

	/**
	 * @return the value of the public static int of that name, so names are those a script passes in code
	 */
	private static int field(String className, String name) throws IOException {
		try {
			return Class.forName(className).getField(name).getInt(null);
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			throw new IOException(name + " is not a field of " + className, e);
		}
	}

	/**
	 * @return the MotionEvent axis of that name, or -1 for an empty name
	 */
	private static int axis(String name) throws IOException {
		return (name.isEmpty() ? -1 : field("android.view.MotionEvent", name));
	}

	private static int parseInt(String text) throws IOException {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new IOException(text + " is not a whole number", e);
		}
	}

	private static float parseFloat(String text) throws IOException {
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			throw new IOException(text + " is not a number", e);
		}
	}

	/**
	 * A configure read from properties text.
	 */
	private static class LoadedConfigure extends HidEventConfigure {

		private final int _type;
		private final Set<String> _names = new HashSet<String>();
		private final List<HidButton> _buttons = new ArrayList<HidButton>();
		private final List<HidJoystick> _joysticks = new ArrayList<HidJoystick>();

		LoadedConfigure(int type) {
			_type = type;
		}

		@Override
		public int getDeviceType() {
			return _type;
		}

		@Override
		public Set<String> getInputDeviceNameSet() {
			return _names;
		}

		@Override
		public List<HidButton> getButtonList() {
			return _buttons;
		}

		@Override
		public List<HidJoystick> getJoystickList() {
			return _joysticks;
		}
	}
}
