/*
 * Supplies one list row per MailMessage, showing subject, sender name, date and a star mark. The
 * adapter copies the given list when built and reuses row views through a ViewHolder kept in the
 * tag. When addAll reports no change, as it does for an empty input list, the copy is dropped and
 * getCount and getItem give 0 rows and null.
 */
package gmail;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MailListAdapter extends BaseAdapter {
    private Activity activity;

    private List<MailMessage> items;

    private static class ViewHolder {
        public TextView subjectView;
        public TextView dateView;
        public TextView fromView;
        public ImageView starIcon;
    }

    public MailListAdapter(Activity activity, List<MailMessage> items) {
        this.activity = activity;
        this.items = new ArrayList<MailMessage>();
        if ( !this.items.addAll(items) ) {
            this.items = null;
        }
    }

    /**
     * sec goes straight to Date, which takes milliseconds since the epoch. The format follows the
     * device's short date setting.
     */
    private String formatDate(Long sec) {
        java.text.DateFormat formatter =
            DateFormat.getDateFormat(activity);
        return formatter.format(new Date(sec));
    }

    @Override
    public final int getCount() {
        int count = 0;
        if (items == null) {
            return count;
        }
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // IDs are row positions, not message IDs.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // While the activity is finishing, the given view is returned as it is and no row is
        // inflated or filled.
        if ( (activity != null)
             && (activity.isFinishing()) ) {
             return view;
        }

        MailListAdapter.ViewHolder viewHolder = new MailListAdapter.ViewHolder();
        View rowView;
        // New rows inflate list_item and cache their child views in the tag. Recycled rows read
        // that holder back, so any view passed in must have come from this method.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item, null);
            viewHolder.subjectView = ((TextView)rowView.findViewById(R.id.subject));
            viewHolder.fromView = ((TextView)rowView.findViewById(R.id.sender));
            viewHolder.dateView = ((TextView)rowView.findViewById(R.id.date));
            viewHolder.starIcon = ((ImageView)rowView.findViewById(R.id.star_icon));
            rowView.setTag(viewHolder);
        } else {
            rowView = view;
            viewHolder = (MailListAdapter.ViewHolder)rowView.getTag();
        }
        MailMessage item = ((MailMessage)getItem(position));
        if (item != null) {
            viewHolder.subjectView.setText(item.getSubject());
            // Keeps the text before the first '<' and strips double quotes. For example, a quoted
            // "Team" followed by an angle-bracketed address gives Team with its trailing space
            // kept.
            String from =
                item.getFrom().split("<")[0].replace("\"", "");
            viewHolder.fromView.setText(from);
            viewHolder.dateView.setText(formatDate(item.getDate()));
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up.
            int starVisibility =
                item.isStarred()
                ? View.VISIBLE
                : View.INVISIBLE;
            viewHolder.starIcon.setVisibility(starVisibility);
        }
        return rowView;
    }
}
