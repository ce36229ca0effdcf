/*
 * Sends the points-shop network requests: the paged item list, the delivery address and the
 * exchange itself. Each builds a URL with NetWriter, submits it through a new NetDataManager, and
 * turns the response into a simpler listener call. pageNo is the only state kept between calls.
 * loadNextPage advances it before requesting and rolls it back if that request fails.
 */
package com.tormelin.integral.exchange;

import android.os.Looper;

import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.integral.address.AddressInfo;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.List;

public class ExchangeRepository {
    /**
     * 1-based page index sent as "pi"; decrementPage never lets it drop below 1.
     */
    private int pageNo = 1;

    /**
     * Items per page, sent as "ps".
     */
    private int pageSize = 40;

    private void decrementPage(){
        if(pageNo > 1){
            pageNo -= 1;
        }
    }

    public void loadNextPage(ItemsLoadListener listener){
        // Incremented before the request so the URL asks for the next page; the rollback flag
        // undoes this on failure, e.g. 2 becomes 3 and then back to 2.
        pageNo += 1;
        loadItems(listener, true);
    }

    public void loadAddress(AddressLoadListener listener){
        NetWriter writer = new NetWriter();
        String url = writer.url(3516);

        NetDataManager manager = new NetDataManager(Looper.getMainLooper());
        manager.submitPullIfExpired(DataSourceType.ACT, 3516, url, ProtocolData.Response_3516.class, null, null, new DataListener<ProtocolData.Response_3516>() {
            @Override
            public void onPulled(int taskID, ProtocolData.Response_3516 result, DataResult extra) {
                // With a null listener the response is dropped.
                if(listener == null){
                    return;
                }

                // 10000 is the success state; the address comes from the send* fields.
                if(result.resultState == 10000){
                    AddressInfo info = new AddressInfo();

                    info.address = result.sendAddress;
                    info.name = result.sendName;
                    info.phone = result.sendPhone;
                    listener.onAddressLoaded(info);
                }else{
                    listener.onError(result.errMsg);
                }
            }

            @Override
            public void onError(int taskID, int errorCode, DataResult extra) {
                if(listener == null){
                    return;
                }

                // Only the numeric code reaches the listener, as text.
                listener.onError("errorCode:" + errorCode);
            }

            @Override
            public void onException(int taskID, int errorCode, DataResult extra, Throwable t) {
                DataListenerHelper.notifyException(this, taskID, errorCode, extra, t);
            }
        }, true);
    }

    public void exchange(ProtocolData.JiFenShopItem item, ExchangeResultListener listener){
        NetWriter writer = new NetWriter();
        writer.append("ShopItemId",item.id);
        String url = writer.url(3508);

        NetDataManager manager = new NetDataManager(Looper.getMainLooper());
        manager.submitPullIfExpired(DataSourceType.ACT, 3508, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int taskID, ProtocolData.BaseResponse result, DataResult extra) {
                if(listener != null){
                    boolean succeed = result.resultState == 10000;
                    if(succeed){
                        UserInfoManager.scheduleRefresh();
                    }
                    // notEnough is true only for resultState 10014; ExchangeResultCallback shows
                    // the not-enough-points dialog for it.
                    listener.onResult(succeed, result.resultState == 10014, result.errMsg);
                }
            }

            @Override
            public void onError(int taskID, int errorCode, DataResult extra) {
                if(listener != null){
                    // Transport errors report neither success nor not-enough, with an empty
                    // message.
                    listener.onResult(false, false, "");
                }
            }

            @Override
            public void onException(int taskID, int errorCode, DataResult extra, Throwable t) {
                DataListenerHelper.notifyException(this, taskID, errorCode, extra, t);
            }
        }, true);
    }

    public void loadItems(ItemsLoadListener listener){
        // Requests the current page without rollback, so a failure leaves pageNo as it was.
        loadItems(listener, false);
    }

    private void loadItems(ItemsLoadListener listener, boolean rollbackOnFailure){
        NetWriter writer = new NetWriter();
        // pageNo is read here when the URL is built, so later changes don't alter this request.
        writer.append("pi",pageNo);
        writer.append("ps",pageSize);
        String url = writer.url(3504);

        NetDataManager manager = new NetDataManager(Looper.getMainLooper());
        manager.submitPullIfExpired(DataSourceType.ACT, 3504, url, ProtocolData.Response_3504.class, null, null, new DataListener<ProtocolData.Response_3504>() {
            @Override
            public void onPulled(int taskID, ProtocolData.Response_3504 result, DataResult extra) {
                if(result.resultState == 10000){
                    if(listener != null){
                        // finished is true once the current page reaches the server's page count,
                        // e.g. allPageCount 3 with pageNo 3. Here pageNo is read when the response
                        // arrives.
                        listener.onItemsLoaded(true, result.items, result.allPageCount <= pageNo);
                    }
                }else{
                    if(listener != null){
                        listener.onItemsLoaded(false, null, false);
                    }
                    // Rolls back the page that failed, if it was advanced for this request.
                    if(rollbackOnFailure){
                        decrementPage();
                    }
                }
            }

            @Override
            public void onError(int taskID, int errorCode, DataResult extra) {
                if(rollbackOnFailure){
                    decrementPage();
                }
                if(listener != null){
                    listener.onItemsLoaded(false, null, false);
                }
            }

            @Override
            public void onException(int taskID, int errorCode, DataResult extra, Throwable t) {
                DataListenerHelper.notifyException(this, taskID, errorCode, extra, t);
            }
        }, true);
    }

    /**
     * finished tells the caller no further page remains; items is null when succeed is false.
     */
    public interface ItemsLoadListener {
        void onItemsLoaded(boolean succeed, List<ProtocolData.JiFenShopItem> items, boolean finished);
    }

    public interface AddressLoadListener {
        void onAddressLoaded(AddressInfo info);

        void onError(String message);
    }

    /**
     * notEnough separates the not-enough-points case from other failures; message may be empty.
     */
    public interface ExchangeResultListener {
        void onResult(boolean succeed, boolean notEnough, String message);
    }
}
