/*
 * Base for server replies that carry a numeric code and a message.
 */
package com.elnorex.phonelocation.net.net;

public class ApiResponse {
    private int code;
    private String message;

    /**
     * Gson uses this, so a body without a code keeps 0 and counts as success.
     */
    public ApiResponse() {
    }

    public ApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean success() { return code == 0; }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
