/*
 * Flattens the portal forms of a page into one list of adapter items. For each style source's
 * current form it can add, in order, a leading blank or separator, a caption item, the data items
 * split into rows or held in one item, nested subform items, a footer tag, and a load-more item
 * when the server holds more records. buildItems drives the walk over sources, and buildForm does
 * the per-form work, recursing into the subforms of style 50, 57 and 61 items. Every append goes
 * through addItem, whose item type decides what spacer follows; appendSeparator never stacks two
 * separators. getItemType and needsRows choose the view type and the row split.
 */
package com.tormelin.zone.adapter;

import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.HeroAreaType;
import com.tormelin.netprotocol.NdDataConst.TopTxtCellType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.style.ExtendPagination;
import com.tormelin.zone.style.StyleHelper;

import java.util.ArrayList;
import java.util.List;

/** 构建一个形式是
 *  formItem
 *      item
 *      item
 *      split
 *  formItem
 *      item
 *      item
 *      split
 *  的列表
 *      **/
public class FormItemBuilder extends ItemBuilder {

    /**
     * A list that already ends with a separator (type 9997, as made by createSeparator) gets
     * nothing, so repeated calls still leave a single separator; an empty list does get one.
     */
    private void appendSeparator(List<AdapterItem> itemList) {
        int count = itemList.size();
        if (count > 0) {
            AdapterItem lastItem = itemList.get(count - 1);
            if (lastItem.itemType == 9997) {
                return;
            }
        }

        itemList.add(createSeparator());
    }

