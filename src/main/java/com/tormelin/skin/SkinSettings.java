/*
 * Carries one field, the numeric id of the skin.
 */
package com.tormelin.skin;

/**
 * 服务端下发的皮肤信息（ActionID 40035）。
 */
public class SkinSettings {

    public int skinId;
}
