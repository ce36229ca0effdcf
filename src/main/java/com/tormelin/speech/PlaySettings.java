/*
 * Reads and writes speech playback preferences through static calls on the KvStore from
 * MmkvHelper.getDefault(). Each preference has its own fixed key, and a default is used when the
 * key is absent. init converts older stored values once. It acts only when the legacy key
 * "bookPlayLocal" holds a value other than -200, and afterwards it writes -200, so later calls
 * skip the conversion. The two flag checks test only whether their key exists, and the matching
 * mark methods make sure it does by storing 1.
 */
package com.tormelin.speech;

import android.content.Context;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.settings.KvStore;
import com.tormelin.settings.MmkvHelper;

/**
 * speech playback settings
 */
public class PlaySettings {
    // keys used to access the storage
    private static final String KEY_PLAY_MODE = "bookPlayMode";
    private static final String KEY_PLAYER_INDEX = "bookPlayerIndex";
    private static final String KEY_SPEED = "bookPlaySpeed";
    private static final String KEY_CONVERT_DATE = "convert_date";
    private static final String KEY_LOCAL_ROLE_NAME = "bookPlayLocalRoleName";
    private static final String KEY_ONLINE_ROLE_NAME = "bookPlayOnlineRoleName";

    private static final String KEY_FIRST_SET_SELECTED = "bookPlaySelectFirstSet";
    private static final String KEY_REAL_VOICE_NOTE_SHOWN = "bookPlayRealVoiceNoteShow";
    private static final String KEY_SIMULATE_TYPE = "bookPlaySimulateType";

    // default values
    private static final int DEFAULT_CONTINUOUS = 1;
    private static final int DEFAULT_PLAYER_INDEX = 0;
    /**
     * 50 is the middle of TtsPlayer's 0..100 scale, which TtsPlayer maps to a speech rate of 1.0.
     */
    private static final int DEFAULT_SPEED = 50;

    private PlaySettings() {
    }

    public static final String VERSION_TAG = "1";

    // playback modes
    public static final int MODE_ORDER = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_LOOP = 2;

    public static final int SIMULATE_DEFAULT = 1;
    public static final int SIMULATE_ALT = 2;

    /**
     * migrate old play settings once
     */
    public static synchronized void init(Context context) {
        KvStore dataStore = MmkvHelper.getDefault();

        // A missing key also reads as -200, so installs that never stored the key skip the
        // conversion.
        if (dataStore.getInt("bookPlayLocal", -200) != -200) {
            // The app with this package name always resets the simulate type. Other packages reset
            // it only when the legacy select type is nonzero.
            if ("com.tormelin".equals(context.getPackageName())) {
                int playMode = getReadMode();

                setSimulateType(SIMULATE_DEFAULT);

                // A stored 257 is rewritten as MODE_SINGLE, and any other mode value is left as it
                // is.
                if (playMode == PlaySettings.MODE_ORDER) {
                    setReadMode(PlaySettings.MODE_ORDER);
                } else if (playMode == 257) {
                    setReadMode(PlaySettings.MODE_SINGLE);
                }
            } else {
                int playMode = getReadMode();

                if (playMode == PlaySettings.MODE_ORDER) {
                    setReadMode(PlaySettings.MODE_ORDER);
                } else if (playMode == 257) {
                    setReadMode(PlaySettings.MODE_SINGLE);
                }

                if (dataStore.getInt("bookPlaySelectType", 0) != 0) {
                    setSimulateType(SIMULATE_DEFAULT);
                }
            }
        }
        // Written on every call, which marks the conversion as done.
        dataStore.putInt("bookPlayLocal", -200);
    }

    // getters
    public static int getReadMode() {
        // An unset mode reads as DEFAULT_CONTINUOUS, whose value 1 is the same as MODE_SINGLE.
        return MmkvHelper.getDefault().getInt(KEY_PLAY_MODE, DEFAULT_CONTINUOUS);
    }

    public static int getReaderType() {
        return MmkvHelper.getDefault().getInt(KEY_SIMULATE_TYPE, SIMULATE_DEFAULT);
    }

    public static int getSpeed() {
        return MmkvHelper.getDefault().getInt(KEY_SPEED, DEFAULT_SPEED);
    }

    public static int getPlayerIndex() {
        return MmkvHelper.getDefault().getInt(KEY_PLAYER_INDEX, DEFAULT_PLAYER_INDEX);
    }

    public static String getConvertDate() {
        return MmkvHelper.getDefault().getString(KEY_CONVERT_DATE, "");
    }

    /**
     * Builds an .apk path under the writable storage root from two string resources, a folder name
     * and a file name, read through the application context.
     */
    public static String getIflytekApkPath() {
        return StorageUtils.getWritablePath("/"
                + ApplicationInit.appContext.getString(R.string.label_third_software) + "/"
                + ApplicationInit.appContext.getString(R.string.iflytek2) + ".apk");
    }

    public static String getLocalRoleName() {
        return MmkvHelper.getDefault().getString(KEY_LOCAL_ROLE_NAME, "");
    }

    public static String getOnlineRoleName() {
        return MmkvHelper.getDefault().getString(KEY_ONLINE_ROLE_NAME, "");
    }

    /**
     * True once any value is stored under the key. markFirstSetSelected stores 1.
     */
    public static boolean hasFirstSet() {
        return MmkvHelper.getDefault().contains(KEY_FIRST_SET_SELECTED);
    }

    public static boolean hasRealVoiceNoteShown() {
        return MmkvHelper.getDefault().contains(KEY_REAL_VOICE_NOTE_SHOWN);
    }

    // setters
    public static void setReadMode(int value) {
        MmkvHelper.getDefault().putInt(KEY_PLAY_MODE, value);
    }

    /**
     * Shares the class lock with init, so a call from another thread waits until a running
     * conversion has finished.
     */
    public static synchronized void setSimulateType(int type) {
        MmkvHelper.getDefault().putInt(KEY_SIMULATE_TYPE, type);
    }

    public static void setSpeed(int value) {
        MmkvHelper.getDefault().putInt(KEY_SPEED, value);
    }

    public static void setPlayerIndex(int value) {
        MmkvHelper.getDefault().putInt(KEY_PLAYER_INDEX, value);
    }

    public static void markRealVoiceNoteShown() {
        MmkvHelper.getDefault().putInt(KEY_REAL_VOICE_NOTE_SHOWN, 1);
    }

    public static void markFirstSetSelected() {
        MmkvHelper.getDefault().putInt(KEY_FIRST_SET_SELECTED, 1);
    }

    public static void setConvertDate(String str) {
        MmkvHelper.getDefault().putString(KEY_CONVERT_DATE, str);
    }

    /**
     * set defaults
     */
    public static void resetDefaults() {
        // Resets only play mode, player index and speed. Role names, convert date, simulate type
        // and the two flags keep their values.
        MmkvHelper.getDefault().putInt(KEY_PLAY_MODE, DEFAULT_CONTINUOUS);
        MmkvHelper.getDefault().putInt(KEY_PLAYER_INDEX, DEFAULT_PLAYER_INDEX);
        MmkvHelper.getDefault().putInt(KEY_SPEED, DEFAULT_SPEED);
    }

    public static void setLocalRoleName(String name) {
        MmkvHelper.getDefault().putString(KEY_LOCAL_ROLE_NAME, name);
    }

    public static void setOnlineRoleName(String name) {
        MmkvHelper.getDefault().putString(KEY_ONLINE_ROLE_NAME, name);
    }
}
