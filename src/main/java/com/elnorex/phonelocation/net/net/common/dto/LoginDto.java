/*
 * Body for login; the field names userName and password are the JSON keys.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class LoginDto {
    private String userName;
    private String password;

    public LoginDto(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
