/*
 * Base list adapter for discovered connector descriptors, with getView left to subclasses. It
 * keeps its own copy of the results and a lock-state map keyed by string. It also holds the
 * current device's name, identifier and MAC, and a whitelist of model names. getCount, getItem and
 * getItemId read the copied list, while isEnabled disables rows whose model is missing from a
 * non-empty whitelist.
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

public abstract class DeviceAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    public Context mContext;
    public List<ConnectorDescriptor> mResults = new ArrayList<ConnectorDescriptor>();
    /**
     * Filled by setDeviceLockedInfo as a copy of the caller's map; nothing in this class reads it.
     */
    public HashMap<String, Boolean> mDeviceLockedInfo = new HashMap<String, Boolean>();
    public IConnector mCurrentConnector;
    /**
     * The three current-device strings keep this placeholder until setmCurrentConnector receives a
     * non-null connector.
     */
    public String mCurrentMac = "UnknownDevice";
    public String mCurrentIdentifier = "UnknownDevice";
    public String mCurrentName = "UnknownDevice";
    private String[] mDeviceWhiteList = new String[0];

    public DeviceAdapter(Context context) {
        this.mContext = context;
        this.mInflater = ((LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public LayoutInflater getMInflater() {
        return mInflater;
    }

    public String getMCurrentMac() {
        return mCurrentMac;
    }

    /**
     * Null is rejected here, so setters never make the current-device strings null.
     */
    public void setMCurrentMac(String mCurrentMac) {
        if (mCurrentMac == null) {
            throw new NullPointerException("mCurrentMac");
        }
        this.mCurrentMac = mCurrentMac;
    }

    public String getMCurrentIdentifier() {
        return mCurrentIdentifier;
    }

    public void setMCurrentIdentifier(String mCurrentIdentifier) {
        if (mCurrentIdentifier == null) {
            throw new NullPointerException("mCurrentIdentifier");
        }
        this.mCurrentIdentifier = mCurrentIdentifier;
    }

    public String getMCurrentName() {
        return mCurrentName;
    }

    public void setMCurrentName(String mCurrentName) {
        if (mCurrentName == null) {
            throw new NullPointerException("mCurrentName");
        }
        this.mCurrentName = mCurrentName;
    }


    /**
     * Copies the list, so later changes to the caller's list show only after the next call; the
     * copy locks on the caller's list, and null just empties the results.
     */
    public void setResults(List<ConnectorDescriptor> results) {
        this.mResults.clear();
        if (results != null) {
            synchronized (results) {
                this.mResults.addAll(results);
            }
        }
    }

    public void setmDeviceWhiteList(String[] whiteList) {
        if (whiteList != null) {
            // Clones the array so later changes to the caller's array do not alter filtering, then
            // redraws the rows.
            mDeviceWhiteList = whiteList.clone();
        } else {
            mDeviceWhiteList = new String[0];
        }
        notifyDataSetChanged();
    }

    public void setDeviceLockedInfo(HashMap<String, Boolean> devicesLockedInfo) {
        mDeviceLockedInfo.clear();
        if (devicesLockedInfo != null) {
            synchronized (devicesLockedInfo) {
                mDeviceLockedInfo.putAll(devicesLockedInfo);
            }
        }
    }

    public void setmCurrentConnector(IConnector _connector) {
        this.mCurrentConnector = _connector;
        if (mCurrentConnector != null) {
            // Strips a vendor prefix and its trailing space from the connector's model name.
            mCurrentName = mCurrentConnector.getDevice().modelName.replace("Brother ","");
            mCurrentIdentifier = mCurrentConnector.getConnectorIdentifier().toString();
            mCurrentMac = mCurrentConnector.getDevice().macaddress;
        }
    }

    @Override
    public int getCount() {
        return this.mResults.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // With no whitelist, every row can be tapped.
        if (mDeviceWhiteList == null || mDeviceWhiteList.length == 0) {
            return true;
        }

        boolean enabled = false;

        // For example, with a whitelist of {"M"}, a model name of the vendor prefix plus "M"
        // reduces to "M" and is enabled, while a null or empty model name stays disabled.
        ConnectorDescriptor ncd = this.mResults.get(position);
        if (ncd != null
                && ncd.getModelName() != null
                && !ncd.getModelName().isEmpty()) {

            //remove "Brother" from model name
            String retainedModelName = ncd.getModelName().replace("Brother ", "");
            for (String name : this.mDeviceWhiteList) {
                if (retainedModelName.equals(name)) {
                    enabled = true;
                    break;
                }
            }
        }
        return enabled;
    }

    @Override
    public Object getItem(int position) {
        return this.mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids change whenever setResults reorders the list.
        return position;
    }

}
