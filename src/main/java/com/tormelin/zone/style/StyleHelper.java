/*
 * Static helpers for the style-driven portal screens: HTML text shaping and rendering, page and
 * URL parameter building, extraction of flags from Response_8001 data, and grouping of a
 * response's forms into StyleFormSource tabs. Response forms pass through getFormGroups and
 * groupForms, which filter them, bucket them by groupIndex and subGroupIndex and set each group's
 * focused position; getPortalForm then indexes into that result. tryReadAjax starts a ReadAjax
 * request whose listener edits a FormView in place, while restoreFormData refills a FormView from
 * a form saved in a Bundle.
 */
package com.tormelin.zone.style;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.SparseArray;
import android.view.View;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.zone.KeyedDrawable;
import com.tormelin.zone.ndaction.NdAction.ActionData;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StyleHelper {

    /**
     * 规范化html数据，替换一些特殊符号
     */
    public static String normalizeHtml(String html) {
        // Null or empty input is returned unchanged. Only one break form is handled per call: <br>
        // is preferred, and <br/> is looked at only when no <br> occurs.
        if (!TextUtils.isEmpty(html)) {
            String strHtml = html;
            String br = "<br>";
            boolean contains = strHtml.contains(br);
            if (!contains) {
                br = "<br/>";
                contains = strHtml.contains(br);
            }
            if (contains) { // 包含<br>才需要进行process
                StringBuilder sb = new StringBuilder();
                boolean startsWith = strHtml.startsWith(br);
                boolean endsWith = strHtml.endsWith(br);
                // The -1 limit keeps trailing empty pieces, so "a<br>" splits into "a" and "" and
                // is rejoined with its final break intact.
                String[] brStubs = strHtml.split(br, -1);
                if (brStubs != null) {
                    for (int i = 0; i < brStubs.length; i++) {
                        String item = brStubs[i];
                        sb.append(item);
                        // A piece ending in a link gets a non-breaking space before the next
                        // break, e.g. "x</a><br>y" becomes "x</a>&nbsp;<br>y".
                        if (item.endsWith("</a>")) {
                            sb.append("&nbsp;");
                        }
                        // Breaks go only between pieces, so the join rebuilds the text; a last
                        // piece ending in </a> still gets &nbsp; at the very end, e.g.
                        // "a<br>b</a>" becomes "a<br>b</a>&nbsp;".
                        if (i < brStubs.length - 1) {
                            sb.append(br);
                        }
                    }                    
                }
                strHtml = sb.toString();
            }
            // The presence check looks at the original html; every <discount opening tag and
            // </discount> closing tag is then renamed to fontc.
            if (html.contains("<discount")) {
                strHtml = strHtml.replaceAll("<discount", "<fontc");
                strHtml = strHtml.replaceAll("</discount>", "</fontc>");
            }
            return strHtml;
        }
        return html;
    }

    /**
     * Strips CR, LF and CRLF from both ends one at a time, leading ones first, until neither end
     * has one; inner line breaks stay. For example "\r\n\nab\r" loses "\r\n", then "\n", then the
     * trailing "\r", giving "ab". Null is returned as null.
     */
    public static String trimNewlines(String input) {
        if (input != null) {
            boolean hasNewline = true;
            String trimmed = input;
            while (hasNewline) {
                if (trimmed.startsWith("\r\n")) {
                    trimmed = trimmed.replaceFirst("\r\n", "");
                } else if (trimmed.startsWith("\r")) {
                    trimmed = trimmed.replaceFirst("\r", "");
                } else if (trimmed.startsWith("\n")) {
                    trimmed = trimmed.replaceFirst("\n", "");
                } else if (trimmed.endsWith("\r\n")) {
                    trimmed = trimmed.substring(0, trimmed.lastIndexOf("\r\n"));
                } else if (trimmed.endsWith("\r")) {
                    trimmed = trimmed.substring(0, trimmed.lastIndexOf("\r"));
                } else if (trimmed.endsWith("\n")) {
                    trimmed = trimmed.substring(0, trimmed.lastIndexOf("\n"));
                } else {
                    hasNewline = false;
                }
            }
            return trimmed;
        }
        return input;
    }

    /**
     * Renders HTML with inline images bounded to a square whose side is
     * AppUtils.getDefaultPadding().
     */
    public static CharSequence getHtmlText(Context context, String html,
                                            IDrawablePullover pullover) {
        return getHtmlTextSized(context, html, pullover, AppUtils.getDefaultPadding());
    }

    /**
     * Same rendering, with maxWidthAndHeight used as both the width and the height of each image
     * bound.
     */
    public static CharSequence getHtmlTextSized(Context context, String html,
    		IDrawablePullover pullover, int maxWidthAndHeight) {
    	return fromHtmlWithImages(context, html, pullover, new ScreenSize(maxWidthAndHeight, maxWidthAndHeight));
    }
    
    public static CharSequence fromHtmlWithImages(final Context context, String html,
            final IDrawablePullover pullover, final ScreenSize screenSize) {
    	// Each <img> source becomes a KeyedDrawable built from its source string, with bounds
    	// fixed at screenSize; no tag handler is passed, so unknown tags get no special handling.
    	return Html.fromHtml(html, new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                Drawable result = new KeyedDrawable(source);
                result.setBounds(0, 0, screenSize.width, screenSize.height);
                return result;
            }
        }, null);
    }
    
    /**
     * 数据格式举例
     * <p>原始数据：【<span style='text-decoration:line-through'>￥20</span>￥2.9】限时特惠</p>
     */
    public static SpannableStringBuilder buildStrikethroughText(Context context, String text,  
    	IDrawablePullover pullover, int heightPadding) {
    	SpannableStringBuilder builder = new SpannableStringBuilder();
    	
    	// Null or empty text yields an empty builder.
    	if(TextUtils.isEmpty(text)) return builder;
    	
    	// Splitting on </span> cuts the text after each struck segment; the javadoc sample gives
    	// "【<span style='text-decoration:line-through'>￥20" and "￥2.9】限时特惠". With a single piece,
    	// including text whose only </span> is at the very end because split drops trailing empty
    	// strings, the whole text is rendered as HTML with heightPadding as the image bound.
    	String[] textArray = text.split("</span>");
    	if(textArray == null || textArray.length <= 1) {
    		builder.append(getHtmlTextSized(context, text, pullover, heightPadding));
    	}else{
    		for (int i = 0; i < textArray.length; i++) {
				String piece = textArray[i];
				// The opening tag must match exactly, single quotes included; in the sample the
				// first piece gives "【" before the tag and "￥20" after it.
				String[] splitArray = piece.split("<span style='text-decoration:line-through'>");
				if(splitArray != null && splitArray.length > 1) {
					// Text before the tag is HTML-rendered with the default image bound, while
					// text after it is added as plain characters, not parsed as HTML, and covered
					// by MyStrikethroughSpan.
					builder.append(getHtmlText(context, splitArray[0], pullover));
					SpannableString spanText = new SpannableString(splitArray[1]);
					    spanText.setSpan(new MyStrikethroughSpan(), 0, splitArray[1].length(), 
					    		   Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					builder.append(spanText); 
				}else {
					// Pieces without the opening tag, such as "￥2.9】限时特惠", are rendered as HTML
					// with heightPadding as the image bound.
					builder.append(getHtmlTextSized(context, piece, pullover, heightPadding));
				}
			}
    	}
    	return builder;
    }
    
    static class MyStrikethroughSpan extends StrikethroughSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setStrikeThruText(false);
		}
    	
    }
    
    /**
     * Paging parameters stored under the keys pi and ps; (2, 20) gives pi=2 and ps=20 once passed
     * to buildUrl.
     */
    public static ContentValues buildPageParams(int pageIndex, int pageSize) {
    	ContentValues values = new ContentValues();
    	values.put("pi", pageIndex);
        values.put("ps", pageSize);
        return values;
    }

    /**
     * groupIndex is a position in the list from getFormGroups, not a StyleFormSource.groupIndex
     * value, and formTabPosition is a position within that group's forms, which exclude
     * sub-grouped forms. A negative or out-of-range index gives null.
     */
    public static ProtocolData.PortalForm getPortalForm(ProtocolData.Response_8001 response, int groupIndex, int formTabPosition) {
        if (null == response || groupIndex < 0) {
            return null;
        }
        ArrayList<StyleFormSource> groups = getFormGroups(response);
        if (null == groups || groups.isEmpty()) return null;

        if (groupIndex < 0 || groupIndex >= groups.size()) return null;

        StyleFormSource source = groups.get(groupIndex);
        if (null != source) {
            return source.getFormAt(formTabPosition);
        } else {
            return null;
        }
    }

    /**
     * Accepts a PortalForm, a HeroAreaType, a PortalItem_Style10 or a Response_8001; null or any
     * other type yields the NONE type. The raw int is converted back through
     * HeroAreaType.toHeroAreaType.
     */
    public static <E> NdDataConst.HeroAreaType getHeroAreaType(E data) {
        int heroAreaType = NdDataConst.HeroAreaType.NONE.value;
        if (null != data) {
            if (data instanceof ProtocolData.PortalForm) {
                ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
                if (null != form.dataItemList && !form.dataItemList.isEmpty()) {
                    // Only the first Style10 item of the form counts, even when its value is NONE.
                    for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
                        if (null != item && item instanceof ProtocolData.PortalItem_Style10) {
                            ProtocolData.PortalItem_Style10 item10 = (ProtocolData.PortalItem_Style10)item;
                            heroAreaType = item10.heroAreaType;
                            break;
                        }
                    }
                }
            } else if(data instanceof NdDataConst.HeroAreaType) {
                heroAreaType = ((NdDataConst.HeroAreaType)data).value;
            } else if(data instanceof ProtocolData.PortalItem_Style10) {
                heroAreaType = ((ProtocolData.PortalItem_Style10)data).heroAreaType;
            } else if(data instanceof ProtocolData.Response_8001) {
                ProtocolData.Response_8001 resp = (ProtocolData.Response_8001)data;
                if (null != resp.formList) {
                    for (ProtocolData.PortalForm form : resp.formList) {
                        if (null == form) {
                            continue;
                        }
                        // 每个form只取第一个Style10
                        if (null != form.dataItemList && !form.dataItemList.isEmpty()) {
                            for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
                                if (null != item && item instanceof ProtocolData.PortalItem_Style10) {
                                    ProtocolData.PortalItem_Style10 item10 = (ProtocolData.PortalItem_Style10)item;
                                    heroAreaType = item10.heroAreaType;
                                    break;
                                }
                            }
                        }
                        // A form with no Style10, or whose first Style10 is NONE, lets the search
                        // go on to the next form; the first non-NONE value stops it, so forms [no
                        // Style10, Style10 NONE, Style10 X] give X.
                        if (heroAreaType != NdDataConst.HeroAreaType.NONE.value) {
                            break;
                        }
                    }
                }
            }
        }

        return NdDataConst.HeroAreaType.toHeroAreaType(heroAreaType);
    }

    /**
     * Works like getHeroAreaType, but reads mockType from the first PortalItem_Style7 and accepts
     * a MockType or PortalItem_Style7 directly; unmatched input yields the NONE type.
     */
    public static <E> NdDataConst.MockType getMockType(E data) {
        int mockType = NdDataConst.MockType.NONE.value;
        if (null != data) {
            if (data instanceof ProtocolData.PortalForm) {
                ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
                if (null != form.dataItemList && !form.dataItemList.isEmpty()) {
                    for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
                        if (null != item && item instanceof ProtocolData.PortalItem_Style7) {
                            ProtocolData.PortalItem_Style7 item7 = (ProtocolData.PortalItem_Style7)item;
                            mockType = item7.mockType;
                            break;
                        }
                    }
                }
            } else if(data instanceof NdDataConst.MockType) {
                mockType = ((NdDataConst.MockType)data).value;
            } else if(data instanceof ProtocolData.PortalItem_Style7) {
                mockType = ((ProtocolData.PortalItem_Style7)data).mockType;
            } else if(data instanceof ProtocolData.Response_8001) {
                ProtocolData.Response_8001 resp = (ProtocolData.Response_8001)data;
                if (null != resp.formList) {
                    for (ProtocolData.PortalForm form : resp.formList) {
                        if (null == form) {
                            continue;
                        }
                        // 每个form只取第一个Style7
                        if (null != form.dataItemList && !form.dataItemList.isEmpty()) {
                            for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
                                if (null != item && item instanceof ProtocolData.PortalItem_Style7) {
                                    ProtocolData.PortalItem_Style7 item7 = (ProtocolData.PortalItem_Style7)item;
                                    mockType = item7.mockType;
                                    break;
                                }
                            }
                        }
                        if (mockType != NdDataConst.MockType.NONE.value) {
                            break;
                        }
                    }
                }
            }
        }

        return NdDataConst.MockType.toMockType(mockType);
    }

    /**
     * Reads the ActionID query parameter, matched without regard to case, from the text after the
     * first '?'. Pairs lacking '=' or a key are skipped, a later match overrides an earlier one,
     * and the value goes through NumberParser.parseIntOrDefault with -1 as default.
     * "p?x=1&actionid=8001" gives 8001; a URL without '?' gives -1.
     */
    public static int getActionId(String url) {
        int indexOfQm = -1;
        int actionId = -1;
        String actionKey = "ActionID";

        if(!TextUtils.isEmpty(url)) {
            indexOfQm = url.indexOf("?");
        }
        if(indexOfQm >= 0 && indexOfQm <= url.length() - 1) {
            String urlFlags = url.substring(indexOfQm + 1);
            if(!TextUtils.isEmpty(urlFlags)) {
                String[] pairs = urlFlags.split("&");
                if(pairs != null && pairs.length > 0) {
                    for (String pair : pairs) {
                        if(!TextUtils.isEmpty(pair)) {
                            // Only the text between the first and second '=' is used, so
                            // "ActionID=5=6" reads 5.
                            String[] keyValue = pair.split("=");
                            if (null == keyValue || keyValue.length < 2) continue;
                            if(TextUtils.isEmpty(keyValue[0])) continue;
                            if(actionKey.equalsIgnoreCase(keyValue[0])) {
                                actionId = NumberParser.parseIntOrDefault(keyValue[1], -1);
                            }
                        }
                    }
                }
            }
        }

        return actionId;
    }

    /**
     * Appends each extra entry as "&key=value" directly to baseUrl, adding no '?', then signs the
     * whole URL with UrlUtils.signUrlShort; "h/p?a=1" with pi=2 becomes "h/p?a=1&pi=2" before
     * signing. Entries with an empty key are skipped, a null value becomes an empty string, and an
     * empty baseUrl means no extras are appended.
     */
    public static String buildUrl(String baseUrl, ContentValues extra) {
        StringBuilder url = new StringBuilder();

        if (!TextUtils.isEmpty(baseUrl)) {
            url.append(baseUrl);
            if (null != extra && extra.size() > 0) {
                // Parameter order follows ContentValues iteration, so it is not guaranteed to
                // match insertion order.
                Set<Map.Entry<String, Object>> set = extra.valueSet();
                for(Map.Entry<String, Object> entry : set) {
                    if(null == entry) {
                        continue;
                    }
                    String key = entry.getKey();
                    if(TextUtils.isEmpty(key)) {
                        continue;
                    }
                    Object value = entry.getValue();
                    url.append("&").append(key).append("=").append(value == null ? "" : value.toString());
                }
            }
        }
        return UrlUtils.signUrlShort(url.toString());
    }

    /**
     * Never returns null: a null response or a null or empty form list gives an empty list.
     */
    public static ArrayList<StyleFormSource> getFormGroups(ProtocolData.Response_8001 response) {
        ArrayList<StyleFormSource> formAccess = new ArrayList<StyleFormSource>();

        if(null != response && null != response.formList && !response.formList.isEmpty()) {
            formAccess.addAll(groupForms(response, response.formList));
        }
        return formAccess;
    }

    /**
     * Buckets the forms into StyleFormSource groups in order of first appearance, then sets each
     * group's currentIndex to its focused form. A form with groupIndex 0 always starts its own
     * group, while a non-zero groupIndex joins the earlier group with the same value, so A(1),
     * B(0), C(1), D(0) give {A, C}, {B}, {D}. response must not be null, since each new group
     * copies response.focusFormName.
     */
    public static ArrayList<StyleFormSource> groupForms(ProtocolData.Response_8001 response, ArrayList<ProtocolData.PortalForm> formList) {
        ArrayList<StyleFormSource> formGroups = new ArrayList<>();
        StyleFormSource group = null;
        for (ProtocolData.PortalForm portalForm : formList) {
            // 底栏的按钮式样不纳入入1级tab控制管理
            if (null == portalForm || portalForm.style == NdDataConst.FormStyle.DETAIL_BOTTOM_ACTIONS.value) {
                continue;
            }
            // 无标题且无子集则不显示
            if (StringUtil.isEmpty(portalForm.caption)) {
                if (null == portalForm.dataItemList || portalForm.dataItemList.size() == 0) {
                    continue;
                }
            }
            // 有主动内容式样无子集不显示
            if (portalForm.style == NdDataConst.FormStyle.TOP_IMG_GRID.value) {
                if (null == portalForm.dataItemList || portalForm.dataItemList.size() == 0) {
                    continue;
                }
            }
            group = null;
            if (portalForm.groupIndex != 0) {
                for (StyleFormSource src : formGroups) {
                    if (null != src && src.groupIndex == portalForm.groupIndex) {
                        group = src;
                        break;
                    }
                }
            }
            if (null == group) {
                group = new StyleFormSource();
                group.groupIndex = portalForm.groupIndex;
                group.focusFormName = response.focusFormName;
                formGroups.add(group);
            }
            // addForm may route a captionless form with a positive subGroupIndex into the group's
            // subGroups instead of its visible forms list.
            group.addForm(portalForm);
        }
        // 控制当前焦点
        for (StyleFormSource src : formGroups) {
            if (TextUtils.isEmpty(src.focusFormName)) {
                continue;
            }
            ArrayList<PortalForm> forms = src.getForms();
            int size = forms.size();
            // The first form whose formName equals focusFormName exactly becomes currentIndex;
            // with no match, currentIndex stays at its initial 0.
            for (int i = 0; i < size; i++) {
                PortalForm form = forms.get(i);
                if (src.focusFormName.equals(form.formName)) {
                    src.currentIndex = i;
                    break;
                }
            }
        }
        return formGroups;
    }

    /**
     * 处理ReadAjax式样标签
     */
    public static boolean tryReadAjax(String tag, View view, Bundle data, NetDataManager dataManager, boolean skipCache) {
        boolean handled = false;
        ActionData actionData = null;

        // Returns true as soon as a readajax action is dispatched, before any response arrives;
        // other actions, or tags that yield no ActionData, return false with nothing started.
        // skipCache becomes the callback's forceRefresh, and data is the bundle its listener reads
        // and updates.
        actionData = ActionData.parse(tag);
        if(null != actionData && "readajax".equals(actionData.getAction())) {
            handled = true;
            NdActionDispatcher.startReadAjax(actionData, new ReadAjaxCallback(dataManager, skipCache, view, data));
        }
        return handled;
    }

    /**
     * Refills the FormView at item_tabindex (default 0) with the PortalForm saved under data_cache
     * and reloads it. A null layout or bundle, a missing or non-PortalForm value, or no FormView
     * at that tab leaves everything unchanged.
     */
    public static void restoreFormData(StyleView layout, Bundle data) {
        if (null == layout || null == data) {
            return ;
        }
        int itemPosition = data.getInt("item_position", -1);
        int formTabPosition = data.getInt("item_tabindex", 0);
        Serializable o = data.getSerializable("data_cache");
        PortalForm form = null;
        if (null != o && o instanceof PortalForm) {
           form = (PortalForm)o;
        } else {
            return ;
        }

        FormView formView = layout.getFormView(formTabPosition);
        if (null == formView) {
            return ;
        }

        formView.set(form);
        formView.reload(true);
    }

    /**
     * One tab group of forms: forms holds the visible tab forms in arrival order, subGroups keeps
     * captionless forms with a positive subGroupIndex keyed by that index, and currentIndex tracks
     * the selected position within forms. equals compares toString output, which covers
     * groupIndex, focusFormName and the visible forms, while hashCode uses the forms list.
     */
    public static class StyleFormSource {
        public int groupIndex;
        public String focusFormName;
        private ArrayList<ProtocolData.PortalForm> forms = new ArrayList<ProtocolData.PortalForm>();
        private SparseArray<List<ProtocolData.PortalForm>> subGroups;
        public transient int currentIndex;

        public void addForm(ProtocolData.PortalForm form) {
            if (null == form) {
                return ;
            }
            // A positive subGroupIndex routes a form into a sub-group only when it has no caption;
            // captioned forms always join forms. subGroups is created on first use, so getSubGroup
            // returns null until then.
            if (form.subGroupIndex > 0 && StringUtil.isEmpty(form.caption)) {
                if (null == subGroups) {
                    subGroups = new SparseArray<List<PortalForm>>();
                }
                List<PortalForm> group = subGroups.get(form.subGroupIndex);
                if (null == group) {
                    group = new ArrayList<PortalForm>();
                    subGroups.put(form.subGroupIndex, group);
                }
                group.add(form);
            } else {
                forms.add(form);
            }
        }

        public ArrayList<PortalForm> getForms() {
            return forms;
        }

        /**
         * index is a position within forms only; an empty list or an index out of range gives
         * null.
         */
        public PortalForm getFormAt(int index) {
            if (null == forms || forms.isEmpty()) {
                return  null;
            }
            if (index < 0 || index >= forms.size()) {
                return null;
            }
            return forms.get(index);
        }

        public PortalForm getLastForm() {
            PortalForm form = null;
            if (null == forms || forms.isEmpty()) {
                return  null;
            }
            if(forms.size() > 0) {
                form = forms.get(forms.size() - 1);
            }
            return form;
        }

        @Override
        public boolean equals(Object o) {
            // Identical references are equal; otherwise two StyleFormSource objects match when
            // their toString texts match, so subGroups and currentIndex take no part.
            return (o != null && o == this) || ((o instanceof StyleFormSource) && this.toString().equals(o.toString()));
        }

        public List<PortalForm> getSubGroup(int subGroupIndex) {
            if (null == subGroups) {
                return null;
            }
            return subGroups.get(subGroupIndex);
        }
        
        /**
         * 查找数据源定义的焦点form的位置
         */
        public int findFocusIndex(int defaultIndex) {
            // Unlike the exact match in groupForms, a form counts as focused when focusFormName
            // contains its formName as a substring, e.g. focusFormName "news,hot" matches a form
            // named "hot". The first such form wins; with no focus name or no match, defaultIndex
            // is returned.
            int focusFormIndex = defaultIndex;
            if(null != forms && !forms.isEmpty() && !TextUtils.isEmpty(this.focusFormName)) {
                int size = forms.size();
                for(int i = 0; i < size; i++) {
                    PortalForm portalForm = forms.get(i);
                    if(null == portalForm) continue;
                    if(this.focusFormName.contains(portalForm.formName)) {
                        focusFormIndex = i;
                        break;
                    }
                }
            }
            return focusFormIndex;
        }
        
        /**
         * Forms kept in subGroups are not checked.
         */
        public boolean hasCaption() {
            if (null != forms && !forms.isEmpty()) {
                int size = this.forms.size();
                for (int i = 0; i < size; i++) {
                    if (!StringUtil.isEmpty(this.forms.get(i).caption)) return true;
                }
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            return this.forms.hashCode();
        }

        /**
         * Substring test against focusFormName; false when no focus name is set.
         */
        public boolean containsFocus(String s) {
            if (!TextUtils.isEmpty(this.focusFormName)) {
                return this.focusFormName.contains(s);
            }
            return false;
        }

        /**
         * Steps currentIndex forward and wraps to 0 after the last form, so with 3 forms 2 becomes
         * 0. forms must not be empty, since the remainder by zero throws ArithmeticException.
         */
        public void advanceIndex() {
            this.currentIndex++;
            this.currentIndex %= this.forms.size();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("groupIndex: ").append(groupIndex).append(", focusFormName: ").append(focusFormName).append("\n");
            if (null != this.forms &&  !this.forms.isEmpty()) {
                for (PortalForm portalForm : forms) {
                    if (null != portalForm) builder.append(portalForm.toString()).append("\n").append("------------");
                }
            }
            return builder.toString();
        }
    }
}
