/*
 * Holds one user's account, login switches and profile in mutable fields, and copies them between
 * server protocol responses and a session object. The three copyFrom methods fill the session
 * passed as an argument, not the receiver, from a user-info response, a phone-registration
 * response or a login result. copyToResponse copies the other way, into a user-info response. The
 * login-result and registration copies also raise loginPending, which consumeLoginPending reads
 * once and clears, so a caller can react to a fresh login a single time. Each copy writes its own
 * subset of fields, and any field it doesn't write keeps its previous value.
 */
package com.tormelin.zone.sessionmanage;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.sessionmanage.login.LoginResultEvent;

public class UserSession2 {
    /**
     * Starting value of flag for every new session; UserSessionDao stores flag in its own column
     * and restores it on load, so a loaded session carries whatever value was saved rather than
     * this default.
     */
    public static final int DEFAULT_FLAG = 1;

    private String account;
    private String password;
    /**
     * autoLogin, remember and login are int switches: every copyFrom method sets autoLogin and
     * login to 1, and UserSessionDao.saveSession resets both to 0 on every stored row before
     * writing the current session.
     */
    private int autoLogin;
    private int remember;
    private int login;
    /**
     * Not touched by any copy method here, so it keeps DEFAULT_FLAG or the value loaded from the
     * database.
     */
    private int flag = DEFAULT_FLAG;
    private String nickName;
    private int sex;
    private int money;
    private int giftMoney;
    private String payUrl;
    private String userHeadImg;
    /**
     * Boxed, so it stays null until a response, a database load or setUid fills it.
     */
    private Long uid;
    private int acc;
    private int vipLv;
    private String eMail;
    private String phone;
    private int expLv;
    private String expImg;
    private String city;
    private String country;
    private String province;
    private String birthday;
    private String infoUrl;
    private boolean emailBoundStatus;
    private boolean isAutoAccount;
    /**
     * Public for direct reads, but in this class it is written only through the private
     * setSignedIn from the response copies.
     */
    public boolean isSignedIn = false;
    public int unReadComment = 0;
    /**
     * Raised by copyFromRegResponse and copyFromLoginEvent, cleared by consumeLoginPending;
     * copyFromResponse leaves it as it was.
     */
    public boolean loginPending = false;
    public boolean isVip;
    /**
     * Mirrors the protocol field rechargeOption in both directions, and is stored as the
     * moneyMethod column by UserSessionDao.
     */
    public int moneyMethod = 0;
    public String facebook;
    public String line;
    public String twitter;
    public String google;
    /**
     * Filled only by copyFromResponse, and neither sent back by copyToResponse nor stored by
     * UserSessionDao.
     */
    public String vipDeviceGuid;
    public String introduction;
    public String headFrameUrl; // 头像框
    /**
     * Copied both ways with the user-info response but not stored by UserSessionDao, so a session
     * loaded from the database has it null.
     */
    public String readTimeStrV2;
    public boolean hasSignCard; // 是否有补签卡
    public boolean prefetchDisabled;
    public int loginNum; // 当前账号已绑定的设备数量
    public boolean isNewBatchBuy;

    public int getVipLv() {
        return vipLv;
    }

    public final void setVipLv(int vipLv) {
        this.vipLv = vipLv;
    }

    public final int getAutoLogin() {
        return autoLogin;
    }

    public final void setAutoLogin(int autoLogin) {
        this.autoLogin = autoLogin;
    }

    public final int getRemember() {
        return remember;
    }

    public final void setRemember(int remember) {
        this.remember = remember;
    }

    public final int getLogin() {
        return login;
    }

