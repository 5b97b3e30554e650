// Stand-in for the chat SDK's TopicDetail: what a conversation is about (title, subtitle, image link
// and up to four key/value lines), carried as JSON text.
package com.beltabex.mobicomkit.feed;

import com.google.gson.Gson;

import java.io.Serializable;

public class TopicDetail implements Serializable {

    private String title;
    private String subtitle;
    private String link;
    private String key1;
    private String value1;
    private String key2;
    private String value2;
    private String key3;
    private String value3;
    private String key4;
    private String value4;

    public static TopicDetail fromJson(String json) {
        TopicDetail topic = json == null ? null : new Gson().fromJson(json, TopicDetail.class);
        return topic == null ? new TopicDetail() : topic;
    }

    public String getJson() {
        return new Gson().toJson(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Link and the key/value lines can only be set in this stub, while the SDK's TopicDetail also
     * has getters for them.
     */
    public void setLink(String link) {
        this.link = link;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public void setKey3(String key3) {
        this.key3 = key3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public void setKey4(String key4) {
        this.key4 = key4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }
}
