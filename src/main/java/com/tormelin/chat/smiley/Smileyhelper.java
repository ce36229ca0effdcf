/*
 * Keeps one shared emoticon catalogue and turns [tip] tags in chat text into image spans.
 * Construction fills the built-in list, appends entries parsed from ini files in the storage
 * folder and builds a tip-keyed map. When the folder holds too few files, an archive is downloaded
 * and unpacked on a worker thread, and its entries are merged on the main thread. Drawing uses a
 * packaged drawable named by the entry, else a file drawable from a soft-reference cache, else a
 * placeholder. getInstance creates the instance lazily; release recycles cached bitmaps and drops
 * it.
 */
package com.tormelin.chat.smiley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormelin.AppConfig2;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bitmap.FileBitmapDrawable;
import com.tormelin.bookshelf.DrawableWrapper2;
import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.chat.ChatPatterns;
import com.tormelin.common.BitmapUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.storage.FileUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 处理表情的工具类（单例）
 */
@SuppressLint("UseSparseArrays")
public class Smileyhelper {

    /**
     * Values accepted by getSmileyList: TYPE_ONLINE reads the database list and TYPE_NORMAL
     * returns normalSmileys; any other value yields null.
     */
    public static final int TYPE_ONLINE = 0;
    public static final int TYPE_NORMAL = 1;

    /**
     * Matches parseIni's layout of 20 parsed entries followed by one delete entry, so each adapter
     * page ends with the delete button.
     */
    public static final int PAGE_SIZE = 21;
    public static final int COLUMN_COUNT = 4;
    public static final int ROW_COUNT = 7;

    private static final String SMILEY_SET = "1";
    public static final String SMILEY_DIR = "smiley_image/" + SMILEY_SET + "/";

    public static final int SMILEY_VERSION = 2157;

    /**
     * Set on the first getInstance call and cleared by release, after which the next call builds a
     * new helper and reloads every list; no locking guards it.
     */
    private static Smileyhelper instance;

    /**
     * Keyed by tip. A later entry with the same tip replaces an earlier one, and a null tip is
     * allowed as a HashMap key.
     */
    private Map<String, Smiley> smileyMap;

    /**
     * Soft references keyed by file path, filled by getFileDrawable for spans and editor
     * insertion; an entry whose drawable was collected or recycled is loaded again.
     */
    private HashMap<String, SoftReference<Drawable>> drawableCache;

    /**
     * Same scheme as drawableCache, but filled only by getFileDrawableAlt for the images in
     * adapter cells.
     */
    private HashMap<String, SoftReference<Drawable>> drawableCacheAlt;

    /**
     * Built-in entries plus the chosen ini list, extended after a download; findSmiley searches it
     * first.
     */
    private List<Smiley> allSmileys = new ArrayList<Smiley>();

    /**
     * Both ini lists, with the second file's entries before the first's; it is cleared and
     * refilled on each loadSmileyLists call and searched only when allSmileys has no match.
     */
    private List<Smiley> lookupSmileys = new ArrayList<Smiley>();

    /**
     * Replaced by the database result rather than filled in place, so a list reference handed out
     * earlier does not see a reload.
     */
    private List<Smiley> onlineSmileys = new ArrayList<Smiley>();

    /**
     * Each loadSmileyLists call appends to this list, so the constructor and every later download
     * add entries to it.
     */
    private List<Smiley> normalSmileys = new ArrayList<Smiley>();

    public String smileyDir = "";

    /**
     * Width and height given to every emoticon drawable, converted from 20 frame dp to pixels.
     */
    private int iconSize = AppUtils.getFrameDpInt(20.0f);

