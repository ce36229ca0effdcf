/*
 * Shows a form's children as pages of book covers in a horizontally sliding PagerLayout. getView
 * builds the pager once per row, with a CoverPagerAdapter and a PageChangeTracker kept together in
 * a PagerHolder tag. It then picks a taller or shorter pager band from the child count. bindData
 * loads the children into the adapter only when the row is bound to a different item. The adapter
 * splits the list into pages of pageSize covers, builds each page as a row of five cover slots and
 * reuses pages that were removed. Page changes report an analytics event and an exposure for the
 * form.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.PagerLayout;
import changdu.android.support.v4.view.d_2;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.style.view.StyleBookCoverView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 横向滑动的组件
 * <p/>
 */
public class BookCoverPagerCreator extends BaseItemCreator<FormChildItem> {
    public static final String TAG = "com.tormelin.zone.adapter.creator.b1";
    private FormChildItem data;
    /**
     * Height in dp reserved below the cover for the pager area. createLayoutParams uses whatever
     * value the last updateHeight left, or 78 before any call.
     */
    private int pagerHeightDp = 78;

    /**
     * 获取模块高度
     *
     * @param context
     * @return
     */
    private int getItemHeight(Context context) {
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();

        // 封面的高度
        int coverSize = context.getResources().getDrawable(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.LARGE)).getIntrinsicHeight();
        // Unit 2 is sp and unit 1 below is dp, and both are rounded by adding 0.5 and truncating.
        // At density 2 and font scale 1, 15 sp is 30 px and 78 dp is 156 px, so the row is the
        // large cover's intrinsic height plus 186 px.
        int dividerSize = (int) (TypedValue.applyDimension(2, 15, outMetrics) + .5d);

        int pagerSize = (int) (TypedValue.applyDimension(1, pagerHeightDp, outMetrics) + .5d);

