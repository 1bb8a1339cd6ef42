/*
 * Renders an e-mail header block (sender, recipients and date) into a JPEG file.
 * createHtmlMailHead inflates a header layout off screen and fills its rows from a Bundle. It then
 * lays the view out at fixed pixel sizes, trims the height to the last visible row, draws the view
 * into a bitmap and compresses it to the given file. The inflated view, the size fields and the
 * header values are instance state shared by these steps. The steps must run in that order, and a
 * second call on the same instance starts from the sizes and dates left by the first.
 */
package com.obvovan.mfc.brprint.v2.ui.emailprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class HtmlMailTools {
	private static final String DATE_TX = "date_tx";
	private static final String DATE_RX = "date_rx";
	/**
	 * Default render size in pixels before trimming: 1200 wide by 1700 high.
	 */
	private static final int OUTWIDTH		= 1200;
	private static final int OUTHEIGHT 		= 1700;
	/**
	 * JPEG quality, 100 on the 0–100 scale.
	 */
	private static final int QUALITY		= 100;

	private View mHeadView				= null;
	private int mHeadViewWidth  		= OUTWIDTH;
	private int mHeadViewHeight 		= OUTHEIGHT;
	private String mFrom				= null;
	private String[] mMailTo			= null;
	private String[] mMailCC			= null;
	private String[] mMailBCC			= null;
	private String mDateTX				= null;		/* Transmit Date */
	private String mDateRX				= null;		/* Receive Date */
	private Context mContext;


	public HtmlMailTools( Context pContext ) {
		mContext = pContext;
	}

	/**
	 * Order matters: showMailHeader needs the view from initHeadView, and draw uses the sizes
	 * showMailHeader trims. FileOutputStream creates or overwrites the file, a failed compress
	 * becomes an IOException, and the stream is closed either way.
	 */
	public final void createHtmlMailHead( Bundle pMailInfo, final File pHtmlHeadFile )
			throws OutOfMemoryException, IOException {

		initHeadView();					// Step1:Init Mail Header View
		showMailHeader(mHeadView, pMailInfo);	// Step2: Set Mail Header Info To Head View
		Bitmap bitmap = draw();			// Step3: Get BitMap form Head View

		if ( null != bitmap ) {

			// Step4: Write Bitmap To File
			final FileOutputStream outputStream = new FileOutputStream(pHtmlHeadFile);
			try {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, outputStream)) {
					throw new IOException();
				}
				outputStream.flush();
			} finally {
				if (Collections.singletonList(outputStream).get(0) != null) {
					outputStream.close();
				}
			}
		}
	}

	/**
	 * The given size replaces the stored one for this call and later calls on the instance, though
	 * showMailHeader then cuts the height to the content.
	 */
	public final void createHtmlMailHead( final int pWidth, final int pHeight,
			                              Bundle pMailInfo, final File pHtmlHeadFile )
			throws OutOfMemoryException, IOException {
		// Step0: Init Head Image Size
		mHeadViewWidth = pWidth;
		mHeadViewHeight = pHeight;
		createHtmlMailHead( pMailInfo, pHtmlHeadFile );
	}

	// Step1:Init Mail Header View
	public final void initHeadView() {
		LayoutInflater inflater = (LayoutInflater)
				mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mHeadView = inflater.inflate( R.layout.html_form_email_header, null );
		invalidateLayout( mHeadView );
	}

	// Step2:Calculate Fix Height And Width Of View
	protected final void invalidateLayout( final View view ) {

		// EXACTLY forces the measured size to the stored width and height, whatever the layout
		// asks for.
		final int viewWidth  = View.MeasureSpec.makeMeasureSpec( mHeadViewWidth,
				View.MeasureSpec.EXACTLY );
		final int viewHeight = View.MeasureSpec.makeMeasureSpec( mHeadViewHeight,
				View.MeasureSpec.EXACTLY );
		view.measure(viewWidth, viewHeight);
		// The view is laid out at the pixel size it was measured with.
		view.layout(0, 0, mHeadViewWidth, mHeadViewHeight);
		view.invalidate();
	}

	// Step3: Create Bitmap from View
	public final Bitmap draw() throws OutOfMemoryException {
		try {
			// ARGB_8888 takes 4 bytes per pixel, so the default 1200 by 1700 needs 8,160,000
			// bytes.
			Bitmap bitmap = Bitmap.createBitmap( mHeadViewWidth,
					mHeadViewHeight, Bitmap.Config.ARGB_8888 );

			Canvas canvas = new Canvas(bitmap);
			mHeadView.draw(canvas);

			return bitmap;
		} catch (OutOfMemoryError e) {
			// Turns the Error into the app's checked exception, which the callers declare.
			throw new OutOfMemoryException();
		}

	}

	/**
	 * Missing keys give null for the sender and recipient fields, which keeps their rows hidden.
	 * The two dates are replaced only when their keys exist, so otherwise earlier values stay.
	 */
	public final void getMailHeadInfoFromBundle( Bundle pMailInfo ) {
		mFrom 	 = pMailInfo.getString("from");
		mMailTo  = pMailInfo.getStringArray("mail_to");
		mMailCC  = pMailInfo.getStringArray("mail_cc");
		mMailBCC = pMailInfo.getStringArray("mail_bcc");
		if ( pMailInfo.containsKey(DATE_RX) ) {
			mDateRX = pMailInfo.getString(DATE_RX);
		}
		if ( pMailInfo.containsKey( DATE_TX ) ) {
			mDateTX  = pMailInfo.getString(DATE_TX);
		}
	}

	// Set Mail Header Info To Head View
	public final void showMailHeader( final View view, Bundle pMailInfo ) {
		// A null Bundle keeps the values from an earlier call.
		if ( null != pMailInfo ) {
			getMailHeadInfoFromBundle( pMailInfo );
		}

		// This layout gives the text views their widths before combineEmailAddress reads their
		// line counts.
		invalidateLayout( view );

		boolean isUpdate = false;
		setVisibleEmailHeader( view, true );

		if ( mFrom !=  null ) {
			final View tempFromRawView = view.findViewById(R.id.form_email_raw_from);
			tempFromRawView.setVisibility(View.VISIBLE);

			final TextView tempFromTextView = (TextView) view.findViewById(R.id.form_email_from_text);
			tempFromTextView.setText(mFrom);
			isUpdate = true;
		}

		if ( mMailTo != null ) {
			final View tempViewTo = view.findViewById( R.id.form_email_raw_to );
			tempViewTo.setVisibility( View.VISIBLE );

			final TextView tempToHeadView = (TextView) view.findViewById( R.id.form_email_to_text );

			combineEmailAddress( view, tempToHeadView, mMailTo );
			isUpdate = true;
		}

		if ( mMailCC != null ) {
			final View tempViewCC = view.findViewById( R.id.form_email_raw_cc );
			tempViewCC.setVisibility( View.VISIBLE );

			final TextView tempCCHeadView = (TextView) view.findViewById( R.id.form_email_cc_text );
			combineEmailAddress( view, tempCCHeadView, mMailCC );
			isUpdate = true;
		}

		if ( mMailBCC != null ) {
			final View tempViewBCC = view.findViewById( R.id.form_email_raw_bcc );
			tempViewBCC.setVisibility( View.VISIBLE );

			final TextView tempBCCHeadView = (TextView) view.findViewById( R.id.form_email_bcc_text );
			combineEmailAddress( view, tempBCCHeadView, mMailBCC );
			isUpdate = true;
		}

		// Only one date row is shown: the transmit date, with its own label text, wins when both
		// are present, and the receive date shows only without it.
		if ( mDateTX != null ) {
			final TextView tempLabelTX = (TextView) view.findViewById( R.id.form_email_date_subject );
			tempLabelTX.setText(mContext.getText(R.string.textprint_email_date_tx));

            final TextView tempValueTX = (TextView) view.findViewById( R.id.form_email_date_text );
			tempValueTX.setText(mDateTX);

            view.findViewById( R.id.form_email_raw_date ).setVisibility( View.VISIBLE );
			isUpdate = true;
		} else if ( mDateRX != null ) {
			final TextView tempLabelRX = (TextView) view.findViewById( R.id.form_email_date_subject );
			tempLabelRX.setText( mContext.getText( R.string.textprint_email_date_rx ) );

			final TextView tempValueRX = (TextView) view.findViewById(R.id.form_email_date_text);
			tempValueRX.setText(mDateRX);
			view.findViewById(R.id.form_email_raw_date).setVisibility(View.VISIBLE);
			isUpdate = true;
		}

		setVisibleEmailHeader( view, isUpdate );

		// Lays the filled view out again at the current size so the row bottoms are current, keeps
		// the measured width and cuts the height to the lowest visible row, then lays out at that
		// size for draw; for example, rows ending at 420 px give 1200 by 420.
		invalidateLayout(view);
		mHeadViewWidth = view.getMeasuredWidth();
		mHeadViewHeight = getHeadViewContentHeight(view);
		invalidateLayout( view );

	}

	/**
	 * Puts " ; " after every address, and starts an address on a new line when adding it, plus a
	 * probe "a", raised the text view's line count. Trace with A, B and C where C wraps: A gives 1
	 * line and, being first, takes no break; B still gives 1; C gives 2; the result is "A ; B ;
	 * \nC ; ".
	 */
	private void combineEmailAddress( final View pParentView,
			final TextView pTextView, final String[] pEmailChars ) {

		if ( null == pEmailChars ) return;

		String tempAddress;
		StringBuffer tempAddressBuffer = new StringBuffer();
		int lastTop = 0;
		int newTop = 0;

		for ( String tempChar : pEmailChars ) {
			tempAddress = tempChar + " ; ";
			pTextView.setText( tempAddressBuffer.toString() + tempAddress + "a" );

			pParentView.invalidate();
			newTop = pTextView.getLineCount();

			if ( ( lastTop == newTop ) || ( 0 == lastTop ) ) {
				tempAddressBuffer.append( tempAddress );
			} else {
				tempAddressBuffer.append( "\n" + tempAddress );
			}
			lastTop = newTop;
		}

		pTextView.setText( tempAddressBuffer.toString() );
	}

	private void setVisibleEmailHeader( final View pParentView, final boolean isUpdate ) {
		if ( isUpdate ) {
			final View tempEmailHeader = pParentView.findViewById( R.id.form_email_html_header );
			tempEmailHeader.setVisibility( View.VISIBLE );
			pParentView.invalidate();
		}
	}

	/**
	 * Largest bottom edge, in each row's parent coordinates, among the rows shown. It is 0 when no
	 * field is set, and Bitmap.createBitmap in draw does not accept a zero height.
	 */
	private int getHeadViewContentHeight(final View view) {
		int bottom = 0;

		if ( mFrom != null ) {
			bottom = Math.max( bottom, view.findViewById( R.id.form_email_raw_from ).getBottom() );

		}

		if ( mMailTo != null ) {
			bottom = Math.max( bottom, view.findViewById( R.id.form_email_raw_to).getBottom() );
		}

		if ( mMailCC != null ) {
			bottom = Math.max( bottom, view.findViewById( R.id.form_email_raw_cc ).getBottom() );
		}

		if ( mMailBCC != null ) {
			bottom = Math.max( bottom, view.findViewById( R.id.form_email_raw_bcc ).getBottom() );
		}

		if ( ( mDateTX != null ) || ( mDateRX != null) ) {
			bottom = Math.max( bottom, view.findViewById( R.id.form_email_raw_date ).getBottom() );
		}
		return bottom;
	}

}
