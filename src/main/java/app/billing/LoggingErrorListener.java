/*
 * Reports each billing error to AnalyticsReporter along with the installed Google Play services
 * version, then hands the error on to the wrapped listener. A failure while reporting is caught,
 * so the hand-off still happens. An empty message is replaced by the code before both steps.
 */
package app.billing;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frame.FrameGlobals;

public class LoggingErrorListener implements ErrorListener {
    private ErrorListener delegate;

    public LoggingErrorListener(ErrorListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onError4(int code, String message,Throwable err) {
        String versionCode = null;
        String versionName = null;
        try {
            // A missing package or any other failure leaves both values null, so the tag then
            // reads GooglePay{null:null}.
            PackageInfo gsfPackageInfo = FrameGlobals.appContext.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            versionName = gsfPackageInfo.versionName;
            versionCode = String.valueOf(gsfPackageInfo.versionCode);
        } catch (Throwable e) {
        }

        try {
            String gpayVer = "GooglePay{" + versionName + ":" + versionCode + "}";
            // For example, code 999 with an empty message is reported and forwarded with the
            // message 999.
            if (StringUtil.isEmpty(message)){
                message = String.valueOf(code);
            }
            AnalyticsReporter.reportPayError("",code,message, Log.getStackTraceString(err),gpayVer);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        if (delegate != null) {
            delegate.onError4(code, message,err);
        }
    }
}
