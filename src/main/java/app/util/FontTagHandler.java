/*
 * Turns custom fontc tags in Html input into spans. On each tag callback handleTag copies the
 * parser's current attributes into a shared map. An opening fontc clears the map and records the
 * start offset, and the closing fontc records the end offset and applies size, click, color and
 * line-through spans over that range. Clicks go to the ClickListener with the tag's id.
 */
package app.util;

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
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class FontTagHandler implements Html.TagHandler {
	protected ClickListener listener;

	public FontTagHandler() {
	}

	public FontTagHandler(ClickListener listener) {
		this.listener = listener;
	}

	protected final String sizeKey = "size";
	protected final String colorKey = "color";
	protected final String decorationKey = "text-decoration";
	protected final String idKey = "id";
	protected final String clickableKey = "clickable";
	protected final String lineThroughValue = "line-through";
	/**
	 * Cleared at each opening fontc tag; otherwise entries are only added or overwritten.
	 */
	final HashMap<String, String> attributes = new HashMap<>();

	/**
	 * Reads the current element's attributes through the parser's private fields theNewElement,
	 * theAtts, data and length, using the SAX AttributesImpl layout of five strings per attribute:
	 * local name at offset 1, value at offset 4. For the second attribute (i = 1) the name is
	 * data[6] and the value is data[9]. Any reflection failure is swallowed and leaves the map as
	 * it was.
	 */
	private void extractAttributes(XMLReader reader) {
		try {
			Field elementField = reader.getClass().getDeclaredField("theNewElement");
			elementField.setAccessible(true);
			Object element = elementField.get(reader);
			Field attsField = element.getClass().getDeclaredField("theAtts");
			attsField.setAccessible(true);
			Object atts = attsField.get(element);
			Field dataField = atts.getClass().getDeclaredField("data");
			dataField.setAccessible(true);
			String[] data = (String[]) dataField.get(atts);
			Field lengthField = atts.getClass().getDeclaredField("length");
			lengthField.setAccessible(true);
			int len = (Integer) lengthField.get(atts);
			for (int i = 0; i < len; i++) {
				attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * One start/end pair is shared by all tags, so a fontc opened inside another replaces the
	 * outer start.
	 */
	protected int startIndex = 0;
	protected int endIndex = 0;

	public void endTag(String tag, Editable output, final XMLReader xmlReader) {
		// The closing tag fires after its text was appended, so if output was "ab" at the opening
		// (start 2) and "cde" followed, the spans cover [2, 5).
		endIndex = output.length();
		this.applySpans(output);
	}

	public void applySpans(Editable output) {
		final String color = attributes.get(colorKey);
		String size = attributes.get(sizeKey);
		String decoration = attributes.get(decorationKey);
		// With clickable set, line-through is drawn as a strike by the clickable span.
		boolean underline = decoration != null && lineThroughValue.equals(decoration);
		final String clickable = attributes.get(clickableKey);
		final String id = attributes.get(idKey);
		if (!TextUtils.isEmpty(size)) {
			// The size is read as whole sp units through NetworkChecker.applyDimension; a
			// non-numeric value throws NumberFormatException out of handleTag.
			output.setSpan(new AbsoluteSizeSpan((int) NetworkChecker.applyDimension(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(size))), startIndex, endIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Clickable takes precedence over color and decoration; it needs a listener, and a color,
		// if set, is parsed when drawn.
		if (!TextUtils.isEmpty(clickable)) {
			final boolean finalUnderline = underline;
			output.setSpan(new ClickableSpan() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View widget) {
					// A missing or empty id is reported as 0; id="3" reaches the listener as 3.
					listener.onClick(widget, Integer.parseInt(TextUtils.isEmpty(id) ? "0" : id));
					SensorsDataAutoTrackHelper.trackViewOnClick(widget);
				}

				@Override
				public void updateDrawState(@NonNull TextPaint p) {
					super.updateDrawState(p);
					if (!TextUtils.isEmpty(color)) {
						p.setColor(Color.parseColor(color));
					}
					// Drops the link underline that the base ClickableSpan turns on, and shows
					// line-through only when the decoration asked for it.
					p.setUnderlineText(false);
					p.setStrikeThruText(finalUnderline);
					p.clearShadowLayer();
				}
			}, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (!TextUtils.isEmpty(color)) {
			output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Only text without clickable needs its own StrikethroughSpan.
		if (underline && TextUtils.isEmpty(clickable)) {
			output.setSpan(new StrikethroughSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public void startTag(String tag, Editable output, final XMLReader xmlReader) {
		startIndex = output.length();
	}


	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (opening && tag.equalsIgnoreCase("fontc")) {
			attributes.clear();
		}
		// Runs for every tag callback, not only fontc, so attributes of tags between an opening
		// and closing fontc are merged into the map and can change what the closing tag applies.
		extractAttributes(xmlReader);

		if (tag.equalsIgnoreCase("fontc")) {
			if (opening) {
				startTag(tag, output, xmlReader);
			} else {
				endTag(tag, output, xmlReader);
			}
		}
	}

	public interface ClickListener {
		void onClick(View view, int id);
	}
}
