/*
 * Stand-in for Umeng feedback's FeedbackAgent: the user's info and one conversation.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private final Conversation conversation = new Conversation();
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Nothing is uploaded here, while Umeng's agent sends the stored user info to its servers.
     */
    public void updateUserInfo() {
    }

    public Conversation getDefaultConversation() {
        return conversation;
    }
}
