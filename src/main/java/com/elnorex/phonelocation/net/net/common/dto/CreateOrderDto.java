/*
 * Body for createOrder; Gson sends productId, payType and phone under their field names as JSON
 * keys.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class CreateOrderDto {
    private long productId;
    private String payType;
    private String phone;

    public CreateOrderDto(long productId, String payType, String phone) {
        this.productId = productId;
        this.payType = payType;
        this.phone = phone;
    }
}
