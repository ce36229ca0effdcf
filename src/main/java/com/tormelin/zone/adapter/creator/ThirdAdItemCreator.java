/*
 * Shows a list row's ad items as pages of a ViewPager and recycles the page views between rebinds.
 * getView returns the given convertView unchanged when asked again for the same item; otherwise it
 * points the existing pager's WinAdFormViewPagerAdapter at the new children and resizes it, or
 * builds a new pager and adapter. The adapter builds one page per child: an image for entries with
 * an empty gdsId, or a view from AdvertiseFactory chosen by gdsType for the rest. Pages removed in
 * destroyItem go into two pools held by the creator, recycledImageViews and recycledViewsByType,
 * and createItemView takes views back out of them. The selected page index and click routing both
 * go through the currentItem field.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.Analytics;
import com.tormelin.R;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdmobCallbackAdapter;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style1;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.adapter.FormChildItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方广告Item
 * <p>
 * creator
 */
public class ThirdAdItemCreator extends BaseItemCreator<FormChildItem> {

    public static final String TAG = ThirdAdItemCreator.class.getName();
    /**
     * Last item bound by getView. The page-change listener and the click listener of every pager
     * this creator builds read this field, not the item that pager was built for.
     */
    private FormChildItem currentItem;
    /**
     * gdsType value that isSingleNativeAd and createItemView treat as a native ad loaded into a
     * fresh FrameLayout.
     */
    private int nativeAdType = 5;

    /**
     * Pool of ImageViews from removed static-image pages. It is shared by every adapter this
     * creator makes and is drained last-in first-out by createItemView and createBannerView.
     */
    private List<ImageView> recycledImageViews = new ArrayList<ImageView>(2);

    /**
     * True only for a list of exactly one PortalItem_Style1 with a non-empty gdsId. The list must
     * not be empty, because get(0) runs before the size check.
     */
    public boolean isSingleAdWithId(List<PortalItem_BaseStyle> items) {
        PortalItem_BaseStyle adStyle = items.get(0);
        if (items.size() > 1) {
            return false;
        }
        if (null != adStyle && adStyle instanceof PortalItem_Style1) {
            return !TextUtils.isEmpty(((PortalItem_Style1) adStyle).gdsId);
        }
        return false;
    }

    /**
     * Overwrites only the height: 260 through AppUtils.getFrameDpInt when isTypeOne is set,
     * otherwise 130. The same params object is returned.
     */
    public AbsListView.LayoutParams setAdLayoutHeight(Context context, AbsListView.LayoutParams params, boolean isTypeOne) {
        if (isTypeOne) {
            params.height = AppUtils.getFrameDpInt(260.0F);
        } else {
            params.height = AppUtils.getFrameDpInt(130.0F);
        }
        return params;
    }