    public final void setLogin(int login) {
        this.login = login;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getAcc() {
        return acc;
    }

    public final void setAcc(int acc) {
        this.acc = acc;
    }

    public int getGiftMoney() {
        return giftMoney;
    }

    public void setGiftMoney(int giftMoney) {
        this.giftMoney = giftMoney;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getNickName() {
        return nickName;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public int getExpLv() {
        return expLv;
    }

    public void setExpLv(int expLv) {
        this.expLv = expLv;
    }

    public String getExpImg() {
        return expImg;
    }

    public void setExpImg(String expImg) {
        this.expImg = expImg;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public boolean isEmailBoundStatus() {
        return emailBoundStatus;
    }

    public void setEmailBoundStatus(boolean emailBoundStatus) {
        this.emailBoundStatus = emailBoundStatus;
    }

    public boolean isAutoAccount() {
        return isAutoAccount;
    }

    public void setAutoAccount(boolean autoAccount) {
        isAutoAccount = autoAccount;
    }

    /**
     * Private setters; the copy methods call them on the argument session, which Java allows
     * because it is the same class.
     */
    private void setSignedIn(boolean isSignedIn) {
        this.isSignedIn = isSignedIn;
    }

    private void setUnReadComment(int unReadComment) {
        this.unReadComment = unReadComment;
    }

    public void setLoginPending(boolean loginPending) {
        this.loginPending = loginPending;
    }

    /**
     * Read-and-clear: after copyFromLoginEvent the first call returns true and a second call
     * returns false, until setLoginPending(true) or another login or registration copy raises it
     * again.
     */
    public boolean consumeLoginPending() {
        boolean result = loginPending;
        loginPending = false;
        return result;
    }

    public int getMoneyMethod() {
        return moneyMethod;
    }

    public void setMoneyMethod(int moneyMethod) {
        this.moneyMethod = moneyMethod;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Writes into userSession, not this, and returns that same reference; a null session is
     * returned as null with nothing read. When the session is non-null, response must be non-null.
     * Password, remember, flag and loginPending are left unchanged.
     */
    public UserSession2 copyFromResponse(UserSession2 userSession, ProtocolData.GetUserInfoResponse response) {
        if (userSession != null) {
            userSession.setNickName(response.nickName);
            userSession.setGiftMoney(response.giftMoney);
            userSession.setUid(response.userId);
            userSession.setSex(response.sex);
            userSession.setMoney(response.money);
            userSession.setAccount(response.account);
            userSession.setMoney(response.money);
            userSession.setPayUrl(response.payUrl);
            userSession.setUserHeadImg(response.userHeadImg);
            userSession.setAcc(response.acc);
            userSession.setVipLv(response.vipLv);
            userSession.setInfoUrl(response.infoUrl);
            userSession.setEMail(response.eMail);
            userSession.setEmailBoundStatus(response.emailBoundStatus);
            userSession.setAutoAccount(response.isAutoAccount);
            userSession.setUnReadComment(response.unReadComment);
            userSession.setSignedIn(response.signIn);
            userSession.setExpLv(response.expLv);
            userSession.setPhone(response.phone);
            userSession.setExpImg(response.expImg);
            // Marks this copy as the logged-in account; saveSession stores login=1 for it, and
            // that is the row loadLoginSession selects.
            userSession.setAutoLogin(1);
            userSession.setLogin(1);

            userSession.setCity(response.city);
            userSession.setBirthday(response.birthday);
            userSession.setProvince(response.province);
            userSession.setCountry(response.country);

            // rechargeOption lands in moneyMethod; copyToResponse maps it back to the same
            // protocol field.
            userSession.setMoneyMethod(response.rechargeOption);

            userSession.isVip = response.isVip;

            userSession.facebook = response.facebook;
            userSession.introduction = response.introduction;
            userSession.headFrameUrl = response.headFrameUrl;
            userSession.hasSignCard = response.hasSignCard;
            // The protocol's LogonDeviceNum becomes loginNum, the count of devices bound to the
            // account.
            userSession.loginNum = response.LogonDeviceNum;

            userSession.twitter = response.twitter;
            userSession.line = response.line;
            userSession.google = response.google;
            userSession.vipDeviceGuid = response.VipDeviceGuid;
            userSession.readTimeStrV2 = response.readTimeStrV2;
            userSession.isNewBatchBuy = response.isNewBatchBuy;
        }
        return userSession;
    }

    /**
     * Same null rule and return value as copyFromResponse. The email-bound status, the VIP flag,
     * the social links and the other extra profile fields are left as they were. It ends by
     * raising loginPending.
     */
    public UserSession2 copyFromRegResponse(UserSession2 userSession, ProtocolData.RegPhoneAccountResponse response) {
        if (userSession != null) {
            userSession.setNickName(response.nickName);
            userSession.setGiftMoney(response.giftMoney);
            userSession.setUid(response.userId);
            userSession.setSex(response.sex);
            userSession.setMoney(response.money);
            userSession.setAccount(response.account);
            userSession.setPayUrl(response.payUrl);
            userSession.setUserHeadImg(response.userHeadImg);
            userSession.setAcc(response.acc);
            userSession.setVipLv(response.vipLv);
            userSession.setInfoUrl(response.infoUrl);
            userSession.setEMail(response.eMail);
            userSession.setAutoAccount(response.isAutoAccount);
            userSession.setUnReadComment(response.unReadComment);
            userSession.setSignedIn(response.signIn);
            userSession.setExpLv(response.expLv);
            userSession.setPhone(response.phone);
            userSession.setExpImg(response.expImg);
            userSession.setAutoLogin(1);
            userSession.setLogin(1);

            userSession.setCity(response.city);
            userSession.setBirthday(response.birthday);
            userSession.setProvince(response.province);
            userSession.setCountry(response.country);
            userSession.setLoginPending(true);
        }
        return userSession;
    }

    /**
     * The guard checks event, not userSession: a null event returns the session unchanged. With a
     * non-null event, both userSession and event.response must be non-null. infoUrl,
     * emailBoundStatus and the social links other than none are left as they were, and
     * loginPending is raised.
     */
    public UserSession2 copyFromLoginEvent(UserSession2 userSession, LoginResultEvent event) {
        if (event != null) {
            userSession.setNickName(event.response.nickName);
            userSession.setGiftMoney(event.response.giftMoney);
            userSession.setUid(event.response.userId);
            userSession.setSex(event.response.sex);
            userSession.setMoney(event.response.money);
            userSession.setAccount(event.response.account);
            userSession.setPayUrl(event.response.payUrl);
            userSession.setUserHeadImg(event.response.userHeadImg);
            userSession.setAcc(event.response.acc);
            userSession.setVipLv(event.response.vipLv);
            userSession.setEMail(event.response.eMail);
            userSession.setAutoAccount(event.response.isAutoAccount);
            userSession.setUnReadComment(event.response.unReadComment);
            userSession.setSignedIn(event.response.signIn);
            userSession.setExpLv(event.response.expLv);
            userSession.setPhone(event.response.phone);
            userSession.setExpImg(event.response.expImg);
            userSession.setAutoLogin(1);
            userSession.setLogin(1);
            userSession.setCity(event.response.city);
            userSession.setBirthday(event.response.birthday);
            userSession.setProvince(event.response.province);
            userSession.setCountry(event.response.country);
            userSession.isVip = event.response.isVip;
            userSession.introduction = event.response.introduction;
            userSession.headFrameUrl = event.response.headFrameUrl;
            // Raised last, after every field is written, so a consumer that sees it finds the
            // session already filled.
            userSession.setLoginPending(true);
        }
        return userSession;
    }

    /**
     * Fills the given response from userSession and returns that response; a null session returns
     * the response untouched. With a non-null session the response must be non-null. Password, the
     * login switches, unread count, signed-in state and social links are not written.
     */
    public ProtocolData.GetUserInfoResponse copyToResponse(ProtocolData.GetUserInfoResponse response, UserSession2 userSession) {
        if (userSession != null) {
            response.account = userSession.account;
            response.giftMoney = userSession.getGiftMoney();
            response.money = userSession.getMoney();
            response.nickName = userSession.getNickName();
            response.payUrl = userSession.getPayUrl();
            response.sex = userSession.getSex();
            response.userHeadImg = userSession.getUserHeadImg();
            response.userId = userSession.getUid();
            response.acc = userSession.getAcc();
            response.vipLv = userSession.getVipLv();
            response.infoUrl = userSession.getInfoUrl();
            response.eMail = userSession.getEMail();
            response.emailBoundStatus = userSession.isEmailBoundStatus();
            response.isAutoAccount = userSession.isAutoAccount();

            response.expLv = userSession.getExpLv();
            response.phone = userSession.getPhone();
            response.expImg = userSession.getExpImg();

            response.city = userSession.getCity();
            response.birthday = userSession.getBirthday();
            response.province = userSession.getProvince();
            response.country = userSession.getCountry();
            // moneyMethod goes back out as rechargeOption, the inverse of copyFromResponse.
            response.rechargeOption = userSession.getMoneyMethod();

            response.isVip = userSession.isVip;
            response.introduction = userSession.introduction;
            response.readTimeStrV2 = userSession.readTimeStrV2;
            response.isNewBatchBuy = userSession.isNewBatchBuy;
        }
        return response;
    }
}
