/*
 * Fills list rows for devices found on the network, reusing row views through a ViewHolder kept in
 * each view's tag. For each position, getView reads the descriptor from mResults and shows its
 * model name and location. It loads an icon from the device over HTTP, with a second URL as
 * fallback. It marks the row checked or locked using mCurrentIdentifier, mCurrentName and
 * mDeviceLockedInfo from DeviceAdapter. Each icon URL it starts loading is also recorded in
 * mImageUrlMap under the row's location.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.sdk.common.ConnectorDescriptor;
import brother.discovery.PjSeriesConnectorDescriptor;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

public class WifiAdapter extends DeviceAdapter {
    /**
     * Shared singleton loader; getView initialises it on first use if it is not already set up.
     */
    private IconImageLoader mImageLoader = IconImageLoader.getInstance();

    /**
     * Icon URLs are these templates filled with the device identifier as host and one of the icon
     * file names below.
     */
    private static final String PRINTER_ICON_URL_FORMAT = "http://%s/ipp/%s";
    private static final String DEVICE_ICON_URL_FORMAT = "http://%s/icons/%s";
    private static final String PRINTER_ICON128_NAME = "printer-icons-128.png";
    private static final String DEVICE_ICON128_NAME = "device-icons-128.png";
    private static final String ICON_GENERAL_URL_FORMAT = "drawable://%d";

    /**
     * Maps location text to the icon URL last requested for it; rows with the same location
     * overwrite each other's entry.
     */
    public HashMap<String, String> mImageUrlMap = new HashMap<>();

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

    public WifiAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConnectorDescriptor deviceInfo = mResults.get(position);
        View view;
        ViewHolder holder;

        String deviceModel;
        String location;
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
        deviceModel = deviceInfo.getModelName();

        String identifier = deviceInfo.getDescriptorIdentifier();
        boolean available = isEnabled(position);

        // PjSeries descriptors read Location as a plain string, others as a multi-byte string. A
        // null or empty result falls back to the identifier, and location takes that same text.
        if (deviceInfo instanceof PjSeriesConnectorDescriptor) {
            PjSeriesConnectorDescriptor tem = (PjSeriesConnectorDescriptor) deviceInfo;
            deviceName = tem.getStringValue(ConnectorDescriptor.DeviceQueryKey.Location);

        } else {
            deviceName = deviceInfo.getMultiByteStringValue(ConnectorDescriptor.DeviceQueryKey.Location);
        }
        if (deviceName == null || deviceName.equals("")) {
            deviceName = deviceInfo.getDescriptorIdentifier();
        }

        location = deviceName;

        String currentMac = mCurrentIdentifier;
        String macKey = deviceInfo.getDescriptorIdentifier();
        if (deviceModel == null) {
            deviceModel = "";
        }

        if (location == null) {
            location = "";
        }
        // Strips a fixed brand prefix from the model name before it is displayed and compared.
        deviceModel = deviceModel.replace("Brother ", "");
        String imageUrl = "";
        String fallbackImageUrl = "";
        // Devices without print support try the device icon first and the printer icon second;
        // print-capable devices reverse the order. For a printer at identifier H, the printer-icon
        // path on H is fetched first, and the device-icon path on H only if that fails.
        if (!deviceInfo.support(ConnectorDescriptor.Function.Print)) {
            imageUrl = String.format(DEVICE_ICON_URL_FORMAT, identifier, DEVICE_ICON128_NAME);
            fallbackImageUrl = String.format(PRINTER_ICON_URL_FORMAT, identifier, PRINTER_ICON128_NAME);
        } else {
            imageUrl = String.format(PRINTER_ICON_URL_FORMAT, identifier, PRINTER_ICON128_NAME);
            fallbackImageUrl = String.format(DEVICE_ICON_URL_FORMAT, identifier, DEVICE_ICON128_NAME);
        }
        final String fallbackUrl = fallbackImageUrl;

        // The image view's tag holds the URL it last loaded, so a recycled row already showing
        // this device's icon is not reloaded.
        if (holder.device_image.getTag() == null || !holder.device_image.getTag().equals
                (imageUrl)) {
            if (!mImageLoader.isInited()) {
                mImageLoader.initConfig(mContext);
            }

            mImageLoader.displayImage(imageUrl, holder.device_image, new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String imageUri, View targetView) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View targetView, FailReason failReason) {
                    // The fallback URL is loaded into the same view without a listener, so a
                    // failed fallback is not retried further.
                    if (mImageLoader.isInited()) {
                        if (targetView instanceof ImageView) {

                            // This compares references, not contents; fallbackUrl always comes from
                            // String.format, so the fallback load always runs.
                            if (fallbackUrl != "")
                                mImageLoader.displayImage(fallbackUrl, (ImageView) targetView);
                        }
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View targetView) {
                }
            });

            holder.device_image.setTag(imageUrl);
            mImageUrlMap.put(location, imageUrl);
        }

        holder.device_name.setText(deviceModel);
        holder.device_ip.setVisibility(View.VISIBLE);
        // A firmware version of 1 or more replaces the location with a note that another app
        // handles the device; otherwise unavailable rows show the unavailable text.
        Integer iVer = deviceInfo.getIntegerValue(ConnectorDescriptor.DeviceQueryKey.ShenLongFirmVersion);
        if (iVer != null && iVer >= 1) {
            holder.device_ip.setText(R.string.mc_another_app);
        } else {
            holder.device_ip.setText(!available ? mContext.getText(R.string.plugin_find_device_unavailable) : location);
        }

        // Unavailable rows get a visible overlay.
        holder.device_overlay.setVisibility(available ? View.GONE : View.VISIBLE);

        // The check mark needs both the identifier and the model name to match the current device,
        // ignoring the text " series", so "X series" matches "X". mCurrentName must be non-null,
        // since replace is called on it.
        String modelName = deviceModel.replace(" series", "");
        String currentName = mCurrentName.replace(" series", "");

        if (macKey.equals(currentMac) && modelName.equals(currentName)) {
            holder.check_image.setImageResource(R.drawable.printerselect_select_check);
        } else {
            holder.check_image.setImageDrawable(null);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.layout_device
                .getLayoutParams();
        // A missing entry in mDeviceLockedInfo counts as unlocked; locked rows show the lock icon
        // and use the check-plus-lock right margin, others the check-only margin.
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
