package com.elnorex.phonelocation.bean;

// A friend request: its id and the sender's user name.
public class JPushBean {
    private long id;
    private String userName;

    public long getId() { return id; }

    public String getUserName() { return userName; }
}
