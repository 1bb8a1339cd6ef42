/*
 * Fills list rows for Wi-Fi Direct peers, reusing row views through a ViewHolder stored in each
 * view's tag. getView shows each peer's model name, its Wi-Fi Direct name or a status line, and a
 * fixed printer icon. It sets check and lock marks from mCurrentMac, mCurrentName and
 * mDeviceLockedInfo inherited from DeviceAdapter.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.sdk.common.ConnectorDescriptor;

import java.util.HashMap;

public class WifiDirectAdapter extends DeviceAdapter {

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView device_image;
        TextView device_name;
        TextView device_ip;
        ImageView check_image;
        ImageView device_locked;
        LinearLayout layout_device;
        TextView device_overlay;
    }

    public HashMap<String, String> mImageUrlMap = new HashMap<>();

    public WifiDirectAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConnectorDescriptor deviceInfo = mResults.get(position);
        ViewHolder holder;
        View view;
        String macAddress;
        String deviceName;
        // A new row is inflated and its holder stored in the view tag; a recycled row gets its
        // holder back from that tag.
        if (convertView == null) {

            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.v2_finddevice_device_item, parent, false);
            holder.device_image = (ImageView) view.findViewById(R.id.device_image);
            holder.device_name = (TextView) view.findViewById(R.id.device_name);
            holder.device_ip = (TextView) view.findViewById(R.id.device_ip);
            holder.check_image = (ImageView) view.findViewById(R.id.device_check);
            holder.device_locked = (ImageView) view.findViewById(R.id.id_print_select_locked);
            holder.layout_device = (LinearLayout) view.findViewById(R.id.layout_print_select_icon);
            holder.device_overlay = (TextView) view.findViewById(R.id.device_overlay);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // macAddress holds the descriptor's model name; null becomes an empty string and the brand
        // prefix is stripped before display.
        macAddress = deviceInfo.getModelName();
        String identifier = deviceInfo.getDescriptorIdentifier();

        boolean available = isEnabled(position);

        // Every item in mResults must be a WifiDirectFragment.WiFiDirectConnectorDescriptor, or
        // this cast throws ClassCastException.
        deviceName = ((WifiDirectFragment.WiFiDirectConnectorDescriptor) deviceInfo).getWifiDirectDeviceName();
        String currentMac = mCurrentMac;
        if (macAddress == null) {
            macAddress = "";
        }

        macAddress = macAddress.replace("Brother ", "");
        // All peers share the general printer icon; no icon is fetched from the device.
        holder.device_image.setImageResource(R.drawable.ic_general_printer);
        holder.device_name.setText(macAddress);
        holder.device_ip.setVisibility(View.VISIBLE);
        // A firmware version of 1 or more shows the another-app note; otherwise unavailable peers
        // show the unavailable text and available ones their Wi-Fi Direct name.
        Integer iVer = deviceInfo.getIntegerValue(ConnectorDescriptor.DeviceQueryKey.ShenLongFirmVersion);
        if (iVer != null && iVer >= 1) {
            holder.device_ip.setText(R.string.mc_another_app);
        } else {
            holder.device_ip.setText(!available ? mContext.getText(R.string.plugin_find_device_unavailable) : deviceName);
        }

        // Unavailable rows get a visible overlay.
        holder.device_overlay.setVisibility(available ? View.GONE : View.VISIBLE);

        // A row is checked only when its identifier equals mCurrentMac and the model names match
        // with " series" removed; mCurrentName must be non-null.
        String modelName = macAddress.replace(" series", "");
        String currentName = mCurrentName.replace(" series", "");

        if (identifier.equals(currentMac) && modelName.equals(currentName)) {
            holder.check_image.setImageResource(R.drawable.printerselect_select_check);
        } else {
            holder.check_image.setImageDrawable(null);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.layout_device
                .getLayoutParams();
        // A null lock entry counts as unlocked; locked rows show the lock icon and take the
        // check-plus-lock right margin, others the check-only margin.
        if (mDeviceLockedInfo.get(identifier) == null ? false : mDeviceLockedInfo.get(identifier)) {
            holder.device_locked.setVisibility(View.VISIBLE);
            lp.rightMargin = (int) mContext.getResources().getDimension(R.dimen
                    .finddevice_item_check_marginRight);
        } else {
            holder.device_locked.setVisibility(View.GONE);
            lp.rightMargin = (int) mContext.getResources().getDimension(R.dimen
                    .finddevice_item_check_only_marginRight);
        }
        holder.layout_device.setLayoutParams(lp);
        return view;
    }
}
