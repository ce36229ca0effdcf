/*
 * Builds the share and authorization panels: a list of platform types is filtered through
 * SocialApi, turned into ShareItem records with icon, label and styling, and rendered either as a
 * GridView or as a horizontal row of views produced by ShareItemAdapter. configSharedView picks
 * the layout from bit 0x400 of the flag. configAuthView always uses the row layout and marks the
 * most recently used platform, read from MMKV. In the share scene a copy item with key 1001 may be
 * appended, and whether it is present decides if a tip view shows. Each click reports the chosen
 * item's key to the PlatformSelectListener and then to SensorsData tracking.
 */
package com.tormelin.share;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tormelin.settings.MmkvHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class DefaultShareViewConfigurator implements ShareViewConfigurer {

    /**
     * Decides which platform types are listed: isSupportShare is asked in the share scene and
     * isSupportAuth in the authorization scene.
     */
    SocialApi socialApi;
    /**
     * Used whenever the caller passes null for shareTypes; its order becomes the display order of
     * the resulting items.
     */
    private static final int[] defaultShareTypes = new int[]{
            3, 31, 1, 11, 2, 4, 901, 903, 902, 905, 906, 907, 904, 99
    };

    public DefaultShareViewConfigurator(SocialApi socialApi) {
        this.socialApi = socialApi;
    }

    /**
     * Selected items get no background resource and white text, while unselected ones get the
     * board item background and gray text. The caller fills in the icon and label afterwards.
     */
    private ShareItem createItem(int type, boolean selected) {
        ShareItem item = new ShareItem();
        item.backgroundRes = selected ? 0 : R.drawable.shareboard_item_background;
        item.key = type;
        item.textColorRes = selected ? R.color.share_text_white : R.color.share_text_gray;
        return item;
    }

    private List<ShareItem> getAuthItems(@com.tormelin.share.ShareTypeFlag int[] shareTypes, @com.tormelin.share.ShareAuthFlag int flag) {
        return buildItems(shareTypes, flag, 1);
    }

    /**
     * A scenes value of 0 means sharing, and any other value means authorization. Types rejected
     * by socialApi are dropped, so the result can be shorter than the input or even empty, but it
     * is never null. Styling is chosen once from the flag. 0x3E9 is 1001, so items are selected
     * only when every bit of 1001 is set in flag: flag 1001 selects them and flag 1000 does not.
     */
    private List<ShareItem> buildItems(@com.tormelin.share.ShareTypeFlag int[] shareTypes, @com.tormelin.share.ShareAuthFlag int flag, int scenes) {
        List<ShareItem> resultSet = new ArrayList<ShareItem>();

        // 未指定分享方式，使用默认值
        if (null == shareTypes) {
            shareTypes = defaultShareTypes;
        }

        for (int i = 0; i < shareTypes.length; i++) {
            int type = shareTypes[i];
            boolean contains = scenes == 0 ? socialApi.isSupportShare(type) : socialApi.isSupportAuth(type);
            if (!contains)
                continue;
            ShareItem shareItem = createItem(type, (flag & 0x000003E9) == 1001);

            switch (type) {
                case ShareConstants.TYPE_QQ: {
                    shareItem.iconRes = R.drawable.socialize_qq_on;
                    shareItem.labelRes = R.string.umeng_fb_contact_qq;
                    break;
                }
                case ShareConstants.TYPE_SINA: {
                    shareItem.iconRes = R.drawable.socialize_sina_on;
                    shareItem.labelRes = R.string.title_sina;
                    break;
                }
                case ShareConstants.TYPE_WECHAT: {
                    shareItem.iconRes = R.drawable.socialize_wechat;
                    shareItem.labelRes = R.string.pay_name_wx;
                    break;
                }

                case ShareConstants.TYPE_WECHAT_CIRCLE: {
                    shareItem.iconRes = R.drawable.socialize_wxcircle;
                    shareItem.labelRes = R.string.title_wx_circle;
                    break;
                }
                case ShareConstants.TYPE_QZONE: {
                    shareItem.iconRes = R.drawable.socialize_qzone_on;
                    shareItem.labelRes = R.string.title_qzone;
                    break;
                }
                case ShareConstants.TYPE_DINGTALK: {
                    shareItem.iconRes = R.drawable.socialize_dingtalk;
                    shareItem.labelRes = R.string.title_dingtalk;
                    break;
                }
                case ShareConstants.TYPE_FACEBOOK: {
                    shareItem.iconRes = R.drawable.fenxiang_facebook;
                    shareItem.labelRes = R.string.title_facebook;
                    break;
                }
                case ShareConstants.TYPE_TWITTER: {
                    shareItem.iconRes = R.drawable.fenxiang_twitter;
                    shareItem.labelRes = R.string.title_twitter;
                    break;
                }
                case ShareConstants.TYPE_LINE: {
                    shareItem.iconRes = R.drawable.fenxiang_line;
                    shareItem.labelRes = R.string.title_line;
                    break;
                }
                case ShareConstants.TYPE_GOOGLE: {
                    shareItem.iconRes = R.drawable.fenxiang_google;
                    shareItem.labelRes = R.string.title_google;
                    break;
                }
                case ShareConstants.TYPE_MESSENGER: {
                    shareItem.iconRes = R.drawable.fenxiang_me;
                    shareItem.labelRes = R.string.title_messenger;
                    break;
                }
                case ShareConstants.TYPE_WHATSAPP: {
                    shareItem.iconRes = R.drawable.fenxiang_whatsapp;
                    shareItem.labelRes = R.string.title_whatsapp;
                    break;
                }

                // This type is given an icon but labelRes 0.
                case ShareConstants.TYPE_HUAWEI: {
                    shareItem.iconRes = R.drawable.icon_huawei;
                    shareItem.labelRes = 0;
                    break;
                }

                // Types without a mapping still appear, with a placeholder label and no icon.
                default:
                    shareItem.labelRes = R.string.user_no_setting;
                    shareItem.iconRes = 0;
            }

            resultSet.add(shareItem);
        }

        // Only the share scene can get the copy entry, and only when bit 0 of flag is clear.
        // Because 1001 is odd, a flag that selects the styling also suppresses the copy entry.
        // Flag 0 gives an unselected copy item at the end of the list.
        if (scenes == 0) {
            if ((flag & 1) != 1) {
                // 复制
                ShareItem shareItem = createItem(1001, (flag & 0x000003E9) == 1001);
                shareItem.labelRes = R.string.label_copy;
                shareItem.iconRes = R.drawable.fenxiang_copy;
                resultSet.add(shareItem);
            }
        }

        return resultSet;
    }

    private List<ShareItem> getShareItems(@com.tormelin.share.ShareTypeFlag int[] shareTypes, @com.tormelin.share.ShareAuthFlag int flag) {
        return buildItems(shareTypes, flag, 0);
    }

    /**
     * Rounds to the nearest pixel: 13 dip at density 2.75 gives 35.75 + 0.5 = 36.25, which is
     * truncated to 36.
     */
    private int dipToPx(Context context, float dip) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dip * displayMetrics.density + 0.5f);
    }

    /**
     * The layout is inflated with a null root, so the caller must attach the returned view;
     * configSharedView does this with container.addView.
     */
    private View createShareGridView(ViewGroup container, int[] shareTypes, PlatformSelectListener listener, int flag) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View rootView = inflater.inflate(R.layout.share_layout_share, null);
        GridView gridView = (GridView) rootView.findViewById(R.id.grid);

        List<ShareItem> resultSet = getShareItems(shareTypes, flag);
        boolean hasCopy = hasCopyItem(resultSet);

        View view = rootView.findViewById(R.id.tip);
        if (view != null) {
            view.setVisibility(hasCopy ? View.VISIBLE : View.GONE);
        }

        // The grid has at most four columns: three items give three columns, and six items give
        // four columns over two rows.
        gridView.setNumColumns(Math.min(resultSet.size(), 4));
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter holds the same list, so the position maps back to the ShareItem
                // built by buildItems.
                ShareItem item = (ShareItem) adapterView.getItemAtPosition(position);
                listener.onPlatformSelected(item.key);
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
            }
        });
        gridView.setAdapter(new ShareItemAdapter(container.getContext(), resultSet));
        return rootView;
    }

    /**
     * Always lists the default types filtered by isSupportAuth with flag 0, so the items are
     * unselected and no copy item is added.
     */
    private View createAuthView(ViewGroup container, PlatformSelectListener listener) {
        List<ShareItem> resultSet = getAuthItems(null, 0);

        // 最近一次授权的方式
        int lastAuth = MmkvHelper.getDefault().getInt("auth_last", 0);
        // A stored value of 0, the default when nothing was saved, leaves every showLastTime flag
        // as created. Otherwise the items whose key equals the stored key are marked and all
        // others are cleared.
        if (null != resultSet && lastAuth > 0) {
            for (ShareItem shareItem : resultSet) {
                shareItem.showLastTime = shareItem.key == lastAuth;
            }
        }
        return createScrollView(container, listener, resultSet);
    }

    private View createScrollShareView(ViewGroup container, int[] shareTypes, PlatformSelectListener listener, int flag) {
        return createScrollView(container, listener, getShareItems(shareTypes, flag));
    }

    /**
     * Each item view is created once through the adapter and added to a LinearLayout, without an
     * AdapterView. The ShareItem is stored as the view's tag so the shared click listener can
     * recover it.
     */
    private View createScrollView(ViewGroup container, PlatformSelectListener listener, List<ShareItem> resultSet) {

        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.share_layout_share_scroll, null);

        boolean hasCopy = hasCopyItem(resultSet);

        View tipView = rootView.findViewById(R.id.tip);
        if (tipView != null) {
            tipView.setVisibility(hasCopy ? View.VISIBLE : View.GONE);
        }

        LinearLayout group = (LinearLayout) rootView.findViewById(R.id.itemGroup);

        final ShareItemAdapter adapter = new ShareItemAdapter(context, resultSet);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ShareItem sn = (ShareItem) v.getTag();
                listener.onPlatformSelected(sn.key);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        // A null list yields an empty row instead of failing.
        int count = resultSet == null ? 0 : resultSet.size();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, null);
            view.setTag(adapter.getItem(i));
            // Spacing is converted from dip for each view: 13 on top, 10 at the bottom and a
            // minimum width of 66.
            view.setPadding(0, dipToPx(context, 13), 0, dipToPx(context, 10));
            view.setMinimumWidth(dipToPx(context, 66));
            view.setOnClickListener(clickListener);

            group.addView(view);
        }

        return rootView;
    }

    /**
     * The copy entry is recognised only by key 1001, the key buildItems gives it, and a null list
     * counts as having none.
     */
    private boolean hasCopyItem(List<ShareItem> resultSet) {
        boolean hasCopy = false;
        if (null != resultSet) {
            for (ShareItem shareItem : resultSet) {
                if (shareItem.key == 1001) {
                    hasCopy = true;
                    break;
                }
            }
        }
        return hasCopy;
    }

    @Override
    public void configAuthView(ViewGroup container, PlatformSelectListener listener) {
        container.addView(createAuthView(container, listener));
    }

    @Override
    public void configSharedView(ViewGroup container, @com.tormelin.share.ShareTypeFlag int[] shareTypes, PlatformSelectListener listener) {
        configSharedView(container, shareTypes, listener, 0);
    }

    @Override
    public void configSharedView(ViewGroup container, @com.tormelin.share.ShareTypeFlag int[] shareTypes, PlatformSelectListener listener, @ShareAuthFlag int flag) {
        // Bit 0x400 selects the row layout, and without it the grid is used. The flag is also
        // passed on, so its other bits still control styling and the copy item.
        boolean shareAuth = (flag & 0x00000400) == 0x00000400;
        View vg = shareAuth ? createScrollShareView(container, shareTypes, listener, flag) : createShareGridView(container, shareTypes, listener, flag);
        container.addView(vg);
    }
}
