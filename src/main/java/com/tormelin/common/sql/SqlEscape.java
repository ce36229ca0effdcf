/*
 * Doubles every single quote so a value can sit inside a quoted SQL literal, e.g. O'Neil becomes
 * O''Neil.
 */
package com.tormelin.common.sql;

public class SqlEscape {
    public static String escape(String sql) {
        // Null input gives an empty string instead of an exception.
        if (null == sql) {
            return "";
        } else {
            int index = sql.indexOf("'");

            if (index >= 0) {
            } else {
                return sql;
            }
            return sql.replaceAll("'", "''");
        }
    }
}
