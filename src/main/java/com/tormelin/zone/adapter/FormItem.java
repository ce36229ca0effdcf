/*
 * A list row for a whole form, with its pagination helper and an expanded flag.
 */
package com.tormelin.zone.adapter;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.ExtendPagination;

public class FormItem extends AdapterItem {
	public ProtocolData.PortalForm form;
	public ExtendPagination styleDelegate;
	public boolean expanded;
}
