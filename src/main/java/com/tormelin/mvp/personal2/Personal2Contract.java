/*
 * Declares the three roles of the personal page: a view that shows personal data and a single
 * banner, a presenter that loads data and reports banner clicks, and a banner source that rotates
 * through a stored list.
 */
package com.tormelin.mvp.personal2;

import com.tormelin.mvp.Model;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class Personal2Contract {

    public interface PersonalView extends MvpView {
        void showBanner(ProtocolData.Response_1204_Banners data);

        void showPersonalData(ProtocolData.Response_1204 data);
    }

    public interface PersonalPresenter extends Presenter {
        void loadData();
        void reportBannerClick();

    }

    public interface BannerSource extends Model {
        ProtocolData.Response_1204_Banners nextBanner();

        void setBanners(List<ProtocolData.Response_1204_Banners> banners);
    }

}
