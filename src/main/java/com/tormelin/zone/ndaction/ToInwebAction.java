/*
 * Opens ShowInfoBrowserActivity for "toinweb" actions, and buildActionUrl wraps a URL into that
 * action's text. Dispatch first adds NetWriter's base parameters, then adds client_proid if it is
 * missing. It then turns marker words found in the URL into intent extras. Subclasses can change
 * the action name or override createIntent.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.AppConfig2;
import com.tormelin.common.statusbar.DeviceUtil;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ShowInfoBrowserActivity;

public class ToInwebAction extends NdAction {


    public static String buildActionUrl(String url) {
        return String.format("ndaction:toinweb(%s)", url);
    }

    @Override
    public String getActionName() {
        return "toinweb";
    }

    @Override
    protected int onDispatchWithView(WebView view, ActionData data,
                                     ActionHandler handler) {
        super.onDispatchWithView(view, data, handler);
        if (data == null)
            return -1;
        String url = data.getUrl();
        if (TextUtils.isEmpty(url))
            return -1;
        url = url.trim();
        url = NetWriter.addBaseParatoUrl(url,
            url.contains("?"));
        // The "?" check is repeated on the updated URL so that client_proid is joined with the
        // right separator.
        boolean isExist = url.contains("?");
        int proid = 0;
        if (data.getIndex() != null) {
            // The index, when present, must be integer text; surrounding spaces are trimmed before
            // parsing.
            proid = Integer.parseInt(data.getIndex().trim());
        }
        if (!url.contains("client_proid=")) {
            url += (isExist ? "&" : "?") + "client_proid=" + AppConfig2.clientId;
        }
        Intent intent = createIntent(url, proid);

        // The markers are plain substring tests on the whole URL, so they also match inside the
        // path or any parameter value.
        if (url.contains("refreshdisable")) {
            intent.putExtra("layout_to_refresh_enable", false);
        }

        if (url.contains("flyexitdisable")) {
            intent.putExtra("slide_to_exit", false);
        }
        if(url.contains("cancopy")){
            intent.putExtra("cancopy", false);
        }

        getActivity().startActivity(intent);
        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData data, ActionHandler handler,
                                        boolean isResponseClock) {
        return onDispatchWithView(null, data, handler);
    }

    /**
     * Builds the browser intent carrying the URL under "code_visit_url". A subclass overriding
     * this method changes which screen opens.
     */
    public Intent createIntent(String url, int proid) {
        if (DeviceUtil.isEnabled()) {
        }

        Intent intent = new Intent(getActivity(), ShowInfoBrowserActivity.class);
        intent.putExtra("code_visit_url", url);
        return intent;
    }
}
