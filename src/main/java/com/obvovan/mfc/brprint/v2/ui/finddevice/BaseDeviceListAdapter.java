/*
 * Holds the state shared by device-list adapters: a copied list of discovered connector
 * descriptors, a copied status map, the connected connector's model, identifier and hardware
 * address, and an optional whitelist of model names. Subclasses supply the row views. This base
 * answers count, item and id from the device list, and isEnabled decides for each row whether that
 * device may be picked. The setters copy their input while holding the caller's lock, so a caller
 * must notify the adapter after setDevices, while setSupportedModels notifies itself.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseDeviceListAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<ConnectorDescriptor> devices = new ArrayList<>();
    public HashMap<String, Boolean> statusMap = new HashMap<>();
    public IConnector connector;
    /**
     * These three keep the placeholder until setConnector gets a non-null connector; a null
     * connector leaves the earlier values in place.
     */
    public String macAddress = "UnknownDevice";
    public String connectorId = "UnknownDevice";
    public String modelName = "UnknownDevice";

    /**
     * An empty array means there is no whitelist, so isEnabled returns true for every row.
     */
    private String[] supportedModels = new String[0];

    public BaseDeviceListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setStatusMap(HashMap<String, Boolean> statusMap) {
        this.statusMap.clear();
        if (statusMap != null) {
            // The copy is made while holding the caller's map lock, so a writer that synchronizes
            // on the same map cannot change it mid-copy; afterwards the adapter works on its own
            // map.
            synchronized (statusMap) {
                this.statusMap.putAll(statusMap);
            }
        }
    }

    public void setDevices(List<ConnectorDescriptor> devices) {
        this.devices.clear();
        if (devices != null) {
            synchronized (devices) {
                this.devices.addAll(devices);
            }
        }
    }

    public void setConnector(IConnector connector) {
        this.connector = connector;
        if (this.connector != null) {
            // A fixed brand prefix is stripped from the model name, so it compares with the bare
            // names the whitelist uses.
            modelName = this.connector.getDevice().modelName.replace("Brother ", "");
            connectorId = this.connector.getConnectorIdentifier().toString();
            macAddress = this.connector.getDevice().macaddress;
        }
    }

    public void setSupportedModels(String[] supportedModels) {
        if (supportedModels != null) {
            // The array is cloned, so later edits to the caller's array cannot change which rows
            // are enabled.
            this.supportedModels = supportedModels.clone();
        } else {
            this.supportedModels = new String[0];
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int position) {
        return devices.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The field is read into a local, so the check and the loop see one array even if
        // setSupportedModels replaces it meanwhile.
        String[] supportedModels = this.supportedModels;
        if (supportedModels != null && supportedModels.length != 0) {
            ConnectorDescriptor device = devices.get(position);
            if (device != null && device.getModelName() != null &&
                    !device.getModelName().isEmpty()) {
                // For example, with whitelist {"PJ-763"}, a device whose name is the prefix
                // followed by PJ-763 becomes "PJ-763" and is enabled; the match is exact and
                // case-sensitive.
                String deviceName = device.getModelName().replace("Brother ", "");
                for (String name : supportedModels) {
                    if (deviceName.equals(name)) {
                        return true;
                    }
                }
                return false;
            }
            // While a whitelist is set, a device with a null or empty model name is disabled.
            return false;
        }
        return true;
    }

}
