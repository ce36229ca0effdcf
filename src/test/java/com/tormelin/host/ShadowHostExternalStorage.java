package com.tormelin.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * On a phone the external storage directory is the emulated storage that holds the apps' external
 * files (Android/data/<package>/...). Robolectric keeps those files in another directory than the
 * one it answers here; this host answers with the one holding them.
 */
@Implements(Environment.class)
public class ShadowHostExternalStorage extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStorageDirectory() {
        return Environment.getExternalStoragePublicDirectory(null);
    }
}
