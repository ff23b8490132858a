/*
 * The login reply as Gson parses it: a Head with a result code and message, beside the LoginVO
 * data.
 */
package com.elnorex.phonelocation.net;

import com.elnorex.phonelocation.net.net.common.vo.LoginVO;

// login reply: head.resultCode "0" = success
public class LoginResponseBean {
    private Head head;
    private LoginVO data;

    public LoginResponseBean(Head head) {
        this.head = head;
    }

    public Head getHead() { return head; }

    public LoginVO getData() { return data; }

    /**
     * RegisterResponseBean uses it too. resultCode is a String, so ApiResponse.success() does not
     * apply to these replies.
     */
    public static class Head {
        private String resultCode;
        private String resultMsg;

        public Head(String resultCode, String resultMsg) {
            this.resultCode = resultCode;
            this.resultMsg = resultMsg;
        }

        public String getResultCode() { return resultCode; }

        public String getResultMsg() { return resultMsg; }
    }
}
