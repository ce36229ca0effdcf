package com.tormelin.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Patterns for links in chat and comment text.
 */
public class ChatPatterns {

    /** http(s) links and bare www. addresses, up to the next space or quote. */
    public static final Pattern URL_PATTERN = Pattern.compile("(?:https?://|www\\.)[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);

    /**
     * The first link in text, or "" when it has none.
     */
    public static String extractUrl(String text) {
        if (text == null)
            return "";
        Matcher m = URL_PATTERN.matcher(text);
        return m.find() ? m.group() : "";
    }
}
