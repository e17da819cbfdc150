package com.norlavex.support.utils;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * 名称：InputUtil
 * 描述：按键输入工具
 */
public class InputUtil {

    /**
     * Returns the character a key types.
     *
     * @param event   the key event
     * @param isShift true while a shift key is held
     * @return the typed character, or null when the key types none
     */
    public static String getKeyCodeString(KeyEvent event, boolean isShift) {
        int unicodeChar = event.getUnicodeChar(isShift ? KeyEvent.META_SHIFT_ON : 0);
        if (unicodeChar == 0 || (unicodeChar & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            return null;
        }
        return String.valueOf((char) unicodeChar);
    }
}
