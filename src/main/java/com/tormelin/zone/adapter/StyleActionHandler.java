/*
 * Reports click analytics events for portal-style items by reading an action URL rather than by
 * performing the action. handleAction takes the text between the first pair of parentheses in the
 * URL as a URI, and reads its actionid and formtype query parameters. Nested switches then pick
 * one event id and label per recognised combination. Some branches refine the choice using the
 * clicked item's form (tag.form) or the hosting StyleActivity. StyleAdapter.ItemClickListener
 * calls it inside a catch-all, before the click is forwarded, so a failure here only loses the
 * event.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.tormelin.AnalyticsHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.zone.style.StyleActivity;

import java.util.regex.Matcher;

public class StyleActionHandler {

    /**
     * Sends at most one analytics event for the click and returns nothing; an empty actionUrl, a
     * URL without a parenthesised part, or an unmatched actionid/formtype reports nothing.
     */
    public void handleAction(View view, String actionUrl, ClickWrapData tag, Bundle originData) {
        Context context = view.getContext();
        if (!StringUtil.isEmpty(actionUrl)) {
            // PARENTHESIS_PATTERN captures lazily, so for "go(x?actionid=101&formtype=1)" group 1
            // is "x?actionid=101&formtype=1", and only the first parenthesised part counts.
            Matcher m = StyleAdapter.PARENTHESIS_PATTERN.matcher(actionUrl);
            if (m.find()) {
                // The whole URI, values included, is lowercased so that parameter names match the
                // lowercase keys queried below whatever case the server sent, e.g. "ActionId=101"
                // is still found.
                Uri uri = Uri.parse(m.group(1).toLowerCase());
                String actionid = uri.getQueryParameter("actionid".toLowerCase());
                String formtype = uri.getQueryParameter("formtype".toLowerCase());
                // Switching on a null String throws NullPointerException, so a missing parameter
                // becomes "" and simply matches no case.
                if (actionid == null)
                    actionid = "";
                if (formtype == null)
                    formtype = "";

                // actionid chooses the family of click: 101/106 open a channel or list page
                // identified by formtype, 103/8001 open a book detail, and the rest are fixed
                // detail-page actions.
                switch (actionid) {
                    case "101":
                    case "106":
                    {
                        // Each formtype maps to one fixed event, except where the branch also
                        // inspects the item's form or extra query parameters.
                        switch (formtype) {
                            case "10005":
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-008", "书城-完本");
                                break;
                            case "10012":
                                // The event id is built from the URI's id parameter, e.g. id=3
                                // gives "SC-FL-0013", so each word-count category gets its own
                                // event id.
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-FL-001" + uri.getQueryParameter("id".toLowerCase()), "书城-分类-字数分类");
                                break;
                            case "10042":
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-CB-002", "书城-首页-出版图书-进入频道");
                                break;
                            case "10046":
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-009", "书城-原创");
                                break;
                            case "1":
                                // tag is the ClickWrapData that ItemClickListener has already
                                // checked for null; form types 1 and 2 share the same
                                // channel-entry event when the form passes isAdForm.
                                if (AnalyticsHelper.isAdForm(tag.form)) {
                                    AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-AD-004", "书城-首页-爱读-进入频道");
                                } else {
                                    AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-006", "书城-男频");
                                }

                                break;
                            case "2":
                                if (AnalyticsHelper.isAdForm(tag.form)) {
                                    AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-AD-004", "书城-首页-爱读-进入频道");
                                } else {
                                    AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-007", "书城-女频");
                                }

                                break;
                            case "6007"://更多
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-ZB-001", "书城-首页-重磅推荐-更多");
                                break;
                            case "10061":
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-YSTJ-002", "书城-有声-热播精品");
                                break;
                            case "10060":
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-YSTJ-001", "书城-有声-小编推荐");
                                break;
                            case "10029":
                                // The checks run in order and the first match wins; a form that
                                // passes none of them and is not shown in a style-8 StyleActivity
                                // reports nothing.
                                if (AnalyticsHelper.isAdForm(tag.form)) {
                                    AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-AD-003", "书城-首页-爱读-分类标签");
                                } else if (AnalyticsHelper.isCbtsForm(tag.form)) {
                                    AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-CB-003", "书城-首页-出版图书-分类标签");
                                } else if (context instanceof StyleActivity && ((StyleActivity) context).isStyle8) {
                                    AnalyticsHelper.reportUmengEventWithLabel(context, "SJXQ-BQ-000", "书籍详情-标签点击");
                                }
                                break;
                            case "44":
                                // rt picks the ranking list; values other than those below report
                                // nothing.
                                String rt = uri.getQueryParameter("rt".toLowerCase());
                                switch (rt) {
                                    case "0":
                                        //热销
                                        AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-103", "书城-排行-热销-查看榜单");
                                        break;
                                    case "2":
                                        //人气
                                        AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-203", "书城-排行-人气-查看榜单");
                                        break;
                                    case "3":
                                        //打赏
                                        AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-303", "书城-排行-打赏-查看榜单");
                                        break;
                                    case "4":
                                        //月票
                                        AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-403", "书城-排行-月票-查看榜单");
                                        break;
                                    case "5":
                                        //堂主榜
                                        AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-501", "书城-排行-堂主榜");
                                        break;
                                    case "7":
                                        //原创月票榜
                                        AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-502", "书城-排行-原创月票榜");
                                        break;
                                }
                                break;
                            case "26"://品牌分类
                                // Starts at 0 so that a failed lookup, such as a null form or item
                                // list, still reports position 0 after the error is logged.
                                int pos = 0;
                                try {
                                    // indexOf compares with equals and returns -1 when the item is
                                    // absent from its form's list.
                                    pos = tag.form.dataItemList.indexOf(tag.item);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                                // The item's position is appended to the id, e.g. the third brand
                                // (index 2) gives "SC-FL-0022", and an absent item gives
                                // "SC-FL-002-1".
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-FL-002" + pos, "书城-分类-品牌分类");
                                break;
                        }
                    }
                    break;
                    case "103":
                    case "8001": {

                        // header is only used as a guard: a form whose caption is null reports
                        // nothing, while a missing form leaves header "" and the checks still run.
                        String header = "";
                        if (tag.form != null)
                            header = tag.form.caption;
                        if (header != null) {
                            // The form predicates are tried in this order and only the first that
                            // matches reports, so a form that would pass several checks gets the
                            // earlier event.
                            if (AnalyticsHelper.isRxbForm(tag.form)) {
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-102", "书城-排行-热销-进详情");
                            } else if (AnalyticsHelper.isRqbForm(tag.form)) {
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-202", "书城-排行-人气-进详情");
                            } else if (AnalyticsHelper.isDsbForm(tag.form)) {
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-302", "书城-排行-打赏-进详情");
                            } else if (AnalyticsHelper.isYpbForm(tag.form)) {
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-402", "书城-排行-月票-进详情");
                            } else if (AnalyticsHelper.isZbtjForm(tag.form)) {
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-ZB-002", "书城-首页-重磅推荐-进详情");
                            } else if (AnalyticsHelper.isAdForm(tag.form)) {
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-AD-002", "书城-首页-爱读-进详情");
                            } else if (AnalyticsHelper.isCbtsForm(tag.form)) {
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-CB-001", "书城-首页-出版图书-进详情");
                            } else if (AnalyticsHelper.isThtjForm(tag.form)) {
                                AnalyticsHelper.reportUmengEventWithLabel(context, "SJXQ-THTJ-002", "书籍详情-同好推荐-进详情");
                            }

                        }
                    }

                    break;
                    // These actions report the same event whatever the formtype.
                    case "30001": //我要评论
                        AnalyticsHelper.reportUmengEventWithLabel(context, "SJXQ-PL-001", "书籍详情-我要评论");
                        break;
                    case "30006"://评论详情
                        AnalyticsHelper.reportUmengEventWithLabel(context, "SJXQ-PLCZ-001", "书籍详情-评论详情");
                        break;
                    case "40014"://阅读粉丝榜
                        AnalyticsHelper.reportUmengEventWithLabel(context, "SJXQ-YDFS-001", "书籍详情-阅读粉丝榜");
                        break;
                    case "1007"://目录
                        AnalyticsHelper.reportUmengEventWithLabel(context, "SJXQ-MR-001", "书籍详情-查看目录");
                        break;
                }
            }
        }
    }
}
