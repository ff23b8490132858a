package com.elnorex.phonelocation.util;

public class InputValidator {
    /** 11 digits starting with 1. */
    public static boolean isPhoneNumber(String text) {
        return text.matches("^1\\d{10}$");
    }

    /** True when anything other than letters and digits is present. */
    public static boolean containsInvalidChars(String text) {
        return !text.matches("[A-Za-z0-9]*");
    }
}
