/*
 * Registers a TextSource with AppGlobals that supplies the device id, fills a StringBuffer with
 * key/value pairs describing app, device, screen, session and skin, and records session ids it
 * receives. After that it sets several AppGlobals flags and the API URL head from resources. Pairs
 * are appended in the fixed order of appendText, and the session id is created lazily the first
 * time a cookie is built.
 */
package com.tormelin;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.tormelin.common.AppGlobals;
import com.tormelin.common.TextSource;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.PhoneUtil;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.skin.SkinManager;
import com.tormelin.ui.util.ResourceUtil;

/**
 * 项目通用配置
 */
public class CommonConfigInitializer {
    public static void init(Application application){
        AppGlobals.initialize(application, new TextSource() {

            @Override
            public String getText() {
                return AppUtils.getDeviceIdNow();
            }

            @Override
            public void appendText(StringBuffer cookie) {
                // Read once and reused for two keys below.
                String frameCode = AppUtils.getFrameCode();
                NetWriter.append(cookie, "ver", AppConfig2.appVersionCode);
                NetWriter.append(cookie, "mt", "4");
                // The appad pair is written only when app ads are disabled; otherwise the key is
                // absent.
                if (!AdaptConfig.getInstance().isAppAdEnabled()) {
                    NetWriter.append(cookie, "appad", false);
                }
                NetWriter.append(cookie, "device", android.os.Build.MODEL);
                NetWriter.append(cookie, "UniqueCdReaderId", frameCode);

                NetWriter.append(cookie, "sysreleasever", android.os.Build.VERSION.RELEASE);
                NetWriter.append(cookie, "AndroidIdForDeviceGUID", frameCode);
                // Read as a two-element array, width first and height second.
                int[] wh = AppUtils.getScreenSizeCached();
                NetWriter.append(cookie, "sw", wh[0]);
                NetWriter.append(cookie, "sh", wh[1]);
                NetWriter.append(cookie, "imei", PhoneUtil.getUserId());

                NetWriter.append(cookie, "guid", AppUtils.getAutoUUID());
                NetWriter.append(cookie, "chl", ApplicationInit.deviceId);
                // Creates and caches the session id on first use, so every later cookie reuses the
                // same xguid value.
                if (TextUtils.isEmpty(ApplicationInit.sessionId)) {
                    ApplicationInit.sessionId = AppUtils.getOrCreateUuidFromFile();
                }
                NetWriter.append(cookie, "xguid", ApplicationInit.sessionId);
                NetWriter.append(cookie, "MacToken", AppUtils.getMacToken());
                NetWriter.append(cookie, "appver", ApplicationInit.versionName);
                NetWriter.append(cookie, "x", AppConfig2.clientId);
                NetWriter.append(cookie, "corever", 1);
                NetWriter.append(cookie, "from", 1);
                NetWriter.append(cookie, "UniqueAppId", AppConfig2.cacheExpireMs);
                NetWriter.append(cookie, "LangId", AppConfig2.maxCacheCount);

                // A skin lookup failure is printed and only omits skinid; the rest of the cookie
                // is still written.
                try {
                    int skinId = SkinManager.getInstance().getWorkSkinId();
                    // Integer.MAX_VALUE means no skin id, so the key is left out.
                    if (skinId != Integer.MAX_VALUE) {
                        NetWriter.append(cookie, "skinid", skinId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                NetWriter.append(cookie, "FixIMEI", PhoneUtil.getDeviceId());
                NetWriter.append(cookie, "configVer", AppConfig2.configVersion);
            }

            @Override
            public void setText(String text) {
                NetWriter.setSessionID(text);
                // text must not be null, since equals is called on it; the value is saved only
                // when it differs from the current device id.
                if (!text.equals(AppUtils.getDeviceIdNow())) {
                    AppUtils.saveAutoUuidValue(text);
                }
            }

        });
        AppGlobals.firstRun = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product);
        AppGlobals.inited = ResourceUtil.getBoolean2(R.bool.is_stories_product);
        // forceUpdate is reset to false on every init call.
        AppGlobals.forceUpdate = false;
        AppGlobals.name = ResourceUtil.getString(R.string.api_url_head);
    }
}
