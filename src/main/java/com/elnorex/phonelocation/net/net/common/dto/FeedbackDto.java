/*
 * Body for feedback, carrying the user's text.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class FeedbackDto {
    private String content;

    public FeedbackDto(String content) {
        this.content = content;
    }
}
