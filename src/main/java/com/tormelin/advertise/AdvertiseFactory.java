/*
 * Builds one process-wide AdvertiseApi that combines every SDK implementation that can be loaded
 * by class name. getInstance loads each class in implClassNames reflectively, wraps the results in
 * AdvertiseGroupImpl and initialises them once with the application context from FrameGlobals. The
 * group forwards each call in array order, either to all implementations or until the first
 * non-null or true answer. Classes that cannot be found or instantiated leave null slots, which
 * every group method skips.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.frame.FrameGlobals;

public class AdvertiseFactory {

    /**
     * Fully qualified names loaded with Class.forName on the first getInstance; each class needs
     * an accessible no-argument constructor and must implement AdvertiseApi.
     */
    public static final String TENCENT_IMPL = "com.tormelin.advertise.tencent.AdvertiseImpl";
    public static final String ADMOB_IMPL = "com.tormelin.advertise.admob.AdvertiseImpl";
    public static final String TOUTIAO_IMPL = "com.tormelin.advertise.toutiao.AdvertiseImpl";
    public static final String BAIDU_IMPL = "com.tormelin.advertise.baidu.AdvertiseImpl";
    public static final String FACEBOOK_IMPL = "com.tormelin.advertise.facebook.AdvertiseImpl";
    public static final String IFLY_IMPL = "com.tormelin.iflyadvertise.api.IFlyApiImpl";
    public static final String HUAWEI_IMPL = "com.tormelin.advertise.huawei.AdvertiseImpl";

    /**
     * Order sets priority: first-answer methods such as isSupport and loadRewardAd consult
     * FACEBOOK first and HUAWEI last.
     */
    public static final String[] implClassNames = new String[]
            {FACEBOOK_IMPL, ADMOB_IMPL, TENCENT_IMPL, BAIDU_IMPL, TOUTIAO_IMPL, IFLY_IMPL, HUAWEI_IMPL};

    /**
     * Stays null until getInstance first runs, then keeps the same group for all later calls.
     */
    static AdvertiseApi instance = null;

    /**
     * Synchronized so concurrent first calls build and initialise only one group.
     */
    public synchronized static AdvertiseApi getInstance() {
        if (instance == null) {
            int length = implClassNames.length;
            AdvertiseApi[] apis = new AdvertiseApi[length];

            // Only these three exceptions are caught and logged, leaving apis[i] null; any other
            // failure, such as a ClassCastException from a class not implementing AdvertiseApi,
            // propagates out of getInstance.
            for (int i = 0; i < length; i++) {
                try {
                    apis[i] = (AdvertiseApi) Class.forName(implClassNames[i]).newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // The group is built even when every slot is null; then each method does nothing or
            // returns its null or false default.
            instance = new AdvertiseGroupImpl(apis);
            // instance is assigned before init, so if an implementation's init throws, later calls
            // return the group without retrying init.
            instance.init(FrameGlobals.appContext, "", "");
        }
        return instance;
    }

    /**
     * Becomes true as soon as the group is assigned, which is before its init call returns.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Composite over the loaded implementations: void methods broadcast to each non-null api,
     * getAAId, getAdView and loadRewardAd return the first non-null result, and isSupport,
     * isSupportGoogleAds and configAdvertise return on the first true. Exceptions are logged and
     * skipped except in init and configAdvertise, where they propagate, and getAAId, which drops
     * them without logging.
     */
    private static class AdvertiseGroupImpl implements AdvertiseApi {

        AdvertiseApi[] apis;

        /**
         * Keeps the passed array itself; null entries are allowed.
         */
        public AdvertiseGroupImpl(AdvertiseApi... apis) {
            this.apis = apis;
        }

        @Override
        public void init(Context context, String appId, String appKey) {
            // No try/catch here: an exception from one implementation stops the rest from being
            // initialised.
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    api.init(context, appId, appKey);
                }
            }
        }

        @Override
        public String getAAId() {
            String value = null;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        // If this throws, value stays null, so the loop moves on to the next
                        // implementation.
                        value = api.getAAId();
                    } catch (Throwable e) {
                    }

                    if (value != null) {
                        return value;
                    }
                }
            }
            return value;
        }

        @Override
        public boolean isSupport(AdSdkType adSdkType, AdType adType) {
            boolean result = false;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        // A throw leaves result false, so it counts as unsupported.
                        result = api.isSupport(adSdkType, adType);
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }

                    if (result) {
                        return result;
                    }
                }
            }
            return false;
        }

        @Override
        public void requestAd(AdSdkType type, AdType adType, String adUnit, AdListener2 adListener) {
            // Sent to every implementation with no isSupport check, so filtering by SDK and ad
            // type is left to the implementations, and the listener can get callbacks from any
            // that act on it.
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.requestAd(type, adType, adUnit, adListener);
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }
                }
            }
        }

        @Override
        public <T extends AdListener2> boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType, AdType adType, String adUnitId, Object param, T adListener) {
            boolean result = false;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    // Not wrapped in try/catch: an implementation's exception propagates and later
                    // ones are not tried.
                    result = api.configAdvertise(viewGroup, adSdkType, adType, adUnitId, param, adListener);
                    if (result) {
                        return result;
                    }
                }
            }
            return result;
        }

        @Override
        public void hideAd() {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.hideAd();
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }
                }
            }
        }

        @Override
        public View getAdView(Context context, int adType, String sdkType, int dayCount) {
            View value  = null;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        value = api.getAdView(context, adType, sdkType, dayCount);
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }

                    if (value != null) {
                        return value;
                    }
                }
            }
            return value;
        }

        @Override
        public void bindView(View adContainer, int dayCount, String location) {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.bindView(adContainer, dayCount, location);
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }
                }
            }
        }

        @Override
        public boolean isSupportGoogleAds() {
            boolean support = false;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        support = api.isSupportGoogleAds();
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }

                    if (support) {
                        return support;
                    }
                }
            }
            return support;
        }

        @Override
        public RewardAd loadRewardAd(Context context, String unitId, AdSdkType adSdkType, AdmobCallback admobCallback, boolean loadOnly) {
            RewardAd rewardAd = null;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        // Once one implementation returns a RewardAd, later ones are never asked.
                        rewardAd = api.loadRewardAd(context, unitId, adSdkType, admobCallback, loadOnly);
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }

                    if (rewardAd != null) {
                        return rewardAd;
                    }
                }
            }
            return rewardAd;
        }

        @Override
        public void loadFaceBookNativeAd(Context context, String unitId, ViewGroup viewGroup) {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.loadFaceBookNativeAd(context, unitId, viewGroup);
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }
                }
            }
        }

        @Override
        public void fetchSplashAD(Activity activity, ViewGroup container, View skipContainer, String unitId, AdLegacyCallback adLegacyCallback, AdSdkType sdkType) {
            // Every implementation receives the same container and skip view; the group itself
            // does not pick one by sdkType.
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.fetchSplashAD(activity, container, skipContainer, unitId, adLegacyCallback, sdkType);
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }
                }
            }
        }

        @Override
        public void onDestroy(Activity activity) {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.onDestroy(activity);
                    } catch (Throwable e) {
                        Logger.printThrowable(e);
                    }
                }
            }
        }
    }
}