        return coverSize + dividerSize + pagerSize;
    }

    /**
     * Layout params are updated only when the computed height differs from this view's current
     * height. The field is assigned before getItemHeight because that method reads it.
     */
    private void updateHeight(Context context, PagerHolder holder, int pagerHeightDp) {
        ViewGroup.LayoutParams layoutParams = holder.pager.getLayoutParams();
        this.pagerHeightDp = pagerHeightDp;
        int height = getItemHeight(context);
        if (layoutParams.height != height) {
            layoutParams.height = height;
            holder.pager.setLayoutParams(layoutParams);
        }
    }

    public AbsListView.LayoutParams createLayoutParams(Context context) {
        // The width fills the list, and the height is fixed at creation to the computed item
        // height.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = getItemHeight(context);
        return layoutParams;
    }

    @Override
    public View getView(Context context, IDrawablePullover l, FormChildItem formItem, View convertView, ViewGroup parent) {
        PagerHolder pagerHolder;
        // A reused view must carry a PagerHolder, since any ViewHolder tag is cast to it.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            pagerHolder = (PagerHolder) convertView.getTag();
        } else {
            PagerLayout pagerLayout = new PagerLayout(context);
            convertView = pagerLayout;
            pagerLayout.setLayoutParams(createLayoutParams(context));

            // 开启阻尼效果
            pagerLayout.setDampingSupport(true);

            pagerLayout.setOnPagerChangedListener(new PagerLayout.PagerChangedListener() {
                @Override
                public void onPagerChanged(int position) {
                }
            });
            // 悬浮的表单尾部定位
            pagerLayout.setFloatBottomMargin(AppUtils.getFrameDpInt(17));

            pagerHolder = new PagerHolder();
            // The tracker is kept on the holder so bindData can point it at each newly loaded
            // item.
            pagerLayout.setOnPagerChangedListener(pagerHolder.listener = new PageChangeTracker(convertView));

            CoverPagerAdapter pagerAdapter = new CoverPagerAdapter(context, l);
            pagerLayout.setAdapter(pagerAdapter);

            pagerHolder.pager = pagerLayout;
            pagerHolder.adapter = pagerAdapter;

            // A newly built view's adapter has no bound item yet, so bindData fills it even when
            // formItem is the same instance as before.
            data = null;
            convertView.setTag(pagerHolder);
        }

        // Three or fewer covers use a 46 dp band and more use 78 dp; for example, 3 children give
        // the large cover height plus 15 sp plus 46 dp.
        if (formItem.children.size() <= 3) {
            updateHeight(context, pagerHolder, 46);
        } else {
            updateHeight(context, pagerHolder, 78);
        }

        bindData(pagerHolder, formItem, l, context);

        return convertView;
    }

    protected void bindData(PagerHolder holder, FormChildItem formItem, IDrawablePullover l, Context context) {
        // Compared by identity, so a different FormChildItem instance always rebinds and the same
        // instance never does.
        if (holder.adapter.boundItem != formItem) {
            holder.adapter.boundItem = formItem;
            this.data = formItem;
            // children must be an ArrayList of PortalItem_Style2 items, as both this cast and the
            // one in PageViews.bind require.
            ArrayList<ProtocolData.PortalItem_BaseStyle> items = (ArrayList<ProtocolData.PortalItem_BaseStyle>) this.data.children;
            // sortOrder is passed as the page size; zero or less falls back to 5 covers on a
            // tablet and 4 otherwise.
            holder.adapter.setItems(items.size(), this.data.sortOrder, items);
            holder.listener.bind(context, formItem);
            holder.pager.updateIndicator();
            holder.adapter.m();
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // region inner class
    /////////////////////////////////////////////////////////////////////////
    public class PagerHolder implements ViewHolder {
        public PagerLayout pager;
        public CoverPagerAdapter adapter;
        public PageChangeTracker listener;
    }

    // 翻页时上报统计事件
    public static class PageChangeTracker implements PagerLayout.PagerChangedListener {
        private Context context;
        /**
         * Held weakly so the tracker does not keep a bound item alive; onPagerChanged does nothing
         * before bind or after the item is collected.
         */
        private WeakReference<FormChildItem> dataRef;
        private View view;

        public PageChangeTracker(View view) {
            this.view = view;
        }

        @Override
        public void onPagerChanged(int pos) {
            FormChildItem data = null;
            if (dataRef == null || dataRef.get() == null) {
                return;
            } else {
                data = dataRef.get();
            }
            FormChildItem d = data;
            // At most one event is reported, chosen by which of the two form kinds the item
            // belongs to.
            if (AnalyticsHelper.isZbtjForm(d.form)) {
                AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-ZB-003",
                        "\u4e66\u57ce-\u9996\u9875-\u91cd\u78c5\u63a8\u8350-\u6ed1\u52a8\u5207\u6362");
            } else if (AnalyticsHelper.isThtjForm(d.form)) {
                AnalyticsHelper.reportUmengEventWithLabel(context, "SJXQ-THTJ-001",
                        "\u4e66\u7c4d\u8be6\u60c5-\u540c\u597d\u63a8\u8350-\u6ed1\u52a8\u5207\u6362");
            }

            if (view != null) {
                String value = "";
                try {
                    // The exposure value is the position field of the track JSON taken from the
                    // first data item's href. When any step is missing or throws, an empty string
                    // is reported instead.
                    ArrayList<ProtocolData.PortalItem_BaseStyle> dataItems = d.form.dataItemList;
                    if (dataItems != null && !dataItems.isEmpty()) {
                        ProtocolData.PortalItem_BaseStyle itemStyle = d.form.dataItemList.get(0);
                        if (itemStyle instanceof ProtocolData.PortalItem_Style2) {
                            String json = ((ProtocolData.PortalItem_Style2) itemStyle).href;

                            String trackStr = NdAction.getTrackPositionOf(json);
                            if (!TextUtils.isEmpty(trackStr)) {
                                Map map = JSON.parseObject(trackStr, Map.class);
                                if (map != null) {
                                    value = map.get("position").toString();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ExposureTracker.trackExposure(view, value);
            }
        }

        /**
         * Must run before page changes can be reported; bindData calls it each time a new item is
         * loaded.
         */
        public void bind(Context context, FormChildItem data) {
            this.context = context;
            dataRef = new WeakReference<>(data);
        }
    }

    /**
     * 重磅推荐
     */
    private class CoverPagerAdapter extends d_2 {
        /**
         * 每页显示的专辑个数
         */
        private static final int COVERS_PER_PAGE = 5;
        /**
         * Total number of items to page over, set by setItems.
         */
        private long itemCount = 0;
        /**
         * 每页显示的专辑个数
         */
        private int pageSize = COVERS_PER_PAGE - 1;
        /**
         * Pages removed in b, reused last-in-first-out by k.
         */
        private List<View> recycledViews = new ArrayList(2);

        private Context context;
        private IDrawablePullover pullover;

        private ArrayList<ProtocolData.PortalItem_BaseStyle> items;

        /**
         * Item last loaded through bindData, also passed to StyleClickBinder for each cover.
         */
        private FormChildItem boundItem;

        public CoverPagerAdapter(Context context, IDrawablePullover l) {
            this.context = context;
            this.pullover = l;
        }

        public CoverPagerAdapter(Context context, long itemCount, int pageSize, ArrayList<ProtocolData.PortalItem_BaseStyle> items, IDrawablePullover l) {
            this.context = context;
            this.pullover = l;
            // A positive itemCount wins; otherwise the list size is used, or 0 for a null list.
            this.itemCount = itemCount > 0 ? itemCount : ((items != null) ? items.size() : 0);
            if (isTablet()) {
                this.pageSize = pageSize > 0 ? pageSize : COVERS_PER_PAGE;
            } else {
                this.pageSize = pageSize > 0 ? pageSize : COVERS_PER_PAGE - 1;
            }
            this.items = items;
        }

        /**
         * 判断是否是平板
         *
         * @return
         */
        public boolean isTablet() {
            int standardWidth = 1200;
            int standardHeight = 1200;

            DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
            // Despite the name this is in pixels: the shorter screen side. Both limits are 1200,
            // so a device counts as a tablet when its shorter side is at least 1200 px and its
            // model is not the one excluded below.
            int smallestSizeDp = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);

            if (smallestSizeDp >= standardWidth && smallestSizeDp >= standardHeight) {
                // SM-N9109W被认为是手机，特殊处理
                if (!Build.MODEL.equals("SM-N9109W")) {
                    return true;
                }
            }
            return false;
        }

        public void setItems(int itemCount, int pageSize, ArrayList<ProtocolData.PortalItem_BaseStyle> items) {
            this.itemCount = itemCount > 0 ? itemCount : ((items != null) ? items.size() : 0);
            if (isTablet()) {
                this.pageSize = pageSize > 0 ? pageSize : COVERS_PER_PAGE;
            } else {
                this.pageSize = pageSize > 0 ? pageSize : COVERS_PER_PAGE - 1;
            }
            this.items = items;
        }

        private class PageViews {
            public StyleBookCoverView[] covers;
            public View[] dividers;

            public void bind(int pageIndex, int pageSize, ArrayList<ProtocolData.PortalItem_BaseStyle> items) {
                ProtocolData.PortalItem_Style2 item = null;
                boolean visible = false;
                int realPos = 0;

                int count = items.size();
                // Always walks all five slots. Slots at or past pageSize are GONE, and slots
                // within it but past the end of the list are INVISIBLE. Example: pageSize 4 on
                // page 2 of 9 items binds item 8 to slot 0, leaves slots 1 to 3 invisible and
                // makes slot 4 gone.
                for (int i = 0; i < COVERS_PER_PAGE; i++) {
                    visible = i < pageSize;
                    realPos = pageIndex * pageSize + i;
                    item = visible && (realPos < count) ? (ProtocolData.PortalItem_Style2) items.get(realPos) : null;
                    if (null != item) {
                        String position = NdAction.getTrackPositionOf(item.href);

                        if (!TextUtils.isEmpty(position)) {
                            covers[i].setTag(R.id.style_click_track_position, position);
                        } else {
                            covers[i].setTag(R.id.style_click_track_position, null);
                        }
                    }

                    int visibility = visible ? (item != null ? View.VISIBLE : View.INVISIBLE) : View.GONE;
                    covers[i].setVisibility(visibility);
                    if (i > 0) {
                        // Divider i - 1 sits before cover i, so it follows that cover's
                        // visibility, and a gone slot takes its gap with it.
                        dividers[i - 1].setVisibility(visibility);
                    }
                    if (item != null) {
                        covers[i].setDrawablePullover(pullover);
                        covers[i].setImageUrl(item.img);
                        covers[i].setMaskImageUrl(item.maskImg);
                        covers[i].setBookName(item.title);
                        // boundItem is the form item last bound to this adapter.
                        StyleClickBinder.bindItemClick(covers[i], boundItem, item);
                    }
                }
            }
        }

        private View createPage() {
            PageViews views = new PageViews();

            LinearLayout container = new LinearLayout(context);
            int padding = AppUtils.getFrameDpInt(13);
            container.setPadding(padding, AppUtils.getFrameDpInt(11), padding, AppUtils.getFrameDpInt(0));
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.TOP);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, 0);
            // Dividers get zero size and weight 1, so they split the spare width evenly and space
            // the covers apart; one params object is shared by all of them.
            params2.weight = 1;

            views.covers = new StyleBookCoverView[COVERS_PER_PAGE];
            views.dividers = new View[COVERS_PER_PAGE - 1];

            StyleBookCoverView cover;
            View divider;
            for (int i = 0; i < COVERS_PER_PAGE; i++) {
                cover = new StyleBookCoverView(context);
                container.addView(cover);
                cover.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
                cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.LARGE));
                views.covers[i] = cover;

                // Each slot gets a consecutive id counting up from style_portal_item_cover.
                views.covers[i].setId(R.id.style_portal_item_cover + i);
                if (i < COVERS_PER_PAGE - 1) {
                    divider = new View(context);

                    container.addView(divider, params2);
                    views.dividers[i] = divider;
                }
            }
            // k reads the PageViews back from this tag to rebind a reused page.
            container.setTag(views);
            return container;
        }

        @Override
        public void b(ViewGroup container, int position, Object object) {
            if (null != object && object instanceof View) {
                View view = (View) object;
                container.removeView(view);
                // Kept for reuse rather than dropped.
                recycledViews.add(view);
            }
        }

        @Override
        public int f() {
            // The ceiling of itemCount / pageSize, with at least one page. Example: 9 items at 4
            // per page give (9 - 1) / 4 + 1 = 3 pages, and 8 items give 2. 0 items give 1, since
            // -1 / 4 truncates to 0.
            return pageSize <= 0 ? 1 : (int) ((itemCount - 1) / pageSize + 1);
        }

        @Override
        public Object k(ViewGroup container, int p) {
            View view = null;
            // Takes the most recently recycled page, otherwise builds a new one.
            if (recycledViews.size() > 0) {
                view = recycledViews.remove(recycledViews.size() - 1);
            }
            if (view == null) {
                view = createPage();
            }
            container.addView(view);
            PageViews views = (PageViews) view.getTag();
            // Every page, new or reused, is rebound for position p before it is returned.
            views.bind(p, pageSize, items);
            view.requestLayout();
            return view;
        }

        @Override
        public int g(Object object) {
            return -2;
        }

        @Override
        public void r(ViewGroup container, int position, Object object) {
            super.r(container, position, object);
        }

        @Override
        public boolean l(View view, Object object) {
            // A page object is the view itself, so matching is by identity.
            return view == object;
        }

        @Override
        public int z() {
            // Returns the same count as f.
            return f();
        }
    }
    // endregion
}
