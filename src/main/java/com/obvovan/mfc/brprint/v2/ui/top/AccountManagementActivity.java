/*
 * Lists four cloud-storage services with the account name signed in to each, and opens the sign-in
 * screen for a tapped service. onCreate builds the rows with a not-logged-in placeholder. When
 * storage access is allowed, onResume reads each service's saved account name from its own
 * SharedPreferences file, writes it into the matching row and refreshes the list. The adapter
 * holds the same list object as the activity, so changing entries in place and calling
 * notifyDataSetChanged redraws the rows. Tapping a row passes the service name and type id to
 * CloudServiceSignInActivity; returning from it runs onResume again, which reloads the names.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.CloudServiceSignInActivity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthActivity;
import com.obvovan.mfc.brprint.v2.ui.base.GATrackedActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import validation.Checks;

import java.util.ArrayList;
import java.util.List;

@AndroidLayout(R.layout.top_account_management_activity)
public class AccountManagementActivity extends GATrackedActivityBase {

	/**
	 * One list row; type selects the cloud service: 1 Dropbox, 2 SkyDrive, 3 Evernote, 4 generic (Google Drive).
	 */
	private static class ServiceEntry
	{
		public int type;
		public int iconRes;
		public String title;
		/**
		 * Rewritten on each refresh, so the constructor's placeholder shows only until the first
		 * successful onResume.
		 */
		public String accountName;
		public ServiceEntry(final int type, final int iconRes, final String title, final String accountName) {
			this.type = type;
			this.iconRes = iconRes;
			this.title = title;
			this.accountName = accountName;
		}
	}

	/**
	 * Binds ServiceEntry rows to list items; the list reference is kept as given, so changes made
	 * by the activity show after notifyDataSetChanged.
	 */
	private static class AccountAdapter extends BaseAdapter {

		private Context context;
		private List<ServiceEntry> entries;
		private LayoutInflater inflater;

		public AccountAdapter(final Context context, final List<ServiceEntry> entries) {
			this.context = context;
			this.entries = entries;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(final int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// Row position serves as the item id; entries are only added in onCreate, so positions
			// stay stable.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Inflates only when no recycled view is offered; a recycled row has its icon and both
			// texts rewritten below, so it shows no stale data.
			if (convertView == null) {
				convertView = Checks.<View>requireNonNull(inflater.inflate(R.layout.top_account_management_activity_list_item, parent, false));
			}

			ServiceEntry e = Checks.<List<ServiceEntry>>requireNonNull(entries).get(position);
			if ( (e != null)) {
				ImageView icon = Checks.<ImageView>requireNonNull(convertView.findViewById(R.id.account_management_activity_list_item_icon));
				TextView title = Checks.<TextView>requireNonNull(convertView.findViewById(R.id.account_management_activity_list_item_service_name));
				TextView account = Checks.<TextView>requireNonNull(convertView.findViewById(R.id.account_management_activity_list_item_account_name));

				icon.setBackgroundResource(e.iconRes);
				title.setText(e.title);
				account.setText(e.accountName);
			}

			return convertView;
		}
	}

	public static final String TAG = "AccountManagementActivity" + AccountManagementActivity.class.getSimpleName();

	@AndroidView(R.id.account_management_listview)
	private ListView accountList;

	private AccountAdapter accountAdapter;

	private List<ServiceEntry> entries = new ArrayList<ServiceEntry>();

	//////////////////////////////
	// service account names
	//////////////////////////////

	private String dropboxAccount = "UNKNOWN";
	/**
	 * Placeholders until the matching load method runs, which replaces each with the saved name or
	 * the not-logged-in text.
	 */
	private String genericAccount = "UNKNOWN";
	private String skyDriveAccount = "UNKNOWN";
	private String evernoteAccount = "UNKNOWN";

	/**
	 * A missing key and an empty value both end as the not-logged-in text; the Evernote, OneDrive
	 * and Google Drive loaders below follow the same steps with their own preference files.
	 */
	private void loadDropboxAccount(){
		SharedPreferences prefs = getSharedPreferences("dropbox_shared_pref", Context.MODE_PRIVATE);
		if (prefs != null) {
			dropboxAccount = prefs.getString(BrStorageServiceGeneric.accountPrefKey, "");
		} else {
			dropboxAccount = "";
		}
		if (dropboxAccount == null || "".equals(dropboxAccount)) {
			dropboxAccount = getString(R.string.account_management_activity_not_logged_in);
		}
	}

	private void loadEvernoteAccount(){
		SharedPreferences prefs = getSharedPreferences("evernote_shared_pref", Context.MODE_PRIVATE);
		if (prefs != null) {
			evernoteAccount = prefs.getString(BrStorageServiceGeneric.accountPrefKey, "");
		} else {
			evernoteAccount = "";
		}
		if (evernoteAccount == null || "".equals(evernoteAccount)) {
			evernoteAccount = getString(R.string.account_management_activity_not_logged_in);
		}
	}

	private void loadSkyDriveAccount(){
		SharedPreferences prefs = getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
		if (prefs != null) {
			skyDriveAccount = prefs.getString(BrStorageServiceGeneric.accountPrefKey, "");
		} else {
			skyDriveAccount = "";
		}
		if (skyDriveAccount == null || "".equals(skyDriveAccount)) {
			skyDriveAccount = getString(R.string.account_management_activity_not_logged_in);
		}
	}

	private void loadGenericAccount(){
		SharedPreferences prefs = getSharedPreferences(GoogleOAuthActivity.PREF_NAME, Context.MODE_PRIVATE);
		genericAccount = prefs.getString(BrStorageServiceGeneric.accountPrefKey, "");
		if (genericAccount == null || "".equals(genericAccount)) {
			genericAccount = getString(R.string.account_management_activity_not_logged_in);
		}
	}

	/**
	 * Reloads all four names first, then copies them into rows by type rather than by position,
	 * since row order differs from type order; a row with any other type keeps its current name.
	 */
	private void refreshAccountNames(){
		loadDropboxAccount();
		loadEvernoteAccount();
		loadSkyDriveAccount();
		loadGenericAccount();

		final int len = entries.size();
		ServiceEntry entry;
		for ( int i=0; i<len; i++ ){
			entry = entries.get(i);
			switch ( entry.type ){
				case 1:
					entry.accountName = dropboxAccount;
					break;
				case 2:
					entry.accountName = skyDriveAccount;
					break;
				case 3:
					entry.accountName = evernoteAccount;
					break;
				case 4:
					entry.accountName = genericAccount;
					break;
			}
		}
	}

	/**
	 * Runs on every onResume; each call replaces the previously set listener.
	 */
	private void setupItemClick(){
		ListView v = Checks.<ListView>requireNonNull(accountList);
		v.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// position indexes entries directly because the adapter shows them in list order.
				ServiceEntry e = entries.get(position);
				int serviceType = e.type;
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				// Tells the sign-in screen which screen opened it.
				bundle.putString(CloudServiceSignInActivity.EXTRA_ACTIVITY_FROM, AccountManagementActivity.class.getSimpleName());
				switch (serviceType) {
					case 1:
						bundle.putString("service.type.name",
								                getString(R.string.bsgs_request_all_scanner_activity_dropbox));
						bundle.putInt("service.type.id", 1);
						break;
					case 2:
						bundle.putString("service.type.name",
								                getString(R.string.bsgs_request_all_scanner_activity_skydrive));
						bundle.putInt("service.type.id", 2);
						break;
					case 3:
						bundle.putString("service.type.name",
								                getString(R.string.bsgs_request_all_scanner_activity_evernote));
						bundle.putInt("service.type.id", 3);
						break;
					case 4:
						bundle.putString("service.type.name",
								                getString(R.string.bsgs_request_all_scanner_activity_generic));
						bundle.putInt("service.type.id", 4);
						break;
					default: {
						Intent intent = new Intent();
						AccountManagementActivity.this.setResult(RESULT_CANCELED, intent);
						finish();
					}
				}

				it.putExtras(bundle);
				it.setClass(AccountManagementActivity.this, CloudServiceSignInActivity.class);
				// Request code 100; onActivityResult only delegates, and the names are reloaded by
				// the onResume that follows the return.
				startActivityForResult(it, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isLandscape = getResources().getBoolean(R.bool.landOrientation);
        if (!isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		String notLoginMsg = getString(R.string.account_management_activity_not_logged_in);
		entries.add(new ServiceEntry(1, R.drawable.scanner_activity_service_icon_dropbox, getString(R.string.bsgs_request_all_scanner_activity_dropbox), notLoginMsg));
		// Rows appear in the order Dropbox, Evernote, OneDrive, Google Drive, which differs from the numeric
		// type order.
		entries.add(new ServiceEntry(3, R.drawable.scanner_activity_service_icon_evernote, getString(R.string.bsgs_request_all_scanner_activity_evernote), notLoginMsg));
		entries.add(new ServiceEntry(2, R.drawable.scanner_activity_service_icon_onedrive, getString(R.string.bsgs_request_all_scanner_activity_skydrive), notLoginMsg));
		entries.add(new ServiceEntry(4, R.drawable.scanner_activity_service_icon_google, getString(R.string.bsgs_request_all_scanner_activity_generic), notLoginMsg));
		accountAdapter = new AccountAdapter(this, entries);

		final ListView lv = Checks.<ListView>requireNonNull(accountList);
		lv.setAdapter(accountAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Names are reloaded only on API 34 or later, when permission handling is off, or when
		// hasPermissions returns true for the storage permissions; otherwise the rows keep their
		// previous text. initDirs runs before the read.
		if(PermissionHelper.isApi34OrLater || !PermissionHelper.permissionsEnabled || PermissionHelper.hasPermissions(this, PermissionHelper.storagePermissions(), 23)) {
			TheApp.getInstance().initDirs();
			refreshAccountNames();
			Checks.<AccountAdapter>requireNonNull(accountAdapter).notifyDataSetChanged();
		}
		setupItemClick();
	}
}
