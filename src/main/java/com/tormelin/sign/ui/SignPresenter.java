/*
 * Actions the sign screen's view can ask of its presenter: loading and refreshing sign data,
 * handling tasks, video rewards and shop exchanges.
 */
package com.tormelin.sign.ui;

import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public interface SignPresenter extends Presenter {

    void reportWatchVideo();

    void loadSignInfo();

    void loadSignGifts();

    void claimVideoReward();

    void refreshSignInfo();

    void onTaskClick(ProtocolData.JiFenTaskItem taskItem);

    void exchangeShopItem(ProtocolData.JiFenShopItem shopItem);

    void loadExchangeAddress();
}
