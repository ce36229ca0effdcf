/*
 * Keeps the bookshelf in step across a database table, the files on storage and static caches
 * keyed by absolute path: item state, add time and display name. Adding methods build a
 * BookshelfItem with buildItem, which reuses a live row or reads the file (NDL book info, EPUB
 * metadata, or plain file or folder). They then upsert the item and call putState, which also
 * mirrors NDL paths into sourceStateCache. Read methods look in the caches first, fall back to the
 * database and cache any hit. Several writers lock on the shared database helper. The static
 * initialisers read application resources, so ApplicationInit.appContext must be set before this
 * class loads.
 */
package com.tormelin.bookshelf;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.tormelin.AppConfig2;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.bookinfo.BookInfo;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookread.epub.EpubBook;
import com.tormelin.bookread.epub.EpubBookFactory;
import com.tormelin.bookread.epub.EpubMetadata;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.database.BookShelfDbHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ResourceType;
import com.tormelin.zone.search.SearchData;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Every member is static, so the caches below are process-wide and shared by all callers and
 * threads.
 */
public class BookshelfManager {
    public static final String ITEM_COUNT_KEY = "bookshelf_item_count";
    public static final String ITEM_INIT_KEY = "bookshelf_item_init";

    /**
     * Passed as the type argument to NdlBookHelper.saveBookInfoInternal when registerBook and
     * saveOnlineBooks create a placeholder NDL file.
     */
    public static final int DOWNLOAD_TYPE = 5;
    // 文件
    public static final int TYPE_FILE = 0;
    // 文件夹
    public static final int TYPE_DIRECTORY = 1;
    // 书架
    public static final int TYPE_SHELF = 2;

    /**
     * Built lazily by getShelfFilter and reused afterwards; it is null until that method first
     * runs.
     */
    private static FileFilter shelfFilter;

    // 书籍时间
    private static Hashtable<String, Long> timeCache = new Hashtable<String, Long>();
    //书籍状态
    protected static Hashtable<String, ItemState> stateCache = new Hashtable<String, ItemState>();

    /**
     * Fetched once when the class initialises; besides doing the queries it is the lock object for
     * the synchronized blocks in this class.
     */
    private static BookShelfDbHelper database = DatabaseManager.getChapterDatabase();

