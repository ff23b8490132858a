/*
 * Body for the paged list calls; pageIndex stays 0 unless set.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class FriendListDto {
    private int pageIndex;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
