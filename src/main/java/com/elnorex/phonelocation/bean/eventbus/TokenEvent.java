package com.elnorex.phonelocation.bean.eventbus;

// The server did not accept the login token.
public class TokenEvent {
}
