/*
 * Front end for pulling network data. It checks login state and request arguments, passes the url
 * through NetWriter.finalSign, then hands the call to a DataPullHandler built with the shared
 * static codec. submitPullWithFile, submitPullWithBytes and submitPullIfExpired report a failed
 * check to the listener's onError and return a null Future instead of submitting. Apart from
 * delegating, it builds per-user cache file names from the request's type, token, result-target
 * fields and parameters. It also judges cache freshness from a file's modification time. Lifecycle
 * calls such as cancel, release, finish and destroy go straight to the handler.
 */
package com.tormelin.common.data;

import android.content.ContentValues;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.AppConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.executor.PriorityConstants;
import com.tormelin.download.DownloadFactory;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdResultData;
import com.tormelin.netprotocol.SuperTable;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Future;

public class NetDataManager implements DataPuller,RequestConstants,PriorityConstants{
    /**
     * Handler that does the actual work. Every DataPuller method here ends in a call on it, so it
     * must be set before any call; both constructors set it.
     */
    DataPuller loader = null;

    public final static String TEMP_DIR = "temp/";

    public final static String EMPTY_PATH = "";

    /**
     * Static codec shared by all managers. Each constructor reads it once, so replacing it affects
     * only managers created afterwards.
     */
    public static DataCodec dataCodec=new NdDataLoader<>();

    /**
     * Passes the given Looper to the handler along with the shared codec.
     */
    public NetDataManager(Looper looper) {
        loader = new DataPullHandler(looper, dataCodec);
    }

    public NetDataManager() {
        loader = new DataPullHandler(dataCodec);
    }

    /**
     * Returns 0 when the call may proceed, -103 when no user is logged in and the type is not ACT,
     * or else -100 when DownloadFactory reports no network. The login check comes first, so a
     * logged-out QT request with no network gives -103.
     */
    public static int checkNetwork(DataSourceType type){
        int ret = 0;
        // 未登录且不是ACT类型时返回未登录错误码，否则检查网络
        if (!UserSession.isLoggedIn() && type != DataSourceType.ACT) {
            ret = -103;
        }else if(!DownloadFactory.isNetworkAvailable()){
            ret = -100;
        }
        return ret;
    }

    /**
     * Returns 0, -104 for an empty url or null valueType, or -103 for a logged-out non-ACT
     * request. The login check runs last and overwrites -104, so an empty url while logged out
     * yields -103. Network availability is not checked here.
     */
    public static int checkRequest(DataSourceType type, String url, Class<?> valueType){
        int ret = 0;
        if(TextUtils.isEmpty(url) || valueType == null){
            ret = -104;
        }
        if (!UserSession.isLoggedIn()) {
            if(type != DataSourceType.ACT) {
                ret = -103;
            }
        }
        return ret;
    }

    @Override
    public <T> Future<?> submitPull(DataSourceType type, int token, Class<T> valueType, DataResult target, String url,
                                    boolean autoClear, DataListener<T> listener) {
        // Forwards the arguments unchanged, with no checkRequest and no finalSign on this path,
        // unlike the other submit methods.
        return loader.submitPull(type, token, valueType, target, url, autoClear, listener);
    }


    @Override
    public <T> Future<?> submitPullWithFile(DataSourceType type, int token, String url,
                                            Class<T> valueType, DataResult target, String dataFilePath,
                                            DataListener<T> listener, boolean autoClear, boolean autoDelFile) {
        Logger.debug("tag: " + token + "; url: " + url + "; dataFilePath: " + dataFilePath);
        // On a failed check the listener receives onError with the code and target, and the method
        // returns null. The listener must therefore be non-null, and callers must allow a null
        // Future.
        int errorCode=checkRequest(type, url, valueType);
        if(errorCode!=0){
            listener.onError(token, errorCode, target);
            return null;
        }
        // The url is signed only after it passes validation, and the handler receives the signed
        // form.
        url=NetWriter.finalSign(url);
        return loader.submitPullWithFile(type, token, url, valueType, target, dataFilePath, listener,
                autoClear, autoDelFile);
    }

    @Override
    public <T> Future<?> submitPullWithBytes(DataSourceType type, int token,
                                             String url, Class<T> valueType, DataResult target,
                                             String dataFilePath, DataListener<T> listener,
                                             byte[] bytes) {
        // Same validate-then-sign sequence as submitPullWithFile, with the request bytes passed
        // through unchanged.
        int errorCode=checkRequest(type, url, valueType);
        if(errorCode!=0){
            listener.onError(token, errorCode, target);
            return null;
        }
        url=NetWriter.finalSign(url);
        return loader.submitPullWithBytes(type, token, url, valueType, target,
                dataFilePath, listener, bytes);
    }

