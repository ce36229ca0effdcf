/*
 * Downloads one URL into a file under a storage directory. It first writes to a sibling ".temp"
 * file and only then moves or extracts it to its final name. download copies the stream while the
 * volatile flag stays true, and cancel can clear that flag to stop the copy at its next read. When
 * asked to unzip, an archive holding exactly one entry is expanded into a file named after the
 * download but with the entry's extension. download may rewrite fileName, so getFilePath gives the
 * final name only after download returns.
 */
package com.tormelin.download;

import android.content.Context;

import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.changdulib.storage.PathInfo;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.net.ping.DownloadStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

public class DownloadTask {

    private Context context;

    private String url, directory, fileName;

    /**
     * Starts true and is cleared by cancel, which stops the copy loop; zip extraction also clears
     * it, and nothing sets it back to true.
     */
    private volatile boolean boo;

    public DownloadTask(Context context, String url, String directory, String fileName) {
        this.context = context;
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
        this.boo = true;
    }

    /**
     * Checks both the primary path and the fallback path that StorageUtils reports, because the
     * partial file for the current fileName may sit in either location.
     */
    public void deleteTempFiles() {
        PathInfo pathInfo = StorageUtils.resolveFile(
                directory + "/" + fileName + ".temp", 0);
        if (pathInfo.isFileExists() || pathInfo.isFallbackExists()) {
            if (pathInfo.isFileExists()) {
                new File(pathInfo.getFullPath()).delete();
            }
            if (pathInfo.isFallbackExists()) {
                new File(pathInfo.getDisplayPath()).delete();
            }
        }
    }

    /**
     * Built from the current fileName, which download may already have changed to the .txt name or
     * the extracted name.
     */
    public String getFilePath() {
        return directory + "/" + fileName;
    }

    public boolean download(boolean zip) {
        {
            // Creates the directory in both storage roots when StorageUtils finds it in neither;
            // mkdir creates only the last level, so the roots must already exist.
            PathInfo pathInfo = StorageUtils.resolveFile(directory,
                    0);
            if ((!pathInfo.isFileExists() && !pathInfo.isFallbackExists())) {
                new File(StorageUtils.sdcardRoot + StorageUtils.getFolderName()
                        + "/" + directory).mkdir();
                new File(StorageUtils.memoryRoot + StorageUtils.getMemoryAppRelDir()
                        + "/" + directory).mkdir();
            }
        }

        {
            // An existing local text copy cuts the download short. For "book.zip" this looks for
            // "book.txt" and, if it is found, adopts that name and reports success without opening
            // the URL. A name without ".zip" is left unchanged, so an existing target file also
            // counts as done.
            String txtName = fileName.replace(".zip", ".txt");
            PathInfo pathInfo = StorageUtils.resolveFile(
                    directory + "/" + txtName, 0);
            if (pathInfo.isFileExists() || pathInfo.isFallbackExists()) {
                Logger.print("exit");
                fileName = txtName;
                return true;
            }
        }

        InputStream in = null;
        FileOutputStream bos = null;
        ZipCompressFile file = null;
        File tempFile = null;
        File file1 = null;
        boolean result = false;

        try {
            in = DownloadStreams.openEncodedStream(context, url);

            if (null == in) {
                return false;
            }

            // in.available() is passed to StorageUtils.getFilePath as its second argument for both
            // the temp path and the final path; parent folders are created only for the temp file.
            tempFile = new File(StorageUtils.getFilePath(directory + "/"
                    + fileName + ".temp", in.available()));
            if (!tempFile.exists()) {
                tempFile.getParentFile().mkdirs();
            }

            file1 = new File(StorageUtils.getFilePath(directory + "/"
                    + fileName, in.available()));
            bos = new FileOutputStream(tempFile);

            int size = 0;
            byte[] b = new byte[1024];
            // The flag is checked before each 1024-byte read, so cancel takes effect only after
            // the read in progress returns.
            while (boo && (size = in.read(b)) != -1) {
                bos.write(b, 0, size);
            }
            bos.flush();

            // A cancelled copy returns false and leaves the partial .temp file in place; the
            // finally block still closes both streams.
            if (!boo) {
                return false;
            }
        } catch (Throwable e) {
            // Any failure, including an I/O error partway through the copy, returns false after
            // the finally block closes the streams.
            Logger.d(e);
            return false;
        } finally {
            StreamUtil.close(in);
            in = null;
            StreamUtil.close(bos);
            bos = null;
        }

        // Reached only after a complete, uncancelled copy, because every other path above returns
        // first.
        if (null != tempFile && tempFile.exists()) {
            if (zip) {
                try {
                    try {
                        file = new ZipCompressFile(tempFile.getAbsolutePath());
                        f.a.a.a.p entry = null;
                        int index = 0;
                        // Counts the entries and keeps the last one, which is the only one when
                        // the count is 1.
                        for (Enumeration entries = file
                                .getEntries(); entries
                                .hasMoreElements(); ) {
                            ++index;
                            entry = (f.a.a.a.p) entries
                                    .nextElement();
                        }
                        // An empty or multi-entry archive is kept whole under the original name;
                        // this return still runs the finally block that closes the archive.
                        if (index == 0 || index > 1) {
                            tempFile.renameTo(file1);
                            return true;
                        }
                        String name = entry
                                .getName();
                        // Swaps the extension for the entry's, so "book.zip" holding "ch1.txt"
                        // becomes "book.txt". With no dot in fileName, lastIndexOf gives -1 and
                        // the result is only the extension, such as "txt".
                        fileName = fileName.substring(
                                0,
                                fileName.lastIndexOf('.')
                                        + 1)
                                + name.substring(name
                                .lastIndexOf('.') + 1);

                        in = file
                                .getEntryStream(entry);

                        file1 = new File(
                                StorageUtils
                                        .getFilePath(
                                                directory + "/"
                                                        + fileName,
                                                in.available()));
                        if (!file1.exists()) {
                            file1.getParentFile().mkdirs();
                        }

                        bos = new FileOutputStream(file1);
                        // UTF-8 byte order mark
                        bos.write(239);
                        bos.write(187);
                        bos.write(191);

                        int size;
                        byte[] buffer = new byte[512];
                        while ((size = in.read(buffer)) != -1) {
                            bos.write(buffer, 0, size);
                        }

                        // The temp archive is deleted only after the entry has been fully copied;
                        // if anything above throws, result stays false and the temp file remains.
                        tempFile.delete();
                        result = true;
                    } catch (Exception e) {
                        // an unreadable archive leaves the download failed
                    }
                    // Set on both success and failure, so a later cancel call returns at once.
                    boo = false;
                } finally {
                    StreamUtil.close(in);
                    in = null;

                    StreamUtil.close(bos);
                    bos = null;

                    // The archive is closed last, after the entry stream that was read from it.
                    StreamUtil.close(file);
                    file = null;
                }
            } else {
                // Without unzipping, the temp file is moved to the final path under the original
                // name.
                tempFile.renameTo(file1);
                result = true;
            }
        }

        return result;
    }

    /**
     * Only clears the flag; a download that is already past its copy loop carries on unaffected.
     */
    public void cancel() {
        if (!boo)
            return;
        boo = false;
    }
}
