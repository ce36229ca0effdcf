/*
 * Adds a book to the local bookshelf from a pushtoshelf action. Its argument is a query string of
 * bookId, bookName and readOnLineHref, the same shape buildShelfUrl produces. Dispatch parses
 * those fields. startAddToShelf then reports the addition to the server and registers the book on
 * a background thread. Back on the UI thread it shows a toast and refreshes any open shelf screen.
 * A book already on the shelf only produces a toast.
 */
package com.tormelin.zone.ndaction;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;

/**
 * 加入书架
 */
public class PushToShelfNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView webView, final ActionData actionData, ActionHandler parseWebLink) {
		
		if(actionData == null) {
			return -1;
		}
		
		String url = actionData.getRawUrl();
		// The prefix is stripped only when the URL starts with it; the replace then removes every
		// occurrence.
		if(url.indexOf("ndaction:"+getActionName()+"(") == 0){
			url = url.replace("ndaction:"+getActionName()+"(", "");
		}
		
		// The trailing ")" is removed only when the last ")" is the last character.
		int last = url.lastIndexOf(")");
		if(last == url.length()-1) {
			last = url.length()-1;
			url = url.substring(0, last);
		}
		
		// Prefixing a fixed http address and a question mark lets Uri parse the argument as a
		// query string. The bookId and bookName values are decoded once more after
		// getQueryParameter.
		Uri bookUri = Uri.parse("http://www.baidu.com?"+url);
		String bookId = Uri.decode(bookUri.getQueryParameter("bookId"));
		String bookName = Uri.decode(bookUri.getQueryParameter("bookName"));
		// The href is taken as everything after its key rather than through the query parser, so
		// an href containing & or = stays intact. When the key is absent, indexOf returns -1 and
		// the sum is 14, which the >= 15 test rejects, leaving href empty.
		int lastIndex = url.indexOf("readOnLineHref=")+15;
		String href = "";
		if(lastIndex >= 15){
			href = url.substring(lastIndex);
			href = Uri.decode(href);
		}

		startAddToShelf(bookId, bookName, href);

		return 0;
	}
	
	private void startAddToShelf(final String bookId,final String bookName,final String url) {
		if (BookshelfManager.hasItem(bookId)) {
			ToastHelper.showShortRes(R.string.batch_buy_all_has_download);
			return;
		}
		// The server report uses chapter 0 and runs before local registration. It has no listener,
		// so its outcome is not checked.
		sendAddShelfRequest(bookId, "0");
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Registration runs on the thread pool executor. The toast and the shelf refresh
				// follow in onPostExecute on the UI thread.
				BookshelfManager.registerBook(bookId, bookName, url);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if(getActivity() != null) {
					ToastHelper.queueShortText(ResourceUtil.getString(R.string.already_add_shelf));
				}
				// shelfInstance is a static reference to a live shelf screen. When it is null, no
				// refresh happens.
				BookShelfActivity bsa = BookShelfActivity.shelfInstance;
				if (bsa != null)
					bsa.refreshShelf(false);
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	/**
	 * 向服务器上报添加书架
	 * @param bookId
	 */
	public static final void sendAddShelfRequest(String bookId, String readId) {
		// Request 90177 carries BookId and ChapterId (readId), and its response is parsed as a
		// BaseResponse with no listener.
		NetWriter netWriter = new NetWriter();
		netWriter.append("BookId", bookId);
		netWriter.append("ChapterId", readId);
		String url = netWriter.url(90177);
		NetDataManager dataMgr = new NetDataManager(Looper.getMainLooper());
		dataMgr.pullData(DataSourceType.ACT, 90177, url, ProtocolData.BaseResponse.class, null, null, null, true);
	}
	
	@Override
	protected int onDispatchWithoutView(ActionData actionData,
			ActionHandler parseWebLink, boolean fromHistory) {
		return onDispatchWithView(null, actionData, parseWebLink);
	}
	
	@Override
	public String getActionName() {
		return "pushtoshelf";
	}
	
	public static String buildShelfUrl(String bookId,String bookName,String readOnLineHref)
	{
		// Values are appended without encoding, so an & or = inside bookId or bookName would split
		// the query when parsed back. readOnLineHref comes last and is read verbatim by dispatch.
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("ndaction:")		
		.append("pushtoshelf")
		.append("(")
		.append("bookId").append("=").append(bookId).append("&")
		.append("bookName").append("=").append(bookName).append("&")
		.append("readOnLineHref").append("=").append(readOnLineHref)
		.append(")");
		return strBuffer.toString();	
	}
	
}
