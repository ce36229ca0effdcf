package com.tormelin.message;

/**
 * One received push. Title and body are "" when it has no notification part.
 */
public class PushMessage {

    public String body;   // 内容
    public String data;   // 数据json
    public String title;  // 抬头
}
