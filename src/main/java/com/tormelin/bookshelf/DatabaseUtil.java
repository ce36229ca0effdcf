/*
 * Copies the named app database into the external cache directory, only when the debug flag from
 * TestConfig is on, and returns the copied file's path. It returns null when the flag is off or
 * when no file exists at the target path after the copy.
 */
package com.tormelin.bookshelf;

import android.content.Context;

import com.tormelin.changdulib.TestConfig;
import com.tormelin.storage.FileUtils;

import java.io.File;

public class DatabaseUtil {
    public static String copyDatabaseToExternal(Context context, String dbName)
    {
        if(isStorageAvailable()) {
            File file = context.getDatabasePath(dbName);
            String outFile = context.getExternalCacheDir().getAbsolutePath() +File.separator+dbName;
            FileUtils.copyFile(file.getPath(), outFile);
            if(new File(outFile).exists()) {
                return outFile;
            }
        }
        return null;
    }

    public static final boolean isStorageAvailable()
    {
        return TestConfig.getInstance().isDebug();
    }
}
