package com.tormelin.netprotocol.parser;

import java.util.ArrayList;

/**
 * Turns a list of one item type into a list of its base type (e.g. PortalItem_StyleN into the
 * form's PortalItem_BaseStyle list).
 */
public class ProtocolArrayTurner {

	public static <T> ArrayList<T> turn(ArrayList<? extends T> list) {
		return list == null ? null : new ArrayList<T>(list);
	}
}
