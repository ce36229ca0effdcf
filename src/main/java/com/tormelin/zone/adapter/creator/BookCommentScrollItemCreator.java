/*
 * Builds a list row holding a small icon and a vertically scrolling strip of comment titles taken
 * from the first child of a FormChildItem, which must be a PortalItem_Style63. getView creates the
 * row once per recycled view and then rebinds the icon and the strip's items. Each title view gets
 * a MarqueeTextHolder that starts its marquee when the strip shows the view and stops it when the
 * view is hidden. A click on a title resolves its stored link through
 * NdActionDispatcher.startReadByte, and the callback then opens the matching activity.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.creator.widget.LinearScrollView;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReadBtyeNdAction;
import com.tormelin.zone.style.StyleActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BookCommentScrollItemCreator extends BaseItemCreator<FormChildItem> {

    /**
     * Fixed ids let getView find the strip and the icon again inside a recycled row without
     * keeping references to them.
     */
    private final int scrollViewId = 1194684;
    private final int iconViewId = 1194685;
    private int pendingCount, pendingIndex;
    /**
     * Taken once in the constructor and used for the icon instead of the pullover passed to
     * getView.
     */
    private IDrawablePullover imagePullover;
    private FormChildItem itemData;

    private View createLayout(Context paramContext) {
        LinearLayout localRelativeLayout = new LinearLayout(paramContext);
        localRelativeLayout.setOrientation(LinearLayout.HORIZONTAL);
        //设置布局属性
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AppUtils.getFrameDpInt(40));
        localRelativeLayout.setLayoutParams(layoutParams);


        ImageView iconView = new ImageView(paramContext);
        iconView.setId(iconViewId);

        LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(AppUtils.getFrameDpInt(16), AppUtils.getFrameDpInt(15));
        iconViewParams.gravity = Gravity.CENTER_VERTICAL;
        iconViewParams.leftMargin = AppUtils.getFrameDpInt(13);
        localRelativeLayout.addView(iconView, iconViewParams);

        BookCommentUpScrollView commentUpScrollView = new BookCommentUpScrollView(paramContext);
        commentUpScrollView.setId(scrollViewId);
        LinearLayout.LayoutParams marqueeParams = new LinearLayout.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AppUtils.getFrameDpInt(40));

        marqueeParams.leftMargin = AppUtils.getFrameDpInt(9);
        // These params are replaced when the view is added with marqueeParams below, which gives
        // the strip its 40dp height and 9dp left margin inside the row.
        commentUpScrollView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AppUtils.getFrameDpInt(40)));
        commentUpScrollView.setChildWidthRatio(1);
        commentUpScrollView.setAnimationParams(3, 0, 3);
        commentUpScrollView.setSpeedTimer(1);
        localRelativeLayout.addView(commentUpScrollView, marqueeParams);

        return localRelativeLayout;
    }

    public BookCommentScrollItemCreator() {
        this.imagePullover = DrawablePulloverHolder.getPuller();
    }

    @Override
    public View getView(Context context, IDrawablePullover drawablePullover, FormChildItem item, View convertView, ViewGroup parent) {
        // The layout is built only when no recycled row is offered; the data below is rebound on
        // every call.
        if (convertView == null) {
            convertView = createLayout(context);
        }

        BookCommentUpScrollView commentUpScrollView = (BookCommentUpScrollView) convertView.findViewById(scrollViewId);
        if (commentUpScrollView != null) {
            commentUpScrollView.setItemData(item);
        }

        ImageView iconView = (ImageView) convertView.findViewById(iconViewId);
        if (iconView != null) {
            // Only the first child is inspected, so an empty children list throws here; any other
            // child type leaves the icon as it was.
            Object object = item.children.get(0);
            if (object instanceof ProtocolData.PortalItem_Style63) {
                ProtocolData.PortalItem_Style63 data = (ProtocolData.PortalItem_Style63) object;
                // book_comment_icon is passed as the default drawable for the icon while the URL
                // is pulled.
                imagePullover.pullForImageView(data.iconUrl, R.drawable.book_comment_icon, iconView);
            }
        }

        return convertView;
    }

    /**
     * Vertically scrolling strip that inflates book_store_style_63_scroll_layout for each
     * PortalItem_Style63_Item and binds it through bindItemView.
     */
    private static class BookCommentUpScrollView extends LinearScrollView<ProtocolData.PortalItem_Style63_Item> {

        private ProtocolData.PortalForm form;
        /**
         * It is never set back to true, so the delayed marquee restart is posted only for the
         * first view this strip binds, even after later setItemData calls.
         */
        boolean needsInit = true;

        @Override
        public int getLayoutId() {
            return R.layout.book_store_style_63_scroll_layout;
        }

        public BookCommentUpScrollView(Context paramContext) {
            super(paramContext);

            // Marquee runs only on views the strip reports as shown; null entries and views whose
            // tag is not a MarqueeTextHolder are skipped.
            setScrollListener(new ScrollListener() {

                @Override
                public void onViewsShown(View... views) {
                    for (int i = 0; i < views.length; i++) {
                        View view = views[i];

                        if (view == null)
                            continue;

                        if (view.getTag() instanceof MarqueeTextHolder)
                            ((MarqueeTextHolder) view.getTag()).startMarquee();
                    }
                }

                @Override
                public void onViewsHidden(View... views) {
                    for (int i = 0; i < views.length; i++) {
                        View view = views[i];

                        if (view == null)
                            continue;

                        if (view.getTag() instanceof MarqueeTextHolder)
                            ((MarqueeTextHolder) view.getTag()).stopMarquee();
                    }
                }
            });
        }

        private void bindItem(MarqueeTextHolder marqueeTextHolder, ProtocolData.PortalItem_Style63_Item item) {
            marqueeTextHolder.bindTitle(item);
        }

        @Override
        public void bindItemView(ProtocolData.PortalItem_Style63_Item item, View view) {
            MarqueeTextHolder marqueeTextHolder;

            // The holder is cached in the view's tag, so a reused item view keeps the same holder
            // and click listener and only its text and link change.
            if (view.getTag() instanceof MarqueeTextHolder) {
                marqueeTextHolder = (MarqueeTextHolder) view.getTag();
            } else {
                marqueeTextHolder = new MarqueeTextHolder();
                marqueeTextHolder.initView(view);
                view.setTag(marqueeTextHolder);
            }

            // 绑定数据至view
            bindItem(marqueeTextHolder, item);
            final MarqueeTextHolder holder = marqueeTextHolder;
            // bindTitle already set MARQUEE, so a bare startMarquee would return at its guard;
            // stopping first clears the ellipsize so the start 50ms later applies the marquee
            // again after the view has been laid out.
            if(needsInit){
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.stopMarquee();
                        holder.startMarquee();
                    }
                }, 50);
                needsInit = false;
            }
        }

        public void setItemData(FormChildItem itemData) {
            form = itemData.form;
            // As in getView, the first child is required; if it is not a Style63 item, setData is
            // not called and the strip keeps its earlier items.
            Object object = itemData.children.get(0);
            if (object instanceof ProtocolData.PortalItem_Style63) {
                ProtocolData.PortalItem_Style63 data = (ProtocolData.PortalItem_Style63) object;
                setData(data.items, 0);
            }
        }

        /**
         * Holds one title view and its click handling; its link travels in the title view's tag
         * because the root view's tag holds the holder itself.
         */
        static class MarqueeTextHolder {
            private View rootView;
            private TextView titleView;

            public void initView(View view) {

                rootView = view;

                titleView = (TextView) view.findViewById(R.id.book_comment);
                // setFlags replaces the paint's whole flag set with the underline flag alone.
                titleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                // The listener is a field initialised when the holder is created, so it is already
                // non-null here and reads whichever link was bound last.
                rootView.setOnClickListener(clickListener);
            }

            /**
             * 启动跑马灯
             */
            public void startMarquee() {
                // The guard makes repeated calls cheap; single-line mode and the selected state
                // are what let a TextView run a MARQUEE ellipsize.
                if (titleView.getEllipsize() != TextUtils.TruncateAt.MARQUEE) {

                    titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    titleView.setSingleLine(true);
                    titleView.setSelected(true);
                    titleView.setFocusable(true);
                    titleView.setFocusableInTouchMode(true);
                    titleView.postInvalidate();
                }
            }

            /**
             * 停止跑马灯
             */
            public void stopMarquee() {
                // Clearing the ellipsize stops the scrolling and lets the next startMarquee pass
                // its guard.
                if (titleView.getEllipsize() != null) {
                    titleView.setEllipsize(null);
                }
            }

            /**
             * 填充栏目数据
             *
             * @param item 栏目数据
             */
            public void bindTitle(ProtocolData.PortalItem_Style63_Item item) {
                // 显示数据至控件
                titleView.setText(item.title);
                // Sets the marquee right away, so a startMarquee straight after binding returns
                // without doing anything.
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSingleLine(true);
                titleView.setSelected(true);
                titleView.setFocusable(true);
                titleView.setFocusableInTouchMode(true);
                titleView.postInvalidate();

                // 保存链接
                titleView.setTag(item.link);
            }

            private View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Only a String tag starts resolution; the analytics call at the end runs on
                    // every click either way.
                    if (titleView.getTag() instanceof String) {
                        NdActionDispatcher.startReadByte((String) titleView.getTag(), new ReadBtyeNdAction.ByteCallback() {
                            @Override
                            public boolean a(int i, NdAction.ActionData entity) {
                                if (entity != null) {
                                    String linkUrl = entity.getRawUrl();
                                    // Links that begin with the readbyte action open the style
                                    // activity class AppUtils picks for that URL, passing the URL
                                    // as code_visit_url and starting it as a new task.
                                    if (linkUrl.indexOf("ndaction:readbyte") == 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("code_visit_url", linkUrl);
                                        Class<? extends Activity> clz = AppUtils.getStyleActivityClass(linkUrl);
                                        AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(
                                                (Activity) rootView.getContext(), clz, bundle,
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }// 其他类型点击跳转
                                    else {
                                        int start = linkUrl.lastIndexOf("") + 4;
                                        String code = linkUrl.substring(start, linkUrl.lastIndexOf("&"));
                                        // type stays -1 whenever the restype parse below throws,
                                        // e.g. when no ")" follows.
                                        int type = -1;
                                        try {
                                            // The value runs from just after "restype=" up to the
                                            // first ")", so "restype=3)" yields 3.
                                            int i_start = linkUrl.indexOf("restype=") + 8;
                                            int i_end = linkUrl.indexOf(")");
                                            type = Integer.valueOf(linkUrl.substring(i_start,i_end));
                                        } catch (Throwable e) {
                                        }
                                        // With a non-empty code, StyleActivity is opened with a
                                        // read action built from type and code, and
                                        // PARAM_MODEL_CODE set to 1.
                                        if(!TextUtils.isEmpty(code)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("code_visit_url",AppUtils.buildNdactionRead(type,code));
                                            bundle.putInt("PARAM_MODEL_CODE", 1);
                                            Intent intent = new Intent(rootView.getContext(),StyleActivity.class);
                                            intent.putExtras(bundle);
                                            rootView.getContext().startActivity(intent);
                                        }
                                    }
                                }
                                return false;
                            }
                        });
                    }
                    // Tracking runs after dispatch is started and does not wait for the callback.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

        }
    }
}
