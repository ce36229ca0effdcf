/*
 * Runs the profile screen. loadUserInfo fetches request 121 and stores the user info in the model,
 * and loadComments pages request 124. Both requests go through NetDataManager and report back
 * through anonymous DataListeners. loadUserInfo records userId and source, which loadComments
 * reuses, so it should run first. hasMoreComments and loadingInProgress gate paging, uploadAvatar
 * posts a JPEG of the avatar, and openEditPage launches the edit screen with session and profile
 * data.
 */
package com.tormelin.mvp.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tormelin.analytics.ReportSender;
import com.tormelin.bookshelf.usergrade.PersonalEditActivity;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.SecureResultDownloader;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.UrlHelper;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.io.ByteArrayOutputStream;

public class PersonalPresenterImpl extends BasePresenter<PersonalContract.PersonalView, PersonalContract.PersonalModel> implements PersonalContract.PersonalPresenter {

    /**
     * Sent as Ps in both requests and compared against each returned page size to detect the last
     * page.
     */
    private int pageSize = 20;

    /**
     * Cleared when a page returns fewer than pageSize items or a request fails; nothing here sets
     * it back to true.
     */
    private boolean hasMoreComments = true;

    /**
     * Cache directory for profile responses when loading from cache; bgCacheDir beneath it is the
     * target directory for the avatar upload.
     */
    public static String responseCacheDir = StorageUtils.getWritablePath("/temp/response121");

    public static String bgCacheDir = responseCacheDir + "/bg";
    private Bitmap avatarBitmap;
    String userId;
    String source;
    /**
     * Prevents overlapping comment requests.
     */
    private boolean loadingInProgress;

    public PersonalPresenterImpl(PersonalContract.PersonalView view) {
        super(view);
    }

    private int getDefaultGender() {
        // Falls back to 3 when no gender is stored.
        return MmkvHelper.getDefault().getInt("first_select_gender", 3);
    }

    @Override
    public PersonalContract.PersonalModel createModel() {
        return new PersonalModelImpl();
    }

    /**
     * For example, with pageSize 20 a page of 7 ends paging, while a full page of 20 leaves it on.
     */
    public void checkHasMore(int loadedSize) {
        if (pageSize > loadedSize) {
            hasMoreComments = false;
        }
    }

    @Override
    public void openEditPage(int requestCode) {
        Intent intent = new Intent(getView().getContext(), PersonalEditActivity.class);
        // The avatar is attached as PNG bytes only when a bitmap is set and not recycled.
        if (!BitmapUtils.isNullOrRecycled(avatarBitmap)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            intent.putExtra("img", bytes);
        }
        UserSession2 userInfo = UserSession.getUser();
        intent.putExtra("name", userInfo.getNickName());
        intent.putExtra("gender", getDefaultGender());
        intent.putExtra("account", userInfo.getAccount());
        intent.putExtra("money", userInfo.getMoney());
        intent.putExtra("giftMoney", userInfo.getGiftMoney());
        intent.putExtra("vipscore", userInfo.getAcc());
        intent.putExtra("viplv", userInfo.getVipLv());
        intent.putExtra("infoUrl", userInfo.getInfoUrl());
        intent.putExtra("eMail", userInfo.getEMail());
        intent.putExtra("facebook", userInfo.getFacebook());
        intent.putExtra("isAutoAccount ", userInfo.isAutoAccount());
        intent.putExtra("explv", userInfo.getExpLv());
        // Prefers the head image from the loaded profile and falls back to the session's image.
        if (getModel().getUserInfo() == null) {
            intent.putExtra("userImg", userInfo.getUserHeadImg());
        } else {
            intent.putExtra("userImg", getModel().getUserInfo().headImg);
        }
        intent.putExtra("phone", userInfo.getPhone());
        intent.putExtra("expImg", userInfo.getExpImg());
        intent.putExtra("birthday", userInfo.getBirthday());
        intent.putExtra("province", userInfo.getProvince());
        intent.putExtra("city", userInfo.getCity());
        intent.putExtra("country", userInfo.getCountry());
        intent.putExtra("introduce", userInfo.getIntroduction());
        ((Activity) (getView().getContext())).startActivityForResult(intent, requestCode);
    }

    @Override
    public void setAvatarBitmap(Bitmap bitmap) {
        this.avatarBitmap = bitmap;
    }


