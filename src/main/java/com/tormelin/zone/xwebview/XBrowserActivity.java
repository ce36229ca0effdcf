package com.tormelin.zone.xwebview;

import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;

/**
 * The game browser: a ShowInfoBrowserActivity for the game page in "code_visit_url", whose page
 * script drives it through WebGameJsInterface.
 */
public class XBrowserActivity extends ShowInfoBrowserActivity implements WebViewListener {

    @Override
    public void onLoadStart() {
        showLoadingView();
    }

    @Override
    public void onLoadEnd() {
        hideLoadingView();
    }

    @Override
    public void onReload() {
        reloadWebView();
    }

    /**
     * The game page shares itself (WebGameJsInterface.gameshare): title, image, introduction, link
     * and the share targets.
     */
    @Override
    public void onSubmit(String title, String img, String intro, String url, String target) {
        ShareDownUpActivity.setShareData(img, intro, title, url);
        ShareDownUpActivity.shareWithConfig(this, target, null);
    }

    @Override
    public void onBack() {
        closeOrGoBack();
    }
}
