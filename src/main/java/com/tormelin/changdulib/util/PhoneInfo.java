/*
 * Device-information helpers. The device id, phone number, serial number, MAC address and SIM
 * country getters here all return an empty string, and getPhoneTail keeps at most the last 11
 * characters of the phone number. hasPhoneStatePermission checks READ_PHONE_STATE through
 * PackageManager. listenPhoneState registers a telephony listener only when that permission is
 * granted.
 */
package com.tormelin.changdulib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 设备信息专辑
 *
 */
public class PhoneInfo
{

    public static String readDeviceId(Context context)
    {
        return "";
    }

    public static String getDeviceId(Context context)
    {
        return readDeviceId(context);
    }

    public static String getPhoneNumber(Context context)
    {
    	return "";
    }

    public static String getSerialNumber(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getSimCountry(Context context) {
        return "";
    }

    public static String getPhoneTail(Context context) {
        // Since getPhoneNumber returns "", this currently gives "". A 13-digit number would yield
        // only its last 11 digits.
        String phoneNumber = getPhoneNumber(context);
        phoneNumber = phoneNumber == null ? "" : phoneNumber;
        return phoneNumber.length() > 11 ? phoneNumber.substring(phoneNumber.length() - 11) : phoneNumber;
    }

    /**
     * Any error during the check is printed and reported as false.
     */
    public static boolean hasPhoneStatePermission(Context context) {
        boolean has = false;
        try {
            PackageManager pm = context.getPackageManager();
            int isHave = pm.checkPermission(
                    "android.permission.READ_PHONE_STATE",
                    context.getPackageName());
            has = (isHave == PackageManager.PERMISSION_GRANTED);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return has;
    }

    /**
     * Exceptions from listen are logged and swallowed, so a failed registration gives no signal to
     * the caller.
     */
    public static void listenPhoneState(Context context, PhoneStateListener monitor, int event) {
        if (!hasPhoneStatePermission(context))
            return;
        TelephonyManager manager = getTelephonyManager(context);

        try {
            manager.listen(monitor, event);
        } catch (Throwable e) {
            Logger.debug(e);
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }
}
