package com.tormelin.advertise.facebook;

/**
 * The Facebook application id of this app, read from the manifest when Audience Network is set
 * up; every ad event reports it.
 */
public class FacebookConstants {
    public static String appId;
}
