package com.tormelin.host;

import android.os.Environment;
import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * A phone's StorageManager names its storage volumes (the hidden getVolumePaths), at least the
 * emulated external storage; Robolectric's knows none unless a test adds them. This host answers
 * with its external storage directory.
 */
@Implements(StorageManager.class)
public class ShadowHostStorageVolumes extends ShadowStorageManager {
    @Implementation
    protected String[] getVolumePaths() {
        return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
    }
}
