/*
 * Turns JPush custom messages into EventBus events. Only the closeShare type leads to an event;
 * any other type is dropped without notice.
 */
package com.elnorex.phonelocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnorex.phonelocation.bean.SetSharingLocationMsg;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * Custom push messages, JSON {"type":...,"userName":...}. "closeShare" (that user turned sharing
 * off) becomes SetSharingLocationMsg.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        // Broadcasts without a custom message are ignored.
        if (message == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            if ("closeShare".equals(json.optString("type"))) {
                // optString gives "" for a missing userName, so the event is still posted, with an
                // empty name.
                EventBus.getDefault().post(new SetSharingLocationMsg(json.optString("userName")));
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and dropped, and the broadcast finishes normally.
            e.printStackTrace();
        }
    }
}
