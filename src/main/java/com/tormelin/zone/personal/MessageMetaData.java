/*
 * Namespace for Entry, a Serializable record for one message or conversation item holding sender
 * details, read state, text, several timestamp and id fields, and a send state. The SEND_STATE
 * constants give -1 for sending, 0 for failed and 1 for success. msgTrans is transient, so Java
 * serialization leaves it out.
 */
package com.tormelin.zone.personal;

import java.io.Serializable;

public class MessageMetaData {

    public static class Entry implements Serializable {

        /**
         * Fixed at 1 so instances serialized earlier still load if the class changes in compatible
         * ways.
         */
        private static final long serialVersionUID = 1L;
        public String act;
        public String nickName;
        public String headUrl;
        public int noRead;
        public boolean isRead;
        public String msg;
        public String ts;
        public String uid;
        public int isVip;
        public String headFrameUrl;
        public int type;
        public long ts2;
        public boolean isReply;
        public boolean showTime;

        public static final int SEND_STATE_SENDING = -1;
        public static final int SEND_STATE_FAIL = 0;
        public static final int SEND_STATE_SUCCESS = 1;

        public long msgId;
        /**
         * Marked transient, so it comes back as null after an Entry is deserialized.
         */
        public transient MsgTransform msgTrans;
        public long ts_long;
        public long msgId_s;
        public int sendSuccess;
    }


}
