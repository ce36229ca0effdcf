/*
 * Defines the contract between the new-user welfare activity and its presenter: the presenter
 * loads data and reacts to taps, and calls the View methods to draw results, toggle the carousel,
 * open links and finish.
 */
package com.tormelin.welfare;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

/**
 * The new-user welfare screen: its view, its (empty) model and its presenter.
 */
public interface WelfareContract {

    interface View extends MvpView {
        void showWelfare(ProtocolData.Response_3901 response);

        void showNoviceFirst(ProtocolData.NoviceWelfareFirst noviceFirst);

        void showDayTaskCarousel(boolean open);

        void openUrl(String url);

        void showWaiting();

        /**
         * Matches Activity.finish, so an activity implements it without an override of its own.
         */
        void finish();
    }

    interface Model extends com.tormelin.mvp.Model {
    }

    /**
     * Each method maps to one tap or the initial load on the welfare screen.
     */
    interface Presenter extends com.tormelin.mvp.Presenter {
        void loadWelfare();

        void refreshNoviceFirst();

        /**
         * For a task ready to claim; openTaskLink handles the other tasks.
         */
        void claimDayTask(ProtocolData.DayTaskContent content);

        void toggleDayTaskCarousel();

        void openTaskLink(ProtocolData.DayTaskContent dayTaskContent);

        void openRuleUrl();

        void openMoreUrl();
    }
}
