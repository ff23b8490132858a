package com.elnorex.phonelocation.util;

/** Server config keys read by the pay screen. */
public class ConfigKeys {
    /** WeChat pay app id; empty hides WeChat pay. */
    public static final String CONFIG_STRING_KEY = "wx_app_id";
    /** "true": WeChat pay only. */
    public static final String CONFIG_BOOLEAN_KEY = "wx_pay_only";
}
