/*
 * Body for processRequestFriend with chained setters; accept stays false unless set, so leaving it
 * unset sends false.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class ProcessRequestFriendDto {
    private long requestId;
    private boolean accept;

    public ProcessRequestFriendDto setRequestId(long requestId) {
        this.requestId = requestId;
        return this;
    }

    public ProcessRequestFriendDto setAccept(boolean accept) {
        this.accept = accept;
        return this;
    }
}
