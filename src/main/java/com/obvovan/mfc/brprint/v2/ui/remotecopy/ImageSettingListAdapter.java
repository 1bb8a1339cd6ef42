/*
 * Binds a list of copy option rows to a RecyclerView, each row showing a title, a value and an
 * icon that is visible only while the row's option is selected. setItems copies the given rows
 * into the adapter's own list and redraws them all. onBindViewHolder styles each row by its
 * enabled flag and gives only enabled rows a click handler, which passes the item and its current
 * position to the listener set through the generated setter. Stable ids are turned on only on
 * platform versions newer than R, and then come from each item's id.
 */
package com.obvovan.mfc.brprint.v2.ui.remotecopy;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

import app.copy.CopyOptionItem;

import java.util.ArrayList;
import java.util.List;

import lombok.Setter;

public class ImageSettingListAdapter extends RecyclerView.Adapter<ImageSettingListAdapter.ImageViewHolder> {
    /**
     * Same row model as SettingListAdapter, with an icon whose visibility comes from selected.
     */
    private List<CopyOptionItem> items = new ArrayList<>();
    private Context context;
    private @Setter
    OnItemClickListener listener;

    /**
     * Stable ids have to be switched on before the adapter is attached to a view; on R and older
     * the default position-based ids stay in use.
     */
    public ImageSettingListAdapter(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            setHasStableIds(true);
        }
    }

    public void setItems(List<CopyOptionItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the same version test as the constructor, so item ids are returned only when stable
        // ids were enabled; a null row falls back to the default id.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R
            && !items.isEmpty()
            && items.get(position) != null) {
            return items.get(position).id;
        }
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(ImageSettingListAdapter.ImageViewHolder holder, int position) {
        CopyOptionItem item = items.get(position);
        // Null rows and rows with id -1 are left unbound, so such a row keeps whatever its
        // recycled view last showed.
        if (item == null || item.id == -1) {
            return;
        }
        holder.titleView.setText(item.label);
        holder.valueView.setText(item.value);
        // INVISIBLE rather than GONE keeps the icon's space, so row text lines up whether or not a
        // row is selected.
        holder.iconView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        // As in SettingListAdapter, enabled rows set their text color too, so a recycled view does
        // not keep the grey color of a disabled row.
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
                        // The position is read when the click happens, not when the row is bound,
                        // so the listener gets the row's current index even after rows have moved.
                        int position = holder.getAdapterPosition();
                        listener.onItemClick(items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public ImageSettingListAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(2131361975, parent, false);
        return new ImageViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(CopyOptionItem item, int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleView;
        public TextView valueView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            valueView = (TextView) itemView.findViewById(R.id.item_value);
        }
    }
}
