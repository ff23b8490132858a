/*
 * Body for checkIsFriend and addFriend, naming the other user, with a chained setter.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class RequestFriendDto {
    private String otherUserName;

    public RequestFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
