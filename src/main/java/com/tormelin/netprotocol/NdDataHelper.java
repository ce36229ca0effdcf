/*
 * Fetches and caches add-on package lists from the server and handles sign-in bookkeeping.
 * getInterfaceUrl builds the signed query, and getPlugInData sends it with GET, reads the body
 * through readBytes and keeps the parsed NdPlugInData only on success. getPlugInCenter refreshes
 * the shared center cache at most once per fourteen days and copies its PDF and listen entries
 * into separate caches. getPlugInDataOnly and hasSingleData read those caches, and clearPlugInTmp
 * resets all three. Sign-in times live both in the static lastSignTime and in the key-value store,
 * and the day checks compare dates formatted in the default time zone.
 */
package com.tormelin.netprotocol;

import com.tormelin.AppConfig2;
import com.tormelin.bookread.text.ChapterRecord;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.encrypt.DownloadResponse;
import com.tormelin.common.UrlUtils;
import com.tormelin.database.AppraisedDatabase;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.settings.KvStore;
import com.tormelin.settings.MmkvHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 协议帮助类
 */
public class NdDataHelper {

    /**
     * Store key for the time the sign-in tip was last shown, kept apart from LAST_SIGN_TIME.
     */
    private static final String LAST_SIGN_TIP_TIME = "lastSignTimeTip";

    /**
     * 上次签到时间
     */
    private static final String LAST_SIGN_TIME = "lastSignTime";

    /**
     * 该值是上次签到时间
     */
    public static long lastSignTime = -1;

    /**
     * 会话凭证加密串
     */
    private static final String SESSIONSIGNCONFUSION = "!!)@)^@$";

    /**
     * The center cache is filled only by getPlugInCenter; the PDF and listen caches are filled by
     * it or by getPlugInDataOnly. clearPlugInTmp nulls all three.
     */
    private static NdPlugInData ndCenterData;
    private static NdPlugInData ndPdfData;
    private static NdPlugInData ndListenData;

    //数据缓存最长时间（两周）
    public static final long OUT_DATE_MILLIS = 14 * 24 * 60 * 60 * 1000L;

    /**
     * Time of the last center fetch attempt; 0 after clearPlugInTmp.
     */
    private static long lastUpdateTime;

    /***
     * 通过get接口获取套餐数据
     *
     * @param pageIndex 页码(首页从1开始)
     * @return 页数数据
     */
    public static NdPlugInData getTypefaceList(int pageIndex, int pageSize) {
        // Type 2 is nonzero, so the request carries piti=2.
        return getPlugInData(0, NdPlugInData.PlugInType.TYPE_TYPEFACE, pageIndex, pageSize);
    }

    /***
     * 通过get接口获取套餐数据
     *
     * @param type      非0时作为piti参数 1为pdf； 3为听听
     * @param pageIndex 页码(首页从1开始)
     * @return 页数数据，请求失败时为null
     */
    private static NdPlugInData getPlugInData(int pitType, int type, int pageIndex, int pageSize) {
        // Returns null when no stream opens, the result is not RESULT_SUCCSSED, or an IOException
        // occurs; other exceptions are not caught here.
        NdPlugInData netData = null;
        InputStream is = null;
        try {
            is = DownloadHelper.getDownloader(DownloadFactory.RequestMethod.get)
                    .openStream(getInterfaceUrl(pitType, type, pageIndex, pageSize), -1);
            if (is != null) {
                byte[] datas = readBytes(is);
                NdPlugInData data = new NdPlugInData(datas);
                // 只保留请求成功的数据
                if (data.getResultState() == BaseNdData.RESULT_SUCCSSED) {
                    netData = data;
                }
            }

        } catch (IOException e) {
            Logger.debug(e);
        } finally {
            // The stream is closed on every path, including failure.
            StreamUtil.closeQuietly(is);
        }
        return netData;
    }

