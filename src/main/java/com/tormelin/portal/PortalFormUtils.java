/*
 * Helpers for portal form data from ProtocolData: copying header fields between forms, reading one
 * item by index, and mapping an item's concrete PortalItem_Style class to either its link field or
 * its NdDataConst.FormStyle. Both mapping methods walk an instanceof chain and fall back to a
 * default for null or unlisted styles: an empty string or FormStyle.NONE. The other members stand
 * alone: integer parsing where empty means zero, a comparison against 1, and wrapping a form in a
 * Serializable holder. No method keeps state between calls.
 */
package com.tormelin.portal;

import android.text.TextUtils;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.*;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * portal form util
 */
public class PortalFormUtils{

    public static final int RESULT_CODE_ERROR = 10003;
    public static final int RESULT_CODE_NEED_LOGIN = 10013;
    public static final int RESULT_CODE_NEED_BIND = 10012;

    /**
     * The only value isTypeOne accepts.
     */
    private static final int FLAG_ONE = 1;

    /**
     * 存储动作数据
     */
    public static final String ACTION_DATA_KEY = "action_data";

    /**
     * copy portal form
     */
    public static void copyForm(ProtocolData.PortalForm src, ProtocolData.PortalForm dst, boolean fullCopy){
        // A null src leaves dst untouched. dst is dereferenced without a check, so it must be
        // non-null whenever src is not.
        if (src == null) return;

        // Fields are assigned one by one, so any object-valued field ends up referenced by both
        // forms rather than duplicated.
        dst.style = src.style;
        dst.caption = src.caption;
        dst.subCaption = src.subCaption;
        dst.groupIndex = src.groupIndex;
        dst.tabButtonCaption = src.tabButtonCaption;
        dst.tabButtonAction = src.tabButtonAction;
        dst.listButtonAction = src.listButtonAction;
        dst.recordCount = src.recordCount;
        dst.rowCol = src.rowCol;
        dst.align = src.align;

        dst.formNextUpdateTimeSpan = src.formNextUpdateTimeSpan;
        dst.formNextUpdateInterfaceUrl = src.formNextUpdateInterfaceUrl;
        dst.formName = src.formName;
        dst.newTabButtonCaption = src.newTabButtonCaption;
        dst.newTabButtonAction = src.newTabButtonAction;

        // With fullCopy the list reference itself is shared, so adding to or removing from
        // dst.dataItemList also changes src's list. Without it, dst keeps whatever list it already
        // had.
        if (fullCopy) {
            dst.dataItemList = src.dataItemList;
        }
    }

