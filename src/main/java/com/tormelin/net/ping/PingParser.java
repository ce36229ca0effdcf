/*
 * Holds the text markers used to parse ping output and extracts the address from a ping header
 * line.
 */
package com.tormelin.net.ping;

public class PingParser {
    public static String extractHost(final String data) {
        String result = "";

        if (data.contains(PING_PREFIX)) {
            // e.g. "PING host (address) 56(84) bytes of data."
            int start = data.indexOf(OPEN_PAREN);
            int end = data.indexOf(CLOSE_PAREN);

            // Takes the text between the first '(' and the first ')', which is the address because
            // the host name precedes it; output without "PING" yields "".
            result = data.substring(start + 1, end);
        }

        return result;
    }

    static final int DEFAULT_MAX_TTL = 30;
    static final String PING_PREFIX = "PING";
    static final String TIME_PREFIX = "time=";
    static final String FROM_KEY = "From";
    static final String EXCEED_KEY = "exceed";
    static final String FROM_LOWER = "from";
    static final String FULL_LOSS = "100%";
    static final String OPEN_PAREN = "(";
    static final String CLOSE_PAREN = ")";
    public static final String RECEIVED_SUFFIX = "received,";
    public static final String LOSS_SUFFIX = "% packet loss,";
    public static final String RECEIVED_LOSS_PATTERN = "received,\\s*[0-9]*% packet loss,";
}
