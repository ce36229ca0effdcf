package com.tormelin.advertise.admob;

/**
 * The AdMob application id of this app, read from the manifest when AdMob is set up; every ad
 * event reports it.
 */
public class ChangXiangView {
    public static String appId;
}