    /**
     * 判断当前的book是否是系统默认指定的书名
     *
     * @param item
     */
    public static boolean isDefaultBookName(BookshelfItem item) {
        // Exact, case-sensitive comparison of the item's display name with each configured default
        // name. A null fileName throws inside the try, which is only logged, so the result is then
        // false.
        for (int i = 0; i < SPECIAL_DEFAULT_BOOKNAMES.length; i++) {
            try {
                if (item.fileName.equals(SPECIAL_DEFAULT_BOOKNAMES[i]))
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * 通过当前缓存中的数据判断当前文件的状态是否和指定状态一致
     *
     * @param item
     */
    public static boolean isStateCurrent(BookshelfItem item, ItemState state) {
        // True only when the path is non-empty, the file exists on disk and the cached state is
        // the same constant; unlike isInShelf it never falls back to the database.
        String key = item.path;
        if (!TextUtils.isEmpty(key)) {
            File file = new File(item.path);

            if (file.exists()) {
                if (!stateCache.containsKey(key)) {
                    return false;
                }

                // 如果状态与当前判断的状态不一致
                if (stateCache.get(key) != state) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 从缓存中读取时间
     *
     * @param file
     */
    public static final long getTimeOf(String file) {
        // Same lookup as getCachedTime, including its database fallback and its 0 result when
        // nothing is found.
        return getCachedTime(file);
    }

    /**
     * Mirror of stateCache for NDL paths, written by putState, updateStateByBookId and renameItem;
     * removeSource and clearSourceCache drop entries here without touching stateCache.
     */
    protected static Hashtable<String, ItemState> sourceStateCache = new Hashtable<String, ItemState>();

    /** 书架目录过滤(排除配置的目录) */
    public static FileFilter folderFilter = new FileFilter() {
        // Read once when the filter object is created during class initialisation, so later
        // changes to the resource are not seen.
        private String[] excludedPaths = ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter);

        @Override
        public boolean accept(File file) {
            // Null, missing and non-directory files are rejected before any exclusion check runs.
            boolean isDirectory = file != null && file.exists() && file.isDirectory();
            if (isDirectory) {
                for (String excluded : excludedPaths) {
                    // Prefix match against the writable form of each excluded entry, so any folder
                    // beneath an excluded path is rejected as well.
                    if (file.getAbsolutePath().startsWith(StorageUtils.getWritablePath(excluded))) {
                        return false;
                    }
                }
            }
            return isDirectory;
        }
    };

    /** 按后缀过滤可显示的书籍文件 */
    public static FileFilter bookFileFilter = new FileFilter() {
        // Suffix list from resources, loaded once when the class initialises.
        private String[] suffixes = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);

        @Override
        public boolean accept(File file) {
            boolean matched = false;
            for (String suffix : suffixes) {
                // Only the lowercased name is compared, so a suffix entry containing capitals can
                // never match; whether the path is a file or a folder is not checked.
                if (file.getName().toLowerCase().endsWith(suffix)) {
                    matched = true;
                    break;
                }
            }
            return matched;
        }
    };

    public interface Callback {
        public void onDone();
    }

    public interface ResultListener {
        public void onResult(String book, String chapter);
    }

    /**
     * Returns true for any NDL path, whether or not an entry was present; other paths return false
     * and leave the cache alone. stateCache keeps its entry either way.
     */
    public static boolean removeSource(String filePath) {
        if (NdlBookHelper.isNdlFile(filePath)) {
            if (null != sourceStateCache) {
                sourceStateCache.remove(filePath);
                return true;
            }
        }
        return false;
    }

    public static void clearSourceCache() {
        sourceStateCache.clear();
    }

    /**
     * 添加文件
     *
     * @param file
     */
    public static void addFile(File file) {
        // Same as addFileWithName with no title, so the path's nameMap entry is set to null.
        addFileWithName(file, null);
    }

    /**
     * 添加文件并记录书名，创建时间提前一个小时
     *
     * @param file
     * @param title 书名
     */
    public static void addFileWithName(File file, String title) {
        // Holding the database lock keeps the upsert and the cache updates from interleaving with
        // other locked writers. The item gets an add time one hour in the past. The title is
        // stored even when null, which overwrites any earlier name for the path.
        synchronized (database) {
            if (file != null) {
                String key = file.getAbsolutePath();
                ItemState state = ItemState.NONE;
                BookshelfItem item = buildItemBackdated(key, state, 0);
                database.upsertItem(item);
                putState(key, state);
                nameMap.put(key, title);
            }
        }
    }

    /**
     * 添加文件并指定状态
     *
     * @param file
     */
    public static void setFileState(File file, boolean saveToDB, ItemState state) {
        // Passes a null title, so nameMap keeps the key with a null value; getBookName then skips
        // its database lookup for that path and can only fill the name by parsing an NDL file.
        addFileInternal(file, null, saveToDB, state);
    }

    /**
     * 添加书籍，isNew时状态为NEW
     */
    public static void addBook(String path, boolean isNew) {
        // ItemState.fromBoolean maps true to NEW and false to NONE; the item is always written to
        // the database.
        addFileInternal(new File(path), null, true, ItemState.fromBoolean(isNew));
    }

    /**
     * 添加文件，状态为NONE
     *
     * @param file
     */
    public static void addFileNoState(File file, String title, boolean saveToDB) {
        addFileInternal(file, title, saveToDB, ItemState.NONE);
    }

    /**
     * 书籍名字缓存
     */
    private static HashMap<String, String> nameMap = new HashMap<String, String>();

    /**
     * Returns the live map rather than a copy, so changes made by a caller are seen by getBookName
     * and the add methods.
     */
    public static HashMap<String, String> getNameMap() {
        return nameMap;
    }

    public static final void removeName(String path) {
        nameMap.remove(path);
    }

    /**
     * 根据書的路徑加载書籍名
     *
     * @param file 書的路徑
     * @return
     */
    public static String getBookName(String file) {
        if (nameMap != null) {
            // The database is consulted only for paths that have never been put in nameMap and
            // that end in ndl, ignoring case; a row's name is cached even when it is empty.
            if (!nameMap.containsKey(file)) {
                // 判断file的最后三位是否为ndl
                final String suffix = "ndl";
                if (file.toLowerCase().endsWith(suffix)) {
                    BookshelfItem item = database.findByPath(file);
                    if (item != null) {
                        nameMap.put(file, item.name);
                    }
                }
            }

            // Second chance: an empty or null cached name for an NDL file is replaced by the book
            // name parsed from the file. The result can still be null when neither source provides
            // a name.
            if (TextUtils.isEmpty(nameMap.get(file)) && NdlBookHelper.isNdlFile(file)) {
                BookInfo bookInfo = NdlBookHelper.parseBookInfo(file);
                if (bookInfo != null) {
                    nameMap.put(file, bookInfo.getBookName());
                }
            }

            return nameMap.get(file);
        }

        return "";
    }

    public static String getSourceName(String file) {
        return database.buildRecentBookIds(file);
    }

    /**
     * 将书籍名添加到map中
     *
     * @param path
     * @param bookname 书名
     */
    public static void addFileInternal(File path, String bookname, boolean toDB,
                                       ItemState state) {
        // Locks the database so the cache and table changes stay paired against other locked
        // writers. With toDB false only the caches change and no row is written. The name is
        // always overwritten, even with null.
        synchronized (database) {
            if (path != null) {
                String key = path.getAbsolutePath();
                if (toDB) {
                    BookshelfItem item = buildItem(key, state);
                    database.upsertItem(item);
                }

                putState(key, state);
                nameMap.put(key, bookname);
            }
        }

    }

    /**
     * Lowercases before calling AppUtils.encryptString, so paths that differ only in letter case
     * give the same key; null or empty input returns null.
     */
    public static String normalizeKey(String value) {
        String ret = null;
        if (!TextUtils.isEmpty(value)) {
            ret = AppUtils.encryptString(value.toLowerCase());
        }
        return ret;
    }

    /**
     * Maps the file's parent folder to a shelf class. Folders below the app directory become
     * rootBookClass plus the relative part; the app directory itself and any folder outside it map
     * to rootBookClass. Example: with app dir /sdcard/app, /sdcard/app/novels/a.txt gives
     * rootBookClass + "/novels". The file must have a parent folder. The equality test ignores
     * case, but the nesting test with startsWith does not.
     */
    public static String getFolderName(File file) {
        String parentPath = file.getParentFile().getAbsolutePath();
        String appDir = StorageUtils.ensureSdcardAppDir();

        if (!parentPath.equalsIgnoreCase(appDir)) {
            String separator = File.separator;
            if (parentPath.startsWith(appDir + separator)) {
                String folderName = parentPath.replace(appDir, AppConfig2.rootBookClass);

                String tmpClass = AppConfig2.rootBookClass + separator + "temp";

                // The temp subfolder of the app directory is folded back into the root class,
                // compared ignoring case.
                return folderName.equalsIgnoreCase(tmpClass) ? AppConfig2.rootBookClass : folderName;
            }
        }
        return AppConfig2.rootBookClass;
    }

    /**
     * Filled by the static block below from resources; isDefaultBookName and getDefaultIndex both
     * read it.
     */
    private static final String[] SPECIAL_DEFAULT_BOOKNAMES;

    static {
        /** 默认书籍的名字 */
        SPECIAL_DEFAULT_BOOKNAMES = ApplicationInit.appContext.getResources().getStringArray(R.array.default_books_name);
    }

    /**
     * Returns the position in SPECIAL_DEFAULT_BOOKNAMES of a file lying directly in the app
     * directory, comparing its lowercased name with each entry. It returns -1 for null, for files
     * in other folders and when nothing matches. Unlike isDefaultBookName it uses the file name on
     * disk, not the item's display name.
     */
    public static int getDefaultIndex(File file) {
        if (null != file) {
            String parantFile = file.getParentFile().getAbsolutePath();
            if (parantFile.toLowerCase().equals(StorageUtils.ensureSdcardAppDir().toLowerCase())) {
                for (int i = 0; i < SPECIAL_DEFAULT_BOOKNAMES.length; i++) {
                    if (file.getName().toLowerCase().equals(SPECIAL_DEFAULT_BOOKNAMES[i])) {
                        return i;
                    }
                }
            }

        }
        return -1;
    }

    /**
     * 从缓存中读取文件时间戳，没有则使用文件修改时间
     *
     * @return
     */
    public static long getFileTime(HashMap<String, Long> times, File file) {
        // A cached or stored add time wins. Only when none exists, giving 0, does the file's
        // modification time stand in: a path with no row returns file.lastModified(), which is
        // itself 0 for a missing file.
        long fileTime = getCachedTime(file.getAbsolutePath());
        fileTime = fileTime == 0 ? file.lastModified() : fileTime;
        return fileTime;
    }

    /**
     * 从缓存中读取时间戳
     *
     * @return
     */
    public static long getCachedTime(String key) {
        // Looks in the cache, then in the database row for the path. Only hits are cached, so a
        // path with no row queries the database on every call and returns 0; an empty key returns
        // 0 without a query.
        long cached = 0;
        if (!TextUtils.isEmpty(key)) {
            Long time = timeCache.get(key);
            if (null != time) {
                cached = time.longValue();
            } else {
                BookshelfItem item = database.findByPath(key);
                if (item != null) {
                    cached = item.addTime;
                    timeCache.put(key, cached);
                }
            }
        }
        return cached;
    }

    public static void putState(String path, ItemState state) {
        // A null state or empty path is ignored. NDL paths are written to both maps, so
        // sourceStateCache holds the same state as stateCache for them.
        if (!TextUtils.isEmpty(path) && state != null) {
            stateCache.put(path, state);

            if (NdlBookHelper.isNdlFile(path)) {
                sourceStateCache.put(path, state);
            }
        }
    }

    public static boolean hasItem(String bookId) {
        return database.findByBookId(bookId) != null;
    }

    /**
     * Looks in the cache first; on a miss, a database row for the path counts as present and its
     * state is cached for the next call.
     */
    public static boolean isInShelf(String path) {
        boolean contains = stateCache.containsKey(path);
        if (!contains) {
            BookshelfItem item = database.findByPath(path);
            if (item != null) {
                stateCache.put(path, item.state);
                contains = true;
            }
        }
        return contains;
    }

    /**
     * The config URL is looked up as a book id among active rows.
     */
    public static boolean hasConfigUrl(String configUrl) {
        return database.findActiveByBookId(configUrl) != null;
    }

    /**
     * 将书籍重新加入书架(已删除的恢复)，状态为NEW
     *
     * @param path
     */
    public static void markNew(String path) {
        // A missing row is inserted with state NEW. An existing row only has checkState reset to 0
        // (undeleted) and keeps its state. The cache is updated after the try block, so it
        // changes even if the write threw. The shared database stays open for its other users.
        BookshelfItem item = database.findByPath(path);
        SQLiteDatabase db = null;
        try {
            if (item == null) {
                item = buildItem(path, ItemState.NEW);
                if (item != null) {
                    db = database.getWritableDatabase();
                    database.insertItem(db, item);
                }
            } else {
                db = database.getWritableDatabase();
                item.status = 0;
                database.upsertItem(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item != null) {
            putState(item.path, item.state);
        }
    }

    /**
     * 清空缓存并从数据库重新加载
     */
    public static void reloadCaches() {
        // Rebuilds stateCache and timeCache from every row. nameMap and sourceStateCache are not
        // cleared, so their entries for paths without a row remain, and names are replaced only
        // for rows that have one.
        if (null == stateCache) {
            stateCache = new Hashtable<String, ItemState>();
        } else {
            stateCache.clear();
        }
        if (null == timeCache) {
            timeCache = new Hashtable<String, Long>();
        } else {
            timeCache.clear();
        }
        // A null or empty result leaves stateCache and timeCache empty.
        ArrayList<BookshelfItem> items = database.getAllItems();
        if (items == null || items.isEmpty()) {
            return;
        } else {
            for (int i = 0, size = items.size(); i < size; i++) {
                BookshelfItem item = items.get(i);
                putState(item.path, item.state);
                timeCache.put(item.path, item.addTime);
                if (null != item && !TextUtils.isEmpty(item.name)) {
                    nameMap.put(item.path, item.name);
                }
            }
        }
    }

    /**
     * 将书籍注册入系统
     *
     * @param bookName
     * @param url
     */
    public static void registerBook(String keyCode, String bookName, String url) {
        // Uses the external app folder when the preferred folder is that one and the internal one
        // otherwise; an empty preferred folder is kept unchanged.
        String dir = StorageUtils.ensureSdcardAppDir();
        if (!TextUtils.isEmpty(dir)) {
            // 如果首选路径就是外置路径
            if (dir.equals(StorageUtils.getSdcardAppDir())) {
                dir = StorageUtils.getSdcardAppDir();
            } else {
                // 否则使用内置路径
                dir = StorageUtils.getMemoryAppDir();
            }
        }

        File book = new File(dir, bookName + ".ndl");
        // A book name that resolves outside dir, for example through separators or "..", is
        // dropped without any write.
        if (!isWithinDir(dir, book)) {
            return;
        }

        // An existing NDL file is kept as it is; only a missing one is created from the key code
        // and URL.
        if (!book.exists()) {
            NdlBookHelper.saveBookInfoInternal(false, bookName, String.valueOf(keyCode), BookshelfManager.DOWNLOAD_TYPE, url, -1, 0, false, "");
        }

        ItemState state = ItemState.NEW;

        BookshelfItem item = buildItem(book.getAbsolutePath(), state);

        if (item != null) {
            // buildItem may return an existing live row; in that case only these two times and the
            // state change on it before the write.
            item.modifiedTime = System.currentTimeMillis();
            item.lastOpenTime = System.currentTimeMillis();

            item.state = state;

            database.upsertItemNoCheck(item);

            putState(book.getAbsolutePath(), state);
        }
    }

    /**
     * 将服务器返回的书籍注册入系统
     *
     * @param books
     */
    public static void saveOnlineBooks(ArrayList<ProtocolData.Response_8002_Book> books) {
        if (books == null) {
            return;
        }
        // Same folder choice as registerBook: the external app folder if it is the preferred one,
        // otherwise the internal one.
        String dir = StorageUtils.ensureSdcardAppDir();
        if (!TextUtils.isEmpty(dir)) {
            if (dir.equals(StorageUtils.getSdcardAppDir())) {
                dir = StorageUtils.getSdcardAppDir();
            } else {
                dir = StorageUtils.getMemoryAppDir();
            }
        }

        int size = books.size();
        for (int i = 0; i < size; i++) {
            ProtocolData.Response_8002_Book book = books.get(i);
            // A book whose id already has a row is skipped entirely, so server data never
            // overwrites an existing entry.
            if (database.findByBookId(String.valueOf(book.bookId)) == null) {
                File file = new File(dir, book.bookName + ".ndl");
                if (!isWithinDir(dir, file)) {
                    continue;
                }
                if (!file.exists()) {
                    NdlBookHelper.saveBookInfoInternal(false, book.bookName, String.valueOf(book.bookId), DOWNLOAD_TYPE,
                            book.readOnlineHref, book.chapterNum, 0, false, book.authComment);
                }
                // Server books get COMMENT rather than NEW. Author, introduction, image URL and
                // chapter count come from the response instead of the parsed file.
                ItemState state = ItemState.COMMENT;
                BookshelfItem item = buildItem(file.getAbsolutePath(), state);
                if (item != null) {
                    item.modifiedTime = System.currentTimeMillis();
                    item.lastOpenTime = System.currentTimeMillis();
                    item.state = state;
                    item.author = book.authorName;
                    item.introduce = book.introduce;
                    item.imageUrl = book.imgUrl;
                    item.chapterCount = book.chapterNum;
                    database.upsertItemNoCheck(item);
                    putState(file.getAbsolutePath(), state);
                }
            }
        }
    }

    /**
     * Rebuilds an existing row and marks it NEW; paths without a row are ignored.
     */
    public static void refreshFile(String path) {
        updateFileState(path, true);
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator is
     * appended to the base so that /app2/x does not pass as inside /app. The folder itself is not
     * counted as inside it, and any IOException counts as outside.
     */
    private static boolean isWithinDir(String dir, File file) {
        try {
            String base = new File(dir, ".").getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 已存在于数据库中的文件重新生成并保存
     *
     * @param path
     * @param markNew 是否标记为新书
     */
    public static void updateFileState(String path, boolean markNew) {
        // A no-op for paths without a row. Only the cache gets the current time; the row is
        // written with the item.addTime that buildItem set.
        if (database.containsPath(path)) {
            long currentTime = System.currentTimeMillis();
            BookshelfItem item = buildItem(path, markNew ? ItemState.NEW : ItemState.NONE);
            if (item != null) {
                database.upsertItem(item);
                putState(path, item.state);
                timeCache.put(path, currentTime);
            }
        }
    }

    /**
     * 判断是否为新书；不在缓存中时可在后台线程重新判断并保存
     *
     * @param item
     * @param scanIfMissing
     */
    public static boolean isShelved(final BookshelfItem item, boolean scanIfMissing) {
        // A cached NEW returns true and any other cached state returns false. On a cache miss with
        // scanIfMissing set, the path is cached as NEW with the current time and true is returned
        // at once. A background thread then uses the shelf filter to choose NEW or NONE and writes
        // the row; it changes item.state but not stateCache. Empty paths and missing files return
        // false.
        if (!TextUtils.isEmpty(item.path)) {
            final File file = new File(item.path);
            if (file.exists()) {
                if (!stateCache.containsKey(item.path)) {
                    if (scanIfMissing) {
                        long currentTime = System.currentTimeMillis();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The thread takes the database lock so its write does not
                                // interleave with other locked writers. Files are rebuilt with
                                // buildItem, while folders are written as passed in.
                                synchronized (database) {
                                    item.state = getShelfFilter().accept(file) ? ItemState.NEW : ItemState.NONE;
                                    if (item.isFile()) {
                                        database.upsertItem(buildItem(item.path, item.state));
                                    } else {
                                        database.upsertItem(item);
                                    }
                                }
                            }
                        }).start();
                        putState(item.path, ItemState.NEW);
                        timeCache.put(item.path, currentTime);
                        return true;
                    }
                    return false;
                }
                if (stateCache.get(item.path) == ItemState.NEW) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void updateField(String fileName, String configUrl, String readUrl) {
        database.updateBookIdAndReadUrl(fileName, configUrl, readUrl);
    }

    public static void updateTime(long readTime, String fileName, String path) {
        database.updateReadTime(readTime, fileName, path);
    }

    private static void prefetchFile(final String imgName, final String email) {
        if (StringUtil.isEmpty(imgName) || StringUtil.isEmpty(email)) {
            return;
        }

        //如果本地已经存在，则返回
        File prefetchFile = new File(imgName);
        if (prefetchFile.exists()) {
            return;
        }

        AsyncTask<Void, Void, Void> worker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                File fileTemp = new File(imgName);
                return null;
            }
        };

        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 将book保存到系统表
     *
     * @param items
     */
    public static boolean saveItems(ArrayList<BookshelfItem> items) {
        // Inserts inside one transaction and leaves rows that already exist. ret becomes true when
        // at least one insert is reported; null or empty input returns false without opening the
        // database.
        boolean ret = false;
        synchronized (database) {
            if (items != null && !items.isEmpty()) {

                SQLiteDatabase db = null;

                try {
                    db = database.getWritableDatabase();

                    db.beginTransaction();

                    for (BookshelfItem item : items) {
                        if (database.insertIfAbsent(db, item)) {
                            ret = true;
                        }
                    }

                    // If any insert throws, this line is skipped and endTransaction rolls the
                    // whole batch back.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.d(e);
                } finally {
                    if (db != null) {
                        try {
                            // endTransaction is guarded on its own, so a failure there is logged
                            // instead of being thrown to the caller.
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 将book保存到系统表
     *
     * @param item
     */
    public static void insertItem(BookshelfItem item) {
        // Passes false as the flag to addToShelf.
        addToShelf(item, false);
    }

    /**
     * @param item
     * @param resource_id
     */
    public static void addToShelf(BookshelfItem item, boolean resource_id) {
        // Failures are only logged, so callers get no signal. The boolean is passed to
        // upsertItemWithBookId unchanged.
        synchronized (database) {
            if (item != null) {
                try {
                    SQLiteDatabase db = database.getWritableDatabase();
                    database.upsertItemWithBookId(db, item, resource_id);
                } catch (Exception e) {
                    Logger.d(e);
                }
            }
        }

    }

    /**
     * All items are saved in one transaction, so an exception from any save rolls back the whole
     * list. Unlike saveItems, an error from endTransaction is not caught here.
     */
    public static void saveItemsBatch(ArrayList<BookshelfItem> itemList) {
        synchronized (database) {
            if (null != itemList && !itemList.isEmpty()) {
                SQLiteDatabase db = null;
                try {
                    db = database.getWritableDatabase();
                    db.beginTransaction();

                    for (BookshelfItem item : itemList) {
                        database.saveItem(db, item);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.d(e);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * 从书架中移除
     *
     * @param path
     * @param delete 是直接删除还是标记删除
     */
    public static void removeItem(String path, boolean delete) {
        // Cache entries are dropped first, then the row is either deleted or only marked deleted.
        // nameMap keeps the path; removeName clears it separately.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        stateCache.remove(path);
        sourceStateCache.remove(path);
        timeCache.remove(path);

        if (delete) {
            database.deleteByPath(path);
        } else {
            database.markDeleted(path);
        }
    }

    /**
     * 根据path,创建item
     *
     * @param path
     * @param state
     * @return BookshelfItem
     */
    public static BookshelfItem buildItem(String path, ItemState state) {

        // An existing row that is not deleted is returned with only its state replaced, without
        // reading the file again. A row with status 1 is deleted and the item is rebuilt from disk
        // as a new one, with the current time as its add time. Without a live row and without the
        // file, the result is null. The checks run in this order: NDL by name, then a
        // case-sensitive .epub suffix, then plain file, then directory.
        File file = new File(path);

        BookshelfItem bookItem = database.findByPath(path);
        if (bookItem != null) {
            //如果checkState为1就表示被删除了
            if (bookItem.status == 1) {
                database.deleteByPath(bookItem.path);
            } else {
                bookItem.state = state;
                return bookItem;
            }
        }
        if (file.exists()) {
            bookItem = new BookshelfItem(path);
            bookItem.thumbnailPath = BookshelfUtils.getCoverPath(path);
            bookItem.parentPath = getFolderName(file);
            bookItem.addTime = System.currentTimeMillis();
            if (NdlBookHelper.isNdlFile(file.getName())) {
                BookInfo bookInfo = NdlBookHelper.parseBookInfo(file.getAbsolutePath());
                // If parsing fails, the item keeps its default NONE state, TYPE_FILE type and
                // empty names, whatever state was asked for; the same holds when the EPUB cannot
                // be opened.
                if (bookInfo != null) {
                    bookItem.state = state;
                    bookItem.name = bookInfo.getBookName();
                    bookItem.author = bookInfo.getAuthor();//作者
                    bookItem.fileName = bookInfo.getBookName();
                    bookItem.imageUrl = bookInfo.getImgUrl();//封面
                    bookItem.latestChapter = bookInfo.getLatestChapter();//最新一章内容
                    bookItem.bookType = Integer.valueOf(bookInfo.getResType());//bookType
                    bookItem.introduce = bookInfo.getIntroduction();//内容简介
                    bookItem.modifiedTime = bookInfo.getUpdateTime();
                    bookItem.chapterCount = bookInfo.getChapterNum();
                    bookItem.type = TYPE_FILE;
                }
            } else if (file.getName().endsWith(".epub")) {
                // Title and author come from the EPUB metadata, while fileName is still the
                // display form of the file name.
                EpubBook book = EpubBookFactory.open(file.getAbsolutePath());
                if (book != null) {
                    EpubMetadata epubInfo = book.getMetadata();
                    bookItem.name = epubInfo.getTitle();
                    bookItem.author = epubInfo.getAuthor();
                    bookItem.state = state;
                    bookItem.type = TYPE_FILE;
                    bookItem.fileName = BookshelfUtils.getShowName(file.getName());
                }
            } else if (file.isFile()) {
                bookItem.state = state;
                bookItem.type = TYPE_FILE;
                bookItem.fileName = BookshelfUtils.getShowName(file.getName());
            } else if (file.isDirectory()) {
                bookItem.state = state;
                bookItem.type = TYPE_DIRECTORY;
                bookItem.fileName = BookshelfUtils.getShowName(file.getName());
            }
        }
        return bookItem;
    }

    /**
     * 根据path,创建item(同上，不解析epub)
     *
     * @param path
     * @param state
     * @return BookshelfItem (时间减一个小时)
     */
    public static BookshelfItem buildItemBackdated(String path, ItemState state,
                                                   int useless) {
        // Same reuse and rebuild rules as buildItem, except in two ways. A new item's add time is
        // 3600000 ms, one hour, before now. There is no EPUB branch, so an .epub file goes through
        // the plain-file branch.
        File file = new File(path);
        BookshelfItem bookItem = database.findByPath(path);
        if (bookItem != null) {
            //如果checkState为1就表示被删除了
            if (bookItem.status == 1) {
                database.deleteByPath(bookItem.path);
            } else {
                bookItem.state = state;
                return bookItem;
            }
        }
        if (file.exists()) {
            bookItem = new BookshelfItem(path);
            bookItem.thumbnailPath = BookshelfUtils.getCoverPath(path);
            bookItem.parentPath = getFolderName(file);
            bookItem.addTime =
                    System.currentTimeMillis() - 3600000L;
            if (NdlBookHelper.isNdlFile(file.getName())) {
                BookInfo bookInfo =
                        NdlBookHelper.parseBookInfo(file.getAbsolutePath());
                if (bookInfo != null) {
                    bookItem.state = state;
                    bookItem.name = bookInfo.getBookName();
                    bookItem.author = bookInfo.getAuthor();//作者
                    bookItem.fileName = bookInfo.getBookName();
                    bookItem.imageUrl = bookInfo.getImgUrl();//封面
                    bookItem.latestChapter = bookInfo.getLatestChapter();//最新一章内容
                    bookItem.bookType = Integer.valueOf(bookInfo.getResType());//bookType
                    bookItem.introduce = bookInfo.getIntroduction();//内容简介
                    bookItem.modifiedTime = bookInfo.getUpdateTime();
                    bookItem.chapterCount = bookInfo.getChapterNum();
                    bookItem.type = TYPE_FILE;
                }
            } else if (file.isFile()) {
                bookItem.state = state;
                bookItem.type = TYPE_FILE;
                bookItem.fileName = BookshelfUtils.getShowName(file.getName());
            } else if (file.isDirectory()) {
                bookItem.state = state;
                bookItem.type = TYPE_DIRECTORY;
                bookItem.fileName = BookshelfUtils.getShowName(file.getName());
            }
        }
        return bookItem;
    }

    /**
     * 更新item及其子文件夹的分类
     *
     * @param item
     * @param oldFullPath
     * @param oldPath
     */
    public static void relocateChildren(BookshelfItem item, String oldFullPath,
                                        String oldPath) {
        // Expects item to carry its new parentPath already: oldClass is its new full path, while
        // oldFullPath and oldPath say where it was. Folder children listed under the old class get
        // the new class as parent, and the method recurses into each with the child's old values
        // before the item's own row is rewritten. Example: moving folder B in class A to C gives
        // oldFullPath A/B and oldClass A/C; subfolder D changes parent from A/B to A/C and
        // recurses with A/B/D.
        if (item != null) {
            String oldClass = item.getFullPath();
            List<BookshelfItem> bookItems = BookshelfManager.listShelf(oldFullPath, false);
            for (int i = 0; i < bookItems.size(); i++) {
                BookshelfItem BookshelfItem = bookItems.get(i);
                if (BookshelfItem.isFolder()) {
                    String oldBookClass = BookshelfItem.getFullPath();
                    String oldBookPath = BookshelfItem.path;

                    BookshelfItem.parentPath = oldClass;
                    // A folder child with no real directory behind it gets a path rebuilt from its
                    // new class, in the form /class/name.
                    if (!BookshelfItem.existsAsDirectory()) {
                        BookshelfItem.path = "/" + BookshelfItem.parentPath + "/" + BookshelfItem.fileName;
                    }

                    relocateChildren(BookshelfItem, oldBookClass, oldBookPath);
                }
            }
            database.updateItem(oldPath, item);
            if (null != stateCache) {
                stateCache.remove(oldPath);

                putState(oldPath, item.state);
                timeCache.put(oldPath, item.addTime);
            }
            // 直接更新一下
            database.updateBookClass(oldFullPath, oldClass);
        }
    }

    /**
     * 根据Id查
     *
     * @param fullPath
     * @param ignorePath 是否忽略实际存在的文件路径
     * @return item
     */
    public static BookshelfItem findItem(String fullPath, boolean ignorePath) {
        return database.findFirstByBookId(fullPath, ignorePath);
    }

    public static BookshelfItem findItemByPath(String path) {
        return database.findByBookIdAndResType(path);
    }

    public static BookshelfItem getItemById(String fullPath) {
        return database.findItemByBookId(fullPath);
    }

    /**
     * 列出当前分类下的书和文件夹
     *
     * @param book_class
     * @return list
     */
    public static ArrayList<BookshelfItem> listChildren(String book_class) {
        return database.findByBookClass(book_class);
    }

    /**
     * 列出当前分类下的书
     *
     * @param book_class
     * @param needSort   是否排序
     * @return
     */
    public static ArrayList<BookshelfItem> listShelf(String book_class,
                                                     boolean needSort) {
        // The two shelf class names are treated as one shelf: either one returns the active rows
        // of both, with the first name's rows first. A null result becomes an empty list, so
        // callers never get null. Sorting applies only when asked for and when the class is
        // non-empty.
        ArrayList<BookshelfItem> list;
        // 简体与繁体的书架分类合并
        if ("\u4e66\u67b6".equals(book_class) || "\u66f8\u67b6".equals(book_class)) {
            ArrayList<BookshelfItem> list1 =
                    database.queryActiveByBookClass("\u4e66\u67b6");
            ArrayList<BookshelfItem> list2 =
                    database.queryActiveByBookClass("\u66f8\u67b6");

            list = new ArrayList<BookshelfItem>();
            if (list1 != null) {
                list.addAll(list1);
            }
            if (list2 != null) {
                list.addAll(list2);
            }
        } else {
            list = database.queryActiveByBookClass(book_class);
        }

        if (list == null) {
            list = new ArrayList<BookshelfItem>();
        }

        if (needSort && !TextUtils.isEmpty(book_class)) {
            return BookshelfUtils.sortItems(list, book_class);
        }

        return list;
    }

    /**
     * @param bookItems
     * @param type
     * @param needSort
     */
    public static ArrayList<BookshelfItem> refreshChildren(
            ArrayList<BookshelfItem> bookItems, String type, boolean needSort) {
        // Returns the list object it was given, or a new empty list when that was null; sorting
        // follows the same rule as listShelf.
        database.appendByBookClass(bookItems, type);

        if (bookItems == null) {
            bookItems = new ArrayList<BookshelfItem>();
        }

        if (needSort && !TextUtils.isEmpty(type)) {
            return BookshelfUtils.sortItems(bookItems, type);
        }

        return bookItems;
    }

    /**
     * @param book_class
     * @return
     */
    public static ArrayList<BookshelfItem> queryChildren(String book_class) {
        return database.findLocalByBookClass(book_class);
    }

    /**
     * @param item
     * @param path 被替换的item.path
     */
    public static void replaceItem(BookshelfItem item, String path) {
        // Writes item over the row at the old path, then moves the cached state from the old path
        // to item.path and caches item.addTime under the new path.
        synchronized (database) {
            if (item != null) {
                database.upsertItemDefault(path, item);

                if (null != stateCache) {
                    stateCache.remove(path);

                    putState(item.path, item.state);
                    timeCache.put(item.path, item.addTime);
                }
            }
        }
    }

    /**
     * Changes only the in-memory item: an existing file whose display name is a default book name
     * is set to NONE, and nothing is written.
     */
    public static void prepareItem(BookshelfItem item) {
        if (item != null && !TextUtils.isEmpty(item.path) && new File(item.path).exists() && isDefaultBookName(item)) {
            item.state = ItemState.NONE;
        }
    }

    /**
     * Updates the table first, then rereads the rows with that book id and copies their state and
     * add time into the caches, so the caches follow what the database stored. An empty id does
     * nothing.
     */
    public static void updateStateByBookId(String path, String bookId, ItemState state) {
        if (!TextUtils.isEmpty(bookId)) {
            database.updateStateByBookId(path, bookId, state);
            ArrayList<BookshelfItem> items = database.findByBookId(bookId);
            if (items != null && !items.isEmpty()) {
                for (BookshelfItem item : items) {
                    if (item != null) {
                        timeCache.put(item.path, item.addTime);
                        stateCache.put(item.path, item.state);
                        // sourceStateCache is written only for NDL rows whose name equals the book
                        // id, ignoring case.
                        if (item.name.equalsIgnoreCase(bookId) && NdlBookHelper.isNdlFile(item.path)) {
                            sourceStateCache.put(item.path, item.state);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to updateStateByBookId with state NONE.
     */
    public static void clearChildStates(String path, String bookId) {
        updateStateByBookId(path, bookId, ItemState.NONE);
    }

    public static final int MAX_COVER_SIZE = 960;

    /**
     * 书籍bookItem
     */
    public static class BookshelfItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public int version;

        public String tag;

        public int flags;

        public String groupId;

        public int sortOrder;

        public int readProgress;

        /** 书籍路径 */
        public String path = "";

        /** 书籍名 */
        public String name = "";

        /** 时间 */
        public long addTime = 0;

        /** 状态 */
        public ItemState state = ItemState.NONE;

        /** 图片路径 */
        public String thumbnailPath = "";

        /** 所在分类 */
        public String parentPath = "";

        /**
         * One of TYPE_FILE, TYPE_DIRECTORY or TYPE_SHELF; isFile, isFolder and isShelf test it.
         */
        public int type = TYPE_FILE;

        /** 阅读时间 */
        public long lastOpenTime = 0;

        /** 作者 */
        public String author = "";

        /** 网络封面地址 */
        public String imageUrl = "";

        /** 内容简介 */
        public String introduce = "";

        /** 显示名 */
        public String fileName = "";

        /** 最新一章内容 */
        public String latestChapter = "";

        /** BookType */
        public int bookType = 0;

        /**
         * Set from the NDL update time in buildItem and refreshItemsMeta, and to the current time
         * in registerBook and saveOnlineBooks.
         */
        public long modifiedTime = 0;

        /** 章节数 */
        public int chapterCount = 0;

        /**
         * loadCover treats the value 2, together with coverType 6 and a non-empty coverUrl, as a
         * cover to fetch from coverUrl.
         */
        public int shelfKind = 0;

        /** 默认封面样式 */
        public int coverType = -1;

        /** 为1表示已被删除 */
        public int status = 0;

        /**
         * Compared in equals, where null and non-null differ, and used by loadCover as a cover
         * source.
         */
        public String coverUrl = "";

        public String extra = "";

        public String title = "";

        public String remark = "";

        /** checkbox 选择 */
        public boolean checked = false;

        public String extraInfo = "";

        public String sortKey = "";

        /**
         * All other fields keep their defaults, mostly empty strings, so equals and hashCode see
         * non-null values unless a caller sets null.
         */
        public BookshelfItem(String path) {
            this.path = path;
        }

        /**
         * 是否为文件夹、目录、存在的文件或指定资源类型的书
         *
         * @return flag
         */
        public boolean isDefaultBook() {
            // Folders, existing directories and existing files return true; any other item returns
            // true only when bookType is one of the listed resource codes.
            if (!isFolder() && !existsAsDirectory() && !isExistingFile()) {
                int resourceId = this.bookType;
                if (resourceId == ResourceType.CODE_147147) {
                    return true;
                }
                if (resourceId == ResourceType.CODE_147148) {
                    return true;
                }
                if (resourceId == 147149) {
                    return true;
                }
                if (resourceId == 250250) {
                    return true;
                }
                if (resourceId == 250251) {
                    return true;
                }
                return resourceId == 250252;
            }
            return true;
        }

        /**
         * 判断book path下的文件是否存在
         *
         * @return boolean true：存在；false：不存在
         */
        public boolean isExistingFile() {
            // Tests the stored type rather than File.isFile, so the result follows the row's type
            // for any path that exists.
            return new File(path).exists() && isFile();
        }

        /**
         * book path抽成File返回
         *
         * @return File book path
         */
        public File getFile() {
            return new File(path);
        }

        /**
         * 返回所在分类的上一级分类
         *
         * @return String
         */
        public String getParentClass() {
            // Cuts parentPath at its last slash: A/B/C gives A/B, /A gives an empty string, and a
            // class with no slash falls back to rootBookClass.
            String class_name = "/";

            int pos = parentPath.lastIndexOf(class_name);
            if (pos != -1) {
                class_name = parentPath.substring(0, pos);
            } else {
                class_name = AppConfig2.rootBookClass;
            }
            return class_name;
        }

        /**
         * 返回当前bookItem所在的文件夹BookItem
         *
         * @return BookshelfItem
         */
        public BookshelfItem getParentFolder() {
            // Looks up the folder row that stands for this item's class: the parent class plus the
            // last segment of parentPath.
            return database.findLocalByClassAndName(getParentClass(), getClassName());
        }

        @Override
        public boolean equals(Object bookItem) {
            // A SearchData is compared by its data field. Otherwise equality needs the same path,
            // type, fileName and parentPath. coverUrl must then be both null or equal.
            if (bookItem instanceof SearchData) {
                return this.equals(((SearchData) bookItem).data);
            }

            if (bookItem == null || !(bookItem instanceof BookshelfItem)) {
                return false;
            }

            if (this == bookItem) {
                return true;
            }
            BookshelfItem item = (BookshelfItem) bookItem;
            boolean ret = false;
            // A null path, fileName or parentPath throws inside the try and makes the result
            // false.
            try {
                ret = path.equals(item.path)
                        && (type == item.type) && (fileName.equals(item.fileName)
                                    && parentPath.equals(item.parentPath));
                if (!ret) {
                    return ret;
                }
                if (item.coverUrl != null || coverUrl != null) {
                    if (item.coverUrl == null || coverUrl == null) {
                        ret = false;
                    } else {
                        if (!coverUrl.equals(item.coverUrl)) {
                            ret = false;
                        } else {
                            ret = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
            return ret;
        }

        /**
         * 所在分类的最后一级名称
         *
         * @return class-Place
         */
        public String getClassName() {
            String class_place = "";
            // A/B/C gives C; a class with no slash gives an empty string rather than the class
            // itself.
            int pos = parentPath.lastIndexOf("/");
            if (pos != -1) {
                class_place = parentPath.substring(pos + 1);
            }
            return class_place;
        }

        /**
         * 分类 + 书籍名或文件夹名称
         *
         * @return Class-Place
         */
        public String getFullPath() {
            // Example: class "A/B" and name "x" give "A/B/x". This string is the parentPath of the
            // item's children.
            return parentPath + "/" + fileName;
        }

        /**
         * 该文件夹下的文件列表
         *
         * @return List<BookItem>
         */
        public ArrayList<BookshelfItem> getChildren() {
            // Files have no children and return null; folders and shelves list the active items
            // filed under getFullPath, sorted.
            if (isFile()) {
                return null;
            }
            return listShelf(getFullPath(), true);
        }

        @Override
        public int hashCode() {
            // Uses the fields that equals always compares and leaves out coverUrl, so equal items
            // hash alike. A null field throws after the earlier fields were mixed in, and the
            // partial hash is returned.
            int hash = 31 + type;
            try {
                hash = hash * 31 + path.hashCode();
                hash = hash * 31 + fileName.hashCode();
                hash = hash * 31 + parentPath.hashCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hash;
        }

        /**
         * 判断fullPath是否为当前path
         *
         * @return boolean
         */
        public boolean isPath(String fullPath) {
            return TextUtils.equals(path, fullPath);
        }

        /**
         * type是否为TYPE_DIRECTORY
         *
         * @return boolean
         */
        public boolean isFolder() {
            return type == TYPE_DIRECTORY;
        }

        /**
         * 判断book path是否为存在的文件夹
         *
         * @return
         */
        public boolean existsAsDirectory() {
            boolean exist = false;

            File file = new File(path);
            if (file.exists()) {
                exist = file.isDirectory();
            }

            return exist;
        }

        /**
         * 是否为添加书籍或游戏的占位项
         */
        public boolean isSpecialType() {
            return BookShelfActions.isAddBook(this) || BookShelfActions.isGameBook(this);
        }

        /**
         * type是否为TYPE_SHELF
         *
         * @return boolean
         */
        public boolean isShelf() {
            return type == TYPE_SHELF;
        }

        /**
         * type是否为TYPE_FILE
         *
         * @return boolean
         */
        public boolean isFile() {
            return type == TYPE_FILE;
        }

        @Override
        public String toString() {
            return "[" + name + "]-[" + state + "]-[" + addTime + "]: " + path + "-[" + fileName + "]";
        }
    }

    /**
     * Synchronized on the class, so covers are chosen one at a time. A pending load for the view
     * is cancelled first so that an earlier request cannot overwrite this one. The order is:
     * special-format default cover, add-book and game placeholders, remote coverUrl for shelfKind
     * 2 with coverType 6, an existing local thumbnail, then imageUrl. Returns false only when no
     * source is found and the default cover is set directly.
     */
    public static synchronized boolean loadCover(ImageView photoView, BookshelfItem item) {
        DrawablePulloverHolder.getPuller().cancelDisplayTask(photoView);

        if (item == null) {
            photoView.setImageResource(R.drawable.shelf_default_cover);
            return true;
        }
        if (BookshelfCoverCache.getInstance().isSpecialFormat(item)) {
            int imageResId = getCoverResId(item.coverType);
            if (imageResId != 0) {
                photoView.setImageResource(imageResId);
                return true;
            }
        }
        if (BookShelfActions.isAddBook(item)) {
            photoView.setImageResource(R.drawable.shelf_add_book_layer);
            return true;
        }
        if (BookShelfActions.isGameBook(item)) {
            photoView.setImageResource(R.drawable.shelf_add_game);
            return true;
        }

        boolean result = false;
        if (item.shelfKind == 2 && item.coverType == 6 && !StringUtil.isEmpty(item.coverUrl)) {
            DrawablePulloverHolder.getPuller().pullForImageView(item.coverUrl,
                    R.drawable.shelf_default_cover,
                    photoView);
            result = true;
        } else if (!StringUtil.isEmpty(item.thumbnailPath) && new File(item.thumbnailPath).exists()) {
            DrawablePulloverHolder.getPuller().pullForImageView(item.thumbnailPath,
                    R.drawable.shelf_default_cover,
                    photoView);
            result = true;
        } else if (!StringUtil.isEmpty(item.imageUrl)) {
            DrawablePulloverHolder.getPuller().pullForImageView(item.imageUrl,
                    R.drawable.shelf_default_cover,
                    photoView);
            result = true;
        } else {
            photoView.setImageResource(R.drawable.shelf_default_cover);
        }
        return result;
    }

    /**
     * Also runs when the path has no cache entry, since a missing entry reads as null, which is
     * not NONE; the item is rebuilt with buildItem and saved as NONE.
     */
    public static void resetState(String path) {
        // 如果状态不是NONE，则重新保存到书架并修改状态
        if (!TextUtils.isEmpty(path)) {
            ItemState cacheType = stateCache.get(path);
            if (cacheType != ItemState.NONE) {
                BookshelfItem item = buildItem(path, ItemState.NONE);
                database.upsertItem(item);
                putState(path, ItemState.NONE);
            }
        }
    }

    /**
     * Swaps the two open times in memory, then writes each back by name and path; the two writes
     * are separate and do not share a transaction.
     */
    public static void swapLastOpenTime(BookshelfItem bookItemLeft, BookshelfItem bookItemRight) {
        long leftTime = bookItemLeft.lastOpenTime;
        bookItemLeft.lastOpenTime = bookItemRight.lastOpenTime;
        bookItemRight.lastOpenTime = leftTime;

        database.updateReadTime(bookItemLeft.lastOpenTime, bookItemLeft.name, bookItemLeft.path);
        database.updateReadTime(bookItemRight.lastOpenTime, bookItemRight.name, bookItemRight.path);
    }

    /**
     * 获得书籍默认封面图片
     */
    @DrawableRes
    public static int getCoverResId(int format) {
        // Values 0 to 5 and 101 select their own drawable. Any other value, including the default
        // coverType of -1, gives the plain default cover, so the result is never 0.
        int imageResId = R.drawable.shelf_default_cover;
        switch (format) {
            case 0:
                imageResId = R.drawable.shelf_default_cover;
                break;
            case 1:
                imageResId = R.drawable.shelf_default_cover1;
                break;
            case 2:
                imageResId = R.drawable.shelf_default_cover2;
                break;
            case 3:
                imageResId = R.drawable.shelf_default_cover3;
                break;
            case 4:
                imageResId = R.drawable.shelf_default_cover4;
                break;
            case 5:
                imageResId = R.drawable.shelf_default_cover5;
                break;
            case 101:
                imageResId = R.drawable.shelf_default_cover101;
                break;
            default:
                imageResId = R.drawable.shelf_default_cover;
                break;
        }
        return imageResId;
    }

    /**
     * 将缓存中的旧路径替换为新路径
     *
     * @param oldName
     * @param newName
     */
    public static void renameItem(String oldName, String newName) {
        // Moves each entry of the three caches from the old path to the new one and drops the old
        // keys even when there was nothing to move, then updates the stored path. nameMap stays
        // keyed by the old path.
        if (!TextUtils.isEmpty(oldName) && !TextUtils.isEmpty(newName)) {
            ItemState state = stateCache.get(oldName);
            if (state != null) {
                stateCache.put(newName, state);
            }
            ItemState sourceState = sourceStateCache.get(oldName);
            if (sourceState != null) {
                sourceStateCache.put(newName, sourceState);
            }
            Long time = timeCache.get(oldName);
            if (time != null) {
                timeCache.put(newName, time);
            }

            stateCache.remove(oldName);
            sourceStateCache.remove(oldName);
            timeCache.remove(oldName);

            database.updateAbsolutePath(oldName, newName);
        }
    }

    /**
     * 重新解析NDL书籍信息并更新缓存和数据库
     */
    public static void refreshItemsMeta(ArrayList<BookshelfItem> items) {
        // This locks BookshelfManager.class, while the other writers lock database, so it does not
        // exclude them. Caches are updated per item before the commit, so a rollback leaves them
        // ahead of the table. nameMap gets item.name even when parsing fails, keeping the
        // previous name.
        synchronized (BookshelfManager.class) {
            if (items != null && !items.isEmpty()) {
                SQLiteDatabase db = null;
                try {
                    db = database.getWritableDatabase();
                    db.beginTransaction();
                    for (BookshelfItem item : items) {
                        // Only NDL files are reparsed; other items are written back as they are.
                        if (NdlBookHelper.isNdlFile(item.path)) {
                            BookInfo bookInfo = NdlBookHelper.parseBookInfo(item.path);
                            if (bookInfo != null) {
                                item.thumbnailPath = BookshelfUtils.getCoverPath(item.path);
                                item.name = bookInfo.getBookName();
                                item.author = bookInfo.getAuthor();//作者
                                item.fileName = bookInfo.getBookName();
                                item.imageUrl = bookInfo.getImgUrl();//封面
                                item.latestChapter = bookInfo.getLatestChapter();//最新一章内容
                                item.bookType = Integer.valueOf(bookInfo.getResType());//bookType
                                item.introduce = bookInfo.getIntroduction();//内容简介
                                item.modifiedTime = bookInfo.getUpdateTime();
                                item.chapterCount = bookInfo.getChapterNum();
                                item.type = TYPE_FILE;
                            }
                            nameMap.put(item.path, item.name);
                            database.upsertItem(item);
                        }
                        database.upsertItem(item);
                        if (null != stateCache) {
                            stateCache.remove(item.path);
                            // State and time are cached again from the item itself, not reread
                            // from the database.
                            putState(item.path, item.state);
                            timeCache.put(item.path, item.addTime);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.d(e);
                } finally {
                    if (null != db) {
                        db.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * 加入本地文件路径
     */
    public static void addFilePaths(ArrayList<String> paths) {
        // Each path is built as NEW, filed under rootBookClass and inserted in one transaction;
        // null paths are skipped. putState runs before the commit, so a rollback after an
        // exception leaves those paths cached as NEW without rows.
        synchronized (database) {
            if (paths != null && !paths.isEmpty()) {

                SQLiteDatabase db = null;

                try {
                    db = database.getWritableDatabase();

                    db.beginTransaction();

                    BookshelfItem bookItem;
                    for (String filePath : paths) {
                        if (filePath != null) {
                            bookItem = buildItem(filePath, ItemState.NEW);

                            if (bookItem != null) {
                                bookItem.parentPath =
                                        AppConfig2.rootBookClass;
                                database.insertItem(db, bookItem);
                                putState(bookItem.path, bookItem.state);
                            }
                        }
                    }

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加文件到书架，状态为NEW
     *
     * @param file
     */
    public static void addFileToShelf(File file) {
        // Same flow as addFileInternal with the database write on and state NEW, except that
        // nameMap is not touched.
        synchronized (database) {
            if (file != null) {
                String key = file.getAbsolutePath();
                ItemState state = ItemState.NEW;
                BookshelfItem item = buildItem(key, state);
                database.upsertItem(item);
                putState(key, state);
            }
        }
    }

    /**
     * @param file
     */
    public static void addFileFlag(File file, boolean flag) {
        // flag decides whether the row is written; the title is null.
        addFileNoState(file, null, flag);
    }

    /**
     * 返回缓存的时间，没有则从指定数据库读取
     *
     * @return
     */
    public static long getCachedTimeFromDb(String key, SQLiteDatabase db) {
        // Same lookup as getCachedTime, except that a cache miss reads through the database handle
        // passed in instead of the helper's default one.
        long cached = 0;
        if (!TextUtils.isEmpty(key)) {
            Long time = timeCache.get(key);
            if (null != time) {
                cached = time.longValue();
            } else {
                BookshelfItem item = database.findByPathInDb(key, db);
                if (item != null) {
                    cached = item.addTime;
                    timeCache.put(key, cached);
                }
            }
        }
        return cached;
    }

    /**
     * 文件不存在时返回其路径的标准化key
     *
     * @param file
     * @return
     */
    public static String getNormalizedKeyIfMissing(File file) {
        // Returns null for a null or existing file; only a missing file's absolute path is
        // normalised.
        String errPath = null;
        if ((file != null) && !file.exists()) {
            errPath = normalizeKey(file.getAbsolutePath());
        }
        return errPath;
    }

    /**
     * 书架显示用的文件过滤器(延迟创建)
     */
    public static synchronized FileFilter getShelfFilter() {
        // Synchronized, so concurrent first calls build only one filter. The exclusion list, the
        // include-folder list and the book suffixes are read from resources once and handed to
        // ShelfFileClassifier. The filter accepts a file only when it is classified as
        // NeedDisplay.
        if (shelfFilter == null) {
            Resources resources = ApplicationInit.appContext.getResources();
            String[] filters = resources.getStringArray(R.array.bookShelfFilter);
            String[] includeFolders = resources.getStringArray(R.array.bookShelfIncludeFolder);
            String[] listFiles = resources.getStringArray(R.array.list_file);
            final ShelfFileClassifier classifier = new ShelfFileClassifier(filters, includeFolders, listFiles);
            shelfFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return ShelfFileClassifier.FileDisplayType.NeedDisplay == classifier.classify(file);
                }
            };
        }
        return shelfFilter;
    }

    /**
     * toValue stores a constant as its ordinal, and fromInt maps 0 to 3 back to the same
     * constants, so reordering or inserting constants would change the meaning of saved values.
     */
    public enum ItemState {
        NONE,
        NEW,
        SLOP,
        COMMENT;

        public static ItemState fromInt(int value) {
            switch (value) {
                case 0:
                    return NONE;
                case 1:
                    return NEW;
                case 2:
                    return SLOP;
                case 3:
                    return COMMENT;
                default:
                    // Any other value maps to NONE.
                    return value == 1 ? NEW : NONE;
            }
        }

        public static ItemState fromString(String value) {
            // Non-numeric or null input throws NumberFormatException from Integer.valueOf.
            return fromInt(Integer.valueOf(value));
        }

        public static ItemState fromBoolean(boolean isNew) {
            return isNew ? NEW : NONE;
        }

        public String toValue() {
            return Integer.toString(ordinal());
        }
    }

}
