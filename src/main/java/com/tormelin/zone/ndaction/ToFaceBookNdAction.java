/*
 * Handles the "facebook" action by opening a fixed Facebook page. It uses the Facebook app when
 * the com.facebook.katana package is installed and otherwise falls back to the https page in
 * whatever handles ACTION_VIEW. It returns -1 only for null data.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.tormelin.ApplicationInit;

public class ToFaceBookNdAction extends NdAction {

    @Override
    protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {

        if (data == null) {
            return -1;
        }

        // The web URL is the default and stays in place when the package lookup below fails.
        String url = "https://www.facebook.com/examplepage/";
        PackageManager packageManager = ApplicationInit.appContext.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the app is absent; that exception
            // is swallowed so the web URL is used.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
            url = "fb://page/examplepage";
            if (packageInfo.versionCode >= 3002850)
                url = "fb://facewebmodal/f?href=" + "https://www.facebook.com/examplepage/";
        } catch (PackageManager.NameNotFoundException e) {

        }
        Intent intent = new Intent("android.intent.action.VIEW");
        // The intent is started from the application context rather than an activity, which on
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        ApplicationInit.appContext.startActivity(intent);


        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
        return onDispatchWithView(null, data, handler);
    }

    @Override
    public String getActionName() {
        return "facebook";
    }
}
