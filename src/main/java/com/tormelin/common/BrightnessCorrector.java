/*
 * Chooses, once per process, a brightness correction profile by matching Build.MODEL against four
 * fixed device profiles. It exposes the chosen gamma, threshold and mode flags. The constructor
 * tests the profiles in a fixed order and keeps the first match. The first three profiles turn on
 * gamma mode; the last turns on integer mode with a threshold. correctIntLevel and
 * correctFloatLevel rescale a level only when the model matches the meizu profile.
 */
package com.tormelin.common;

import android.os.Build;

public class BrightnessCorrector {
    private boolean enabled; // 是否开启
    private boolean fullMatch; // 是否全匹配
    private boolean intMode; // 是否整数模式

    private DeviceProfile deviceProfile = new DeviceProfile();

    private BrightnessCorrector() {
        deviceProfile.model = Build.MODEL;
        DeviceProfile profile;
        deviceProfile.gamma = 0;
        enabled = false;
        fullMatch = false;
        intMode = false;
        // A match means the device model equals the profile model or starts with it; for example,
        // a model "MI 1SC" would match "MI 1S". Only this first profile sets fullMatch.
        profile = DeviceProfiles.zteU880Profile;
        if (deviceProfile.equals(profile)) {
            enabled = true;
            fullMatch = true;
            deviceProfile.gamma = profile.gamma;
        } else {
            profile = DeviceProfiles.mi1sProfile;
            if (deviceProfile.equals(profile)) {
                enabled = true;
                deviceProfile.gamma = profile.gamma;
            } else {
                profile = DeviceProfiles.meizuProfile;
                if (deviceProfile.equals(profile)) {
                    enabled = true;
                    deviceProfile.gamma = profile.gamma;
                } else {
                    // This profile sets only intMode and threshold 155. enabled stays false, so
                    // getGamma returns 0 on such devices.
                    profile = DeviceProfiles.m032Profile;
                    if (deviceProfile.equals(profile)) {
                        intMode = true;
                        deviceProfile.threshold = profile.threshold;
                    }
                }
            }
        }
    }

    public static BrightnessCorrector getInstance() {
        return InstanceHolder.instance;
    }

    public DeviceProfile getProfile() {
        return deviceProfile;
    }

    public float getGamma() {
        if (enabled) {
            return deviceProfile.gamma;
        }
        return 0;
    }

    public int getThreshold() {
        if (intMode) {
            return deviceProfile.threshold;
        }
        return 0;
    }

    public int correctIntLevel(int level) {
        DeviceProfile profile = DeviceProfiles.meizuProfile;
        if (deviceProfile.equals(profile)) {
            // Maps 0..255 so that 0.47 of full scale becomes 0. For example, 255 gives 1.0, then
            // (1.0-0.47)/0.53 = 1.0, then 255. 64 gives about 0.251, which goes negative and is
            // clamped to 0. Values above 255 are not capped.
            double tmp = level / 255f;
            tmp = (tmp - 0.47) / 0.53f;
            tmp = tmp * 255;

            level = (int) tmp;
            if (level < 0) {
                level = 0;
            }
        }

        return level;
    }

    public boolean isFullMatch() {
        return fullMatch;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isIntMode() {
        return intMode;
    }

    public float correctFloatLevel(float level) {
        DeviceProfile profile = DeviceProfiles.meizuProfile;
        if (deviceProfile.equals(profile)) {
            // This is the reverse direction: 0 becomes 0.47 and 1 stays 1, squeezing [0,1] into
            // [0.47,1].
            level = 0.47f + level * 0.53f;
        }

        return level;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, giving a lazy singleton
     * without explicit locking.
     */
    private static class InstanceHolder {
        public final static BrightnessCorrector instance = new BrightnessCorrector();
    }

    // 需要修正的设备信息
    private static class DeviceProfile {
        // 来自Build.MODEL
        public String model;
        // 亮度修正值
        public float gamma;
        // 整数模式下使用的值
        public int threshold;

        public DeviceProfile() {

        }

        public DeviceProfile(String model, float gamma) {
            this.model = model;
            this.gamma = gamma;
        }

        public DeviceProfile(String model, float gamma, int threshold) {
            this.model = model;
            this.gamma = gamma;
            this.threshold = threshold;
        }

        @Override
        public boolean equals(Object o) {
            // Apart from identity, the test is one-way: this model must start with the other's
            // model, so a.equals(b) and b.equals(a) can differ.
            boolean equ = super.equals(o);
            if (!equ && o != null && o instanceof DeviceProfile) {
                DeviceProfile dp = (DeviceProfile) o;
                equ = model.equals(dp.model) || model.startsWith(dp.model) ? true : false;
            }
            return equ;
        }

        @Override
        public int hashCode() {
            // This is the identity hash, unrelated to the model comparison in equals.
            return super.hashCode();
        }
    }

    private static class DeviceProfiles {
        public final static DeviceProfile zteU880Profile = new DeviceProfile("ZTE-U V880", 0.05882353f);
        public final static DeviceProfile mi1sProfile = new DeviceProfile("MI 1S", 0.01f);
        public final static DeviceProfile meizuProfile = new DeviceProfile("meizu_m9", 0.04f);
        public static final DeviceProfile m032Profile = new DeviceProfile("M032", 0, 155);
    }
}
