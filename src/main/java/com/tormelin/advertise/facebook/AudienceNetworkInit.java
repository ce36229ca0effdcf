/*
 * Starts the Audience Network SDK with an instance of this class as the init listener. The
 * listener reads the result message but takes no further action.
 */
package com.tormelin.advertise.facebook;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public class AudienceNetworkInit implements AudienceNetworkAds.InitListener {

    /**
     * Package-private and static, so only code in this package can start the SDK through this
     * class.
     */
    static void initialize2(Context context) {
        // Initialize the Audience Network SDK only if it is not initialized yet
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInit())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        String message = result.getMessage();
    }
}
