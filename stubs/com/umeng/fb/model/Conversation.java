/*
 * Stand-in for Umeng feedback's Conversation (a feedback service): the user's replies are handed
 * over on sync and reported sent; no developer replies ever come back.
 */
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final List<Reply> pending = new ArrayList<>();

    public void addUserReply(String content) {
        pending.add(new Reply(content));
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<>(pending);
        pending.clear();
        listener.onSendUserReply(sent);
    }
}
