/*
 * Replaces the two native calls of RARFile with the pure-Java junrar library. loadList opens the
 * archive, walks its headers and reports each non-directory entry back into the real object.
 * extraFile reopens the archive to copy one named entry to a file. Each call opens its own Archive
 * and closes it through try-with-resources, so nothing is kept between calls. Any exception
 * becomes a false return, as a native failure would.
 */
package com.tormelin.host;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stands for the native "unrar" library behind RARFile: lists and extracts entries through
 * junrar. Listing hands each entry to RARFile.addFile, as the native loader does.
 */
@Implements(className = "com.tormelin.unrar.RARFile", isInAndroidSdk = false)
public class ShadowRARFile {

    /**
     * The RARFile instance this shadow stands for; loadList calls its addFile on it by reflection.
     */
    @RealObject
    private Object realObject;


    @Implementation
    protected boolean loadList(String rarFileName, String encode) {
        try (Archive archive = new Archive(new File(rarFileName))) {
            for (FileHeader header : archive.getFileHeaders()) {
                // Directory headers are skipped, so the list holds files only; the encode argument
                // is not read.
                if (!header.isDirectory()) {
                    // addFile is looked up with the signature (String, long): the entry name as
                    // stored, and its full unpacked size.
                    ReflectionHelpers.callInstanceMethod(realObject, "addFile",
                            ReflectionHelpers.ClassParameter.from(String.class, header.getFileName()),
                            ReflectionHelpers.ClassParameter.from(long.class, header.getFullUnpackSize()));
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected boolean extraFile(String rarFileName, String sourceFileName, String target, String encode) {
        try (Archive archive = new Archive(new File(rarFileName))) {
            for (FileHeader header : archive.getFileHeaders()) {
                if (header.getFileName().replace('\\', '/').equals(sourceFileName.replace('\\', '/'))) {
                    File dest = new File(target);
                    if (dest.getParentFile() != null) {
                        dest.getParentFile().mkdirs();
                    }
                    try (OutputStream out = new FileOutputStream(dest)) {
                        archive.extractFile(header, out);
                    }
                    return true;
                }
            }
            // No header matched the requested name.
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
