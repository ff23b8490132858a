/*
 * Result of requesting an SMS code: the server's success flag and message, or false with a generic
 * failure text.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class SendSMSEvent {
    private final boolean success;
    private final String msg;

    public SendSMSEvent(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() { return success; }

    public String getMsg() { return msg; }
}
