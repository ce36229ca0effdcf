/*
 * Groups static helpers for building requests: a file preparer, a form-style query body encoder, a
 * tracker that copies selected URL query parameters into JSON, and a default header map.
 * buildQuery and UrlParam work together: each UrlParam supplies a name and a value, and the
 * value's type picks the encoding.
 */
package com.tormelin.request;

import android.net.Uri;
import android.util.Base64;

import com.tormelin.changdulib.util.AppUtil;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.UrlEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class UrlHelper {

    /**
     * A missing file only gets its parent directories made, not the file itself. An existing file
     * is replaced by an empty one when reboot is true, and a failure to recreate it is printed and
     * ignored.
     */
    public static void ensureFile(String filePath, boolean reboot) {
        final File targetFile = new File(filePath);
        if (!targetFile.exists()) {
            targetFile.getParentFile().mkdirs();
        } else {
            if (reboot) {
                targetFile.delete();
                try {
                    targetFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins name=value pairs with '&', adding the separator only once the stream holds bytes. Null
     * params and null values are skipped without writing a name, so ("a","x"), ("b",null),
     * ("c","y") gives a=x&c=y. Strings are written as raw UTF-8, while byte arrays and file
     * contents become Base64 without line breaks and are then URL-encoded. Values of any other
     * type are dropped. Exceptions are logged and rethrown, and the stream is closed either way.
     */
    public static byte[] buildQuery(UrlParam... params) throws Exception {
        int count = 0;
        ByteArrayOutputStream baostream = new ByteArrayOutputStream();
        try {
            if (params != null && params.length > 0) {
                for (UrlParam param : params) {
                    if (param != null) {
                        String split = baostream.size() > 0 ? "&" : "";
                        count++;

                        Object value = param.getValue();

                        if (value != null) {
                            if (value instanceof String) {
                                baostream.write((split + param.name + "=").getBytes("UTF-8"));
                                baostream.write(((String) value).getBytes("UTF-8"));
                            } else if (value instanceof byte[]) {
                                baostream.write((split + param.name + "=").getBytes("UTF-8"));
                                baostream.write(UrlEncoder.encodeWithCharset(new String(Base64.encode((byte[]) value, Base64.NO_WRAP), "UTF-8"), "UTF-8").getBytes("UTF-8"));
                            } else if (value instanceof File) {
                                baostream.write((split + param.name + "=").getBytes("UTF-8"));
                                try {
                                    // If reading the file fails, the error is logged and the name
                                    // stays in the output with an empty value.
                                    byte[] byteArry = StreamUtil.readBytes((File) value);
                                    baostream.write(UrlEncoder.encodeWithCharset(new String(Base64.encode(byteArry, Base64.NO_WRAP), "UTF-8"), "UTF-8").getBytes("UTF-8"));
                                } catch (Exception e) {
                                    Logger.error(e);
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                        }
                    }
                }
            }
            baostream.flush();

            return baostream.toByteArray();
        } catch (Exception e) {
            Logger.error(e);
            throw e;
        } finally {
            baostream.close();
        }
    }

    /**
     * Returns "" when the URL has no query or anything throws. getQuery yields the decoded query,
     * which is split on '&' and each piece on '='. Pieces with nothing after the first '=' are
     * skipped, only the text between the first and second '=' is kept, and a repeated key keeps
     * its last value. Listed keys are stored in lower case, sysreleasever becomes osver and
     * androididfordeviceguid becomes androidid. So ?SW=1080&sysReleaseVer=10&foo=2 yields sw=1080
     * and osver=10, plus timestamp and utcoffset.
     */
    public static String buildTrackingJson(String url) {
        String value = "";
        try {
            Uri baseUri = Uri.parse(url);
            String queryString = baseUri.getQuery();

            if (queryString == null) {
                return "";
            }

            String[] params = queryString.split("&");

            JSONObject jsonObject = new JSONObject();

            for (String param : params) {

                if (param == null || param.length() <= 0) {
                    continue;
                }

                String[] parts = param.split("=");
                if (parts.length <= 1) {
                    continue;
                }

                String nameString = parts[0].toLowerCase();
                if ("sw".equalsIgnoreCase(nameString)
                        || "sh".equalsIgnoreCase(nameString)
                        || "appver".equalsIgnoreCase(nameString)
                        || "corever".equalsIgnoreCase(nameString)
                        || "mt".equalsIgnoreCase(nameString)
                        || "x".equalsIgnoreCase(nameString)
                        || "appid".equalsIgnoreCase(nameString)
                        || "langid".equalsIgnoreCase(nameString)
                        || "chl".equalsIgnoreCase(nameString)
                        || "sid".equalsIgnoreCase(nameString)
                        || "guid".equalsIgnoreCase(nameString)
                        || "userid".equalsIgnoreCase(nameString)
                        || "device".equalsIgnoreCase(nameString)) {
                    jsonObject.put(nameString.toLowerCase(), parts[1]);
                }

                if ("sysreleasever".equalsIgnoreCase(nameString)) {
                    jsonObject.put("osver", parts[1]);
                }

                if ("AndroidIdForDeviceGUID".equalsIgnoreCase(nameString)) {
                    jsonObject.put("androidid", parts[1]);
                }
            }

            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("utcoffset", AppUtil.getTimeZoneOffsetSeconds());

            value = jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A fresh map is built on each call, so a caller can add headers without affecting other
     * callers.
     */
    public static HashMap<String, Object> defaultHeaders() {
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Connection", "Keep-Alive");
        return headers;
    }

    /**
     * buildQuery reads only name and value from this class and always encodes with UTF-8, whatever
     * encoding or contentType hold.
     */
    public static class UrlParam {
        private String name;
        private String contentType = null;
        private Object value = null;
        private String encoding = "UTF-8";

        public UrlParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public Object getValue() {
            return value;
        }

        public String getEncoding() {
            return encoding;
        }

        public String getContentType() {
            return contentType;
        }

        public String getName() {
            return name;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public void setEncoding(String enCoding) {
            this.encoding = enCoding;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public UrlParam(String name, String contentType, Object value) {
            this.name = name;
            this.contentType = contentType;
            this.value = value;
        }

        public UrlParam(String name, String contentType, Object value, String encoding) {
            this.name = name;
            this.contentType = contentType;
            this.value = value;
            this.encoding = encoding;
        }
    }

}
