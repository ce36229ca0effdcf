/*
 * Keeps a per-locale JSON file of string overrides on writable storage and applies it to
 * DynamicResource. updateLangResources first applies the cached file, then requests the 1300
 * response through NetDataManager. LangFetchCallback compares the response's MD5 with the cached
 * file. When no file exists or the digests differ, LangDownloadTask downloads to the same path,
 * and loadLangFile applies the new file. The Context and file path travel from updateLangResources
 * through the callback into the download task.
 */
package com.tormelin.langres;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.digest.FileDigest;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.resource.dynamic.DynamicResource;
import com.tormelin.thread.ThreadPools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class LangResourceLoader {

    /**
     * For language en and country US, the path ends in strings-en_US.json under
     * temp/lang_resource. A locale with no country gives strings-en_.json.
     */
    public static String getLangFilePath(Context context){
        String dir = StorageUtils.getWritablePath("temp/lang_resource") + File.separator;
        Locale locale = LocaleHelper.getLocale(context);
        String filePath = dir+
                "strings-"+
                locale.getLanguage() +
                "_"+
                locale.getCountry()+
                ".json";
        return filePath;
    }

    public static void updateLangResources(Context context){
        // Nothing is loaded or fetched until DynamicResource is initialized, since the overrides
        // are applied to it.
        if(!DynamicResource.isInitialized())
            return;

        String filePath = getLangFilePath(context);
        // Applies the cached file right away; the network check below may replace it later.
        loadLangFile(context,filePath);

        if(StringUtil.isEmpty(filePath))
            return;
        String url = new NetWriter().url(1300);
        // Uses a main-looper NetDataManager through submitPullIfExpired. LangFetchCallback
        // receives the response along with this locale's path.
        new NetDataManager(Looper.getMainLooper()).submitPullIfExpired(DataSourceType.ACT, 1300,url, ProtocolData.Response_1300.class,
                null, null,new LangFetchCallback(filePath,context),true);
    }


    public static void loadLangFile(final Context context, final String filePath){
        // Parsing runs on ThreadPools.executor rather than AsyncTask's default executor.
        // onPostExecute applies the map on the main thread.
        new AsyncTask<Void,Void,Map<String,String>>(){

            @Override
            protected Map<String,String> doInBackground(Void... params) {
                Map<String,String> languages = null;
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(filePath);
                    // fastjson reads the whole file into a HashMap of string keys to values.
                    languages =  JSON.parseObject(inputStream,HashMap.class);
                    if(languages != null && TestConfig.getInstance().isDebug()){
                        for(Iterator<String> keys = languages.keySet().iterator();keys.hasNext();){
                            String key = keys.next();
                            String value = languages.get(key);
                        }
                    }
                    return languages;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Throwable e){
                    e.printStackTrace();
                }finally {
                    // Closes the stream on every path, including after a parse failure.
                    StreamUtil.closeQuietly(inputStream);
                }

                // Any failure, such as a missing file before the first download, yields an empty
                // map, and overrideStrings still runs with it.
                return new HashMap<>();
            }

            @Override
            protected void onPostExecute(Map<String,String> stringStringMap) {
                DynamicResource.overrideStrings(LocaleHelper.getLocale(context), stringStringMap);
            }
        }.executeOnExecutor(ThreadPools.executor);
    }


    /**
     * Holds the path and Context that the download task and the reload need after the asynchronous
     * response arrives.
     */
    static final class LangFetchCallback implements DataListener<ProtocolData.Response_1300> {

        final String filePath;
        final Context context;

        LangFetchCallback(String filePath, Context context) {
            this.filePath = filePath;
            this.context = context;
        }

        @Override
        public void onPulled(int cmd, ProtocolData.Response_1300 result, DataResult dataResult) {
            // Acts only when resultState is 10000 and both the MD5 and the URL are non-empty. Any
            // other response leaves the cached file as it is.
            if(result != null && result.resultState == 10000
                    && !StringUtil.isEmpty(result.fileMD5) && !StringUtil.isEmpty(result.resourceUrl)) {
                File langFile = new File(filePath);
                String md5 =null;
                if(langFile.exists()){
                    md5 = new FileDigest().md5(langFile);
                }
                // Downloads when no file exists (md5 stays null) or when its digest differs from
                // result.fileMD5. A matching digest skips the download.
                if(md5 == null || !md5.equals(result.fileMD5)){
                    new LangDownloadTask(this,result).executeOnExecutor(ThreadPools.executor);
                }
            }
        }

        @Override
        public void onError(int cmd, int requestUid, DataResult dataResult) {

        }

        @Override
        public void onException(int cmd, int requestUid, DataResult dataResult, Throwable throwable) {
            DataListenerHelper.notifyException(this,cmd,requestUid, dataResult, throwable);
        }


        class LangDownloadTask extends AsyncTask<Void,Void,Boolean> {

            final ProtocolData.Response_1300 response;
            final LangFetchCallback owner;

            LangDownloadTask(LangFetchCallback owner, ProtocolData.Response_1300 response) {
                this.owner = owner;
                this.response = response;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                if(response != null) {
                    // Downloads resourceUrl into the cached file path, and a result code of 0
                    // counts as success.
                    return DownloadHelper.getGetDownloader().fetchMessage(response.resourceUrl, owner.filePath, true, -1).getCode() == 0;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Only a successful download reloads the file, so the new strings replace those
                // applied earlier in updateLangResources.
                if(success){
                    LangResourceLoader.loadLangFile(owner.context,owner.filePath);
                }
            }
        }
    }

}
