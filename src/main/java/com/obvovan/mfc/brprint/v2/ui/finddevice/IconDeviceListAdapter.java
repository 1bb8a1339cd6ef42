/*
 * Renders each ConnectorDescriptor in the inherited devices list as a row with an icon fetched
 * over HTTP from the device, the model name, a status line, a check mark for the selected device
 * and an optional badge. Rows are recycled through a ViewHolder kept in the row view's tag. The
 * requested icon URL is stored in the ImageView's tag, so a recycled row bound to the same device
 * does not start another download. Each requested URL is also recorded in iconUrls under the row's
 * description text.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import brother.discovery.PjSeriesConnectorDescriptor;

public class IconDeviceListAdapter extends BaseDeviceListAdapter {
    /**
     * Caches the child views of one inflated row so findViewById runs only when a row is first
     * created.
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
    private IconImageLoader imageLoader = IconImageLoader.getInstance();
    /**
     * Maps the displayed description, or the identifier fallback, to the primary icon URL last
     * requested for it; two rows with the same description overwrite each other's entry.
     */
    public HashMap<String , String> iconUrls = new HashMap<>();

    public IconDeviceListAdapter(Context context) {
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
        String descriptor_mac = connector.getDescriptorIdentifier();
        boolean enabled = isEnabled(position);
        String descName;
        // PJ-series descriptors use their own attribute accessor; all others use the generic
        // string attribute, and a null or empty result falls back to the descriptor identifier.
        if(connector instanceof PjSeriesConnectorDescriptor) {
            descName = ((PjSeriesConnectorDescriptor) connector).getPjAttribute(ConnectorDescriptor.AttributeKey.Description);
        } else
            descName = connector.getStringAttribute(ConnectorDescriptor.AttributeKey.Description);

        if (descName == null || descName.equals("")) {
            descName = connector.getDescriptorIdentifier();
        }
        String currConnectorID = connectorId;
        // The descriptor identifier serves as the host part of both icon URLs.
        String iconUrlRoot = connector.getDescriptorIdentifier();
        if(productName == null ) {
            productName = "";
        }
        if(descName == null ) {
            descName = "";
        }
        // replace removes every occurrence of "Vendor ", not only a leading one; null names were
        // turned into empty strings just above, so this cannot throw.
        String productNameWithoutBrand = productName.replace("Vendor ", "");


        // the device's own icon comes first; the other icon path is the fallback
        String path = "";
        String failover = "";

        // A descriptor that supports Print tries the /ipp/printer-icons-128.png image on its host
        // first and falls back to /icons/device-icons-128.png; one without Print support uses the
        // reverse order.
        if(!connector.support(ConnectorDescriptor.Function.Print)) {
            path = String.format( "http://%s/icons/%s", iconUrlRoot, "device-icons-128.png" );
            failover = String.format( "http://%s/ipp/%s", iconUrlRoot, "printer-icons-128.png" );
        }else{
            path = String.format( "http://%s/ipp/%s", iconUrlRoot, "printer-icons-128.png" );
            failover = String.format( "http://%s/icons/%s", iconUrlRoot, "device-icons-128.png" );
        }

        // Loading is skipped when the tag already holds this exact path, that is, when the
        // recycled view is already showing or loading this device's icon. The loader is
        // initialized lazily with the adapter's context on first use.
        if ( holder.icon.getTag() == null || !holder.icon.getTag().equals(path) ) {
            if(!imageLoader.isInited()){
                imageLoader.initConfig(context);
            }
            final String fallbackUrl = failover;
            imageLoader.displayImage( path, holder.icon, new ImageLoadingListener() {
                @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }
                @Override public void onLoadingStarted(String imageUri, View view) { }
                // The fallback is tried once with no listener, so a second failure does not chain
                // further; nothing is tried if the loader is no longer initialized.
                @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if(!imageLoader.isInited()){
                        return;
                    }
                    if(view instanceof ImageView && fallbackUrl != "")
                        imageLoader.displayImage (fallbackUrl, (ImageView) view);
                }
                @Override public void onLoadingCancelled(String imageUri, View view) { }

            } );
            // The tag is set right after the load starts, so the check above sees it on the next
            // bind of this view.
            holder.icon.setTag( path );
            iconUrls.put(descName , path);
        }

        holder.name.setText(productNameWithoutBrand);

        holder.status.setVisibility(View.VISIBLE);
        Integer mfcBusyCondition = connector.getIntegerAttribute(ConnectorDescriptor.AttributeKey.BusyCondition);
        // A busy condition of 1 or more overrides the status text. Otherwise enabled rows show the
        // description, and disabled rows show the not-supported text together with the disabled
        // label.
        if(mfcBusyCondition != null && mfcBusyCondition >= 1) {
            holder.status.setText(R.string.appli_status_adapter_isbusy);
        } else {
            holder.status.setText( enabled ? descName : context.getText(R.string.connected_devices_adapter_is_not_yet_supported));
        }
        holder.disabledLabel.setVisibility(enabled ? View.GONE : View.VISIBLE);

        // The check mark needs the identifier to equal connectorId and the names to match after
        // dropping " series". For example, "Vendor ABC-1 series" becomes "ABC-1" and matches a
        // modelName of "ABC-1 series".
        productName = productNameWithoutBrand.replace(" series", "");
        String modelNameWithoutSeries = modelName.replace(" series", "");
        if ( descriptor_mac.equals(currConnectorID) && productName.equals(modelNameWithoutSeries) ) {
            holder.checkmark.setImageResource(R.drawable.h_check_mark);
        } else {
            holder.checkmark.setImageDrawable(null);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();;
        // A missing or null statusMap entry counts as false; true shows the badge and switches the
        // container's right margin to the new-firmware dimension.
        boolean hasFirm = statusMap.get(descriptor_mac) != null ? statusMap.get(descriptor_mac) : false;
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
