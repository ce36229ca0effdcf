/*
 * Declares the presenter, model and view contracts for the end-of-book recommendation screen. The
 * activity implements the view and creates the presenter, forwards its clicks and load request to
 * it, and renders the end-page response, books, tip, text paragraphs and ad through the view
 * methods.
 */
package com.tormelin.mvp.endrecommend;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Model;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData.Response_40026;
import com.tormelin.netprotocol.ProtocolData.Response_40026_AdInfo;
import com.tormelin.netprotocol.ProtocolData.Response_40026_BookInfo;

import java.util.ArrayList;

public interface EndRecommenContract {
    interface EndRecommenPresenter extends Presenter{
        /**
         * 换一批
         */
        void onRecommendChange();

        /**
         * 分享功能
         */
        void onShareClick();

        /**
         * Called by the activity with its start-intent flag before loadEndData.
         */
        void setStoreMode(boolean isStore);

        /**
         * 处理按钮点击
         */
        void onActionClick(String actionUrl);

        /**
         * 加载末页推荐数据
         */
        void loadEndData(String bookId, String cacheFilePath);

        /**
         * 打开书城
         */
        void onBookstoreClick();

        /**
         * 返回书架
         */
        void onBookshelfClick();

        /**
         * The activity makes the recommendation container visible only when this returns false.
         */
        boolean shouldShowRecommend();
    }

    interface EndRecommenModel extends Model{

        /**
         * Getter and setter pairs for the end-page response, books, ads, book id and store flag.
         */
        Response_40026 getEndResponse();

        void setEndResponse(Response_40026 endResponse);

        boolean isFirstShare();

        void setBooks(ArrayList<Response_40026_BookInfo> books);

        void setAds(ArrayList<Response_40026_AdInfo> ads);

        ArrayList<Response_40026_AdInfo> getAds();

        String getBookId();

        void setBookId(String bookId);

        String[] getTexts();

        boolean isStore();

        void setStore(boolean store);

        /**
         * 是否有推荐信息
         */
        boolean hasRecommend();

        String getCacheFilePath();
    }

    interface EndRecommenView extends MvpView{
        /**
         * 刷新推荐书籍
         * @param books 推荐书籍信息
         */
        void showBooks(ArrayList<Response_40026_BookInfo> books);

        /**
         * 设置加载状态
         */
        void setLoading(boolean show);

        /**
         * 显示末页推信息
         */
        void showEndInfo(Response_40026 endResponse);

        /**
         * 显示末页提示语
         */
        void showEndTip(String tip);

        /**
         * 显示错误信息
         * @param msg 错误信息
         */
        void showError(String msg);

        /**
         * 显示文本面板段落
         * @param paragraphs 段落内容
         */
        void showTextPanel(ArrayList<String> paragraphs);

        /**
         * 执行事件
         */
        void openAction(String action);

        /**
         * 隐藏推荐
         */
        void hideRecommend();

        /**
         * The activity's versions return early when AppUtils.isFrameEnabled rejects their fixed
         * key, then report the click and switch to the shop or shelf tab.
         */
        void openBookstore();

        void backToBookshelf();

        /**
         * Implementations receive the ad directly; the activity reads imgUrl without a null check,
         * so callers must pass a non-null ad.
         */
        void showAd(Response_40026_AdInfo adInfo);
    }
}
