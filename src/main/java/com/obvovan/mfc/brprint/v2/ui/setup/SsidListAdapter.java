package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

import java.util.ArrayList;

import lombok.Generated;

public class SsidListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnSsidClickListener listener;
    private ArrayList<SsidInfoShown> ssids;
    private String selectedSsid;
    private View view;

    public interface OnSsidClickListener {
        void onSsidSelected(SsidInfoShown ssidInfoShown);
    }

    class SsidViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout selectableLayout;
        private LinearLayout unselectableLayout;
        private TextView ssidText;
        private ImageView checkIcon;
        private TextView stealthText;

        SsidViewHolder(View itemView) {
            super(itemView);
            this.selectableLayout = (LinearLayout) itemView.findViewById(R.id.setup_ssid_list_selectable_item_layout);
            this.unselectableLayout = (LinearLayout) itemView.findViewById(R.id.setup_ssid_list_unselectable_item_layout);
            this.ssidText = (TextView) itemView.findViewById(R.id.check_list_item_label);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.check_list_item_value);
            this.stealthText = (TextView) itemView.findViewById(R.id.setup_ssid_list_unselectable_item_label);
        }
    }

    public SsidListAdapter(Context context) {
        this.context = context;
    }

    private boolean isSelected(String ssid) {
        return !(TextUtils.isEmpty(this.selectedSsid) || !ssid.equals(this.selectedSsid));
    }

    @Generated
    public void setOnSsidClickListener(OnSsidClickListener listener) {
        this.listener = listener;
    }

    @Generated
    public void setSelectedSsid(String selectedSsid) {
        this.selectedSsid = selectedSsid;
    }

    @Override
    public int getItemCount() {
        if (this.ssids != null) {
            return this.ssids.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_setup_ssid_list_item_layout, parent, false);
        return new SsidViewHolder(this.view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (this.ssids == null || this.ssids.size() == 0) {
            return;
        }
        final SsidInfoShown ssidInfo = this.ssids.get(position);
        if (ssidInfo != null) {
            if (ssidInfo.isSelectable) {
                ((SsidViewHolder) holder).selectableLayout.setVisibility(0);
                ((SsidViewHolder) holder).unselectableLayout.setVisibility(8);
                ((SsidViewHolder) holder).ssidText.setText(ssidInfo.ssid);
                ((SsidViewHolder) holder).checkIcon.setVisibility(isSelected(ssidInfo.ssid) ? 0 : 4);
            } else {
                ((SsidViewHolder) holder).selectableLayout.setVisibility(8);
                ((SsidViewHolder) holder).unselectableLayout.setVisibility(0);
                ((SsidViewHolder) holder).stealthText.setText(ssidInfo.ssid);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SsidListAdapter.this.listener != null) {
                        SsidListAdapter.this.listener.onSsidSelected(SsidListAdapter.this.ssids.get(holder.getAdapterPosition()));
                    }
                }
            });
        }
    }

    public ArrayList<SsidInfoShown> getSsids() {
        return this.ssids;
    }

    public void setSsids(ArrayList<SsidInfoShown> ssids) {
        if (ssids == null) {
            ssids = new ArrayList<>();
        }
        this.ssids = ssids;
        if (ssids.size() == 0) {
            ssids.add(new SsidInfoShown(this.context.getString(R.string.ERROR6011), "", "", true, SsidInfoShown.ItemType.NotFound));
        }
        ssids.add(new SsidInfoShown(this.context.getString(R.string.MESSAGE113), "", "", true, SsidInfoShown.ItemType.Stealth));
        notifyDataSetChanged();
    }
}
