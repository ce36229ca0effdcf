/*
 * Subclasses turn a list of style form sources into adapter items.
 */
package com.tormelin.zone.adapter;

import com.tormelin.zone.style.StyleHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemBuilder {
	public abstract List<AdapterItem> buildItems(ArrayList<StyleHelper.StyleFormSource> source) ;
}
