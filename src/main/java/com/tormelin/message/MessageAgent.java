/*
 * Contract for a push messaging backend: it names its SDK, returns a token, is initialised with a
 * channel id and listener, and registers through a TokenCallback.
 */
package com.tormelin.message;

import android.app.Activity;
import android.content.Context;

import com.tormelin.Marker;

public interface MessageAgent extends Marker {

    MessageSdk getSdk();

     String getToken();
    /**
     * 初始化
     * @param context
     */
    void init(Context context, String chanelId, final MessageListener listener);

    void onAppStart(Activity activity);

    /**
     * 去注册 token
     * @param callback
     */
    void register(TokenCallback callback);

}
