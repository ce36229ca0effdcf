/*
 * Loads the next page of a tabbed form list and appends it to that tab's view, with at most one
 * request running per tab. loadForm picks the next-page action and lets the dispatcher turn a
 * readbyte or readcomment action into a request type and action data. requestPage then submits the
 * pull and keeps its Future under the tab key. The response handler picks the tab's form, advances
 * the page or records the end, appends to the FormView, reports to the listener and frees the key.
 * cancelAll cancels and forgets every pending Future.
 */
package com.tormelin.zone.style;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdAction.ActionData;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReadBtyeNdAction;
import com.tormelin.zone.ndaction.ReadCommentNdAction;
import com.tormelin.zone.style.view.FormView;

import java.io.File;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Future;

public class FormPageLoader {
	/**
	 * Keyed by tab index as a string, as built by toKey.
	 */
	private HashMap<String, Future<?>> pendingRequests = new HashMap<String, Future<?>>();

	private String toKey(int tabIndex) {
		return String.valueOf(tabIndex);
	}

	private FormPageLoader() {
	}

	public static FormPageLoader create() {
		return new FormPageLoader();
	}

	private void requestPage(NetDataManager dataManager, ContentValues params, final ExtendPagination p, final FormLoadListener callback,
							 final String key, int actionType, ActionData data) {
		if (dataManager == null)
			return;

		int pageIndex = p != null ? p.pageIndex : 0;

		// Only the first page (pageIndex 0) gets a cache file name. Any file already under that
		// name is deleted before the pull, so no older copy of page one remains; later pages pass
		// a null cache name.
		String cacheFileName = pageIndex > 0 ? null : dataManager.buildCacheName(DataSourceType.ACT, actionType, null,
				data.toContentValues(), ProtocolData.Response_8001.class);

		if (!TextUtils.isEmpty(cacheFileName)) {
			File cache = new File(cacheFileName);
			// 清除
			if (cache.exists() && cache.isFile()) {
				cache.delete();
			}
		}

		// The action's URL plus the page parameters built in loadForm.
		String url = StyleHelper.buildUrl(data.getUrl(), params);

		Future<?> future = dataManager.submitPullIfExpired(DataSourceType.ACT, actionType,
				url,
				ProtocolData.Response_8001.class, null, cacheFileName,
				new DataListener<ProtocolData.Response_8001>() {

					@Override
					public synchronized void onPulled(int index, ProtocolData.Response_8001 t,
													  DataResult attachResult) {
						if (t != null) {
							ProtocolData.PortalForm subPortalForm = null;
							if (t.formList != null && !t.formList.isEmpty()) {
								// 读取对应Tab页的部分
								int tabIndex = p != null ? p.tabIndex : 0;
								if (p != null && tabIndex >= 0
										&& tabIndex < t.formList.size()) {
									subPortalForm = t.formList
											.get(p.tabIndex);
								} else {
									subPortalForm = t.formList.get(0);
								}
							}

							if (p != null) {
								if (subPortalForm == null
										|| (subPortalForm.dataItemList == null || subPortalForm.dataItemList.isEmpty())) {
									// An empty page sets recordNum to pageIndex * pageSize, e.g.
									// pageIndex 4 with pageSize 20 gives 80.
									p.recordNum = p.pageIndex * p.pageSize;
									Logger.d("%%  page more dataItemList error!!!");
								} else {
									// 自增一页页码
									p.pageIndex++;
									FormView view = p.formView;
									if (null != view) {
										view.appendForm(subPortalForm, FormView.InsertPosition.END);
										view.reload(true);
									}
								}

								// Called for empty pages too, with a null or empty form; with a
								// null pagination no callback is made at all.
								if (null != callback) {
									callback.onSuccess(p, subPortalForm);
								}
							}

						}else{
							if (null != callback) {
								callback.onFailure(p);
							}
						}

						// Freeing the key lets the next load for this tab go ahead.
						if (pendingRequests != null) {
							pendingRequests.remove(key);
						}
					}

					@Override
					public synchronized void onError(int index, int errorCode,
													 DataResult 	attachResult) {

						if (null != callback) {
							callback.onFailure(p);
						}

						if (pendingRequests != null) {
							pendingRequests.remove(key);
						}
					}

					@Override
					public void onException(int id, int status,
							DataResult attachResult, Throwable exception) {
						DataListenerHelper.notifyException(this, id, status, attachResult, exception);
					}
				}, true);

		if (pendingRequests != null) {
			pendingRequests.put(key, future);
		}
	}

