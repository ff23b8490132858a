/*
 * Body for setShareMyLocation, carrying the share flag.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class SetSharingLocationDto {
    private boolean share;

    public SetSharingLocationDto(boolean share) {
        this.share = share;
    }
}
