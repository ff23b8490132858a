/*
 * Empty body, sent as {} to calls that take no parameters.
 */
package com.elnorex.phonelocation.net.net;

public class BaseDto {
}
