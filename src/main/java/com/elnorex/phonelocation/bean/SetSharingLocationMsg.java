package com.elnorex.phonelocation.bean;

// Push: userName turned location sharing off.
public class SetSharingLocationMsg {
    private final String userName;

    public SetSharingLocationMsg(String userName) {
        this.userName = userName;
    }

    public String getUserName() { return userName; }
}
