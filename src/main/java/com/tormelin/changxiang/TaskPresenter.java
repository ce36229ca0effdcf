/*
 * Presenter contract for the VIP task screen, letting the view ask for a book to be received.
 */
package com.tormelin.changxiang;

import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public interface TaskPresenter extends Presenter {
    /**
     * 领取书籍
     */
    void receiveBook(ProtocolData.Response_33002_Book book);
}
