/*
 * Shows a full-width message popup with a title, a text and one action button, built from
 * R.layout.popup_message and measured once at construction. show places it at the given position
 * and schedules dismissTask to hide it after 3000 ms; calling show while it is visible only
 * restarts that countdown, and dismiss cancels it. The Handler binds to the constructing thread's
 * Looper, so the popup must be built and used on such a thread.
 */
package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;

public class MessagePopup {

    private PopupWindow popupWindow;
    private Handler handler = new Handler();
    /**
     * Checks both the content view and the window before dismissing, so a popup that is already
     * closed is left alone.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (popupWindow.getContentView().isShown() && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };
    private TextView titleView;
    private TextView messageView;
    private Button actionButton;
    private int popupHeight;

    public MessagePopup(Context context, String titleText, String messageText) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewContent = layoutInflater.inflate(R.layout.popup_message, null);

        titleView = (TextView) viewContent.findViewById(R.id.webprint_history_message_title);
        messageView = (TextView) viewContent.findViewById(R.id.webprint_history_message_text);
        actionButton = (Button) viewContent.findViewById(R.id.webprint_history_message_button);

        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(viewContent);
        popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimationStyle);

        titleView.setText(titleText);

        // A null or empty message shows as an empty text view.
        if ((messageText == null) || (messageText.equals(""))) {
            messageText = "";
            messageView.setText(messageText);
        } else {
            messageView.setText(messageText);
        }

        // UNSPECIFIED specs let the content take its natural size, and popupHeight keeps the
        // measured height.
        viewContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupHeight = viewContent.getMeasuredHeight();

    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            handler.removeCallbacks(dismissTask);
            popupWindow.dismiss();
        }
    }

    public void setButton(String textOfButton, View.OnClickListener clickListener) {
        actionButton.setText(textOfButton);
        actionButton.setOnClickListener(clickListener);
    }

    public void show(View viewParent, int gravity, int x, int y) {

        // While the popup is showing, its position stays the same and only the pending dismiss is
        // removed before it is posted again below.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(viewParent, gravity, x, y);
        } else {
            handler.removeCallbacks(dismissTask);
        }

        handler.postDelayed(dismissTask, 3000);
    }

    public void setTexts(String titleText, String messageText) {
        titleView.setText(titleText);

        if ((messageText == null) || (messageText.equals(""))) {
            messageText = "";
            messageView.setText(messageText);
        } else {
            messageView.setText(messageText);
        }
    }
}
