/*
 * Binds copy setting rows to a RecyclerView, each showing a title and a value. Disabled rows are
 * drawn in one color and get no click handler. Enabled rows are drawn in another color and, when
 * clicked, pass the item and its current position to the listener set through the generated
 * setter. Unlike ImageSettingListAdapter, it has no icon and no stable ids.
 */
package com.obvovan.mfc.brprint.v2.ui.remotecopy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

import app.copy.CopyOptionItem;

import java.util.ArrayList;
import java.util.List;

import lombok.Setter;

public class SettingListAdapter extends RecyclerView.Adapter<SettingListAdapter.SettingViewHolder> {
    private ArrayList<CopyOptionItem> items = new ArrayList<>();
    private Context context;
    private @Setter
    OnItemClickListener listener;

    public SettingListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        CopyOptionItem item = items.get(position);
        // Null rows and rows with id -1 are skipped and keep whatever their recycled view last
        // showed.
        if (item == null || item.id == -1) {
            return;
        }
        holder.titleView.setText(item.label);
        holder.valueView.setText(item.value);
        // Both branches set the colors and the click handler, so a recycled view does not carry
        // the previous row's style or handler.
        if (!item.enabled) {
            holder.titleView.setTextColor(context.getResources().getColor(2131034141));
            holder.valueView.setTextColor(context.getResources().getColor(2131034141));
            holder.itemView.setOnClickListener(null);
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(2131034135));
            holder.valueView.setTextColor(context.getResources().getColor(2131034135));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read at click time, so it stays correct after rows move.
                        int position = holder.getAdapterPosition();
                        listener.onItemClick(items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(2131361974, parent, false);
        return new SettingViewHolder(view);
    }

    public void setItems(List<CopyOptionItem> items) {
        // Only the list is copied; the item objects are shared with the caller. That is why an
        // activity can change item.value in its own list and then call notifyItemChanged.
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(CopyOptionItem item, int position);
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView valueView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.remote_copy_settings_item_title);
            valueView = (TextView) itemView.findViewById(R.id.remote_copy_settings_item_value);
        }
    }
}
