package com.tormelin.host;

import android.os.StatFs;
import android.system.StructStatVfs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * A phone's StatFs reports the real free and total space of the volume that holds a path;
 * Robolectric's reports 0 for any path nothing registered. This host reports this machine's figures
 * for the nearest existing directory of the path, in blocks of 4 KiB.
 */
@Implements(StatFs.class)
public class ShadowHostStatFs {
    private static final long BLOCK = 4096;

    @Implementation
    protected static StructStatVfs doStat(String path) {
        File dir = new File(path).getAbsoluteFile();
        while (!dir.exists() && dir.getParentFile() != null) {
            dir = dir.getParentFile();
        }
        long total = dir.getTotalSpace() / BLOCK;
        long free = dir.getFreeSpace() / BLOCK;
        long available = dir.getUsableSpace() / BLOCK;
        return new StructStatVfs(BLOCK, BLOCK, total, free, available, 0, 0, 0, 0, 0, 255);
    }
}
