/*
 * Fills a mail header view with the sender, recipients and a date from a Bundle, and sizes it
 * offscreen in pixels. bind drives the flow: readArguments copies the Bundle into fields, and each
 * non-null field shows its row. The view is then measured and laid out at the stored size, first
 * 1200x1700. Its measured width and the bottom of the lowest shown row become the new size, and it
 * is laid out again at that size. Fields persist across calls, so a later bind without a Bundle
 * reuses earlier values and the shrunken size.
 */
package gmail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

public class MailDetailLayout {
    private Context context;

    private View detailView;

    /**
     * Starts at 1200 and is replaced by the measured width at the end of bind.
     */
    private int width;

    /**
     * Starts at 1700 and is replaced by the content bottom at the end of bind.
     */
    private int height;

    private String from;

    private String[] to;

    private String[] cc;

    private String[] bcc;

    /**
     * Sent date, shown in preference to dateRx when both are set.
     */
    private String dateTx;

    /**
     * Received date, shown only when dateTx is null.
     */
    private java.lang.String dateRx;

    public MailDetailLayout(Context context) {
        detailView = null;
        width = 1200;
        height = 1700;
        from = null;
        to = null;
        cc = null;
        bcc = null;
        dateTx = null;
        dateRx = null;

        this.context = context;
    }

    // Joins the addresses, starting a new line whenever the text view wraps.
    private void fillAddresses(View detailView, TextView view, String[] addresses) {
        // A null array leaves the view's text untouched.
        if (addresses == null) {
            return;
        }
        StringBuffer holder = new StringBuffer();
        int MaxLine = 0;
        for (String address : addresses) {
            String addressTemp = address + " ; ";
            // The trial text adds the next address plus a trailing "a", so the line count shows
            // where that address would wrap. For example, if adding the third address moves the
            // count from 1 to 2, it is added after a newline and starts the new line whole.
            view.setText(holder.toString() + addressTemp + "a");
            detailView.invalidate();
            int presentLine = view.getLineCount();
            // MaxLine is 0 only before the first address is tried, so the first address never gets
            // a leading newline.
            if (MaxLine!= presentLine && MaxLine != 0) {
                holder.append("\n" + addressTemp);
            } else {
                holder.append(addressTemp);
            }
            MaxLine = presentLine;
        }
        // The final text drops the probe character that was used for measuring.
        view.setText(holder.toString());
    }

    /**
     * Returns the largest bottom edge, relative to each row's parent, among the rows that bind
     * shows. It uses the same null tests as bind, and gives 0 when no field is set.
     */
    private int computeContentBottom(View detailView) {
        int bottom = 0;

        if (from != null) {
            View view = detailView.findViewById(R.id.from_layout);
            bottom = Math.max(bottom, view.getBottom());
        }
        if (to != null) {
            View view = detailView.findViewById(R.id.to_layout);
            bottom = Math.max(bottom, view.getBottom());
        }
        if (cc != null) {
            View view = detailView.findViewById(R.id.cc_layout);
            bottom = Math.max(bottom, view.getBottom());
        }
        if (bcc != null) {
            View view = detailView.findViewById(R.id.bcc_layout);
            bottom = Math.max(bottom, view.getBottom());
        }
        if ((dateTx != null) || (dateRx != null)) {
            View view = detailView.findViewById(R.id.date_layout);
            bottom = Math.max(bottom, view.getBottom());
        }
        return bottom;
    }

    /**
     * Can only show the headers container; false leaves its visibility as it was and never hides
     * it.
     */
    private void setHeaderVisible(View detailView, boolean isLayout) {
        if (isLayout) {
            View view = detailView.findViewById(R.id.headers);
            view.setVisibility(View.VISIBLE);
            detailView.invalidate();
        }
    }

