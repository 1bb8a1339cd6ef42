/*
 * Lists, downloads and fetches thumbnails for OneDrive files through the Microsoft Graph client,
 * and reports every result asynchronously to the CloudServiceCallback set by setCallback. Sign-in
 * goes through the authentication adapter. A successful signIn marks the session authenticated,
 * builds the Graph client and stores the user's name in the SKYDRIVE_ACCOUNT_INFO preferences,
 * which authenticate2 and requestAccountName later read. startListing turns a path into a drive
 * item request and pages through the results, collecting them in a shared list that a generation
 * counter protects from stale callbacks. Downloads and thumbnails stream the returned content into
 * a local file on an AsyncTask, and the Graph client must be built by signIn or authenticate2
 * before any of these requests.
 */
package app.onedrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.microsoft.graph.concurrency.ICallback;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudService;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.onedrive.OneDriveAuthenticationAdapter;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.onedrive.OneDriveProgressActivity;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.DefaultClientConfig;
import com.microsoft.graph.core.IClientConfig;
import com.microsoft.graph.extensions.DriveItem;
import com.microsoft.graph.extensions.GraphServiceClient;
import com.microsoft.graph.extensions.IDriveItemCollectionPage;
import com.microsoft.graph.extensions.IDriveItemCollectionRequestBuilder;
import com.microsoft.graph.extensions.IDriveSharedWithMeCollectionPage;
import com.microsoft.graph.extensions.IDriveSharedWithMeCollectionRequestBuilder;
import com.microsoft.graph.extensions.IGraphServiceClient;
import com.microsoft.graph.extensions.User;
import com.microsoft.graph.extensions.RemoteItem;
import com.microsoft.graph.http.GraphServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OneDriveStorage implements CloudService {

    // Pseudo item id that stands for the "shared with me" listing
    private final String SHARED_ROOT_ID = "124ba75593ce4caeabf7fa225860f0e6";

    /**
     * Built by createGraphClient from signIn or authenticate2 and set to null when sign-in fails;
     * every listing and download request starts from it.
     */
    private IGraphServiceClient graphClient;

    /**
     * Receives all results; it is set through setCallback and used without a null check, so it has
     * to be set before any operation reports back.
     */
    private CloudServiceCallback listener;
    /**
     * Application context, so this object keeps no reference to the Activity passed to the
     * constructor.
     */
    private Context context;
    private OneDriveAuthenticationAdapter authHelper;

    /**
     * isAuthenticated needs both flags; login clears them, a successful signIn sets both, and a
     * failed one sets authChecked but leaves signedIn false.
     */
    private boolean signedIn = false;
    private boolean authChecked = false;

    /**
     * Collects items across the pages of the current listing; startListing clears it, and
     * listeners get a copy, so later pages do not change lists already delivered.
     */
    private ArrayList<CloudItem> items = new ArrayList<CloudItem>();
    /**
     * Set by stopListing and cleared by startListing; checked before each page request.
     */
    private boolean stopped = false;
    /**
     * Raised by each startListing and captured by callbacks, which drop their result if it has
     * changed. Example: a page from a listing started at generation 3 that arrives after a new
     * listing raised it to 4 is ignored, so its items never mix into the new list.
     */
    private int generation = 0;

    /**
     * Holds only the most recent file download; thumbnail tasks are never stored here, so
     * stopDownload cannot cancel them.
     */
    private DownloadTask downloadTask = null;

    /**
     * Formats each item's last-modified time into CloudItem.path.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss z", Locale.US);

    public OneDriveStorage(Activity activity, String clientId) {
        this.context = activity.getApplicationContext();
        authHelper = new OneDriveAuthenticationAdapter(activity.getApplication(), clientId);
    }

    /**
     * Writes an empty name instead of removing the key; authenticate2 and requestAccountName both
     * treat an empty name as no account.
     */
    private void clearAccountInfo() {
        SharedPreferences spref = context.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spref.edit();
        editor.putString(BrStorageServiceGeneric.accountPrefKey, "");
        editor.apply();
    }

    /**
     * Requests made through the new client get their authentication from authHelper.
     */
    private void createGraphClient() {
        final IClientConfig config = DefaultClientConfig.createWithAuthenticationProvider(authHelper);
        this.graphClient = new GraphServiceClient
                .Builder()
                .fromConfig(config)
                .buildClient();
    }

    /**
     * Maps a Graph item to a CloudItem, using the remote item's fields when one is present and the
     * item's own fields otherwise. The title carries the location as itemId@driveId/name, the form
     * parsePath splits apart again; for example id "A1" on drive "D9" named "x.pdf" gives
     * "A1@D9/x.pdf". The id field holds the display name, and path holds the formatted date.
     */
    private CloudItem toFileItem(final DriveItem driveItem) {
        CloudItem cloudItem = new CloudItem();
        RemoteItem remoteItem = driveItem.remoteItem;
        if (remoteItem != null) {
            cloudItem.id = remoteItem.name;
            cloudItem.parentId = remoteItem.oDataType;
            cloudItem.title = remoteItem.id + "@" + remoteItem.parentReference.driveId + "/" + remoteItem.name;
            cloudItem.size = remoteItem.size;
            cloudItem.directory = remoteItem.folder != null;
            cloudItem.path = formatDate(remoteItem.lastModifiedDateTime);
        } else {
            cloudItem.id = driveItem.name;
            cloudItem.parentId = driveItem.oDataType;
            cloudItem.size = driveItem.size;
            cloudItem.directory = driveItem.folder != null;
            cloudItem.path = formatDate(driveItem.lastModifiedDateTime);
            if (driveItem.parentReference != null) {
                cloudItem.title = driveItem.id + "@" + driveItem.parentReference.driveId + "/" + driveItem.name;
            } else {
                // Without a parent reference the drive part is left out, so parsePath finds no "@"
                // and looks the item up on the user's own drive.
                cloudItem.title = driveItem.id + "/" + driveItem.name;
            }
        }

        return cloudItem;
    }

    /**
     * Builds the pseudo folder placed first in the top-level listing; its title starts with
     * SHARED_ROOT_ID and has no "@", so opening it makes parsePath set isSharedRoot and
     * startListing fetch the shared-with-me list.
     */
    private CloudItem createRootItem() {
        CloudItem cloudItem = new CloudItem();
        cloudItem.id = context.getApplicationContext().getString(R.string.item_shared_with_me);
        cloudItem.title = SHARED_ROOT_ID + "/" + cloudItem.id;
        cloudItem.size = 0;
        cloudItem.directory = true;
        cloudItem.path = "";
        return cloudItem;
    }

    private String formatDate(Calendar calendar) {
        Date date = calendar.getTime();
        return dateFormat.format(date);
    }

    /**
     * Prefers displayName, then userPrincipalName; an empty result is still stored, and
     * authenticate2 and requestAccountName then treat it as no account.
     */
    private String getUserName(final User user) {
        if (!TextUtils.isEmpty(user.displayName)) {
            return user.displayName;
        }
        if (!TextUtils.isEmpty(user.userPrincipalName)) {
            return user.userPrincipalName;
        }
        return "";
    }

    /**
     * Recursively fetches one page of children, appends it to items and follows the next page; a
     * null builder means no page is left, so the collected list is delivered.
     */
    private void loadItems(final IDriveItemCollectionRequestBuilder request) {
        // Checked before every page, so stopListing stops paging at the next page boundary; 1000 is
        // the progress value reported for a stopped listing.
        if (stopped) {
            listener.onStatusCode(1000);
            return;
        }

        if (request == null) {
            listener.onFolderListed(new ArrayList<CloudItem>(items));
            return;
        }

        // Captured so that callbacks of a listing that has been replaced know they are stale and
        // stay silent.
        final int current = generation;
        request.buildRequest().get(new ICallback<IDriveItemCollectionPage>() {
            @Override
            public void failure(ClientException error) {
                if (current != generation) {
                    return;
                }
                listener.onListingFailed(error);
            }

            @Override
            public void success(final IDriveItemCollectionPage iDriveItemCollectionPage) {
                if (current != generation) {
                    return;
                }
                for (DriveItem item : iDriveItemCollectionPage.getCurrentPage()) {
                    items.add(toFileItem(item));
                }
                // A null next page ends the recursion through the null branch above.
                loadItems(iDriveItemCollectionPage.getNextPage());
            }
        });
    }

    /**
     * Pages through the shared-with-me collection in the same way as loadItems, but with the more
     * lenient failure rule below.
     */
    private void loadSharedItems(final IDriveSharedWithMeCollectionRequestBuilder request) {
        if (stopped) {
            listener.onStatusCode(1000);
            return;
        }

        if (request == null) {
            listener.onFolderListed(new ArrayList<CloudItem>(items));
            return;
        }

        final int current = generation;
        request.buildRequest().get(new ICallback<IDriveSharedWithMeCollectionPage>() {
            @Override
            public void failure(ClientException error) {
                if (current != generation) {
                    return;
                }
				if (error instanceof GraphServiceException) {
					GraphServiceException e = (GraphServiceException)error;
					e.getMessage(true);
					// a failure without a service error while nothing is listed yet counts as an empty folder
					if (e.getServiceError() == null) {
						if (items.size() == 0) {
							listener.onFolderListed(new ArrayList<CloudItem>(items));
							return;
						}
					}
				}
                listener.onListingFailed(error);
            }

            @Override
            public void success(final IDriveSharedWithMeCollectionPage iDriveSharedWithMeCollectionPage) {
                if (current != generation) {
                    return;
                }
                for (DriveItem item: iDriveSharedWithMeCollectionPage.getCurrentPage()) {
                    items.add(toFileItem(item));
                }
                loadSharedItems(iDriveSharedWithMeCollectionPage.getNextPage());
            }
        });
    }

    /**
     * Expects the "itemId@driveId" form once BrStorageServiceGeneric.firstPathSegment has taken it from the
     * path; without "@" the item is looked up on the user's own drive.
     */
    private ItemPath parsePath(final String path) {
        final String realPath = BrStorageServiceGeneric.firstPathSegment(path);

        final String itemId;
        final String driveId;
        if (realPath.contains("@")) {
            // For "A1@D9" this gives itemId "A1" and driveId "D9"; anything after a second "@" is
            // ignored.
            final String[] parts = realPath.split("@");
            itemId = parts[0];
            driveId = parts[1];
        } else {
            itemId = realPath;
            driveId = null;
        }

        final ItemPath itemPath = new ItemPath();
        itemPath.itemId = itemId;
        itemPath.driveId = driveId;
        // Only the pseudo id used by createRootItem matches here.
        itemPath.isSharedRoot = itemId.equals(SHARED_ROOT_ID);

        return itemPath;
    }

    @Override
    public void login(String clientId, String clientSecret, final Activity activity) {
        authChecked = false;
        signedIn = false;
        TheApp.getInstance().setSettingsListener(this);
        final Intent intent = new Intent(activity, OneDriveProgressActivity.class);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Runs the adapter login. On success it reports to signInCallback, builds the Graph client and
     * fetches the current user, whose name is stored before userCallback succeeds. A failed user
     * fetch reports status 98 and leaves the stored name unchanged.
     */
    public void signIn(final Activity activity, final ICallback<Void> signInCallback, final ICallback<Void> userCallback) {
        authHelper.login(activity, new ICallback<Void>() {
            @Override
            public void failure(ClientException error) {
                signedIn = false;
                authChecked = true;
                graphClient = null;
                signInCallback.failure(error);
            }

            @Override
            public void success(Void result) {
                signedIn = true;
                authChecked = true;
                signInCallback.success(null);
                // Must run before the getMe call below, which needs the client.
                createGraphClient();
                graphClient.getMe().buildRequest().get(new ICallback<User>() {
                    @Override
                    public void failure(ClientException error) {
                        listener.onStatusCode(98);
                        userCallback.failure(error);
                    }

                    @Override
                    public void success(final User user) {
                        final String userName = getUserName(user);
                        SharedPreferences spref = context.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = spref.edit();
                        // authenticate2 and requestAccountName treat this stored name as proof of a
                        // complete sign-in.
                        editor.putString(BrStorageServiceGeneric.accountPrefKey, userName);
                        editor.apply();
                        userCallback.success(null);
                    }
                });
            }
        });
    }

    @Override
	public boolean authenticate2(String clientId, String clientSecret, Activity activity) {
		
		if (activity == null)  
			return false;
        try {
			boolean result = authHelper.hasAuth();
            if (result == false) 			
			{
				// force to reset account info
				this.clearAccountInfo();	
				
				return false;
			}
				
		}catch	(ClientException e) {		
			// force to reset account info
			this.clearAccountInfo();
			return false;
		}

		// here when authenticate succeed.
		this.createGraphClient();	

		// an account name must have been stored
		SharedPreferences sPref = activity.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
		String ai = sPref.getString(BrStorageServiceGeneric.accountPrefKey, "");
		if (ai.isEmpty()) {
			return false;
		}
		
		return true;
	}
	
	@Override
    public void stopDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(false);
            downloadTask = null;
        }
    }

    @Override
	public void stopListing() {
        stopped = true;
    }

    @Override
    public void signOut(final Activity activity) {
        authHelper.logout(new ICallback<Void>() {
            @Override
            public void failure(ClientException error) {
                clearAccountInfo();
                listener.onSignedOut();
            }

            @Override
            public void success(Void value) {
                clearAccountInfo();
                listener.onSignedOut();
            }
        });
    }

    @Override
	public void refreshToken() {
    }

    @Override
	public void stopSearch() {

    }

    @Override
	public boolean isAuthenticated () {
        return signedIn && authChecked;
    }

    @Override
	public void requestAccountName() {
        SharedPreferences sPref = context.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
        String ai = sPref.getString(BrStorageServiceGeneric.accountPrefKey, "");
        if (ai.isEmpty()) {
            listener.onAccountNameError(new Exception("get account info failed"));
            return;
        }
        listener.onAccountNameReceived(ai);
    }

    @Override
	public void setCallback(CloudServiceCallback callback) {
        this.listener = callback;
    }

    @Override
    public int startListing(String path) {
        this.items.clear();
        this.stopped = false;
        this.generation++;

        final ItemPath itemPath = parsePath(path);

        if ("/".equals(path)) {
            this.items.add(createRootItem());
            loadItems(this.graphClient.getMe().getDrive().getRoot().getChildren());
        } else {
            if (itemPath.isSharedRoot) {
                loadSharedItems(this.graphClient.getMe().getDrive().getSharedWithMe());
            } else {
                if (itemPath.driveId != null) {
                    loadItems(this.graphClient.getMe().getDrives(itemPath.driveId).getItems(itemPath.itemId).getChildren());
                } else {
                    loadItems(this.graphClient.getMe().getDrive().getItems(itemPath.itemId).getChildren());
                }
            }
        }

        return 0;
    }

    @Override
	public int startListingFrom(String path, int limit) {
        return 0;
    }

    @Override
	public int startDownload(String srcFileName, String dstFileName) {
        if (srcFileName == null || dstFileName == null)
            return -1;

        if (srcFileName.equals("") || dstFileName.equals(""))
            return -1;

        final ItemPath itemPath = parsePath(srcFileName);

        // The content request goes to the parsed drive when a drive id is given, and to the user's
        // own drive otherwise.
        final File target = new File(dstFileName);

        (itemPath.driveId != null
                ? this.graphClient.getMe().getDrives(itemPath.driveId).getItems(itemPath.itemId).getContent().buildRequest()
                : this.graphClient.getMe().getDrive().getItems(itemPath.itemId).getContent().buildRequest()).get(
            new ICallback<InputStream>() {
                @Override
                public void failure(ClientException error) {
                    listener.onFileDownloadFailed(error);
                }

                @Override
                public void success(InputStream inputStream) {
                    // Kept in downloadTask so that stopDownload can cancel this download.
                    downloadTask = new DownloadTask(inputStream, target, new DownloadCallback() {
                        @Override
                        public void onSuccess() {
                            listener.onFileDownloadFinished();
                        }

                        // A cancelled download reports nothing to the listener.
                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void failed(Exception ex) {
                            listener.onFileDownloadFailed(ex);
                        }
                    });
                    downloadTask.execute();
                }
            }
        );

        return 0;
    }

    @Override
	public int startSearch(String srcFileName, String dstFileName) {
        return 0;
    }

    @Override
	public int startThumbnailDownload(String srcFileName, final String dstFileName) {
        if (srcFileName == null || dstFileName == null)
            return -1;

        if (srcFileName.equals("") || dstFileName.equals(""))
            return -1;

        if (srcFileName.equals("/"))
            return -1;

        final ItemPath itemPath = parsePath(srcFileName);

        final File target = new File(dstFileName);

        if (target.exists()) {
            listener.onThumbnailReady(target);
            return 0;
        }

        (itemPath.driveId != null
                ? this.graphClient.getMe().getDrives(itemPath.driveId).getItems(itemPath.itemId).getThumbnails().byId("0").getThumbnailSize("small").getContent().buildRequest()
                : this.graphClient.getMe().getDrive().getItems(itemPath.itemId).getThumbnails().byId("0").getThumbnailSize("small").getContent().buildRequest()).get(
            new ICallback<InputStream>() {
                @Override
                public void failure(ClientException error) {
                    listener.onThumbnailFailed(error);
                }

                @Override
                public void success(InputStream inputStream) {
                    new DownloadTask(inputStream, target, new DownloadCallback() {
                        @Override
                        public void onSuccess() {
                            listener.onThumbnailReady(target);
                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void failed(Exception ex) {
                            listener.onThumbnailFailed(ex);
                        }
                    }).execute();
                }
            }
        );

        return 0;
    }

    @Override
	public int getItemCount(String path) {
        return 0;
    }

    @Override
    public void clearSession() {

    }

    /**
     * Result of parsePath; a null driveId means the user's own drive.
     */
    private static class ItemPath {
        public String itemId;
        public String driveId;
        public boolean isSharedRoot;
    }

    /**
     * Copies the stream into the target file on AsyncTask's worker thread, so the callbacks, and
     * the listener methods they call, run off the main thread.
     */
    private static class DownloadTask extends AsyncTask<Void, Void, Void> {

        private InputStream input;
        private OutputStream output;
        private File target;
        private DownloadCallback callback;

        DownloadTask(final InputStream inputStream, final File target, final DownloadCallback callback) {
            this.input = inputStream;
            this.target = target;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                output = new FileOutputStream(target);
                byte data[] = new byte[4096];
                int count;

                // Loops until read returns a negative count at the end of the stream, copying at
                // most 4096 bytes per pass.
                while ((count = input.read(data, 0, 4096)) >= 0) {
                    // Checked after each read and before writing, so a cancelled task writes no
                    // further chunk and leaves the partly written file in place.
                    if (isCancelled()) {
                        input.close();
                        break;
                    }
                    output.write(data, 0, count);
                }
            } catch (IOException ex) {
                callback.failed(ex);
                return null;
            } finally {
                // output is still null if opening the file failed.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ex) {
                        //Ignore
                    }
                }
                input = null;
                output = null;
            }

            if (isCancelled()) {
                callback.onCancelled();
            } else {
                callback.onSuccess();
            }

            return null;
        }
    }

    /**
     * Outcome hooks for DownloadTask; both of its users leave onCancelled empty.
     */
    private interface DownloadCallback {
        void onSuccess();
        void onCancelled();
        void failed(final Exception ex);
    }
}
