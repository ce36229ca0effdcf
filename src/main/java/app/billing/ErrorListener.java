/*
 * Error callback shared by all billing listeners, with a fallback code.
 */
package app.billing;

public interface ErrorListener {
    /**
     * 未知错误
     */
    public static final int CODE_UNKNOWN = 999;

    void onError4(int code, String message,Throwable err);
}
