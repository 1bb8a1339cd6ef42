/*
 * Shows an alert dialog that lists ink colours with their cartridge number text, built from a
 * colour-to-number map passed to the constructor. onCreateDialog turns each colour into a
 * localized name. It widens all name views to the widest name so the number column lines up, then
 * fills up to four rows in the map's iteration order. With a URI a second button opens that URI in
 * a viewing activity; without one only an OK button is shown.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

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

public class CartridgeNumberDialogFragment extends DialogFragmentBase {
	private static final int INK_GRAPHY_NUM = 4;
	private static final List<CMYK> CMYKS = new ArrayList<CMYK>();
	static {
		CMYKS.add(CMYK.Black);
		CMYKS.add(CMYK.Cyan);
		CMYKS.add(CMYK.Magenta);
		CMYKS.add(CMYK.Yellow);
	}
	/**
	 * Localized label for each colour; any key not listed here is shown with status_name_unknown.
	 */
	private static final Map<CMYK, Integer> CMYK2RESID = new HashMap<CMYK, Integer>();
	static {
		CMYK2RESID.put(CMYK.Cyan, R.string.status_name_cyan);
		CMYK2RESID.put(CMYK.Magenta, R.string.status_name_magenta);
		CMYK2RESID.put(CMYK.Yellow, R.string.status_name_yellow);
		CMYK2RESID.put(CMYK.Black, R.string.status_name_black);
	}
	private int mTitle;
	private Map<CMYK, String> mMap;
	Uri mUri;
	private Context mContext;

	public CartridgeNumberDialogFragment() {

	}

	/**
	 * The dialog depends on these fields, and this class writes none of them to a Bundle; a
	 * fragment built through the empty constructor has a null context and falls back to the
	 * default dialog.
	 */
	public CartridgeNumberDialogFragment(final Context context, final Map<CMYK, String> map,
			final int title, final Uri uri) {
		mContext = context;
		mMap = map;
		mTitle = title;
		mUri = uri;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		if (mContext == null) {
			return super.onCreateDialog(savedInstanceState);
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.v2_status_cartridge_number_dialog_item, null);
		final LinearLayout line1 = (LinearLayout) view.findViewById(R.id.inkline1);
		final LinearLayout line2 = (LinearLayout) view.findViewById(R.id.inkline2);
		final LinearLayout line3 = (LinearLayout) view.findViewById(R.id.inkline3);
		final TextView name1 = (TextView) view.findViewById(R.id.name1);
		final TextView name2 = (TextView) view.findViewById(R.id.name2);
		final TextView name3 = (TextView) view.findViewById(R.id.name3);
		final TextView name4 = (TextView) view.findViewById(R.id.name4);
		final TextView Number1 = (TextView) view.findViewById(R.id.number1);
		final TextView Number2 = (TextView) view.findViewById(R.id.number2);
		final TextView Number3 = (TextView) view.findViewById(R.id.number3);
		final TextView Number4 = (TextView) view.findViewById(R.id.number4);
		final List<String> nameList = new ArrayList<String>();
		final List<String> numberList = new ArrayList<String>();

		// A map with fewer than four entries, such as a single black cartridge, hides all three
		// inkline layouts.
		if (mMap.size() < INK_GRAPHY_NUM) {
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
		}

		int width = 0;
		for (final Map.Entry<CMYK, String> s : mMap.entrySet()) {
			String num = s.getValue();
			// Commas become slashes, so a value such as "A,B" is shown as "A/B".
			num = num.replace(",", "/");
			int resid = R.string.status_name_unknown;
			if (CMYK2RESID.containsKey(s.getKey())) {
				resid = CMYK2RESID.get(s.getKey());
			}
			final String name = mContext.getString(resid);

			numberList.add(num);
			nameList.add(name);
			// Every name is measured with name1's paint, and the running maximum is kept in whole
			// pixels; for measured widths 40.7 and 52.3 the result is 52.
			float nameWidth = name1.getPaint().measureText(name);
			nameWidth = (int) nameWidth;
			if (width == 0) {
				width = (int) nameWidth;
			} else {
				if (width < nameWidth) {
					width = (int) nameWidth;
				}
			}
		}

		name1.setWidth(width);
		name2.setWidth(width);
		name3.setWidth(width);
		name4.setWidth(width);

		// Rows are filled in order until the lists run out; with two entries, index 2 throws, the
		// exception is swallowed, and rows three and four are left unset.
		try {
			name1.setText(nameList.get(0));
			Number1.setText(numberList.get(0));
			name2.setText(nameList.get(1));
			Number2.setText(numberList.get(1));
			name3.setText(nameList.get(2));
			Number3.setText(numberList.get(2));
			name4.setText(nameList.get(3));
			Number4.setText(numberList.get(3));
		} catch (final IndexOutOfBoundsException e) {
		}
		// Without a URI the only button is OK, placed in the negative slot, and it just closes the
		// dialog.
		if (mUri == null) {
			builder.setTitle(mTitle).setView(view)
					.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
		} else {
			builder.setTitle(mTitle).setView(view)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.status_name_buy_cartridge, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// The buy-cartridge button hands the URI to an activity that handles
							// ACTION_VIEW for it.
							final Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
							startActivity(intent);
						}
					});
		}

		return builder.create();
	}
}
