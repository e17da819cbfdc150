package com.norlavex.support.utils;

import java.util.regex.Pattern;

/**
 * 名称：FormatUtil
 * 描述：格式检查与显示工具
 */
public class FormatUtil {

    /** A phone number: digits only, with or without the 5-digit area prefix (00886…) */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^\\d{7,20}$");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    /** An EGLS order id: letters, digits, '-' and '_' */
    private static final Pattern EGLS_ORDER_ID = Pattern.compile("^[A-Za-z0-9_\\-]{1,64}$");

    /**
     * @return true, if the text is null or empty
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * @return true, if the text is null, empty or only white space
     */
    public static boolean isStringBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * @return true, if the text is a phone number (digits only, 7 to 20 of them)
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_NUMBER.matcher(text).matches();
    }

    /**
     * @return true, if the text is a mail address
     */
    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * @return true, if the text is an order id given by the EGLS server
     */
    public static boolean isEGLSOrderId(String text) {
        return text != null && EGLS_ORDER_ID.matcher(text).matches();
    }

    /**
     * Masks the middle of a phone number: the first 3 and the last 4 digits stay
     * (13800000000 → 138****0000). Shorter numbers keep only their last 2 digits.
     */
    public static String hidePhoneNumber(String phoneNumber) {
        if (isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        int length = phoneNumber.length();
        if (length > 7) {
            return phoneNumber.substring(0, 3) + repeat('*', length - 7) + phoneNumber.substring(length - 4);
        }
        int shown = Math.min(2, length);
        return repeat('*', length - shown) + phoneNumber.substring(length - shown);
    }

    /**
     * Masks the name part of a mail address: its first 2 characters stay
     * (someone@example.com → so*****@example.com).
     */
    public static String hideEmail(String email) {
        if (isEmpty(email)) {
            return email;
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        int shown = Math.min(2, at);
        return email.substring(0, shown) + repeat('*', Math.max(at - shown, 3)) + email.substring(at);
    }

    /**
     * Removes the leading zeros (00886 → 886).
     */
    public static String deleteFrontZero(String text) {
        if (isEmpty(text)) {
            return text;
        }
        int index = 0;
        while (index < text.length() - 1 && text.charAt(index) == '0') {
            index++;
        }
        return text.substring(index);
    }

    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }
}
