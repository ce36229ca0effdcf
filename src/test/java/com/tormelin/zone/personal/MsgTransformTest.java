/*
 * Exercises MsgTransform on MessageMetaData entries whose msg text holds XML-style tags, plain
 * text or markup that is not well-formed, and checks the parsed fields it leaves in each entry's
 * msgTrans. The add-or-update calls rewrite msg and re-read it, so msgTrans shows the new tag at
 * once, and a later pull-parser pass over the same msg must agree. Robolectric supplies Android's
 * Xml pull parser on the host.
 */
package com.tormelin.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MsgTransformTest {

    /**
     * Builds an entry with only msg set; msgTrans is filled only by a later MsgTransform call.
     */
    private static MessageMetaData.Entry entry(String msg) {
        MessageMetaData.Entry entry = new MessageMetaData.Entry();
        entry.msg = msg;
        return entry;
    }

    @Test
    public void readsTaggedPlainAndBrokenMessages() {
        // The escaped &amp; must come back decoded as a single &, and the EvaluateTags body is
        // read as a JSON array whose objects answer optString.
        MessageMetaData.Entry tagged = entry("<MessageType>103</MessageType><Title>Hi</Title><Content>a &amp; b</Content>"
                + "<EvaluateTags>[{\"name\":\"fast\"}]</EvaluateTags>");
        MessageMetaData.Entry plain = entry("just text");
        MessageMetaData.Entry broken = entry("1 < 2 and <b>");
        MsgTransform.updateXmlMsgTranform(java.util.Arrays.asList(tagged, plain, broken));

        assertEquals(103, tagged.msgTrans.messageType);
        assertEquals("Hi", tagged.msgTrans.title);
        assertEquals("a & b", tagged.msgTrans.content);
        assertEquals("fast", tagged.msgTrans.evaluateTags.get(0).optString("name"));
        assertEquals("just text", plain.msgTrans.content);
        // text that is not well-formed is kept whole as the content
        assertEquals("1 < 2 and <b>", broken.msgTrans.content);
    }

    @Test
    public void addOrUpdateReplacesTheTagAndRereads() {
        MessageMetaData.Entry e = entry("<Vote>1</Vote>");
        MsgTransform.addOrUpdateVoteTag(e, -1);
        // A content holding a literal < must read back unchanged after being written into msg.
        MsgTransform.addOrUpdateContentTag(e, "x<y");
        assertEquals(-1, e.msgTrans.vote);
        assertEquals("x<y", e.msgTrans.content);
        // Splitting with limit -1 gives one more part than there are occurrences: one <Vote> gives
        // 2 parts, so 1, showing the old <Vote>1</Vote> was replaced rather than joined by a
        // second tag.
        assertEquals(1, e.msg.split("<Vote>", -1).length - 1);
        assertTrue(e.msg.contains(MsgTransform.getFullTagString("Vote", -1)));

        MsgTransform.updateXmlMsgTransform(Xml.newPullParser(), e);
        assertEquals(-1, e.msgTrans.vote);
        // An empty list must be accepted without error.
        MsgTransform.updateXmlMsgTranform(Collections.<MessageMetaData.Entry>emptyList());
    }

    @Test
    public void votingOnAPlainMessageKeepsItsText() {
        MessageMetaData.Entry e = entry("Thanks, fixed now");
        MsgTransform.addOrUpdateVoteTag(e, 1);
        assertEquals(1, e.msgTrans.vote);
        assertEquals("Thanks, fixed now", e.msgTrans.content);
    }
}
