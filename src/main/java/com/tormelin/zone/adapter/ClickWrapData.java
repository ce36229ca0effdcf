package com.tormelin.zone.adapter;

import android.os.Bundle;
import android.view.View;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;

/**
 * What a clicked style view stands for, kept as its R.id.style_click_wrap_data tag: the form and
 * item it shows, the action url (empty: the item's own href) and the extras handed on.
 */
public class ClickWrapData {
    public View payload;
    public NdDataConst.FormStyle target;
    public ProtocolData.PortalItem_BaseStyle item;
    public Bundle extras;
    public ProtocolData.PortalForm form;
    public View.OnClickListener clickListener;
    public String href;

    public ClickWrapData(View payload, NdDataConst.FormStyle target, ProtocolData.PortalItem_BaseStyle item, Bundle extras,
                         ProtocolData.PortalForm form, View.OnClickListener clickListener) {
        update(payload, target, item, extras, form, clickListener);
    }

    public void update(View payload, NdDataConst.FormStyle target, ProtocolData.PortalItem_BaseStyle item, Bundle extras,
                       ProtocolData.PortalForm form, View.OnClickListener clickListener) {
        this.payload = payload;
        this.target = target;
        this.item = item;
        this.extras = extras;
        this.form = form;
        this.clickListener = clickListener;
    }
}
