package com.elnorex.phonelocation.bean.eventbus;

public class SendSMSEvent {
    private final boolean success;
    private final String meg;

    public SendSMSEvent(boolean success, String meg) {
        this.success = success;
        this.meg = meg;
    }

    public boolean isSuccess() { return success; }

    public String getMeg() { return meg; }
}
