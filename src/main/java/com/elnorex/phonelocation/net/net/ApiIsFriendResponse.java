package com.elnorex.phonelocation.net.net;

// checkIsFriend reply, posted as an event: success = not friends yet, 101 = not registered, 102 = already friends
public class ApiIsFriendResponse extends ApiResponse {
    public ApiIsFriendResponse() {
    }

    public ApiIsFriendResponse(int code, String message) {
        super(code, message);
    }
}
