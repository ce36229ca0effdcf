/*
 * Chapter list item whose coin price is the chapter's coin string parsed as an int, which throws
 * if it is not numeric.
 */
package com.tormelin.realvoice;

import com.tormelin.netprotocol.ProtocolData.Response_1009_PandaChapterInfoForBinary;

public class ChapterItem extends ItemWrapper<Response_1009_PandaChapterInfoForBinary> {

	@Override
	public int getCoinPrice(){
		return Integer.valueOf(chapter.coin);
	}
}
