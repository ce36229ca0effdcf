/*
 * Defines the three roles of the voice-purchase screen and how they talk to each other. The model
 * keeps the fields of a 112 response plus the user's choices, such as the selected item, page
 * index and pay title. The view exposes rendering and closing calls that the presenter drives. The
 * presenter exposes the actions that the view's click handlers and its onCreate invoke.
 */
package com.tormelin.mvp.voiceBuy;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Model;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public interface VoiceBuyContract {
    interface VoiceBuyModel extends Model{
		boolean hasFreeTips();

		ProtocolData.Response_112_MulityWMLInfo getSelectedItem();

		ArrayList<ProtocolData.Response_112_MulityWMLInfo> getItems();

		String getBottomWordLink();

		boolean canUseGiftMoney();

		void setPayTitle(String title);
       	String getPayTitle();

       	String getBottomWord();

		String getExtraTip();

		int getUserMoney();

		void setPageIndex(int i);
		int getPageIndex();

		void setExtraTip(String extraTip);
		String getFreeTips();
		void setSelectedItem(ProtocolData.Response_112_MulityWMLInfo item);
		int getGiftMoney();

		/**
		 * Fills the model's response fields, which the getters then return.
		 */
		void loadResponse(ProtocolData.Response_112 result);

		String getBottomWordColor();

		/**
		 * Returns the balance available for payment, including gift money only when gift money may
		 * be used.
		 */
		int getTotalMoney();
	}
    interface VoiceBuyView extends MvpView{
    	void setPriceText(CharSequence priceText);
    	/**
    	 * The first amount is the paid balance; the second is shown only when canUseGiftMoney is
    	 * true.
    	 */
    	void showRemain(int rechargeCoin,int freeCoin,boolean canUseGiftMoney);

        void closePage();
		void showExplain(String extraExplain,String color,
			   String link);

		void setConfirmText(String payTitle);

    	void performAction(String action);

    	void closeWithResult(int resultCode);
    	void showCannotBuyTip(String tip);
    	void initView();
		void setAnimationDuration(long l);

		void showItems(ArrayList<ProtocolData.Response_112_MulityWMLInfo> mulityWMLInfo);

	}
    interface VoiceBuyPresenter extends Presenter{
    	void confirmPurchase();
        void selectItem(ProtocolData.Response_112_MulityWMLInfo item);

		void reload();

		void refresh();

		/**
		 * Receives the extras that VoiceBuyActivity.onCreate read from its starting intent.
		 */
		void init(String bookId, int chapterIndex,String fromId);

		void onContentClick();
	}
}
