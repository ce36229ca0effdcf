/*
 * Applies a ReadAjax response to one FormView inside a StyleView. The bundle carried by
 * ReadAjaxCallback chooses the tab and the kind of edit, and also carries a one-shot relayout flag
 * and change markers that this listener resets. A missing response or view, or a view that is not
 * a StyleView, is ignored.
 */
package com.tormelin.zone.style;

import android.os.Bundle;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;

class ReadAjaxDataListener implements DataListener<ProtocolData.Response_8001> {
    final ReadAjaxCallback readAjaxCallback;

    ReadAjaxDataListener(ReadAjaxCallback readAjaxCallback) {
        this.readAjaxCallback = readAjaxCallback;
    }

    @Override
    public void onPulled(int protocol, Response_8001 response, DataResult data) {
        if(null == response || null == readAjaxCallback.view) return;

        ProtocolData.PortalForm form = null;
        // Only the first form of the response is used; an empty or missing list leaves form null,
        // and that null is still passed to the FormView below.
        if(null != response.formList && !response.formList.isEmpty()) {
            form = response.formList.get(0);
        }
        if(readAjaxCallback.view instanceof StyleView) {
            StyleView layout = (StyleView)readAjaxCallback.view;
            Bundle bundle = readAjaxCallback.bundle;
            int position = -1;
            int formTabPosition = 0;
            int opt = 1;
            boolean needRequestLayout = false;
            // Without a bundle the defaults apply: tab 0 and opt 1, which appends at the end.
            if(null != bundle) {
                position = bundle.getInt("item_position", -1);
                formTabPosition = bundle.getInt("item_tabindex", 0);
                opt = bundle.getInt("data_opt", 1);
                // 读取并清除重新布局标记
                needRequestLayout = bundle.getBoolean("is_request_layout", false);
                if (needRequestLayout) {
                    bundle.putBoolean("is_request_layout", false);    
                }
                
                bundle.putInt("data_chang", 0);
                bundle.putString("url_data_chang", "");
            }
            
            FormView formLayout = layout.getFormView(formTabPosition);
            if(null == formLayout) return;

            // opt selects the edit: 1 appends at the end, 2 replaces, 3 inserts at the front, 4
            // calls removeItems(4) and ignores form; any other value changes nothing.
            if(opt == 1) {
                formLayout.appendForm(form, FormView.InsertPosition.END);
            } else if(opt == 2) {
                formLayout.set(form);
            } else if(opt == 3) {
                formLayout.appendForm(form, FormView.InsertPosition.FRIST);
            } else if(opt == 4) {
                formLayout.removeItems(4);
            }

            if (needRequestLayout) {
                formLayout.reload(true);
            }
        }
    }

    @Override
    public void onError(int protocol, int code, DataResult data) {

    }

    /**
     * Errors are dropped silently, while exceptions are forwarded to DataListenerHelper.
     */
    @Override
    public void onException(int protocol, int code, DataResult data, Throwable e) {
        DataListenerHelper.notifyException(this, protocol, code, data, e);
    }

}
