/*
 * Body for uploadLocation: the coordinates plus the saveHistory flag, keyed by field name.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class UploadLocationDto {
    private double latitude;
    private double longitude;
    private boolean saveHistory;

    public UploadLocationDto(double latitude, double longitude, boolean saveHistory) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.saveHistory = saveHistory;
    }
}