    /***
     * 通过get接口获取套餐中心数据,如果本地套餐为过期，则使用本地的
     *
     * @return 套餐中心数据
     */
    public static NdPlugInData getPlugInCenter() {
        // Refetches when the cache is missing, unsuccessful or empty, or older than
        // OUT_DATE_MILLIS (14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms). lastUpdateTime is set
        // before the fetch, but a failed fetch leaves hasCenterDataTmp false, so the next call
        // tries again anyway.
        if (!hasCenterDataTmp() || System.currentTimeMillis() - lastUpdateTime > OUT_DATE_MILLIS) {
            lastUpdateTime = System.currentTimeMillis();
            // A failed fetch stores null here, replacing the previous center data, and the method
            // then returns null.
            ndCenterData = getPlugInData(0, NdPlugInData.PlugInType.TYPE_CENTER, 1, 10);
            if (hasCenterDataTmp()) {
                if (ndPdfData == null) {
                    ndPdfData = new NdPlugInData();
                }
                if (ndListenData == null) {
                    ndListenData = new NdPlugInData();
                }
                // Each PDF or listen entry replaces the whole single-entry list, so if the center
                // holds two PDF entries only the later one stays in ndPdfData. Other types are
                // skipped. The result state is copied so that hasSingleData sees success.
                for (int i = 0; i < ndCenterData.getDataList().size(); i++) {
                    int type = ndCenterData.getDataList().get(i).getType();
                    switch (type) {
                        case NdPlugInData.PlugInType.TYPE_PDF:
                            ndPdfData.setResultState(ndCenterData.getResultState());
                            ArrayList<NdPlugInData.PlugInData> plugInData = new ArrayList<NdPlugInData.PlugInData>();
                            plugInData.add(ndCenterData.getDataList().get(i));
                            ndPdfData.setDataList(plugInData);
                            break;
                        case NdPlugInData.PlugInType.TYPE_LISTEN:
                            ndListenData.setResultState(ndCenterData.getResultState());
                            ArrayList<NdPlugInData.PlugInData> listenInData = new ArrayList<NdPlugInData.PlugInData>();
                            listenInData.add(ndCenterData.getDataList().get(i));
                            ndListenData.setDataList(listenInData);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return ndCenterData;
    }

    /**
     * 如果多次调用 使用该接口，需要先调用 getPlugInCenter() 再使用该方法， getPlugInCenter() 会缓存最新数据
     *
     * @param listType 0为套餐中心 1为pdf； 2为字体  3为听听
     */
    public static NdPlugInData getPlugInDataOnly(int listType) {
        // Uses the cached PDF or listen data when it is successful and has at least one entry;
        // otherwise it fetches page 1 of 10 with piti set, and a failed fetch stores and returns
        // null. Any other listType, including center and typeface, returns null.
        switch (listType) {
            case NdPlugInData.PlugInType.TYPE_PDF:
                if (!hasSingleData(NdPlugInData.PlugInType.TYPE_PDF)) {
                    ndPdfData = getPlugInData(0, NdPlugInData.PlugInType.TYPE_PDF, 1, 10);
                }
                return ndPdfData;
            case NdPlugInData.PlugInType.TYPE_LISTEN:
                if (!hasSingleData(NdPlugInData.PlugInType.TYPE_LISTEN)) {
                    ndListenData = getPlugInData(0, NdPlugInData.PlugInType.TYPE_LISTEN, 1, 10);
                }
                return ndListenData;
            default:
                break;
        }
        return null;
    }

    public static void clearPlugInTmp() {
        // A zero time and a null center both force getPlugInCenter to refetch on its next call.
        lastUpdateTime = 0;
        ndCenterData = null;
        ndListenData = null;
        ndPdfData = null;
    }

    /**
     * 读取本地保存的信息，超过缓存最长时间的视为无效
     */
    public static ChapterRecord getAppraisedInfo(String path) {
        AppraisedDatabase database = DatabaseManager.getAppraisedDatabase();
        ChapterRecord info = null;
        try {
            // Passes the file's current length, which is 0 for a missing file. A record whose
            // timestamp is more than fourteen days old counts as absent, and any exception is
            // logged and gives null.
            info = database.query(path, new File(path).length());
            if (info != null && System.currentTimeMillis() - info.timestamp > OUT_DATE_MILLIS) {
                info = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return info;
    }

    public static boolean hasSingleData(int type) {
        boolean hasSingle = false;
        switch (type) {
            case NdPlugInData.PlugInType.TYPE_PDF:
                // True only for a non-null cache with a success state and a non-empty list; an
                // unknown type gives false.
                hasSingle = ndPdfData != null && ndPdfData.getResultState() == BaseNdData.RESULT_SUCCSSED && ndPdfData
                        .getDataList() != null && ndPdfData.getDataList().size() > 0;
                break;
            case NdPlugInData.PlugInType.TYPE_LISTEN:
                hasSingle = ndListenData != null && ndListenData.getResultState() == BaseNdData.RESULT_SUCCSSED
                        && ndListenData.getDataList() != null && ndListenData.getDataList().size() > 0;
                break;
            default:
                break;
        }
        return hasSingle;
    }

    public static boolean hasCenterDataTmp() {
        boolean hasCenter = false;
        hasCenter = ndCenterData != null && ndCenterData.getResultState() == BaseNdData.RESULT_SUCCSSED && ndCenterData
                .getDataList() != null && ndCenterData.getDataList().size() > 0;
        return hasCenter;
    }

    /**
     * 通过get接口获取套餐数据
     *
     * @param type      非0时作为piti参数
     * @param pageIndex 页码(首页从1开始)
     * @return 签名后的请求参数
     */
    public static String getInterfaceUrl(int pitType, int type, int pageIndex, int pageSize) {
        // Appends mt=4, ts=k, sessionid, sign, pi, ps, and piti only when type is not 0. For
        // example, type 1, page 1, size 10 ends with "&pi=1&ps=10&piti=1". k also indexes
        // AppConfig2.knownHashes, so it must fall within that array.
        StringBuffer url = new StringBuffer("");
        url.append("&mt=");
        url.append(4);
        url.append("&ts=");
        int k = AppUtils.getConfigK();
        url.append(k);
        url.append("&sessionid=");
        url.append(AppUtils.getDeviceIdNow());
        // The signed string joins, in order, 4, k, the device id, SESSIONSIGNCONFUSION and
        // knownHashes[k]. The same 4 and k go into the query as mt and ts, so the query and the
        // signed string must change together.
        String sipstr = new StringBuilder().append(4).append(k).append(AppUtils.getDeviceIdNow()).append
                (SESSIONSIGNCONFUSION).append(AppConfig2.knownHashes[k]).toString();
        url.append("&sign=");
        url.append(new DownloadResponse().digest(sipstr));
        url.append("&pi=");
        url.append(pageIndex);
        url.append("&ps=");
        url.append(pageSize);
        if (type != 0) {
            url.append("&piti=" + type);
        }
        return UrlUtils.signUrl(url.toString());
    }

    /**
     * 签到
     */
    public static ProtocolData.BaseResponse getSignData() {
        NetWriter netWriter = new NetWriter();
        InputStream is = null;
        ProtocolData.BaseResponse netData = null;
        try {
            is = DownloadHelper.getGetDownloader().openStream(netWriter.url(4002), -1);
            if (is != null) {
                byte[] datas = readBytes(is);
                netData = ProtocolData.getInstance().new BaseResponse(datas);
            }

        } catch (IOException e) {
            Logger.debug(e);
        } finally {
            StreamUtil.closeQuietly(is);
        }
        return netData;
    }

    /**
     * Reads 1024-byte chunks until end of stream and gives an empty array for an empty stream. It
     * does not close inStream; the callers here close it in their finally blocks.
     */
    public static byte[] readBytes(InputStream inStream) throws IOException {
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        int len = -1;
        byte[] buffer = new byte[1024];
        while ((len = inStream.read(buffer)) != -1) {
            outstr.write(buffer, 0, len);
        }
        return outstr.toByteArray();
    }

    /**
     * 设置上次签到时间
     */
    public static void setLastSignTime(long lastSignTime) {
        // Updating memory and the store together means getLastSignTime returns the new value
        // whether it reads the stored entry or falls back to the field.
        NdDataHelper.lastSignTime = lastSignTime;
        MmkvHelper.getDefault().putLong(LAST_SIGN_TIME, lastSignTime);
    }

    public static long getLastSignTipTime() {
        KvStore spf = MmkvHelper.getDefault();
        // With nothing stored, the in-memory lastSignTime, which starts at -1, is returned.
        return spf.getLong(LAST_SIGN_TIP_TIME, lastSignTime);
    }

    public static void setLastSignTimeTip(long lastSignTime) {
        KvStore spf = MmkvHelper.getDefault();
        spf.putLong(LAST_SIGN_TIP_TIME, lastSignTime);
    }

    /**
     * @return 上次签到时间
     */
    public static long getLastSignTime() {
        KvStore spf = MmkvHelper.getDefault();
        return spf.getLong(LAST_SIGN_TIME, lastSignTime);
    }


    /****
     * 是否已经提示过签到的Toast
     * @return   true 表示需要提示
     */
    public static boolean isNeedSignTip() {
        boolean isNeed = false;
        KvStore pref = MmkvHelper.getDefault();
        // isfirst defaults to true. Once it is set to false below, this method returns false on
        // each call while the flag stays false.
        if (pref.getBoolean("isfirst", true)) {
            long lastSignTipTime = getLastSignTipTime();
            // This equality holds when no tip time is stored, because the getter then returns
            // lastSignTime itself, or when a stored tip time matches the sign time. The current
            // time is then recorded and the tip shown, and isfirst is left unchanged.
            if (lastSignTipTime == lastSignTime) {  //提示时间等于签到时间时，记录当前时间并提示
                setLastSignTimeTip(System.currentTimeMillis());
                return true;
            }
            Date thisDate = new Date(System.currentTimeMillis());
            Date lastDate = new Date(lastSignTipTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            String thisStr = sdf.format(thisDate);
            String lastStr = sdf.format(lastDate);
            // On a different calendar day from the last tip, this returns true once and clears
            // isfirst, without updating the stored tip time. On the same day it returns false.
            if (!thisStr.equals(lastStr)) {
                isNeed = pref.getBoolean("isfirst", true);
                if (isNeed) {
                    pref.putBoolean("isfirst", false);
                }
            }
        }
        return isNeed;
    }

    /****
     * 如果今天还没有签到过 就需要签到
     */
    public static boolean needSignIn() {
        // Compares calendar days, not 24-hour spans: a sign-in at 23:50 and a check at 00:10 the
        // next day give different strings and return true. With nothing stored and lastSignTime
        // still -1, the last date falls near 1970, so this also returns true.
        Date thisDate = new Date(System.currentTimeMillis());
        Date lastDate = new Date(getLastSignTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String thisStr = sdf.format(thisDate);
        String lastStr = sdf.format(lastDate);
        if (!thisStr.equals(lastStr)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 购买文件，当前不支持，始终返回null
     */
    public static NdPurchaseData getPurchaseData(String itemId) {
        return null;
    }

    /**
     * 推送获取信息
     */
    public static ProtocolData.PushMessageResponse getPushData(int id) {
        InputStream is = null;
        ProtocolData.PushMessageResponse netData = null;
        try {
            NetWriter netWriter = new NetWriter();
            // Request id 50011 carries the Id parameter. Here every exception is caught, not only
            // IOException, and gives null.
            netWriter.append("Id", id);
            String url = netWriter.url(50011);
            is = DownloadHelper.getGetDownloader().openStream(url, -1);
            byte[] datas = null;
            if (is != null) {
                datas = readBytes(is);
                netData = ProtocolData.getInstance().new PushMessageResponse(datas);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            StreamUtil.closeQuietly(is);
        }
        return netData;
    }
}
