/*
 * When the support_read_language_switch resource flag is on, text goes through CryptoHelper:
 * encrypt when ReadSettings is not traditional, decrypt when it is. With the flag off, text is
 * left unchanged.
 */
package com.tormelin.mainutil;

import com.tormelin.R;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.setting.ReadSettings;

public class LanguageSwitch {

    public static String convertLanguage(String s) {
        if (ResourceUtil.getBoolean2(R.bool.support_read_language_switch)) {
            if (!ReadSettings.getInstance().isTraditional()) {
                s = CryptoHelper.getInstance().encrypt(s);
            } else {
                s = CryptoHelper.getInstance().decrypt(s);
            }
        }
        return s;
    }

    /**
     * Works on the buffer in place through CryptoHelper's buffer methods; a null buffer is
     * ignored.
     */
    public static void convertLanguageBuffer(final StringBuffer stringBufferBoBuffer) {
        if (stringBufferBoBuffer == null) {
            return;
        }
        if (ResourceUtil.getBoolean2(R.bool.support_read_language_switch)) {
            if (!ReadSettings.getInstance().isTraditional()) {
                CryptoHelper.getInstance().encryptBuffer(stringBufferBoBuffer);
            } else {
                CryptoHelper.getInstance().decryptBuffer(stringBufferBoBuffer);
            }
        }
    }
}
