/*
 * Clears the saved login. It removes the AutoLoginSession preference, deletes the sid file under
 * the storage root by rename, clears NetWriter's sid and stores an empty key string. It also reads
 * whether the vip_device_tip_click flag is set, defaulting to false.
 */
package com.tormelin.session.logout;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.FileUtils;

import java.io.File;

public class LogoutHelper {

    public static void clearLoginSession() {
        ApplicationInit.appContext.getSharedPreferences("changdu_setting", 0).edit().remove("AutoLoginSession").commit();
        File file = new File(new StringBuilder().append(StorageUtils.sdcardRoot).append(File.separator).append(AppUtils.getSidFileName()).toString());
        FileUtils.deleteByRename(file);
        NetWriter.clearSid();
        AppUtils.storeKeyString("", ApplicationInit.appContext);
    }

    public static boolean isVipDeviceTipShown() {
        return ApplicationInit.appContext.getSharedPreferences("changdu_setting", 0).getBoolean("vip_device_tip_click", false);
    }

}