    @Override
    public void loadComments() {
        // Returns silently once paging has ended or a request is already running.
        if (!hasMoreComments) {
            return;
        }
        if (loadingInProgress) return;
        // Set before the request and cleared in onPulled and onError.
        loadingInProgress = true;
        getView().setLoading(true);
        NetWriter netWriter = new NetWriter();
        if (!TextUtils.isEmpty(userId)) {
            netWriter.append("UserId", userId);
        }
        if (!TextUtils.isEmpty(source)) {
            netWriter.append("Source", source);
        }
        netWriter.append("Ps", pageSize);
        // The page counter advances before sending, so a failed request still consumes that page
        // number.
        netWriter.append("Pi", getModel().nextPageIndex());
        String url = netWriter.url(124);
        NetDataManager netDataManager = new NetDataManager();
        netDataManager.submitPullIfExpired(DataSourceType.ACT, 124, url, ProtocolData.Response_124.class, null, null, new DataListener<ProtocolData.Response_124>() {


            @Override
            public void onPulled(int type, ProtocolData.Response_124 response_124, DataResult result) {
                // Only result state 10000 shows comments and updates paging; any other state still
                // clears the loading indicators.
                if (response_124.resultState == 10000) {
                    if (getView() != null) {
                        getView().showComments(response_124.myComent);
                    }
                    // Assumes myComent is non-null on success.
                    checkHasMore(response_124.myComent.size());

                }
                if (getView() != null) {
                    getView().setLoading(false);
                }
                if (getView() != null) {
                    getView().hideCommentLoading();
                }
                loadingInProgress = false;
            }


            @Override
            public void onError(int type, int code, DataResult result) {
                if (getView() != null) {
                    getView().setLoading(false);
                }
                if (getView() != null) {
                    getView().hideCommentLoading();
                }
                loadingInProgress = false;
                // Passing 0 ends paging after any error.
                checkHasMore(0);
            }

            @Override
            public void onException(int type, int code, DataResult result, Throwable throwable) {
                DataListenerHelper.notifyException(this, type, code, result, throwable);
            }
        }, true);
    }

    @Override
    public void saveUserInfo(String nickName, int sex, String introduction) {
        // Updates the in-memory user info and refreshes the view; no request is sent.
        getModel().saveUserInfo(nickName, sex, introduction);
        getView().showUserInfo(getModel().getUserInfo());
    }

    @Override
    public void loadUserInfo(String userId, String source, boolean fromCache) {
        getView().showDefaultWaiting();
        NetWriter netWriter = new NetWriter();
        // Remembered so that later loadComments calls send the same UserId and Source.
        this.userId = userId;
        if (!TextUtils.isEmpty(userId)) {
            netWriter.append("UserId", userId);
        }
        this.source = source;
        if (!TextUtils.isEmpty(source)) {
            netWriter.append("Source", source);
        }
        // No page index is sent here; the first page of comments comes with the profile response.
        netWriter.append("Ps", pageSize);
        String url = netWriter.url(121);
        NetDataManager netDataManager = new NetDataManager();
        // The response cache directory is passed only when fromCache is true.
        netDataManager.submitPullIfExpired(DataSourceType.ACT, 121, url, ProtocolData.Response_121.class, null,
                fromCache ? responseCacheDir : null, new DataListener<ProtocolData.Response_121>() {

                    @Override
                    public void onPulled(int type, ProtocolData.Response_121 response_121, DataResult result) {
                        if (response_121.resultState == 10000) {
                            if (getView() != null) {
                                getView().showProfileResponse(response_121);
                            }
                            // The first page size decides whether loadComments may fetch more.
                            checkHasMore(response_121.myComent.size());
                            getModel().setUserInfo(response_121.uInfo);
                        }
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                        // The server message is toasted for every pulled response, whatever its
                        // result state.
                        ToastHelper.queueShortText(response_121.errMsg);
                    }

                    @Override
                    public void onError(int type, int code, DataResult result) {
                        // A failed profile load turns off comment paging.
                        checkHasMore(0);
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                    }

                    @Override
                    public void onException(int type, int code, DataResult result, Throwable throwable) {
                        DataListenerHelper.notifyException(this, type, code, result, throwable);
                    }
                }, true);
    }


    @Override
    public void uploadAvatar(Bitmap bitmap, boolean faceMale) {
        // Encodes the bitmap as JPEG at quality 100 and sends it as the signature bytes of a POST
        // to request 129, with 5000 as the timeout argument.
        String url = new NetWriter().url(129);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        UrlHelper.UrlParam urlParam = new UrlHelper.UrlParam("img", bytes);
        SecureResultDownloader downloader = DownloadHelper.getPostDownloader();
        byte[] param = new byte[0];
        try {
            // If building the query fails, param stays an empty array and the request is still
            // sent.
            param = UrlHelper.buildQuery(urlParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloader.setSignature(param);
        downloader.setHeaders(UrlHelper.defaultHeaders());
        downloader.fetchMessage(url, bgCacheDir, true, 5000);
        // The report is sent whatever the upload outcome: true for faceMale sends "0", false sends
        // "1".
        ReportSender.report("change",faceMale?"0":"1", "20010201");
    }
}
