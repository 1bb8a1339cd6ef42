/*
 * Lets the user pick one of the device's Google accounts (type "com.google") and switch the
 * account used by GoogleOAuthActivity. Once account permissions are granted, initViews reads the
 * saved account name, fills the shared accounts list and attaches the adapter and click listener.
 * The adapter and the listener both read that list and selectedAccount, so the saved name must be
 * loaded before rows are drawn. Tapping the current account just closes the screen. Tapping
 * another one starts GoogleOAuthActivity with request code 100, and a RESULT_OK reply closes this
 * screen too.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthActivity;
import com.obvovan.mfc.brprint.v2.ui.generic.MaskedActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import validation.Checks;

@AndroidLayout(R.layout.activity_google_account)
public class GoogleAccountActivity extends MaskedActivity {

	/**
	 * Each account map keys its name under this string, which is "map.account.name.key" followed
	 * by the class's simple name.
	 */
	public static final String ACCOUNT_NAME_KEY =
		"map.account.name.key" + GoogleAccountActivity.class.getSimpleName();

	@AndroidView(R.id.account_list)
    private ListView accountList;

	@AndroidView(R.id.account_header_text)
    private TextView headerText;

	// init in initViews()
	private AccountAdapter adapter;

	/**
	 * Set from the total account count, so non-Google accounts also make it true.
	 */
	private boolean hasAccounts = false;

	/**
	 * Holds one single-key map per Google account; list positions are the adapter positions and
	 * the click positions.
	 */
	private List<Map<String, String>> accounts = new ArrayList<>();

    /**
     * Holds this placeholder only until loadSelectedAccount replaces it.
     */
    private String selectedAccount = "UNKNOWN";


	/**
	 * Load the currently selected account.
	 */
	private void loadSelectedAccount() {
		SharedPreferences preferences = getSharedPreferences(GoogleOAuthActivity.PREF_NAME,
			MODE_PRIVATE);
		if (preferences != null) {
			selectedAccount = preferences.getString(BrStorageServiceGeneric.accountPrefKey, "");
		} else {
			selectedAccount = "";
		}
		// With no saved name, this falls back to the localized "n/a" string, so selectedAccount is
		// never empty.
		if ("".equals(selectedAccount)) {
			selectedAccount = getString(R.string.public_n_a);
		}
	}

	/**
	 * Init activity views
	 */
	private void initViews() {

		// Must run before the adapter is built so getView can bold the current account.
		loadSelectedAccount();

		Checks
			.requireNonNull(headerText)
			.getPaint()
			.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		// Fills accounts before the adapter exists, so getCount is right on the first layout.
		loadAccounts();
		adapter = new AccountAdapter(this);
		Checks.requireNonNull(accountList).setAdapter(adapter);
		bindItemClickListener();
	}

	/**
	 * Loads the available Google accounts.
	 */
	private void loadAccounts() {
		Account[] accountArr = AccountManager.get(getApplicationContext()).getAccounts();

		hasAccounts = (accountArr.length != 0);
		if (hasAccounts) {
			for (Account account : accountArr) {
				// Only Google accounts become rows. For example, one Google account and one other
				// account give a single row.
				if ("com.google".equals(account.type)) {
					Map<String, String> m = new HashMap<String, String>();
					m.put(ACCOUNT_NAME_KEY, account.name);

					accounts.add(m);
				}
			}
		}
	}

	/** Adds an item click listener to the account list. */
	private void bindItemClickListener() {

		Checks.requireNonNull(accountList).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes accounts directly, matching the order getView used.
				String accountName = accounts.get(position).get(ACCOUNT_NAME_KEY);
				if (accountName.equals(selectedAccount)) {
					finish();
				} else {
					Intent intent = new Intent(GoogleAccountActivity.this, GoogleOAuthActivity.class);
					intent.putExtra("account_name", accountName);
					// Code 100 is the one onActivityResult checks.
					startActivityForResult(intent, 100);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancel or any other result keeps the list open so another account can be chosen.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			finish();	// account change succeed. so finish account screen.
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getResources().getBoolean(R.bool.is_landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// If permissions are still missing, they are requested and setup waits:
		// onPermissionGranted later calls initViews, and onPermissionDenied closes the screen.
		if (PermissionHelper.permissionsEnabled && !PermissionHelper.checkAndRequestPermissions(this,
			PermissionHelper.accountPermissions(), 23, 2002)) {
			return;
		}

		initViews();
	}

	/**
	 * The account adapter.
	 */
	public class AccountAdapter extends BaseAdapter {

		/** The layout inflater. */
		private final LayoutInflater inflater;

		/**
		 * Instantiates a new account adapter.
		 *
		 * @param context the context
		 */
		public AccountAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position).get(ACCOUNT_NAME_KEY);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {

			Map<String, String> account = accounts.get(index);
			// Inflates a fresh row each time instead of reusing the recycled view, so only the
			// selected row gets bold black text.
			View ret = inflater.inflate(R.layout.list_item_string, parent, false);

			TextView tv = (TextView) ret.findViewById(R.id.list_item_txt);
			String name = account.get(ACCOUNT_NAME_KEY);

			if (name.equals(selectedAccount)) {
				tv.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
				tv.setTextColor(Color.BLACK);
			}
			tv.setText(name);
			// Gives each row view its list position as its id.
			ret.setId(index);
			return ret;
		}
	}

	@Override
	public void onPermissionGranted(int requestCode) {
		initViews();
	}

	@Override
	public void onPermissionDenied(int requestCode) {
		finish();
	}
}
