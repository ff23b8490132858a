/*
 * Body for register; userName, password and code become the JSON keys.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class RegisterDto {
    private String userName;
    private String password;
    private String code;

    public RegisterDto(String userName, String password, String code) {
        this.userName = userName;
        this.password = password;
        this.code = code;
    }
}
