/*
 * Attaches a click listener to a view and stores a ClickWrapData on that view, under the
 * style_click_wrap_data tag key, holding the form style, item, form, extra bundle and label that
 * the listener can read back when clicked. Every public entry point funnels into
 * bindClickWithBundle, filling in an empty label and a null bundle where they are not given. The
 * FormChildItem variants take the style from the high bits of itemType, and the StyleItem variant
 * takes it from the form at the style source's current index.
 */
package com.tormelin.zone.adapter;

import android.os.Bundle;
import android.view.View;

import com.tormelin.R;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.StyleHelper;

public class StyleClickBinder {

	public static boolean clickEnabled;

	public static final void bindClick(View v, View.OnClickListener clickListener, NdDataConst.FormStyle formStyle, ProtocolData.PortalItem_BaseStyle item, ProtocolData.PortalForm form) {
		bindClickWithLabel(v, clickListener, formStyle, item, form, "");
	}

	public static final void bindClickWithLabel(View v, View.OnClickListener clickListener, NdDataConst.FormStyle formStyle, ProtocolData.PortalItem_BaseStyle item, ProtocolData.PortalForm form, String label) {
		bindClickWithBundle(v, clickListener, formStyle, item, form, label, null);
	}

	public static final void bindClickWithBundle(View v, View.OnClickListener clickListener, NdDataConst.FormStyle formStyle, ProtocolData.PortalItem_BaseStyle newItem, ProtocolData.PortalForm newForm, String label, Bundle extData) {
		// The wrapper is kept on the view itself, so rebinding a recycled view updates the same
		// object instead of allocating a new one, and the listener always sees the latest binding.
		ClickWrapData clickWrapData = (ClickWrapData) v.getTag(R.id.style_click_wrap_data);
		if (clickWrapData == null) {
			clickWrapData = new ClickWrapData(v, formStyle, newItem, extData, newForm, null);
			v.setTag(R.id.style_click_wrap_data, clickWrapData);
		} else {
			clickWrapData.update(v, formStyle, newItem, extData, newForm, null);
		}
		// The label is written on every bind, so the empty string from the shorter overloads
		// clears a label left by an earlier binding.
		clickWrapData.href = label;
		v.setOnClickListener(clickListener);
	}

	public static final void bindItemClick(View view, FormChildItem formChildItem, ProtocolData.PortalItem_BaseStyle item) {
		bindItemClickWithLabel(view, formChildItem, item, "");
	}

	public static final void bindItemClickWithLabel(View view, FormChildItem formChildItem, ProtocolData.PortalItem_BaseStyle item, String label) {
		// Only the bits above the low byte select the style, e.g. an itemType of 0x0A03 shifts to
		// 0x0A, so toFormStyle receives 10.
		bindClickWithLabel(view, formChildItem.clickListener, NdDataConst.FormStyle.toFormStyle(formChildItem.itemType >> 8), item, formChildItem.form, label);
	}

	public static final void bindStyleClick(View view, StyleItem item, String label) {
		StyleHelper.StyleFormSource fs = item.style;
		ProtocolData.PortalForm form = fs.getFormAt(fs.currentIndex);
		// Only the style comes from the current form; the item and form stored on the view are
		// both null for this path.
		bindClickWithLabel(view, item.clickListener, NdDataConst.FormStyle.toFormStyle(form.style), null, null, label);
	}
}
