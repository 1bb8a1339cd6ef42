/*
 * A guidance page made of one image and one text: createView inflates the item layout, sets the
 * image resource, shows the stored string and returns a new view on each call for the adapter to
 * add to the pager.
 */
package com.obvovan.mfc.brprint.v2.uiparts.tipsdialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

public class GuidancePagerInfo extends PagerInfoBase {
    private final int imageResId;
    /**
     * Despite its name, this holds the text itself, which is passed to setText as a CharSequence.
     */
    private final String textResId;

    public GuidancePagerInfo(int imageResId, String textResId) {
        this.imageResId = imageResId;
        this.textResId = textResId;
    }

    @Override
    View createView(LayoutInflater inflater, ViewGroup container, int position) {
        // Inflated without a parent, so the view is not attached here; the adapter adds it to the
        // pager.
        View view = inflater.inflate(R.layout.custom_tips_dialog_view_pager_item, null);

        // find object
        ImageView imageView = view.findViewById(R.id.imageView);

        // set image to image view
        imageView.setImageResource(imageResId);

        // set text to text view
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(textResId);

        return view;
    }
}
