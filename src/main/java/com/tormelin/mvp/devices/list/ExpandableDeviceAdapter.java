/*
 * Older two-group view of the device list, built on ExpandableListView and fed by DeviceGroups.
 * The group count comes from groupTitles and the rows from children, so removing group 1's title
 * hides that group while its list still exists. updateDeviceGroup moves a device between group 0
 * (active) and group 1 (blocked) and tells the DeviceChangeListener afterward. The current device
 * is the one whose guid equals data.selectedGuid, and its row hides both buttons.
 */
package com.tormelin.mvp.devices.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData.Response_6011_Item;

import java.util.ArrayList;

@Deprecated
public class ExpandableDeviceAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The starting DeviceGroups has no titles, so no groups show until setData.
     */
    private DeviceGroups data = new DeviceGroups();
    private DeviceChangeListener listener;
    private View.OnClickListener clickListener;

    public ExpandableDeviceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Response_6011_Item getChild(int groupPosition, int childPosition) {
        return data.children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * isBlock is the item's new state. For example, blocking a device when there is no group 1
     * adds an empty group 1 and its title, then moves the item from group 0 to group 1.
     */
    public void updateDeviceGroup(boolean isBlock, Response_6011_Item item) {
        if (isBlock) {
            // Group 1 is created the first time a device is blocked, and its title whenever it is
            // missing.
            if (data.children.size() < 2) {
                data.children.add(new ArrayList<Response_6011_Item>());
            }
            if (data.groupTitles.size() < 2) {
                data.groupTitles.add("Recognized devices");
            }
            data.children.get(1).add(item);
            data.children.get(0).remove(item);
        } else {
            // Unblocking expects group 1 to exist, which holds after partitionDevices or an
            // earlier block.
            data.children.get(0).add(item);
            data.children.get(1).remove(item);
            // When group 1 becomes empty, its title is removed by matching the same string added
            // here and in partitionDevices, so getGroupCount drops to 1.
            if (data.children.get(1).size() < 1) {
                data.groupTitles.remove("Recognized devices");
            }
        }
        notifyDataSetChanged();
        // The listener runs after every move, once the adapter has been notified.
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public void removeDevice(Response_6011_Item item) {
        // The group is chosen from item.isBlock, so the flag must match the group that holds the
        // item.
        int index = item.isBlock ? 1 : 0;
        data.children.get(index).remove(item);
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView != null) {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.device_list_child, null);
            childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        }
        childViewHolder.bind(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = data.children.get(groupPosition).size();
        Logger.d("================================size=" + size);
        return size;
    }

    @Override
    public String getGroup(int groupPosition) {
        return data.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The count follows titles, not children, which is how an empty group 1 is hidden.
        int size = data.groupTitles.size();
        Logger.d("================================Groupsize=" + size);
        return size;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.device_list_group, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.title);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.setTitle(getGroup(groupPosition));
        convertView.setClickable(true);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces all groups at once and redraws.
     */
    public void setData(DeviceGroups data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setChangeListener(DeviceChangeListener listener) {
        this.listener = listener;
    }

    class ChildViewHolder {
        private TextView nameView;
        private TextView blockView;
        private TextView logoutView;
        private TextView timeView;

        public ChildViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name);
            timeView = (TextView) view.findViewById(R.id.time);
            blockView = (TextView) view.findViewById(R.id.block);
            logoutView = (TextView) view.findViewById(R.id.logout);
            // clickListener is copied here, so it must be set before the rows are inflated.
            if (clickListener != null) {
                blockView.setOnClickListener(clickListener);
                logoutView.setOnClickListener(clickListener);
            }
        }

        private CharSequence buildDeviceName(String deviceName, int deviceType) {
            if (TextUtils.isEmpty(deviceName)) {
                StringBuilder sb = new StringBuilder();
                switch (deviceType) {
                    case 1:
                        sb.append("iPhone ");
                        break;
                    case 4:
                        sb.append("Android ");
                        break;
                    default:
                        sb.append("UnKnow ");
                        break;
                }
                sb.append("Device");
                deviceName = sb.toString();
            }

            return deviceName;
        }

        public void bind(Response_6011_Item item) {
            // The current device loses both buttons, and a blocked device loses logout.
            logoutView.setVisibility(item.isBlock || isCurrentDevice(item.deviceGuid) ? View.GONE
                    : View.VISIBLE);
            blockView.setVisibility(isCurrentDevice(item.deviceGuid) ? View.GONE
                    : View.VISIBLE);
            // Here the text is set from a resource id, while DeviceListAdapter uses resolved
            // strings.
            blockView.setText(item.isBlock ? R.string.un_block
                    : R.string.to_block);
            nameView.setText(buildDeviceName(item.deviceName, item.mt));
            timeView.setText(AppUtils.formatRelativeDate(item.lastLoginTime));
            // Tags here are the raw Response_6011_Item, so a listener for this adapter must cast
            // to that type, not to DeviceItem.
            blockView.setTag(item);
            logoutView.setTag(item);
        }

    }

    class GroupViewHolder {
        TextView titleView;

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Lets the owner react after a device moves between groups.
     */
    public interface DeviceChangeListener {
        public void onDataChanged();
    }

    public boolean isCurrentDevice(String deviceGuid) {
        // Compares the guid with data.selectedGuid, which is a field of the current DeviceGroups
        // and is replaced by setData.
        return data.selectedGuid.equals(deviceGuid);
    }

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }
}
