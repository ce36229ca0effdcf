/*
 * Reports a share result to the server. The caller's platform id is converted by PlatformCodes, a
 * NetWriter request is built for request id 3007, and the request is submitted through a
 * DataHandler bound to the main Looper, which delivers the response to the given listener.
 */
package com.tormelin.analytics;

import android.os.Looper;

import com.tormelin.common.data.DataHandler;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.PlatformCodes;

import java.util.Map;

public class ShareReporter {
   public static final int SHARE_REQUEST_ID = 3007;
   public static final String SHARE_TO_KEY = "ShareTo";
   public static final String IS_SUCCESS_KEY = "IsSuccess";
   /**
    * Shared by every call and created when the class loads, bound to the main Looper.
    */
   static DataHandler netRequester = new DataHandler(Looper.getMainLooper());

   public static void sendShareResult(int platformId, Map<String, Object> infoMap, DataListener<ProtocolData.BaseResponse> dataListener) {
      platformId = PlatformCodes.toPlatformCode(platformId);
      NetWriter netWriter = new NetWriter();
      // IsSuccess is always 1, so every report is sent as a success; entries from infoMap are
      // appended after the fixed fields.
      netWriter.append("IsSuccess", 1);
      netWriter.append("ShareTo", platformId);
      if (infoMap != null) {
         netWriter.append(infoMap);
      }
      String request = netWriter.url(SHARE_REQUEST_ID);
      netRequester.submitPullIfExpired(DataSourceType.ACT, SHARE_REQUEST_ID, request, ProtocolData.BaseResponse.class, null, null, dataListener, true);
   }

   /**
    * The instance methods pass a null listener, so the server's response is not observed.
    */
   public void reportShare(int platformType) {
      reportShareWithParams(platformType, null);
   }


   public void reportShareWithParams(int platformType, Map<String, Object> infoMap) {
      sendShareResult(platformType, infoMap, null);
   }
}
