/*
 * Body for deleteUserBySelf, carrying the account password.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class DeleteUserBySelfDto {
    private String password;

    public DeleteUserBySelfDto(String password) {
        this.password = password;
    }
}
