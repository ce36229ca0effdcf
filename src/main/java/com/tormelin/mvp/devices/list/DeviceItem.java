/*
 * Row model for the flat device list. A row is either a header, with title set and device null, or
 * a device row, with device set and title empty. buildItems lays the rows out as the active
 * header, the unblocked devices, then the recognized header and the blocked devices. For example,
 * server order A (unblocked), B (blocked), C (unblocked) gives [active header, A, C, recognized
 * header, B].
 */
package com.tormelin.mvp.devices.list;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;

import java.util.ArrayList;

public class DeviceItem {
    /**
     * Header texts are read from resources once, when the class loads.
     */
    public static String activeTitle = ResourceUtil.getString(R.string.active_devices);
    public ProtocolData.Response_6011_Item device;
    public String title = "";

    public static String recognizedTitle = ResourceUtil.getString(R.string.recognized_devices);

    /**
     * DeviceListAdapter treats any row with a non-empty title as a header.
     */
    public DeviceItem(String title) {
        this.title = title;
    }

    public DeviceItem(ProtocolData.Response_6011_Item device) {
        this.device = device;
    }

    public static ArrayList<DeviceItem> buildItems(ArrayList<ProtocolData.Response_6011_Item> items) {
        ArrayList<DeviceItem> array = new ArrayList<DeviceItem>();
        // The active header is always present, even when no device is active.
        array.add(new DeviceItem(activeTitle));

        for (ProtocolData.Response_6011_Item item : items) {
            if (!item.isBlock) {
                array.add(new DeviceItem(item));
            }
        }
        // state changes from 1 to 2 after the first blocked device, so the recognized header is
        // added at most once.
        int state = 1;

        for (ProtocolData.Response_6011_Item item : items) {
            if (item.isBlock) {
                if (state == 1) {
                    array.add(new DeviceItem(recognizedTitle));
                    state = 2;
                }
                array.add(new DeviceItem(item));
            }

        }
        return array;

    }

}
