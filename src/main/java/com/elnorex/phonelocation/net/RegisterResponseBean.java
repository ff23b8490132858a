/*
 * Register reply: only the shared Head with its code and message, and no data.
 */
package com.elnorex.phonelocation.net;

public class RegisterResponseBean {
    private LoginResponseBean.Head head;

    public RegisterResponseBean(LoginResponseBean.Head head) {
        this.head = head;
    }

    public LoginResponseBean.Head getHead() { return head; }
}
