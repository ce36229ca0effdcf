package com.tormelin.ui.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Styles every number that a regex finds in the text, or only the index-th match.
 */
public class SpannableUtil {
	
	/**
	 * 返回一个添加了指定样式（如加删除线）的文本对象
	 * @param originalText 原始文本
	 * @return 样式后的文本
	 */
	public static SpannableString applyStrikethrough(CharSequence originalText) {
		SpannableString text = new SpannableString(originalText);
		StrikethroughSpan spanRemoveLine = new StrikethroughSpan();
		text.setSpan(spanRemoveLine, 0, originalText.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}
	
	/**
	 * 返回一个特定样式的Spannable对象（数字所有部分）
	 * 
	 * @param context 上下文信息
	 * @param originalText 原始文本
	 * @param sizeRate 大小比例
	 * @return 样式后的文本
	 */
	public static SpannableString applyNumberSpans(Context context, CharSequence originalText, float sizeRate) {
		// Passes color 0 and style 0, so numbers get the size change and a normal-weight StyleSpan
		// but no color.
		return applyNumberSpansIndexed(context, originalText, sizeRate, 0, 0);
	}

	/**
	 * 返回一个特定样式的Spannable对象（所有数字部分）
	 * 
	 * @param context 上下文信息
	 * @param originalText 原始文本
	 * @param sizeRate 大小比例
	 * @param color 颜色
	 * @return 样式后的文本
	 */
	public static SpannableString applyNumberSpansAt(Context context, CharSequence originalText, float sizeRate, int color) {
		// A style of -1 adds no StyleSpan.
		return applyNumberSpansIndexed(context, originalText, sizeRate, color, -1);
	}
	
	/**
	 * 返回一个特定样式的Spannable对象（所有数字部分）
	 * 
	 * @param context 上下文信息
	 * @param originalText 原始文本
	 * @param sizeRate 大小比例
	 * @param color 颜色
	 * @param style 风格
	 * @return 样式后的文本
	 */
	public static SpannableString applyNumberSpansIndexed(Context context, CharSequence originalText, float sizeRate, int color, int style) {
		return applyDecimalSpans(context, originalText, sizeRate, color, style, -1);
	}
	
	/**
	 * 返回一个特定样式的Spannable对象（数字部分）
	 * 
	 * @param context 上下文信息
	 * @param originalText 原始文本
	 * @param sizeRate 大小比例
	 * @param color 颜色
	 * @param style 风格
	 * @param index 指定第几个捕获到的数字格式化
	 * @return 样式后的文本
	 */
	public static SpannableString applyDecimalSpans(Context context, CharSequence originalText, float sizeRate, int color, int style, int index) {
		// Matches an optional sign, optional integer part and optional dot before required digits:
		// "-3.5", "+.5", "42". In "5." the trailing dot is not included.
		String regex = "[-+]?[0-9]*\\.?[0-9]+";
		return buildAndApplySpans(context, originalText, regex, sizeRate, color, style, index);
	}

	/**
	 * 返回一个特定样式的Spannable对象（数字部分）
	 * 
	 * @param context 上下文信息
	 * @param originalText 原始文本
	 * @param sizeRate 大小比例
	 * @return 样式后的文本
	 */
	public static SpannableString applyIntegerSpans(Context context, CharSequence originalText, float sizeRate) {
		return applyIntegerSpansAt(context, originalText, sizeRate, 0);
	}
	
	/**
	 * 返回一个特定样式的Spannable对象（数字部分）
	 * 
	 * @param context 上下文信息
	 * @param originalText 原始文本
	 * @param sizeRate 大小比例
	 * @param color 颜色
	 * @return 样式后的文本
	 */
	public static SpannableString applyIntegerSpansAt(Context context, CharSequence originalText,
			float sizeRate, int color) {
		return applyIntegerSpansIndexed(context, originalText, sizeRate, color, -1);
	}

	/**
	 * 返回一个特定样式的Spannable对象（数字部分）
	 * 
	 * @param context 上下文信息
	 * @param originalText 原始文本
	 * @param sizeRate 大小比例
	 * @param color 颜色
	 * @param index 指定第几个捕获到的数字格式化
	 * @return 样式后的文本
	 */
	public static SpannableString applyIntegerSpansIndexed(Context context, CharSequence originalText,
			float sizeRate, int color, int index) {
		// Integers only; "3.5" gives two matches, 3 and 5, which counts for index.
		String regex = "-?\\d+";
		// Style -1, so integer matches get no StyleSpan.
		return buildAndApplySpans(context, originalText, regex, sizeRate, color, -1, index);
	}
	
	/**
	 * 返回一个指定颜色的整数
	 * @param context
	 * @param originalText
	 * @param color 颜色
	 * @return
	 */
	public static SpannableString applyStyledIntegerSpans(Context context, CharSequence originalText,
			int color) {
		// sizeRate 0 skips the size span and leaves only the color.
		return applyIntegerSpansAt(context, originalText, 0, color);
	}
	
	/**
	 * 返回一个包含数字的字符串
	 * @param originalText 原始文本
	 * @param spanStyle 样式
	 * @return
	 */
	public static SpannableString applyNumberSpansWith(CharSequence originalText, SpanStyle spanStyle) {
		return applyNumberSpansWithIndex(originalText, spanStyle, -1);
	}
	
	/**
	 * 返回一个包含数字的字符串
	 * @param originalText 原始文本
	 * @param spanStyle 样式
	 * @param index 指定第几个捕获到的数字格式化
	 * @return
	 */
	public static SpannableString applyNumberSpansWithIndex(CharSequence originalText, SpanStyle spanStyle, int index) {
		// Integers only; "3.5" gives two matches, 3 and 5.
		String regex = "-?\\d+";
		return applySpans(originalText, regex, spanStyle, index);
	}
	
	/**
	 * 构造和应用样式
	 * @param context 上下文信息
	 * @param originalText 原始文本
	 * @param regex 正则表达式
	 * @param sizeRate 大小比例
	 * @param color 颜色
	 * @param style 风格
	 * @param index 捕获到第几个 
	 * @return
	 */
	private static SpannableString buildAndApplySpans(Context context, CharSequence originalText,
			String regex, float sizeRate, int color, int style, int index) {
		SpanStyle spanStyle = new SpanStyle();
		spanStyle.sizeScale = sizeRate;
		spanStyle.foregroundColor = color;
		spanStyle.styleType = style;
		return applySpans(originalText, regex, spanStyle, index);
	}
	
	/**
	 * 应用样式到Spannable中
	 * @param originalText 原始文本
	 * @param regex 正则表达式
	 * @param spanStyle 样式
	 * @param index 捕获到第几个 
	 * @return
	 */
	private static SpannableString applySpans(CharSequence originalText, String regex,
			SpanStyle spanStyle, int index) {
		// Null or empty text returns null, not an empty SpannableString.
		SpannableString spanableInfo = null;
		if (!TextUtils.isEmpty(originalText)) {
			spanableInfo = new SpannableString(originalText);
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(originalText);
			// idx counts every match from 0. An index of -1 styles all matches, any other value
			// only that match, and an index past the last match styles nothing.
			int idx = -1;
			while (matcher.find()) {  
				++idx;
				if (index != -1 && idx != index) {
					continue;
				}
				// Each span is added only for a non-default setting: size above 0, color not 0,
				// style 0 or above. A color value of 0 can therefore never be applied.
				if (spanStyle.sizeScale > 0f) {
					spanableInfo.setSpan(new RelativeSizeSpan(spanStyle.sizeScale),
						matcher.start(),
						matcher.end(),
						spanFlag);
				}
		        if (spanStyle.foregroundColor != 0) {
					spanableInfo.setSpan(new ForegroundColorSpan(spanStyle.foregroundColor),
						matcher.start(),
						matcher.end(),
						spanFlag);
				}
				if (spanStyle.styleType >= 0) {
		            spanableInfo.setSpan(new StyleSpan(spanStyle.styleType),
						matcher.start(),
						matcher.end(),
						spanFlag);
				}
		        if (spanStyle.strikethrough) {
		            spanableInfo.setSpan(new StrikethroughSpan(),
						matcher.start(),
						matcher.end(),
						spanFlag);
				}
		        if (spanStyle.underline) {
		            spanableInfo.setSpan(new UnderlineSpan(),
						matcher.start(),
						matcher.end(),
						spanFlag);
				}
			}
		}
		return spanableInfo;
	}
	
	/**
	 * With default fields the only span added is from styleType 0, a normal StyleSpan; set
	 * styleType to -1 to add none.
	 */
	public static class SpanStyle {
		public int foregroundColor;	// 字体颜色
		public int styleType;		// 字体风格
		public float sizeScale;		// 大小比例
		public boolean strikethrough; // 是否加删除线
		public boolean underline;	// 是否加下划线
	}
	
	/**
	 * Exclusive at both ends, so text inserted at a match edge is not styled.
	 */
	private static int spanFlag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
}
