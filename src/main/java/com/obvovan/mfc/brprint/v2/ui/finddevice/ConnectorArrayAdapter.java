/*
 * Renders each discovered connector descriptor as a list row showing its model name and a fixed
 * icon. The row whose serial matches the adapter's current USB connector and whose name matches
 * the adapter's stored model name gets a check icon and a visible selection layout. Rows are
 * recycled through a view holder kept in each row view's tag, and the badge icon and status text
 * are always hidden.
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

public class ConnectorArrayAdapter extends BaseDeviceListAdapter {

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated, not on
     * every bind.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView statusText;
        TextView serialText;
        ImageView badgeIcon;
        ImageView checkIcon;
        LinearLayout selectedLayout;
    }

    public ConnectorArrayAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // devices, inflater, connector and modelName are not declared here, so they are inherited
        // from BaseDeviceListAdapter.
        ConnectorDescriptor desc = devices.get(position);
        ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag, which the branch below set
        // when the row was first inflated. Passing false for attachToRoot leaves attaching the row
        // to the ListView.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(2131361934, parent, false);
            holder.icon = convertView.findViewById(R.id.deviceIcon);
            holder.nameText = convertView.findViewById(R.id.deviceModelName);
            holder.serialText = convertView.findViewById(R.id.deviceSerialNumber);
            holder.checkIcon = convertView.findViewById(R.id.viewCheckIcon);
            holder.badgeIcon = convertView.findViewById(R.id.deviceTypeIcon);
            holder.selectedLayout = convertView.findViewById(R.id.selectedLayout);
            holder.statusText = convertView.findViewById(R.id.deviceStatusText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) (convertView.getTag());
        }

        holder.icon.setImageResource(2131165581);

        String name = desc.getModelName();
        String serial = desc.getSerialNumber();

        // The marker needs three things: a connector, an identifier that is a BrUsbDevice, and a
        // match on both serial and name. Every other path clears the check image and hides both
        // views, because a recycled row may still show the marker from another position.
        // TextUtils.equals treats two nulls as equal. Example: a descriptor with serial "A1" and
        // name "PJ-822" is marked when the connector's serial is "A1" and modelName is "PJ-822",
        // and left unmarked if the serial is "A2".
        if (connector != null) {
            if (connector.getConnectorIdentifier() instanceof BrUsbDevice) {
                BrUsbDevice c = (BrUsbDevice)connector.getConnectorIdentifier();
                boolean serialEqual = TextUtils.equals(serial, c.mSerialNumber);
                boolean nameEqual = TextUtils.equals(name, modelName);
                if (nameEqual && serialEqual) {
                    holder.checkIcon.setImageResource(2131165771);
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.selectedLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setImageDrawable(null);
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.selectedLayout.setVisibility(View.GONE);
                }
            } else {
                holder.checkIcon.setImageDrawable(null);
                holder.checkIcon.setVisibility(View.GONE);
                holder.selectedLayout.setVisibility(View.GONE);
            }
        } else {
            holder.checkIcon.setImageDrawable(null);
            holder.checkIcon.setVisibility(View.GONE);
            holder.selectedLayout.setVisibility(View.GONE);
        }
        holder.nameText.setText(name);

        holder.badgeIcon.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.GONE);
        return convertView;
    }

}