    public Smileyhelper() {
        // Same relative path as SMILEY_DIR, resolved to an absolute storage path (the app folder
        // on the sd card while it does not exist yet).
        smileyDir = StorageUtils.getWritablePath("smiley_image/1/");
        // Runs before the folder is created, so on a first start the ini files are usually missing
        // and only the built-in entries load.
        initSmileys();
        File dir = new File(smileyDir);
        dir.mkdirs();
        // The threshold counts every file, including .nomedia once it exists; the catch keeps a
        // failed listing or download start from aborting construction.
        try {
            // 表情目录为空或文件过少时重新下载
            if (!dir.isDirectory() || dir.listFiles().length <= 5) {
                downloadSmileys(smileyDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadOnlineSmileys() {
        onlineSmileys = DatabaseManager.getShelfDatabase().getSmileys();
    }

    /**
     * Gives every entry named smiley_del an empty tip; findInAll and findInLookup skip empty tips,
     * so delete buttons never match a typed tag.
     */
    private void clearDeleteTip() {
        if (null != allSmileys && !allSmileys.isEmpty()) {
            for (Smiley sm : allSmileys) {
                if (sm.imageName.equals("smiley_del")) {
                    sm.tip = "";
                }
            }
        }
    }

    private void downloadSmileys(final String dir) {
        // A .nomedia file tells the Android media scanner to skip this folder; it is created
        // before the download thread starts.
        File noMediaFile = new File(smileyDir + ".nomedia");
        if (!noMediaFile.isFile()) {
            try {
                noMediaFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The network fetch and extraction run off the main thread; the constructor returns before
        // either finishes.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String fileName = dir + "smiley_image.zip";
                // Only a result code of 0 counts as success; any other code skips extraction and
                // leaves the folder as it is.
                if (DownloadHelper.getGetDownloader()
                        .fetchMessage(AppConfig2.smileyImageZipUrl, fileName, true, -1).getCode() == 0) {
                    ZipCompressFile zipFile = null;
                    try {
                        zipFile = new ZipCompressFile(fileName);
                        zipFile.extractAllTo(dir, true);

                        // The UI thread reads the lists and the map, so they change there too.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Parses both ini files again, which also resets lookupSmileys and
                                // appends the chosen list to normalSmileys.
                                List<Smiley> downloadSmileys = loadSmileyLists();
                                allSmileys.addAll(downloadSmileys);
                                for (Smiley sm : downloadSmileys) {
                                    // Adds the downloaded entries to the existing map without
                                    // rebuilding it, so they replace older entries that have the
                                    // same tip.
                                    smileyMap.put(sm.tip, sm);
                                }
                                // Run again so that entries named smiley_del in the downloaded
                                // lists lose their tips as well.
                                clearDeleteTip();
                            }
                        });

                        File f = new File(fileName);
                        if (f.isFile()) {
                            // The zip is removed only after extraction succeeds; if it throws, the
                            // zip stays on disk.
                            FileUtils.deleteByRename(f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Returns the cached drawable while its soft reference still holds an unrecycled one;
     * otherwise it loads the file, sizes it to iconSize and caches it. An empty path, a missing
     * file or a zero-length file gives null and nothing is cached.
     */
    private Drawable getFileDrawable(String path) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        if (drawableCache == null) {
            drawableCache = new HashMap<String, SoftReference<Drawable>>();
        }
        if (drawableCache.get(path) != null && !BitmapUtils.isDrawableNullOrRecycled(drawableCache.get(path).get())) {
            return drawableCache.get(path).get();
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.length() <= 0) {
                return null;
            }
            Drawable d = new FileBitmapDrawable(path, 0, 0, 0);
            d.setBounds(0, 0, iconSize, iconSize);
            drawableCache.put(path, new SoftReference<Drawable>(d));
            return d;
        } else {
            return null;
        }
    }

    /**
     * Same lookup and loading as getFileDrawable, kept in a separate cache that only
     * setSmileyImage uses.
     */
    private Drawable getFileDrawableAlt(String path) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        if (drawableCacheAlt == null) {
            drawableCacheAlt = new HashMap<String, SoftReference<Drawable>>();
        }
        if (drawableCacheAlt.get(path) != null && !BitmapUtils.isDrawableNullOrRecycled(drawableCacheAlt.get(path).get())) {
            return drawableCacheAlt.get(path).get();
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.length() <= 0) {
                return null;
            }
            Drawable d = new FileBitmapDrawable(path, 0, 0, 0);
            d.setBounds(0, 0, iconSize, iconSize);
            drawableCacheAlt.put(path, new SoftReference<Drawable>(d));
            return d;
        } else {
            return null;
        }
    }

    /**
     * The first call runs the constructor, which parses the lists and may start the download
     * thread.
     */
    public static Smileyhelper getInstance() {
        if (null == instance) {
            instance = new Smileyhelper();
        }
        return instance;
    }

    /**
     * Linear scan in list order; the first entry whose non-empty tip equals the argument wins.
     */
    private Smiley findInLookup(String tip) {
        for (Smiley sm : lookupSmileys) {
            if (!TextUtils.isEmpty(sm.tip) && sm.tip.equals(tip)) {
                return sm;
            }
        }
        return null;
    }

    private Smiley findInAll(String tip) {
        for (Smiley sm : allSmileys) {
            if (!TextUtils.isEmpty(sm.tip) && sm.tip.equals(tip)) {
                return sm;
            }
        }
        return null;
    }

    /**
     * 初始化默认表情列表
     */
    private void initSmileys() {
        // Pairs IMAGE_NAMES[i] with the i-th tip string, so the tip array must be at least as long
        // as IMAGE_NAMES or this loop throws.
        int length = SmileyNames.IMAGE_NAMES.length;
        for (int i = 0; i < length; i++) {
            Smiley s = new Smiley();
            s.imageName = SmileyNames.IMAGE_NAMES[i];
            s.tip = ResourceUtil.getStringArray2(R.array.smiley_normal_tip)[i];
            normalSmileys.add(s);
        }

        // The returned list is ignored; the call matters because it appends the chosen ini list to
        // normalSmileys before normalSmileys is copied into allSmileys.
        loadSmileyLists();
        allSmileys.addAll(normalSmileys);
        // The map is built before clearDeleteTip runs, so a delete entry stays mapped under the
        // tip it had when the map was filled.
        rebuildMap();
        clearDeleteTip();
    }

    /**
     * Clears and refills the map from allSmileys in list order, so for duplicate tips the last
     * entry wins.
     */
    public void rebuildMap() {
        if (null == smileyMap) {
            smileyMap = new HashMap<String, Smiley>();
        } else {
            smileyMap.clear();
        }
        if (null != allSmileys && allSmileys.size() > 0) {
            for (Smiley sm : allSmileys) {
                smileyMap.put(sm.tip, sm);
            }
        }
    }

    /**
     * Only DrawableWrapper2 entries get their bitmaps recycled, and their wrapped drawable is cast
     * to BitmapDrawable; other drawables are just dropped when the caches are cleared.
     */
    public void recycleBitmaps() {

        if (null != drawableCache) {
            Iterator<String> iterator = drawableCache.keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                // The SoftReference may already be cleared, in which case get returns null and the
                // entry is skipped.
                Drawable d = drawableCache.get(name).get();
                if (d != null && d instanceof DrawableWrapper2) {
                    Bitmap b = ((BitmapDrawable) (((DrawableWrapper2) d).getWrapped())).getBitmap();
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
            }
            drawableCache.clear();
        }

        if (null != drawableCacheAlt) {
            Iterator<String> iterator = drawableCacheAlt.keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                Drawable d = drawableCacheAlt.get(name).get();
                if (d != null && d instanceof DrawableWrapper2) {
                    Bitmap b = ((BitmapDrawable) (((DrawableWrapper2) d).getWrapped())).getBitmap();
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
            }
            drawableCacheAlt.clear();
        }
    }

    /**
     * Replaces onlineSmileys with a fresh database result; an adapter that got the previous list
     * from getSmileyList keeps that list.
     */
    public void reloadOnline() {
        loadOnlineSmileys();
    }

    /**
     * A packaged drawable named resName takes priority. Without one, an empty path clears only the
     * background, and a file that fails to load leaves the view's current image unchanged.
     */
    public void setSmileyImage(Context context, ImageView iv, String resName, String path) {
        int id = getResourceId(context, resName);
        if (id == 0) {
            if (TextUtils.isEmpty(path)) {
                iv.setBackgroundDrawable(null);
            } else {
                Drawable d = getFileDrawableAlt(path);
                if (!BitmapUtils.isDrawableNullOrRecycled(d)) {
                    iv.setImageDrawable(d);
                }
            }
        } else {
            iv.setImageResource(id);
        }
    }

    /**
     * Inserts "[tip]" at the cursor and covers it with an image span from resId. For example, tip
     * "ok" at cursor 3 inserts 4 characters, spans 3 to 7 and moves the cursor to 7; a selected
     * range is not replaced.
     */
    public void insertSmiley(Smiley sm, int resId, EditText editor) {
        Editable e = editor.getText();
        int start = editor.getSelectionStart();
        String openTag = Smiley.getOpenTag();
        String closeTag = Smiley.getCloseTag();
        String tagName = openTag + sm.tip + closeTag;
        e.insert(start, tagName);
        Drawable d = ApplicationInit.appContext.getResources().getDrawable(resId);
        SmileySpan span = new SmileySpan(d, e.subSequence(start, start + tagName.length()).toString(), 0);
        d.setBounds(0, 0, iconSize, iconSize);
        e.setSpan(span, start, start + tagName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editor.setSelection(start + tagName.length());
    }

    /**
     * Same insertion as insertSmiley, but the drawable comes from the file cache, which already
     * sized it; it is null when the file is missing or empty and is passed to the span as is.
     */
    public void insertSmileyFromFile(Smiley sm, EditText editor) {
        Editable e = editor.getText();
        int start = editor.getSelectionStart();
        String openTag = Smiley.getOpenTag();
        String closeTag = Smiley.getCloseTag();
        String tagName = openTag + sm.tip + closeTag;
        e.insert(start, tagName);
        Drawable d = getFileDrawable(sm.filePath);
        SmileySpan span = new SmileySpan(d, e.subSequence(start, start + tagName.length()).toString(), 0);
        e.setSpan(span, start, start + tagName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editor.setSelection(start + tagName.length());
    }

    /**
     * Recycles cached bitmaps and forgets the singleton, so the next getInstance rebuilds all
     * state.
     */
    public void release() {
        // 释放图片资源
        recycleBitmaps();
        instance = null;
    }

    /**
     * 处理[ ]标签，无法显示为图片的表情换成文字提示
     */
    public String normalizeTags(Context context, String tagged) {
        String openTag = Smiley.getOpenTag();
        String closeTag = Smiley.getCloseTag();
        if (tagged == null) {
            tagged = "";
        }
        StringBuffer raw = new StringBuffer(tagged);
        StringBuffer normalized = new StringBuffer();
        int start = 0;
        int end = 0;
        int open = raw.indexOf(openTag, 0);
        int close = raw.indexOf(closeTag, 0);
        // Scanning stops at the first point where either tag is missing or "]" comes before "[";
        // for "]a[b]" the loop never runs and the whole string is copied by the tail step.
        while (open != -1 && close != -1 && open < close) {
            try {
                // Takes everything between the first "[" and the next "]", so "[a[b]" gives the
                // tip "a[b".
                String tipName = raw.substring(open + openTag.length(), close);

                Smiley sm = findSmiley(tipName);
                if (start != open) {
                    normalized.append(raw.substring(start, open));
                }
                if (sm == null) {
                    // 找不到该标签
                    normalized.append("[" + tipName + "]");
                }
                else if (getResourceId(context, sm.imageName) > 0) {
                    normalized.append(openTag + tipName + closeTag);
                } else {
                    normalized.append("[" + sm.tip + "]");
                }
                end = close + closeTag.length();
                // Both searches restart after the consumed "]", and the next pair is handled only
                // if "[" still comes before "]".
                open = raw.indexOf(openTag, end);
                close = raw.indexOf(closeTag, end);
                start = end;
            } catch (StringIndexOutOfBoundsException e) {
                return tagged;
            }
        }
        if (start != raw.length()) {
            normalized.append(raw.substring(start, raw.length()));
        }
        return normalized.toString();
    }

    /**
     * 加载两个ini列表到内存,默认显示新表情，新表情不存在时就显示旧表情
     */
    public List<Smiley> loadSmileyLists() {
        List<Smiley> smLst = new ArrayList<Smiley>();
        List<Smiley> myLst = parseIni(smileyDir + "/downsmiley1.ini", true);
        List<Smiley> sysLst = parseIni(smileyDir + "/downsmiley.ini", false);
        lookupSmileys.clear();
        lookupSmileys.addAll(sysLst);
        lookupSmileys.addAll(myLst);
        if (myLst.size() > 0) {
            normalSmileys.addAll(myLst);
            smLst.addAll(myLst);
        } else {
            normalSmileys.addAll(sysLst);
            smLst.addAll(sysLst);
        }
        return smLst;
    }

    /**
     * Each line has the form tip=name. When skipFirstLine is true, the first line is skipped. Empty
     * lines are skipped and not counted. A line without "=" throws inside substring, and the
     * entries parsed before it are returned.
     */
    public List<Smiley> parseIni(String iniPath, boolean skipFirstLine) {
        List<Smiley> smLst = new ArrayList<Smiley>();
        BufferedReader reader = null;
        try {
            File f = new File(iniPath);
            // A missing ini file gives an empty list, which lets loadSmileyLists fall back to the
            // other file.
            if (f.isFile()) {
                reader = new BufferedReader(new FileReader(f));
            } else {
                return smLst;
            }
            String line = null;
            int count = 0;
            while ((line = reader.readLine()) != null) {
                // Only the very first line is skipped, even if it is empty.
                if (skipFirstLine) {
                    skipFirstLine = false;
                    continue;
                }
                if (TextUtils.isEmpty(line))
                    continue;
                count++;
                int equalsIndex = line.indexOf("=");
                // Splits at the first "=": the line "a=b=c" gives tip "a" and image name "b=c".
                String tip = line.substring(0, equalsIndex);
                String name = line.substring(equalsIndex + 1);
                Smiley sm = new Smiley();
                sm.imageName = name;
                sm.tip = tip;
                sm.filePath = smileyDir + name;
                smLst.add(sm);
                // 20个一添加删除符
                if (count == Smiley.MAX_PER_PAGE) {
                    // count resets after each insertion, so delete entries land at list positions
                    // 20, 41, 62 and so on, one at the end of every 21-item page.
                    Smiley del = new Smiley();
                    del.imageName = "smiley_del";
                    del.tip = "";
                    smLst.add(del);
                    count = 0;
                }
            }
            return smLst;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return smLst;
    }

    /**
     * Each URL match is spanned with MyUrlSpan only when isMerge is false; match offsets come from
     * raw, so raw must hold the same text as dest.
     */
    public SpannableString addUrlSpans(SpannableString dest, String raw, boolean isMerge) {
        if (TextUtils.isEmpty(raw)) {
            return dest;
        }

        Matcher m = ChatPatterns.URL_PATTERN.matcher(raw);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            String sandbox = m.group();
            if (!isMerge) {
                dest.setSpan(new MyUrlSpan(sandbox), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return dest;
    }

    public SpannableString toLinkedText(String raw) {
        SpannableString ss = new SpannableString(raw);
        ss = addUrlSpans(ss, raw, true);
        return ss;
    }

    /**
     * Overrides URLSpan's default click, which would open the link, so a click only reports the
     * view to Sensors Data tracking.
     */
    class MyUrlSpan extends URLSpan {

        public MyUrlSpan(String url) {
            super(url);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View widget) {
            widget.getContext();
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }

    }

    /**
     * Lookup order: allSmileys, then lookupSmileys, then allSmileys by the encrypted tip, and
     * finally allSmileys by the decrypted tip. An encrypt or decrypt result equal to the input is
     * not searched again; null input gives null.
     */
    public Smiley findSmiley(String tipName) {
        if (tipName == null) {
            return null;
        }
        Smiley sm = findInAll(tipName);
        if (sm == null) {
            sm = findInLookup(tipName);
        }
        if (sm == null) {
            String encVal = CryptoHelper.getInstance().encrypt(tipName);
            if (!tipName.equals(encVal)) {
                sm = findInAll(encVal);
            }
        }
        if (sm == null) {
            String decVal = CryptoHelper.getInstance().decrypt(tipName);
            if (!tipName.equals(decVal)) {
                sm = findInAll(decVal);
            }
        }
        return sm;
    }

    /**
     * 获取表情列表
     */
    public List<Smiley> getSmileyList(int type) {
        List<Smiley> list = null;
        switch (type) {
            case TYPE_ONLINE:
                list = onlineSmileys;
                if (list == null || list.size() == 0) {
                    loadOnlineSmileys();
                }
                list = onlineSmileys;
                break;
            case TYPE_NORMAL:
                list = normalSmileys;
                break;
            default:
                list = null;
        }
        return list;
    }

    public Map<String, Smiley> getSmileyMap() {
        return smileyMap;
    }

    /**
     * Resolves the tip through findSmiley and then looks up a drawable by its image name in the
     * app package; it returns 0 when either step fails.
     */
    public int getDrawableResId(String tipName) {
        int resId = 0;
        Smiley sm = findSmiley(tipName);
        if (sm != null) {
            String pkgName = ApplicationInit.appContext.getPackageName();
            resId = ApplicationInit.appContext.getResources().getIdentifier(sm.imageName, "drawable", pkgName);
        }
        return resId;
    }

    /**
     * Resources.getIdentifier returns 0 when the package has no drawable with that name, which
     * callers treat as a downloaded emoticon.
     */
    public int getResourceId(Context context, String name) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        return context.getResources().getIdentifier(name, "drawable", appInfo.packageName);
    }

    /**
     * Passes span type 0; spanNormalSmileys passes 1, and both use the same scan.
     */
    public SpannableStringBuilder spanSmileys(SpannableStringBuilder raw) {
        return applySmileySpans(raw, 0);
    }

    /**
     * Spans are set on raw at offsets found in raw's own text, so they cover the tags as written,
     * also one matched through its encrypted or decrypted form whose stored tip differs in length
     * from the tag text. Unknown tips get no span.
     */
    public SpannableStringBuilder applySmileySpans(SpannableStringBuilder raw, int smileyType) {
        if (raw == null) {
            return null;
        }
        Context context = ApplicationInit.appContext;
        String openTag = Smiley.getOpenTag();
        String closeTag = Smiley.getCloseTag();
        String normalized = raw.toString();
        int end = 0;
        int open = normalized.indexOf(openTag, 0);
        if (open == -1) {
            return raw;
        }
        // close is searched after open, so open < close holds whenever both are found; the loop
        // ends only through the breaks below or the catch.
        int close = normalized.indexOf(closeTag, open + 1);
        if (close == -1) {
            return raw;
        }
        while (open < close) {
            try {
                // The text from open up to "]" always starts with "[", so a lastIx above 0 means
                // nested openers. For "[[ok]", open moves from 0 to 1 and only "[ok]" is matched.
                String sandbox = normalized.substring(open, close);
                int lastIx = sandbox.lastIndexOf(openTag);
                if (lastIx != 0) {
                    open += lastIx;
                }
                String toFind = normalized.substring(open + openTag.length(), close);
                Smiley drawSM = findSmiley(toFind);

                Drawable d = null;
                if (null != drawSM) {
                    int id = getResourceId(context, drawSM.imageName);
                    // An id of 0 means the emoticon is not packaged, so the downloaded file is
                    // drawn; a file that cannot be loaded is replaced by the placeholder drawable.
                    if (id == 0) {
                        // 要显示下载的表情
                        d = getFileDrawable(drawSM.filePath);
                        if (null == d) {
                            d = context.getResources().getDrawable(R.drawable.smiley_tip_normal_2);
                            d.setBounds(0, 0, iconSize, iconSize);
                        }
                    }
                    else {
                        d = context.getResources().getDrawable(id);
                        d.setBounds(0, 0, iconSize, iconSize);
                    }
                }
                // Tags whose tip is unknown are left as plain text.
                if (null != d) {
                    raw.setSpan(new SmileySpan(d, normalized.subSequence(open, close + closeTag.length()).toString(), smileyType), open,
                            close + closeTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                end = close + closeTag.length();
                open = normalized.indexOf(openTag, end);
                if (open == -1) {
                    break;
                }
                close = normalized.indexOf(closeTag, open + 1);
                if (close == -1) {
                    break;
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                break;
            }
        }
        return raw;
    }

    public SpannableStringBuilder spanNormalSmileys(SpannableStringBuilder raw) {
        return applySmileySpans(raw, 1);
    }

    /**
     * Unlike applySmileySpans, which spans raw in place, spans are set on the normalized text.
     * An index error returns that text without any spans.
     */
    public SpannableString toSmileySpannable(String raw) {
        if (raw == null) {
            return SpannableString.valueOf("");
        }
        Context context = ApplicationInit.appContext;
        String openTag = Smiley.getOpenTag();
        String closeTag = Smiley.getCloseTag();
        // Normalizing may change the length of rewritten tags, so every offset below is taken from
        // the normalized text, not from raw.
        String normalized = normalizeTags(context, raw);
        SpannableString ss = new SpannableString(normalized);
        int end = 0;
        int open = normalized.indexOf(openTag, 0);
        if (open == -1) {
            return ss;
        }
        int close = normalized.indexOf(closeTag, open + 1);
        if (close == -1) {
            return ss;
        }

        while (open < close) {
            try {
                String sandbox = normalized.substring(open, close);
                int lastIx = sandbox.lastIndexOf(openTag);
                if (lastIx != 0) {
                    open += lastIx;
                }
                String toFind = normalized.substring(open + openTag.length(), close);
                Smiley drawSM = findSmiley(toFind);

                Drawable d = null;
                if (null != drawSM) {
                    int id = getResourceId(context, drawSM.imageName);
                    if (id == 0) {
                        // 要显示本地表情
                        d = getFileDrawable(drawSM.filePath);
                        if (null == d) {
                            d = context.getResources().getDrawable(R.drawable.smiley_tip_normal_2);
                            d.setBounds(0, 0, iconSize, iconSize);
                        }
                    }
                    else {
                        d = context.getResources().getDrawable(id);
                        d.setBounds(0, 0, iconSize, iconSize);
                    }
                }
                if (null != d) {
                    // Always uses span type 0, whatever kind of emoticon it is.
                    ss.setSpan(new SmileySpan(d, normalized.subSequence(open, close + closeTag.length()).toString(), 0), open, close + closeTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                end = close + closeTag.length();
                open = normalized.indexOf(openTag, end);
                if (open == -1) {
                    break;
                }
                close = normalized.indexOf(closeTag, open + 1);
                if (close == -1) {
                    break;
                }
            } catch (StringIndexOutOfBoundsException e) {
                return new SpannableString(normalized);
            }
        }

        return ss;
    }

    /**
     * Collects every URL_PATTERN match in order of appearance; text without a match gives an empty
     * list.
     */
    public List<String> findUrls(String str) {
        List<String> urls = new ArrayList<String>();
        Matcher m = ChatPatterns.URL_PATTERN.matcher(str);
        while (m.find()) {
            urls.add(m.group());
        }
        return urls;
    }
}
