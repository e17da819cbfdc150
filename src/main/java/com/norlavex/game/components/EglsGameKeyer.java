package com.norlavex.game.components;

import android.view.InputDevice;
import android.view.KeyEvent;

/**
 * Tells the keys of a game controller from those of the device.
 */
public class EglsGameKeyer {

	/**
	 * @param keyCode the key code of the event
	 * @param event the key event
	 * @return true if the event comes from a gamepad or a joystick
	 */
	public static boolean isGamePadDevice(int keyCode, KeyEvent event) {
		int source = event.getSource();
		return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
	}
}