	public void cancelAll() {
		if (pendingRequests == null || pendingRequests.isEmpty())
			return;

		Set<Entry<String, Future<?>>> entrys = pendingRequests.entrySet();

		for (Entry<String, Future<?>> entry : entrys) {
			if (entry == null)
				continue;

			Future<?> future = entry.getValue();

			if (future == null) {
				continue;
			}

			// Already-cancelled futures are skipped; any other gets cancel(true), which may
			// interrupt a running task. The map is cleared afterwards either way.
			if (future.isCancelled() && future.isDone()) {
				continue;
			}
			future.cancel(true);
		}
		pendingRequests.clear();
	}

	/**
	 * 加载分页数据
	 */
	public synchronized void load(NetDataManager dataManager,
								  final ExtendPagination pagination, final FormLoadListener callback) {
		// No explicit URL, so the pagination's listButtonAction is used.
		loadForm(dataManager, pagination, callback, null);
	}

	/**
	 * 加载分页数据
	 */
	public synchronized void loadForm(NetDataManager dataManager,
								  final ExtendPagination pagination, final FormLoadListener callback, String nextpageurl) {
		final String key = toKey(pagination.tabIndex);
		boolean hasFuture = false;

		if (pendingRequests != null && pendingRequests.containsKey(key)) {
			Future<?> pendingFuture = pendingRequests.get(key);

			if (pendingFuture != null) {
				// A running or cancelled future blocks a new load for the tab; a completed one
				// does not. Other tabs are tracked separately and can load in parallel.
				if (pendingFuture.isCancelled() || !pendingFuture.isDone()) {
					hasFuture = true;
				}
			}
		}

		if (hasFuture) {
			return;
		}

		if(TextUtils.isEmpty(nextpageurl)){
			nextpageurl = pagination.listButtonAction;
		}
		// Asks for the page after the current one, e.g. pageIndex 0 requests page 1.
		final ContentValues params = StyleHelper.buildPageParams(pagination.pageIndex + 1, pagination.pageSize);

		final ActionData data = ActionData.parse(nextpageurl);

		// Only readbyte and readcomment actions lead to a request; any other or unparsable action
		// ends the load without calling the listener.
		if (data != null && "readbyte".equals(data.getAction())) {
			NdActionDispatcher.startReadByte(nextpageurl, new ReadBtyeNdAction.ByteCallback() {
				@Override
				public boolean a(int readType, ActionData actionData) {
					// The dispatcher supplies the request type and parsed action data, which
					// requestPage uses for both the URL and the cache name.
					requestPage(dataManager, params, pagination, callback, key, readType, actionData);
					return true;
				}
			});
		}else if(data != null && "readcomment".equals(data.getAction())){
			NdActionDispatcher.startReadComment(nextpageurl, new ReadCommentNdAction.CommentCallback() {
				@Override
				public boolean onComment(int readType, ActionData actionData) {
					requestPage(dataManager, params, pagination, callback, key, readType, actionData);
					return true;
				}
			});
		}
	}

	/**
	 * onSuccess may receive a null form for an empty page; onFailure is called for a null response
	 * or a request error.
	 */
	public interface FormLoadListener {
		void onSuccess(ExtendPagination p, ProtocolData.PortalForm form);

		void onFailure(ExtendPagination p);
	}
}
