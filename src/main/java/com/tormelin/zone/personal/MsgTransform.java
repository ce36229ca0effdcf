/*
 * Turns a chat message's text into a MsgTransform and writes tags back into that text. Reading
 * wraps the text in a root element and walks it with a pull parser. Each tag's text goes to set,
 * which fills the matching field. Text without tags, or text that fails to parse, becomes all
 * content. Writing edits one tag inside entry.msg and then reads the whole message again, so
 * msgTrans follows the text.
 */
package com.tormelin.zone.personal;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields of a support-chat message. A message text carries them as tags, e.g.
 * {@code <Title>Hello</Title><MessageType>103</MessageType>}; a text without tags is all content.
 */
public class MsgTransform {

    public int messageType;
    public String title;
    public String content;
    public String picture;
    public String bigPicture;
    public String replyLinkUrl;
    public String replyId;
    public int vote;
    public String voteNote;
    public List<JSONObject> evaluateTags;
    public int comment_tag;
    public String comment_str;
    public String comment_content;
    public String linkUrl;
    public String bookName;
    public String authorName;
    public String bookPic;
    public String chatGuid;

    public static String getFullTagString(String tag, Object value) {
        return "<" + tag + ">" + value + "</" + tag + ">";
    }

    /**
     * One parser is reused for every entry, since setInput restarts it on each message; a null
     * list does nothing.
     */
    public static void updateXmlMsgTranform(List<MessageMetaData.Entry> entries) {
        if (entries == null)
            return;
        XmlPullParser parser = Xml.newPullParser();
        for (MessageMetaData.Entry entry : entries)
            updateXmlMsgTransform(parser, entry);
    }

    public static void updateXmlMsgTransform(XmlPullParser parser, MessageMetaData.Entry entry) {
        MsgTransform transform = new MsgTransform();
        String msg = entry.msg == null ? "" : entry.msg;
        if (msg.indexOf('<') < 0) {
            transform.content = msg;
        } else {
            try {
                // The extra root element turns several top-level tags, such as
                // <Title>..</Title><Content>..</Content>, into one well-formed document.
                parser.setInput(new StringReader("<msg>" + msg + "</msg>"));
                String tag = null;
                // tag holds the innermost open element and is cleared at each end tag, so text
                // between two sibling tags is not given to the one before; text directly under the
                // root reaches set as "msg", which has no field.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG)
                        tag = parser.getName();
                    else if (event == XmlPullParser.END_TAG)
                        tag = null;
                    else if (event == XmlPullParser.TEXT && tag != null)
                        transform.set(tag, parser.getText());
                }
            } catch (Exception e) {
                // A fresh object drops the fields read before the failure, so a malformed message
                // shows only as its raw text.
                transform = new MsgTransform();
                transform.content = msg;
            }
        }
        entry.msgTrans = transform;
    }

    private void set(String tag, String value) {
        // Names are matched exactly, case included; an unknown tag is ignored, and a tag seen
        // twice keeps its last value.
        switch (tag) {
            case "MessageType": messageType = toInt(value); break;
            case "Title": title = value; break;
            case "Content": content = value; break;
            case "Picture": picture = value; break;
            case "BigPicture": bigPicture = value; break;
            case "ReplyLinkUrl": replyLinkUrl = value; break;
            case "ReplyId": replyId = value; break;
            case "Vote": vote = toInt(value); break;
            case "VoteNote": voteNote = value; break;
            case "EvaluateTags": evaluateTags = toJsonList(value); break;
            case "comment_tag": comment_tag = toInt(value); break;
            case "comment_str": comment_str = value; break;
            case "comment_content": comment_content = value; break;
            case "LinkUrl": linkUrl = value; break;
            case "BookName": bookName = value; break;
            case "AuthorName": authorName = value; break;
            case "BookPic": bookPic = value; break;
            case "ChatGuid": chatGuid = value; break;
            default: break;
        }
    }

    private static int toInt(String value) {
        try {
            // Surrounding spaces are allowed, so " 103 " gives 103; null or "abc" gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static List<JSONObject> toJsonList(String value) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            JSONArray array = new JSONArray(value);
            // A non-object element stops the loop but keeps the objects read before it; the result
            // is never null.
            for (int i = 0; i < array.length(); i++)
                list.add(array.getJSONObject(i));
        } catch (Exception e) {
            // not a JSON array: no tags
        }
        return list;
    }

    /**
     * Sets the tag in the message text (replacing an earlier value) and reads the message again.
     */
    public static void addOrUpdateTag(MessageMetaData.Entry entry, String tag, Object value) {
        String msg = entry.msg == null ? "" : entry.msg;
        // Plain text is first wrapped as a Content tag, so it stays the content once another tag
        // joins it: "Hi" plus Vote 1 becomes <Content>Hi</Content><Vote>1</Vote>.
        if (msg.length() > 0 && msg.indexOf('<') < 0)
            msg = getFullTagString("Content", escape(msg));
        String full = getFullTagString(tag, escape(String.valueOf(value)));
        // The lazy DOTALL match finds the first element of this tag, across line breaks too; only
        // that one is replaced, and when none is found the tag is appended at the end.
        Matcher m = Pattern.compile("<" + tag + ">.*?</" + tag + ">", Pattern.DOTALL).matcher(msg);
        entry.msg = m.find() ? msg.substring(0, m.start()) + full + msg.substring(m.end()) : msg + full;
        updateXmlMsgTransform(Xml.newPullParser(), entry);
    }

    private static String escape(String text) {
        // & is replaced first so the & of the later &lt; and &gt; is not escaped again: "a<b"
        // becomes "a&lt;b", which the parser reads back as "a<b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void addOrUpdateTitleTag(MessageMetaData.Entry entry, String title) {
        addOrUpdateTag(entry, "Title", title);
    }

    public static void addOrUpdateContentTag(MessageMetaData.Entry entry, String content) {
        addOrUpdateTag(entry, "Content", content);
    }

    public static void addOrUpdateMessageTypeTag(MessageMetaData.Entry entry, int messageType) {
        addOrUpdateTag(entry, "MessageType", messageType);
    }

    public static void addOrUpdateVoteTag(MessageMetaData.Entry entry, int vote) {
        addOrUpdateTag(entry, "Vote", vote);
    }

    public static void addOrUpdateVoteNoteTag(MessageMetaData.Entry entry, String voteNote) {
        addOrUpdateTag(entry, "VoteNote", voteNote);
    }
}
