/*
 * Shows a newest-chapter block: a title, the chapter content, and an optional time. It reads them
 * from the first child of a FormChildItem, taken as a ProtocolData.PortalItem_Style49. getView
 * inflates the layout once for each new row and keeps the views in a NewestChapterHolder tag. The
 * last bound item and view are tracked in fields of the creator, not of the holder. So the skip in
 * bindNewestChapter only applies when the same item is bound into the same view twice in a row.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

import java.util.ArrayList;

/**
 * 
 * 最新章节的内容
 * 
 */
public class NewestChapterCreator extends BaseItemCreator<FormChildItem> {

    public static final String TAG = "com.tormelin.zone.adapter.creator.k0";
    private static final boolean DEBUG4 = false;

    private FormChildItem boundItem;
    /**
     * This field is paired with boundItem. Together they identify the last item and view
     * combination that was filled.
     */
    private View boundView;

    @Override
    public View getView(Context context, IDrawablePullover drawablePullover, FormChildItem item, View convertView, ViewGroup parent) {

        NewestChapterHolder holder = null;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_style_form_49, null);

            holder = new NewestChapterHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.see_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.newestChapterView = (TextView) convertView.findViewById(R.id.newest_chapter);
            holder.newestChapterLayout = (LinearLayout) convertView.findViewById(R.id.ll_newest_chapter);

            convertView.setTag(holder);
        } else {
            holder = (NewestChapterHolder) convertView.getTag();
        }

        bindNewestChapter(holder, item, drawablePullover, context, convertView);

        return convertView;
    }

    /**
     * 
     * 绑定最新章节区数据
     * 
     */
    protected void bindNewestChapter(NewestChapterHolder holder, FormChildItem item, IDrawablePullover drawablePullover, Context context, View convertView) {
        // This skips the bind when the same item object was the last one bound by this creator, into the same view.
        if (boundItem == item && boundView == convertView)
            return;

        // These fields are updated before the data checks below. If the data check returns early,
        // the next call with the same item and view is skipped as well.
        boundItem = item;
        boundView = convertView;

        ArrayList children = (ArrayList) item.children;

        // A null list or a null first child leaves the views with whatever they showed before. An
        // empty list throws on get(0) instead.
        if (children == null || children.get(0) == null)
            return;

        ProtocolData.PortalItem_Style49 style = (ProtocolData.PortalItem_Style49) (children.get(0));

        holder.titleView.setText(style.title);
        holder.newestChapterView.setText(style.content);

        if (TextUtils.isEmpty(style.subContent)) {
            // INVISIBLE, not GONE, keeps the time view's space in the layout.
            holder.timeView.setVisibility(View.INVISIBLE);
        } else {
            holder.timeView.setText(style.subContent);
            holder.timeView.setVisibility(View.VISIBLE);

            // The raw subContent is shown first. setTime replaces it only when formatting gives a
            // non-empty string, so the raw text stays if the format fails.
            holder.setTime(style.subContent);
        }

        // The title and the chapter area get separate click bindings, with titleUrl and contentUrl
        // as their labels.
        StyleClickBinder.bindItemClickWithLabel(holder.titleView, boundItem, style, style.titleUrl);
        StyleClickBinder.bindItemClickWithLabel(holder.newestChapterLayout, boundItem, style, style.contentUrl);
    }

    public class NewestChapterHolder implements ViewHolder {
        public TextView titleView;
        public TextView newestChapterView;
        public TextView timeView;
        public LinearLayout newestChapterLayout;

        /**
         * This formats the time with both option flags set. Empty output leaves the current text
         * unchanged.
         */
        public void setTime(String time) {
            time = AppUtils.formatDateWithOptions(time, true, true);
            if (!TextUtils.isEmpty(time)) {
                timeView.setText(time);
            }
        }
    }
}
