/*
 * A list row for a child entry of a form, holding the form, its child items, a start and end
 * index, a sort order and a pending task. toString reads itemType as a form style in the bits
 * above the low eight and a subtype in the low eight bits.
 */
package com.tormelin.zone.adapter;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public class FormChildItem extends AdapterItem {

	public ProtocolData.PortalForm form;
	public List children = new ArrayList<AdapterItem>();
	public int startIndex;
	public int endIndex;	
	public int sortOrder;
	
	public Runnable pendingTask;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("FormChild [");
		builder.append("itemType=");
		// For example, itemType 0x0203 prints form style 2 with subtype 3; a subtype of 0 is not
		// printed.
		builder.append(NdDataConst.FormStyle.toFormStyle(itemType >> 8).name());
		
		int subType = itemType & 0xff;
		
		if (subType > 0) {
			builder.append("     subType:");
			builder.append(subType);
		}
		
		builder.append("]");
		return builder.toString();
	}
}
