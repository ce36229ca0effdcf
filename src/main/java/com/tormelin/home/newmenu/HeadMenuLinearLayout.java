/*
 * Side menu panel that lists topic entries in a ListView. setTopicItems opens per-account
 * SharedPreferences on its first call, removes the first jump-SDK entry and refreshes the adapter.
 * Each row shows an icon through imageLoader, a cut title and content, and a "new" badge until
 * that topic id is stored as true in the prefs. A row click reports analytics, marks the topic as
 * seen, then dispatches "ndaction:" URLs or opens a browser activity with a signed URL. Only the
 * three-argument constructor builds the list and adapter; the attribute-set constructor just
 * inflates a layout chosen by screen height.
 */
package com.tormelin.home.newmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.Analytics;
import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.analytics.ReportSender;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData.TopicQuickItem;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class HeadMenuLinearLayout extends LinearLayout {
    /**
     * Read once when the class loads, from an integer resource.
     */
    private static final int HEAD_TITLE_MAX_LEN = ResourceUtil.getInteger2(R.integer.head_title_char_len);// 左侧边栏按扭标题最大长度

    private static final int HEAD_CONTENT_MAX_LEN = ResourceUtil.getInteger2(R.integer.head_content_char_len);// 左侧边栏按钮 内容最大长度

    /**
     * Null until the first setTopicItems call; it maps each topic id string to true once that
     * topic has been clicked.
     */
    protected SharedPreferences prefs;
    /**
     * This list is handed to the adapter and is later changed in place with clear and addAll, not
     * replaced.
     */
    private ArrayList<TopicQuickItem> topicItems = new ArrayList<>();
    private ListView listView;
    private TopicMenuAdapter adapter;
    private int screenWidth = 0;
    private Context context;
    private IDrawablePullover imageLoader;

    public HeadMenuLinearLayout(Context context, IDrawablePullover imageLoader, int screenWidth) {
        super(context);
        this.context = context;
        this.screenWidth = screenWidth;
        this.imageLoader = imageLoader;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.head_menu_lv, this);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new TopicMenuAdapter(getContext(), R.layout.head_menu_lv_item, topicItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicQuickItem topicItem = topicItems.get(position);
                // When AppUtils.isFrameEnabled returns false for this view's hash code and 1000,
                // the click is only tracked and nothing else happens.
                if (AppUtils.isFrameEnabled(view.hashCode(), 1000)) {
                    // The parentheses make the addition numeric before concatenation: position 0
                    // gives "20010501", position 2 gives "20010503".
                    ReportSender.report("Click", String.valueOf(topicItem.topicId), "2001050" + (1 + position));
                    Analytics.logEventWithValue(context, "60009", "侧边栏_菜单_广告");
                    AnalyticsHelper.reportUmengEventWithLabel(context, "CBL-GG-001", "侧边栏-广告位1-X");
                    if (topicItem != null) {
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // The key is the decimal topic id, for example 42 gives "42".
                            // updateNewBadge reads the same key, so the refresh at the end of the
                            // branch hides this row's badge.
                            editor.putBoolean(String.format("%d", topicItem.topicId), true);
                            editor.apply();
                        }
                        String actionUrl = topicItem.detailActionUrl;
                        if (!TextUtils.isEmpty(actionUrl)) {
                            actionUrl = ZoneConfig.passThrough(actionUrl);
                            Activity activity = ActivityUtils.getActivity(context);
                            // Matches only URLs that start with "ndaction:" after passThrough.
                            if ((actionUrl.indexOf("ndaction:") == 0)) {
                                // Without an activity behind the context, nothing opens, but the
                                // topic is still marked as seen.
                                if (activity != null)
                                    NdActionDispatcher.create(activity).dispatch(null, actionUrl, null, null, true);
                            } else {
                                // Any other URL is signed and opened in ShowInfoBrowserActivity,
                                // bringing an existing instance to the front.
                                String url = UrlUtils.signUrl(actionUrl);
                                Bundle bundle = new Bundle();
                                bundle.putString("code_visit_url", url);
                                // 是否需要在地址上拼上sessionid
                                bundle.putBoolean("need_to_append_sessionid", false);
                                if (activity != null)
                                    AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(activity, ShowInfoBrowserActivity.class, bundle, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                // Tracking runs on both the accepted and the rejected click path.
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

    }

    /**
     * INVISIBLE keeps the badge's space so row layout does not shift. prefs is set here because
     * rows exist only after setTopicItems, which opens prefs first.
     */
    private void updateNewBadge(ImageView newBadge, int topicId) {
        if (prefs.getBoolean(String.format("%d", topicId), false)) {
            newBadge.setVisibility(View.INVISIBLE);
        } else {
            newBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped when the row has no icon view or no loader was given; the URL is passed as is.
     */
    private void loadIcon(ImageView icon, String url) {
        if (icon != null && imageLoader != null) {
            imageLoader.pullForImageView(url, icon);
        }
    }

    /**
     * With maxLen 10, addSuffix true and screenWidth 480, the limit drops to 9, so a 12-char text
     * becomes its first 9 chars plus "..". Without addSuffix it is cut to maxLen with no marker.
     * Empty text comes back unchanged, and null text throws.
     */
    private String truncateText(String text, int maxLen, boolean addSuffix) {
        if (text.length() > 0) {
            if (addSuffix) {
                // The one-character cut applies only for widths from 1 to 480 and a positive
                // maxLen; a width of 0 skips it.
                if (maxLen > 0 && this.screenWidth > 0 && this.screenWidth <= 480) {
                    maxLen -= 1;
                }
                if (text.length() > maxLen) {
                    text = text.substring(0, maxLen) + "..";
                }
            } else {
                if (text.length() > maxLen) {
                    text = text.substring(0, maxLen);
                }
            }
        }
        return text;
    }

    /**
     * Row adapter over the topic list that reuses a TopicViewHolder kept in each row's tag and
     * fills it from the outer class's helpers.
     */
    private class TopicMenuAdapter extends SelectableDataAdapter<TopicQuickItem> {
        @LayoutRes
        private int layoutId;

        public TopicMenuAdapter(@NonNull Context context, @LayoutRes int layoutId, List<TopicQuickItem> objects) {
            super(context, objects);
            this.layoutId = layoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicViewHolder holder;
            TopicQuickItem topicItem = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(HeadMenuLinearLayout.this.getContext()).inflate(layoutId, parent, false);
                holder = new TopicViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }

            loadIcon(holder.icon, topicItem.icon);
            holder.title.setText(truncateText(topicItem.topicName, HEAD_TITLE_MAX_LEN, false));
            holder.content.setText(truncateText(topicItem.title, HEAD_CONTENT_MAX_LEN, true));
            updateNewBadge(holder.newBadge, topicItem.topicId);

            return convertView;
        }

        public class TopicViewHolder{
            ImageView icon;
            TextView title;
            TextView content;
            ImageView newBadge;
            ImageView moreArrow;

            public void bindViews(View view) {
                icon = (ImageView) view.findViewById(R.id.iv_head_menu_img);
                title = (TextView) view.findViewById(R.id.tv_head_menu_title);
                content = (TextView) view.findViewById(R.id.tv_head_menu_content);
                newBadge = (ImageView) view.findViewById(R.id.iv_head_menu_new);
                moreArrow = (ImageView) view.findViewById(R.id.iv_head_menu_more_arrow);
            }
        }
    }

    /**
     * Removes only the first match: [A, jump, B, jump] becomes [A, B, jump]. A non-null item whose
     * detailActionUrl is null throws here.
     */
    private void removeJumpItems(ArrayList<TopicQuickItem> items) {
        if (items == null) {
            return;
        }
        // 移除第一个跳转SDK的条目
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            TopicQuickItem topicItem = items.get(i);
            if (topicItem != null && topicItem.detailActionUrl.contains("jumpsdk()")) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            items.remove(index);
        }
    }

    /**
     * The caller's list is changed by removeJumpItems before it is copied in. A null list passes
     * removeJumpItems but then throws in addAll.
     */
    public void setTopicItems(ArrayList<TopicQuickItem> topicItems) {
        if (prefs == null) {
            // Example names are "changdu_topic_" plus the account, or just "changdu_topic_" with
            // no user. The file is chosen on the first call only and kept even if the user later
            // changes.
            String prefsName = "changdu_topic_";
            if (UserSession.getUser() != null) {
                prefsName += UserSession.getUser().getAccount();
            }
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        removeJumpItems(topicItems);
        this.topicItems.clear();
        this.topicItems.addAll(topicItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter, when there is one, is notified, so the list shows no rows.
     */
    public void clearTopicItems() {
        topicItems.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取本设备屏幕的高度
     */
    public int getScreenHeight() {
        if (context != null) {
            // Assumes the context is an Activity; 800 is returned only when there is no context.
            return ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        } else {
            return 800;
        }
    }

    /**
     * 设置菜单项之间的间隔
     */
    public void setMenuLVDividerHeight() {
        // Three items give 15dp gaps, and four or more give 5dp.
        if (topicItems.size() < 4){
            listView.setDividerHeight(AppUtils.getFrameDpInt(15));
        }else{
            listView.setDividerHeight(AppUtils.getFrameDpInt(5));
        }
    }

    public HeadMenuLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Heights above 800 take the hdpi layout; exactly 800 uses the default one.
        if (getScreenHeight() > 800) {
            inflater.inflate(R.layout.head_menu_layout_hdpi, this);
        } else
            inflater.inflate(R.layout.head_menu_layout, this);
    }
}
