/*
 * Body naming the target user for three location calls.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class IsUserLocationSharedDto {
    private String userName;

    public IsUserLocationSharedDto(String userName) {
        this.userName = userName;
    }
}