    /**
     * Null or a zero-length string gives 0, and "42" gives 42. Text that Integer.parseInt rejects,
     * such as " " or "4a", still throws NumberFormatException.
     */
    public static int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }
        return Integer.parseInt(value);
    }

    private static final String EMPTY_STRING = "";
    /**
     * item href
     */
    public static String getItemHref(ProtocolData.PortalItem_BaseStyle item){
        // A null item yields the empty string rather than null.
        if (item == null) {
            return EMPTY_STRING;
        }

        String href = EMPTY_STRING;
        // Each style keeps its link in a differently named field. Style3 and Style13 use leftHref,
        // Style6 uses centerButtonAction, Style12 giftDetailHref, Style10 userNameHref, Style42
        // and Style44 tagLink, and Style49 contentUrl. Several use actionUrl or ActionUrl. The
        // first matching branch wins, and its field is returned as read, with no null check.
        if (item instanceof PortalItem_Style1) {
            href = ((PortalItem_Style1)item).href;
        } else if (item instanceof PortalItem_Style2) {
            href = ((PortalItem_Style2)item).href;
        } else if (item instanceof PortalItem_Style3) {
            href = ((PortalItem_Style3)item).leftHref;
        } else if (item instanceof PortalItem_Style4) {
            href = ((PortalItem_Style4)item).href;
        } else if (item instanceof PortalItem_Style6) {
            href = ((PortalItem_Style6)item).centerButtonAction;
        } else if (item instanceof PortalItem_Style7) {
            href = ((PortalItem_Style7)item).href;
        } else if (item instanceof PortalItem_Style9) {
            href = ((PortalItem_Style9)item).href;
        } else if (item instanceof PortalItem_Style12) {
            href = ((PortalItem_Style12)item).giftDetailHref;
        } else if (item instanceof PortalItem_Style13) {
            href = ((PortalItem_Style13)item).leftHref;
        } else if (item instanceof PortalItem_Style14) {
            href = ((PortalItem_Style14)item).href;
        } else if (item instanceof PortalItem_Style16) {
            href = ((PortalItem_Style16)item).href;
        } else if (item instanceof PortalItem_Style10) {
            href = ((PortalItem_Style10)item).userNameHref;
        } else if (item instanceof PortalItem_Style41) {
            href = ((PortalItem_Style41)item).bookHref;
        } else if (item instanceof PortalItem_Style42) {
            href = ((PortalItem_Style42)item).tagLink;
        } else if (item instanceof PortalItem_Style43) {
            href = ((PortalItem_Style43)item).bookHref;
        } else if (item instanceof PortalItem_Style44) {
            href = ((PortalItem_Style44)item).tagLink;
        } else if (item instanceof PortalItem_Style45) {
            href = ((PortalItem_Style45)item).href;
        } else if (item instanceof PortalItem_Style46) {
            href = ((PortalItem_Style46)item).href;
        } else if (item instanceof PortalItem_Style47) {
            href = ((PortalItem_Style47)item).actionUrl;
        } else if (item instanceof PortalItem_Style48) {
            href = ((PortalItem_Style48)item).actionUrl;
        } else if (item instanceof PortalItem_Style49) {
            href = ((PortalItem_Style49)item).contentUrl;
        } else if (item instanceof PortalItem_Style52) {
            href = ((PortalItem_Style52)item).actionUrl;
        } else if (item instanceof PortalItem_Style53) {
            href = ((PortalItem_Style53)item).actionUrl;
        } else if (item instanceof PortalItem_Style54) {
            href = ((PortalItem_Style54)item).actionUrl;
        } else if (item instanceof PortalItem_Style59) {
            href = ((PortalItem_Style59)item).ActionUrl;
        } else if (item instanceof PortalItem_Style60) {
            href = ((PortalItem_Style60)item).ActionUrl;
        }

        // Styles without a branch, such as Style5 or Style8, fall through and return the empty
        // string.
        return href;
    }

    private static final NdDataConst.FormStyle DEFAULT_FORM_STYLE = NdDataConst.FormStyle.NONE;
    /**
     * get form style
     */
    public static NdDataConst.FormStyle getFormStyle(ProtocolData.PortalItem_BaseStyle item) {
        // A null item gets the same NONE default as an unmatched style.
        if (item == null) {
            return DEFAULT_FORM_STYLE;
        }

        NdDataConst.FormStyle formStyle = DEFAULT_FORM_STYLE;
        // Each concrete class maps to one style; for example, a PortalItem_Style12 item gives
        // SIGN_IN. Any style without a branch here is reported as NONE.
        if (item instanceof PortalItem_Style1) {
            formStyle = NdDataConst.FormStyle.WIN_AD;
        } else if (item instanceof PortalItem_Style2) {
            formStyle = NdDataConst.FormStyle.TOP_IMG;
        } else if (item instanceof PortalItem_Style3) {
            formStyle = NdDataConst.FormStyle.TOP_TXT;
        } else if (item instanceof PortalItem_Style4) {
            formStyle = NdDataConst.FormStyle.WIN_MIX;
        } else if (item instanceof PortalItem_Style5) {
            formStyle = NdDataConst.FormStyle.WIN_MESSAGE;
        } else if (item instanceof PortalItem_Style6) {
            formStyle = NdDataConst.FormStyle.WIDGET_PAGE;
        } else if (item instanceof PortalItem_Style7) {
            formStyle = NdDataConst.FormStyle.OPT_WIDGET_BUTTON;
        } else if (item instanceof PortalItem_Style8) {
            formStyle = NdDataConst.FormStyle.DETAIL_WEB;
        } else if (item instanceof PortalItem_Style9) {
            formStyle = NdDataConst.FormStyle.COMMENT;
        } else if (item instanceof PortalItem_Style10) {
            formStyle = NdDataConst.FormStyle.DETAIL_HERO;
        } else if (item instanceof PortalItem_Style11) {
            formStyle = NdDataConst.FormStyle.DETAIL_HASTEN;
        } else if (item instanceof PortalItem_Style12) {
            formStyle = NdDataConst.FormStyle.SIGN_IN;
        } else if (item instanceof PortalItem_Style13) {
            formStyle = NdDataConst.FormStyle.LINEAR_SCROLLING;
        } else if (item instanceof PortalItem_Style14) {
            formStyle = NdDataConst.FormStyle.WIN_EDIT;
        } else if (item instanceof PortalItem_Style15) {
            formStyle = NdDataConst.FormStyle.INIT_PUSH;
        } else if (item instanceof PortalItem_Style16) {
            formStyle = NdDataConst.FormStyle.COMMENT_APPROVE;
        } else if (item instanceof PortalItem_Style18) {
            formStyle = NdDataConst.FormStyle.HEAD_AD;
        } else if (item instanceof PortalItem_Style19) {
            formStyle = NdDataConst.FormStyle.LINEAR_GIFT_SCROLLING;
        } else if (item instanceof PortalItem_Style41) {
            formStyle = NdDataConst.FormStyle.TOP_IMG_GRID;
        } else if (item instanceof PortalItem_Style42) {
            formStyle = NdDataConst.FormStyle.CATEGORY_TAG;
        } else if (item instanceof PortalItem_Style43) {
            formStyle = NdDataConst.FormStyle.GIFT_SCROLL_NEW;
        } else if (item instanceof PortalItem_Style44) {
            formStyle = NdDataConst.FormStyle.LINK_URL;
        } else if (item instanceof PortalItem_Style45) {
            formStyle = NdDataConst.FormStyle.SPECIAL_TOPIC;
        } else if (item instanceof PortalItem_Style46) {
            formStyle = NdDataConst.FormStyle.STYLE_46;
        } else if (item instanceof PortalItem_Style67) {
            formStyle = NdDataConst.FormStyle.STYLE_67;
        } else if (item instanceof PortalItem_Style80) {
            formStyle = NdDataConst.FormStyle.STYLE_80;
        } else if (item instanceof PortalItem_Style81) {
            formStyle = NdDataConst.FormStyle.STYLE_81;
        }

        return formStyle;
    }

    /**
     * 获取Form中指定序号的item
     * @param form form
     * @param currentIndex 指定的序号
     * @return item
     */
    public static PortalItem_BaseStyle getItemAt(ProtocolData.PortalForm form, int currentIndex) {
        // form is dereferenced unchecked and must be non-null. A null or empty list, or an index
        // out of range, returns null instead of throwing. With three items, index 2 returns the
        // last item, while 3 or -1 return null.
        ArrayList<PortalItem_BaseStyle> arrayList = form.dataItemList;
        if (arrayList == null || arrayList.isEmpty() || currentIndex < 0 || currentIndex >=arrayList.size()) {
            return null;
        }

        return arrayList.get(currentIndex);
    }

    /**
     * True only for exactly 1; 0, 2 and negative values give false.
     */
    public static boolean isTypeOne(int type) {
        return type == FLAG_ONE;
    }

    /**
     * 转换为{@link Serializable}
     */
    public static Serializable toSerializable(ProtocolData.PortalForm protocolValue) {
        // Each call allocates a new wrapper around the given reference; null is accepted and
        // stored as is.
        return new SerializableForm(protocolValue);
    }

    /**
     * Lets a PortalForm travel where a Serializable is required. Java serialization writes the
     * non-transient form field, so writing succeeds only if the held form and everything it
     * references are serializable, or the form is null.
     */
    private static class SerializableForm implements Serializable {

        /**
         * A fixed id lets a stored instance read back after compatible changes to this class.
         */
        private static final long serialVersionUID = 1L;

        private ProtocolData.PortalForm form;//表单

        public SerializableForm(ProtocolData.PortalForm form) {
            super();
            this.form = form;
        }
    }
}
