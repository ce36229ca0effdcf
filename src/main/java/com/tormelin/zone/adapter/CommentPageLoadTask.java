/*
 * Loads the next page of comments for a form and appends it to that form. run() takes the page
 * index and size from the form and builds the paged request. It continues only when the form's
 * list-button action parses as a readcomment action. While the request is outstanding, its URL is
 * kept in the static pendingComments map under the book id. If the first item of the first
 * returned form is a PortalClientItem_Style9, the form's page index is advanced, the new items are
 * appended, and the owning item's listener is asked to regroup.
 */
package com.tormelin.zone.adapter;

import android.content.ContentValues;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_Style9;
import com.tormelin.payment.ChangduRunnable;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;

import java.util.HashMap;
import java.util.Map;

public class CommentPageLoadTask extends ChangduRunnable {

	public static Map<String, Object> pendingComments = new HashMap<>();

	private ProtocolData.PortalForm form;

	private FormChildItem item;

	private NetDataManager dataLoader;

	public CommentPageLoadTask(ProtocolData.PortalForm form, FormChildItem item) {
		this.form = form;
		this.item = item;
		dataLoader = new NetDataManager();
	}

	@Override
	public void run() {
		// The number of items already loaded serves as the page size when the form has none; for
		// example, 20 loaded items with pageSize 0 gives requests of 20.
		int futureOffset = form.dataItemList.size();
		String actionUrl = form.listButtonAction;
		int pageIndex = form.pageIndex;
		// Clamped to at least 1, so the request below always asks for page 2 or later.
		if (pageIndex < 1) {
			pageIndex = 1;
		}
		int pageSize = form.pageSize;
		if (pageSize < 1) {
			pageSize = futureOffset;
		}
		// Asks for the page after the current one: a pageIndex of 1 fetches page 2.
		final ContentValues params = StyleHelper.buildPageParams(pageIndex + 1, pageSize);

		NdAction.ActionData actionData = NdAction.ActionData.parse(actionUrl);
		if (actionData != null && "readcomment".equals(actionData.getAction())) {
			String bookId = actionData.getParam("bookid");

			final String targetUrl = StyleHelper.buildUrl(actionData.getUrl(), params);
			// Keyed by book id, so a second load for the same book overwrites the earlier URL. The
			// listener removes the entry in onPulled and onError.
			pendingComments.put(bookId, targetUrl);
			// -1 is the default passed to parseIntOrDefault for the pull_tag parameter.
			int pullTag = NumberParser.parseIntOrDefault(actionData.getParam("pull_tag"), -1);

			dataLoader.submitPullIfExpired(DataSourceType.ACT, pullTag, targetUrl, ProtocolData.Response_8001.class, null, null, new DataListener<ProtocolData.Response_8001>() {
				@Override
				public void onPulled(int userId, ProtocolData.Response_8001 response, DataResult dataResult) {
					if (response != null) {
						ProtocolData.PortalForm newForm = null;
						if (response.formList != null && !response.formList.isEmpty()) {
							newForm = response.formList.get(0);
						}

						if (newForm != null && !newForm.dataItemList.isEmpty()) {
							ProtocolData.PortalItem_BaseStyle style = newForm.dataItemList.get(0);
							if (style instanceof PortalClientItem_Style9) {
								// The page index advances only after a Style9 page has arrived,
								// and it reads back the value placed in params, for example 2
								// after a request made from page 1.
								form.pageIndex = params.getAsInteger("pi");

								// With notifyDataChanged set to false, FormDataMerger skips
								// copying the new form's other fields and only appends its items.
								FormDataMerger.mergeForm(form, newForm, FormView.InsertPosition.END, false);
								// item is optional, and regrouping is triggered only when one was
								// supplied.
								if (item != null) {
									item.itemListener.group();
								}
							}

						}
					}

					// Cleared even when the response was null, empty or not a Style9 page.
					pendingComments.remove(bookId);
				}

				@Override
				public void onError(int userId, int errorCode, DataResult dataResult) {
					pendingComments.remove(bookId);
				}

				@Override
				public void onException(int userId, int errorCode, DataResult dataResult, Throwable error) {
					// Exceptions are passed to DataListenerHelper, and this path does not remove
					// the pendingComments entry.
					DataListenerHelper.notifyException(this, userId, errorCode, dataResult, error);
				}

			}, true);
		}
	}
}
