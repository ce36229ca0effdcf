/*
 * Runs after a reply is parsed and swaps, in place, portal items of styles 20, 4 and 9 for client
 * subclasses. Those subclasses copy the item's fields and build display-ready text. intercept
 * picks out the item-bearing lists for five response types. These are the form lists, the hero
 * list's forms and, for 9002, the controls list. Form lists go to interceptOnPortalForm, which
 * hands each form's dataItemList to intercepterOnPortalItemArray. The callers' lists are changed
 * directly; no new lists are returned.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.client.PortalClientItem_Style9;
import com.tormelin.netprotocol.client.PortalClientItem_style20;
import com.tormelin.netprotocol.client.PortalClientItem_style4;

import java.util.ArrayList;

public class ResponseInterceptor
{

    public static void intercept(Object data)
    {
        // Objects that are not BaseNdData, and response types not listed below, pass through
        // unchanged.
        if (data instanceof BaseNdData)
        {
            if (data instanceof ProtocolData.Response_8001)
            {
                interceptOnPortalForm(((ProtocolData.Response_8001) data).formList);
            } else if (data instanceof ProtocolData.Response_9002)
            {
                ProtocolData.Response_9002 d = (ProtocolData.Response_9002) data;
                interceptOnPortalForm(d.formList);
                intercepterOnPortalItemArray(d.controls);
            } else if (data instanceof ProtocolData.Response_7001)
            {
                ProtocolData.Response_7001 r = (ProtocolData.Response_7001) data;
                ArrayList<ProtocolData.PortalForm> forms = r.formList;
                interceptOnPortalForm(forms);
                ProtocolData.HeroItemList heroList = r.heroList;
                // heroList may be null. In that case null is passed on, and interceptOnPortalForm
                // returns at once.
                interceptOnPortalForm(heroList != null ? heroList.formList : null);
            }
            else if (data instanceof ProtocolData.Response_40006)
            {
                ProtocolData.Response_40006 r = (ProtocolData.Response_40006) data;
                ArrayList<ProtocolData.PortalForm> forms = r.formList;
                interceptOnPortalForm(forms);
                ProtocolData.HeroItemList heroList = r.heroList;
                interceptOnPortalForm(heroList != null ? heroList.formList : null);
            } 
            else if (data instanceof ProtocolData.Response_4000)
            {
                ProtocolData.Response_4000 r = (ProtocolData.Response_4000) data;
                interceptOnPortalForm(r.formList);
            }
        }
    }

    public static void interceptOnPortalForm(
            ArrayList<ProtocolData.PortalForm> forms)
    {
        // A null form list is a no-op; each form's item list is handled in list order.
        if (forms == null)
            return;
        for (ProtocolData.PortalForm form : forms)
        {
            intercepterOnPortalItemArray(form.dataItemList);
        }
    }

    public static <T extends ProtocolData.PortalItem_BaseStyle> void intercepterOnPortalItemArray(
            ArrayList<T> items)
    {
        if (items == null)
            return;
        // The size is taken once, which is safe because set only replaces slots and never changes
        // the length. Indexed set also avoids the ConcurrentModificationException an iterator
        // would raise on structural change.
        int len = items.size();
        for (int i = 0; i < len; i++)
        {
            T item = items.get(i);
            // The casts to T are unchecked and are not verified at runtime. The style4 and Style9
            // client classes extend the style they replace. A client item is itself an instance of
            // its style, so running this twice wraps it again and redoes its turn.
            if (item instanceof ProtocolData.PortalItem_Style20)
            {
                items.set(
                        i,
                        (T) new PortalClientItem_style20(
                                (ProtocolData.PortalItem_Style20) item));
            } else if (item instanceof ProtocolData.PortalItem_Style4)
            {
                items.set(
                        i,
                        (T) new PortalClientItem_style4(
                                (ProtocolData.PortalItem_Style4) item));
            } else if (item instanceof ProtocolData.PortalItem_Style9)
            {
                items.set(
                    i,
                    (T) new PortalClientItem_Style9(
                        (ProtocolData.PortalItem_Style9) item));
            }
        }
    }

    public static void copyFieldValue()
    {

    }
}
