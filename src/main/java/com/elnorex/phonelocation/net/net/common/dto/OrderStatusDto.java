/*
 * Body for orderStatus, naming the order by its number.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class OrderStatusDto {
    private String orderNo;

    public OrderStatusDto(String orderNo) {
        this.orderNo = orderNo;
    }
}
