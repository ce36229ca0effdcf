/*
 * Copies the bytes at a URL into a local file and reports success as a boolean. A malformed URL
 * returns false before anything is opened, and any I/O failure while connecting, creating the file
 * or copying also returns false. Both streams are closed in the finally block whichever way the
 * copy ends.
 */
package app.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 简单文件下载类
 *
 */
public class FileDownloader {
    public static boolean download(String url, String savePath){
        URL u;
        InputStream is = null;
        FileOutputStream out = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

        try{
            is = u.openConnection().getInputStream();
            out = new FileOutputStream(savePath);
            byte[] buffer = new byte[1204];
            int totalBytes = 0, bytesRead = 0;
            // Reads until read returns -1; each chunk is written with its actual length, so a
            // short final read of 300 bytes writes only those 300.
            while ((bytesRead = is.read(buffer)) != -1){
                totalBytes += bytesRead;
                System.out.println(totalBytes);
                out.write(buffer, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close failures are only printed, so the method still returns true after a complete
            // copy.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return true;
    }
}
