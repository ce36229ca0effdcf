/*
 * Static helpers for Android views, grouped around link text, HTML images and SeekBar tweaks. For
 * link text, HTML is preprocessed and parsed, emails and URLs are found by regex, and every
 * URLSpan is swapped for a SimpleUrlSpan with optional color and underline; the setLinkText family
 * puts that result into a TextView with LinkMovementMethod. HTML images become RaisedImageSpans
 * built from bitmaps fetched through an IDrawablePullover, numbers are highlighted by regex, and
 * several View and SeekBar helpers reach private framework fields by reflection. The only shared
 * state is the cached drawn flag, filled lazily by getDrawnFlag and read by markViewDrawn.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.ViewPage;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.chat.ChatPatterns;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.html.FontTagHandler;
import com.tormelin.html.HtmlPreprocessor;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.personal.SimpleUrlSpan;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewHelper {

	/**
	 * Cache for the flag read by reflection; 0 means not read yet or the read failed, so
	 * getDrawnFlag tries again on the next call.
	 */
	private static int drawnFlag = 0;
	
	/**
	 * One regex hit found by collectMatches: the matched text, its half-open [start, end) range in
	 * the parsed text, and which kind of link it becomes.
	 */
	public static class LinkMatch {
		String text;
        int start;
        int end;
        int type; // 0=URL, 1=Email, 2=Phone
	}
	
	public static void setLinkText(Context context, TextView textView, String html) {
        setLinkText(context, textView, html, null);
    }
	
	/**
	 * Does nothing for a null context or view or for empty HTML; otherwise builds with link color
	 * 0, so no color span, and with clicks enabled. LinkMovementMethod is what lets the spans
	 * receive taps.
	 */
	public static void setLinkText(Context context, TextView textView, String html, SimpleUrlSpan.OnUrlClickListener clickListener) {
		if (context == null || textView == null || TextUtils.isEmpty(html))
			return;
		
		CharSequence text = buildLinkText(context, html, clickListener);
		textView.setText(text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public static void setLinkText(Context context, TextView textView, String html, SimpleUrlSpan.OnUrlClickListener clickListener, int linkColor) {
		setLinkTextWithOptions(context, textView, html, clickListener, linkColor, true);
	}
	
	/**
	 * Like setLinkText, but the caller chooses the link color and whether spans are clickable and
	 * underlined; the movement method is installed in both cases.
	 */
	public static void setLinkTextWithOptions(Context context, TextView textView, String html, 
			SimpleUrlSpan.OnUrlClickListener clickListener, int linkColor, boolean enableClick) {
		if (context == null || textView == null || TextUtils.isEmpty(html))
			return;
		
		CharSequence text = buildLinkTextFull(context, html, clickListener, linkColor, enableClick);
		textView.setText(text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public static void setBlueLinkText(Context context, TextView textView, String html, SimpleUrlSpan.OnUrlClickListener clickListener) {
		setBlueLinkText(context, textView, html, clickListener, 1);
	}
	
	/**
	 * Colors links with a fixed blue and hands off to setLinkTextWithColor; the shorter overload
	 * passes clickMode 1, which makes the links clickable.
	 */
	public static void setBlueLinkText(Context context, TextView textView, String html,
			SimpleUrlSpan.OnUrlClickListener clickListener, int clickMode) {
		int blueColor = Color.parseColor("#3399ff");
		setLinkTextWithColor(context, textView, html, clickListener, clickMode, blueColor);
	}
	
	/**
	 * Builds the link text, then runs it through Smileyhelper so smiley spans sit on top of the
	 * link spans before display. With clickMode 0 or less no movement method is set, so links are
	 * shown but taps do nothing.
	 */
	public static void setLinkTextWithColor(Context context, TextView textView, String html,
			SimpleUrlSpan.OnUrlClickListener clickListener, int clickMode, int linkColor) {
		if (context == null || textView == null || TextUtils.isEmpty(html))
			return;
		
		SpannableStringBuilder linkText = buildLinkText(context, html, clickListener, linkColor);
		
		textView.setText(Smileyhelper.getInstance().spanSmileys(linkText));
		
		// 大于0时链接可点击
		if (clickMode > 0)
			textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Returns an empty string, not null, for empty input; bgColor goes verbatim into the style
	 * attribute, e.g. '#fff' gives <div style='background:#fff'>...</div>.
	 */
	public static String wrapHtmlDiv(String html, String bgColor) {
		StringBuilder sb = new StringBuilder();
		
		if (!TextUtils.isEmpty(html)) {
			sb.append("<div style='background:" + bgColor + "'>");
			sb.append(html);
			sb.append("</div>");
		}
		
		return sb.toString();
	}
	
	/**
	 * Loops over the original child count and always takes index 0, because each removal shifts
	 * the remaining children down. Each child keeps its own LayoutParams so it lays out the same
	 * in the new parent. Null arguments are ignored.
	 */
	public static void moveChildren(FrameLayout destination, FrameLayout source) {
		if (destination == null || source == null)
            return;
		
        int childCount = source.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                // 移除后其余子View前移，始终取第一个
                View child = source.getChildAt(0);
                if (child != null) {
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    source.removeView(child);
                    destination.addView(child, layoutParams);
                }
            }
        }
    }
	
	private static void collectMatches(
            List<LinkMatch> matches,
            Pattern pattern,
            SpannableStringBuilder ssb,
            int type
    ) {
        Matcher matcher = pattern.matcher(ssb);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            boolean overlaps = false;
            for (LinkMatch m : matches) {
                if (!(m.end <= start || m.start >= end)) {
                    overlaps = true;
                    break;
                }
            }
            if (!overlaps) {
                LinkMatch lm = new LinkMatch();
                lm.start = start;
                lm.end = end;
                lm.text = matcher.group();
                lm.type = type;
                matches.add(lm);
            }
        }
    }
	
	/**
	 * 将光标移动到EditText的末尾
	 */
	public static void moveCursorToEnd(EditText editText) {
		if (editText == null) {
			return;
		}
		Editable text = editText.getText();
		// Selection needs a Spannable, and empty text has nowhere to move, so both cases are
		// skipped.
		if (text != null && !TextUtils.isEmpty(text) && text instanceof Spannable) {
			Selection.setSelection((Spannable) text, text.length());
		}
	}
	
	public static void refreshProgressBar(final ProgressBar seekBar) {
		if (seekBar == null) {
			return;
		}
		try {
            seekBar.getProgress();
            Method method = ProgressBar.class.getDeclaredMethod("refreshProgress", int.class, int.class, boolean.class);
            if (method != null) {
                method.setAccessible(true);
            }
        } catch (Exception e) {
        }
	}

	/**
	 * Reads View's private DRAWN constant once and caches it. A read that returns 0 falls back to
	 * 32, while a thrown exception leaves the cache at 0, so this call returns 0 and the next call
	 * looks the field up again.
	 */
	private static int getDrawnFlag() {
        if (drawnFlag == 0) {
            try {
				Field field = View.class.getDeclaredField("DRAWN");
                if (field == null) {
                    return 0;
                }
                field.setAccessible(true);
                drawnFlag = field.getInt(null);
                if (drawnFlag == 0) {
                    drawnFlag = 32;
                }
			} catch (Exception ignored) {
            }
        }
        return drawnFlag;
    }
	
	/**
	 * Same as the scaled variant with maxWidth 0, which turns scaling off so images keep their
	 * intrinsic size.
	 */
	public static SpannableStringBuilder buildHtmlSpannable(Context context, String html, IDrawablePullover pullover) {
        return buildHtmlSpannableScaled(context, html, pullover, 0);
    }
	
	/**
	 * Returns null for empty HTML. Newlines become <br/> first because Html.fromHtml treats them
	 * as plain whitespace. For each ImageSpan from the parse, a RaisedImageSpan is set over the
	 * same range with a bitmap fetched by the span's source through pullover, so pullover must be
	 * non-null whenever the HTML has images; the original ImageSpan is not removed from the
	 * builder.
	 */
	public static SpannableStringBuilder buildHtmlSpannableScaled(Context context, String html,
                                                                  IDrawablePullover pullover,
                                                                  int maxWidth) {
		if (TextUtils.isEmpty(html))
            return null;
		
		String adhtmlStr = html.replaceAll("\n", "<br/>");
		Spanned spanned = Html.fromHtml(adhtmlStr);

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanned);

		// Spans are read from the parsed Spanned and their offsets applied to the builder; both
		// hold the same text, so the offsets line up.
		ImageSpan[] imgSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);

		int sourceStart;
		int sourceEnd;

		for (ImageSpan imgSpan : imgSpans) {
			sourceStart = spanned.getSpanStart(imgSpan);
			sourceEnd = spanned.getSpanEnd(imgSpan);

			Bitmap bitmap = pullover.pullDrawabeSync(context, imgSpan.getSource());
            Drawable drawable = (bitmap != null) ? new BitmapDrawable(bitmap) : null;
            if (drawable != null) {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Only images wider than maxWidth are scaled, keeping the aspect ratio: 800x600
                // with maxWidth 400 becomes 400x300. Height is computed before width is
                // overwritten because it needs the old width.
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.setBounds(0, 0, width, height);
            }
			
			RaisedImageSpan imageSpan = new RaisedImageSpan(drawable, 1);
			stringBuilder.setSpan(imageSpan, sourceStart, sourceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return stringBuilder;
	}
	
	/**
	 * 获取SpannableString，高亮显示CharSequence内含的所有数字字符串
	 */
	public static SpannableString getHighlightedText(Context context, CharSequence msg) {
		// The default color comes from the app-wide context, so the context argument only serves
		// the null check in highlightNumbers.
		return getHighlightedText(context, msg, ApplicationInit.appContext.getResources().getColor(R.color.uniform_text_5));
	}
	
	/**
	 * 获取SpannableString，高亮显示CharSequence内含的所有数字字符串
	 */
	public static SpannableString getHighlightedText(Context context, CharSequence msg, int highlightColor) {
		return highlightNumbers(context, msg, highlightColor, false);
	}
	
	/**
	 * Returns null for a null context or empty text. Each match of an optional minus sign plus
	 * digits gets its own color span, so 'Pay 30 or -5' colors '30' and '-5'. With withSpace true
	 * the number needs whitespace on both sides and the spaces are colored too: ' 12 ' in 'a 12 b'
	 * matches, but a number at the very start or end does not.
	 */
	public static SpannableString highlightNumbers(Context context, CharSequence msg, int highlightColor, boolean withSpace) {
		if (context == null || TextUtils.isEmpty(msg))
			return null;
				
		SpannableString ss = new SpannableString(msg);
		
        String spaceStr = withSpace ? "\\s+" : "";
        String regex = spaceStr + "-?\\d+" + spaceStr;

        Matcher m = Pattern.compile(regex).matcher(msg);

        while (m.find())
        	ss.setSpan(new ForegroundColorSpan(highlightColor), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return ss;
	}
	
	public static SpannableString highlightNumbers(Context context, CharSequence msg, boolean withSpace) {
		return highlightNumbers(context, msg, ApplicationInit.appContext.getResources().getColor(R.color.uniform_text_5), withSpace);
	}
	
	/**
	 * ORs the cached drawn flag into View's private mPrivateFlags and then invalidates. If
	 * getDrawnFlag returns 0, the OR leaves the flags unchanged; reflection failures are only
	 * logged.
	 */
	public static void markViewDrawn(View view) {
        if (view == null) {
            return;
        }
        try {
            Field field = View.class.getDeclaredField("mPrivateFlags");
            if (field == null)
                return;
            field.setAccessible(true);
            int encode = field.getInt(view) | getDrawnFlag();
            field.setInt(view, encode);
            view.invalidate();
        } catch (Exception e) {
            Logger.d(e);
        }
    }
	
    /**
     * Installs a touch listener that calls refreshProgressBar when a touch lands within half the
     * thumb drawable's width of either edge. Returning false lets the SeekBar still handle the
     * event. Example: width 300 and radius 12 trigger it for x below 12 or above 288.
     */
    public static void refreshSeekBarOnTouch(final SeekBar sb, final SeekBar.OnSeekBarChangeListener l) {
		if (sb != null) {
			sb.setOnTouchListener(new View.OnTouchListener() {
                // Half the width of the thumb resource (a right shift by one), computed once per
                // listener.
                private int thumbRadius = BitmapUtils.getResourceSize(R.drawable.thumb).width >> 1;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int width = sb.getWidth();
                    if (x < thumbRadius || x > width - thumbRadius) {
						ViewHelper.refreshProgressBar(sb);
					}
					return false;
                }
            });
		}
	}
    
    /**
     * Returns null for empty input and leaves HTML that already mentions line-height untouched;
     * otherwise wraps it in a span, e.g. lineheight 20 gives style='line-height:20px;
     * vertical-align:middle;'.
     */
    public static String wrapLineHeight(String html, int lineheight) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        if (!html.contains("line-height")) {
            html = String.format("<span style='line-height:%dpx; vertical-align:middle;' display:inline-block>", lineheight) + html + "</span>";
        }
        return html;
    }

    public static void setImageBitmap(final ImageView view, final Bitmap bitmap) {
        setImageBitmap(view, bitmap, null);
    }

    /**
     * Null bitmaps are ignored, but view itself must be non-null. When the view is attached and
     * the caller is off the main thread, the update and the callback are posted to the UI thread;
     * otherwise both run right away on the calling thread. Exceptions from setImageBitmap are
     * printed and the callback still fires.
     */
    public static void setImageBitmap(final ImageView view, final Bitmap bitmap, final ViewPage.Callback callback) {
        if (bitmap == null) {
            return;
        }

        if (view.isAttachedToWindow() && Looper.getMainLooper() != Looper.myLooper()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onReady();
                    }
                }
            });
        } else {
            try {
                view.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onReady();
            }
        }
    }

    /**
     * Writes ProgressBar's private height limit through AppUtils; styleSeekBar sets min and max to
     * the same value so the track height is fixed.
     */
    public static void setMaxHeight(SeekBar seekBar, int height) {
		AppUtils.setProgressBarField(seekBar, "mMaxHeight", height);
	}
	
	public static void setMinHeight(SeekBar seekBar, int height) {
		AppUtils.setProgressBarField(seekBar, "mMinHeight", height);
	}

	/**
	 * Padding is captured first and reapplied after the drawables and heights change, so the
	 * caller's padding is what remains. A usable background takes the current progress drawable's
	 * bounds so it fills the same area before the next layout. A thumbResid of 0 or less keeps the
	 * current thumb. The bar is then laid out and redrawn.
	 */
	public static void styleSeekBar(SeekBar seekBar, Drawable background, int thumbResid) {
		if (seekBar != null) {
			Rect padding = new Rect(seekBar.getPaddingLeft(), seekBar.getPaddingTop(), seekBar.getPaddingRight(),
					seekBar.getPaddingBottom());

			if (!BitmapUtils.isDrawableNullOrRecycled(background)) {
				Rect progressBounds = seekBar.getProgressDrawable().getBounds();
				background.setBounds(progressBounds.left, progressBounds.top, progressBounds.right, progressBounds.bottom);
				seekBar.setProgressDrawable(background);
			}

			if (thumbResid > 0) {
				Drawable thumb = ApplicationInit.appContext.getResources().getDrawable(thumbResid);
				thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
				seekBar.setThumb(thumb);
				seekBar.setThumbOffset((int) ApplicationInit.appContext.getResources().getDimension(R.dimen.seekbar_thumb_offset));
			}

			int height = (int) ApplicationInit.appContext.getResources().getDimension(R.dimen.seekbar_height);
			setMinHeight(seekBar, height);
			setMaxHeight(seekBar, height);
			seekBar.setPadding(padding.left, padding.top, padding.right, padding.bottom);
			ViewHelper.refreshProgressBar(seekBar);

			seekBar.requestLayout();
			seekBar.invalidate();
		}
	}
	
	/**
	 * 是否允许拖动SeekBar
	 */
	public static void setUserSeekable(AbsSeekBar sb, boolean userSeekable) {
		// Writes AbsSeekBar's private mIsUserSeekable by reflection; if the field cannot be found
		// or set, the exception is swallowed and the call has no effect.
		if (sb == null)
			return;
		
		try {
			Field field = AbsSeekBar.class.getDeclaredField("mIsUserSeekable");
			if (field == null)
				return;
			
			field.setAccessible(true);
			field.setBoolean(sb, userSeekable);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Convenience overloads: the listener defaults to null, and the link color defaults to 0,
	 * which means no color span.
	 */
	public static SpannableStringBuilder buildLinkText(Context context, String html) {
		return buildLinkText(context, html, null);
	}
	
	public static SpannableStringBuilder buildLinkText(Context context, String html, SimpleUrlSpan.OnUrlClickListener clickListener) {
		return buildLinkText(context, html, clickListener, 0);
	}
	
	public static SpannableStringBuilder buildLinkText(Context context, String html, SimpleUrlSpan.OnUrlClickListener clickListener, int linkColor) {
		return buildLinkTextFull(context, html, clickListener, linkColor, true);
	}
	
	/**
	 * Preprocesses before the empty check, so HTML that preprocessing empties also yields null.
	 * Two builders are made from the parse: spannable is where regex matches are added and spans
	 * are looked up, and stringBuilder is what gets returned. Both start with the same span
	 * objects from the parse, so removeSpan on stringBuilder drops the HTML's own URLSpans, while
	 * the regex URLSpans exist only in spannable and are never returned.
	 */
	public static SpannableStringBuilder buildLinkTextFull(Context context, String html, SimpleUrlSpan.OnUrlClickListener clickListener,
			int linkColor, boolean enableClick) {
		html = HtmlPreprocessor.preprocess(html);
		if (context == null || TextUtils.isEmpty(html))
			return null;
		
        Html.TagHandler tagHandler = new FontTagHandler();
        Spanned spanHTML = Html.fromHtml(html, null, tagHandler);
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanHTML);

		// 处理邮箱
        SpannableStringBuilder spannable = new SpannableStringBuilder(spanHTML);
        List<LinkMatch> matches = new ArrayList<>();

        // 用系统 Patterns 自动高亮邮箱
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Emails run first so their ranges take priority over URL hits inside them.
        collectMatches(matches, emailPattern, spannable, 1); // type=1: email
        
        // 处理网址
        Pattern urlPattern = ChatPatterns.URL_PATTERN;
        collectMatches(matches, urlPattern, spannable, 0);

		// 为 matches 设置 span
        for (LinkMatch match : matches) {
            String url = match.text;
            if (match.type == 1) // email
                url = "mailto:" + match.text;
            else if (match.type == 2) // phone
                url = "tel:" + match.text;
            URLSpan span = new URLSpan(url);
            spannable.setSpan(span, match.start, match.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 替换原有 URLSpan 为自定义 span
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            SimpleUrlSpan simpleSpan = new SimpleUrlSpan(context, span.getURL(), enableClick);
            simpleSpan.setPosition(start, end);
            simpleSpan.setOnUrlClickListener(clickListener);
            stringBuilder.removeSpan(span);
            stringBuilder.setSpan(simpleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            // A linkColor of 0 keeps the TextView's default color, so fully transparent cannot be
            // requested; the underline is added only when links are clickable.
            if (linkColor != 0)
            	stringBuilder.setSpan(new ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            if (enableClick)
            	stringBuilder.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }   
        
        return stringBuilder;
	}
	
	// 直接设置已构建好的SpannableStringBuilder
	public static void setSpannableLinkText(Context context, TextView textView, SpannableStringBuilder text) {
		if (context == null || textView == null || TextUtils.isEmpty(text))
			return;
		
		textView.setText(text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
