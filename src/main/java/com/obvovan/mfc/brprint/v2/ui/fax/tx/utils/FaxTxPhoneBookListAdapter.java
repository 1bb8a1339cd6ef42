/*
 * Drives the list of chosen fax destinations under the address bar: every entry row has a remove
 * button, and one closing row offers direct input and the phone-number picker. FaxNumList keeps a
 * fixed marker entry at the end so that this closing row exists; its add method rejects numbers
 * without digits and puts the marker back after each new entry. Changes to the list go through
 * notifyDataSetChanged, which pushes the summary name and the empty state to the activity's
 * address bar before the rows refresh. The context must be the fax send activity, since it is cast
 * to Activity, FragmentActivity and FaxTxActivity.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPhoneBookInfo;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxAddressBarView;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxPhoneNumbersActivity;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaxTxPhoneBookListAdapter extends BaseAdapter {
    private final Context context;
    private final UUID uuid;
    private final FaxNumList numbers;
    private final FaxTxAddressBarView addressBar;

    public FaxTxPhoneBookListAdapter(final Context context,
                                     final UUID uuid,
                                     final FaxTxAddressBarView addressBar,
                                     final FaxNumList numbers) {
        super();
        this.context = context;
        this.uuid = uuid;
        this.addressBar = addressBar;
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The marker entry is drawn as the closing input row.
        if (numbers.get(position).equals(FaxNumList.LAST_CONTENT)) {
            View lastView;
            // Both row kinds inflate the same layout and switch its views on or off, so a recycled
            // view of either kind can be reused for the other.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                lastView = inflater.inflate(2131361928, null);
            }
            else {
                lastView = convertView;
            }
            TextView addressBookView = (TextView) lastView.findViewById(2131231311);
            // Clearing and hiding the name field keeps text left in a recycled entry row out of
            // the input row.
            addressBookView.setText("");
            addressBookView.setVisibility(View.GONE);
            EditText directInputView = (EditText) lastView.findViewById(2131231312);
            directInputView.setVisibility(View.VISIBLE);

            // Focusing this field only hands input over to the address bar: the bar's text field
            // is shown and focused with the soft keyboard, and the bar's popup is dismissed. Each
            // bar view is looked up by id and skipped if missing.
            directInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        TextView sendNumView = (TextView)addressBar.findViewById(2131230995);
                        if (sendNumView != null) {
                            sendNumView.setVisibility(View.GONE);
                        }
                        EditText addressInputView = (EditText)addressBar.findViewById(2131230993);
                        if (addressInputView != null) {
                            addressInputView.setVisibility(View.VISIBLE);
                            addressInputView.requestFocus();
                            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(addressInputView, 0);
                        }
                        ImageView addBtnView = (ImageView)addressBar.findViewById(2131231000);
                        if (addBtnView != null) {
                            addBtnView.setImageResource(2131165462);
                        }
                        ((Activity) context).onWindowFocusChanged(true);
                        addressBar.dismissPopup();
                    }
                }
            });
            ImageButton directInputBtn = (ImageButton) lastView.findViewById(2131231005);
            directInputBtn.setImageResource(2131165464);
            // Opens the number picker for result code 211, passing the uuid and the current list
            // size. When the list already holds 11 items, meaning ten numbers plus the marker, the
            // over-limit warning appears instead.
            directInputBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (numbers.size() >= 11) {
                        FaxNumberWarningDialogs errDlg = new FaxNumberWarningDialogs(context);
                        errDlg.showOver10Error();
                    } else {
                        Intent intent = new Intent(context, FaxTxPhoneNumbersActivity.class);
                        intent.putExtra("extra.uuid", uuid);
                        intent.putExtra(FaxTxPhoneNumbersActivity.EXTRA_SEND_NUMBER,
                                numbers.size());
                        ((FragmentActivity) context).startActivityForResult(intent, 211);
                    }
                }
            });
            return lastView;
        }

        View v;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(2131361928, null);
        }
        else {
            v = convertView;
        }
        FaxTxPhoneBookInfo itemInfo = (FaxTxPhoneBookInfo)getItem(position);
        String itemTitle = itemInfo.getName();
        // An entry without a name is titled with its raw send number, with no prefix applied.
        if (itemTitle.equals("")) {
            itemTitle = "" + itemInfo.getSendNum();
        }

        TextView addressBookView = (TextView) v.findViewById(2131231311);
        addressBookView.setText(itemTitle);
        addressBookView.setVisibility(View.VISIBLE);
        // Tapping the title only refreshes the list and the address bar.
        addressBookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
            }
        });
        EditText directInputView = (EditText) v.findViewById(2131231312);
        directInputView.setVisibility(View.GONE);
        ImageButton directInputBtn = (ImageButton) v.findViewById(2131231005);
        directInputBtn.setImageResource(2131165461);
        // The button removes the position captured when this row was bound; notifyDataSetChanged
        // then rebinds every row, so the captured positions are renewed.
        directInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numbers.remove(position);
                notifyDataSetChanged();
            }
        });
        return v;
    }

    /**
     * List of destinations whose last item is the LAST_CONTENT marker, once the list was made by
     * getInstance or has taken an entry through add.
     */
    public static class FaxNumList extends ArrayList<FaxTxPhoneBookInfo> {
        private static final long serialVersionUID = 1L;

        /**
         * Shared marker that every method here compares with equals; it carries "-1" as its number
         * and is never counted as a real destination.
         */
        private static final FaxTxPhoneBookInfo LAST_CONTENT = new FaxTxPhoneBookInfo(OidFactory.BrDialPrefix.Off,
                "last_content", "-1", "", ",");

        /**
         * Starts a list holding only the marker, a state that hasNumbers reports as empty.
         */
        public static FaxNumList getInstance() {
            FaxNumList list = new FaxNumList();
            list.add(LAST_CONTENT);
            return list;
        }

        /**
         * Builds the address-bar label from the first entry's name, or from its send number when
         * the name is empty. With more numbers, a format string adds how many others there are,
         * e.g. three numbers give the first name and "2". It returns "" when there are no real
         * numbers or the first item is the marker.
         */
        public String getDispName(Context context) {
            // Counts only the real numbers and leaves out the marker.
            int size = getNumList(null).size();
            if (size < 1) {
                return "";
            }
            FaxTxPhoneBookInfo dial = get(0);
            if (dial.equals(LAST_CONTENT)) {
                return "";
            }
            String name = dial.getName();
            if (name.equals("")) {
                name = dial.getSendNum();
            }
            if (size > 1) {
                return String.format(context.getString(2131624454), name, String.valueOf(size - 1));
            }
            return name;
        }

        /**
         * Returns the send numbers of all real entries in list order, each with the given prefix
         * applied by getFixedSendNum.
         */
        public ArrayList<String> getNumList(String prefix) {
            ArrayList<String> sendNumbers = new ArrayList<String>();
            for (FaxTxPhoneBookInfo dial : this) {
                if (!dial.equals(LAST_CONTENT)) {
                    sendNumbers.add(dial.getFixedSendNum(prefix));
                }
            }
            return sendNumbers;
        }

        public boolean hasNumbers() {
            // A list holding only the marker counts as empty, as does a completely empty list.
            if (this.size() == 1 && get(0).equals(LAST_CONTENT)) {
                return false;
            } else {
                return this.size() > 0;
            }
        }

        public void reset() {
            // Keeps only the items equal to something in a fresh marker-only list, i.e. the
            // marker, so every real number is removed.
            this.retainAll(getInstance());
        }

        @Override
        public boolean add(FaxTxPhoneBookInfo dial) {
            if (dial != null) {
                // only numbers containing at least one digit are accepted
                Pattern p = Pattern.compile("[0-9]");
                // The check uses the number built with an empty prefix, so a prefix cannot make an
                // entry count as valid; e.g. "--" is rejected while "0-12" passes.
                Matcher m = p.matcher(dial.getFixedSendNum(""));
                if (!m.find()) {
                    return false;
                } else {
                    // An empty list takes the entry as it is, without adding a marker.
                    if (this.size() <= 0) {
                        return super.add(dial);
                    } else {
                        // Otherwise the marker is taken out, the entry appended and the marker
                        // appended again, so the marker stays last; the result reports the
                        // marker's re-add.
                        remove(LAST_CONTENT);
                        super.add(dial);
                        return super.add(LAST_CONTENT);
                    }
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Looks the bar up in the activity by id instead of using the addressBar field, and passes
        // "no numbers" as the second flag before the rows redraw.
        FaxTxAddressBarView bar = (FaxTxAddressBarView)((FaxTxActivity)context).findViewById(2131230988);
        bar.updateDisplay(numbers.getDispName(context), !numbers.hasNumbers());
        super.notifyDataSetChanged();
    }
}
