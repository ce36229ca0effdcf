/*
 * Callbacks a web page host receives: load start and end, reload, form submission with its fields,
 * and back.
 */
package com.tormelin.zone.xwebview;

public interface WebViewListener {

    public void onLoadStart();

    public void onLoadEnd();

    public void onReload();

    public void onSubmit(String phone, String account, String accountStr, String pass, String codes);

    public void onBack();
}
