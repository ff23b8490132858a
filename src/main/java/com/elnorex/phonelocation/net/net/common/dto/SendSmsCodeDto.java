/*
 * Body for sendSmsCode, carrying the phone number.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class SendSmsCodeDto {
    private String phone;

    public SendSmsCodeDto(String phone) {
        this.phone = phone;
    }
}
