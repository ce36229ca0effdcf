package com.tormelin.netprotocol.client;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Client copy of a style-20 item (a scrolling notice), put in place of the server item by
 * ResponseInterceptor.
 */
public class PortalClientItem_style20 extends ProtocolData.PortalItem_Style20 {

	public PortalClientItem_style20(ProtocolData.PortalItem_Style20 item) {
		this.iD = item.iD;
		this.leftIcon = item.leftIcon;
		this.left = item.left;
		this.leftHref = item.leftHref;
		this.rightIcon = item.rightIcon;
		this.content = item.content;
		this.animateTimer = item.animateTimer;
		this.animateOneScreenTimer = item.animateOneScreenTimer;
		this.animateType = item.animateType;
		this.contentHref = item.contentHref;
	}
}
