/*
 * Prepares the app's storage folder and the books that come preinstalled on the shelf. initStorage
 * picks the SD-card or internal app folder and hands it to createBookDirs. createBookDirs moves a
 * legacy root folder into place, creates or prunes subfolders and installs the default font. It
 * then either marks first setup as done or moves .ndl book files out of an older external folder
 * and repoints their shelf records. loadOnlineBooks fetches a recommended-book list with protocol
 * 8002, writes a .ndl entry for each book plus one shelf item for the first pop entry, and saves
 * the book ids through saveOnlineBookIds.
 */
package com.tormelin.mainutil;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.AppConfig;
import com.tormelin.AppConfig2;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookshelf.BookshelfCoverCache;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.color.ColorTypefaces;
import com.tormelin.settings.KvStore;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.storage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 初始化存储目录与默认书籍及相关资料
 */
public class DefaultBookSetup {

    /**
     * 创建基础目录，调用该方法是为创建应用程序需要的存储目录
     * @param isFirstSetup 是否是首次安装运行
     */
    public static boolean initStorage(Context ctx, boolean isFirstSetup) {
        // ensureSdcardAppDir's result is only compared with getSdcardAppDir. Any other non-empty
        // value selects the memory app folder, and an empty value skips directory setup entirely.
        String appDir = StorageUtils.ensureSdcardAppDir();
        if (!TextUtils.isEmpty(appDir))
            createBookDirs(appDir.equals(StorageUtils.getSdcardAppDir()) ? StorageUtils.getSdcardAppDir() : StorageUtils.getMemoryAppDir(), isFirstSetup);
        // Always returns true, whether or not the folders were created.
        return true;
    }


