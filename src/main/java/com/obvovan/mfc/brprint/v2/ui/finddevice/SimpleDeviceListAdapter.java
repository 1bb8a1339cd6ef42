/*
 * Binds rows of the same list item layout as IconDeviceListAdapter, but for Wi-Fi Direct entries.
 * Each row gets a fixed bundled icon, the model name, a status line taken from the Wi-Fi Direct
 * device name, a check mark for the selected device and an optional badge. Rows are recycled
 * through a ViewHolder kept in the row view's tag.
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

public class SimpleDeviceListAdapter extends BaseDeviceListAdapter {

    /**
     * Holds a row's child views, looked up once at inflation and reused whenever the row is
     * recycled.
     */
    private static class ViewHolder {
        ImageView       icon;
        TextView        name;
        TextView        status;
        ImageView       checkmark;
        ImageView       badge;
        LinearLayout    container;
        TextView        disabledLabel;
    }

    public HashMap<String , String> iconUrls = new HashMap<>();

    public SimpleDeviceListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConnectorDescriptor connector = devices.get(position);
        ViewHolder holder;

        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.hybrid_device_list_item, parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.device_icon);
            holder.name = (TextView) view.findViewById(R.id.device_name);
            holder.status = (TextView) view.findViewById(R.id.device_desc);
            holder.checkmark = (ImageView) view.findViewById(R.id.check_mark);
            holder.badge = (ImageView) view.findViewById(R.id.badge);
            holder.container = (LinearLayout) view.findViewById(R.id.device_layout);
            holder.disabledLabel = (TextView) view.findViewById(R.id.disabled_label);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String productName = connector.getModelName();
        // This local shadows the inherited macAddress field, which is why the field is read below
        // as this.macAddress for the check-mark comparison.
        String macAddress = connector.getDescriptorIdentifier();
        boolean enabled = isEnabled(position);
        // This cast is unconditional, so every device in this adapter must be a
        // WifiDirectSearchFragment.WifiDirectDescriptor.
        CharSequence descName = ((WifiDirectSearchFragment.WifiDirectDescriptor)connector).getDeviceName();
        String currMacAddress = this.macAddress;
        if(productName == null ) {
            productName = "";
        }

        // Every "Vendor " occurrence is stripped for display; a null name was already replaced by
        // an empty string, so replace cannot throw.
        productName = productName.replace("Vendor ", "");
        // Nothing is loaded over the network here; every row shows the same bundled drawable.
        holder.icon.setImageResource(R.drawable.brother_icon);
        holder.name.setText(productName);
        holder.status.setVisibility(View.VISIBLE);
        Integer mfcBusyCondition = connector.getIntegerAttribute(ConnectorDescriptor.AttributeKey.BusyCondition);
        // Busy devices (condition 1 or more) show the busy text. Otherwise enabled rows show the
        // Wi-Fi Direct device name, and disabled rows show the not-supported text and the disabled
        // label.
        if(mfcBusyCondition != null && mfcBusyCondition >= 1) {
            holder.status.setText(R.string.appli_status_adapter_isbusy);
        } else {
            holder.status.setText( enabled ? descName : context.getText(R.string.connected_devices_adapter_is_not_yet_supported));
        }
        holder.disabledLabel.setVisibility(enabled ? View.GONE : View.VISIBLE);

        productName = productName.replace(" series", "");
        String modelNameWithoutSeries = modelName.replace(" series", "");
        // A row is marked only when its identifier equals this.macAddress and the model names
        // match after " series" is removed from both.
        if ( macAddress.equals(currMacAddress) && productName.equals(modelNameWithoutSeries)) {
            holder.checkmark.setImageResource(R.drawable.h_check_mark);
        } else {
            holder.checkmark.setImageDrawable(null);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();;
        // A missing or null statusMap entry counts as false; true shows the badge and applies the
        // new-firmware right margin to the container.
        boolean hasFirm = statusMap.get(macAddress) != null ? statusMap.get(macAddress) : false;
        if(hasFirm){
            holder.badge.setVisibility(View.VISIBLE);
            params.rightMargin = (int) context.getResources().getDimension(R.dimen.shenlong_new_firm_margin_right);
        }else{
            holder.badge.setVisibility(View.GONE);
            params.rightMargin = (int) context.getResources().getDimension(R.dimen.shenlong_normal_margin_right);
        }
        holder.container.setLayoutParams(params);

        return view;
    }
}
