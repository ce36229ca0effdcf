/*
 * Turns an action URL into an int id by joining the actionid and siteid query values as text and
 * parsing the result. For actionid 3001 with a formtype parameter, the formtype and id values are
 * appended as well. A positive cid shifts the id left. Empty input or no actionid gives -1.
 */
package com.tormelin.zone.action;

import android.net.Uri;
import android.text.TextUtils;

import com.tormelin.mainutil.NumberParser;

public class ActionIdResolver
{
    public static int resolveActionId(String url)
    {
        if (TextUtils.isEmpty(url))
            return -1;
        int id = -1;
        // Parsing the lowercased text means names and values are matched in lowercase. The
        // ndaction and "&formtype=" checks below search the original, case-sensitive URL.
        Uri uri = Uri.parse(url.toLowerCase());
        String rawActionId = uri.getQueryParameter("actionid");
        if (!TextUtils.isEmpty(rawActionId))
        {
            String actionId = rawActionId;
            String siteId = uri.getQueryParameter("siteid");
            if (!TextUtils.isEmpty(siteId))
                actionId += siteId;

            if (!TextUtils.isEmpty(url) && !url.contains("ndaction:") && url.contains("&formtype=")
                    && !TextUtils.isEmpty(rawActionId) && rawActionId.equalsIgnoreCase("3001"))
            {
                String formType = uri.getQueryParameter("formtype");
                if (!TextUtils.isEmpty(formType))
                {
                    try
                    {
                        actionId = actionId + formType;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                String formId = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(formId))
                {
                    try
                    {
                        actionId = actionId + formId;
                        // Example: actionid=3001, formtype=5 and id=12 give "3001512", and
                        // replacing the first "300" gives "1111512".
                        actionId = actionId.replaceFirst("300", "111");
                        // 对于长度大于10的进行截取
                        if (actionId.length() > 10)
                            actionId = actionId.substring(actionId.length() - 10);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            String screenLayoutId = uri.getQueryParameter("cid");
            int cid = 0;
            if (!TextUtils.isEmpty(screenLayoutId))
                cid = NumberParser.parseIntOrDefault(screenLayoutId, 0);
            try
            {
                // The fallback passed here is -1. A cid of 2 shifts by 10 bits, so 5 becomes 5120.
                // Java uses only the low five bits of the shift distance.
                id = NumberParser.parseIntOrDefault(actionId, -1);
                if (cid > 0)
                {
                    cid += 8;
                    id <<= cid;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return id;
    }
}
