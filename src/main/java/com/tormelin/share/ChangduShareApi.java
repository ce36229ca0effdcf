/*
 * A front for social sharing and sign-in. It loads its platform adapters by class name and passes
 * calls out through SocialApiGroup. The constructor tries each known adapter class and keeps only
 * those that load and instantiate, so missing ones are silently left out. init creates the
 * DefaultShareViewConfigurer around the group, and until it runs the view-configuration calls do
 * nothing. share and getPlatformInfo record the platform and the request type (0 for share, 1 for
 * auth). onActivityResult later reads these fields to route a result to the adapters that support
 * that platform for that kind of request. Only the most recent request is remembered.
 */
package com.tormelin.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.common.ToastHelper;
import com.tormelin.settings.MmkvHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChangduShareApi implements ShareApi {
    private static final String TAG = "ChangduShareApi";
    private Context applicationContext;
    SocialApiGroup apiGroup;
    /**
     * Written by share and getPlatformInfo and read only by onActivityResult. A new request
     * overwrites an earlier one whose result has not yet come back.
     */
    private int lastRequestPlatform;
    private ShareViewConfigurer shareViewApi;
    /**
     * 0 marks a share request and 1 an auth request. With no prior request, a result is routed as
     * a share for platform 0.
     */
    private int requestType = 0;

    /**
     * Any Throwable from loading, constructing or casting is caught and printed. A failed adapter
     * is simply absent from the list, and callers are not told.
     */
    private void createPlatForm(String name, List<SocialApi> group) {
        SocialApi theApi = null;
        try {
            theApi = (SocialApi) Class.forName(name).newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (theApi != null) {
            group.add(theApi);
        }
    }

    /**
     * A composite over the loaded adapters. Action calls go to every adapter that supports the
     * platform, not only the first, so two adapters that claim the same platform both act with the
     * same listener or callback. Queries return true as soon as any adapter answers true.
     */
    public class SocialApiGroup implements SocialApi.SocialShareApi, SocialApi.SocialAuthApi {
        private List<SocialApi> apis;

        public SocialApiGroup(List<SocialApi> apis) {
            this.apis = apis;
        }

        private void shareImpl(Activity context, String text, String title, String imgPath, String webUrl, int platform, ShareListener listener, Object userdata) {
            for (SocialApi api : this.apis) {
                if ((api instanceof SocialApi.SocialShareApi) && api.isSupportShare(platform)) {
                    ((SocialApi.SocialShareApi) api).share(context, text, title, imgPath, webUrl, platform, listener, userdata);
                }
            }
        }

        @Override // com.tormelin.share.SocialApi.SocialAuthApi
        public void getPlatformInfo(Activity context, int platform, AuthCallback callback) {
            for (SocialApi api : this.apis) {
                if ((api instanceof SocialApi.SocialAuthApi) && api.isSupportAuth(platform)) {
                    ((SocialApi.SocialAuthApi) api).getPlatformInfo(context, platform, callback);
                }
            }
        }

        /**
         * Checks the type only, ignoring the platform: the result is true if any adapter
         * implements the auth interface at all.
         */
        public boolean hasAuthImpl() {
            for (SocialApi api : this.apis) {
                if (api instanceof SocialApi.SocialAuthApi) {
                    return true;
                }
            }
            return false;
        }

        public boolean hasShareImpl() {
            for (SocialApi api : this.apis) {
                if (api instanceof SocialApi.SocialShareApi) {
                    return true;
                }
            }
            return false;
        }

        @Override // com.tormelin.share.SocialApi
        public void init(Context context) {
            for (SocialApi api : this.apis) {
                api.init(context);
            }
        }

        @Override // com.tormelin.share.SocialApi
        public boolean isInstall(Activity context, int platform) {
            for (SocialApi api : this.apis) {
                if (api.isInstall(context, platform)) {
                    return true;
                }
            }
            return false;
        }

        @Override // com.tormelin.share.SocialApi
        public boolean isSupportAuth(int platform) {
            for (SocialApi api : this.apis) {
                if (api.isSupportAuth(platform)) {
                    return true;
                }
            }
            return false;
        }

        @Override // com.tormelin.share.SocialApi
        public boolean isSupportShare(int platform) {
            for (SocialApi api : this.apis) {
                if (api.isSupportShare(platform)) {
                    return true;
                }
            }
            return false;
        }

        @Override // com.tormelin.share.SocialApi
        public void onActivityResult(int requestPlatform, int requestType, int requestCode, int resultCode, Intent data) {
            for (SocialApi api : this.apis) {
                // A type-0 result goes to adapters that support sharing on that platform, a type-1
                // result to those that support auth, and any other type reaches no adapter. For
                // example, after getPlatformInfo for platform 5, requestType is 1, so only
                // adapters with isSupportAuth(5) see the result.
                if ((requestType == 0 && api.isSupportShare(requestPlatform)) || (requestType == 1 && api.isSupportAuth(requestPlatform))) {
                    api.onActivityResult(requestPlatform, requestType, requestCode, resultCode, data);
                }
            }
        }

        @Override // com.tormelin.share.SocialApi
        public void onCreate(Activity context) {
            for (SocialApi api : this.apis) {
                api.onCreate(context);
            }
        }

        @Override // com.tormelin.share.SocialApi
        public void onDestroy(Activity context) {
            for (SocialApi api : this.apis) {
                api.onDestroy(context);
            }
        }

        @Override // com.tormelin.share.SocialApi.SocialShareApi
        public void share(Activity context, String text, String title, String imgPath, String webUrl, int platform, ShareListener listener, Object userData) {
            shareImpl(context, text, title, imgPath, webUrl, platform, listener, userData);
        }
    }

    public ChangduShareApi() {
        List<SocialApi> apis = new ArrayList<>();
        createPlatForm("com.tormelin.share.UmengShareApi", apis);
        createPlatForm("com.tormelin.sdk.huawei.HuaweiAuthImpl", apis);
        createPlatForm("com.tormelin.share.facebook.FacebookSocialApi", apis);
        createPlatForm("com.tormelin.share.twitter.TwitterAuthApi", apis);
        createPlatForm("com.tormelin.share.twitter.TwitterSocialApi", apis);
        createPlatForm("com.tormelin.auth.google.GoogleAuthApi", apis);
        createPlatForm("com.tormelin.auth.huawei.HuaweiAuthApi", apis);
        // The Line adapter is attempted only when SDK_INT is 17 or higher. On older versions its
        // class is never loaded.
        if (Build.VERSION.SDK_INT >= 17) {
            createPlatForm("com.tormelin.share.line.LineSocialApi", apis);
        }
        this.apiGroup = new SocialApiGroup(apis);
    }

    private boolean isEmpty(String value) {
        // Unlike the TextUtils.isEmpty checks used for text and URL, this also treats a path of
        // only whitespace as empty.
        return value == null || "".equalsIgnoreCase(value.trim());
    }

    @Override // com.tormelin.share.ShareViewConfigurer
    public void configAuthView(ViewGroup waysContainer, PlatformSelectListener listener) {
        ShareViewConfigurer shareViewConfigurer = this.shareViewApi;
        if (shareViewConfigurer != null) {
            shareViewConfigurer.configAuthView(waysContainer, listener);
        }
    }

    @Override // com.tormelin.share.ShareViewConfigurer
    public void configSharedView(ViewGroup waysContainer, int[] waysToShow, PlatformSelectListener listener) {
        configSharedView(waysContainer, waysToShow, listener, 0);
    }

    @Override // com.tormelin.share.ShareAuthApi
    public void doOauthVerify(Activity context, int platform, AuthCallback callback) {
        getPlatformInfo(context, platform, callback);
    }

    @Override // com.tormelin.share.ShareAuthApi
    public void getPlatformInfo(Activity context, int platform, AuthCallback callback) {
        // An unsupported platform fails at once through the callback with code 1 and leaves
        // lastRequestPlatform and requestType unchanged.
        if (!this.apiGroup.isSupportAuth(platform)) {
            callback.onError(platform, 1, new Exception("no implement auth for " + platform));
            return;
        }
        // These are stored before the adapter call, so a result that arrives through
        // onActivityResult is routed to the auth adapters for this platform.
        this.lastRequestPlatform = platform;
        this.requestType = 1;
        Toast.makeText(context, context.getString(R.string.authority_start), Toast.LENGTH_SHORT).show();
        this.apiGroup.getPlatformInfo(context, platform, callback);
    }

    public boolean hasAuthImpl() {
        return this.apiGroup.hasAuthImpl();
    }

    public boolean hasShareImpl() {
        return this.apiGroup.hasShareImpl();
    }

    @Override // com.tormelin.share.ShareApi
    public void init(Context context) {
        this.applicationContext = context.getApplicationContext();
        this.apiGroup.init(context);
        // The configurer is created here rather than in the constructor, so configAuthView and
        // configSharedView do nothing until init has run.
        this.shareViewApi = new DefaultShareViewConfigurator(this.apiGroup);
    }

    @Override // com.tormelin.share.ShareApi
    public boolean isAuthorize(Activity context, int platform) {
        // Always returns false, whatever the platform.
        return false;
    }

    @Override // com.tormelin.share.ShareApi
    public boolean isInstall(Activity context, int platform) {
        return this.apiGroup.isInstall(context, platform);
    }

    public boolean isSupportAuth(int platform) {
        SocialApiGroup socialApiGroup = this.apiGroup;
        return socialApiGroup != null && socialApiGroup.isSupportAuth(platform);
    }

    public boolean isSupportShare(int platform) {
        SocialApiGroup socialApiGroup = this.apiGroup;
        return socialApiGroup != null && socialApiGroup.isSupportShare(platform);
    }

    @Override // com.tormelin.share.ShareApi
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.apiGroup.onActivityResult(this.lastRequestPlatform, this.requestType, requestCode, resultCode, data);
    }

    public void release() {
    }

    @Override // com.tormelin.share.ShareApi
    public void share(Activity context, String text, String title, String imgPath, String webUrl, int platform, ShareListener listener) {
        share(context, text, title, imgPath, webUrl, platform, listener, null);
    }

    @Override // com.tormelin.share.ShareViewConfigurer
    public void configSharedView(ViewGroup waysContainer, int[] waysToShow, PlatformSelectListener listener, int page) {
        ShareViewConfigurer shareViewConfigurer = this.shareViewApi;
        if (shareViewConfigurer != null) {
            shareViewConfigurer.configSharedView(waysContainer, waysToShow, listener, page);
        }
    }

    @Override // com.tormelin.share.ShareApi
    public void share(Activity context, String text, String title, String imgPath, String webUrl, int platform, ShareListener listener, Object userData) {
        // The request is rejected only when all four values are empty. For example, a title with
        // null text, URL, image and userData fails, because the title is not counted.
        if (TextUtils.isEmpty(webUrl) && TextUtils.isEmpty(text) && isEmpty(imgPath) && userData == null) {
            listener.onError(platform, new Exception("empty share content! " + platform));
            return;
        }
        // The analytics event is sent before the platform checks, so it is logged even for a
        // request that then fails as unsupported.
        AnalyticsRegistry.getAnalytics().onEvent(context, "share", null);
        // Platform 1001 copies title and URL to the clipboard here, with no adapter. Completion is
        // reported through onSuccess(1001).
        if (platform == 1001) {
            String clipText = String.format(context.getResources().getString(R.string.copy_title), title, webUrl);
            ClipboardManager clip = (ClipboardManager) context.getSystemService("clipboard");
            clip.setText(clipText);
            // The time of the last copy is saved only after init has set applicationContext.
            if (this.applicationContext != null) {
                MmkvHelper.getDefault().putLong("lastcliptime", Calendar.getInstance().getTimeInMillis());
            }
            ToastHelper.queueLongRes(R.string.copy_success);
            listener.onSuccess(1001);
            return;
        }
        // The platform is recorded even when it turns out to be unsupported, so it replaces the
        // routing of the previous request.
        this.lastRequestPlatform = platform;
        this.requestType = 0;
        if (this.apiGroup.isSupportShare(platform)) {
            this.apiGroup.share(context, text, title, imgPath, webUrl, platform, listener, userData);
        } else {
            listener.onError(platform, new Exception("no implementation share for " + platform));
        }
    }
}
