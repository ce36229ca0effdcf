/*
 * Shows a section's ad items as an auto-scrolling, looping banner. When the same section comes
 * back, getView only resumes the given view. When no view is given, it builds and configures a new
 * AutoScrollViewPager. Otherwise it hands the new items to the existing pager's adapter. The
 * creator keeps the last section, a title flag and two recycle pools, which the touch listener and
 * the nested WinAdPagerAdapter read and fill: the adapter takes pooled ImageViews or third-party
 * ad views when it makes a page and returns them to the pools when a page is removed.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.tormelin.Analytics;
import com.tormelin.AnalyticsHelper;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.AutoScrollViewPager;
import com.tormelin.common.view.PagerLayout;
import com.tormelin.common.view.PagerView;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.style.StyleActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WinAdCreator extends BaseItemCreator<FormChildItem> {
    public static final String TAG = "com.tormelin.zone.adapter.creator.i1";

    public class WinAdHolder implements ViewHolder {
        public AutoScrollViewPager pager;
        public WinAdPagerAdapter adapter;
    }

    @Override
    public View getView(Context context, IDrawablePullover imageLoader, FormChildItem section, View itemView, ViewGroup parentView) {
        // When the same section arrives with a view already shown, only onResume is called on the
        // pager, with no rebinding or layout change.
        if (this.section == section && null != itemView) {
            AutoScrollViewPager pager = (AutoScrollViewPager) itemView;
            pager.onResume();

            return itemView;
        } else {
            this.section = section;
        }

        AutoScrollViewPager pager;

        // The children list is cast to ArrayList, which the adapter's setItems requires.
        ArrayList<ProtocolData.PortalItem_BaseStyle> list = (ArrayList<ProtocolData.PortalItem_BaseStyle>) section.children;
        if (null == itemView) {
            // The new pager is built with hasTitle as earlier calls left it, then sized by
            // applyLayoutParams and given a 5dp floating bottom margin.
            pager = new AutoScrollViewPager(context, null, 0, hasTitle);
            pager.setLayoutParams(createLayoutParams(context, isSingleAd(list)));
            pager.setFloatBottomMargin(AppUtils.getFrameDpInt(5));

            int size = list.size();
            String[] strTitle = new String[size];

            // The default interval is 3000 ms. A first item with timer 5 makes it 5000, while a
            // timer of zero or less keeps the default.
            long interval = 3000;
            for (int i = 0; i < size; ++i) {
                ProtocolData.PortalItem_BaseStyle item = list.get(i);
                // Null or non-Style1 entries are skipped and leave their title slot null; if the
                // first entry is skipped, interval and canNotChange keep their earlier values.
                if (item == null || !(item instanceof ProtocolData.PortalItem_Style1)) {
                    continue;
                }

                ProtocolData.PortalItem_Style1 style1Item = (ProtocolData.PortalItem_Style1) item;

                // the first item decides the scroll interval (in seconds) for the whole banner
                if (i == 0) {
                    canNotChange = style1Item.canNotChange;
                    if (style1Item.timer > 0) {
                        interval = style1Item.timer * 1000;
                    }
                }

                strTitle[i] = style1Item.title;

                // Any non-empty title turns hasTitle on, and nothing in this class turns it off,
                // so the titled banner height also applies to later sections.
                if (!TextUtils.isEmpty(strTitle[i]) && !hasTitle) {
                    hasTitle = true;
                }
            }

            AutoScrollViewPager asp = pager;

            pager.setOnPagerChangedListener(new PagerLayout.PagerChangedListener() {
                @Override
                public void onPagerChanged(int position) {
                    // The current page is stored in the form, so that a pager built later for the
                    // same form can restore it.
                    WinAdCreator.this.section.form.index = position;
                    String editorChoiseTrackId = "";
                    try {
                        // The track id comes from form.dataItemList at the page position: the
                        // item's href goes to NdAction.getTrackPositionOf, the result is parsed as
                        // JSON, and its "position" value is taken. Any exception is printed, and
                        // the exposure is still reported, with an empty id.
                        if (WinAdCreator.this.section.form != null
                                && WinAdCreator.this.section.form.dataItemList.size() > position) {
                            ProtocolData.PortalItem_BaseStyle portalItem = WinAdCreator.this.section.form.dataItemList.get(position);
                            if (portalItem != null && portalItem instanceof ProtocolData.PortalItem_Style1) {
                                String href = ((ProtocolData.PortalItem_Style1) portalItem).href;
                                String data = NdAction.getTrackPositionOf(href);
                                if (!TextUtils.isEmpty(data)) {
                                    Map map = JSON.parseObject(data, Map.class);
                                    if (map != null) {
                                        editorChoiseTrackId = map.get("position").toString();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ExposureTracker.trackExposure(asp, editorChoiseTrackId);
                }
            });

            pager.setOnSingleTouchListener(new WinAdTouchListener(context));

            // Only the first item's title is set at creation, and it can be null when a later item
            // was the one that set hasTitle.
            if (hasTitle && size > 0) {
                pager.setTitle(strTitle[0]);
            }

            pager.setSlideBorderMode(1);

            WinAdPagerAdapter adapter = new WinAdPagerAdapter(context, imageLoader);
            adapter.setItems(list);
            pager.setAdapter(adapter);

            // Both branches select the stored index, so a fresh form starts at page 0 and a
            // revisited one returns to its last page.
            int index = section.form.index;
            if (index != 0)
                pager.setCurrentItem(index);
            else
                pager.setCurrentItem(0);

            // Auto scroll starts only with more than one item, which matches f(), since f() loops
            // only in that case.
            if (size > 1) {
                pager.setInterval(interval);
                pager.startAutoScroll();
            }

            pager.setDampingSupport(false);
        } else {
            // A reused pager rebound to a new section gets the new items, a height recomputed for
            // the new list, and a restarted auto scroll, whatever the item count.
            pager = (AutoScrollViewPager) itemView;
            changdu.android.support.v4.view.g adapter = pager.getAdapter();
            if (adapter instanceof WinAdPagerAdapter) {
                ((WinAdPagerAdapter) adapter).setItems(list);
            }
            pager.setLayoutParams(applyLayoutParams(context, (AbsListView.LayoutParams) pager.getLayoutParams(), isSingleAd(list)));
            adapter.m();
            pager.startAutoScroll();
        }

        return pager;
    }

    /**
     * Handles taps on the banner; only onSingleTap and onInterceptTouch do any work.
     */
    private class WinAdTouchListener implements PagerView.OnSingleTouchListener {
        Context context;

        public WinAdTouchListener(Context context) {
            this.context = context;
        }

        @Override
        public void onDown(MotionEvent ev) {

        }

        @Override
        public void onSingleTap(int currentPos, MotionEvent ev) {
            // Taps are ignored unless the section has a style callback and at least one child.
            if (section.styleCallback != null && null != section.children && !section.children.isEmpty()) {
                // Top-banner analytics are logged only in BookStoreActivity, and only on tab 0 or
                // tab 4.
                if (context instanceof BookStoreActivity) {
                    if (BookStoreActivity.selectedTabIndex == 0) {
                        Analytics.logEventWithValue(context, "30012", "书城_首页_顶部广告");
                    } else if (BookStoreActivity.selectedTabIndex == 4) {
                        Analytics.logEventWithValue(context, "30013", "书城_免费_顶部广告");
                    }
                }

                if (context instanceof StyleActivity) {
                    AnalyticsHelper.reportUmengEventWithLabel(context, "SJXQ-GG-001", "书籍详情-广告位");
                }
                // The looped page position is reduced to an item index; for example, page 7 with 3
                // children reads child 1.
                ProtocolData.PortalItem_BaseStyle item = (ProtocolData.PortalItem_BaseStyle) section.children.get(currentPos % section.children.size());
                if (item != null && item instanceof ProtocolData.PortalItem_Style1) {
                    Analytics.logEventWithValue(ApplicationInit.appContext, "80008", "书籍详情_广告");
                    ProtocolData.PortalItem_Style1 adItem = (ProtocolData.PortalItem_Style1) item;

                    String actionUrl = PortalFormUtils.getItemHref(adItem);
                    // The item's href goes to the section callback as a WIN_AD click, with no
                    // view.
                    section.styleCallback.onStyleClick(NdDataConst.FormStyle.WIN_AD, actionUrl, null, null);
                }
            }
        }

        @Override
        public void onUp() {
        }

        @Override
        public void onCancel() {

        }

        // only plain image banners take the tap; third-party ad views handle touches themselves
        @Override
        public boolean onInterceptTouch(int currentPos, MotionEvent ev) {
            ProtocolData.PortalItem_BaseStyle item = (ProtocolData.PortalItem_BaseStyle) section.children.get(currentPos % section.children.size());
            // A Style1 item claims the touch only when it has no gdsId; any other item claims it
            // too.
            if (item != null && item instanceof ProtocolData.PortalItem_Style1) {
                ProtocolData.PortalItem_Style1 style1Item = (ProtocolData.PortalItem_Style1) item;
                return TextUtils.isEmpty(style1Item.gdsId);
            }
            return true;
        }
    }

    /**
     * Pool of plain banner ImageViews, filled when the adapter's b removes a page and drained by
     * getOrCreateView. It belongs to the creator, so every pager built by this creator shares it.
     */
    private List<ImageView> recycledImages = new ArrayList<>(2);
    /**
     * Pools of third-party ad views keyed by gdsType, so a pooled view is only reused for an item
     * of the same ad type.
     */
    SparseArray<List<View>> recycledAdViews = new SparseArray<>();

    public class WinAdPagerAdapter extends changdu.android.support.v4.view.d_2 {
        // multiplier on the real count so that the banner can loop
        private static final int LOOP_FACTOR = 200;

        private Context context;
        private IDrawablePullover pullover;

        public WinAdPagerAdapter(Context context, IDrawablePullover pullover) {
            this.context = context;
            this.pullover = pullover;
        }

        /**
         * setItems calls beforeSetItems first, whose body is empty here, and then keeps the given
         * list itself.
         */
        private ArrayList<ProtocolData.PortalItem_BaseStyle> items;

        public void setItems(ArrayList<ProtocolData.PortalItem_BaseStyle> itemList) {
            beforeSetItems(itemList);
            items = itemList;
        }

        public void beforeSetItems(ArrayList<ProtocolData.PortalItem_BaseStyle> itemList) {
        }

        private void bindImage(ImageView imageView, ProtocolData.PortalItem_Style1 adItem) {
            // The tag carries the item's track position. It is cleared when there is none, so a
            // recycled view does not keep an old value.
            String data = NdAction.getTrackPositionOf(adItem.href);
            if (!TextUtils.isEmpty(data)) {
                imageView.setTag(R.id.style_click_track_position, data);
            } else {
                imageView.setTag(R.id.style_click_track_position, null);
            }
            int leftPadding = 0;

            // Padding and scale type are set on every bind because image views are recycled.
            // Type-one items get a 30dp left padding rounded to whole pixels and MATRIX scaling;
            // all others get no padding and FIT_XY.
            if (PortalFormUtils.isTypeOne(adItem.canNotChange)) {
                leftPadding = (int) (AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30) + 0.5);
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            imageView.setPadding(leftPadding, 0, 0, 0);
            // default_store_banner is the placeholder while the image loads.
            pullover.pullForImageView(adItem.img, R.drawable.default_store_banner, imageView);
        }


        // reuses a recycled image or ad view where possible, otherwise creates a new one
        private View getOrCreateView(final int position, ArrayList<ProtocolData.PortalItem_BaseStyle> items) {
            View view = null;
            // Out-of-range positions, empty lists and non-Style1 items give null, and k then adds
            // no page.
            if (items == null || items.isEmpty() || position >= items.size()) {
                return null;
            }
            ProtocolData.PortalItem_BaseStyle item = items.get(position);
            if (item == null || !(item instanceof ProtocolData.PortalItem_Style1)) {
                return null;
            }

            ProtocolData.PortalItem_Style1 adItem = (ProtocolData.PortalItem_Style1) item;
            // An empty gdsId marks a plain image banner; the last pooled ImageView is taken before
            // a new one is made.
            if (TextUtils.isEmpty(adItem.gdsId)) {
                ImageView imageView = null;
                if (recycledImages.size() > 0) {
                    view = imageView = recycledImages.remove(recycledImages.size() - 1);
                }
                if (imageView == null) {
                    view = imageView = new ImageView(context);
                }

                bindImage(imageView, adItem);
            } else {
                List<View> recycledAdViews = WinAdCreator.this.recycledAdViews.get(adItem.gdsType);
                if (recycledAdViews != null && recycledAdViews.size() > 0) {
                    view = recycledAdViews.remove(recycledAdViews.size() - 1);
                }
                // A pooled ad view keeps its earlier item in its tag. Type 3 is rebound in place.
                // Types 1 and 2 get a fresh view from AdvertiseFactory only when the gdsId
                // changed. Any other case keeps the pooled view as it is.
                if (view != null && view.getTag() instanceof ProtocolData.PortalItem_Style1) {
                    ProtocolData.PortalItem_Style1 oldAdItem = (ProtocolData.PortalItem_Style1) view.getTag();
                    if (adItem.gdsType == 3) {
                        AdvertiseFactory.getInstance().bindView(view, adItem.gdsType, adItem.gdsId);
                    } else if (oldAdItem == null || !oldAdItem.gdsId.equals(adItem.gdsId)) {
                        if (adItem.gdsType > 0 && adItem.gdsType < 3) {
                            view = AdvertiseFactory.getInstance().getAdView(context, adItem.gdsType, adItem.gdsId,
                                    adItem.refresh);
                        }
                    }
                } else {
                    // With nothing pooled, or a pooled view without a Style1 tag, a new ad view is
                    // requested from AdvertiseFactory.
                    view = AdvertiseFactory.getInstance().getAdView(context, adItem.gdsType, adItem.gdsId,
                            adItem.refresh);
                }

            }

            if (view != null) {
                // The tag is set to the item so that b can choose the right pool when the page is
                // removed.
                view.setTag(adItem);
            }
            return view;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                ProtocolData.PortalItem_BaseStyle item = (ProtocolData.PortalItem_BaseStyle) v.getTag();
                if (null == item) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (context instanceof BookStoreActivity) {
                    if (BookStoreActivity.selectedTabIndex == 0) {
                        Analytics.logEventWithValue(context, "30012", "书城_首页_顶部广告");
                    } else if (BookStoreActivity.selectedTabIndex == 4) {
                        Analytics.logEventWithValue(context, "30013", "书城_免费_顶部广告");
                    }
                }
                if (section.styleCallback != null) {
                    String actionUrl = PortalFormUtils.getItemHref(item);

                    section.styleCallback.onStyleClick(NdDataConst.FormStyle.WIN_AD, actionUrl, v, null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        };


        @Override
        public Object k(ViewGroup container, int position) {
            // The looped position goes through A before indexing; a null result means no page is
            // added for that position.
            int newPosition = A(position);
            if (items == null
                    || items.isEmpty()
                    || newPosition >= items.size()) {
                return null;
            }

            View view = getOrCreateView(newPosition, items);
            if (view != null) {
                container.addView(view);
                return view;
            }
            return null;
        }

        // removes the page and returns its view to the matching recycle pool
        @Override
        public void b(ViewGroup container, int position, Object object) {
            if (object == null || !(object instanceof View)) {
                return;
            }

            View view = (View) object;
            container.removeView(view);

            // Views without a Style1 tag are removed but not pooled.
            if (!(view.getTag() instanceof ProtocolData.PortalItem_Style1)) {
                return;
            }
            ProtocolData.PortalItem_Style1 adItem = (ProtocolData.PortalItem_Style1) view.getTag();
            // Image items go back to recycledImages only if the view really is an ImageView; ad
            // views go to the list for their gdsType, which is created on first use.
            if (StringUtil.isEmpty(adItem.gdsId)) {
                if (view instanceof ImageView)
                    recycledImages.add((ImageView) view);
            } else {
                List<View> recycledAdViews = WinAdCreator.this.recycledAdViews.get(adItem.gdsType);
                if (recycledAdViews == null) {
                    recycledAdViews = new ArrayList<>();
                    WinAdCreator.this.recycledAdViews.put(adItem.gdsType, recycledAdViews);
                }
                recycledAdViews.add(view);
            }
        }

        @Override
        public void r(ViewGroup container, int position, Object object) {
            super.r(container, position, object);
        }

        @Override
        public boolean l(View view, Object object) {
            // k returns the view itself as the page object, so identity comparison matches them.
            return view == object;
        }

        @Override
        public int z() {
            // The real item count, or 0 before setItems.
            return items == null ? 0 : items.size();
        }

        @Override
        public int f() {
            int c = z();

            // With more than one item the count is multiplied by LOOP_FACTOR, so 3 items give 600
            // positions. Counts of 0 or 1 are returned unchanged, so a single banner does not
            // loop.
            if (c > 1) {
                c *= LOOP_FACTOR;
            }
            return c;
        }

        @Override
        public int g(Object object) {
            return -2;
        }
    }

    /**
     * Last section given to getView. The page listener, touch listener and click listener read it
     * at event time, so they follow whichever section was bound last.
     */
    private FormChildItem section;

    private boolean hasTitle = false;

    private int canNotChange = 0;

    public AbsListView.LayoutParams applyLayoutParams(Context context, AbsListView.LayoutParams lp, boolean isSingleAd) {
        // Banner height is 130dp for a normal banner and 58dp for a single third-party ad. The
        // style_win_ad_banner_height dimension overrides both whenever hasTitle is set.
        if (!isSingleAd) {
            lp.height = AppUtils.getFrameDpInt(130);
        } else {
            lp.height = AppUtils.getFrameDpInt(58);
        }

        if (hasTitle)
            lp.height = (int) context.getResources().getDimension(R.dimen.style_win_ad_banner_height);
        return lp;
    }

    public AbsListView.LayoutParams createLayoutParams(Context context, boolean isSingleAd) {
        // New params are full width; applyLayoutParams sets their height.
        return applyLayoutParams(context, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT), isSingleAd);
    }

    public boolean isSingleAd(List<ProtocolData.PortalItem_BaseStyle> list) {
        ProtocolData.PortalItem_BaseStyle item1 = list.get(0);
        // True only when the list has at most one entry and the first is a Style1 with a gdsId; a
        // single plain image banner gives false and takes the 130dp height.
        if (list.size() <= 1 && item1 != null && item1 instanceof ProtocolData.PortalItem_Style1) {
            ProtocolData.PortalItem_Style1 style1Item = (ProtocolData.PortalItem_Style1) item1;
            return !TextUtils.isEmpty(style1Item.gdsId);
        }
        return false;
    }
}
