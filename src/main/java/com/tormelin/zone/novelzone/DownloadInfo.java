/*
 * Persists the metadata of one download as a plain text file named info inside /download/ plus the
 * given path, written by save and read back by load in the same field order.
 */
package com.tormelin.zone.novelzone;

import com.tormelin.changdulib.storage.StorageUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DownloadInfo {

    private final static String FILE_NAME = "info";
    private String url = null;
    private String name = null;
    private String savePath = null;
    private String md5 = null;
    private int size = 0;

    // The info file holds one value per line: name, url, size, save path, md5.
    public static DownloadInfo load(String path) {
        // The absolute path comes from StorageUtils; when that gives null, the relative path is
        // used as it is.
        String relativePath = "/download/" + path + "/" + FILE_NAME;
        DownloadInfo downloadInfo = new DownloadInfo();
        String filePath = StorageUtils.getAbsolutePath(relativePath);
        if (filePath == null)
            filePath = relativePath;
        File file = new File(filePath);
        // Returns null only when the file is missing; a read or parse failure still returns the
        // object with the fields read before it.
        if (!file.exists())
            return null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            downloadInfo.setName(reader.readLine());
            downloadInfo.setUrl(reader.readLine());
            // A size line that is not a number throws here and is caught, leaving size 0 with save
            // path and md5 null, while name and url keep what was read.
            downloadInfo.setSize(Integer.valueOf(reader.readLine()));
            downloadInfo.setSavePath(reader.readLine());
            downloadInfo.setMd5(reader.readLine());

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return downloadInfo;
    }

    public static boolean save(String path, DownloadInfo downloadInfo) {
        BufferedWriter writer = null;
        try {
            String relativePath = "/download/" + path;
            // The folder comes from StorageUtils.ensureDirectory and info is appended to it, while
            // load resolves its path through getAbsolutePath.
            String filePath = StorageUtils.ensureDirectory(relativePath) + "/" + FILE_NAME;
            writer = new BufferedWriter(new FileWriter(filePath));

            // A null field is written as the text null by string concatenation, and load reads it
            // back as that string, not as null.
            writer.write(downloadInfo.getName() + "\n");
            writer.write(downloadInfo.getUrl() + "\n");
            writer.write(downloadInfo.getSize() + "\n");
            writer.write(downloadInfo.getSavePath() + '\n');
            writer.write(downloadInfo.getMd5() + '\n');

            writer.flush();


        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while opening or writing returns false; a failure only while closing
            // is printed and still returns true.
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
