/*
 * Static entry point that forwards app, user, exposure and error reports to a single
 * AnalyticsService. The service is loaded by reflection on first use; if that fails, an anonymous
 * fallback is installed whose methods do nothing except the two exposure reports, which go to
 * EmptyAnalyticsHelper. Error reporters shape their data into the six-slot reportAppClientBiz
 * call, each choosing which value fills which slot and adding a bizData map. Several of them put
 * ActivityStack.serialize() into the screenshot slot.
 */
package com.tormelin.analytics;

import android.app.Application;
import android.util.Log;

import androidx.annotation.MainThread;

import com.alibaba.fastjson.JSON;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.common.AppConstants;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsReporter {
   public static final String SA_ANALYTICS_IMPL_CLASS_NAME = "com.tormelin.analytics.sa.AnalyticsSaImpl";
   /**
    * Public and static, so a value assigned from outside wins: getDelegate only fills the field
    * when it is null.
    */
   public static AnalyticsService delegate;
   public static final int DEFAULT_DELAY_MS = 3000;
   private static boolean initialized;

   /**
    * Forces the service to be created, so the reflective load happens now rather than on the first
    * report.
    */
   public static void initDelegate() {
      getDelegate().ensureProperties();
   }

   private static AnalyticsService getDelegate() {
      if (delegate == null) {
         // Catching Throwable means a missing class, a class of the wrong type or a failing
         // constructor all lead to the fallback below.
         try {
            Class clazz = Class.forName(SA_ANALYTICS_IMPL_CLASS_NAME);
            delegate = (AnalyticsService) clazz.newInstance();
         } catch (Throwable e) {
            e.printStackTrace();
         }

         if (delegate == null) {
            delegate = new AnalyticsService() {
               // The fallback passes itself to EmptyAnalyticsHelper along with the position and
               // params.
               public void reportPosition(long position, ArrayList params) {
                  EmptyAnalyticsHelper.reportSession(this, position, params);
               }

               public void reportPageView(String pageName, ArrayList params) {
                  EmptyAnalyticsHelper.reportEvents(this, pageName, params);
               }

               public void initialize() {
               }

               public void initializeWithProperties(Application app, Map<String, String> propertyMap) {
               }

               public void setSessionDuration(long sessionDuration) {
               }

               public void setUserProperties(Map<String, String> userProperties) {
               }

               public void setChannel2(String positionJson) {
               }

               public void ensureProperties() {
               }

               public void reportLogin(String userType) {
               }

               public void reportAppClientBiz(String event, String error, String msg, String screenshot, String liveTimeData, HashMap<String, Object> bizData) {
               }

               public void reportLaunch() {
               }
            };
         }
      }

      return delegate;
   }

   /**
    * Turns the arguments into string properties keyed by AppConstants. For example, appDebug true
    * becomes "true" and appLanguage 3 becomes "3". appVersionCode is stored under appProtocolVer
    * and appVersionSid under guid.
    */
   public static final void reportAppInfo(Application app, boolean appDebug, String appId, String appX, String appCore, int appLanguage, String appChannelId, int appVersionCode, String appVersionSid, String xGuid) {
      Map<String, String> propertyMap = new HashMap();
      propertyMap.put(AppConstants.appDebug, String.valueOf(appDebug));
      propertyMap.put(AppConstants.appId, appId);
      propertyMap.put(AppConstants.appX, appX);
      propertyMap.put(AppConstants.appCore, appCore);
      propertyMap.put(AppConstants.appLangId, String.valueOf(appLanguage));
      propertyMap.put(AppConstants.appChannel, appChannelId);
      propertyMap.put(AppConstants.appProtocolVer, String.valueOf(appVersionCode));
      propertyMap.put(AppConstants.guid, appVersionSid);
      propertyMap.put(AppConstants.xguid, xGuid);
      getDelegate().initializeWithProperties(app, propertyMap);
   }

   private static void reportClientBiz(String event, String error, String msg, String screenshot, String liveTimeData, HashMap<String, Object> bizData) {
      getDelegate().reportAppClientBiz(event, error, msg, screenshot, liveTimeData, bizData);
   }

   /**
    * The event name is fixed as "ClientException", and the caller's event string moves into the
    * error slot.
    */
   public static void reportClientException(String event, String msg, String screenshot, String liveTimeData, HashMap<String, Object> bizData) {
      getDelegate().reportAppClientBiz("ClientException", event, msg, screenshot, liveTimeData, bizData);
   }

   public static void reportBookIdError(String url, int errorCode, String msg, String bookId, String errorBookId) {
      HashMap<String, Object> bizData = new HashMap();
      bizData.put("url", url);
      bizData.put("bizBookId", bookId);
      // Positional mapping into reportAppClientBiz: errorCode goes in as error and errorBookId as
      // screenshot.
      reportClientBiz("BookIdError", String.valueOf(errorCode), msg, errorBookId, "", bizData);
   }

   /**
    * The file path is first converted by StorageUtils.getWritablePath. The exception's stack trace
    * fills the error slot, msg is left empty and the caller's screenshot passes through.
    */
   public static void reportChapterDownloadError(String url, String filePath, Throwable exception, String bookId, String chapterId, String chapterIndex, String chapterName, String screenshot) {
      HashMap<String, Object> bizData = new HashMap();
      String writablePath = StorageUtils.getWritablePath(filePath);
      bizData.put("url", url);
      bizData.put("filePath", writablePath);
      bizData.put("bizBookId", bookId);
      bizData.put("bizChapterId", chapterId);
      bizData.put("bizChapterIndex", chapterIndex);
      bizData.put("chapterName", chapterName);
      reportClientBiz("ChapterDownloadError", Log.getStackTraceString(exception), "", screenshot, "", bizData);
   }

   /**
    * The msg slot carries the MD5 of the writable file, computed before reporting, and the
    * screenshot slot carries the serialized activity stack.
    */
   public static void reportChapterParseError(String url, String filePath, Throwable exception, String bookId, String chapterId, String chapterIndex, String chapterName) {
      String writablePath = StorageUtils.getWritablePath(filePath);
      String id = StreamUtil.fileMd5(writablePath);
      HashMap<String, Object> bizData = new HashMap();
      bizData.put("filePath", writablePath);
      bizData.put("url", url);
      bizData.put("bizBookId", bookId);
      bizData.put("bizChapterId", chapterId);
      bizData.put("bizChapterIndex", chapterIndex);
      bizData.put("chapterName", chapterName);
      reportClientBiz("ChapterParseError", Log.getStackTraceString(exception), id, ActivityStack.serialize(), "", bizData);
   }

   @MainThread
   public static void reportClickPosition(String positionJson) {
      if (TestConfig.getInstance().isDebug()) {
         Logger.debug("reportClickPosition:" + positionJson + ",init:" + initialized);
      }

      // A null positionJson throws NullPointerException. Only values containing "position", matched
      // case-insensitively, are passed on; others are dropped.
      if (positionJson.toLowerCase().contains("position")) {
         getDelegate().setChannel2(positionJson);
      }
   }

   /**
    * The duration goes to setSessionDuration unchanged; the debug log reuses the
    * reportClickPosition label.
    */
   @MainThread
   public static void reportClickPositionTime(long sessionDuration) {
      if (TestConfig.getInstance().isDebug()) {
         Logger.debug("reportClickPosition:" + sessionDuration + ",init:" + initialized);
      }

      getDelegate().setSessionDuration(sessionDuration);
   }

   /**
    * The duration and params go to reportPosition; in debug builds the params are also logged as
    * JSON first.
    */
   public static void reportExposureWithTime(long sessionDuration, ArrayList<String> params) {
      if (TestConfig.getInstance().isDebug()) {
         Logger.debug("=======================曝光数据===long=" + sessionDuration);
         Logger.debug("=======================曝光数据=" + JSON.toJSONString(params));
      }

      getDelegate().reportPosition(sessionDuration, params);
   }

   /**
    * Forwards to reportPageView, which the fallback service sends to EmptyAnalyticsHelper.
    */
   public static void reportExposureByName(String pageName, ArrayList<String> params) {
      if (TestConfig.getInstance().isDebug()) {
         Logger.debug("=======================曝光数据=" + pageName);
         Logger.debug("=======================曝光数据=" + JSON.toJSONString(params));
      }

      getDelegate().reportPageView(pageName, params);
   }

   public static void reportAppLaunch() {
      getDelegate().reportLaunch();
   }

   public static void reportUserLogin(String userType) {
      getDelegate().reportLogin(userType);
   }

   public static void reportNetworkError(String url, int errorCode, String msg, String actionId, Throwable exception) {
      HashMap<String, Object> bizData = new HashMap();
      bizData.put("bizUrl", url);
      // msg fills the error slot and the stack trace fills the msg slot.
      bizData.put("bizErrorCode", errorCode);
      bizData.put("bizActionId", actionId);
      // The screenshot slot receives the serialized activity stack, and errorCode and actionId
      // travel only in bizData.
      reportClientBiz("NetworkError", msg, Log.getStackTraceString(exception), ActivityStack.serialize(), "", bizData);
   }

   /**
    * Reported only when payErrDetailCode is non-empty, and that value fills the error slot.
    * payMethod fills the liveTimeData slot, and the channel type is stored under the "url" key.
    */
   public static void reportPayError(String payChannelType, int payErrCode, String payErrDetailCode, String payErrMsg, String payMethod) {
      if (!StringUtil.isEmpty(payErrDetailCode)) {
         HashMap<String, Object> bizData = new HashMap();
         bizData.put("url", payChannelType);
         bizData.put("bizPayErrCode", payErrCode);
         getDelegate().reportAppClientBiz("PayBizError", payErrDetailCode, payErrMsg, ActivityStack.serialize(), payMethod, bizData);
      }

   }

   public static void reportTypesetError(Throwable exception) {
      // Reports with no bizData; the null is passed through to the service.
      reportTypesetErrorDetail(exception, null);
   }

   /**
    * The stack trace fills the error slot and the other string slots are empty. bizData may be
    * null, as with reportTypesetError.
    */
   public static void reportTypesetErrorDetail(Throwable exception, HashMap<String, Object> bizData) {
      String event = "TypesetError";
      String error = Log.getStackTraceString(exception);
      String msg = "";
      String screenshot = "";
      String liveTimeData = "";
      getDelegate().reportAppClientBiz(event, error, msg, screenshot, liveTimeData, bizData);
   }

   /**
    * errorMessage fills the error slot, and the numeric code and ad identifiers go into bizData.
    */
   public static void reportVideoOpenError(int errorCode, String errorMessage, String adId, String adType, String adUnitId) {
      HashMap<String, Object> bizData = new HashMap();
      bizData.put("bizErrorCode", errorCode);
      bizData.put("bizAdId", adId);
      bizData.put("bizAdType", adType);
      bizData.put("bizAdUnitId", adUnitId);
      reportClientBiz("VideoOpenError", errorMessage, "", ActivityStack.serialize(), "", bizData);
   }

   public static void reportWebViewError(String url, int errorCode, String description) {
      // URLs starting with "intent:" are not reported, and a null url throws NullPointerException.
      // For example, an https URL with errorCode -2 is sent with "-2" in the error slot.
      if (!url.startsWith("intent:")) {
         HashMap<String, Object> bizData = new HashMap();
         bizData.put("url", url);
         reportClientBiz("WebViewError", String.valueOf(errorCode), description, ActivityStack.serialize(), "", bizData);
      }
   }

   /**
    * Reads response fields directly, so a null response throws NullPointerException; userId is
    * converted with String.valueOf.
    */
   public static void reportUserInfo(ProtocolData.GetUserInfoResponse response, String sid) {
      Map<String, String> propertyMap = new HashMap();
      propertyMap.put(AppConstants.appUserId, String.valueOf(response.userId));
      propertyMap.put(AppConstants.appUserSid, sid);
      propertyMap.put(AppConstants.appHeaderUrl, response.userHeadImg);
      propertyMap.put(AppConstants.appHeaderFrameUrl, response.headFrameUrl);
      propertyMap.put(AppConstants.appNickName, response.nickName);
      getDelegate().setUserProperties(propertyMap);
   }
}
