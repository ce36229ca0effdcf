/*
 * Stand-in for the HTTP download library's callback set (lib.net.http.download): one listener
 * of each kind, which DownloadEngine calls on the main thread for the requests it runs.
 */
package lib.net.http.download;

public class DownloadCallbacks {

    public interface ConnectListener {
        /** status 0: the server answered; anything else: the connection failed. */
        void onConnect(int id, int status);
    }

    public interface HttpStatusListener {
        void onHttpStatus(int id, int statusCode, String message);
    }

    public interface MimeTypeListener {
        void onMimeType(int id, String mime);
    }

    public interface CompleteListener {
        /** status 0: the whole body is in the file. */
        void onComplete(int id, int status);
    }

    public interface RateListener {
        /** rate: the part downloaded, in thousandths. */
        void onRate(int id, int rate);
    }

    public interface ErrorListener {
        /** errorType -7: no space left for the file; -1: any other failure. */
        void onError(int id, int errorType, Exception e);
    }

    public interface CancelListener {
        void onCancel(int id);
    }

    public interface ProgressListener {
        void onProgress(int id, long downloaded, long total);
    }

    ConnectListener connectListener;
    HttpStatusListener httpStatusListener;
    MimeTypeListener mimeTypeListener;
    CompleteListener completeListener;
    RateListener rateListener;
    ErrorListener errorListener;
    CancelListener cancelListener;
    ProgressListener progressListener;

    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    public void setHttpStatusListener(HttpStatusListener listener) {
        httpStatusListener = listener;
    }

    public void setMimeTypeListener(MimeTypeListener listener) {
        mimeTypeListener = listener;
    }

    public void setCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    public void setRateListener(RateListener listener) {
        rateListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }
}
