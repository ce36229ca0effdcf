/*
 * Static helpers for walking, sizing, copying and deleting files on device storage, and for
 * reading and writing display-scheme files under SettingScheme/<name>/scheme.ini. The recursive
 * listing methods share the static scanEnabled flag: each recursive listing call sets it to true,
 * and stopScanning clears it, so a running walk stops at the next entry it visits. Scheme saving
 * goes through buildSchemeContent, which turns a DisplaySettings into key=value lines, and
 * writeStringToFile, which writes them. ensureSchemeFile reads the first lines back at fixed
 * character offsets, so the order of those lines matters. The delete helpers range from plain
 * recursive deletion to variants that also drop bookshelf records, apply a filter, report through
 * FileDeleteCallback, or rename an entry before deleting it.
 */
package com.tormelin.storage;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.bookshelf.ShelfFileClassifier;
import com.tormelin.browser.filebrowser.FileScanListener;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.DisplaySettings;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {
    /**
     * Shared stop flag for the recursive collectors. listFiles, listFilesExcluding and
     * listFilesWithProgress set it to true before walking, and stopScanning sets it false, so the
     * walk returns at the next entry with whatever it has already gathered.
     */
    private static boolean scanEnabled = true;
    public static boolean cleanupEnabled = true;

    /**
     * Sums the byte lengths of accepted regular files under startFile, depth first. A directory
     * must pass the filter itself to be descended, so a rejected folder adds 0 even if it holds
     * accepted files. Directories add no length of their own, and a null start gives 0.
     */
    public static long computeSize(File startFile, FileFilter mFileFilter) {
        if (startFile == null)
            return 0;

        long bytes = 0;
        if (startFile.isFile() && mFileFilter.accept(startFile))
            bytes += startFile.length();
        if (startFile.isDirectory() && mFileFilter.accept(startFile)) {
            // listFiles returns null for an unreadable directory; that directory is skipped rather
            // than failing the whole sum.
            File[] files = startFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    bytes += computeSize(files[i], mFileFilter);
                }
            }
        }

        return bytes;
    }

    /**
     * Recursively gathers regular files whose name ends with suffix, matching case-sensitively, so
     * ".txt" does not match "A.TXT". Each recursion has its own try, so an unreadable subfolder
     * (listFiles null) prints a stack trace and adds an empty list while its siblings still count.
     */
    public static ArrayList<File> findFilesBySuffix(File startFile, String suffix) {
        ArrayList<File> files = new ArrayList<File>();
        try {
            File[] containFiles = startFile.listFiles();
            for (File file : containFiles) {
                if (file.isFile()) {
                    if (file.getName().endsWith(suffix))
                        files.add(file);
                } else {
                    files.addAll(findFilesBySuffix(file, suffix));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return files;
    }

    public static byte[] readFileBytes(File src) {
        return StreamUtil.readBytes(src);
    }

    public static String getSchemeDirPath() {
        return StorageUtils.getWritablePath("SettingScheme/");
    }

    public static boolean isScanEnabled() {
        return scanEnabled;
    }

    /**
     * Free space is available blocks times block size, both held as long before multiplying. The
     * check is strict: with 1000 free blocks of 4096 bytes, sizeLeft is 4,096,000, so a need of
     * exactly 4,096,000 returns false and 4,095,999 returns true.
     */
    public static boolean hasEnoughSpace(String destDirPath, long sizeNeed) {
        StatFs statFs = new StatFs(destDirPath);
        long availableCount = statFs.getAvailableBlocks();
        long blockSize = statFs.getBlockSize();
        long sizeLeft = availableCount * blockSize;

        if (sizeNeed < sizeLeft) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Level-order listing of everything under startFile, with directories included alongside
     * files; each entry is filtered and checked for existence. When startFile is a directory it is
     * not itself in the result, while a single-file start returns a one-element list. Null comes
     * back when the start is rejected by the filter, is missing, or cannot be listed, so callers
     * must tell null apart from an empty list.
     */
    public static LinkedList<File> listFilesBreadthFirst(File startFile, FileFilter mFileFilter) {
        LinkedList<File> files = new LinkedList<File>();
        LinkedList<File> dirs = new LinkedList<File>();
        if (!mFileFilter.accept(startFile))
            return null;

        if (!startFile.exists())
            return null;

        if (startFile.isFile()) {
            files.add(startFile);
            return files;
        }

        if (startFile.isDirectory()) {
            File[] children = startFile.listFiles();
            if (children == null)
                return null;
            for (int i = 0; i < children.length; i++) {
                if (!mFileFilter.accept(children[i]))
                    continue;
                if (!children[i].exists())
                    continue;
                if (children[i].isFile()) {
                    files.add(children[i]);
                }
                if (children[i].isDirectory()) {
                    files.add(children[i]);
                    dirs.add(children[i]);
                }
            }
            // dirs works as a FIFO queue: directories join at the tail and leave from the head, so
            // all entries of one level are listed before any deeper ones. An unreadable nested
            // directory is skipped with continue instead of ending the walk.
            while (!dirs.isEmpty()) {
                File curr = dirs.removeFirst();
                if (!mFileFilter.accept(curr))
                    continue;
                if (!curr.exists())
                    continue;
                if (curr.isFile())
                    files.add(curr);
                if (curr.isDirectory()) {
                    File[] childs = curr.listFiles();
                    if (childs == null)
                        continue;
                    for (int i = 0; i < childs.length; i++) {
                        if (!mFileFilter.accept(childs[i]))
                            continue;
                        if (!childs[i].exists()) {
                            continue;
                        }
                        if (childs[i].isFile()) {
                            files.add(childs[i]);
                        }
                        if (childs[i].isDirectory()) {
                            files.add(childs[i]);
                            dirs.add(childs[i]);
                        }
                    }
                }
            }
        }

        return files;
    }

    /**
     * Recursive listing that reports progress through listener and returns only non-directory
     * entries. A null or missing root yields an empty array without touching scanEnabled or the
     * listener. The listener must be non-null, since every directory visited calls it.
     */
    public static File[] listFilesWithProgress(File root, FileFilter filter, FileScanListener listener) {
        if (root == null || !root.exists()) return new File[0];

        // Reset before each scan; otherwise an earlier stopScanning would make this scan return
        // empty at once.
        scanEnabled = true;
        List<File> files = new ArrayList<File>();
        FileUtils.collectFilesWithProgress(files, root, filter, listener);
        File[] allFiles = new File[files.size()];
        files.toArray(allFiles);
        return allFiles;
    }

    /**
     * With recursive true, returns only non-directory entries from the whole tree, and the filter
     * is applied at every level, so it must accept directories for the walk to go deeper. With
     * recursive false, returns the root's direct children, directories included. Never returns
     * null: a missing root or a failed listing becomes an empty array.
     */
    public static File[] listFiles(File root, FileFilter filter, boolean recursive) {
        if (root == null || !root.exists()) return new File[0];
        File[] arrList = null;
        if (recursive) {
            scanEnabled = true;
            List<File> files = new ArrayList<File>();
            FileUtils.collectFiles(files, root, filter);
            File[] allFiles = new File[files.size()];
            files.toArray(allFiles);
            arrList = allFiles;
        } else {
            if (filter == null)
                arrList = root.listFiles();
            else {
                arrList = root.listFiles(filter);
            }
        }
        if (arrList == null) {
            arrList = new File[0];
        }
        return arrList;
    }

    /**
     * Same contract as listFiles, but the recursive walk does not descend into paths that start,
     * case-insensitively, with the app's sdcard directory plus "/" plus any entry of exceptIn. The
     * non-recursive branch ignores exceptIn.
     */
    public static File[] listFilesExcluding(File root, FileFilter filter, boolean recursive, String[] exceptIn) {
        if (root == null || !root.exists()) return new File[0];
        File[] arrList = null;
        if (recursive) {
            scanEnabled = true;
            List<File> files = new ArrayList<File>();
            FileUtils.collectFilesExcluding(files, root, filter, exceptIn);
            File[] allFiles = new File[files.size()];
            files.toArray(allFiles);
            arrList = allFiles;
        } else {
            if (filter == null)
                arrList = root.listFiles();
            else {
                arrList = root.listFiles(filter);
            }
        }
        if (arrList == null) {
            arrList = new File[0];
        }
        return arrList;
    }

    public static File[] listFilesUnfiltered(File root, boolean recursive) {
        return FileUtils.listFiles(root, null, recursive);
    }

    /**
     * Synchronized on the class, so concurrent saves do not interleave writes. Nothing is written
     * when getAbsolutePath returns a path and no custom text is set. A non-empty custom text is
     * used directly as the target file path.
     */
    public synchronized static void saveScheme(DisplaySettings scheme) throws Exception {
        if (scheme == null)
            return;
        // The folder name comes from the scheme's background path, so the file is
        // SettingScheme/<backgroundPath>/scheme.ini relative to a storage root.
        String schemePath = "SettingScheme/" + scheme.getBackgroundPath();
        String schemeFileName = schemePath + "/scheme.ini";
        String schemeFilePath = StorageUtils.getAbsolutePath(schemeFileName);
        String customPath = scheme.getCustomText();
        if (schemeFilePath != null && TextUtils.isEmpty(customPath)) {
            return;
        }

        // Without custom text the writable location is used, which may differ from the location
        // getAbsolutePath checked.
        if (TextUtils.isEmpty(customPath)) {
            schemeFilePath = StorageUtils.getWritablePath(schemeFileName);
        } else {
            schemeFilePath = customPath;
        }
        File file = new File(schemeFilePath);
        // mkdirs creates any missing folders so that writeStringToFile can open the file for
        // output.
        file.getParentFile().mkdirs();
        String fileText = FileUtils.buildSchemeContent(scheme);
        FileUtils.writeStringToFile(fileText, file);
    }

    /**
     * Saves from the last element to the first. Each saveScheme call takes the class lock
     * separately, so other saves can run between elements.
     */
    public static void saveSchemes(DisplaySettings[] schemes) throws Exception {
        for (int i = schemes.length - 1; i > -1; --i) {
            saveScheme(schemes[i]);
        }
    }

    /**
     * Makes sure a directory exists. A path that is not a file, including one that does not exist
     * yet, is created with all its parents; an existing file causes its parent directory to be
     * ensured instead. Failures are logged, not thrown.
     */
    public static void ensureDirectory(File file) {
        if (file == null) {
            return;
        }
        try {
            if (!file.isFile()) {
                file.mkdirs();
            } else {
                ensureDirectory(file.getParentFile());
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Renames the scheme folder under both the sdcard app folder and the internal-memory app
     * folder. If either name is empty nothing happens, and a root without the old folder is
     * skipped.
     */
    public static void renameScheme(String oldName, String newName) {
        if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(oldName)) {
            return;
        }

        String[] roots = {StorageUtils.sdcardRoot + StorageUtils.getFolderName() + "/",
                StorageUtils.memoryRoot + StorageUtils.getMemoryAppRelDir() + "/"};
        for (String root : roots) {
            File oldPath = new File(root + "SettingScheme/" + oldName);
            if (oldPath.exists()) {
                File newPath = new File(root + "SettingScheme/" + newName);
                oldPath.renameTo(newPath);
            }
        }


    }

    /**
     * Clears the flag read by the three collectors; it stays false until the next recursive
     * listing call sets it again.
     */
    public static void stopScanning() {
        scanEnabled = false;
    }

    /**
     * Overwrites targetFile with content encoded in the platform default charset. Empty or null
     * content writes nothing, so an existing file keeps its old text. I/O errors are logged, not
     * thrown, and the stream is closed in finally either way.
     */
    public static void writeStringToFile(String content, File targetFile) {
        if (TextUtils.isEmpty(content) || targetFile == null) {
            return;
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            bos.write(content.getBytes());
            bos.flush();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (bos != null)
                try {
                    bos.close();
                } catch (Exception e2) {
                    Logger.warn(e2);
                }
        }

    }

    /**
     * Creates or overwrites SettingScheme/<scheme>/scheme.ini in the writable storage location,
     * filled with the current application display settings.
     */
    public static void writeDefaultScheme(String scheme) throws Exception {
        File file = new File(StorageUtils.getWritablePath("SettingScheme/" + scheme + "/scheme.ini"));
        file.getParentFile().mkdirs();
        if (!file.exists())
            file.createNewFile();
        String fileText = FileUtils.buildSchemeContent(DisplaySettings.fromAppSettings());
        FileUtils.writeStringToFile(fileText, file);
    }

    /**
     * Writes text as UTF-8 through StreamUtil.writeToFile. Unlike writeStringToFile, an empty
     * string is still passed on and only null is ignored; any Throwable is logged.
     */
    public static void saveTextAsFile(String text, String path) {
        if (text == null)
            return;
        ByteArrayInputStream bios = null;
        try {
            bios = new ByteArrayInputStream(text.getBytes("UTF-8"));
            StreamUtil.writeToFile(bios, path, true);
            bios.close();
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            StreamUtil.closeQuietly(bios);
        }
    }

    /**
     * Depth-first collection of non-directory entries. Directory children come from
     * listFiles(filter), so a rejected directory is never entered, and empty or unreadable
     * directories add nothing. Returns at once when scanEnabled is false, leaving the files
     * already collected in the list.
     */
    private static void collectFiles(List<File> files, File file, FileFilter filter) {
        if (file == null || scanEnabled == false)
            return;

        if (file.isDirectory()) {
            File[] children;
            if (filter == null)
                children = file.listFiles();
            else {
                children = file.listFiles(filter);
            }
            if (children != null && children.length > 0) {
                for (File child : children) {
                    collectFiles(files, child, filter);
                }
            }
        } else {
            files.add(file);
        }
    }

    /**
     * Same walk as collectFiles, but it calls onScanDirectory with each directory's absolute path
     * before its children, and onFileFound with the running total after each addition, giving 1,
     * 2, 3 as files are found.
     */
    private static void collectFilesWithProgress(List<File> files, File file, FileFilter filter, FileScanListener listener) {
        if (file == null || scanEnabled == false)
            return;

        if (file.isDirectory()) {
            listener.onScanDirectory(file.getAbsolutePath());
            File[] children;
            if (filter == null)
                children = file.listFiles();
            else {
                children = file.listFiles(filter);
            }
            if (children != null && children.length > 0) {
                for (File child : children) {
                    collectFilesWithProgress(files, child, filter, listener);
                }
            }
        } else {
            files.add(file);
            listener.onFileFound(files.size());
        }

    }

    /**
     * The exclusion prefix is rebuilt from StorageUtils.ensureSdcardAppDir for every entry, and
     * both sides are lower-cased. So an entry "Books" matches ".../books" as well as any sibling
     * whose name starts with it, such as ".../books2".
     */
    private static void collectFilesExcluding(List<File> files, File file, FileFilter filter, String[] excludeInPaths) {
        if (file == null || scanEnabled == false)
            return;
        boolean needColect = true;
        for (int i = 0; i < excludeInPaths.length; i++) {
            if (file.getAbsolutePath().toLowerCase().startsWith((StorageUtils.ensureSdcardAppDir() + "/" + excludeInPaths[i]).toLowerCase())) {
                needColect = false;
                break;
            }
        }
        if (file.isDirectory() && needColect) {
            File[] childs;
            if (filter == null)
                childs = file.listFiles();
            else {
                childs = file.listFiles(filter);
            }
            if (childs != null && childs.length > 0) {
                for (File child : childs) {
                    collectFilesExcluding(files, child, filter, excludeInPaths);
                }
            }
        } else {
            files.add(file);
        }
    }

    /**
     * Removes each of the characters \ / : * ? " < > | from the name; for example "a:b?.txt"
     * becomes "ab.txt". Null or empty input is returned unchanged.
     */
    public static String sanitizeFileName(String dirtyFileName) {
        if (!TextUtils.isEmpty(dirtyFileName)) {
            return dirtyFileName.replaceAll("[\\\\/:\\*?\"<>|]", "");
        }
        return dirtyFileName;
    }

    /**
     * Streams the content behind srcUri into dstPath through saveStream. Only the
     * FileNotFoundException from opening the URI is caught and printed; the stream is closed
     * quietly in every case.
     */
    public static void copyUriToFile(Context context, Uri srcUri, String dstPath) {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(srcUri);
            FileUtils.saveStream(is, dstPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(is);
        }
    }

    /**
     * Copies without a classifier, so every file qualifies.
     */
    public static void copyFile(String sourcePath, String targetPath) {
        copyFileOrDirectory(sourcePath, targetPath, null);
    }

    /**
     * Copies a file, or a directory tree recursively, without overwriting: an existing target file
     * stops the copy, and createNewFile returning false also skips the data copy. A given
     * classifier filters files only; any result other than NeedDisplay skips that file, while
     * directories are still created. A missing source does nothing, and errors are logged.
     */
    public static void copyFileOrDirectory(String sourcePath, String targetPath, ShelfFileClassifier classifier) {
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists())
            return;

        File targetFile = new File(targetPath);
        if (targetFile.isFile() && targetFile.exists())
            return;

        if (classifier != null) {
            if (sourceFile.isFile() && classifier.classify(sourceFile) != ShelfFileClassifier.FileDisplayType.NeedDisplay)
                return;
        }

        if (sourceFile.isFile()) {
            FileInputStream inStream = null;
            FileOutputStream outStream = null;
            try {
                // Parent folders are created first because createNewFile fails when the parent is
                // missing.
                File tempDir = targetFile.getParentFile();
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }

                boolean created = targetFile.createNewFile();
                if (created) {
                    inStream = new FileInputStream(sourceFile);
                    outStream = new FileOutputStream(targetFile);

                    // Uses an 8 KB buffer; only the count bytes from each read are written, so the
                    // last partial chunk is not padded.
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    while ((count = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, count);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (inStream != null)
                    try {
                        inStream.close();
                    } catch (Exception e2) {
                        Logger.warn(e2);
                    }
                if (outStream != null)
                    try {
                        outStream.close();
                    } catch (Exception e2) {
                        Logger.warn(e2);
                    }
            }
        } else if (sourceFile.isDirectory()) {
            // mkdir creates only the last level; file copies below it create their own parents
            // with mkdirs.
            if (!targetFile.exists()) {
                targetFile.mkdir();
            }
            // list may return null for an unreadable directory, and the loop condition treats that
            // as having no children.
            String[] chldFileArr = sourceFile.list();
            for (int i = 0; chldFileArr != null && i < chldFileArr.length; i++) {
                copyFileOrDirectory(sourcePath + "/" + chldFileArr[i], targetPath + "/" + chldFileArr[i], classifier);
            }
        }
    }

    public static void extractArchive(Context context, String archivePath, String dstPath) throws IOException {
        AppUtils.copyFile(context, archivePath, dstPath);
    }

    public static void saveStream(InputStream stream, String path) {
        StreamUtil.saveToFile(stream, path);
    }

    /**
     * Turns a scheme into key=value lines in a fixed order, with the last line (netId) having no
     * trailing newline. A null scheme yields an empty string, which writeStringToFile then does
     * not write. getPoints and getMargins must each hold at least two entries. ensureSchemeFile
     * reads the first three lines back at fixed offsets, so they must stay first and in this
     * order.
     */
    public static String buildSchemeContent(DisplaySettings scheme) {
        StringBuffer buffer = new StringBuffer();
        if (scheme != null) {
            buffer.append("backgroundType=");
            // Display mode 1 is written as 1; every other mode is written as 2.
            if (scheme.getDisplayMode() == 1) {
                buffer.append(1);
            } else {
                buffer.append(2);
            }
            buffer.append("\n");

            buffer.append("backgroundImagePath=");
            buffer.append(scheme.getImagePath());
            buffer.append("\n");

            buffer.append("backgroundColor=");
            buffer.append(scheme.getAlphaValue());
            buffer.append("\n");

            buffer.append("backgroundThumbPath=");
            buffer.append(scheme.getTextureUri());
            buffer.append("\n");

            buffer.append("textColor=");
            buffer.append(scheme.getSpacing());
            buffer.append("\n");

            buffer.append("textSize=");
            buffer.append(scheme.getScreenLock());
            buffer.append("\n");

            buffer.append("styleIndex=");
            buffer.append(scheme.getPageSpacing());
            buffer.append("\n");

            buffer.append("hSpacing=");
            buffer.append(scheme.getLineSpacing());
            buffer.append("\n");

            buffer.append("vSpacing=");
            buffer.append(scheme.getFontWeight());
            buffer.append("\n");

            buffer.append("boldFlag=");
            buffer.append(scheme.getFaceName());
            buffer.append("\n");

            buffer.append("underLineFlag=");
            buffer.append(scheme.getThemeName());
            buffer.append("\n");

            buffer.append("italicFlag=");
            buffer.append(scheme.getIconName());
            buffer.append("\n");

            // createtime is the wall-clock time of writing, so two saves of the same settings
            // differ in this line.
            buffer.append("createtime=");
            buffer.append(System.currentTimeMillis());
            buffer.append("\n");

            buffer.append("pointX=");
            buffer.append(scheme.getPoints()[0].x);
            buffer.append("\n");

            buffer.append("pointY=");
            buffer.append(scheme.getPoints()[0].y);
            buffer.append("\n");

            buffer.append("secendPointX=");
            buffer.append(scheme.getPoints()[1].x);
            buffer.append("\n");

            buffer.append("secendPointY=");
            buffer.append(scheme.getPoints()[1].y);
            buffer.append("\n");

            buffer.append("tansPercent=");
            buffer.append(scheme.getMargins()[0]);
            buffer.append("\n");

            buffer.append("secendTansPercent=");
            buffer.append(scheme.getMargins()[1]);
            buffer.append("\n");

            buffer.append("chapterLineColor=");
            buffer.append(scheme.getWidthLimit());
            buffer.append("\n");

            buffer.append("titleLineColor=");
            buffer.append(scheme.getPaddingTop());
            buffer.append("\n");

            buffer.append("chapterBgColor=");
            buffer.append(scheme.getPaddingBottom());
            buffer.append("\n");

            buffer.append("chapterTextColor=");
            buffer.append(scheme.getPaddingRight());
            buffer.append("\n");

            buffer.append("styleMode=");
            buffer.append(scheme.getPageIndex());
            buffer.append("\n");

            buffer.append("backgroundTileMode=");
            buffer.append(scheme.getOverlayUri());
            buffer.append("\n");

            buffer.append("netId=");
            buffer.append(scheme.getOrientation());
        }
        return buffer.toString();
    }

    /**
     * Writes the current app display settings to
     * <targetDirPath>SettingScheme/<curScheme>/scheme.ini. targetDirPath is joined directly, so it
     * needs its trailing separator; "/sdcard/app/" with "Night" gives
     * "/sdcard/app/SettingScheme/Night/scheme.ini". With ignoreExisting an existing file is left
     * untouched; otherwise it is overwritten.
     */
    public static void writeSchemeFile(String targetDirPath, String curScheme, boolean ignoreExisting) throws Exception {
        String schemePath = targetDirPath + "SettingScheme/";
        schemePath += curScheme;
        File file = new File(schemePath + "/scheme.ini");

        boolean fileExist = file.exists();
        if (fileExist && ignoreExisting) {
            return;
        }
        if (!fileExist) {
            try {
                file.getParentFile().mkdirs();
            } catch (Exception ex) {
                Logger.error(ex);
            }

        }

        String fileText = FileUtils.buildSchemeContent(DisplaySettings.fromAppSettings());
        FileUtils.writeStringToFile(fileText, file);
    }

    /**
     * Rebuilds a scheme's ini file in the writable location from the current app settings. When
     * getAbsolutePath returns a path, it carries over the background type and either the image
     * path or the colour from that copy. With ignoreExisting set and a path found, nothing is
     * done.
     */
    public static void ensureSchemeFile(String scheme, boolean ignoreExisting) throws Exception {
        String schemeFileName = "SettingScheme/" + scheme;
        schemeFileName += "/scheme.ini";
        String schemePath = StorageUtils.getAbsolutePath(schemeFileName);
        if (schemePath != null && ignoreExisting) {
            return;
        }

        DisplaySettings info = DisplaySettings.fromAppSettings();
        if (schemePath != null) {
            RandomAccessFile accessFile = null;
            File file = null;
            try {
                file = new File(schemePath);
                accessFile = new RandomAccessFile(file, "r");
                // The offsets skip the key prefixes written by buildSchemeContent:
                // "backgroundType=" is 15 characters, "backgroundImagePath=" 20 and
                // "backgroundColor=" 16. A first line "backgroundType=1" gives mode 1, and the
                // image path comes from the next line; otherwise that line is skipped and the
                // colour comes from the third.
                info.setDisplayMode(Integer.parseInt((accessFile.readLine().substring(15))));
                if (info.getDisplayMode() == 1) {
                    info.setImagePath(accessFile.readLine().substring(20));
                } else {
                    accessFile.readLine();
                    info.setAlphaValue(Integer.parseInt(accessFile.readLine().substring(16)));
                }
            } catch (Exception ex) {
                Logger.debug(ex);
            } finally {
                if (accessFile != null)
                    try {
                        accessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        // The write always goes to the writable path, which may differ from the path the values
        // were read from.
        schemePath = StorageUtils.getWritablePath(schemeFileName);
        File file = new File(schemePath);
        file.getParentFile().mkdirs();
        if (!file.exists())
            file.createNewFile();
        String fileText = FileUtils.buildSchemeContent(info);
        FileUtils.writeStringToFile(fileText, file);
    }

    /**
     * Deletes files and directory trees depth first, children before their parent, because
     * File.delete fails on a non-empty directory. The returned value comes only from the final
     * delete of f, so a child that could not be removed shows up as false there. Null or
     * nonexistent paths return false.
     */
    public static boolean deleteFile(File f) {
        if (f == null)
            return false;

        if (f.isFile()) {
            return f.delete();
        }
        if (f.isDirectory()) {
            File[] fArr = f.listFiles();
            for (int i = 0; fArr != null && i < fArr.length; i++) {
                deleteFile(fArr[i]);
            }
            return f.delete();
        }
        return false;
    }

    /**
     * Empties the catalog cache directory while keeping the directory itself; does nothing when
     * getAbsolutePath gives null or empty.
     */
    public static void clearCatalogCache() {
        String strPath = StorageUtils.getAbsolutePath("/temp/CatalogCache1");
        if (TextUtils.isEmpty(strPath))
            return;
        File dir = new File(strPath);
        if (dir.exists() && dir.isDirectory()) {
            deleteDirectoryContents(dir);
        }
    }

    /**
     * Removes every non-directory entry at any depth but never deletes a directory, so the tree of
     * folders remains. Stops at the first entry that fails to delete and returns false; a plain
     * file passed in is deleted directly.
     */
    public static boolean deleteDirectoryContents(File dir) {
        if (dir.isDirectory()) {
            String[] fileList = dir.list();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    boolean success = deleteDirectoryContents(new File(dir, fileList[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return dir.delete();
        }
    }

    /**
     * Works like deleteFile, but first removes the bookshelf item for every visited path, and
     * removes the file record before each delete. Records are removed even if the filesystem
     * delete then fails.
     */
    public static boolean deleteFileAndRecord(File f) {
        if (f == null)
            return false;

        BookshelfManager.removeItem(f.getAbsolutePath(), true);
        if (f.isFile()) {
            BookshelfUtils.removeFileRecord(ApplicationInit.appContext, f);
            return f.delete();
        }
        if (f.isDirectory()) {
            File[] fArr = f.listFiles();
            for (int i = 0; fArr != null && i < fArr.length; i++) {
                deleteFileAndRecord(fArr[i]);
            }
            BookshelfUtils.removeFileRecord(ApplicationInit.appContext, f);
            return f.delete();
        }
        return false;
    }

    /**
     * Deletes accepted entries. A directory's children come from listFiles(fileFilter): when there
     * are accepted children, only those are processed and the directory itself stays; when there
     * are none, the directory is deleted if the filter accepts it. The result is that of the last
     * child processed, not a combined value.
     */
    public static boolean deleteFiltered(File f, FileFilter fileFilter) {
        boolean result = false;
        if (f != null) {
            if (f.isDirectory()) {
                File[] children = f.listFiles(fileFilter);
                if (children != null && children.length > 0) {
                    for (File chld : children) {
                        result = deleteFiltered(chld, fileFilter);
                    }
                } else {
                    if (fileFilter.accept(f))
                        result = f.delete();
                }
            } else if (f.isFile()) {
                if (fileFilter.accept(f))
                    result = f.delete();
            }
        }
        return result;
    }

    /**
     * Checked at the start of every deleteWithCallback call; once set, remaining entries are
     * skipped and return false until it is cleared.
     */
    public static boolean deleteCancelled = false;

    /**
     * Within this class only onFileDeleted is called, with the original absolute path and the size
     * measured before deletion; onPrepare and onFinish are not called here.
     */
    public interface FileDeleteCallback {
        public void onPrepare();

        public void onFileDeleted(String fileName, long fileSize);

        public void onFinish();
    }

    /**
     * Deletes accepted entries by first renaming each to its own path plus the current millisecond
     * count, then deleting the renamed entry. A directory must be accepted to be entered; its
     * children go first with their results ignored, then the directory is deleted, and it is
     * renamed back if that fails. The callback hears only successful deletes, and a rejected file
     * returns false.
     */
    public static boolean deleteWithCallback(File f, FileFilter fileFilter, FileDeleteCallback callback) {
        if (deleteCancelled)
            return false;
        if (!f.exists())
            return false;

        if (f.isFile()) {
            if (fileFilter.accept(f)) {
                long size = f.length();
                File tempFile = new File(f.getAbsolutePath() + System.currentTimeMillis());
                f.renameTo(tempFile);
                boolean success = tempFile.delete();
                if (success) {
                    if (callback != null)
                        callback.onFileDeleted(f.getAbsolutePath(), size);
                }
                return success;
            }
        }

        if (f.isDirectory()) {
            if (fileFilter.accept(f)) {
                File[] children = f.listFiles();
                if (children != null) {
                    for (File chld : children) {
                        deleteWithCallback(chld, fileFilter, callback);
                    }
                }
                long size = f.length();
                File tempFile = new File(f.getAbsolutePath() + System.currentTimeMillis());
                f.renameTo(tempFile);
                boolean success = tempFile.delete();
                if (!success) {
                    tempFile.renameTo(f);
                }
                if (success) {
                    if (callback != null)
                        callback.onFileDeleted(f.getAbsolutePath(), size);
                }

                return success;
            }
        }

        return false;
    }

    /**
     * Renames f to the current millisecond count within the same parent folder, then deletes that
     * entry. If the rename does not happen, the temp path does not exist, so false is returned and
     * f remains. Null gives false.
     */
    public static boolean deleteByRename(File f) {
        if (f != null) {
            String newPath = f.getParent() + File.separator + System.currentTimeMillis();
            File tempFile = new File(newPath);
            f.renameTo(tempFile);
            return tempFile.delete();
        }
        return false;
    }

    public static boolean deleteByPath(String path) {
        File f = new File(path);
        return deleteByRename(f);
    }

    /**
     * Deletes SettingScheme/<scheme> under both the sdcard and the internal app folders, along
     * with bookshelf records for each entry; roots without that folder are skipped.
     */
    public static void deleteSchemeFiles(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return;
        }

        String[] roots = {StorageUtils.sdcardRoot + StorageUtils.getFolderName() + "/",
                StorageUtils.memoryRoot + StorageUtils.getMemoryAppRelDir() + "/"};
        for (String root : roots) {
            File targetDir = new File(root + "SettingScheme/" + scheme);
            if (!targetDir.exists()) continue;
            FileUtils.deleteFileAndRecord(targetDir);
        }
    }

    /**
     * Deletes files last modified at least expiredTimeInterval milliseconds ago; younger files
     * return true. With 86,400,000 (one day), a file modified two days ago is deleted and one
     * modified an hour ago stays. Directories named CatalogCache1 or tmp are never descended into;
     * other directories are walked and removed once emptied, since File.delete fails on non-empty
     * ones.
     */
    public static boolean deleteExpiredTemp(File f, long expiredTimeInterval) throws IOException {
        if (f == null) return false;

        if (f.isFile()) {
            Date d = new Date();
            long expiredIntervalTime = d.getTime() - f.lastModified();
            if (expiredIntervalTime >= expiredTimeInterval) {
                Logger.info("deleteTemp" + f.getAbsolutePath());
                return f.delete();
            } else {
                return true;
            }
        }

        if (f.isDirectory() && !f.getName().equals("CatalogCache1") && !f.getName().equals("tmp")) {
            File[] fArr = f.listFiles();
            if (fArr != null) {
                for (int i = 0; i < fArr.length; i++) {
                    deleteExpiredTemp(fArr[i], expiredTimeInterval);
                }
            }
            f.delete();
        }
        return f.delete();
    }

    /**
     * Picks the unit by thresholds: below 1 MiB it shows KB, below 1 GiB MB, otherwise GB, each
     * with one decimal. 1536 gives "1.5 KB", 512 gives "0.5 KB" and 5,242,880 gives "5.0 MB";
     * float division keeps the fraction.
     */
    public static String formatFileSize(long size) {
        String sizeStr;
        if (size < (1024 * 1024)) {
            sizeStr = String.format("%.1f KB", size / 1024f);
        } else if (size < (1024 * 1024 * 1024)) {
            sizeStr = String.format("%.1f MB", size / (1024f * 1024f));
        } else {
            sizeStr = String.format("%.1f GB", size / (1024f * 1024f * 1024f));
        }
        return sizeStr;

    }

    public static String convertPath(String src) {
        return StreamUtil.convertPath(src);
    }

    /**
     * Returns the text after the last File.separator, so "/sdcard/books/a.txt" gives "a.txt". A
     * separator only at index 0 does not count, so "/a.txt" is returned whole, as is a path with
     * no separator. Null or empty input gives null.
     */
    public static String getFileNameFromPath(String path) {
        String name = null;
        if (!TextUtils.isEmpty(path)) {
            int pos = -1;
            if ((pos = path.lastIndexOf(File.separator)) > 0) {
                name = path.substring(pos + 1);
            } else {
                name = path;
            }
        }
        return name;
    }

    /**
     * Null or empty path or segment gives null; when the segment is absent, or found only at index
     * 0, the whole path is returned.
     */
    public static String getNameAfterSegment(String path, String segment) {
        String name = null;
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(segment)) {
            int pos = -1;
            if ((pos = path.lastIndexOf(segment)) > 0) {
                name = path.substring(pos + 1);
            } else {
                name = path;
            }
        }
        return name;
    }
}
