/*
 * Groups the three MVP interfaces for the personal profile screen. The presenter takes user
 * actions such as loading the profile, paging comments, saving edits and uploading an avatar. The
 * model keeps the loaded user info and a comment page counter, and the view shows the profile
 * response, comment pages and loading state.
 */
package com.tormelin.mvp.personal;

import android.graphics.Bitmap;

import com.tormelin.mvp.Model;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class PersonalContract {
    public PersonalContract() {
    }

    public interface PersonalPresenter extends Presenter {
        void loadUserInfo(String userId, String source, boolean fromCache);

        void uploadAvatar(Bitmap bitmap, boolean faceMale);

        void setAvatarBitmap(Bitmap bitmap);

        void saveUserInfo(String nickName, int sex, String introduction);

        void loadComments();

        void openEditPage(int requestCode);
    }

    public interface PersonalModel extends Model {
        void setUserInfo(ProtocolData.UserInfo userInfo);

        ProtocolData.UserInfo getUserInfo();

        /**
         * Advances the comment page counter and returns the page to request next.
         */
        int nextPageIndex();

        void saveUserInfo(String nickName, int sex, String introduction);
    }

    public interface PersonalView extends MvpView {
        void showProfileResponse(ProtocolData.Response_121 response);

        void showComments(ArrayList<ProtocolData.BookComment_Book> comments);

        void hideCommentLoading();

        void setLoading(boolean loading);

        void showUserInfo(ProtocolData.UserInfo userInfo);
    }
}
