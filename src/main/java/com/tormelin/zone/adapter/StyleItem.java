/*
 * A list row for one style source, with enabled and selected flags.
 */
package com.tormelin.zone.adapter;

import com.tormelin.zone.style.StyleHelper;

public class StyleItem extends AdapterItem {
	public boolean enabled;
	
	public boolean selected;
	
	public StyleHelper.StyleFormSource style;
}
