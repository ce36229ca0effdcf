/*
 * Pairs the bundle screen's view, which renders a 3708 response, with a presenter whose
 * loadBundles call fetches that response.
 */
package com.tormelin.pay.bundle;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData.Response_3708;

class BundleContract {

    public interface BundleView extends MvpView {

        void showBundles(Response_3708 response_3708);

    }

    public interface BundlePresenter extends Presenter {

        void loadBundles();

    }
}
