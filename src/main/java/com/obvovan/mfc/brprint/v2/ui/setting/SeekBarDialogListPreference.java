/*
 * Edits an integer stored as the preference's string value through a dialog with a seek bar and
 * plus and minus buttons. The bar's progress is the value minus the minimum. For example, with min
 * 1, max 9 and stored "4", the bar gets max 8 and progress 3, and the text reads "4/9". Moving the
 * bar to 6 shows "7/9", and OK sets currentValue to 7. On close, 7 differs from 4, so "7" is
 * stored if the change listener agrees.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

public class SeekBarDialogListPreference extends CustomListPreference {

	private SeekBar seekBar = null;
	private TextView valueText = null;
    private ImageButton increaseButton = null;
    private ImageButton decreaseButton = null;

	/**
	 * Defaults of zero give a bar with max 0 unless setRange runs first.
	 */
	private int maxValue = 0;
	/**
	 * Holds the parsed stored value when the dialog opens, and is the baseline that onDialogClosed
	 * compares against.
	 */
	private int savedValue = 0;
	private int currentValue = 0;
    private int minValue = 0;
    private Context context;

	public SeekBarDialogListPreference(Context context) {
		super(context, null);
        this.context = context;
    }

	public void setCurrentValue(int value) {
		this.currentValue = value;
	}

	/**
	 * SeekBarの現在値をテキストに反映
	 */
	public void updateValueText(int value) {
		// Shows the value over maxValue, not over the range size. valueText exists only after
		// onPrepareDialogBuilder, so an earlier call throws NullPointerException.
		valueText.setText(value + "/" + maxValue);
	}

	/**
	 * With the dialog already built, the bar is resized and reset to the stored value. Before
	 * that, only the bounds are recorded and onPrepareDialogBuilder applies them.
	 */
	public void setRange(int min, int value) {
		this.maxValue = value;
        this.minValue = min;

		if(seekBar != null){
			seekBar.setMax(maxValue - minValue);			
			// The stored value must parse as an integer, otherwise NumberFormatException is
			// thrown.
			savedValue = Integer.parseInt(this.getValue());
			currentValue = savedValue;
			updateValueText(currentValue);
            seekBar.setProgress(savedValue - minValue);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {		
		// The decision ignores positiveResult: Cancel resets currentValue to savedValue, so
		// nothing differs and nothing is written.
		String value = Integer.toString(currentValue);
        if(currentValue != savedValue) {
            if (callChangeListener(value)) {
			setValue(value);
            }
		}
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Each time the dialog is built, the views are inflated fresh and the fields below are
        // rebound.
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.seek_bar_dialog_layout, null);

        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        valueText = (TextView) view.findViewById(R.id.value_text);
        increaseButton = (ImageButton) view.findViewById(R.id.seek_bar_increase);
        decreaseButton = (ImageButton) view.findViewById(R.id.seek_bar_decrease);

        increaseButton.setOnClickListener(new SeekBarButtonListener());
        decreaseButton.setOnClickListener(new SeekBarButtonListener());

		seekBar.setMax(maxValue - minValue);
		// Re-reading the stored value here overrides anything passed to setCurrentValue earlier.
		savedValue = Integer.parseInt(this.getValue());
		currentValue = savedValue;
		updateValueText(currentValue);
        seekBar.setProgress(savedValue - minValue);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Dragging only updates the text; currentValue changes only when OK is pressed.
				updateValueText(progress + minValue);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// The title and message are fixed resources, whatever setting this preference edits.
		builder.setTitle(R.string.density_setting);
		builder.setMessage(R.string.setting_range_message);

        builder.setView(view);

		builder.setPositiveButton(R.string.label_ok,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int whichButton) {
                // Converts the bar position back to a value by adding the minimum.
                currentValue = seekBar.getProgress() + minValue;
                dlg.dismiss();
            }
        })
		.setNegativeButton(R.string.label_cancel,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int whichButton) {
                currentValue = savedValue;
                dlg.dismiss();
            }
        });
	}

    class SeekBarButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Works in value space and converts back to progress when setting the bar.
            int progress = seekBar.getProgress() + minValue;
            switch (view.getId()){
                case R.id.seek_bar_increase:
                    // Stops at maxValue, because the bar's max plus the minimum equals maxValue.
                    if (progress < seekBar.getMax() + minValue) {
                        progress++;
                        seekBar.setProgress(progress - minValue);
                    }
                    break;
                case R.id.seek_bar_decrease:
                    // Stops at the minimum, where progress is zero.
                    if(seekBar.getProgress() > 0) {
                        progress--;
                        seekBar.setProgress(progress - minValue);
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
