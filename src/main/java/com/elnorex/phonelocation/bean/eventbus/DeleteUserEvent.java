/*
 * Result of deleting one's own account: the server's success flag and message, or false with a
 * generic failure text.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class DeleteUserEvent {
    private final boolean success;
    private final String msg;

    public DeleteUserEvent(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() { return success; }

    public String getMsg() { return msg; }
}
