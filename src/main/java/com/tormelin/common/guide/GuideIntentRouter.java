/*
 * Routes the intent left over when the guide ends. Push message data is tried first, then a pair
 * of deep-link extras, and the method returns whether either route started.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.OpenFileActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.push.PushManager;

/**
 * 处理结束指引之后，如果有后续处理流程，则进行相应流程的处理
 */

public class GuideIntentRouter {

    /**
     * 处理结束引导之后的出口。
     *
     * @param activity 上下文环境
     * @param intent   上一步传递要处理的 Intent 数据
     * @return 返回true说明 Intent 已被有效处理
     */
    public static boolean handleIntent(Activity activity, Intent intent) {
        // 如果是内部跳转跳转，这里将会接收并跳转
        ProtocolData.MsgInfo msgInfo = PushManager.parseMsgInfoFromBundle(intent.getExtras());
        // Any non-empty act wins, even when the intent also carries uri extras.
        if (msgInfo != null && !StringUtil.isEmpty(msgInfo.act)) {
            ActivityHandlerHolder.getListener().handle(activity, msgInfo.act);
            return true;
        }

        // DeepLinking方式
        String uri = intent.getStringExtra("uri");
        String changdu_uri = intent.getStringExtra("changdu_uri");
        Logger.d("====================uri=" + uri);
        Logger.d("====================uri===changdu_uri=" + changdu_uri);
        // Both extras must be non-empty. The same intent, with all its extras, is retargeted to
        // OpenFileActivity and started.
        if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(changdu_uri)) {
            intent.setClassName(activity, OpenFileActivity.class.getName());
            activity.startActivity(intent);
            return true;
        }

        return false;
    }
}