    public AbsListView.LayoutParams createLayoutParams(Context context, boolean isTypeOne) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and setAdLayoutHeight then replaces the
        // wrap-content height.
        return setAdLayoutHeight(context, new AbsListView.LayoutParams(-1, -2), isTypeOne);
    }

    @Override
    public View getView(Context context, IDrawablePullover BitmapPuller, FormChildItem item, View convertView, ViewGroup parent) {
        // Rebinding the same item keeps the existing pager and its current page, so nothing is
        // rebuilt on repeated calls.
        if (currentItem == item && convertView != null) {
            return convertView;// 使用原先ViewPager
        } else {
            currentItem = item;
            ArrayList<PortalItem_BaseStyle> itemDatas = (ArrayList<PortalItem_BaseStyle>) item.children;
            if (convertView != null) {
                ViewPager pager = (ViewPager) convertView;
                PagerAdapter pagerAdapter = pager.getAdapter();
                if (pagerAdapter instanceof WinAdFormViewPagerAdapter) {
                    WinAdFormViewPagerAdapter adapter = (WinAdFormViewPagerAdapter) pagerAdapter;
                    adapter.setItems(itemDatas);
                }

                // 更新广告高度
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                // The cast expects the params that createLayoutParams put on the pager. The height
                // is recomputed because the new children may switch between the 260 and 130
                // heights, for example from one type-5 entry to two entries.
                pager.setLayoutParams(setAdLayoutHeight(context, (AbsListView.LayoutParams) params, isSingleNativeAd(itemDatas)));
                // Because getItemPosition returns POSITION_NONE, this destroys and re-creates
                // every page, so the pages pick up the list just passed to setItems.
                pagerAdapter.notifyDataSetChanged();
            } else {
                ViewPager viewPager = new ViewPager(context);
                viewPager.setLayoutParams(createLayoutParams(context, isSingleNativeAd(itemDatas)));
                itemDatas.size();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Stores the page on the form so that a pager rebuilt later for this form
                        // can open on the same page.
                        currentItem.form.index = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                WinAdFormViewPagerAdapter adapter = new WinAdFormViewPagerAdapter(context, BitmapPuller);
                // Items must be set before setAdapter, because the pager calls getCount, which
                // reads items.size().
                adapter.setItems(itemDatas);
                viewPager.setAdapter(adapter);
                // Restores the page last recorded by onPageSelected for this form.
                int index = currentItem.form.index;
                if (index != 0) {
                    viewPager.setCurrentItem(index);
                } else {
                    viewPager.setCurrentItem(0);
                }
                convertView = viewPager;
            }
        }
        return convertView;
    }

    public boolean isSingleNativeAd(List<PortalItem_BaseStyle> items) {
        PortalItem_BaseStyle adStyle = items.get(0);
        if (items.size() > 1) {
            return false;
        }
        if (null != adStyle && adStyle instanceof PortalItem_Style1) {
            return ((PortalItem_Style1) adStyle).gdsType == nativeAdType;
        }
        return false;
    }

    public class AdapterHolder implements ViewHolder {
        public WinAdFormViewPagerAdapter adapter;
    }

    /**
     * Pool of removed ad pages with a non-empty gdsId, keyed by gdsType. destroyItem fills it and
     * createItemView empties it.
     */
    SparseArray<List<View>> recycledViewsByType = new SparseArray<>();

    public class WinAdFormViewPagerAdapter extends PagerAdapter {

        private IDrawablePullover pullover;
        private Context context;
        private ArrayList<PortalItem_BaseStyle> items;

        /**
         * Each early return still calls trackViewOnClick, so the analytics hook runs on every
         * path. Clicks on views without a tag, or when AppUtils.isFrameEnabled rejects this view's
         * hash code with 1000, go no further.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                PortalItem_BaseStyle item = (PortalItem_BaseStyle) v.getTag();
                if (item == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Logs an event only on store tabs 0 and 4. Other tabs and other hosting contexts
                // skip straight to the style callback.
                if (context instanceof BookStoreActivity) {
                    int selectedIndex = BookStoreActivity.selectedTabIndex;
                    if (selectedIndex == 0) {
                        Analytics.logEventWithValue(context, "30012", "书城_首页_顶部广告");
                    } else if (selectedIndex == 4) {
                        Analytics.logEventWithValue(context, "30013", "书城_免费_顶部广告");
                    }
                }
                // Hands the item's link to the current item's callback as a WIN_AD style click.
                if (currentItem.styleCallback != null) {
                    String itemHref = PortalFormUtils.getItemHref(item);
                    currentItem.styleCallback.onStyleClick(NdDataConst.FormStyle.WIN_AD, itemHref, v, null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        public WinAdFormViewPagerAdapter(Context context, IDrawablePullover pullover) {
            this.context = context;
            this.pullover = pullover;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison
            // matches a view to its key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Out-of-range positions and pages that createItemView cannot build return null, and
            // nothing is added to the container.
            if (items != null && !items.isEmpty() && position >= 0 && position < items.size()) {
                View childView = createItemView(position, items);
                if (childView != null) {
                    container.addView(childView);
                    return childView;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object == null || !(object instanceof View)) {
                return;
            }
            View view = (View) object;
            container.removeView(view);
            // Pages are sorted by the style tag that createItemView set: an empty gdsId sends
            // ImageViews to the image pool, and anything else goes to the list for its gdsType.
            // Views without a PortalItem_Style1 tag are just dropped.
            if (view.getTag() instanceof PortalItem_Style1) {
                PortalItem_Style1 tagStyle = (PortalItem_Style1) view.getTag();
                if (StringUtil.isEmpty(tagStyle.gdsId)) {
                    // 静态图广告的回收暂由ThirdAdItemCreator处理
                    if (view instanceof ImageView) {
                        recycledImageViews.add((ImageView) view);
                    }
                } else {
                    List<View> savedList = recycledViewsByType.get(tagStyle.gdsType);
                    if (savedList == null) {
                        savedList = new ArrayList<>();
                        recycledViewsByType.put(tagStyle.gdsType, savedList);
                    }
                    savedList.add(view);
                }
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces the full rebuild that getView relies on after
            // setItems.
            return POSITION_NONE;
        }

        private View createItemView(int position, ArrayList<PortalItem_BaseStyle> items) {
            // Entries that are null or not PortalItem_Style1 produce no page.
            if (items == null || items.isEmpty() || position >= items.size()) {
                return null;
            }
            PortalItem_BaseStyle style = items.get(position);

            View childView = null;
            if (style != null && style instanceof PortalItem_Style1) {
                // 本地静态图广告
                PortalItem_Style1 tagStyle = (PortalItem_Style1) style;
                if (TextUtils.isEmpty(tagStyle.gdsId)) {
                    // Reuses the most recently pooled ImageView. bindImage resets its scale type,
                    // padding, listener and tag.
                    if (recycledImageViews.size() > 0) {
                        childView = recycledImageViews.remove(recycledImageViews.size() - 1);
                    }
                    if (childView == null) {
                        childView = new ImageView(context);
                    }

                    bindImage((ImageView) childView, tagStyle);
                } else {
                    // A pooled view of the same gdsType is popped first, but several branches
                    // below discard it and build a new one.
                    List<View> adViews = recycledViewsByType.get(tagStyle.gdsType);
                    if (adViews != null && adViews.size() > 0) {
                        childView = adViews.remove(adViews.size() - 1);
                    } else {
                        childView = null;
                    }

                    if (childView != null && childView.getTag() instanceof PortalItem_Style1) {
                        PortalItem_Style1 tagStyle1 = (PortalItem_Style1) childView.getTag();
                        if (tagStyle.gdsType == nativeAdType) {
                            // 新建一个容器
                            FrameLayout container = new FrameLayout(context);
                            childView = container;
                            // 重设一下广告id
                            AdvertiseFactory.getInstance().loadFaceBookNativeAd(context, tagStyle.gdsId, container);
                        } else if (tagStyle.gdsType == 4) {
                            childView = createBannerView(tagStyle);
                        } else if (tagStyle.gdsType == 3) {
                            AdvertiseFactory.getInstance().bindView(childView, tagStyle.gdsType, tagStyle.gdsId);
                        } else if (tagStyle1 != null && tagStyle1.gdsId.equals(tagStyle.gdsId)) {
                            // 同一个广告不必重设
                        } else {
                            if (tagStyle.gdsType > 0 && tagStyle.gdsType < 3) {
                                childView = AdvertiseFactory.getInstance().getAdView(context, tagStyle.gdsType, tagStyle.gdsId, tagStyle.refresh);
                            }
                        }
                    } else if (tagStyle.gdsType == nativeAdType) {
                        // 新建一个容器
                        FrameLayout container = new FrameLayout(context);
                        // 设置广告id
                        childView = container;
                        AdvertiseFactory.getInstance().loadFaceBookNativeAd(context, tagStyle.gdsId, container);
                    } else if (tagStyle.gdsType == 4) {
                        childView = createBannerView(tagStyle);
                    } else {
                        // Without a recycled view, every type other than 5 and 4 is requested from
                        // getAdView, including types above 3.
                        childView = AdvertiseFactory.getInstance().getAdView(context, tagStyle.gdsType, tagStyle.gdsId, tagStyle.refresh);
                    }
                }
            }

            if (childView != null) {
                // The tag is what destroyItem and the click listeners read later, so every built
                // page carries its own entry.
                childView.setTag(style);
            }
            return childView;
        }

        private View createBannerView(PortalItem_Style1 tagStyle) {
            ImageView childView = null;
            if (recycledImageViews.size() > 0) {
                childView = recycledImageViews.remove(recycledImageViews.size() - 1);
            }
            if (childView == null) {
                childView = new ImageView(context);
            }
            childView.setTag(tagStyle);
            bindImage(childView, tagStyle);
            return childView;
        }

        private void bindImage(ImageView imageView, PortalItem_Style1 item) {
            int subPaddingLeft = 0;
            // Type-one items get the MATRIX scale type and a left padding of 30 dip rounded to the
            // nearest pixel. Other items get FIT_XY. Padding is set on both paths, so a recycled
            // view does not keep its old offset.
            if (PortalFormUtils.isTypeOne(item.canNotChange)) {
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                subPaddingLeft = (int) ((double) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0F) + .5);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            imageView.setPadding(subPaddingLeft, 0, 0, 0);

            // Loads item.img into the view with the default banner as the placeholder.
            pullover.pullForImageView(item.img, R.drawable.default_store_banner, imageView);
            // The regular listener is set first, so a recycled view that last showed a type-4
            // banner gets normal click handling back.
            imageView.setOnClickListener(itemClickListener);
            imageView.setTag(item);

            // Type-4 images replace the regular listener. A click loads a rewarded ad through
            // ADMOB for the tag's gdsId, and the analytics and style callback are skipped.
            if (item.gdsType == 4) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (v.getTag() instanceof PortalItem_Style1) {
                            AdvertiseFactory.getInstance().loadRewardAd(context, ((PortalItem_Style1) v.getTag()).gdsId,
                                    AdSdkType.ADMOB, new AdmobCallbackAdapter(), false);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        /**
         * Only stores the list. An adapter already attached to a pager needs notifyDataSetChanged
         * afterwards, which getView calls.
         */
        public void setItems(ArrayList<PortalItem_BaseStyle> items) {
            this.items = items;
        }
    }
}
