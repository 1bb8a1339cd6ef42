/*
 * Shows a list of CopyOptionItem as single-choice rows in a RecyclerView. setItems replaces the
 * adapter's own list and redraws every row. Each bound row shows the label (plus the value, when
 * there is one), is checked from selected, and is enabled from enabled. A click on an enabled row
 * passes the item at the holder's current position to the listener; the adapter never changes the
 * selection itself.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import app.copy.CopyOptionItem;

/**
 * The list of a ListDialog: one choice row per option item, checked when the item is selected.
 * A click on an enabled row goes to the ItemClickListener.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    public interface ItemClickListener {
        void onItemClick(CopyOptionItem item, int position);
    }

    private final Context context;
    /**
     * The adapter's own list, so later changes to the list passed to setItems are not shown until
     * setItems is called again.
     */
    private final List<CopyOptionItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public ItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<CopyOptionItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final CopyOptionItem item = items.get(position);
        // When a value is present it follows the label after a space, so label "Copies" with value
        // "2" shows "Copies 2".
        holder.textView.setText(item.value != null ? item.label + " " + item.value : item.label);
        holder.textView.setChecked(item.selected);
        holder.textView.setEnabled(item.enabled);
        // Disabled rows get a null listener; this also matters because holders are reused, so a
        // listener left from an earlier enabled item is removed.
        holder.itemView.setOnClickListener(!item.enabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the row may have moved since binding;
                // it is NO_POSITION while the row is being removed, and the click is then dropped.
                final int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(items.get(pos), pos);
                }
            }
        });
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView textView;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The cast relies on text1 in simple_list_item_single_choice being a CheckedTextView.
            textView = (CheckedTextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
