package com.tormelin.mainutil;

import android.content.Context;
import android.os.Build;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.util.PhoneInfo;

import java.lang.reflect.Method;

public class PhoneUtil {

    public static final String TRUE_FLAG = "1";
    public static final String FALSE_FLAG = "0";

    public static String getDeviceId()
    {
        return PhoneInfo.getSerialNumber(ApplicationInit.appContext);
    }

    public static String getAppId()
    {
        return NdbBook.getDeviceId(ApplicationInit.appContext);
    }

    public static String getUserId()
    {
        return PhoneInfo.getSimCountry(ApplicationInit.appContext);
    }

    // 从XMl文件中解析出sessionid
    public static String getSessionId(String strXml)
    {
        return extractXmlTag(strXml, "sessionid");
    }

    /**
     * Returns the text between <tag> and </tag>, or null for null or empty xml or a missing tag. Tags match
     * case-insensitively, but the text is cut from the original string, so its case is kept.
     */
    public static String extractXmlTag(String xml, String tag)
    {
        String strTemp = null;
        if (xml == null || xml.equals("")) {
            return null;
        }
        strTemp = xml.toLowerCase(); // xml to lower

        String startTag = "<" + tag.toLowerCase() + ">"; // first tag
        String endTag = "</" + tag.toLowerCase() + ">"; // end tag

        int iStart = 0;
        // Skips the opening tag, which is tag.length() + 2 characters long. For "sessionid" the
        // text starts 11 past the '<'.
        iStart = strTemp.indexOf(startTag);
        if (iStart < 0) {
            return null;
        }
        iStart += tag.length() + 2;
        int iEnd = strTemp.indexOf(endTag, iStart);
        if (iEnd < 0) {
            return null;
        }
        strTemp = xml.substring(iStart, iEnd); // return source xml string
        return strTemp;
    }


    /**
     * Returns false below Android 6.0, and whenever the reflective TelecomManager isInCall lookup
     * or call throws.
     */
    public static boolean isPhoneInCall() {
        boolean inCall = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //android 6.0及以上通话判断（官方没有开放相关接口，但是可以通过反射技术来搞）
                Object systemService = ApplicationInit.appContext.getSystemService(Context.TELECOM_SERVICE);
                Method method_isInCall = systemService.getClass().getDeclaredMethod("isInCall");
                method_isInCall.setAccessible(true);
                Object result = method_isInCall.invoke(systemService);
                if (result instanceof Boolean) {
                    inCall = (Boolean) result;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return inCall;
    }

}
