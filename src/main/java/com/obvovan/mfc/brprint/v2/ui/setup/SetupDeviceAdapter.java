/*
 * Shows the devices found by SetupDeviceSearchUtil.searchDevices for a country as a RecyclerView
 * list and reports a tapped row to the listener given at construction. updateDevices replaces the
 * whole list and refreshes the view. When the search finds nothing, a single UNVAILABLE
 * placeholder row carrying a message string is shown instead.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

import java.util.ArrayList;

public class SetupDeviceAdapter extends RecyclerView.Adapter<SetupDeviceAdapter.DeviceViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until the first updateDevices call; after that it is
     * whatever list searchDevices returned.
     */
    private ArrayList<SetupDeviceSearchUtil.DeviceEntry> devices = new ArrayList<>();
    private Context context;
    private OnDeviceClickListener listener;

    public interface OnDeviceClickListener {
        void onDeviceSelected(SetupDeviceSearchUtil.DeviceEntry device);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        DeviceViewHolder(View itemView) {
            super(itemView);
            // May be null if the inflated layout lacks this id, which is why onBindViewHolder
            // checks it before setting text.
            this.label = (TextView) itemView.findViewById(R.id.setup_device_list_item_label);
        }
    }

    SetupDeviceAdapter(Context context, OnDeviceClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflator = LayoutInflater.from(this.context);
        View view = inflator.inflate(R.layout.v2_setup_device_list_item_layout, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        // Mobile Connect devices get the localized type name appended with no space, for example
        // "Name" plus "(type)" giving "Name(type)"; every other type shows the bare device name.
        final SetupDeviceSearchUtil.DeviceEntry deviceInfo = this.devices.get(position);
        String mcWithPrintService = this.context.getResources().getString(R.string.setup_device_type_mobile_connect);
        if (holder.label != null) {
            if (deviceInfo.deviceType == SetupDeviceSearchUtil.SetupDeviceType.MOBILE_CONNECT) {
                holder.label.setText(deviceInfo.deviceName + "(" + mcWithPrintService + ")");
            } else {
                holder.label.setText(deviceInfo.deviceName);
            }
        }
        // Placeholder rows get no click listener, also on a recycled holder, and cannot be
        // selected.
        if (SetupDeviceSearchUtil.SetupDeviceType.UNVAILABLE != deviceInfo.deviceType) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SetupDeviceAdapter.this.listener != null) {
                        // The position is read when the click happens, not captured at bind time,
                        // so the entry matches where the holder sits now if rows moved after
                        // binding.
                        SetupDeviceAdapter.this.listener.onDeviceSelected(SetupDeviceAdapter.this.devices.get(holder.getAdapterPosition()));
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    public void updateDevices(String country) {
        // Replaces the list reference rather than merging into it; the placeholder is added to the
        // list the search returned.
        this.devices = SetupDeviceSearchUtil.searchDevices(country);
        if (this.devices.size() == 0) {
            this.devices.add(new SetupDeviceSearchUtil.DeviceEntry(SetupDeviceSearchUtil.SetupDeviceType.UNVAILABLE, this.context.getResources().getString(R.string.MESSAGE112)));
        }
        // A full data-set refresh is needed because the list may change size and content
        // completely.
        notifyDataSetChanged();
    }
}
