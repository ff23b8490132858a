/*
 * Body for requestLocation: a user's name plus a numeric type, passed on unchanged.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class RequestLocationDto {
    private String userName;
    private int type;

    public RequestLocationDto(String userName, int type) {
        this.userName = userName;
        this.type = type;
    }
}
