/*
 * Draws one row of the Bluetooth device list for the descriptor at a position in the inherited
 * results, reusing a recycled row's holder when one is given. The row shows a printer icon and the
 * model name with a maker prefix removed. Enabled rows hide the identifier, while disabled rows
 * reuse that field for an unavailable label and show an overlay. A check mark appears only when
 * both name and identifier match the adapter's current device.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.sdk.common.ConnectorDescriptor;

/**
* Bluetooth Find Device Adapter
*/
public class BluetAdapter extends DeviceAdapter {

  // Views of a device list item
  private static class ViewHolder { ImageView device_image; TextView device_name; TextView device_ip; ImageView check_image; TextView device_overlay; }

  public BluetAdapter(Context context) {
    super(context);
  }

  @Override
  public View getView(int position, View v, ViewGroup parent) {
    ViewHolder holder;
    String ip;
    String name;
    final ConnectorDescriptor descriptor = mResults.get(position);
    if (v == null) {
      holder = new ViewHolder();
      v = mInflater.inflate(R.layout.v2_finddevice_device_item, parent, false);
      holder.device_image = (ImageView) v.findViewById(R.id.device_image);
      holder.device_name = (TextView) v.findViewById(R.id.device_name);
      holder.device_ip = (TextView) v.findViewById(R.id.device_ip);
      holder.check_image = (ImageView) v.findViewById(R.id.device_check);
      holder.device_overlay = (TextView) v.findViewById(R.id.device_overlay);
      v.setTag(holder);
    } else {
      holder = (ViewHolder) v.getTag();
    }

    // Get device info
    ip = descriptor.getDescriptorIdentifier();
    name = descriptor.getModelName();
    // Null fields become empty strings so the replace and the equals checks below cannot throw.
    if (ip == null) { ip = ""; }
    if (name == null) { name = ""; }

    // Remove "Brother" from device name
    name = name.replace("Brother ", "");

    // Set items
    holder.device_image.setImageResource(R.drawable.ic_general_printer); //Set image

    holder.device_name.setText(name); //Set name

    if (isEnabled(position)) {
      holder.device_ip.setText(ip); //Set identifier
      holder.device_ip.setVisibility(View.GONE);
      holder.device_overlay.setVisibility(View.GONE);
    }
    else {
      holder.device_ip.setText(mContext.getText(R.string.plugin_find_device_unavailable)); //Set grayed out Unavailable
      holder.device_ip.setVisibility(View.VISIBLE);
      holder.device_overlay.setVisibility(View.VISIBLE);
    }


    // The name compared is the one with the prefix already stripped, so a match needs mCurrentName
    // held in that same form.
    if (mCurrentName.equals(name) && mCurrentIdentifier.equals(ip)) {
      holder.check_image.setImageResource(R.drawable.printerselect_select_check); //Set check
    }
    else {
      // Clearing the drawable matters because rows are recycled; a reused row would otherwise keep
      // the check from the device it showed before.
      holder.check_image.setImageDrawable(null); //Not set check
    }
    return v;
  }

}
