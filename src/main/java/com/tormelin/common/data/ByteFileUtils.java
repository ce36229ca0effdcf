/*
 * Reads whole files into byte arrays and writes byte arrays to files, either on the calling thread
 * or on the shared background executor. Every write entry point ends in writeBytesSync, which
 * replaces any existing file, and every read entry point ends in readBytes. Failures are logged
 * rather than thrown, so callers see them only as a null result or a missing file.
 */
package com.tormelin.common.data;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.thread.ThreadPools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 本地字节写入读取
 */
public class ByteFileUtils {

    /**
     * When sync is false the call returns at once and the write runs later on the background
     * executor, so the file may not exist yet when this returns.
     */
    public static void writeBytes(final byte[] bytes, final File file, boolean sync) {

        if (sync) {
            writeBytesSync(bytes, file);
        } else {
            ThreadPools.backgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    writeBytesSync(bytes, file);
                }
            });
        }
    }

    /**
     * Always writes on the background executor, with the same input checks as writeBytesToPath.
     */
    public static void writeBytesTo(byte[] bytes, String Pathname) {
        writeBytesToPath(bytes, Pathname, false);
    }

    public static void writeBytesToPath(byte[] bytes, String Pathname, boolean sync) {
        // Null or empty data and an empty path are ignored silently, so no file is created or
        // deleted for them.
        if (bytes == null || bytes.length <= 0 || TextUtils.isEmpty(Pathname)) {
            return;
        }

        File file = new File(Pathname);
        writeBytes(bytes, file, sync);
    }

    /**
     * Returns null when the file is null, missing or cannot be read; otherwise it returns the full
     * contents.
     */
    public static byte[] readBytes(File file) {
        byte[] b = null;
        if (file != null && file.exists()) {
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            ByteArrayOutputStream baos = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                baos = new ByteArrayOutputStream();
                out = new BufferedOutputStream(baos);
                byte[] buffer = new byte[2048];
                int len = 1024 * 2;
                while ((len = in.read(buffer, 0, len)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                b = baos.toByteArray();
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        Logger.warn(e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        Logger.warn(e);
                    }
                }
            }
        }

        return b;
    }

    public static byte[] readBytesFromPath(String Pathname) {
        byte[] b = null;
        if (!TextUtils.isEmpty(Pathname)) {
            File file = new File(Pathname);
            b = readBytes(file);
        }
        return b;
    }

    /**
     * Deletes an existing file first, or creates missing parent directories, then writes all
     * bytes; on any failure the partial file is deleted so no truncated file is left behind.
     */
    public static void writeBytesSync(final byte[] bytes, final File file) {

        if (bytes == null || file == null) {
            return;
        }
        BufferedOutputStream bos = null;

        if (file.exists()) {
            file.delete();// 删除已存在的(废的)
        } else {
            File dir = file.getParentFile();
            dir.mkdirs();
        }

        try {
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(bytes, 0, bytes.length);
            bos.flush();
        } catch (Exception e) {
            Logger.error(e);
            // 发生异常,清理文件
            if (file.exists()) {
                file.delete();
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
    }
}
