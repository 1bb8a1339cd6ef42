/*
 * Lists cloud storage services with the account signed in for each, and opens a file explorer for
 * the one tapped. onCreate requires a startClass extra; without one it returns RESULT_CANCELED and
 * finishes. Otherwise it builds the service items with placeholder account text and binds them to
 * the list. Each onResume, once the storage permission check passes, reads each service's saved
 * account name from its own preferences file, writes it into the matching item and redraws the
 * list. A tap records that service's account and starts CloudFileExplorerActivity, forwarding the
 * startClass and passData it received.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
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
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.List;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

@AndroidLayout(R.layout.cloud_service_main_activity)
public class CloudServiceMainActivity extends ActivityBase {
    @AndroidView(R.id.MSL_View)
    private ListView listView;

    private ServiceAdapter adapter;
    private String dropboxAccount = "";
    private String skyDriveAccount = "";
    private String evernoteAccount = "";
    private String otherServiceAccount = "";
    /**
     * Set by onServiceSelected to the chosen service's account just before startFileExplorer puts
     * it in the bundle.
     */
    private String accountName;
    /**
     * Both come from the launching intent and are forwarded unchanged to the file explorer.
     */
    private Class<?> startClass;
    private Bundle passData;
    private List<ServiceItem> serviceItems = new ArrayList<>();


    /**
     * Items are updated in place, and the adapter shares this list, so new names appear after
     * notifyDataSetChanged; for example, an item with typeId 2 takes skyDriveAccount.
     */
    private void refreshServiceItems() {
        loadDropboxAccount();
        loadEvernoteAccount();
        loadSkyDriveAccount();

        // Service type ids: 1 Dropbox, 2 SkyDrive, 3 Evernote, 4 other
        int cnt = this.serviceItems.size();
        for (int i = 0; i < cnt; i++) {
            ServiceItem        serviceItem        = serviceItems.get(i);
            switch (serviceItem.typeId) {
                case 1:
                    serviceItem.accountName = dropboxAccount;
                    break;

                case 2:
                    serviceItem.accountName = skyDriveAccount;
                    break;

                case 3:
                    serviceItem.accountName = evernoteAccount;
                    break;

                case 4:
                    serviceItem.accountName = otherServiceAccount;
                    break;
            }
        }
    }

    /**
     * Reads the account name from the Dropbox preferences file; a missing or empty value is
     * replaced by the "not set up" string, so the row never shows blank text.
     */
    private void loadDropboxAccount() {
        SharedPreferences pref = this.getSharedPreferences(
                "dropbox_shared_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            dropboxAccount = pref.getString(
                    BrStorageServiceGeneric.PREF_KEY_ACCOUNT_NAME, "");
        } else {
            dropboxAccount = "";
        }

        if ("".equals(dropboxAccount)) {
            dropboxAccount = getString(R.string.cs_signin_account_unsetup);
        }
    }

    private void loadEvernoteAccount() {
        SharedPreferences pref = this.getSharedPreferences(
                "evernote_shared_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            evernoteAccount = pref.getString(
                    BrStorageServiceGeneric.PREF_KEY_ACCOUNT_NAME, "");
        } else {
            evernoteAccount = "";
        }

        if ("".equals(evernoteAccount)) {
            evernoteAccount = getString(R.string.cs_signin_account_unsetup);
        }

    }

    /**
     * Same pattern as the Dropbox loader, but this file's name is upper case.
     */
    private void loadSkyDriveAccount() {
        SharedPreferences pref = this.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO",
                Context.MODE_PRIVATE);
        if (pref != null) {
            skyDriveAccount = pref.getString(
                    BrStorageServiceGeneric.PREF_KEY_ACCOUNT_NAME, "");
        } else {
            skyDriveAccount = "";
        }

        if ("".equals(skyDriveAccount)) {
            skyDriveAccount = getString(R.string.cs_signin_account_unsetup);
        }

    }

    /**
     * Mutable row model; accountName is overwritten on every refresh, while typeId decides which
     * account and which service a row maps to.
     */
    private static class ServiceItem {
        public int typeId;
        public int iconResource;
        public String name;
        public String accountName;

        public ServiceItem(int typeId,
                           int iconResource,
                           String name,
                           String accountName) {
            this.typeId = typeId;
            this.iconResource = iconResource;
            this.name = name;
            this.accountName = accountName;
        }
    }

    /**
     * Holds the same list instance as serviceItems, so changes made by refreshServiceItems show
     * once notifyDataSetChanged is called.
     */
    private static class ServiceAdapter extends BaseAdapter {
        Context context;
        List<ServiceItem> items;
        LayoutInflater inflater;

        public ServiceAdapter(Context context,
                              List<ServiceItem> items) {
            super();
            this.context = context;
            this.items = items;
            this.inflater = (LayoutInflater) requireNonNull(context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id; rows are identified by index, not typeId.
            return position;
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent) {

            // Reuses a recycled row when ListView supplies one; attachToRoot is false because
            // ListView adds the row itself.
            if (convertView == null) {
                convertView = requireNonNull(inflater.inflate(R.layout.cloud_service_main_service_list_item, parent, false));
            }

            ServiceItem serviceItem = requireNonNull(this.items).get(position);

            if (serviceItem != null) {
                ImageView serviceIcon = checkNotNull(
                        convertView.findViewById(R.id.MSLI_IV_service_icon), "icon view");
                TextView serviceNameText = checkNotNull(
                        convertView.findViewById(R.id.MSLI_TV_service_name), "service name");
                TextView accountNameText = requireNonNull(
                        convertView.findViewById(R.id.MSLI_TV_account_name));
                serviceIcon
                        .setImageResource(serviceItem.iconResource);

                serviceNameText.setText(serviceItem.name);
                accountNameText.setText(serviceItem.accountName);
            }
            return convertView;
        }

    }

    /**
     * Adds Dropbox (1), Evernote (3) and SkyDrive (2) in that order, so list position does not
     * equal typeId; tapping the second row yields typeId 3, Evernote. Items are appended, so a
     * second call would duplicate rows.
     */
    private void setupServiceList() {
        final String accountUnsetup = this.getResources().getString(
                R.string.cs_signin_account_unsetup);

        this.serviceItems.add(new ServiceItem(1,
                                              R.drawable.cloud_services_icon_dropbox, this
                .getResources().getString(R.string.cs_service_dropbox_name), accountUnsetup));

        this.serviceItems.add(new ServiceItem(3,
                                              R.drawable.cloud_services_icon_evernote, this
                .getResources().getString(R.string.cs_service_evernote_name), accountUnsetup));

        this.serviceItems.add(new ServiceItem(2,
                                              R.drawable.cloud_services_icon_skydrive, this
                .getResources().getString(R.string.cs_service_skydrive_name), accountUnsetup));

        adapter = new ServiceAdapter(this, this.serviceItems);
        requireNonNull(listView).setAdapter(adapter);

        requireNonNull(listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Looks up typeId from the tapped item rather than using the position, since the
                // two differ.
                onServiceSelected(serviceItems.get(position).typeId);
            }
        });

    }

    /**
     * typeId 1 is Dropbox, 2 SkyDrive and 3 Evernote; any other value, including 4, does nothing.
     */
    private void onServiceSelected(int services) {
        switch (services) {
            case 1:
                // When Build.MANUFACTURER is exactly "Amazon", Dropbox is not opened and an alert
                // dialog is shown instead.
                if ("Amazon".equals(Build.MANUFACTURER)) {
                    String contentText = getResources().getString(R.string.dropbox_send_cannot_launch_app_Text);
                    String title = getResources().getString(R.string.cs_generic_dialog_title);
                    DialogFactory.createAlertDialog(this, title, contentText).show(getSupportFragmentManager(), "kindle_not_support");
                } else {
                    accountName = dropboxAccount;
                    startFileExplorer(1,
                                      getString(R.string.cs_service_dropbox_name));
                }
                break;
            case 2:
                accountName = skyDriveAccount;
                startFileExplorer(2,
                                  getString(R.string.cs_service_skydrive_name));
                break;
            case 3:
                accountName = evernoteAccount;
                startFileExplorer(3,
                                  getString(R.string.cs_service_evernote_name));
                break;
            default:
                break;
        }
    }

    /**
     * Expects accountName to have been set just before the call; the result for request code 10
     * reaches onActivityResult, which only calls super.
     */
    private void startFileExplorer(int serviceType, String serviceName) {
        final int REQUEST_CODE_FILE_EXPLORER = 10;
        Intent intent = new Intent(this, CloudFileExplorerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("service.type.id", serviceType);
        bundle.putString("service.type.name", serviceName);
        bundle.putString("account_name", accountName);
        bundle.putString(CloudServiceSignInActivity.EXTRA_ACTIVITY_FROM, this.getClass().getSimpleName());
        bundle.putSerializable("startClass", startClass);
        bundle.putBundle("passData", passData);
        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_CODE_FILE_EXPLORER);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait unless the wear_on boolean resource is true.
        if (!getResources().getBoolean(R.bool.wear_on)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.cloud_service_main_activity);

        Intent intent = getIntent();
        if (intent != null) {
            this.passData = intent
                    .getBundleExtra("passData");
            this.startClass = (Class<?>) intent
                    .getSerializableExtra("startClass");
        }

        // Without startClass the activity finishes before setupServiceList, so no list or adapter
        // is built.
        if (startClass == null) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        setupServiceList();
    }


    @Override
    protected void onResume() {
        super.onResume();

        final int REQUEST_CODE = 23;
        // failToObtain is true only below API 34 with permissions enabled; in that case the
        // refresh runs only when checkAndRequestPermissions returns true, and otherwise waits for
        // a later resume.
        boolean failToObtain = !PermissionHelper.isApi34OrLater && PermissionHelper.permissionsEnabled;
        if (!failToObtain
                || PermissionHelper.checkAndRequestPermissions(this, PermissionHelper.storagePermissions(), 23, REQUEST_CODE)) {
            TheApp.getInstance().initDirs();
            refreshServiceItems();
            requireNonNull(adapter).notifyDataSetChanged();
        }

        // Runs on every resume, whether or not the refresh above ran.
        startTopActivity(CloudServiceMainActivity.this, false);
    }
}
