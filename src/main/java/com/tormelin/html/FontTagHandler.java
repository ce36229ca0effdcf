/*
 * Turns custom fontc tags met during Android Html parsing into spans on the output text. When a
 * fontc tag opens, handleTag clears the shared attributes map and records the start offset. On
 * every tag it copies the current element's attributes into that map by reflection. When the fontc
 * tag closes, it records the end offset and applySpans reads the map to set size, color, click and
 * strike-through spans over that range. Because attributes are read for every tag, values from
 * tags nested inside a fontc are merged into the same map, with later names overwriting earlier
 * ones.
 */
package com.tormelin.html;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.mainutil.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class FontTagHandler implements Html.TagHandler, ContentFormatter.TagCallback {
    protected final String sizeKey = "size";
    protected final String colorKey = "color";
    protected final String textDecorationKey = "text-decoration";
    protected final String idKey = "id";// 可点击的id
    protected final String clickableKey = "clickable";// 可点击的标记
    /**
     * Not a key: it is compared against the value of text-decoration, and only this exact,
     * case-sensitive string turns strike-through on.
     */
    protected final String lineThroughKey = "line-through";// 横线
    /**
     * Shared between parsing and applySpans; it holds the latest value for each attribute name
     * seen since the last fontc opening.
     */
    final HashMap<String, String> attributes = new HashMap<>();
    protected SpanClickListener clickListener;
    /**
     * Character offsets into the output: handleOpenTag and handleCloseTag set them, and a subclass
     * may replace them before applySpans runs.
     */
    protected int spanStart = 0;
    protected int spanEnd = 0;

    /**
     * Reads the parser's current element through private fields; any reflection failure is
     * swallowed and leaves the map as it was.
     */
    private void parseAttributes(XMLReader xmlReader) {
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object attributes = attsField.get(element);
            Field dataField = attributes.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(attributes);
            Field lengthField = attributes.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(attributes);

            // Each attribute takes five consecutive entries of data, with entry 1 used as the key
            // and entry 4 as the value, so for i = 1 the pair is data[6] and data[9].
            for (int i = 0; i < len; i++)
                // 这里获取的是属性对应的值
                this.attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
        } catch (Exception e) {
        }
    }

    public void handleCloseTag(String tag, Editable output, XMLReader xmlReader) {
        // 记录 span末端
        spanEnd = output.length();
        applySpans(output);
    }

    public void applySpans(Editable output) {
        final String color = attributes.get(colorKey);
        String size = attributes.get(sizeKey);
        String decoration = attributes.get(textDecorationKey);
        boolean lineThrough = false;
        if (decoration != null && lineThroughKey.equals(decoration)) {
            lineThrough = true;
        }
        final String clickable = attributes.get(clickableKey);
        final String idValue = attributes.get(idKey);

        // Size must parse as a whole number, or parseInt throws; the number is scaled by
        // AppUtils.applyDimension with unit code 2 before it becomes an absolute size.
        if (!TextUtils.isEmpty(size)) {
            output.setSpan(new AbsoluteSizeSpan((int) AppUtils.applyDimension(2, Integer.parseInt(size))), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A clickable range paints its own color and strike-through in updateDrawState, so the
        // separate color and strike-through spans below are only added when clickable is absent.
        if (!TextUtils.isEmpty(clickable)) {
            // 超链接
            final boolean underline = lineThrough;
            output.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    if (clickListener != null) {
                        // A missing or empty id is reported as 0; a non-numeric id makes parseInt
                        // throw at click time.
                        clickListener.onSpanClick(widget, Integer.parseInt(TextUtils.isEmpty(idValue) ? "0" : idValue));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // The color, if set, is parsed on every draw, so it must be a string
                    // Color.parseColor accepts.
                    if (!TextUtils.isEmpty(color)) {
                        ds.setColor(Color.parseColor(color));
                    }
                    // The link underline is always removed; strike-through follows text-decoration
                    // instead.
                    ds.setUnderlineText(false);
                    ds.setStrikeThruText(underline);
                    ds.clearShadowLayer();
                }
            }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (!TextUtils.isEmpty(color)) {
            output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (lineThrough && TextUtils.isEmpty(clickable)) {
            output.setSpan(new StrikethroughSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void handleOpenTag(String tag, Editable output, XMLReader xmlReader) {
        spanStart = output.length();
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Clearing only on a fontc opening keeps the attributes of the whole element, nested tags
        // included, until its close applies them.
        if (opening && tag.equalsIgnoreCase("fontc")) {
            attributes.clear();
        }
        parseAttributes(xmlReader);
        // Other tags are only read for attributes; only fontc moves the offsets or adds spans.
        if (tag.equalsIgnoreCase("fontc")) {
            if (opening) {
                handleOpenTag(tag, output, xmlReader);
            } else {
                handleCloseTag(tag, output, xmlReader);
            }
        }
    }

    public interface SpanClickListener {
        void onSpanClick(View view, int id);
    }

    public FontTagHandler() {
    }

    /**
     * Without a listener, a click on a clickable range only reaches the tracking call.
     */
    public FontTagHandler(SpanClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
