/*
 * Renders each connector descriptor held by the base adapter as a list row: the model name without
 * the "Brother " prefix, detail text only for rows the base adapter reports as disabled, and a
 * check mark when the row matches the base adapter's selected model and connector. Row views are
 * reused through a ViewHolder kept in each view's tag.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.sdk.common.ConnectorDescriptor;

public class DeviceListAdapter extends BaseDeviceListAdapter {

    public DeviceListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConnectorDescriptor descriptor = devices.get(position);
        ViewHolder holder;
        // New rows inflate and look up their child views once; recycled rows get the holder back
        // from the tag and skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.device_cell,
                    parent, false);

            // printer icon
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.imagePrinter);
            // printer name
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.printerName);
            // printer connet status
            holder.statusText = (TextView) convertView
                    .findViewById(R.id.printerConnected);
            //selected icon for selected printer
            holder.selectedIcon = (ImageView) convertView
                    .findViewById(R.id.selected);
            //printer detail ip address etc.
            holder.detailText = (TextView) convertView
                    .findViewById(R.id.printerAddress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String connectText = descriptor.getModelName();
        String deviceDetail = descriptor.getDescriptorIdentifier();

        // A null name or identifier becomes empty, so the replace and equals calls below never see
        // null from the descriptor.
        if (connectText == null) {
            connectText = "";
        }

        if (deviceDetail == null) {
            deviceDetail = "";
        }

        // Every occurrence is removed, e.g. "Brother ABC" becomes "ABC"; the selection check below
        // compares against this stripped name.
        String deviceName = connectText.replace("Brother ", "");

        holder.icon.setImageResource(R.drawable.i_listmodel);

        holder.nameText.setText(deviceName);

        // Enabled rows hide both text lines; disabled rows show a fixed status string and the
        // identifier.
        if (this.isEnabled(position)) {
            holder.statusText.setText(deviceDetail);
            holder.statusText.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);
        } else {
            holder.statusText.setText(context.getText(R.string.m99));
            holder.detailText.setText(deviceDetail);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.detailText.setVisibility(View.VISIBLE);
        }

        if (this.modelName.equals(deviceName)
                && this.connectorId.equals(deviceDetail)) {
            holder.selectedIcon.setImageResource(R.drawable.i_selectmark);
        } else {
            // Cleared explicitly because a recycled row may still carry the mark from another
            // position.
            holder.selectedIcon.setImageDrawable(null);
        }


        return convertView;
    }

    private static class ViewHolder {

        ImageView icon;
        TextView nameText;
        TextView statusText;
        ImageView selectedIcon;
        TextView detailText;
    }

}
