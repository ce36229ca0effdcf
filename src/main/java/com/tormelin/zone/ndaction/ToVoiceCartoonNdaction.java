/*
 * Handles the tovoicecartoon action. It reads a book id and a dstat value from the action text and
 * starts, by class name, the activity named in SOUND_COMIC_ACTIVITY_CLASS; buildUrl produces
 * action text in the format this handler reads.
 */
package com.tormelin.zone.ndaction;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.tormelin.common.NavigationUtils;

/**
 * ndaction:tovoicecartoon(id=...&dstat=...)
 *
 */
public class ToVoiceCartoonNdaction extends NdAction {

    public static final String SOUND_COMIC_ACTIVITY_CLASS = "com.tormelin.video.SoundComicActivity";

    /**
     * For id "42" the result is ndaction:tovoicecartoon(id=42&dstat=3010); the id is appended
     * exactly as given, with no encoding.
     */
    public static String buildUrl(String id){
        StringBuilder builder = new StringBuilder();
        builder.append("ndaction:tovoicecartoon(id=");
        builder.append(id).append("&dstat=3010");
        builder.append(")");
        return builder.toString();
    }

    @Override
    protected int onDispatchWithView(WebView v, ActionData actionData, ActionHandler actionHandler) {
        if(getActivity() != null){
            // Prefixing a fixed http address and '?' makes Uri parse the action text as a query
            // string, so getQueryParameter can pick out id and dstat.
            Uri uri = Uri.parse("http://www.baidu.com?" + actionData.getUrl());
            String bookid = uri.getQueryParameter("id");
            String from_id = uri.getQueryParameter("dstat");
            Bundle bundle = NdActionDispatcher2.buildPublicParams(actionData);
            bundle.putString("BOOK_ID_KEY",bookid);
            bundle.putString("from_id",from_id);
            boolean isSuccessJump = NavigationUtils.startActivityByName(getActivity(), SOUND_COMIC_ACTIVITY_CLASS,bundle,0);
            // Returns 0 only when an activity exists and the launch by name reports success; every
            // other case gives -1.
            if(isSuccessJump){
                return 0;
            }
        }


        return -1;
    }

    @Override
    protected int onDispatchWithoutView(ActionData actionData, ActionHandler actionHandler, boolean endPage) {
        return onDispatchWithView(null,actionData,actionHandler);
    }

    @Override
    public String getActionName() {
        return "tovoicecartoon";
    }
}
