/*
 * Connects the shared social API to the Facebook SDK for login and sharing. getPlatformInfo either
 * returns data from the current token or starts a login whose callback is registered on the shared
 * callbackManager. share first makes sure a usable token exists, going through getPlatformInfo and
 * then calling itself again, and then builds link or photo content and shows a ShareDialog. init
 * must run before the others because it creates callbackManager. The host must forward activity
 * results to onActivityResult, since both login and share results reach their callbacks only
 * through callbackManager.
 */
package com.tormelin.share.facebook;

import android.content.Intent;
import android.net.Uri;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.share.AuthCallback;
import com.tormelin.share.ShareListener;
import com.tormelin.share.ShareConstants;
import com.tormelin.share.SimpleSocialApi;
import com.tormelin.share.SocialApi;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookSocialApi extends SimpleSocialApi implements SocialApi.SocialAuthApi, SocialApi.SocialShareApi {
    /**
     * Created in init and shared by the login and share callbacks; it stays null until init runs,
     * which is why onActivityResult checks it.
     */
    CallbackManager callbackManager;

    /**
     * Turns a token and profile into the string map given to AuthCallback.onComplete. A null
     * profile yields empty name and iconurl values, but accessToken must be non-null because s()
     * and t() are called on it. The picture URI is requested at 200 by 200.
     */
    private Map<String, String> convert(AccessToken accessToken, Profile profile) {
        Map<String, String> rest = new HashMap<>();
        rest.put("name", profile == null ? "" : profile.getName());
        rest.put("access_token", accessToken.s());
        rest.put("uid", accessToken.t());
        rest.put("iconurl", profile == null ? "" : profile.getProfilePictureUri(200, 200).toString());
        return rest;
    }

    @Override
    public void getPlatformInfo(final android.app.Activity activity, final int platform, final AuthCallback listener) {
        // For an unsupported platform it returns without calling the listener, so the caller gets
        // no callback at all.
        if (!isSupportAuth(platform))
            return;

        // A current token whose x() check is false is reused directly, and no login screen is
        // shown.
        if ((AccessToken.getCurrentAccessToken() != null) && !AccessToken.getCurrentAccessToken().x()) {
            Map<String, String> rest = convert(AccessToken.getCurrentAccessToken(), Profile.getCurrentProfile());
            listener.onComplete(platform, 1, rest);
            return;
        }

        // The callbacks below check this reference before each call, so if it has been cleared the
        // result is dropped without notice.
        final SoftReference<AuthCallback> callbackRef = new SoftReference<AuthCallback>(listener);

        FacebookCallback<LoginResult> fbListener = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Map<String, String> rest = convert(result.getAccessToken(), Profile.getCurrentProfile());
                // Each of the three outcomes unregisters from callbackManager, so this callback
                // serves a single login attempt.
                LoginManager.getInstance().unregisterCallback(callbackManager);
                if (callbackRef != null && callbackRef.get() != null)
                    callbackRef.get().onComplete(platform, 1, rest);
            }

            @Override
            public void onCancel() {
                if (callbackRef != null && callbackRef.get() != null)
                    callbackRef.get().onCancel(platform, 1);

                LoginManager.getInstance().unregisterCallback(callbackManager);
            }

            @Override
            public void onError(FacebookException e) {
                if (callbackRef != null && callbackRef.get() != null)
                    callbackRef.get().onError(platform, 1, e);

                LoginManager.getInstance().unregisterCallback(callbackManager);
            }
        };

        // Registration has to happen before login starts, so that the result passed in through
        // onActivityResult reaches fbListener.
        LoginManager.getInstance().registerCallback(callbackManager, fbListener);

        // An empty permission list is passed to the login call.
        List<String> permissions = new ArrayList<>();
        LoginManager.getInstance().x(activity, permissions);
    }

    @Override
    protected int getSocialPlatform() {
        return ShareConstants.TYPE_FACEBOOK;
    }

    @Override
    public void init(android.content.Context applicationContext) {
        // The SDK is given the application context taken from the argument, and the callback
        // manager used by every later call is created here.
        FacebookSdk.O(applicationContext.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onActivityResult(int socialPlatform, int requestCode, int id, int resultCode, Intent data) {
        // Results for platforms without share support are ignored; the id argument, not
        // requestCode, is what gets passed to callbackManager.
        if (!isSupportShare(socialPlatform))
            return;

        try {
            if (null != callbackManager)
                callbackManager.onActivityResult(id, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share(final android.app.Activity activity, final String imageUrl, final String title, final String caption, final String link, final int platform, final ShareListener listener, Object extra) {
        // Only TYPE_FACEBOOK goes on; any other platform returns without calling the listener.
        if (platform != ShareConstants.TYPE_FACEBOOK)
            return;

        // With no usable token, login runs first, and on success share calls itself again with the
        // same arguments, including extra. This time the token check passes, so the recursion
        // happens at most once per successful login.
        if ((AccessToken.getCurrentAccessToken() == null) || AccessToken.getCurrentAccessToken().x()) {
            getPlatformInfo(activity, platform, new AuthCallback() {

                @Override
                public void onError(int socialType, int type, Throwable throwable) {
                    listener.onError(socialType, throwable);
                }

                @Override
                public void onComplete(int socialType, int type, Map<String, String> map) {
                    share(activity, imageUrl, title, caption, link, platform, listener,
                            extra);
                }

                @Override
                public void onCancel(int socialType, int type) {
                    listener.onCancel(socialType);
                }
            });
            return;
        }

        final SoftReference<ShareListener> listenerRef = new SoftReference<>(listener);

        SharePhoto mSharePhoto = null;
        ShareLinkContent mShareLinkContent = null;

        // A non-empty link produces link content with caption, title and an optional image.
        // Without a link, a non-empty imageUrl produces a photo whose caption is the title. If
        // both are empty, nothing is shown and the listener is not called.
        if (!StringUtil.isEmpty(link)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.i(Uri.parse(link)).x(caption).m(title);
            if (!StringUtil.isEmpty(imageUrl)) {
                builder.w(Uri.parse(imageUrl));
            }
            mShareLinkContent = builder.build();
        } else {
            if (!StringUtil.isEmpty(imageUrl)) {
                mSharePhoto = new SharePhoto.Builder().setImageUrl(Uri.parse(imageUrl))
                        .setCaption(title).build();
            }
        }

        ShareContent<?, ?> shareContent = null;
        if (mShareLinkContent != null) {
            shareContent = mShareLinkContent;
        }

        // The branches above build either a link or a photo, never both, so only one of the two
        // assignments can run.
        if (mSharePhoto != null) {
            shareContent = new SharePhotoContent.Builder().addPhoto(mSharePhoto).build();
        }

        if (shareContent != null) {
            // 调用分享
            ShareDialog shareDialog = new ShareDialog(activity);
            // Share results are also delivered through callbackManager and go to the listener only
            // while the soft reference still holds it.
            shareDialog.registerCallback(callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if (listenerRef != null && listenerRef.get() != null)
                                listenerRef.get().onSuccess(platform);
                        }

                        @Override
                        public void onCancel() {
                            if (listenerRef != null && listenerRef.get() != null)
                                listenerRef.get().onCancel(platform);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            if (listenerRef != null && listenerRef.get() != null)
                                listenerRef.get().onError(platform, e);
                        }
                    });
            // AUTOMATIC lets the SDK choose how the dialog is presented.
            shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
        }
    }
}
