/*
 * Marks occurrences of a search keyword in a text by returning a SpannableString with blue spans
 * over each match. highlight takes the fuzzy path when the is_ereader_spain_product resource is
 * set, and the regex path otherwise. The regex path uses the keyword as a pattern and, if nothing
 * matches, falls back to a class of its characters. The fuzzy path tries an exact substring, then
 * a word pattern, then a loose pattern, then both forms for each separated part of the keyword. It
 * stops after the first stage that matches, and every match goes through applyHighlight.
 */
package com.tormelin.mainutil;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.ui.util.ResourceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighLightTextHelper {
    /**
     * Adds two spans over [start, end): a color span, and a RelativeSizeSpan at scale 1.0 that
     * keeps the size but sets the same blue during draw and measure. Both spans use
     * SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private static void applyHighlight(SpannableString spannableString, int start, int end) {
        final Context context = ApplicationInit.appContext;
        spannableString.setSpan(new ForegroundColorSpan(ApplicationInit.appContext.getResources().getColor(R.color.common_text_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.0f) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.common_text_blue));
            }

            @Override
            public void updateMeasureState(TextPaint ds) {
                super.updateMeasureState(ds);
                ds.setColor(context.getResources().getColor(R.color.common_text_blue));
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void highlightMatch(Matcher m, SpannableString spannableString) {
        applyHighlight(spannableString, m.start(), m.end());
    }

    public static CharSequence highlight(CharSequence text, String keyWord) {
        if (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)) {
            return highlightFuzzy(text, keyWord);
        }
        return highlightByRegex(text, keyWord);
    }

    public static CharSequence highlightByRegex(CharSequence text, String keyWord) {
        try {
            // An empty keyword returns the input unchanged.
            if (StringUtil.isEmpty(keyWord)) return text;
            SpannableString spannableString = new SpannableString(text);
            // The keyword is compiled as a regular expression, so its metacharacters act as regex
            // syntax. A compile failure is caught below and the original text is returned.
            Pattern p = Pattern.compile(keyWord);
            Matcher m = p.matcher(spannableString);

            boolean find_match = false;
            while (m.find()) {
                highlightMatch(m, spannableString);
                find_match = true;
            }

            // If the whole keyword never matched and has more than one character, its characters
            // are matched one at a time. Keyword ab becomes the class [ab], which marks every a
            // and every b in the text.
            if (!find_match && keyWord.length() > 1) {
                p = Pattern.compile("[" + keyWord + "]");
                m = p.matcher(spannableString);
                while (m.find()) {
                    highlightMatch(m, spannableString);
                }
            }

            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    public static CharSequence highlightFuzzy(CharSequence text, String keyWord) {
        if (StringUtil.isEmpty(keyWord)) return text;
        // Trimming comes after the empty check, so surrounding spaces do not take part in
        // matching.
        keyWord = keyWord.trim();
        SpannableString spannableString = new SpannableString(text);

        // Case-sensitive exact search. Only the first occurrence is highlighted, and the method
        // returns at once without trying the pattern stages.
        int start = text.toString().indexOf(keyWord);
        if (start > -1) {
            applyHighlight(spannableString, start, start + keyWord.length());
            return spannableString;
        }

        // Splits on any single character outside letters, digits, underscore and parentheses, so
        // red fox gives [red, fox]. Consecutive separators produce empty parts, which the loops
        // below skip.
        String[] subArrays = keyWord.split("[^(A-Za-z0-9_)]");
        try {
            // Builds a case-insensitive word pattern: spaces are removed, \b is placed at both
            // ends, and runs of apostrophes, pipes or hyphens are allowed between letters. So dont
            // also matches Don't.
            Pattern p = buildWordRegex(keyWord);

            Matcher m = p.matcher(spannableString);
            boolean find_match = false;
            while (m.find()) {
                highlightMatch(m, spannableString);
                find_match = true;
            }

            if (!find_match) {
                //字符间允许空格、撇号和连字符
                p = buildLooseRegex(keyWord);
                m = p.matcher(spannableString);
                while (m.find()) {
                    highlightMatch(m, spannableString);
                    find_match = true;
                }
            }

            //含空格子匹配
            if (!find_match && subArrays.length > 1) {
                // Reached only when the keyword had separators and no whole-keyword stage matched.
                // Each non-empty part is matched as a whole word, so red fox marks every red and
                // every fox.
                for (String s : subArrays) {
                    if (!StringUtil.isEmpty(s)) {
                        m = buildWordRegex(s).matcher(spannableString);
                        while (m.find()) {
                            highlightMatch(m, spannableString);
                            find_match = true;
                        }
                    }
                }
            }

            //含空格拆开匹配
            if (!find_match && subArrays.length > 1) {
                // Last stage: each part is matched loosely without word boundaries, so fox also
                // marks the fox inside foxes. The optional runs at both ends can pull adjacent
                // spaces into a match.
                for (String array : subArrays) {
                    if (!StringUtil.isEmpty(array)) {
                        m = buildLooseRegex(array).matcher(spannableString);
                        while (m.find()) {
                            highlightMatch(m, spannableString);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from building or running a pattern is logged, and the spans added
            // before it are kept.
            Logger.log("$$$ Pattern Throw Exception");
            //ignore, give up
        }

        return spannableString;
    }

    private static Pattern buildLooseRegex(String str) {
        // The class admits whitespace, pipes, apostrophes and hyphens. It goes before, between and
        // after every character, so ab matches A - b.
        final String excludeSymbols = "[\\s|'|\\-]*";
        StringBuilder builder = new StringBuilder();
        builder.append(excludeSymbols);
        for (int i = 0, len = str.length(); i < len; i++) {
            builder.append(str.charAt(i));
            if (i < len - 1) {
                builder.append(excludeSymbols);
            }
        }
        builder.append(excludeSymbols);

        return Pattern.compile(builder.toString(), Pattern.CASE_INSENSITIVE);
    }

    private static Pattern buildWordRegex(String str) {
        final String excludeSymbols = "['|\\-]*";
        StringBuilder builder = new StringBuilder();
        // Spaces are stripped first, so the part red fox becomes one word pattern for redfox.
        str = str.replace(" ", "");
        builder.append("\\b");
        for (int i = 0, len = str.length(); i < len; i++) {
            builder.append(str.charAt(i));
            if (i < len - 1) {
                builder.append(excludeSymbols);
            }
        }
        builder.append("\\b");

        return Pattern.compile(builder.toString(), Pattern.CASE_INSENSITIVE);
    }
}
