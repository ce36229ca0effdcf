/*
 * Keeps the user info taken from the profile response in memory, plus a comment page counter that
 * only moves forward.
 */
package com.tormelin.mvp.personal;

import com.tormelin.netprotocol.ProtocolData;

public class PersonalModelImpl implements PersonalContract.PersonalModel {

    public ProtocolData.UserInfo userInfo;
    private int pageIndex = 1;


    @Override
    public void setUserInfo(ProtocolData.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public ProtocolData.UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public int nextPageIndex() {
        // Pre-increment from 1, so the first call returns 2 and the counter is never reset.
        return ++pageIndex;
    }

    @Override
    public void saveUserInfo(String nickstr, int sex, String introduction) {
        // Requires setUserInfo to have been called with a non-null value first.
        userInfo.nick = nickstr;
        userInfo.sex = sex;
        userInfo.introduction = introduction;
    }
}
