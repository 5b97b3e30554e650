// Stand-in for the chat SDK's Conversation: a chat with one user about one topic.
package com.beltabex.mobicommons.people.channel;

import java.io.Serializable;

public class Conversation implements Serializable {

    private Integer id;
    private String topicId;
    private String userId;
    private String topicDetail;
    /** Messages sent to the user not yet read, as the chat service counts them. */
    private int unreadCount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The topic as JSON text, as TopicDetail.getJson() gives it. */
    public String getTopicDetail() {
        return topicDetail;
    }

    public void setTopicDetail(String topicDetail) {
        this.topicDetail = topicDetail;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
