/*
 * Adapter for the flat device list built by DeviceItem.buildItems, with header rows as view type 0
 * and device rows as type 1, told apart by an empty title. currentGuid comes from the server's
 * response. Block and logout buttons are shown only when it matches this install, and they are
 * never shown on the current device's own row. updateBlockItem moves a row between the active and
 * recognized sections and adds or drops the recognized header as needed. Rows are found by
 * instance, since DeviceItem defines no equals.
 */
package com.tormelin.mvp.devices.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.SelectableDataAdapter;

public class DeviceListAdapter extends SelectableDataAdapter<DeviceItem> {
    private String currentGuid;
    private View.OnClickListener clickListener;

    public DeviceListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts, which match the 0 and 1 values from getItemViewType.
        return 2;
    }

    /**
     * True only when currentGuid is non-empty and equals ApplicationInit.sessionId or
     * AppUtils.getAutoUUID(). When it is false, bind hides both buttons on every row.
     */
    public boolean isCurrentDeviceKnown() {
        boolean state = !TextUtils.isEmpty(currentGuid);
        if (state) {
            return ApplicationInit.sessionId.equals(currentGuid) || AppUtils.getAutoUUID()
                    .equals(currentGuid);
        } else {
            return state;
        }
    }

    /**
     * 通过item的屏蔽和解屏，更新item所在分组的位置，将item移至或者移出屏蔽分组
     */
    public void updateBlockItem(boolean onBlocked, DeviceItem item) {
        // The item has just been blocked. If the last remaining row is a blocked device, the
        // recognized section already exists and the item is appended to it. Otherwise the header
        // is added first. For example, [Active, A, B] with B blocked becomes [Active, A,
        // Recognized, B].
        if (onBlocked) {
            getData().remove(item);
            ProtocolData.Response_6011_Item data = getData()
                    .get(getData().size() - 1).device;
            if (data != null && data.isBlock) {
                getData().add(item);
            } else {
                getData().add(new DeviceItem(DeviceItem.recognizedTitle));
                getData().add(item);
            }
        } else {
            // The item has just been unblocked. If the last row is now a header, it is the
            // recognized header left with no devices, so it is dropped and the item is appended to
            // the end of the active section. For example, [Active, A, Recognized, B] with B
            // unblocked becomes [Active, A, B].
            getData().remove(item);
            DeviceItem deviceItem = getData().get(getData().size() - 1);
            if (deviceItem.device == null) {
                getData().remove(deviceItem);
                getData().add(item);
            } else {
                // Otherwise the item is inserted just before the recognized header, at the end of
                // the active section. For example, [Active, Recognized, B, C] with B unblocked
                // becomes [Active, B, Recognized, C].
                int index;
                for (index = 0; index < getData()
                        .size() - 1; index++) {
                    if (getData().get(index).title.equals(DeviceItem.recognizedTitle)) {
                        break;
                    }
                }
                getData().add(index, item);
            }
        }
        notifyDataSetChanged();
    }

    public void removeItem2(DeviceItem item) {
        // Only the device row is removed, and the section headers stay.
        getData().remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        DeviceItem item = getData().get(position);
        // Device rows are built with an empty title, so they get type 1, and headers get type 0.
        return TextUtils.isEmpty(item.title) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                ListGroupViewHolder holder;
                // Reusing a convertView is safe because view types keep headers and device rows
                // apart, so the tag is always the matching holder type.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.device_list_group, null);
                    holder = new ListGroupViewHolder();
                    holder.titleView = (TextView) convertView
                            .findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ListGroupViewHolder) convertView.getTag();
                }
                holder.setTitle(getItem(position).title);
                break;

            case 1:
                ItemViewHolder itemViewHolder;
                if (convertView != null) {
                    itemViewHolder = (ItemViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.device_list_child, null);
                    itemViewHolder = new ItemViewHolder(convertView);
                    convertView.setTag(itemViewHolder);
                }
                itemViewHolder.bind(getItem(position));
                break;
            default:
                break;
        }

        return convertView;
    }

    public boolean isCurrentDevice(String deviceGuid) {
        // currentGuid must not be null here. bind calls this only after isCurrentDeviceKnown has
        // passed.
        return currentGuid.equals(deviceGuid);
    }

    /**
     * Set this before any rows are created. ItemViewHolder copies it in its constructor, so rows
     * inflated earlier keep no listener.
     */
    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    public void setCurrentGuid(String data) {
        currentGuid = data;
    }

    class ListGroupViewHolder {
        TextView titleView;

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    class ItemViewHolder {
        private TextView nameView;
        private TextView blockView;
        private TextView logoutView;
        private TextView timeView;

        public ItemViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name);
            timeView = (TextView) view.findViewById(R.id.time);
            blockView = (TextView) view.findViewById(R.id.block);
            logoutView = (TextView) view.findViewById(R.id.logout);
            if (clickListener != null) {
                blockView.setOnClickListener(clickListener);
                logoutView.setOnClickListener(clickListener);
            }
        }

        /**
         * An empty name falls back to a label chosen by mt: 1 gives "iPhone Device", 4 gives
         * "Android Device", and any other value gives "UnKnow Device".
         */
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

        public void bind(DeviceItem item) {
            if (item != null) {
                ProtocolData.Response_6011_Item data = item.device;
                if (data != null) {
                    blockView.setText(data.isBlock ? context.getString(R.string.un_block)
                            : context.getString(R.string.to_block));
                    nameView.setText(buildDeviceName(data.deviceName, data.mt));
                    timeView.setText(
                            AppUtils.formatRelativeDate(data.lastLoginTime));
                    // DeviceActivity's click listener reads these tags to find the row's
                    // DeviceItem.
                    blockView.setTag(item);
                    logoutView.setTag(item);
                    // The current device cannot block itself or log itself out. A blocked device
                    // also has no logout button.
                    if (isCurrentDeviceKnown()) {
                        blockView.setVisibility(
                                isCurrentDevice(data.deviceGuid) ? View.GONE : View.VISIBLE);
                        logoutView.setVisibility(
                                data.isBlock || isCurrentDevice(data.deviceGuid) ? View.GONE
                                        : View.VISIBLE);
                    } else {
                        blockView.setVisibility(View.GONE);
                        logoutView.setVisibility(View.GONE);
                    }
                }
            }
        }


    }
}
