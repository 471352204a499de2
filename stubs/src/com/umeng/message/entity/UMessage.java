// Stand-in for the Umeng push SDK's message (see PushAgent): the fields the app reads, from the
// message's JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String custom;
    public String title;
    public String text;
    public String activity;

    public UMessage(JSONObject json) {
        custom = json.optString("custom");
        title = json.optString("title");
        text = json.optString("text");
        activity = json.optString("activity");
    }
}
