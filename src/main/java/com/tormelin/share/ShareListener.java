package com.tormelin.share;

/**
 * App分享接口回调
 */
public interface ShareListener {
    /** 发生错误 */
    void onError(int type, Throwable throwable);

    /** 成功回调 */
    void onSuccess(int type);

    /** 用户取消 */
    void onCancel(int type);
}