    /**
     * 初始化目录结构 并创建预置到客户端中的书籍与相关资料
     *
     * @param rootDir 程序的根目录（外部内存或内部存储)
     * @param isFirstSetup 是否是首次安装运行
     */
    private static boolean createBookDirs(String rootDir, boolean isFirstSetup) {
        // Becomes true only when at least one .ndl file is actually moved out of the old folder;
        // it decides whether the merge flag is saved.
        boolean isRenameNdl = false;
        if (!TextUtils.isEmpty(rootDir)) {
            File[] folders = new File[]{
                    new File(rootDir),// 根目录
                    new File(rootDir, "RSS"),// 收藏文件夹
                    new File(rootDir, "download"),// 下载文件夹
                    new File(rootDir, "temp"),// 临时存储文件夹
                    new File(rootDir, "covers"),// 封面文件夹
                    new File(rootDir, "Images"),
                    new File(rootDir, "RssNews"),
            };

            File scmFl = new File(rootDir, "SettingScheme");
            if (scmFl.exists() && scmFl.length() <= 2) {// SettingScheme长度不超过2时删除

                scmFl.delete();
            }

            Logger.debug("create createFile");
            try {
                File rootFile = new File(rootDir, "TXT");
                // TXT为空文件夹时删除
                if (rootFile.exists()) {
                    // list() returns null when TXT is not a directory, so a plain file named TXT
                    // is deleted as well; delete() on a directory only succeeds when it is empty.
                    if(rootFile.list() == null || rootFile.list().length <= 0){
                        rootFile.delete();
                    }
                }

                // When the folder at AppConfig.rootDir exists, it is renamed onto rootDir instead
                // of a new root being created, and the MMKV history_update flag is written as true
                // only while it is still false.
                File rootFolder = new File(AppConfig.rootDir);
                if (rootFolder.exists()) {
                    rootFolder.renameTo(folders[0]);
                    KvStore mmkv = MmkvHelper.getDefault();
                    final String HISTORY_UPDATE_KEY = "history_update";
                    if (!mmkv.getBoolean(HISTORY_UPDATE_KEY, false)){
                        mmkv.putBoolean(HISTORY_UPDATE_KEY, true);
                    }
                }
                else {
                    if (!folders[0].exists()) {
                        folders[0].mkdir();
                    }
                }
                // 若未被创建，则递归创建其他
                for (int i = 1; i < folders.length; i++) {
                    if(i != 1 && i != 6){
                        if (!folders[i].exists()){
                            folders[i].mkdirs();
                        }
                        continue;
                    }
                    File folderIcon = folders[i];
                    // RSS与RssNews文件夹为空时删除
                    if (folderIcon != null && folderIcon.exists()) {
                        File[] files = folderIcon.listFiles();
                        if (files != null && files.length == 0) { // 如果文件夹为空
                            folderIcon.delete();
                        }
                    }
                }

                // The font file name is the default font's full name passed through
                // CryptoHelper.encrypt. path is rootDir/<fontFolder>/<that name>, and the
                // first-setup extraction below also writes to it.
                String defaultFontFileName = CryptoHelper.getInstance().encrypt(ApplicationInit.appContext.getString(R.string.default_font_full_name));
                String path = rootDir + File.separator + ColorTypefaces.fontFolder + File.separator + defaultFontFileName;
                File file = new File(path);

                if (!file.exists()) {
                    File fontDir = new File(rootDir, ColorTypefaces.fontFolder);
                    fontDir.mkdirs();

                    try {
                        // An empty font folder, as on a fresh install, resets the reading
                        // background preferences to default.jpg with index -1. commit() writes
                        // them synchronously before the method continues.
                        if (fontDir.list() != null && fontDir.list().length == 0) {
                            SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences("font", Context.MODE_PRIVATE)
                                    .edit();
                            editor.putString("backgroundpic", "default.jpg");
                            editor.putInt("backgroundpic_index", -1);
                            editor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Copies the font from temp/FZLTH.TTF in writable storage when that file
                    // exists; otherwise it falls back to the bundled archive.
                    if (AppUtils.hasDefaultFont()) {
                        boolean isSuccess = true;
                        String destFilePath = StorageUtils.getWritablePath("/temp/FZLTH.TTF");
                        File tempFile;
                        if (TextUtils.isEmpty(destFilePath) || !(tempFile = new File(destFilePath)).exists() || !tempFile.isFile()) {
                            isSuccess = false;
                        } else {
                            FileUtils.copyFile(destFilePath, path);
                        }

                        if (!isSuccess) {
                            String zipFile = "/temp/FZLTH.zip";
                            String zipPath = StorageUtils.getWritablePath(zipFile);
                            if (!TextUtils.isEmpty(zipPath)) {
                                tempFile = new File(zipPath);
                                if (!tempFile.exists() || !tempFile.isFile()) {
                                    try {
                                        // The asset font/FZLTH.ZIP is extracted to zipPath only
                                        // when no zip is there yet. A failed extraction is only
                                        // logged, and unzipping is still attempted.
                                        FileUtils.extractArchive(ApplicationInit.appContext, "font/FZLTH.ZIP", zipPath);
                                    } catch (Exception e) {
                                        Logger.error(e);
                                    }
                                }

                                // Unpacks the first FZLTH entry into temp/, then copies
                                // destFilePath, the same TTF path checked above, into the font
                                // folder.
                                ZipCompressFile.unzipFirst(zipPath, "temp/", "FZLTH", false);
                                FileUtils.copyFile(destFilePath, path);
                            }
                        }
                    }
                }

                // On first setup the bundled font asset is extracted straight to path, and any
                // Throwable is only logged. has_create_default_books is then committed as true,
                // which isDefaultBooksReady reads.
                if (isFirstSetup) {//判断是否为第一次启动程序
                    String defaultFont = ApplicationInit.appContext.getResources().getString(R.string.default_font_full_name);
                    String zipFontPath = "font" + File.separator + defaultFont;
                    try {
                        FileUtils.extractArchive(ApplicationInit.appContext, zipFontPath, path);
                    } catch (Throwable ex) {
                        Logger.error(ex);
                    }

                    ApplicationInit.appContext.getSharedPreferences("has_create_default_books", Context.MODE_PRIVATE).edit()
                            .putBoolean("has_create_default_books", true).commit();
                    //默认关闭右侧控制
                    MmkvHelper.getDefault().putBoolean("isReadRightSideControl",false);
                }
                else {
                    try {

                        boolean hasPermission = true;

                        // Below API 23 no runtime check is made and the migration runs; from API
                        // 23 on it needs READ_EXTERNAL_STORAGE to be granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ApplicationInit.appContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            hasPermission = false;
                        }

                        if (hasPermission) {

                            // 是否已经迁移
                            SharedPreferences pSharedPreferences = ApplicationInit.appContext.getSharedPreferences("new_online_book_statu", Context.MODE_PRIVATE);
                            final String SP_HAS_MERGE_BOOKS_STATUS = "has_merge_books_status";
                            // hasPermission is reused here to hold the has_merge_books_status
                            // flag, so the block below runs only while no merge has been recorded.
                            hasPermission = pSharedPreferences.getBoolean(SP_HAS_MERGE_BOOKS_STATUS, false);

                            if (!hasPermission) {
                                // 将非指定根目录中的文件移动过来
                                File oldBookDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator + StorageUtils.getFolderName());

                                // The old folder is the external storage root joined with
                                // StorageUtils.getFolderName(). list() returns null when that
                                // folder is missing or is not a directory, which skips the
                                // migration.
                                if (oldBookDir.list() != null) {

                                    // Shelf records are loaded once, so each moved book's record
                                    // can be repointed to its new path.
                                    ArrayList<BookshelfItem> bookList = DatabaseManager.getChapterDatabase().queryBookshelfItems();

                                    for (String fileName : oldBookDir.list()) {
                                        // 只需移动书本文件
                                        if (fileName.endsWith(".ndl")) {
                                            String trimmedName = fileName.trim();
                                            // The destination uses the trimmed name while the
                                            // source keeps the original one, so ' a.ndl' is moved
                                            // to 'a.ndl'.
                                            File newFile = new File(StorageUtils.getSdcardAppDir() + File.separator + trimmedName);

                                            // When the destination file already exists, nothing is
                                            // renamed but the shelf record is still updated. A
                                            // failed rename skips the record update for that file.
                                            if (!newFile.isFile()) {
                                                File oldFile = new File(oldBookDir.getAbsolutePath() + File.separator + fileName);

                                                if (!oldFile.renameTo(newFile)) {
                                                    continue;
                                                }

                                                isRenameNdl = true;
                                            }

                                            if (bookList != null) {
                                                for (BookshelfItem item : bookList) {

                                                    // Matching is a substring test on the trimmed name,
                                                    // and the break means only the first matching record
                                                    // is renamed.
                                                    if (item.path.contains(trimmedName)) {


                                                        BookshelfManager.renameItem(
                                                                oldBookDir.getAbsolutePath() + File.separator + fileName,
                                                                newFile.getAbsolutePath());

                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // 删除旧目录中的ndl文件
                                    for (String fileName : oldBookDir.list()) {
                                        // A .ndl in the old folder is deleted here only when the
                                        // destination holds a file of that name, including ones
                                        // skipped because the destination already existed.
                                        if (fileName.endsWith(".ndl")
                                                && new File(StorageUtils.getSdcardAppDir() + File.separator + fileName.trim()).isFile()) {
                                            File delFile = new File(oldBookDir.getAbsolutePath() + File.separator + fileName);

                                            delFile.delete();
                                        }
                                    }

                                    // The flag is saved only if at least one file was really
                                    // renamed, so a run that moved nothing repeats the migration
                                    // on a later non-first launch.
                                    if (isRenameNdl) {
                                        pSharedPreferences.edit().putBoolean(SP_HAS_MERGE_BOOKS_STATUS, true).commit();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any failure above is logged and returns at once, which skips the setting-scheme
                // cleanup below.
                Logger.error(e);
                return true;
            }

            try {
                // word is SettingScheme/<otherSetting_label_defaultScheme string>. If word is
                // missing, SettingScheme/default is deleted when present; if word exists, only
                // word itself is deleted and default is kept.
                String wordPath = ApplicationInit.appContext.getString(R.string.otherSetting_label_defaultScheme);
                File word = new File(rootDir, "SettingScheme/" + wordPath);
                File defaultSchemeFile = new File(rootDir, "SettingScheme/default");

                if(!word.exists()){
                    if (defaultSchemeFile.exists()) {
                        FileUtils.deleteFileAndRecord(defaultSchemeFile);
                    }
                    return true;
                }

                FileUtils.deleteFileAndRecord(word);
            } catch (Exception e) {
                Logger.error(e);
            }

        }
        // Every path through this method returns true, so callers cannot learn of a failure from
        // it.
        return true;
    }

    /**
     * Compares canonical paths and requires a separator after the base. With base /a/books,
     * /a/books/x.ndl is inside, while /a/books2/x.ndl is not, and neither is /a/books itself. Any
     * IOException yields false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cuts at the first underscore, whatever the variable name says: 'abc_def_g' gives 'abc'. A
     * leading underscore (index 0), a string with no underscore, and null or empty input all come
     * back unchanged.
     */
    private static String stripSuffix(String illus){
        if(!TextUtils.isEmpty(illus)) {
            int lastSplitIndex = illus.indexOf("_");
            return (lastSplitIndex > 0) ? illus.substring(0, lastSplitIndex) : illus;
        }
        return illus;
    }

    private static boolean isFirstSelectMale() {
        // True only when the stored first_select_gender is 1; a missing key reads as -1 and gives
        // false.
        int gender = MmkvHelper.getDefault().getInt("first_select_gender", -1);

        return gender == 1;
    }

    /**
     * 默认书籍未创建或封面目录不存在时返回 true
     */
    public static boolean isDefaultBooksReady() {
        final String SP_HAS_CREATE_DEFAULT_BOOKS = "has_create_default_books";
        boolean hasCreated = ApplicationInit.appContext.getSharedPreferences("has_create_default_books", Context.MODE_PRIVATE)
                .getBoolean(SP_HAS_CREATE_DEFAULT_BOOKS, false);
        if (hasCreated) {
            // When default books were created, the writable covers folder is created if missing,
            // but only when its path contains the package name.
            String coversDir = StorageUtils.getWritablePath("covers");
            if (coversDir.contains(ApplicationInit.appContext.getPackageName())) {
                File coversFile = new File(coversDir);
                if (!coversFile.isDirectory()) {
                    coversFile.mkdirs();
                }
            }
        }
        String coversPath = StorageUtils.getAbsolutePath("covers");
        return TextUtils.isEmpty(coversPath) || !new File(coversPath).exists() || !hasCreated;
    }

    /**
     * sex is sent as the Sex parameter only when it is 0 or more. The outcome is committed to
     * has_load_online_books_status: 1 when a response arrived, even one with an empty list; -1
     * when none arrived or an exception occurred; 0 when no app folder was found. Returns true
     * only in the 1 case.
     */
    public static boolean loadOnlineBooks(int sex) {
        String appDir = StorageUtils.ensureSdcardAppDir();
        if (!TextUtils.isEmpty(appDir))
            appDir = appDir.equals(StorageUtils.getSdcardAppDir()) ? StorageUtils.getSdcardAppDir() : StorageUtils.getMemoryAppDir();
        
        boolean loadResult = false;
        int result = -1;
        if(!TextUtils.isEmpty(appDir))
        {
            try
            {
                NetWriter netWriter = new NetWriter();

                if(sex >= 0)
                    netWriter.append("Sex", sex);

                String copyWriteUrl = netWriter.url(8002);
                NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
                final String SP_ONLINE_NDL_BOOK_ID = "online_ndl_bookid";
                // The URL is built for protocol 8002, while pullCached is given 7001 as its id.
                // pullCached may answer from the cache, and a null response leaves result at -1.
                ProtocolData.Response_8002 response = netDataManager.pullCached(DataSourceType.ACT, 7001, copyWriteUrl, ProtocolData.Response_8002.class);
                if (response != null && response.list.size() > 0) {

                    // Holds at least 15 ids, or one per listed book when there are more. Unused
                    // slots stay null and are saved as the text "null".
                    String[] nameList = new String[Math.max(15, response.list.size())];
                    String dirPath = appDir;
                    for (int i = 0; i < response.list.size(); i++) {
                        // The pop entry is handled only once, on the last index, and only when
                        // activityName + '.ndl' stays inside dirPath.
                        if (i == response.list.size() - 1) {
                            if(response.popList != null && response.popList.size() >= 1
                                    && isInsideDir(new File(dirPath), new File(dirPath, response.popList.get(0).activityName + ".ndl")))
                            {
                                ProtocolData.Response_40038_PopInfo popInfo = response.popList.get(0);
                                // This empty string is overwritten below, because nameList[i] is
                                // assigned for every index.
                                nameList[i] ="";

                                String bookName = popInfo.activityName;

                                File pFile = new File(dirPath, bookName + ".ndl");

                                BookshelfItem item = new BookshelfItem(pFile.getAbsolutePath());

                                item.parentPath = AppConfig2.rootBookClass;
                                item.addTime = System.currentTimeMillis();
                                item.state = BookshelfManager.ItemState.NONE;
                                // name is set to -1, and that value is the key passed to
                                // NdlBookHelper.copyCachedImage.
                                item.name = "-1";
                                item.parentPath = AppConfig2.rootBookClass;
                                String thumbnailPath = BookshelfUtils.toCachePath(item.path);
                                item.thumbnailPath = thumbnailPath;
                                item.author = bookName;
                                item.fileName = bookName;
                                item.imageUrl = popInfo.imgSrc;
                                item.extra = popInfo.href;
                                item.bookType = 1;
                                item.introduce = bookName;

                                item.modifiedTime = 0;
                                item.chapterCount = 0;
                                item.shelfKind = 0;
                                item.coverType = 0;
                                // Every occurrence of 'bpt' in the cache path is replaced, so
                                // covers/x.bpt becomes covers/x.jpg.
                                String coverPath = thumbnailPath.replace("bpt", "jpg");
                                File cFile = new File(coverPath);
	                            // 先尝试使用缓存
                                if(!cFile.exists() || cFile.length() == 0) {

                                    // A cover that already exists and is not empty is reused.
                                    // Otherwise a cached image is copied in; failing that, the
                                    // download is tried twice, and the partial file is deleted
                                    // after each failure. After two failures the item gets
                                    // shelfKind 2 and coverType 101, and createCoverFromPath still
                                    // runs.
                                    if(!NdlBookHelper.copyCachedImage(item.name, coverPath)) {

                                        int downResult = DownloadHelper.getGetDownloader().fetchMessage(item.imageUrl, coverPath, true, -1).getResultCode();
                                        if (downResult != 0) {
                                            cFile.delete();// 删除无用的空文件
                                            downResult = DownloadHelper.getGetDownloader().fetchMessage(item.imageUrl, coverPath, true, -1).getResultCode();
                                            if (downResult != 0) {
                                                cFile.delete();// 删除无用的空文件
                                                item.shelfKind = 2;
                                                item.coverType = 101;
                                            }
                                        }
                                    }

                                    BookshelfCoverCache.getInstance().createCoverFromPath(item, coverPath);
                                }

                                // The item is inserted whether or not a cover was obtained.
                                BookshelfManager.insertItem(item);
                            }
                        }
                        final String SP_BOOK = "_5";
                        // Each id gets the '_5' suffix, so bookId 123 becomes '123_5'.
                        nameList[i] = response.list.get(i).bookId + SP_BOOK;
                        File mFile = new File(dirPath, response.list.get(i).bookName + ".ndl");

                        // A book file is written only when it is absent and its name keeps it
                        // inside dirPath. Existing files and names that escape the folder are
                        // skipped, but their ids are still recorded.
                        if(!mFile.exists() && isInsideDir(new File(dirPath), mFile)){

                            NdlBookHelper.saveBookInfoInternal(
                                    false,
                                    response.list.get(i).bookName,
                                    String.valueOf(response.list.get(i).bookId),
                                    5,
                                    response.list.get(i).readOnlineHref,
                                    -1,
                                    0,
                                    false,
                                    response.list.get(i).authComment
                            );

                            BookshelfManager.addFileFlag(mFile, true);
                        }
                    }
                    // Saved under online_ndl_bookid. For three books with ids 1, 2 and 3, the
                    // string is '1_5#2_5#3_5#' followed by twelve 'null#' entries.
                    saveOnlineBookIds(SP_ONLINE_NDL_BOOK_ID, nameList);
                }
                if (response != null) {
                    result = 1;
                    loadResult = true;
                }
            }

            catch(Exception e)
            {
                result = -1;
                e.printStackTrace();
            }
        }
        else
        {
            result = 0;
        }

        ApplicationInit.appContext.getSharedPreferences("new_online_book_statu", Context.MODE_PRIVATE).edit().putInt("has_load_online_books_status", result).commit();

        return loadResult;
    }

    /**
     * Puts a '#' after each value, so {'1_5','2_5'} gives '1_5#2_5#', and a null element is
     * written as 'null'. A null or empty array writes nothing and keeps any earlier value under
     * key_id.
     */
    public static void saveOnlineBookIds(String key_id, String[] onlineName) {
        final String ONLINE_DATA_SP_FILE_NAME = "onlineData";
        SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences(
                ONLINE_DATA_SP_FILE_NAME, Context.MODE_PRIVATE);

        if (onlineName != null && onlineName.length > 0) {
            String tempIds = "";
            for(String nameId:onlineName){
                tempIds += nameId;
                tempIds += "#";
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key_id, tempIds);
            editor.commit();
        }
    }
}
