/*
 * Drives the book-end screen between its view and EndRecommendModelImpl. loadEndData stores the
 * book id and reads the stored end response for a URL on a background executor. Back on the UI
 * thread, it hands the response to the model and asks the view to show the tip, the info and one
 * randomly chosen ad. onRecommendChange pulls a fresh batch of books and replaces the model's
 * books, which needs loadEndData to have stored a response first. On both paths,
 * loadFirstChapterIfNeeded fetches the lead book's first chapter when the response style is 2.
 */
package com.tormelin.mvp.endrecommend;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.tormelin.R;
import com.tormelin.analytics.ShareReporter;
import com.tormelin.bookread.text.ChapterLoadTask;
import com.tormelin.bookread.text.StringListListener;
import com.tormelin.changdulib.util.RandomUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.endrecommend.EndRecommenContract.EndRecommenModel;
import com.tormelin.mvp.endrecommend.EndRecommenContract.EndRecommenPresenter;
import com.tormelin.mvp.endrecommend.EndRecommenContract.EndRecommenView;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.share.ShareInfo;
import com.tormelin.share.ShareListener;
import com.tormelin.thread.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EndRecommendPresenterImpl extends BasePresenter<EndRecommenView, EndRecommenModel> implements EndRecommenPresenter {
    /**
     * Replaced by a new instance on every share click.
     */
    ShareListener shareListener;

    public EndRecommendPresenterImpl(EndRecommenView view) {
        super(view);
    }

    private void initShareListener(){
        shareListener = new ShareListener() {
            @Override
            public void onCancel(int type) {

            }

            @Override
            public void onSuccess(int type) {
                Log.i("分享成功","成功······");

                Map<String, Object> json = new HashMap<String, Object>();
                // The share is reported with the book id under BookId. The toast shows the
                // server's errMsg only for resultState 10000 with a non-empty message. Every other
                // outcome, including a failed report, shows the generic share_success text.
                json.put("BookId", getModel().getCacheFilePath());
                ShareReporter.sendShareResult(type, json, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int source, ProtocolData.BaseResponse response, DataResult result) {
                        if(response != null && 10000 == response.resultState){
                            if( !StringUtil.isEmpty( response.errMsg) ){
                                ToastHelper.queueShortText(response.errMsg);
                            }else{
                                ToastHelper.queueShortRes(R.string.share_success);
                            }
                        }else{
                            ToastHelper.queueShortRes(R.string.share_success);
                        }
                    }

                    @Override
                    public void onError(int source, int visibleMode, DataResult result) {
                        ToastHelper.queueShortRes( R.string.share_success );
                    }

                    @Override
                    public void onException(int source, int visibleMode, DataResult result, Throwable throwable) {
                        // Exceptions are forwarded to DataListenerHelper instead of showing a
                        // toast.
                        DataListenerHelper.notifyException(this, source, visibleMode, result, throwable);
                    }
                });
            }

            @Override
            public void onError(int type, Throwable t) {
                ToastHelper.queueShortText(t.getMessage());
            }
        };
    }


    @Override
    public void onShareClick() {
        initShareListener();
        // texts holds the image, text, title and URL in that order, and they are passed on in the
        // same order.
        String[] texts = getModel().getTexts();
        ShareInfo shareInfo =new ShareInfo();

        // The share info title is the book id, not the share title.
        shareInfo.setTitle(getModel().getCacheFilePath());
        shareInfo.setType(1);

        ShareDownUpActivity.setShareDataFull(texts[0], texts[1], texts[2], texts[3], 0,shareInfo);
        // The cast requires the view to be an Activity.
        ShareDownUpActivity.share2((Activity) getView(), shareListener);
    }

    @Override
    public void setStoreMode(boolean isFromStore) {
        getModel().setStore(isFromStore);
    }

    @Override
    public void onActionClick(String action) {
        getView().openAction(action);
    }

    @Override
    public void loadEndData(String bookId, final String url) {
        // The id is set before loading, so getBookId and the share data refer to this book once
        // the response arrives.
        getModel().setBookId(bookId);
        getView().showDefaultWaiting();


        new AsyncTask<Void, Void, ProtocolData.Response_40026>(){
            @Override
            protected ProtocolData.Response_40026 doInBackground(Void... voids) {
                NetDataManager manager = new NetDataManager();
                // loadFromFile reads a stored response for url off the UI thread. A null result
                // leaves the model unchanged, and only the waiting indicator is hidden.
                return manager.loadFromFile(DataSourceType.ACT, ProtocolData.Response_40026.class, url);
            }

            @Override
            protected void onPostExecute(ProtocolData.Response_40026 response) {
                super.onPostExecute(response);
                // The view may be gone by the time the task finishes; in that case nothing is
                // touched.
                if(getView() == null)
                    return ;
                getView().hideWaiting();
                if (response!=null){
                    // The response must reach the model first, because loadFirstChapterIfNeeded
                    // reads it back from the model.
                    getModel().setEndResponse(response);
                    loadFirstChapterIfNeeded();
                    getView().showEndTip(response.endingDesc);
                    getView().showEndInfo(response);


                    getView().showError(getModel().getBookId());
                    if (getModel().getAds()!=null) {
                        ArrayList<ProtocolData.Response_40026_AdInfo> ads = getModel().getAds();
                        if (ads != null && ads.size() > 0) {
                            // One ad is picked at random on each load, with the ad count passed as
                            // the bound to RandomUtil.randomInt.
                            int index = RandomUtil.randomInt(ads.size());
                            ProtocolData.Response_40026_AdInfo value = ads.get(index);
                            getView().showAd(value);
                        }
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.backgroundExecutor);
    }

    @Override
    public void onBookstoreClick() {

        getView().openBookstore();
    }

    @Override
    public void onBookshelfClick() {

        getView().backToBookshelf();
    }

    /**
     * Runs a ChapterLoadTask for the book on the shared AsyncTask pool, with the book id as its
     * parameter. Only a non-empty result reaches a still-attached view. Errors while showing it
     * are printed and dropped.
     */
    private void loadFirstChapter(ProtocolData.Response_40026_BookInfo book, String cacheFilePath) {
        ChapterLoadTask task = new ChapterLoadTask(book, new StringListListener() {
            @Override
            public void onResult(ArrayList<String> data) {
                try {
                    if(data == null || data.size() <= 0)
                        return ;
                    if(getView() == null)
                        return ;
                    getView().showTextPanel(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{cacheFilePath});
    }

    @Override
    public boolean shouldShowRecommend() {
        return getModel().hasRecommend();
    }

    @Override
    public EndRecommenModel createModel() {
        return new EndRecommendModelImpl();
    }

    @Override
    public void onRecommendChange() {
        getView().showDefaultWaiting();
        NetDataManager manager = new NetDataManager();

        NetWriter netWriter = new NetWriter();
        // The request carries the book id as BookId, and 400261 is used both to build the URL and
        // as the pull's protocol number.
        netWriter.append("BookId", getModel().getCacheFilePath());
        String url = netWriter.url(400261);
        manager.submitPullIfExpired(DataSourceType.ACT, 400261, url, ProtocolData.Response_400261.class, null, null, new DataListener<ProtocolData.Response_400261>() {
            @Override
            public void onPulled(int source, ProtocolData.Response_400261 response, DataResult result) {
                final EndRecommenView view = getView();
                if(view == null)
                    return ;
                view.hideWaiting();
                if(response != null){
                    // Only resultState 10000 counts as success. The books go into the model before
                    // the view shows them, then the first chapter is loaded again for the new lead
                    // book. Any other state toasts errMsg, and a null response only hides the
                    // waiting indicator.
                    if(10000 == response.resultState) {
                        getModel().setBooks(response.books);
                        view.showBooks(response.books);
                        loadFirstChapterIfNeeded();
                    }else{
                        ToastHelper.queueLongText(response.errMsg);
                    }
                }

            }

            @Override
            public void onError(int source, int visibleMode, DataResult result) {
                if(getView() == null)
                    return ;
                getView().hideWaiting();
                // The toast shows "errorCode:" followed by the raw visibleMode value.
                ToastHelper.queueLongText("errorCode:" + visibleMode);
            }

            @Override
            public void onException(int source, int visibleMode, DataResult result, Throwable throwable) {
                DataListenerHelper.notifyException(this, source, visibleMode, result, throwable);
            }
        }, true);
    }

    private void loadFirstChapterIfNeeded() {
        ProtocolData.Response_40026 response = getModel().getEndResponse();
        if(response == null)
            return ;
        // Only style 2 gets a chapter preview. It uses the first book and needs a non-empty
        // firstChapterUrl; otherwise nothing is loaded.
        if (response.style==2){
            if (response.books != null && response.books.size() > 0) {
                ProtocolData.Response_40026_BookInfo bookInfo = response.books.get(0);
                if (bookInfo != null && !StringUtil.isEmpty(bookInfo.firstChapterUrl)) {
                    loadFirstChapter(bookInfo, getModel().getCacheFilePath());
                }
            }
        }
    }
}
