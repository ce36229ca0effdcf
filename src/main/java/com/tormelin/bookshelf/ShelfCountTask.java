/*
 * Background task that downloads an XML document from a signed URL and reads a result code and a
 * count from it. It delivers a ShelfCountResult on the UI thread only when the code is "0" and the
 * count is positive. In every other case it returns null, and the callback is never called.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.changdulib.parser.ndb.Callback;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.common.UrlUtils;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ShelfCountTask extends AsyncTask<String, Integer, ShelfCountResult> {
    private Callback<ShelfCountResult> callback = null;

    public ShelfCountTask(Callback<ShelfCountResult> callback) {
        this.callback = callback;
    }

    @Override
    protected ShelfCountResult doInBackground(String... strings) {
        String url = UrlUtils.signUrl("");

        Document doc = DownloadHelper.getDownloader(DownloadFactory.RequestMethod.get).getDocument(url, -1);

        if (doc != null) {
            Element root = doc.getDocumentElement();

            String state = XmlUtils.getNodeValue(root, "resultState/code");

            // Only result code "0" is treated as success.
            if (state.equals("0")) {
                String result = XmlUtils.getNodeValue(root, "data/Count");

                int count = 0;

                // An empty or unparsable count is logged and stays 0, which leads to a null result
                // below.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        count = Integer.parseInt(result);
                    } catch (NumberFormatException e) {
                        Logger.printException(e);
                    }
                }

                // Zero or negative counts also yield null; the result carries the device id from
                // AppUtils as its user id.
                if (count > 0) {
                    return new ShelfCountResult(AppUtils.getDeviceIdNow(), count);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(ShelfCountResult s) {
        super.onPostExecute(s);
        // Failures are silent to the caller: no callback fires on a null result.
        if (callback != null && s != null) {
            callback.onSuccess(s);
        }
    }
}
