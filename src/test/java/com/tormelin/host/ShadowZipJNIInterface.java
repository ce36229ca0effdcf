/*
 * Replaces the static native UnZip of ZipJNIInterface with java.util.zip. It opens the zip with
 * entry names decoded in the given charset and copies one entry to a destination file, creating
 * its parent folders first. It returns false when the entry is absent or anything throws,
 * including an unknown charset name.
 */
package com.tormelin.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stands for the native "unzip" library behind ZipJNIInterface: extracts one entry of a zip
 * through java.util.zip, reading entry names in the given code page.
 */
@Implements(className = "com.tormelin.zip.ZipJNIInterface", isInAndroidSdk = false)
public class ShadowZipJNIInterface {


    @Implementation
    protected static boolean UnZip(String zipPath, String entryName, String destPath, String encoding) {
        try (ZipFile zip = new ZipFile(new File(zipPath), Charset.forName(encoding))) {
            // getEntry matches the exact stored name, with no slash normalisation.
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return false;
            }
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(dest)) {
                in.transferTo(out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
