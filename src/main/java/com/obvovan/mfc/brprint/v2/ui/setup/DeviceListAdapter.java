/*
 * Backs a RecyclerView list of setup devices that follows a search word. onQueryWordChanged
 * replaces the shown list with the result of SetupDeviceSearchUtil.searchDevices and refreshes the
 * view. onBindViewHolder turns each DeviceEntry into one text row. Rows that can be picked pass
 * their entry to the OnItemClickListener.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    private Context context;
    private OnItemClickListener onItemClickListener;
    private View itemView;
    private ArrayList<SetupDeviceSearchUtil.DeviceEntry> mShowDataList = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(SetupDeviceSearchUtil.DeviceEntry setupDevice);
    }

    DeviceListAdapter(Context context) {
        this.context = context;
    }

    DeviceListAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The itemView field keeps only the most recently inflated row; each row reaches its own
        // view through its ViewHolder.
        itemView = LayoutInflater.from(context)
                .inflate(R.layout.v2_wlan_setup_device_name_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final SetupDeviceSearchUtil.DeviceEntry item = mShowDataList.get(position);
        String mcString = context.getResources().getString(R.string.mc_another_app);
        if (null != viewHolder.deviceNameText) {
            // MOBILE_CONNECT entries get the mc_another_app text added in brackets with no space
            // before it, e.g. name "Printer" shows as "Printer(" + that text + ")".
            if( item.deviceType == SetupDeviceSearchUtil.SetupDeviceType.MOBILE_CONNECT ) {
               viewHolder.deviceNameText.setText(item.deviceName + "(" + mcString + ")");
            } else {
                viewHolder.deviceNameText.setText(item.deviceName);
            }
        }

        // UNVAILABLE rows, such as the no-result placeholder, get their click listener cleared,
        // because a recycled holder may still carry one from an earlier binding.
        if (SetupDeviceSearchUtil.SetupDeviceType.UNVAILABLE != item.deviceType) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemClickListener) {
                        // The position is read when the click happens instead of using the bound
                        // position, so it matches the list after later changes. The listener is
                        // checked for null at that moment, so a listener set after binding still
                        // takes effect.
                        onItemClickListener.onItemClick(mShowDataList.get(viewHolder.getAdapterPosition()));
                    }
                }
            });
        } else {
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mShowDataList.size();
    }

    public void onQueryWordChanged(String queryWord) {
        mShowDataList = SetupDeviceSearchUtil.searchDevices(queryWord);
        // An empty result is never shown as an empty list: one UNVAILABLE entry carrying the
        // no-result message is added instead. That entry cannot be clicked.
        if (0 == mShowDataList.size()) {
            mShowDataList.add(new SetupDeviceSearchUtil.DeviceEntry(SetupDeviceSearchUtil.SetupDeviceType.UNVAILABLE,
                    context.getResources().getString(R.string.no_search_result_msg)));
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView deviceNameText;

        ViewHolder(View itemView) {
            super(itemView);
            deviceNameText = (TextView) itemView.findViewById(R.id.v2_setup_device_name_item);
        }
    }
}
