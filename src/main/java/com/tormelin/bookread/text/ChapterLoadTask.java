/*
 * Background task that makes sure a book's first chapter exists as a text file and then returns
 * its lines. doInBackground looks for the .txt copy and, when it is missing, downloads and unpacks
 * the zip from bookInfo.firstChapterUrl. Download or parse failures are reported to
 * AnalyticsReporter. The file is then read line by line with language conversion. The listener
 * hears onFinish before the work starts, and onResult afterwards with the list, or with null on
 * any failure.
 */
package com.tormelin.bookread.text;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.analytics.ActivityStack;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.chapter.ChapterSource;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.common.ResultMessage2;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.LanguageSwitch;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.novelzone.NovelChapterManager;

import java.io.File;
import java.util.ArrayList;

public class ChapterLoadTask extends AsyncTask<String, String, ArrayList<String>> {

    private StringListListener listener;
    private ProtocolData.Response_40026_BookInfo bookInfo;

    public ChapterLoadTask(ProtocolData.Response_40026_BookInfo info, StringListListener listener) {
        this.listener = listener;
        bookInfo = info;
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        if (bookInfo == null) {
            return null;
        }
        // The optional first parameter does not locate the file; it is only passed to error
        // reports and to the ChapterItem.
        String preTxPath = "";
        if (params != null && params.length > 0) {
            preTxPath = params[0];
        }
        // 源文件地址
        final String srcFilePath = "/download/" + FileUtils.sanitizeFileName(bookInfo.bookName) + "/"
                + FileUtils.sanitizeFileName(bookInfo.chapterName) + ".zip";
        // Both paths are relative to storage: book A and chapter B give /download/A/B.zip and
        // /download/A/B.txt, if sanitizing keeps the names.
        String filePath = srcFilePath.replace(".zip", ".txt");
        // 如果txt文件不存在，从网络下载一份过来
        if (!StorageUtils.isInStorage(filePath)) {
            ResultMessage2 ret = DownloadHelper.getGetDownloader().fetchSync(bookInfo.firstChapterUrl, srcFilePath, -1);
            // Only code 0 counts as success; any other code, or a null result, goes to the
            // download error report.
            if (ret != null && ret.getCode() == 0) {
                String chapterPath = null;
                try {
                    chapterPath = NovelChapterManager.extractTextFromZip(bookInfo.firstChapterUrl,
                        srcFilePath, bookInfo.chapterName);
                } catch (Exception e) {
                    chapterPath = null;
                    AnalyticsReporter.reportChapterParseError(
                        bookInfo.firstChapterUrl,
                        srcFilePath,
                        e,
                        preTxPath,
                        "",
                        "",
                        bookInfo.chapterName
                    );
                }
                // 文件解压后是否存在，不存留空文件
                if (TextUtils.isEmpty(chapterPath)) {
                    // An empty extraction result, whether from an exception or from the extractor,
                    // deletes the downloaded zip so no broken archive is kept.
                    File delFile = new File(StorageUtils.getWritablePath(srcFilePath));
                    if (delFile.exists()) {
                        delFile.delete();
                    }
                }

            } else {
                // 上报错误
                AnalyticsReporter.reportChapterDownloadError(
                    bookInfo.firstChapterUrl,
                    srcFilePath,
                    ret == null ? null : ret.exception,
                    preTxPath,
                    "",
                    "",
                    bookInfo.chapterName,
                    ActivityStack.serialize());
            }
        }
        ArrayList<String> strList = new ArrayList<>();
        // 读取文本
        if (StorageUtils.isInStorage(filePath)) {
            // Storage is checked again after the download branch, so a file extracted in this run
            // is read now, and a failed download ends in null below.
            String writeablePath = StorageUtils.getWritablePath(filePath);
            ChapterSource source = new ChapterItem(writeablePath, 0L, bookInfo.firstChapterUrl, preTxPath, bookInfo.bookName, 0, bookInfo.chapterName);
            try {
                source.open();
                // Reading starts at offset 0 and stops when the offset reaches the size or
                // readLine returns null, so an empty file gives an empty list, not null.
                source.seek(0L, true);

                long start = source.getOffset();
                long end = source.getSize();
                while (start < end) {
                    String origin = source.readLine();
                    if (null == origin) break;

                    // Each line is converted by LanguageSwitch before it is stored, so the list
                    // holds converted text rather than raw file content.
                    String newLine = LanguageSwitch.convertLanguage(origin);
                    strList.add(newLine);
                    start = source.getOffset();
                }
                source.close();
                return strList;
            } catch (Exception e) {
                // A read error discards the lines collected so far and returns null.
                e.printStackTrace();
                source.close();
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<String> aBoolean) {
        // The result may be null (no book info, missing file or read error) or a list, which may
        // be empty.
        if (listener != null) {
            listener.onResult(aBoolean);
        }
    }

    @Override
    protected void onPreExecute() {
        // This runs on the UI thread before doInBackground, so onFinish fires at the start of the
        // task.
        if (listener != null) {
            listener.onFinish();
        }
    }
}
