/*
 * Renders each discovered ConnectorDescriptor as a device row in a list, recycling rows through a
 * ViewHolder stored in the view's tag. Each row shows the model name with a fixed prefix removed.
 * It also shows either the identifier or an "unavailable" text with an overlay, depending on
 * isEnabled, and a check mark when the row matches the currently selected name and identifier.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.sdk.common.ConnectorDescriptor;

public class GcpAdapter extends DeviceAdapter {
    public GcpAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ConnectorDescriptor descriptor = mResults.get(position);
        // Views are inflated and looked up only for new rows; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.v2_finddevice_device_item, parent, false);
            holder.device_image = convertView.findViewById(R.id.device_image);
            holder.device_ip = convertView.findViewById(R.id.device_ip);
            holder.device_name = convertView.findViewById(R.id.device_name);
            holder.check_image = convertView.findViewById(R.id.device_check);
            holder.device_overlay = convertView.findViewById(R.id.device_overlay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String modelName = descriptor.getModelName();
        String descriptorIdentifier = descriptor.getDescriptorIdentifier();
        // Nulls become empty strings so the replaceAll and equals calls below cannot throw.
        if (modelName == null) modelName = "";
        if (descriptorIdentifier == null) descriptorIdentifier = "";

        // Every occurrence of the prefix word plus its space is removed, even mid-name; the
        // pattern has no regex metacharacters, so it matches literally.
        String surfix = modelName.replaceAll("Brother ", "");
        holder.device_image.setImageResource(R.drawable.ic_evlatra_image);
        holder.device_name.setText(surfix);
        // Each field is reset on every call because a recycled row keeps whatever state its
        // previous position left.
        holder.device_ip.setVisibility(View.VISIBLE);
        if (isEnabled(position)) {
            holder.device_ip.setText(descriptorIdentifier);
            holder.device_overlay.setVisibility(View.GONE);
        } else {
            holder.device_ip.setText(mContext.getText(R.string.plugin_find_device_unavailable));
            holder.device_overlay.setVisibility(View.VISIBLE);
        }
        // The match uses the stripped name, so mCurrentName must hold the name in that same
        // stripped form, and both current fields must be non-null.
        if (mCurrentName.equals(surfix) && mCurrentIdentifier.equals(descriptorIdentifier)) {
            holder.check_image.setImageResource(R.drawable.printerselect_select_check);
        } else {
            // Clearing is needed so a recycled row does not keep a check mark from another
            // position.
            holder.check_image.setImageDrawable(null);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView device_image;
        TextView device_name;
        TextView device_ip;
        ImageView check_image;
        TextView device_overlay;
    }
}