    /**
     * from, mail_to, mail_cc and mail_bcc are read every time, so a missing key clears that field
     * to null. The two date keys only overwrite when present, so an older date survives a Bundle
     * without them.
     */
    public final void readArguments(Bundle mailDetail) {
        from = mailDetail.getString("from");
        to = mailDetail.getStringArray("mail_to");
        cc = mailDetail.getStringArray("mail_cc");
        bcc = mailDetail.getStringArray("mail_bcc");
        if (mailDetail.containsKey("date_rx")) {
            dateRx = mailDetail.getString("date_rx");
        }
        if (mailDetail.containsKey("date_tx")) {
            dateTx = mailDetail.getString("date_tx");
        }
    }

    /**
     * Exact measure specs make the view take the stored size whatever its layout params say.
     */
    protected final void measureAndLayout(View myView) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        myView.measure(widthMeasureSpec, heightMeasureSpec);

        // The later width and height come from measurement and computeContentBottom.
        myView.layout(0, 0, width, height);
        myView.invalidate();
    }

    public final void bind(View detailView, Bundle mailDetail) {
        if (mailDetail != null) {
            readArguments(mailDetail);
        }
        // The first pass sizes the view so the address text views have a width to wrap against
        // when fillAddresses counts lines.
        measureAndLayout(detailView);

        // The container is shown before any row is filled, so the later call cannot hide it even
        // when no row is set.
        setHeaderVisible(detailView, true);

        boolean isLayout = false;

        if (from != null) {
            View view = detailView.findViewById(R.id.from_layout);
            view.setVisibility(View.VISIBLE);
            TextView fromText = ((TextView)detailView.findViewById(R.id.from));
            fromText.setText(from);
            isLayout = true;
        }
        if (to != null) {
            View view = detailView.findViewById(R.id.to_layout);
            view.setVisibility(View.VISIBLE);
            view = detailView.findViewById(R.id.to);
            fillAddresses(detailView, (TextView)view, to);
            isLayout = true;
        }
        if (cc != null) {
            View view = detailView.findViewById(R.id.cc_layout);
            view.setVisibility(View.VISIBLE);
            view = detailView.findViewById(R.id.cc);
            fillAddresses(detailView, (TextView)view, cc);
            isLayout = true;
        }
        if (bcc != null) {
            View view = detailView.findViewById(R.id.bcc_layout);
            view.setVisibility(View.VISIBLE);
            view = detailView.findViewById(R.id.bcc);
            fillAddresses(detailView, (TextView)view, bcc);
            isLayout = true;
        }
        // dateTx wins over dateRx. The label switches between the sent-date string and the dialog
        // date title string.
        if (dateTx != null) {
            TextView view = detailView.<TextView>findViewById(R.id.date_label);
            view.setText(this.context.getText(R.string.gmail_sent_date_label));

            final TextView dateTextView = detailView.<TextView>findViewById(R.id.date_text);

            dateTextView.setText(dateTx);

            View dateLayout = detailView.findViewById(R.id.date_layout);
            dateLayout.setVisibility(View.VISIBLE);
            isLayout = true;
        } else if (dateRx != null) {
            TextView view = detailView.<TextView>findViewById(R.id.date_label);
            view.setText(this.context.getText(R.string.gmail_dialog_date_title));
            TextView dateText = detailView.<TextView>findViewById(R.id.date_text);
            dateText.setText(dateRx);
            View dateLayout = detailView.findViewById(R.id.date_layout);
            dateLayout.setVisibility(View.VISIBLE);
            isLayout = true;
        }

        setHeaderVisible(detailView, isLayout);
        // Measures again with the rows shown, so the measured width and each row's bottom reflect
        // the filled content.
        measureAndLayout(detailView);
        width = detailView.getMeasuredWidth();
        // Height shrinks to the lowest shown row. For example, rows ending at 140, 220 and 310 px
        // give 310, and the last pass lays out at the measured width by 310.
        height = computeContentBottom(detailView);
        measureAndLayout(detailView);
    }
}
