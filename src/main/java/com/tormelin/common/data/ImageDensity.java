/*
 * Adds and reads a density=N query parameter on image paths, which DrawablePulloverImpl's decoder
 * reads back to set each bitmap's density.
 */
package com.tormelin.common.data;

import com.tormelin.changdulib.util.StringUtil;

public class ImageDensity {
    public static final String DENSITY_KEY = "density=";
    public static final String PARAM_SEPARATOR = "&";
    public static final String QUERY_SEPARATOR = "?";

    public static String appendDefaultDensity(String path) {
        // Uses 480 as the density when the caller gives none.
        return appendDensity(path, 480);
    }

    public static String appendDensity(String path, int density) {
        if (StringUtil.isEmpty(path))
            return "";

        // An existing density= value is kept even when it differs from the requested one. An empty
        // path gives "".
        if (path.contains(DENSITY_KEY))
            return path;

        String result = path;

        // "a.png" becomes "a.png?density=320", and "a.png?w=1" becomes "a.png?w=1&density=320".
        if (result.contains(QUERY_SEPARATOR))
            result += PARAM_SEPARATOR;
        else
            result += QUERY_SEPARATOR;

        result += DENSITY_KEY + density;
        return result;
    }

    public static int parseDensity(String path) {
        // path must be non-null, since contains runs outside the try. "a.png?density=320&w=1"
        // yields "320" and then 320, while a non-numeric value returns 0.
        if (path.contains(DENSITY_KEY)) {
            try {
                String densityValue = path
                        .substring(path.indexOf(DENSITY_KEY)
                                + DENSITY_KEY.length());

                int nextParamPosition = densityValue.indexOf(PARAM_SEPARATOR);
                if (nextParamPosition > -1)
                    densityValue = densityValue.substring(0, nextParamPosition);

                return Integer.valueOf(densityValue);
            } catch (Throwable e) {
                return 0;
            }
        }

        return 0;
    }
}
