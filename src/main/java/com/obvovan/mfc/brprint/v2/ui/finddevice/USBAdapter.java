/*
 * Builds list rows for USB-attached devices found by the device finder, using a shared row layout.
 * Rows come from descriptors in mResults, and the current selection from mCurrentConnector and
 * mCurrentName, all held by DeviceAdapter. Each row shows a printer icon and the model name. The
 * check mark appears only when the current connector's identifier is a BrUsbDevice whose serial
 * number equals the row's descriptor identifier and the row's model name equals the current name.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.usb.BrUsbDevice;

public class USBAdapter extends DeviceAdapter
{
    public USBAdapter(Context context)
    {
        super(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        ConnectorDescriptor des = mResults.get(position);

        ViewHolder holder;
        // A fresh row is inflated and its views are cached in a ViewHolder tag; recycled rows
        // reuse the cached holder, so every view state must be set again below.
        if (rowView == null)
        {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.v2_finddevice_device_item, parent, false);

            holder.device_image = rowView.findViewById(R.id.device_image);
            holder.device_name = rowView.findViewById(R.id.device_name);
            holder.device_ip = rowView.findViewById(R.id.device_ip);
            holder.check_image = rowView.findViewById(R.id.device_check);
            holder.device_locked = rowView.findViewById(R.id.id_print_select_locked);
            holder.layout_device = rowView.findViewById(R.id.layout_print_select_icon);
            holder.device_overlay = rowView.findViewById(R.id.device_overlay);


            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.device_image.setImageResource(R.drawable.ic_general_printer);

        String modelName = des.getModelName();
        String serialNum = des.getDescriptorIdentifier();

        // TextUtils.equals treats two nulls as equal, so a row with no serial number matches a
        // current device whose serial number is also null, provided the model names match too.
        if ((mCurrentConnector != null)
                && (mCurrentConnector.getConnectorIdentifier() instanceof BrUsbDevice)
                && TextUtils.equals(serialNum, ((BrUsbDevice)mCurrentConnector.getConnectorIdentifier()).mSerialNumber)
                && TextUtils.equals(modelName, mCurrentName)
                )
        {
            holder.check_image.setImageResource(R.drawable.printerselect_select_check);
            holder.check_image.setVisibility(View.VISIBLE);
            holder.layout_device.setVisibility(View.VISIBLE);
        }
        else
        {
            // Recycled rows may carry an earlier check mark, so it and its container are cleared
            // explicitly.
            holder.check_image.setImageDrawable(null);
            holder.check_image.setVisibility(View.GONE);
            holder.layout_device.setVisibility(View.GONE);
        }

        holder.device_name.setText(modelName);
        // Lock icon and overlay are always hidden for USB rows; the IP view is looked up but never
        // given text here.
        holder.device_locked.setVisibility(View.GONE);
        holder.device_overlay.setVisibility(View.GONE);

        return rowView;
    }



    /**
     * Caches the row's child views so scrolling avoids repeated findViewById calls.
     */
    private static class ViewHolder
    {
        ImageView device_image;
        TextView device_name;
        TextView device_ip;
        ImageView device_locked;
        ImageView check_image;
        TextView device_overlay;
        LinearLayout layout_device;

    }
}
