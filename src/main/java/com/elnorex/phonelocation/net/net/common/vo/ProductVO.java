/*
 * Product entry; price stays a string as sent, and checked is the only field with a setter.
 */
package com.elnorex.phonelocation.net.net.common.vo;

public class ProductVO {
    private long id;
    private String name;
    private String description;
    private String price;
    private boolean checked;

    public long getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getPrice() { return price; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }
}
