package com.solrerel.voice.util;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/** Text checks for the account forms and the names of uploaded files. */
public final class StringUtil {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern VCODE = Pattern.compile("^\\d{4,6}$");

    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0 || s.toString().trim().isEmpty();
    }

    public static String toLower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /** 6 to 20 characters, no spaces. */
    public static boolean isPassword(String s) {
        return s != null && s.length() >= 6 && s.length() <= 20 && !s.contains(" ");
    }

    /** A verification code: 4 to 6 digits. */
    public static boolean isVCode(String s) {
        return s != null && VCODE.matcher(s).matches();
    }

    /** A fresh storage key for an uploaded file. */
    public static String getFileKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
