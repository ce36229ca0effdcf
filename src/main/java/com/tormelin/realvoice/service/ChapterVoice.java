/*
 * Holds the playback state of one chapter, filled from a chapter-info response.
 */
package com.tormelin.realvoice.service;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class ChapterVoice {

    /**
     * 流时长
     */
    public int length;

    public String chapterName;

    public String license;

    public String coin;

    public int position;

    public ArrayList<ProtocolData.Response_1009_VoiceInfo> voices;

    public String thirdId;

    /**
     * Takes length from the first voice entry, so response.voices must be non-empty or get(0)
     * throws; position restarts at 0 for every applied chapter.
     */
    public void applyChapterInfo(ProtocolData.Response_1009_PandaChapterInfoForBinary response) {
        voices = response.voices;
        length = response.voices.get(0).voice_length;
        chapterName = response.name;
        license = response.license;
        coin = response.coin;
        position = 0;
        thirdId = response.thirdId;
    }
}
