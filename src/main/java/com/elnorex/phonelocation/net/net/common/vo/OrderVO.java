/*
 * Order reply; Gson maps payStatus by constant name, and a name not in PayStatusEnum gives null.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.PayStatusEnum;

public class OrderVO {
    private String orderNo;
    private PayStatusEnum payStatus;
    private String payData;

    public String getOrderNo() { return orderNo; }

    public PayStatusEnum getPayStatus() { return payStatus; }

    public String getPayData() { return payData; }
}
