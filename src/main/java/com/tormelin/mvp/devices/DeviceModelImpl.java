/*
 * Empty model, because the presenter talks to the network directly.
 */
package com.tormelin.mvp.devices;

public class DeviceModelImpl implements DeviceContract.DeviceModel {

}
