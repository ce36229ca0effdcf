/*
 * Maps the device to a DeviceModel by joining Build.BRAND and Build.MODEL with spaces turned into
 * underscores, for example brand LeEco and model LEX720 giving LeEco_LEX720.
 */
package com.tormelin.bookshelf;

import android.os.Build;

public class DeviceBrandResolver {

    public static enum DeviceModel {
        LeEco_LEX720, LeEco_Le_X620, BIG_BANG_666(666);

        /**
         * Constants built with the no-argument constructor keep 3; BIG_BANG_666 gets 666.
         */
        int value = 3;

        public int getValue() {
            return this.value;
        }

        private DeviceModel(int value) {
            this.value = value;
        }

        private DeviceModel() {
        }
    }

    private static boolean resolved = false;

    public static DeviceModel resolveModel() {

        // After one failed lookup, resolved stays true and later calls return null at once; a
        // match is not cached and is looked up again on each call.
        if (!resolved) {
            try {
                return DeviceModel.valueOf(Build.BRAND.replaceAll(" ", "_") + "_" + Build.MODEL.replaceAll(" ", "_"));
            } catch (Exception e) {
                resolved = true;
            }

        }
        return null;
    }


}
