/*
 * Builds and reads ".ndl" book packages, which are zip archives holding a BookInfo.xml metadata
 * file and, when one can be had, a cover.jpg. saveBookInfoInternal fetches book metadata with
 * protocol request 40004 into a staged TempBookInfo.xml. It writes chosen fields as BookInfo.xml
 * under temp/<name>, gets a cover from the image cache or the network, zips both into <name>.ndl,
 * registers the book on the shelf and clears the staging folder. parseBookInfo reverses this by
 * unzipping BookInfo.xml through the native unzip library into one shared temp file and reading it
 * with DOM, and existsBookInDir and findBookFile call it on each .ndl they find while walking
 * folders. Shared static state is the imageNames map, filled by putImageName and read by
 * copyCachedImage, and defaultParams, whose values fixReadUrl forces into read URLs.
 */
package com.tormelin.bookread.bookinfo;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.bookshelf.ShelfFileClassifier;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.download.DownloadHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.FileUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zip.ZipJNIInterface;

import f.a.a.a.p;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class NdlBookHelper {

    /**
     * Subfolder that holds per-book staging folders (temp/<name>) and the shared extraction
     * targets used by parseBookInfo and extractCover.
     */
    public static final String TEMP_DIR = "temp";

    /**
     * Size used both for the buffered streams and for the copy buffer when writing zip entries.
     */
    private static int bufferSize = 8192;
    /**
     * Monitor used only by saveBookInfoAsyncDelayed; a zero-length array is enough because it
     * serves only as a lock and wait target.
     */
    private static byte[] lock = new byte[0];
    /**
     * Maps a resId to an image name; copyCachedImage hashes that name with md5 to find the cached
     * file under Images/.
     */
    private static HashMap<String, String> imageNames = new HashMap<String, String>();//更改后的图片

    /**
     * Query keys whose values fixReadUrl replaces with these fixed values; the keys are compared
     * against lowercased parameter names.
     */
    private static Map<String, String> defaultParams = new HashMap<String, String>();
    static {
        defaultParams.put(ReadActionReporter.KEY_DSTAT, ReadActionReporter.DEFAULT_DSTAT);
        defaultParams.put("source", "0");
        // Loads the "unzip" native library when the class initializes, so it is in place before
        // any method here reaches ZipJNIInterface.UnZip.
        AppUtils.loadNativeLibrary("unzip");
    }

    /**
     * A plain substring test on the whole string, not a parameter-name match: any URL containing
     * "source" anywhere counts. A null str throws inside the try, is caught, and yields false.
     */
    private static boolean containsDefaultKey(String str) {
        try {
            Iterator<String> iterator = defaultParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (str.contains(key)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 复制缓存中的图片
     */
    public static boolean copyCachedImage(String resId, String toPath) {
        // Only resIds recorded through putImageName can be served from the cache.
        if (TextUtils.isEmpty(resId) || imageNames == null || !imageNames.containsKey(resId)) {
            return false;
        }

        // The cached file lives at Images/<md5 of the recorded name>; a zero-length file is
        // treated as absent, so the caller falls back to a download.
        String coverPath = StorageUtils.getWritablePath(String.format("Images/%1$s", BookshelfUtils.md5(imageNames.get(resId))));
        File cover = new File(coverPath);
        if (cover.exists() && cover.length() > 0) {
            FileUtils.copyFile(coverPath, toPath);
            return true;
        }

        return false;
    }

    /**
     * Convenience entry that always marks the book as pushed and passes no author.
     */
    public static void saveBookInfo(boolean overWriteIfExist, String bookName, String resId, int newBookType, String readurl, int vipLevel, int vipUniverseId) {
        saveBookInfoInternal(overWriteIfExist, bookName, resId, newBookType, readurl, vipLevel, vipUniverseId, true, "");
    }

    /**
     * Returns silently on an empty name or resId, or a type of -1. vipLevel and vipUniverseId are
     * accepted but not read in this method. Every step after the metadata fetch runs inside one
     * try whose finally clears temp/<name>.
     */
    public static void saveBookInfoInternal(boolean overWriteIfExist, String bookName, String resId, int newBookType, String readurl, int vipLevel, int vipUniverseId,
                                            boolean isPush, final String bookAuthor) {
        if (bookName == null || bookName.equals("")) {
            return;
        }
        if (resId == null || resId.equals("")) {
            return;
        }
        if (newBookType == -1) {
            return;
        }
        String path = StorageUtils.sdcardRoot + StorageUtils.getFolderName();
        if (!overWriteIfExist) {
            // Without overwrite, the whole storage folder is walked recursively and any .ndl with
            // the same id and type aborts the save.
            if (existsBookInDir(path, resId, newBookType + "")) {//已存在
                return;
            }
        }
        // The name is sanitized before it is used in any path, because it becomes a folder name
        // and a file name.
        String name = sanitizeFileName(bookName);

        // 此处获取新的书籍信息
        NetWriter netWriter = new NetWriter();
        netWriter.append("resId", resId);
        // Request 40004 carries only resId; its response is parsed as BookBasicInfo below.
        String url = netWriter.url(40004);

        File tempFile;
        String bookInfoPath = getTempBookInfoPath(name);
        // 只有文件无效的情况，才重新下载
        if (isBookInfoInvalid(bookInfoPath)) {
            if (DownloadHelper.getGetDownloader().fetchMessage(url, bookInfoPath, true, -1).getCode() != 0) {
                tempFile = new File(bookInfoPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                if (DownloadHelper.getGetDownloader().fetchMessage(url, bookInfoPath, true, -1).getCode() != 0) {
                    tempFile = new File(bookInfoPath);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }

                    return;
                }
            }
        }

        try {
            byte[] responseBytes = FileUtils.readFileBytes(new File(bookInfoPath));
            ProtocolData.BookBasicInfo response = ProtocolData.getInstance().new BookBasicInfo(responseBytes);
            String updatetime;
            String bookTitle;
            String authorName;
            String chapterNum;
            String coverImageUrl;
            String introduction;
            // Only resultState 10000 continues; the server's book name, when present, replaces the
            // caller's name for all later paths.
            if (response.resultState == 10000) {
                bookTitle = response.bookName;
                name = TextUtils.isEmpty(response.bookName) ? name : sanitizeFileName(response.bookName);
                authorName = response.authorName;
                coverImageUrl = response.imgUrl;
                introduction = response.introduce;
                updatetime = response.updatetime;
                chapterNum = "" + response.chapterNum;
            } else {
                return;
            }

            long time;
            // A malformed updatetime throws a ParseException that reaches the outer catch, so the
            // save ends there, with the finally block still cleaning up.
            if (!TextUtils.isEmpty(updatetime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = format.parse(updatetime);
                time = d.getTime() / 1000;
            }

            // The XML is built in memory first; a serializer failure is only logged, and whatever
            // the writer holds at that point is still saved below.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", null);
                serializer.startTag("", "data");

                serializer.startTag("", "bookname");
                serializer.text(bookTitle);
                serializer.endTag("", "bookname");

                serializer.startTag("", "author");
                serializer.text(authorName);
                serializer.endTag("", "author");

                serializer.startTag("", "bookId");
                serializer.text(resId);
                serializer.endTag("", "bookId");

                serializer.startTag("", "resType");
                serializer.text(String.valueOf(newBookType));
                serializer.endTag("", "resType");

                serializer.startTag("", "imgUrl");
                serializer.text(coverImageUrl);
                serializer.endTag("", "imgUrl");

                serializer.startTag("", "readUrl");
                String fixedUrl = fixReadUrl(readurl);
                int fixIdx = fixedUrl.lastIndexOf(",");
                if (fixIdx > -1) {
                    String temp = fixedUrl.substring(fixIdx, fixedUrl.length() - 1);
                    if (temp.contains("guid:")) {
                        String newReadUrl = fixedUrl.replace(temp, "");
                        serializer.text(newReadUrl);
                        Logger.debug("readUrl: " + fixedUrl);
                        Logger.debug("newReadUrl: " + newReadUrl);
                    } else {
                        serializer.text(fixedUrl);
                    }
                } else {
                    serializer.text(fixedUrl);
                }
                serializer.endTag("", "readUrl");

                serializer.startTag("", "introduction");
                serializer.text(introduction);
                serializer.endTag("", "introduction");

                serializer.startTag("", "updatetime");
                serializer.text(updatetime);
                serializer.endTag("", "updatetime");

                serializer.startTag("", "chapternum");
                serializer.text(chapterNum);
                serializer.endTag("", "chapternum");

                serializer.endTag("", "data");
                serializer.endDocument();
            } catch (Exception e) {
                Logger.log(e);
            }

            String xmlStr = writer.toString();
            // BookInfo.xml is staged in temp/<name>/ so that addFileToZip, called with an empty
            // path, stores it at the archive root as "BookInfo.xml", the entry parseBookInfo later
            // extracts.
            String xmlTempPath = StorageUtils.getFilePath("/" + TEMP_DIR + "/" + sanitizeFileName(name) + "/BookInfo.xml", 20 * 1024 * 1024);
            File file = new File(xmlTempPath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    fileOutputStream.write(xmlStr.getBytes());
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                Logger.debug(e);
            }
            // If the staged XML could not be written, nothing is packaged.
            if (!file.exists()) {
                return;
            }

            // Kept as a relative name so the overwrite loop can look the same file name up again
            // after each delete.
            String ndlName = "/" + name + ".ndl";
            String ndlPath = getNdlPath(name);
            String coverPath = StorageUtils.getWritablePath("/" + TEMP_DIR + "/" + name + "/cover.jpg");
            // An existing .ndl outside the app's shelf folder (prefix compared case-insensitively)
            // is always replaced, whatever the caller asked.
            if (!TextUtils.isEmpty(ndlPath) && !ndlPath.toLowerCase().startsWith(StorageUtils.ensureSdcardAppDir().toLowerCase())) { //之前的书籍没存放到书架目录下
                overWriteIfExist = true;
            }
            if (overWriteIfExist) {
                // Deletes the found .ndl, then looks the same name up again through
                // StorageUtils.getAbsolutePath; the loop ends when the lookup comes back empty or
                // a delete fails.
                while (!TextUtils.isEmpty(ndlPath)) {
                    File ndlFile = new File(ndlPath);
                    if (!ndlFile.delete()) {
                        break;
                    }
                    ndlPath = StorageUtils.getAbsolutePath(ndlName);
                }
            } else {
                if (!TextUtils.isEmpty(ndlPath)) {
                    BookInfo bi = parseBookInfo(ndlPath);
                    if (bi != null) {
                        // Same name but a different id or type, or an empty type, means a new
                        // book: a counter is appended until both the .ndl and cover lookups come
                        // back empty. For example, if "Book" is taken, "Book1", then "Book2", and
                        // so on are tried. The same id and type means the book already exists, and
                        // the save returns. A non-numeric stored type throws and ends the save.
                        if (!resId.equalsIgnoreCase(bi.getBookId()) || (TextUtils.isEmpty(bi.getResType()) || newBookType != Integer.parseInt(bi.getResType()))) {//不同则新建一本书
                            int suffix = 0;
                            String suffixStr = name;
                            while (!TextUtils.isEmpty(ndlPath) || !TextUtils.isEmpty(coverPath)) {
                                ++suffix;
                                suffixStr = name + suffix;
                                ndlPath = StorageUtils.getAbsolutePath("/" + suffixStr + ".ndl");
                                coverPath = StorageUtils.getAbsolutePath("/" + TEMP_DIR + "/" + suffixStr + "/cover.jpg");
                            }

                            name = suffixStr;
                        } else {
                            return;
                        }
                    }
                }
            }

            // The cover is staged once: an existing non-empty file is kept. Otherwise the cached
            // image is tried, then a download with one retry, and the partial file is deleted
            // after each failed attempt.
            String coverTempPath = StorageUtils.getFilePath("/" + TEMP_DIR + "/" + name + "/cover.jpg", 20 * 1024 * 1024);
            File coverFile = new File(coverTempPath);
            if (!coverFile.exists() || coverFile.length() == 0) {
                if (!copyCachedImage(resId,coverTempPath)) {
                    if (DownloadHelper.getGetDownloader().fetchMessage(coverImageUrl, coverTempPath, true, -1).getCode() != 0) {
                        coverFile.delete();
                        if (DownloadHelper.getGetDownloader().fetchMessage(coverImageUrl, coverTempPath, true, -1).getCode() != 0) {
                            coverFile.delete();
                        }
                    }
                }
            }

            // Recomputed because name may have gained a numeric suffix above.
            ndlPath = getNdlPath(name);
            try {
                // Writing to a .tmp file and renaming it after close keeps a half-written archive
                // from appearing under the real .ndl name.
                String ndlTempPath = ndlPath + ".tmp";
                File ndlTempFile = new File(ndlTempPath);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(ndlTempFile), bufferSize));
                try {
                    // A failure adding BookInfo.xml closes the stream and rethrows to the catch
                    // below; a cover failure is only printed, so the book is still packaged
                    // without a cover.
                    addFileToZip(file, out, "");
                } catch (Exception e) {
                    StreamUtil.closeQuietly(out);
                    throw e;
                }
                try {
                    if (coverFile.exists()) {
                        addFileToZip(coverFile, out, "");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                out.close();
                ndlTempFile.renameTo(new File(ndlPath));

                // The staged cover is moved to the shelf's cover location for this .ndl; if a
                // cover is already there, the method returns before the push flag and shelf
                // registration.
                String newName = BookshelfUtils.getCoverPath(ndlPath);
                File newfile = new File(newName);
                if (newfile.exists()) {
                    return;
                }
                coverFile.renameTo(newfile);
                // Pushed books are flagged by resId in the "new_online_book_statu" preferences.
                if (isPush) {
                    // 记录新书或者新的更新
                    ApplicationInit.appContext.getSharedPreferences("new_online_book_statu", 0).edit().putBoolean(resId, true).commit();
                }
                // Registration happens only for books not yet on the shelf, and the author is
                // stored in the chapter database only in that case.
                if (!BookshelfManager.isInShelf(ndlPath)) {
                    BookshelfManager.addBook(ndlPath, isPush);
                    if (!TextUtils.isEmpty(bookAuthor)) {
                        DatabaseManager.getChapterDatabase().updateBookAuthor(resId, bookAuthor);
                    }
                }
            } catch (Exception e) {
                Logger.debug(e);
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            // 删除附件
            String tempDirPath = StorageUtils.getAbsolutePath("/" + TEMP_DIR + "/" + name);
            // This runs on every exit after the metadata fetch, including the early returns. It
            // deletes the files directly inside temp/<name> for the current value of name, then
            // the folder itself; subfolders are not descended into.
            Logger.log(tempDirPath);
            if (!TextUtils.isEmpty(tempDirPath)) {
                File bookDir = new File(tempDirPath);
                if (bookDir.isDirectory()) {
                    String[] list = bookDir.list();
                    for (int i = 0; i < list.length; i++) {
                        new File(bookDir.getAbsolutePath() + "/" + list[i]).delete();
                    }
                }
                bookDir.delete();
            }
        }
    }

    /**
     * Delegates with isPush set to true.
     */
    public static void saveBookInfoAsync(final boolean overWriteIfExist, final String bookName, final String resId, final int newBookType, final String readurl) {
        saveBookInfoAsyncDelayed(overWriteIfExist, bookName, resId, newBookType, readurl, true);
    }

    /**
     * Each call starts its own thread. Every thread takes lock and waits up to 2 seconds; wait
     * releases the monitor, so several threads can be waiting at once. Each must retake the lock
     * before saving, so at most one save runs at a time. After an interrupt, the flag is restored
     * and the save still runs. vipLevel is passed as -1 and vipUniverseId as 0.
     */
    public static void saveBookInfoAsyncDelayed(final boolean overWriteIfExist, final String bookName, final String resId, final int newBookType, final String readurl, final boolean isPush) {
        Thread t = new Thread() {
            public void run() {
                synchronized (lock) {
                    try {
                        lock.wait(2000);
                    } catch (InterruptedException e) {
                        Logger.log(e);
                        Thread.currentThread().interrupt();
                    }
                    saveBookInfoInternal(overWriteIfExist, bookName, resId, newBookType, readurl, -1, 0, isPush, "");
                }
            }
        };
        t.start();
    }

    /**
     * Builds a BookInfo from shelf data without opening the archive. Note the mapping: fileName
     * becomes the book name, name becomes the book id and extra becomes the read URL. Returns null
     * when the path is empty or the file is missing.
     */
    public static BookInfo createBookInfo(BookshelfManager.BookshelfItem item) {
        BookInfo bi = null;
        if (!TextUtils.isEmpty(item.path) && new File(item.path).exists()) {
            bi = new BookInfo();
            bi.setBookName(item.fileName);
            bi.setAuthor(item.author);
            bi.setBookId(item.name);
            bi.setResType(String.valueOf(item.bookType));
            bi.setImgUrl(item.imageUrl);
            bi.setReadUrl(item.extra);
            bi.setIntroduction(item.introduce);
            bi.setUpdateTime(item.modifiedTime);
            bi.setChapterNum(item.chapterCount);
        }
        return bi;
    }

    /**
     * Reads the archive through parseBookInfo; a missing or non-numeric resType falls back to 5,
     * and the record time is local midnight of today in seconds.
     */
    public static BookRecord readBookShelfItem(String ndlPath) {
        BookRecord item = null;
        if (!TextUtils.isEmpty(ndlPath) && new File(ndlPath).exists()) {
            BookInfo bookInfo = parseBookInfo(ndlPath);
            if (bookInfo != null) {
                int type = NumberParser.parseIntOrDefault(bookInfo.getResType(), 5);
                long time = getTodayStartTime();
                item = new BookRecord(null, bookInfo.getBookId(), bookInfo.getBookName(), type, time, bookInfo.getReadUrl(), false, bookInfo.getChapterNum(), 0, "");
            }
        }
        return item;
    }

    /**
     * Returns null for an empty name, so callers such as the overwrite loop see an empty path and
     * stop.
     */
    public static String getNdlPath(String name) {
        return TextUtils.isEmpty(name) ? null : StorageUtils.getWritablePath(name + ".ndl");
    }

    public static String getTempBookInfoPath(String name) {
        return StorageUtils.getFilePath("/" + TEMP_DIR + "/" + name + "/TempBookInfo.xml", 20 * 1024 * 1024);
    }

    /**
     * A depth-first search that visits only entries the shelf classifier rates NeedDisplay,
     * recursing into folders and returning the first .ndl whose id and type both match. Returns
     * null when nothing matches or on any exception.
     */
    public static String findBookFile(String path, final String bookId, final String newBookType) {
        String bookPath = null;
        try {
            File curPath = new File(path);
            String[] notNdlType = ResourceUtil.getStringArray2(R.array.bookShelfFilter);
            String[] notNdlTypeStartWiths = ResourceUtil.getStringArray2(R.array.bookShelfIncludeFolder);
            String[] endsWithString = ResourceUtil.getStringArray2(R.array.list_file);
            ShelfFileClassifier filter = new ShelfFileClassifier(notNdlType, notNdlTypeStartWiths, endsWithString);
            File[] files = curPath.listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    ShelfFileClassifier.FileDisplayType fdt = filter.classify(f);
                    return (fdt == ShelfFileClassifier.FileDisplayType.NeedDisplay);
                }
            });
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        String subPath = file.getAbsolutePath();
                        subPath = findBookFile(subPath, bookId, newBookType);
                        if (!TextUtils.isEmpty(subPath)) {
                            return subPath;
                        }
                    } else {
                        String name = file.getName();
                        if (isNdlFile(name)) {
                            BookInfo bi = parseBookInfo(file.getAbsolutePath());
                            if (bi != null) {
                                if (bookId.equals(bi.getBookId()) && newBookType.equals(bi.getResType())) {
                                    return file.getAbsolutePath();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        return bookPath;
    }

    /**
     * 处理不规范的readUrl，如ndaction(***,guid:xxxx)的格式
     */
    public static String fixReadUrl(String readUrl) {
        // URLs with no default key, including null, are returned unchanged.
        if (!containsDefaultKey(readUrl)) {
            return readUrl;
        }

        if (readUrl.contains(",")) {
            int index = readUrl.indexOf(",");
            readUrl = readUrl.substring(0, index) + ")";
        }

        if (readUrl.toLowerCase().contains("ndaction")) {
            // The inner URL is taken between the first "(" and the last character; if "(" is
            // missing or at index 0, the whole string is parsed instead.
            int start = readUrl.indexOf("(");
            String innerUrl = readUrl;
            if (start > 0) {
                innerUrl = readUrl.substring(start + 1, readUrl.length() - 1);
            }

            Uri uri = null;
            try {
                uri = Uri.parse(innerUrl);
            } catch (Throwable e) {
                return readUrl;
            }

            // Rebuilds the query from the parameter names. Default keys take their fixed value and
            // other keys keep their first value. Example: "a=b&source=3" becomes "a=b&source=0".
            // Below API 11 only the comma cut applies.
            if (Build.VERSION.SDK_INT >= 11) {
                Set<String> keys = uri.getQueryParameterNames();
                StringBuilder sb = new StringBuilder();
                if (keys != null) {
                    for (String key : keys) {
                        boolean inDefaultKey = false;
                        for (String defKey : defaultParams.keySet()) {
                            if (key.toLowerCase().equals(defKey)) {
                                sb.append(String.format("&%s=%s", key, defaultParams.get(defKey)));
                                inDefaultKey = true;
                                break;
                            }
                        }

                        if (!inDefaultKey) {
                            sb.append(String.format("&%s=%s", key, uri.getQueryParameter(key)));
                        }
                    }
                }
                if (sb.length() > 0) {
                    // Drops the leading "&" that the first appended pair brought in.
                    sb.deleteCharAt(0);
                }

                // The old query text is replaced wherever it appears in the full ndaction string,
                // not only inside the parentheses.
                readUrl = readUrl.replace(uri.getQuery(), sb.toString());
            }
        }
        return readUrl;
    }

    /**
     * Local midnight of the current day, in seconds since the epoch, matching the second-based
     * times used elsewhere here.
     */
    public static long getTodayStartTime() {
        Calendar calStart = Calendar.getInstance();
        calStart.set(Calendar.HOUR_OF_DAY, 00);
        calStart.set(Calendar.SECOND, 00);
        calStart.set(Calendar.MINUTE, 00);
        calStart.set(Calendar.MILLISECOND, 00);
        return calStart.getTimeInMillis() / 1000;
    }

    // 保存自己创建的书籍文件的时候，文件名不能包含一些非法的字符
    public static String sanitizeFileName(String fileName) {
        String newFileName = fileName.replace(":", "\uff1a");
        newFileName = newFileName.replace("|", "");
        newFileName = newFileName.replace("\\", "");
        newFileName = newFileName.replace("\"", "");
        newFileName = newFileName.replace("/", "");
        newFileName = newFileName.replace("?", "\uff1f");
        newFileName = newFileName.replace("*", "");
        newFileName = newFileName.replace("<", "\u300a");
        newFileName = newFileName.replace(">", "\u300b");
        if (newFileName.equals(".") || newFileName.equals("..")) {
            newFileName = newFileName.replace(".", "\uff0e");
        }

        return newFileName;
    }

    /**
     * An empty path puts the entry at the archive root under the file's own name; folders recurse
     * with their name as the new prefix. The name is re-decoded from ISO-8859-1 bytes as GB2312
     * before use. The input stream is closed on both the success and the failure path, and
     * failures are rethrown.
     */
    private static void addFileToZip(File file, ZipOutputStream out, String path) throws FileNotFoundException, IOException {
        String name = path + (path.trim().length() == 0 ? "" : File.separator) + file.getName();
        name = new String(name.getBytes("8859_1"), "GB2312");

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files)
                addFileToZip(f, out, name);
        } else {
            BufferedInputStream origin = null;
            try {
                byte[] buf = new byte[bufferSize];
                origin = new BufferedInputStream(new FileInputStream(file), bufferSize);
                p entry = new p(name);
                out.putNextEntry(entry);
                int len;
                while ((len = origin.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.closeEntry();
            } catch (Throwable e) {
                StreamUtil.closeQuietly(origin);
                throw e;
            }
            StreamUtil.closeQuietly(origin);
        }
    }

    /**
     * The extension test ignores case, so ".NDL" also counts.
     */
    public static final boolean isNdlFile(String name) {
        return !TextUtils.isEmpty(name) && name.toLowerCase().endsWith(".ndl");
    }

    /**
     * Like findBookFile, but it applies no shelf filter and answers only whether a match exists.
     * Any exception is logged and treated as no match.
     */
    public static boolean existsBookInDir(String dir, String bookId, String newBookType) {
        try {
            File curPath = new File(dir);
            File[] fileList = curPath.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File fileTemp : fileList) {
                    if (fileTemp.isDirectory()) {
                        String path = fileTemp.getAbsolutePath();
                        boolean result = existsBookInDir(path, bookId, newBookType);
                        if (result) {
                            return true;
                        }
                    } else {
                        String name = fileTemp.getName();
                        if (isNdlFile(name)) {
                            BookInfo bi = parseBookInfo(fileTemp.getAbsolutePath());
                            if (bi != null) {
                                if (bookId.equals(bi.getBookId()) && newBookType.equals(bi.getResType())) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        return false;
    }

    /**
     * 创建cover.jpg
     */
    public static String extractCover(String filePath) {
        String tempCoverPath = StorageUtils.getWritablePath("/temp/ndlCover.jpg");
        File file=new File(tempCoverPath);
        if(!file.exists())
            file.getParentFile().mkdirs();
        
        boolean result = ZipJNIInterface.UnZip(filePath, "cover.jpg", tempCoverPath, "GBK");
        if(result) {
            return tempCoverPath;
        }

        return null;
    }

    /**
     *
     * @param filePath  文件路径
     * @param tempPath 目标路径
     * @return 是否创建成功
     */
    public static boolean extractCoverIfAbsent(String filePath, String tempPath) {
        // An existing non-empty target is reused without unzipping. Native extraction errors of
        // any kind are caught and reported as false.
        final File file = new File(tempPath);
        if (file.exists() && file.length() > 0) //存在且有效
            return true;
        try {
            return ZipJNIInterface.UnZip(filePath, "cover.jpg", tempPath, "GBK");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 重新生成readurl
     * 把readurl中的地址换成默认地址，保留?以后的参数
     */
    public static String rewriteReadUrl(String readUrl) {
        int start = readUrl.indexOf('(');
        if (start > 0) {
            int end = readUrl.lastIndexOf(')');
            if (end > start) {
                String head = readUrl.substring(0, start);
                String param = readUrl.substring(start + 1, end);
                int contentStart = param.indexOf("?");
                //截取?以后的参数
                String content = param.substring(contentStart + 1, param.length());
                return head + "(" + (NetWriter.GeDefaultUrl().contains("?") ? NetWriter.GeDefaultUrl() : (NetWriter.GeDefaultUrl() + "?")) + content + ")";
            }
        }

        return null;
    }

    /**
     * 书籍信息是否无效
     */
    public static boolean isBookInfoInvalid(String path) {
        // A missing file counts as invalid; an existing one is valid only if it parses with
        // resultState 10000.
        boolean isBookInfoInvalid = true;
        File file = new File(path);
        // 只有文件存在，但是发现有内容但协议请求错误码不是10000，那么是无效文件
        if (file.exists()) {
            byte[] responseBytes = FileUtils.readFileBytes(file);
            ProtocolData.BookBasicInfo response = ProtocolData.getInstance().new BookBasicInfo(responseBytes);
            if (response.resultState == 10000) {
                isBookInfoInvalid = false;
            }
        }

        return isBookInfoInvalid;
    }

    /**
     * 读取book信息
     */
    public static BookInfo parseBookInfo(String filePath) {
        // Every call extracts into the same temp/BookInfo.xml, replacing the last result. An UnZip
        // failure returns null. A later exception is printed, and whatever was built so far is
        // returned, which is null only if it happens before the element is read.
        if (StringUtil.isEmpty(filePath)) {
            return null;
        }

        final String TEMP_BOOK_INFO_PATH = StorageUtils.getFilePath("/" + NdlBookHelper.TEMP_DIR + "/BookInfo.xml", 20 * 1024 * 1024);
        final File file = new File(TEMP_BOOK_INFO_PATH);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        BookInfo bookInfo = null;
        try {
            boolean result = ZipJNIInterface.UnZip(filePath, "BookInfo.xml", TEMP_BOOK_INFO_PATH, "GBK");
            if (result) {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder bulder;
                bulder = docFactory.newDocumentBuilder();
                Document document = bulder.parse(file);
                if (document != null) {
                    Element element = document.getDocumentElement();
                    if (element != null) {
                        bookInfo = new BookInfo();
                        bookInfo.setBookName(XmlUtils.getChildText(element, "bookname"));
                        bookInfo.setAuthor(XmlUtils.getChildText(element, "author"));
                        bookInfo.setBookId(XmlUtils.getChildText(element, "bookId"));
                        bookInfo.setResType(XmlUtils.getChildText(element, "resType"));
                        bookInfo.setImgUrl(XmlUtils.getChildText(element, "imgUrl"));
                        // Stored read URLs pass through rewriteReadUrl, so they are returned with
                        // the current default address, or null if they lack the parenthesized
                        // form.
                        bookInfo.setReadUrl(rewriteReadUrl(XmlUtils.getChildText(element, "readUrl")));
                        bookInfo.setIntroduction(XmlUtils.getChildText(element, "introduction"));
                        String str = XmlUtils.getChildText(element, "updatetime");
                        if (!TextUtils.isEmpty(str)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The stored "yyyy-MM-dd HH:mm:ss" text is converted to seconds, the
                            // same unit saveBookInfoInternal parses the server time into.
                            Date d = format.parse(str);
                            if (d != null) {
                                bookInfo.setUpdateTime(d.getTime() / 1000);
                            }
                        }
                        bookInfo.setChapterNum(NumberParser.parseInt(XmlUtils.getChildText(element, "chapternum")));
                    }
                }
            }
        } catch (Throwable e) {
           e.printStackTrace();
        }
        return bookInfo;
    }

    /**
     * Reads until end of stream in 1 KB chunks; the stream is closed only when the read loop
     * finishes without an exception.
     */
    public static byte[]  readAllBytes(InputStream in) throws IOException
    {
        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
        byte[] buffer=new byte[1024];
        int count=-1;
        while((count=in.read(buffer))!=-1){
            outputStream.write(buffer,0,count);
        }

        in.close();

        byte[] data=outputStream.toByteArray();
        return data;
    }


    /**
     * 把更换过的r图片名字记录下来
     */
    public static void putImageName(String resId, String imageName) {
        // Empty ids or names are ignored; a later call for the same resId replaces the earlier
        // name.
        if (imageNames != null && !TextUtils.isEmpty(resId) && !TextUtils.isEmpty(imageName)) {
            imageNames.put(resId, imageName);
        }
    }
}