    @Override
    public <T> Future<?> submitPullIfExpired(DataSourceType type, int token, String url,
                                             Class<T> valueType, DataResult target,
                                             String dataFilePath, DataListener<T> listener, boolean autoClear) {
        // Shared entry point for pullData, requestData and queryNdData; a failed check returns
        // null after onError.
        int errorCode=checkRequest(type, url, valueType);
        if(errorCode!=0){
            listener.onError(token, errorCode, target);
            return null;
        }
        url = NetWriter.finalSign(url);
        return loader.submitPullIfExpired(type, token, url, valueType, target, dataFilePath, listener, autoClear);
    }

    public <T> Future<?> pullData(DataSourceType type, int token, String url, Class<T> valueType, DataResult target,
                                  String dataFilePath, DataListener<T> listener, boolean doordiePull) {
        // doordiePull is passed on as autoClear. requestData below makes exactly the same call
        // under another name.
        return submitPullIfExpired(type, token, url, valueType, target, dataFilePath, listener, doordiePull);
    }

    public <T> Future<?> requestData(DataSourceType type, int token, String url, Class<T> valueType, DataResult target,
                                     String dataFilePath, DataListener<T> listener, boolean doordiePull) {
        return submitPullIfExpired(type, token, url, valueType, target, dataFilePath, listener, doordiePull);
    }

    /**
     * 同步请求数据，请求之前会对url自动添加签名
     */
    @Override
    public <T> T pullSync(DataSourceType type, int token, String url,
                          Class<T> valueType, DataResult target, String dataFilePath,
                          DataTask<T> task) {
        // ignoreMode is false here. Unlike the async paths, the sync pulls skip checkRequest and
        // go straight to signing.
        return pullSyncWithFlag( type, token, url, valueType, target, dataFilePath, task, false);
    }

    @Override
    public final <T> T pullCached(DataSourceType type, int token,
                                  String url, Class<T> valueType) {
        // Uses a null target, file path and task, so the result is whatever the handler returns
        // for a plain signed request.
        return pullSync(type, token, url,
                valueType, null, null, null);
    }

    @Override
    public <T> T pullSyncWithBytes(DataSourceType type, int token, String url,
                                   Class<T> valueType, DataResult target,
                                   String dataFilePath, DataTask<T> task, byte[] bytes) {
        // A responseCode of -1 is passed when the caller has none to supply.
        return pullSyncWithBytesCode(type, token, url, valueType, target, dataFilePath,
                task, bytes,-1);
    }

    @Override
    public  <T> T pullSyncWithBytesCode(DataSourceType type, int token, String url, Class<T> valueType,
                                        DataResult target, String dataFilePath, DataTask<T> task,
                                        byte[] bytes,int responseCode) {
        url = NetWriter.finalSign(url);
        return loader.pullSyncWithBytesCode(type, token, url, valueType, target, dataFilePath, task, bytes,responseCode );
    }

    @Override
    public <T> T pullSyncWithFlag(DataSourceType type, int token, String url, Class<T> valueType, DataResult target, String dataFilePath, DataTask<T> task, boolean ignoreMode) {
        url = NetWriter.finalSign(url);
        return loader.pullSyncWithFlag( type, token, url, valueType, target, dataFilePath, task, ignoreMode);
    }

    @Override
    public <T> T loadFromFile(DataSourceType type, Class<T> clazz,
                              String dataFilePath) {
        // No signing on this path: the local file is read through the handler.
        return loader.loadFromFile(type, clazz, dataFilePath);
    }