    /**
     * After the item, a spacer may follow unless shouldAddItem excludes the type. BLANK_AFTER_ROW
     * rows get a type-1003 blank. Suggest links outside the Spain product get a separator only
     * when form.itemDivider is 1. In the Spain product, suggest links fall through to the last
     * case with every other type and always get a separator.
     */
    private void addItem(List<AdapterItem> itemList, AdapterItem item, ProtocolData.PortalForm form) {
        int topFormIndex = itemList.size();
        itemList.add(item);

        if (shouldAddItem(item)) {
            int itemType = item.itemType;
            if (itemType == AdapterType.BLANK_AFTER_ROW) {
                AdapterItem subItem = new FormChildItem();
                subItem.itemType = 1003;
                itemList.add(subItem);
            } else if (itemType == AdapterType.SUGGEST_LINK && !ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)) {
                if (form.itemDivider == 1)
                    appendSeparator(itemList);
            } else {
                appendSeparator(itemList);
            }
        }
    }

    private void buildForm(ProtocolData.PortalForm portalForm, List<AdapterItem> itemList, int tabIndex, StyleHelper.StyleFormSource styleFormSource) {
        // Forms whose style maps to NONE add no items at all, not even a caption.
        if (FormStyle.toFormStyle(portalForm.style) == FormStyle.NONE) return;

        //处理头部显示部分
        if (portalForm.headNull == 1 && FormStyle.toFormStyle(portalForm.style) != FormStyle.WIN_MIX) {
            // A head-less form opens with a blank item instead of a separator. WIN_MIX fails both
            // this test and the next, so it never gets a leading blank or separator.
            AdapterItem emptyItem = new FormChildItem();
            emptyItem.itemType = 1003;
            itemList.add(emptyItem);
        }
        //不是在第一个的时候，前面放一个分隔符。然后在是处理表单头
        else if (tabIndex > 0 && FormStyle.toFormStyle(portalForm.style) != FormStyle.TOP_IMG_GRID
                && FormStyle.toFormStyle(portalForm.style) != FormStyle.WIN_MIX
                && FormStyle.toFormStyle(portalForm.style) != FormStyle.STYLE_66
                && FormStyle.toFormStyle(portalForm.style) != FormStyle.STYLE_67
                && FormStyle.toFormStyle(portalForm.style) != FormStyle.STYLE_81
                && FormStyle.toFormStyle(portalForm.style) != FormStyle.WIN_MESSAGE
                && FormStyle.toFormStyle(portalForm.style) != FormStyle.STYLE_49) {
            // Only forms after the first source (tabIndex above zero) get a leading separator, and
            // the styles listed above are excluded.
            appendSeparator(itemList);
        }
        //标题处理
        if (!StringUtil.isEmpty(portalForm.caption)) {
            // Caption type is 99991 for switchType 1, 99992 when the source holds more than one
            // form, and 9999 otherwise. As a StyleItem it is never followed by a separator in
            // addItem.
            StyleItem styleItem = new StyleItem();
            styleItem.style = styleFormSource;
            if (portalForm.switchType == 1)
                styleItem.itemType = 99991;
            else
                styleItem.itemType = styleFormSource.getForms().size() > 1 ? 99992 : 9999;

            addItem(itemList, styleItem, portalForm);
        }
        //部分网格样式在标题后添加间隔条
        if (hasCaptionStyle(portalForm))
            appendSeparator(itemList);
        final int formStyle = getItemType(portalForm);
        boolean needsRows = needsRows(portalForm);
        int rowCount = 1;
        if (needsRows) {
            // When rowCol is 1 or less, each data item is its own row. Otherwise rows are the
            // ceiling of items over rowCol. For example, 7 items with rowCol 3 give (7-1)/3+1 = 3
            // rows. An empty list with rowCol 3 still gives 1 row, because -1/3 truncates to 0,
            // and that row is empty.
            int rowCol = portalForm.rowCol;//每行列数
            if (rowCol <= 1) rowCol = 1;
            rowCount = rowCol > 1 ? (portalForm.dataItemList.size() - 1) / (rowCol) + 1 : portalForm.dataItemList.size();
        }
        //按行拆分数据项
        if (needsRows) {
            if (portalForm.rowCol > 1)//处理每行多列的item
            {
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    FormChildItem childItem = new FormChildItem();
                    // startIndex and endIndex hold the row number and the row count, not positions
                    // in dataItemList; sortOrder carries rowCol.
                    childItem.startIndex = rowIndex;
                    childItem.endIndex = rowCount;
                    childItem.form = portalForm;
                    childItem.sortOrder = portalForm.rowCol;

                    // Each row takes rowCol items; Math.min gives the last row the remainder, 1
                    // item in the 7-by-3 example.
                    childItem.children.addAll(portalForm.dataItemList.subList(rowIndex * portalForm.rowCol, Math.min((rowIndex + 1) * portalForm.rowCol, portalForm.dataItemList.size())));
                    childItem.itemType = formStyle;
                    addItem(itemList, childItem, portalForm);
                }
            } else//处理一行一个的item
            {
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    ProtocolData.PortalItem_BaseStyle baseStyle = portalForm.dataItemList.get(rowIndex);
                    int viewType = formStyle;

                    // Style3 rows choose the introduce layout when they have an image or an
                    // introduction, and the single-line layout otherwise. Style4 rows choose
                    // search-suggest when isSearch is 1, and suggest-link otherwise.
                    if (baseStyle instanceof ProtocolData.PortalItem_Style3)//处理出现简介cell跟单行cell的情况
                    {
                        ProtocolData.PortalItem_Style3 style3 = (ProtocolData.PortalItem_Style3) baseStyle;
                        boolean has_introduce = !TextUtils.isEmpty(style3.img) || !TextUtils.isEmpty(style3.introduce);
                        viewType = has_introduce ? AdapterType.TOP_TXT_INTRODUCE : AdapterType.TOP_TXT_SINGLE_LINE;
                    } else if (baseStyle instanceof ProtocolData.PortalItem_Style4)//处理出现建议搜索cell
                    {
                        ProtocolData.PortalItem_Style4 style4 = (ProtocolData.PortalItem_Style4) baseStyle;
                        /*是否右边只有一个图标*/
                        boolean bHasOnlyRightIcon = TextUtils.isEmpty(style4.rightInfo) && !TextUtils.isEmpty(style4.rightIcon);

                        viewType = style4.isSearch == 1 ? AdapterType.SEARCH_SUGGEST : AdapterType.SUGGEST_LINK;
                    }

                    FormChildItem childItem = new FormChildItem();
                    childItem.startIndex = rowIndex;
                    childItem.endIndex = rowCount;
                    childItem.form = portalForm;
                    childItem.sortOrder = portalForm.rowCol;

                    childItem.children.add(portalForm.dataItemList.get(rowIndex));
                    childItem.itemType = viewType;
                    addItem(itemList, childItem, portalForm);
                }
            }
        } else {
            {
                // Forms not split into rows become one item holding all their data items.
                int viewType = formStyle;
                FormChildItem childItem = new FormChildItem();
                childItem.startIndex = 0;
                childItem.endIndex = 1;
                childItem.form = portalForm;
                childItem.sortOrder = portalForm.rowCol;

                childItem.children.addAll(portalForm.dataItemList);
                childItem.itemType = viewType;
                addItem(itemList, childItem, portalForm);
                // A widget subform is listed one row per subform item below the widget picked by
                // portalForm.index, followed by a collapsed load-more item that carries that
                // index.
                if (viewType == AdapterType.WIDGET_SUB_FORM) {
                    ProtocolData.PortalItem_Style7 style7 = (ProtocolData.PortalItem_Style7) portalForm.dataItemList.get(portalForm.index);
                    if (null != style7.subForm) {
                        int subrowCount = style7.subForm.dataItemList.size();
                        for (int subrowIndex = 0; subrowIndex < subrowCount; subrowIndex++) {
                            FormChildItem subChildItem = new FormChildItem();
                            subChildItem.startIndex = subrowIndex;
                            subChildItem.endIndex = subrowCount;
                            subChildItem.form = style7.subForm;
                            subChildItem.sortOrder = style7.subForm.rowCol;

                            subChildItem.children.add(style7.subForm.dataItemList.get(subrowIndex));
                            subChildItem.itemType = getItemType(style7.subForm);
                            addItem(itemList, subChildItem, portalForm);
                        }

                        FormItem moreItem = createLoadMore(style7.subForm, portalForm.index, false);
                        if (null != moreItem) addItem(itemList, moreItem, portalForm);
                    }
                }

                // Style 50 shows the subform at col2Index, or at col1Index when selectCol2 is null
                // or empty; it is built only when that index is inside subForms. The recursion
                // reuses tabIndex, so the subform may get its own leading separator, and its
                // load-more starts expanded.
                if (viewType == AdapterType.STYLE50_SUB_FORMS) {
                    ProtocolData.PortalItem_Style50 style50 = (ProtocolData.PortalItem_Style50) portalForm.dataItemList.get(0);
                    int selected = style50.col2Index;
                    if (style50.selectCol2 == null || style50.selectCol2.size() == 0)
                        selected = style50.col1Index;
                    if (null != style50.subForms && style50.subForms.length > selected) {
                        buildForm(style50.subForms[selected], itemList, tabIndex, styleFormSource);
                        FormItem moreItem = createLoadMore(style50.subForms[selected], 0, true);
                        if (null != moreItem) addItem(itemList, moreItem, portalForm);
                    }
                }

                // Style 57 and style 61 items each nest one subform the same way: built
                // recursively, then followed by an expanded load-more item.
                if (viewType == AdapterType.STYLE57_SUB_FORM) {
                    ProtocolData.PortalItem_Style57 style57 = (ProtocolData.PortalItem_Style57) portalForm.dataItemList.get(0);
                    if (style57.subForm != null) {
                        buildForm(style57.subForm, itemList, tabIndex, styleFormSource);
                        FormItem moreItem = createLoadMore(style57.subForm, 0, true);
                        if (null != moreItem) addItem(itemList, moreItem, portalForm);
                    }
                }

                if (viewType == AdapterType.STYLE61_SUB_FORM) {
                    ProtocolData.PortalItem_Style61 style61 = (ProtocolData.PortalItem_Style61) portalForm.dataItemList.get(0);
                    if (style61.subForm != null) {
                        buildForm(style61.subForm, itemList, tabIndex, styleFormSource);
                        FormItem moreItem = createLoadMore(style61.subForm, 0, true);
                        if (null != moreItem) addItem(itemList, moreItem, portalForm);
                    }
                }
            }
        }

        if (!StringUtil.isEmpty(portalForm.footTagName)) {
            // A foot tag name becomes a synthetic Style44 item carrying the tag name and link,
            // shown as a FOOT_TAG row.
            ProtocolData.PortalItem_Style44 style44 = ProtocolData.getInstance().new PortalItem_Style44();

            style44.tagName = portalForm.footTagName;
            style44.tagLink = portalForm.footTagAction;

            FormChildItem childItem = new FormChildItem();
            childItem.startIndex = 0;
            childItem.endIndex = 1;
            childItem.form = portalForm;
            childItem.sortOrder = portalForm.rowCol;

            childItem.children.add(style44);
            childItem.itemType = AdapterType.FOOT_TAG;
            addItem(itemList, childItem, portalForm);
        }

        // A trailing separator or blank is removed when the list has more than one item.
        // WIN_MESSAGE forms with itemDivider 1 are the exception and keep theirs.
        if (itemList.size() > 1) {
            AdapterItem lastItem = itemList.get(itemList.size() - 1);
            if ((lastItem.itemType == 9997
                    || lastItem.itemType == 1003)
                    && (FormStyle.toFormStyle(portalForm.style) != FormStyle.WIN_MESSAGE || portalForm.itemDivider != 1))
                itemList.remove(lastItem);
        }

        // This looks at the head of the whole list, not at this form's items, so a blank at index
        // 0 gets startIndex Integer.MAX_VALUE after every buildForm call once the list holds two
        // or more items.
        if (itemList.size() > 1) {
            AdapterItem firstItem = itemList.get(0);
            if (firstItem.itemType == 1003) {
                ((FormChildItem) firstItem).startIndex = Integer.MAX_VALUE;
            }
        }
    }

    private AdapterItem createSeparator() {
        AdapterItem item = new AdapterItem();
        item.itemType = 9997;

        return item;
    }

    /**
     * Returns null when the form or its list is null, when the last loaded item is a Style9 with
     * an empty commentID, or when no more records exist or no listButtonAction is set. Example:
     * recordCount 45, 20 loaded, pageIndex 0, pageSize 0 gives pageIndex 1, pageSize 20, recordNum
     * 45.
     */
    private FormItem createLoadMore(ProtocolData.PortalForm form, int index, boolean initExpand) {
        if (null == form || null == form.dataItemList) return null;

        int loadedCount = form.dataItemList.size();
        if (loadedCount > 0) {
            ProtocolData.PortalItem_BaseStyle baseStyle = form.dataItemList.get(loadedCount - 1);
            if (baseStyle instanceof ProtocolData.PortalItem_Style9
                    && StringUtil.isEmpty(((ProtocolData.PortalItem_Style9) baseStyle).commentID)) {
                return null;
            }
        }

        if (form.recordCount > loadedCount
                && !TextUtils.isEmpty(form.listButtonAction)) {
            ExtendPagination pagination = new ExtendPagination();

            pagination.tabIndex = index;
            pagination.pageIndex = form.pageIndex < 1 ? 1 : form.pageIndex;
            pagination.pageSize = form.pageSize > 0 ? form.pageSize : loadedCount;
            // The cast narrows recordCount to an int for the pagination.
            pagination.recordNum = (int) form.recordCount;
            pagination.listButtonAction = form.listButtonAction;

            FormItem formItem = new FormItem();
            formItem.itemType = 9998;
            formItem.styleDelegate = pagination;
            formItem.expanded = initExpand;
            formItem.form = form;

            return formItem;
        }

        return null;
    }

    /**
     * Starts from the type mapped from the form style and adjusts it using only the first data
     * item. DETAIL_HERO adds the hero area type value, and OPT_WIDGET_BUTTON adds the mock type.
     * WIN_AD becomes WIN_AD_GDS when that item has a gdsId. COMMENT becomes COMMENT_ACTION for
     * nType 1 or 2. CATEGORY_TAG picks primary or secondary, and a multi-column TOP_TXT picks the
     * category grid or the plain grid. An empty or null list keeps the base type.
     */
    public static int getItemType(ProtocolData.PortalForm portalForm) {
        int viewType = AdapterType.fromFormStyle(portalForm.style);

        if (null == portalForm.dataItemList || portalForm.dataItemList.size() == 0)
            return viewType;

        if (portalForm.style == FormStyle.DETAIL_HERO.value) {
            viewType += HeroAreaType.toHeroAreaType(((ProtocolData.PortalItem_Style10) portalForm.dataItemList.get(0)).heroAreaType).value;
        }

        if (portalForm.style == FormStyle.WIN_AD.value) {
            ProtocolData.PortalItem_Style1 style1 = null;
            // A first item that is not Style1 has its ClassCastException printed, and the type
            // stays unchanged.
            try {
                style1 = (ProtocolData.PortalItem_Style1) portalForm.dataItemList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != style1 && !StringUtil.isEmpty(style1.gdsId)) {
                viewType = AdapterType.WIN_AD_GDS;
            }
        }

        if (portalForm.style == FormStyle.OPT_WIDGET_BUTTON.value) {
            viewType += ((ProtocolData.PortalItem_Style7) portalForm.dataItemList.get(0)).mockType;
        }

        if (portalForm.style == FormStyle.COMMENT.value
                && hasCommentAction((ProtocolData.PortalItem_Style9) portalForm.dataItemList.get(0))) {
            viewType = AdapterType.COMMENT_ACTION;
        }

        if (portalForm.style == FormStyle.CATEGORY_TAG.value) {
            if (((ProtocolData.PortalItem_Style42) portalForm.dataItemList.get(0)).styleType == 1)
                viewType = AdapterType.CATEGORY_TAG_PRIMARY;
            else
                viewType = AdapterType.CATEGORY_TAG_SECONDARY;
        }

        if (portalForm.style == FormStyle.TOP_TXT.value && portalForm.rowCol > 1) {
            if (((ProtocolData.PortalItem_Style3) portalForm.dataItemList.get(0)).styleType == TopTxtCellType.CATEGORY.value)
                viewType = AdapterType.TOP_TXT_CATEGORY_GRID;
            else
                viewType = AdapterType.TOP_TXT_GRID;
        }

        return viewType;
    }

    private boolean isFooterType(AdapterItem formItem) {
        if (formItem.itemType == AdapterType.FOOTER)
            return true;

        if (formItem.itemType == AdapterType.LIST_FOOTER)
            return true;

        return false;
    }

    /**
     * nType 1 or 2 marks a comment that carries actions; getItemType turns such comment forms into
     * COMMENT_ACTION.
     */
    public static boolean hasCommentAction(final ProtocolData.PortalItem_Style9 style9) {
        return style9.nType == 1 || style9.nType == 2;
    }

    public static boolean isCommentNType2(final ProtocolData.PortalItem_Style9 style9) {
        return style9.nType == 2;
    }

    public static boolean isCommentNType1(final ProtocolData.PortalItem_Style9 style9) {
        return style9.nType == 1;
    }

    /**
     * These grid types take a separator right after the caption, before their first row.
     */
    private boolean hasCaptionStyle(ProtocolData.PortalForm portalForm) {
        int formStyle = getItemType(portalForm);
        return formStyle == AdapterType.TOP_TXT_CATEGORY_GRID || formStyle == AdapterType.TOP_TXT_GRID || formStyle == AdapterType.CAPTION_GRID;
    }

    // 该项之后是否需要追加分隔行
    private boolean shouldAddItem(AdapterItem item) {
        // Captions, as StyleItems, are never followed by a separator, and rows of the listed types
        // run back to back with nothing between them.
        if (item instanceof StyleItem)
            return false;

        return item.itemType != AdapterType.PLAIN_ROW
                && item.itemType != AdapterType.LIST_FOOTER
                && item.itemType != AdapterType.PLAIN_LIST_ROW
                && item.itemType != AdapterType.PLAIN_GRID_ROW
                && item.itemType != AdapterType.TOP_TXT_INTRODUCE
                && item.itemType != AdapterType.BANNER
                && item.itemType != AdapterType.CATEGORY_TAG_PRIMARY
                && item.itemType != AdapterType.TAG_CELL
                && item.itemType != AdapterType.CARD_ROW;
    }

    @Override
    public List<AdapterItem> buildItems(ArrayList<StyleHelper.StyleFormSource> styleFormSources) {
        ArrayList<AdapterItem> adapterItems = new ArrayList<>();

        int count = styleFormSources.size();
        for (int i = 0; i < count; i++) {
            StyleHelper.StyleFormSource styleSource = styleFormSources.get(i);
            ProtocolData.PortalForm portalForm = styleSource.getFormAt(styleSource.currentIndex);
            if (null == portalForm) continue;

            buildForm(portalForm, adapterItems, i, styleSource);

            if (portalForm.subGroupIndex > 0) {
                List<ProtocolData.PortalForm> forms = styleSource.getSubGroup(portalForm.subGroupIndex);
                if (null != forms) {
                    for (ProtocolData.PortalForm form : forms) {
                        buildForm(form, adapterItems, i + 1, styleSource);
                    }
                }
            }

            FormItem moreItem = createLoadMore(portalForm, styleSource.currentIndex, i >= count - 1);
            if (null != moreItem) addItem(adapterItems, moreItem, portalForm);
        }

        return adapterItems;
    }

    public boolean needsRows(ProtocolData.PortalForm portalForm) {
        // These form styles always split into rows. Other styles split only when getItemType maps
        // them to one of the row types checked below; for every other type, buildForm keeps the
        // whole form in one item.
        boolean needsRows = portalForm.style == FormStyle.TOP_TXT.value || portalForm.style == FormStyle.WIN_MIX.value || portalForm.style == FormStyle.DETAIL_WEB.value || portalForm.style == FormStyle.MONTH_PATMENT.value || portalForm.style == FormStyle.ITEM_TOP_TXT_CELL_CATEGORY_XMLY.value || portalForm.style == FormStyle.TOP_TXT_XMLY.value;
        if (needsRows) return needsRows;

        int formStyle = getItemType(portalForm);
        if (formStyle == AdapterType.LIST_ROW) return true;

        if (formStyle == AdapterType.COMMENT || formStyle == AdapterType.COMMENT_ACTION)
            return true;

        if (formStyle == AdapterType.IMAGE_ROW)
            return true;

        if (formStyle == AdapterType.CATEGORY_TAG_PRIMARY || formStyle == AdapterType.CATEGORY_TAG_SECONDARY)
            return true;

        if (formStyle == AdapterType.PLAIN_ROW)
            return true;

        if (formStyle == AdapterType.BLANK_AFTER_ROW)
            return true;

        if (formStyle == AdapterType.RANK_ROW)
            return true;

        if (formStyle == AdapterType.USER_ROW)
            return true;

        if (formStyle == AdapterType.LIST_FOOTER)
            return true;

        if (formStyle == AdapterType.CARD_ROW)
            return true;

        if (formStyle == AdapterType.PLAIN_LIST_ROW)
            return true;

        if (formStyle == AdapterType.PLAIN_GRID_ROW)
            return true;

        if (formStyle == AdapterType.FOOT_TAG)
            return true;

        return false;
    }
}
