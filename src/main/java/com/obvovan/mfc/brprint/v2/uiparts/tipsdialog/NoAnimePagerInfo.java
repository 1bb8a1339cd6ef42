/*
 * A guidance page built from the no-animation item layout: createView sets the image resource and
 * the stored string on views looked up by fixed numeric ids, and returns a new view on each call.
 */
package com.obvovan.mfc.brprint.v2.uiparts.tipsdialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

public class NoAnimePagerInfo extends PagerInfoBase {

    private final int resIdImage;
    /**
     * Holds the displayed text itself rather than a resource id.
     */
    private final String resIdText;

    public NoAnimePagerInfo(int resIdImage, String resIdText) {
        this.resIdImage = resIdImage;
        this.resIdText = resIdText;
    }

    @Override
    View createView(LayoutInflater inflater, ViewGroup container, int position) {

        // inflate layout file
        View view = inflater.inflate(R.layout.custom_tips_dialog_no_anime_pager_item, null);

        // find object
        ImageView imageView = view.findViewById(2131231296);

        // set image to image view
        imageView.setImageResource(resIdImage);

        // set text to text view
        TextView textView = view.findViewById(2131231298);
        // The string is shown as is, with no resource lookup.
        textView.setText(resIdText);

        return view;
    }
}
