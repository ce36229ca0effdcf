/*
 * Splits the server's device list into two groups for ExpandableDeviceAdapter: devices that are
 * not blocked go in group 0, and blocked ones go in group 1, each in server order. groupTitles
 * always has an entry for group 0. Group 1's title depends on group 1's size, so the title list
 * has one or two entries, while children always has two lists.
 */
package com.tormelin.mvp.devices.list;

import com.tormelin.netprotocol.ProtocolData.Response_6011_Item;

import java.util.ArrayList;

@Deprecated
public class DeviceGroups {

    /**
     * Read by ExpandableDeviceAdapter.isCurrentDevice. partitionDevices leaves it at its default.
     */
    public String selectedGuid = "";
    public ArrayList<ArrayList<Response_6011_Item>> children = new ArrayList<ArrayList<Response_6011_Item>>();
    public ArrayList<String> groupTitles = new ArrayList<String>();

    /**
     * A null list gives two empty groups and a single title.
     */
    public static DeviceGroups partitionDevices(ArrayList<Response_6011_Item> items) {
        DeviceGroups groups = new DeviceGroups();
        ArrayList<ArrayList<Response_6011_Item>> listChildren = new ArrayList<ArrayList<Response_6011_Item>>();
        ArrayList<String> titles = new ArrayList<String>();
        groups.children = listChildren;
        groups.groupTitles = titles;

        ArrayList<Response_6011_Item> activePart = new ArrayList<Response_6011_Item>();
        ArrayList<Response_6011_Item> blockPart = new ArrayList<Response_6011_Item>();

        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                Response_6011_Item item = items.get(i);
                if (item.isBlock) {
                    blockPart.add(item);
                } else {
                    activePart.add(item);
                }
            }
        }

        listChildren.add(activePart);
        // Group 0 gets an empty title.
        titles.add("");
        listChildren.add(blockPart);
        // Group 1's title is there only while it holds a device, as ExpandableDeviceAdapter keeps it.
        if (blockPart.size() > 0) {
            titles.add("Recognized devices");
        }

        return groups;
    }

}
