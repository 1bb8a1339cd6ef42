/*
 * Builds an AlertDialog that lists ink levels as up to four label/value rows, one per entry of the
 * map given to the constructor. onCreateDialog looks up a label string for each ink colour and
 * turns commas in each level into slashes. It sizes all label views to the widest label so the
 * values line up, then fills rows in the map's iteration order. The buttons depend on helpUri:
 * without it there is a single OK button, and with it a Help button also opens the URI. When the
 * system re-creates the fragment through the no-argument constructor, the context is null and the
 * superclass dialog is returned instead.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CMYK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InkInfoDialog extends ManagedDialogFragment {

    private static final List<CMYK> inkOrder = new ArrayList<>();
    static {
        inkOrder.add(CMYK.Black);
        inkOrder.add(CMYK.Cyan);
        inkOrder.add(CMYK.Magenta);
        inkOrder.add(CMYK.Yellow);
    }

    /**
     * Label string per colour; a colour missing from this map is shown with label_ink_unknown.
     */
    private static final Map<CMYK,Integer/*resId*/> inkLabelIds = new HashMap<>();
    static {
        inkLabelIds.put(CMYK.Cyan,         R.string.label_ink_cyan);
        inkLabelIds.put(CMYK.Magenta,      R.string.label_ink_magenta);
        inkLabelIds.put(CMYK.Yellow,       R.string.label_ink_yellow);
        inkLabelIds.put(CMYK.Black,        R.string.label_ink_black);
    }

    /**
     * When null, onCreateDialog builds the single-button form; otherwise the Help button opens
     * this URI.
     */
    Uri helpUri;

    /**
     * Set only by the four-argument constructor and used for the builder, the inflater and the
     * label strings; null here makes onCreateDialog skip all content.
     */
    private Context context;

    /**
     * Rows follow this map's entry iteration order, so a HashMap passed in gives no fixed colour
     * order.
     */
    private Map<CMYK, String> inkValues;

    private int titleResId;

    /**
     * Used by the system to re-create the fragment; the context stays null, so onCreateDialog
     * falls back to the superclass dialog.
     */
    public InkInfoDialog() {
    }

    public InkInfoDialog(final Context context, final Map<CMYK, String> inkLevels, final int titleResId, final Uri helpUri) {
        this.context = context;
        this.inkValues = inkLevels;
        this.titleResId = titleResId;
        this.helpUri = helpUri;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (context == null){
            return super.onCreateDialog(savedInstanceState);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        //new layout
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.info_ink_information_layout, null);

        // Find Element
        final LinearLayout linearLayout1 = view.findViewById(R.id.linearLayout1);
        final LinearLayout linearLayout2 = view.findViewById(R.id.linearLayout2);
        final LinearLayout linearLayout3 = view.findViewById(R.id.linearLayout3);
        final TextView lText1 = view.findViewById(R.id.levelLabel1);
        final TextView lText2 = view.findViewById(R.id.levelLabel2);
        final TextView lText3 = view.findViewById(R.id.levelLabel3);
        final TextView lText4 = view.findViewById(R.id.levelLabel4);
        final TextView levelText1 = view.findViewById(R.id.levelText1);
        final TextView levelText2 = view.findViewById(R.id.levelText2);
        final TextView levelText3 = view.findViewById(R.id.levelText3);
        final TextView levelText4 = view.findViewById(R.id.levelText4);
        final List<String> values = new ArrayList<>();
        final List<String> labels = new ArrayList<>();

        // Fewer than four ink levels: hide these layouts
        if (inkValues.size() < 4) {
            linearLayout1.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
        }

        // Collect values and labels, and find the widest label
        int maxWidth = 0;
        for (final Map.Entry<CMYK, String> inkLevel : inkValues.entrySet()) {
            final String levelString = inkLevel.getValue();
            final int resId;
            if (inkLabelIds.containsKey(inkLevel.getKey())) {
                resId = inkLabelIds.get(inkLevel.getKey());
            } else {
                resId = R.string.label_ink_unknown;
            }
            final String labelTemp = context.getString(resId);
            // Commas become slashes, so a level string "50,30" is shown as "50/30".
            values.add(levelString.replace(",", "/"));
            labels.add(labelTemp);
            // Every label is measured with lText1's paint, and the maximum becomes the width of
            // all four label views so the values start in one column. Example: labels measuring
            // 40, 62 and 55px give 62px.
            final int widthTemp = (int)(lText1.getPaint().measureText(labelTemp));
            if (maxWidth == 0 || widthTemp > maxWidth) {
                maxWidth = widthTemp;
            }
        }
        lText1.setWidth(maxWidth);
        lText2.setWidth(maxWidth);
        lText3.setWidth(maxWidth);
        lText4.setWidth(maxWidth);

        // Set text
        try {
            // Rows are filled by index. With fewer than four entries, the first missing get throws
            // and the catch leaves the later rows as inflated. With no entries nothing is set and
            // all label widths are zero.
            lText1.setText(labels.get(0));
            levelText1.setText(values.get(0));
            lText2.setText(labels.get(1));
            levelText2.setText(values.get(1));
            lText3.setText(labels.get(2));
            levelText3.setText(values.get(2));
            lText4.setText(labels.get(3));
            levelText4.setText(values.get(3));
        } catch (final IndexOutOfBoundsException ex) {
            // Fewer than four entries; the remaining rows stay unset
        }

        // Set layout for dialog
        if (this.helpUri == null) {
            // Without helpUri, the OK button goes in the negative slot as the only button.
            builder.setTitle(titleResId)
                    .setView(view)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            // With helpUri, OK takes the positive slot and Help the negative slot. Help starts an
            // ACTION_VIEW intent for helpUri from this fragment.
            builder.setTitle(titleResId)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_help, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                            startActivity(intent);
                        }
                    });
        }
        return builder.create();
    }

}