    /**
     * 数据缓存的名称，是由请求参数组合的唯一值，包括userid
     */
    public String buildCacheName(DataSourceType type, int token, DataResult target, ContentValues params, Class<?> valueType){
        // Stays null if anything below throws, because the catch only logs.
        String ret = null;
        try {
            UserSession2 user = UserSession.getUser();
            // For example, uid 42, type QT and token 7, with no target or params and an
            // unannotated valueType, gives 42QT7= followed by cacheTag and then superver=1.
            StringBuilder strBuilder = new StringBuilder();
            // The "__" prefix keeps logged-out cache names apart from per-user ones.
            strBuilder.append(null == user? "__" : user.getUid());
            strBuilder.append(type.name());
            strBuilder.append(token);
            strBuilder.append("");
            strBuilder.append("=");
            strBuilder.append(AppConfig.cacheTag);
            strBuilder.append("superver");
            strBuilder.append("=");
            // A different SuperTable version on valueType yields a different name and therefore a
            // different file.
            strBuilder.append(getSuperTableVersion(valueType));
            if(target != null){
                strBuilder.append(target.flag);
                // getFields returns only public fields, including inherited ones, so non-public
                // target state does not affect the name. Primitives use typed getters, and other
                // fields append their string form, with null appended as "null".
                Field[] fields = target.getClass().getFields();
                if(fields != null && fields.length > 0) {
                    for (Field field : fields) {
                        strBuilder.append(field.getName());
                        strBuilder.append("=");
                        Class<?> fieldType = field.getType();
                        if(fieldType == int.class){
                            strBuilder.append(field.getInt(target));
                        }else if(fieldType == long.class){
                            strBuilder.append(field.getLong(target));
                        }else if(fieldType == float.class){
                            strBuilder.append(field.getFloat(target));
                        }else if(fieldType == char.class){
                            strBuilder.append(field.getChar(target));
                        }else if(fieldType == boolean.class){
                            strBuilder.append(field.getBoolean(target));
                        }else{
                            strBuilder.append(field.get(target));
                        }
                    }
                }
            }
            if(params != null && params.size() > 0){
                // Entries with an empty key, the key nickname, or a null value are skipped. Each
                // kept entry appends as key=value followed by a comma and space, so page=2 adds
                // "page=2, ".
                for(Map.Entry<String, Object> entry : params.valueSet()) {
                    if(entry != null){
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if(!TextUtils.isEmpty(key) && !key.equals("nickname") && value != null){
                            strBuilder.append(key);
                            strBuilder.append("=");
                            strBuilder.append(value);
                            strBuilder.append(", ");
                        }
                    }
                }
            }
            Logger.debug("$$ NdData Name: " + strBuilder);
            // The plain key goes through AppUtils.encryptString and is then resolved to a writable
            // storage path. The returned value is therefore a file path, not the key itself.
            ret = StorageUtils.getWritablePath(
                    String.format("%s", AppUtils.encryptString(strBuilder.toString())));
        } catch (Exception e) {
            Logger.error(e);
        }

        return ret;
    }

    /**
     * 根据文件名判断该文件是否过期，是否需要重新获取
     * 主动更新网络的时间间隔为10分钟， 即600000毫秒
     * @param filePath
     * @return
     */
    public final boolean isCacheExpired(String filePath){
        // The comparison is strict, so a file exactly 600000 ms old already counts as expired.
        return isFileExpired(filePath, 600000L);
    }


    /**
     * 根据文件名判断该文件是否过期，是否需要重新获取
     * @param filePath
     * @return
     */
    public boolean isFileExpired(String filePath, long aliveTime){
        // Starts as expired, so an empty path or a missing file reports true.
        boolean ret = true;
        if(!TextUtils.isEmpty(filePath)){// 路径非空
            File file = new File(filePath);
            if(file.exists()){
                // A file is fresh only while its age is below aliveTime. With aliveTime 1000, a
                // file modified 999 ms ago is fresh and one modified 1000 ms ago is expired. A
                // lastModified in the future gives a negative age and counts as fresh.
                if((System.currentTimeMillis()-file.lastModified()) < aliveTime){
                    ret = false;
                }
            }

        }
        return ret;
    }

    @Override
    public void cancel() {
        loader.cancel();
    }


    public final Future<?> queryNdData(int token, String url, DataResult target, DataListener<NdResultData> listener){
        url = NetWriter.finalSign(url);
        // Fixed to the QT source with NdResultData, no cache file path and autoClear true.
        return submitPullIfExpired(DataSourceType.QT, token, url, NdResultData.class, target, null, listener, true);
    }

    @Override
    public void destroy() {
       loader.destroy();    }

    @Override
    public void release() {
        loader.release();
    }

    @Override
    public void finish() {
        loader.finish();
    }

    public static int getSuperTableVersion(Class<?> clazz ){
        // A null or unannotated class defaults to version 1.
        int version = 1;
        if(clazz != null && clazz.isAnnotationPresent(SuperTable.class)) {
            SuperTable table = clazz.getAnnotation(SuperTable.class);
            version = table.version();
        }
        return version;
    }
}
