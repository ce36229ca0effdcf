/*
 * Declares the three roles of the transactions screen: the view the activity implements, the
 * page-counting model, and the presenter that links them. The presenter drives the view through
 * View2 and reads paging from Model.
 */
package com.tormelin.mvp.transactions;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class TransactionsContract {
    interface View2 extends MvpView {
        void hideRefreshing();

        void showCoinState(int stockInGrade, int stockInFree);

        void showYearMonth(int year, int month);

        void finishLoading();

        int getItemCount();

        void checkLoadMore();

        void showDatePicker(int year, int month);

        void showRecords(boolean bReload, List<ProtocolData.Response_1028_Item> paymentList);

        void enableLoadMore();

        void disableLoadMore();
    }

    interface Model extends com.tormelin.mvp.Model {
        int resetPage();

        /**
         * Returns the page number to request and advances the counter.
         */
        int nextPage();

        int getPageSize();
    }

    interface Presenter extends com.tormelin.mvp.Presenter {

        void loadRecords(boolean resetPage);

        void loadNextPage();

        void onDateSelected(int year, int month);

        void onScrollChanged();

        void onDatePickClicked();
    }

}
