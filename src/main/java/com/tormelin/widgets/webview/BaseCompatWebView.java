/*
 * WebView subclass that reads back-forward history counted from the end and installs
 * WebChromeClient and WebViewClient adapters. These adapters forward events to the simpler
 * WebChromeListener and WebViewClientListener interfaces. Each adapter casts the WebView argument
 * to BaseCompatWebView, which holds because the adapters are only installed on this instance.
 * Passing null to either setter removes the client.
 */
package com.tormelin.widgets.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelin.widgets.BaseWebView;

public class BaseCompatWebView extends BaseWebView {

	public BaseCompatWebView(Context context) {
		super(context);
	}

	public BaseCompatWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseCompatWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * index counts back from the end of the copied history: with 5 entries, 1 returns entry 4, the
	 * last, and 2 returns entry 3; 0, negatives, or 5 and above give null.
	 */
	public String getHistoryUrl(int index) {
		WebBackForwardList list = copyBackForwardList();
		String url = null;

		if (list != null) {
			if (list.getSize() > index && index > 0) {
				url = list.getItemAtIndex(list.getSize() - index).getUrl();
			}
		}

		return url;
	}

	public int getScrollOffset() {
		// Vertical scroll position in pixels.
		return getScrollY();
	}

	public void setWebChromeClientCompat(final WebChromeListener listener) {
		if (listener == null) {
			setWebChromeClient(null);
			return;
		}
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Super runs first, then the listener receives the same progress value, from 0 to
				// 100.
				listener.onProgressChanged((BaseCompatWebView) view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				listener.onReceivedTitle((BaseCompatWebView) view, title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				listener.onJsAlert((BaseCompatWebView) view, url, message);
				// The alert is confirmed at once and true is returned, so WebView shows no dialog
				// of its own and the page's script continues; the listener is only notified.
				result.confirm();

				return true;
			}

			@Override
			public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// The listener's return value goes back to WebView; returning true means
				// onReceiveValue must be called later, with null to cancel.
				return listener.onShowFileChooser((BaseCompatWebView) webView, new ValueCallbackCompat<Uri[]>() {
					@Override
					public void onReceiveValue(Uri[] uris) {
						filePathCallback.onReceiveValue(uris);
					}
				});
			}

			// These overloads are not in WebChromeClient's public API, so they carry no @Override;
			// each one wraps the single-Uri callback the same way.
			public void openFileChooser(final ValueCallback<Uri> callback) {
				listener.openFileChooser(new ValueCallbackCompat<Uri>() {
					@Override
					public void onReceiveValue(Uri uri) {
						callback.onReceiveValue(uri);
					}
				});
			}

			public void openFileChooser(final ValueCallback<Uri> callback, final String acceptType) {
				listener.openFileChooser(new ValueCallbackCompat<Uri>() {
					@Override
					public void onReceiveValue(Uri uri) {
						callback.onReceiveValue(uri);
					}
				}, acceptType);
			}

			public void openFileChooser(final ValueCallback<Uri> callback, final String acceptType, final String capture) {
				listener.openFileChooser(new ValueCallbackCompat<Uri>() {
					@Override
					public void onReceiveValue(Uri uri) {
						callback.onReceiveValue(uri);
					}
				}, acceptType, capture);
			}

		});
	}

	public void setWebViewClientCompat(final WebViewClientListener listener) {
		if (listener == null) {
			setWebViewClient(null);
			return;
		}

		setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// The listener alone decides: true proceeds with the load despite the certificate
				// error, and false cancels it.
				if (listener.shouldIgnoreSslError((BaseCompatWebView) view)) {
					handler.proceed();
				} else {
					handler.cancel();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Subresource failures are dropped; only main-frame errors reach the listener,
				// with the description converted to a String.
				if (request.isForMainFrame()) {
					listener.onReceivedError((BaseCompatWebView) view, error.getErrorCode(), error.getDescription().toString(),
							request.getUrl().toString());
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 6.0及以上由 onReceivedError(WebView, WebResourceRequest, WebResourceError) 回调
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					return;
				}

				listener.onReceivedError((BaseCompatWebView) view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Super runs before the listener, both on page start and on page finish.
				super.onPageStarted(view, url, favicon);
				listener.onPageStarted((BaseCompatWebView) view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				listener.onPageFinished((BaseCompatWebView) view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// An exception from the listener is printed and treated as false, so WebView loads
				// the URL itself.
				try {
					return listener.shouldOverrideUrlLoading((BaseCompatWebView) view, url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

}
