package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.obvovan.mfc.brprint.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of the web history and bookmark lists: title, URL and page icon (a Bitmap or a
 * drawable id), and one button per row. With the mode flag set the row shows its menu button,
 * otherwise its delete button; both are disabled while a page of rows is loading.
 */
public class ButtonListAdapter extends SimpleAdapter {

    public interface OnItemButtonClickListener {
        void onItemButtonClick(View v, int position);
    }

    /**
     * true shows each row's menu button and false its delete button; exactly one of the two is
     * visible.
     */
    private boolean historyMode = false;

    /**
     * Read only when a row is bound, so a change reaches rows already shown only after they are
     * bound again, for example after notifyDataSetChanged.
     */
    private boolean loading = false;

    private OnItemButtonClickListener menuButtonListener;

    private OnItemButtonClickListener deleteButtonListener;

    public ButtonListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object value, String text) {
                // Only bitmaps are set here; returning false leaves every other value to
                // SimpleAdapter's own binding, which handles drawable ids and text.
                if (view instanceof ImageView && value instanceof Bitmap) {
                    ((ImageView) view).setImageBitmap((Bitmap) value);
                    return true;
                }
                return false;
            }
        });
    }

    public void setHistoryMode(boolean historyMode) {
        this.historyMode = historyMode;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnMenuButtonClickListener(OnItemButtonClickListener listener) {
        menuButtonListener = listener;
    }

    public void setOnDeleteButtonClickListener(OnItemButtonClickListener listener) {
        deleteButtonListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        bindButton((ImageButton) row.findViewById(R.id.print_web_menu_button), historyMode, menuButtonListener, position);
        bindButton((ImageButton) row.findViewById(R.id.print_web_delete_button), !historyMode, deleteButtonListener, position);
        return row;
    }

    private void bindButton(ImageButton button, boolean shown, final OnItemButtonClickListener listener, final int position) {
        // A row layout without this button is left as is.
        if (button == null) {
            return;
        }
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setEnabled(!loading);
        // The row's own click (open the page) stays with the list; the button only reports itself.
        button.setFocusable(false);
        // A new listener on every bind, so a recycled row reports its current position, not the
        // one it was first built for.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the click does nothing.
                if (listener != null) {
                    listener.onItemButtonClick(v, position);
                }
            }
        });
    }
}
