/*
 * Implements the cloud-storage interface on Dropbox. Authentication keeps the OAuth token in
 * private SharedPreferences. The list, upload, download, thumbnail, search and account operations
 * each wrap their arguments in a MyThread subclass that executeTask submits to the shared pool, so
 * the public methods return at once and results arrive through the StorageServiceCallbackIfc.
 * Every task begins with MyThread.call, which builds the shared client from the stored token, so
 * mActivity must be set by setMActivity, startAuthentication or isHasAuthed before any task runs.
 * Only the latest future is kept; the stop methods cancel it with interruption, and tasks poll the
 * interrupt flag and then stay silent.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.dropbox;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obvovan.mfc.brprint.generic.ThreadPoolManager;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.Entity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceCallbackIfc;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceIfc;
import com.obvovan.mfc.brprint.v2.ui.filer.MimeType;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.SearchResult;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.Name;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;

public class DropBoxUtilityV2 implements StorageServiceIfc {
	/**
	 * Name of the preference file holding the token; it is opened with mode 0, which is
	 * MODE_PRIVATE.
	 */
	public static final String DROPBOX_SHARED_PREFS_NAME = "drop_box_auth";
	public static final String DROPBOX_ACCESS_TOKEN_KEY = "access_token";
	/**
	 * Wraps the app's shared pool so submit returns ListenableFutures that executeTask can attach
	 * callbacks to; logout also runs here.
	 */
	private ListeningExecutorService mExecutor = MoreExecutors
			.listeningDecorator((ExecutorService) ThreadPoolManager.getExecutor());
	/**
	 * Thread interface to do as thread state.
	 */
	private MyThread mCurrentThread = null;
	/**
	 * Future of the current task.
	 */
	private ListenableFuture<Boolean> mCurrentFuture = null;
	// dropbox
	private String mAppKey;
	private String mAppSecret;
	// context
	private Activity mActivity;
	// callback
	private StorageServiceCallbackIfc mCallback;
	
	public DropBoxUtilityV2() {
	}
	
	public Activity getMActivity() {
		return mActivity;
	}
	
	/**
	 * Rejects null because getAccessToken and saveAccessToken dereference mActivity, including
	 * from worker threads.
	 */
	public void setMActivity(Activity mActivity) {
		if (mActivity == null) {
			throw new NullPointerException("mActivity");
		}
		this.mActivity = mActivity;
	}
	
	public StorageServiceCallbackIfc getMCallback() {
		return mCallback;
	}

	/**
	 * Stores the activity and keys, then launches the Dropbox OAuth flow only when no token is
	 * stored yet; the token that flow yields is read back by isSuccessAuthentication or
	 * finishAuthentication after the auth activity returns.
	 */
	@Override
	public void startAuthentication(String apiKey, String secretKey, Activity activity) {
		this.mActivity = activity;
		mAppKey = apiKey;
		mAppSecret = secretKey;
		if (getAccessToken().equals("")) {
			Auth.startOAuth2Authentication(mActivity, apiKey);
		}
	}

	/**
	 * Persists whatever token the Dropbox auth flow left, storing an empty string when there is
	 * none so that isHasAuthed reports false afterwards.
	 */
	@Override
	public boolean isSuccessAuthentication() {
		String accessToken = Auth.getOAuth2Token();
		if (accessToken == null || accessToken.equals("")) {
			saveAccessToken("");
			return false;
		} else {
			saveAccessToken(accessToken);
			return true;
		}
	}

	/**
	 * Same persistence as isSuccessAuthentication, without reporting the result.
	 */
	@Override
	public void finishAuthentication() {
		String accessToken = Auth.getOAuth2Token();
		if (accessToken == null || accessToken.equals("")) {
			saveAccessToken("");
		} else {
			saveAccessToken(accessToken);
		}
		if ("".equals(mAppSecret)) {
		}
	}
	
	/**
	 * Has key of client has authed ?
	 * 
	 * @return TRUE : has bean authed <br>
	 *         FALSE : not yet auth
	 */
	@Override
	public boolean isHasAuthed(final String apiKey, final String secretKey, final Activity activity) {
		// The activity is stored first because getAccessToken reads preferences through it; the
		// key arguments play no part in the answer.
		this.mActivity = activity;
		return !getAccessToken().equals("");
	}

	@Override
	public void setCallback(StorageServiceCallbackIfc callback) {
		mCallback = callback;
	}

	@Override
	public int listDirectory(String sourcePath) {
		// The Dropbox API addresses the root folder as an empty path, so "/" becomes "" while
		// "/Docs" passes unchanged.
		String path = "/".equals(sourcePath) ? "" : sourcePath;
		// The listing reaches mCallback.onListing or onListingFailed from a worker thread; the
		// returned 0 carries no result.
		executeTask(mCurrentThread = new ListFolderThread(path, mCallback));
		return 0;
	}
	
	@Override
	public int listDirectoryByOffset(String path, int offset) {
		// Returns 0 without starting a task, so no callback follows.
		return 0;
	}
	
	@Override
	public int upload(String sourcePath, String sourceFilePath) {
		// path is the Dropbox destination, with "/" mapped to the empty root path.
		String path = "/".equals(sourcePath) ? "" : sourcePath;
		executeTask(mCurrentThread = new UploadThread(path, sourceFilePath, mCallback));
		return 0;
	}

	@Override
	public int download(String sourceFilePath, String targetFilePath) {
		executeTask(mCurrentThread = new DownloadThread(sourceFilePath, targetFilePath, mCallback));
		return 0;
	}
	
	@Override
	public int getThumbnail(String path, String thumbPath) {
		executeTask(mCurrentThread = new GetThumbThread(path, thumbPath, mCallback));
		return 0;
	}
	
	@Override
	public int search(String baseDir, String key) {
		// SearchThread takes the query key first and the folder second, the reverse of this
		// method's parameters.
		baseDir = "/".equals(baseDir) ? "" : baseDir;
		executeTask(mCurrentThread = new SearchThread(key, baseDir, mCallback));
		return 0;
	}
	
	@Override
	public void logout(Activity activity) {
		// onLogout is delivered on a worker thread; only the stored token is cleared, and the
		// cached client stays until clearSelfOnExit.
		mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				saveAccessToken("");
				mCallback.onLogout();
			}
		});
	}

	/**
	 * Records the new future as the current one, replacing any earlier future, so a stop call
	 * cancels only the latest task. Failures a task catches itself are reported inside call and
	 * end in onSuccess with false, so only exceptions escaping call, or a cancel, reach onFailure.
	 */
	private void executeTask(final MyThread task) {
		mCurrentFuture = mExecutor.submit(task);
		Futures.addCallback(mCurrentFuture, new FutureCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
			}

			@Override
			public void onFailure(Throwable t) {
				// Runs for cancels and escaped exceptions alike, letting the download and
				// thumbnail tasks close their stream and delete the half-written file.
				task.clear();
				// A cancel from stopCurrentThread stays silent, as an interrupted task does.
				if (!(t instanceof CancellationException)) {
					// Non-Exception throwables are wrapped so onFailed always receives an
					// Exception; for example an IllegalStateException from getDbxClientV2 in a
					// listing task ends up in onListingFailed.
					task.onFailed(t instanceof Exception ? (Exception) t : new Exception(t));
				}
			}
		});
	}

	@Override
	public int getTotalCount(String sourcePath) {
		return 0;
	}
	
	@Override
	public void stopUpload() {
		stopCurrentThread();
	}
	
	@Override
	public void stopDownload() {
		stopCurrentThread();
	}
	
	@Override
	public void stopListDirectory() {
		stopCurrentThread();
	}
	
	@Override
	public void stopSearch() {
		stopCurrentThread();
	}
	
	@Override
	public void getAccountInfo() {
		// Like the file operations, this replaces the current future, so any stop method would
		// cancel it.
		executeTask(mCurrentThread = new GetAccoutThread(mCallback));
	}

	private String getAccessToken() {
		// Returns "" when no token is stored; callers test for "" rather than null.
		SharedPreferences prefs = mActivity.getSharedPreferences(DROPBOX_SHARED_PREFS_NAME, 0);
		String accessToken = prefs.getString(DROPBOX_ACCESS_TOKEN_KEY, "");
		if (accessToken != null) {
			return accessToken;
		}
		return "";
	}

	private void saveAccessToken(String tokenStr) {
		SharedPreferences prefs = mActivity.getSharedPreferences(DROPBOX_SHARED_PREFS_NAME, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(DROPBOX_ACCESS_TOKEN_KEY, tokenStr);
		// apply writes to disk asynchronously, but the in-memory preferences change at once, so a
		// following getAccessToken already sees the new value.
		edit.apply();
	}
	
	/**
	 * Maps Dropbox metadata to an Entity; folders, and metadata that is neither a file nor a
	 * folder, get size 0, a null MIME type and no modified time.
	 */
	private Entity createEntiry(Metadata metadata) {
		Entity entity = new Entity();
		entity.mFileName = metadata.getName();
		entity.mIsDir = metadata instanceof FolderMetadata;
		entity.mPath = metadata.getPathDisplay();
		// The parent is the display path with the name removed, e.g. "/Docs/a.pdf" and "a.pdf"
		// give "/Docs/".
		entity.mParentFolder = entity.mPath.replace(entity.mFileName, "");
		if (!entity.mIsDir && metadata instanceof FileMetadata) {
			FileMetadata fMetadata = (FileMetadata)metadata;
			entity.mFileSize = fMetadata.getSize();
			// The server-side modification Date is kept in its toString form.
			entity.mModifiedTime = fMetadata.getServerModified().toString();
			entity.mMimeType = MimeType.getExtByFilename(entity.mFileName);
		} else {
			entity.mFileSize = 0L;
			entity.mMimeType = null;
		}
		return entity;
	}

	/**
	 * cancel(true) interrupts the worker if it is running and makes executeTask's onFailure see a
	 * CancellationException; clearing the field makes a second stop call do nothing.
	 */
	private void stopCurrentThread() {
		if (mCurrentFuture != null) {
			mCurrentFuture.cancel(true);
		}
		mCurrentFuture = null;
	}
	
	/**
	 * Close errors are swallowed so that cleanup in finally blocks cannot replace the task's
	 * outcome or its reported error.
	 */
	private void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}


	/**
	 * Base of every task: call makes sure the shared client exists, clear undoes partial local
	 * output after a cancel or escaped exception, and onFailed routes such failures to the
	 * matching callback. Subclasses call super.call() first and only then read the client.
	 */
	private class MyThread implements Callable<Boolean> {

		@Override
		public Boolean call() throws Exception {
			// Uses the token stored at this moment; if a client already exists it is kept,
			// whatever the token.
			DbxClientV2Factory.init(getAccessToken());
			return true;
		}

		/**
		 * Does nothing by default; only the download and thumbnail tasks override it, since only
		 * they write local files.
		 */
		public void clear() {
		}

		/**
		 * Reports a failure thrown outside the task's own catch through the task's failure callback.
		 */
		public void onFailed(Exception e) {
		}
	}

	private class ListFolderThread extends MyThread {
		private String path;
		private StorageServiceCallbackIfc callback;

		public ListFolderThread(String path, StorageServiceCallbackIfc callback) {
			super();
			this.path = path;
			this.callback = callback;
		}

		@Override
		public void onFailed(Exception e) {
			callback.onListingFailed(e);
		}

		@Override
		public Boolean call() throws Exception {
			super.call();
			// getDbxClientV2 throws instead of returning null, so the null checks after it never
			// fail; the exception reaches executeTask's onFailure, which reports it through onFailed.
			DbxClientV2 client = DbxClientV2Factory.getDbxClientV2();
			Exception e = new Exception("DbxClientV2 is null");
			if (client != null) {
				try {
					// Only DbxException is caught here; any other exception escapes call and is
					// reported through executeTask's onFailure.
					ListFolderResult result = client.files().listFolder(path);
					List<Entity> data = new ArrayList<Entity>();
					for (Metadata metadata : result.getEntries()) {
						// Checked per entry, so a stop abandons the listing and the partly built
						// list without calling back.
						if (Thread.currentThread().isInterrupted()) {
							return false;
						}
						Entity entity = createEntiry(metadata);
						data.add(entity);
					}
					callback.onListing(data);
					return true;
				} catch (DbxException dbx) {
					e = dbx;
				}
			}
			callback.onListingFailed(e);
			return false;
		}
	}
	

	private class UploadThread extends MyThread {
		private String path;
		private String localPath;
		private StorageServiceCallbackIfc callback;

		public UploadThread(String path, String localPath, StorageServiceCallbackIfc callback) {
			super();
			this.path = path;
			this.localPath = localPath;
			this.callback = callback;
		}

		@Override
		public void onFailed(Exception e) {
			callback.onUploadFailed(e);
		}

		@Override
		public Boolean call() throws Exception {
			super.call();
			// getDbxClientV2 throws rather than returning null, and that exception reaches
			// onUploadFailed through executeTask's onFailure.
			DbxClientV2 client = DbxClientV2Factory.getDbxClientV2();
			Exception e;
			FileInputStream in = null;
			try {
				File file = new File(localPath);
				// A missing or unreadable local file is reported as a failure without contacting
				// Dropbox.
				if (!file.exists() || !file.canRead()) {
					e = new Exception("File is null or not exists");
				} else {
					in = new FileInputStream(file);
					// Blocks until the upload ends; an interrupt during it is noticed only
					// afterwards, and then the finished upload is not reported.
					client.files().upload(path).uploadAndFinish(in);
					if (Thread.currentThread().isInterrupted()) {
						return false;
					}
					callback.onUpload();
					return true;
				}
			} catch (DbxException | IOException exception) {
				e = exception;
			} finally {
				// Closes the input on every path, including the interrupted return; a null stream
				// is skipped.
				closeStream(in);
			}
			callback.onUploadFailed(e);
			return false;
		}
	}

	private class DownloadThread extends MyThread {
		private String path;
		private String savePath;
		private StorageServiceCallbackIfc callback;
		/**
		 * clear checks this to tell whether this task created the target file; it stays null until
		 * createNewFile and the stream constructor have both succeeded.
		 */
		OutputStream outputStream = null;

		public DownloadThread(String path, String savePath, StorageServiceCallbackIfc callback) {
			super();
			this.path = path;
			this.savePath = savePath;
			this.callback = callback;
		}
		
		@Override
		public void clear() {
			super.clear();
			// A non-null stream means this task created savePath, so only its own partial file is
			// deleted on a cancel or escaped error.
			if (outputStream != null) {
				closeStream(outputStream);
				File file = new File(savePath);
				if (file.exists()) {
					file.delete();
				}
			}
		}

		@Override
		public void onFailed(Exception e) {
			callback.onDownloadFailed(e);
		}

		@Override
		public Boolean call() throws Exception {
			super.call();
			DbxClientV2 client = DbxClientV2Factory.getDbxClientV2();
			try {
				File downloadfile = new File(savePath);
				// createNewFile returns false when savePath already exists, so an existing file is
				// never overwritten and the download fails with IOException.
				if (!downloadfile.createNewFile()) {
					throw new IOException("Cannot create new file.");
				}
				outputStream = new FileOutputStream(downloadfile);
				client.files().download(path).download(outputStream);
				if (Thread.currentThread().isInterrupted()) {
					return false;
				}
				outputStream.flush();
				callback.onDownload();
				return true;
			} catch (DbxException | IOException exception) {
				closeStream(outputStream);
				File file = new File(savePath);
				// outputStream is still null when createNewFile failed, so a file that existed
				// before this task is left alone.
				if (outputStream != null && file.exists()) {
					file.delete();
				}
				callback.onDownloadFailed(exception);
			} finally {
				// Runs on every path, including the interrupted return, where the partial file is
				// left for clear to delete after the cancel.
				closeStream(outputStream);
			}
			return false;
		}
	}
	
	private class GetThumbThread extends MyThread {
		private String path;
		private String thumbPath;
		private StorageServiceCallbackIfc callback;
		OutputStream outputStream = null;

		public GetThumbThread(String path, String thumbPath, StorageServiceCallbackIfc callback) {
			super();
			this.path = path;
			this.thumbPath = thumbPath;
			this.callback = callback;
		}
		
		@Override
		public void clear() {
			super.clear();
			if (outputStream != null) {
				closeStream(outputStream);
				File file = new File(thumbPath);
				if (file.exists()) {
					file.delete();
				}
			}
		}

		@Override
		public void onFailed(Exception e) {
			callback.onGetThumbnailFailed(e);
		}

		@Override
		public Boolean call() throws Exception {
			super.call();
			DbxClientV2 client = DbxClientV2Factory.getDbxClientV2();
			Exception e = new Exception("DbxClientV2 is null");
			if (client != null) {
				try {
					File downloadfile = new File(thumbPath);
					if (!downloadfile.createNewFile()) {
						throw new IOException("Cannot create new file.");
					}
					outputStream = new FileOutputStream(downloadfile);
					client.files().getThumbnail(path).download(outputStream);
					if (Thread.currentThread().isInterrupted()) {
						return false;
					}
					outputStream.flush();
					callback.onGetThumbnail(downloadfile);
					return true;
				} catch (DbxException | IOException dbx) {
					e = dbx;
				} finally {
					closeStream(outputStream);
				}
			}
			// Reached after any caught failure or when the client is null; whatever file is at
			// thumbPath, including one that existed before this task, is deleted before reporting.
			File file = new File(thumbPath);
			if (file.exists()) {
				file.delete();
			}
			callback.onGetThumbnailFailed(e);
			return false;
		}
	}
	
	private class SearchThread extends MyThread {
		private String path;
		private String key;
		private StorageServiceCallbackIfc callback;

		public SearchThread(String key, String path, StorageServiceCallbackIfc callback) {
			super();
			this.key = key;
			this.path = path;
			this.callback = callback;
		}

		@Override
		public void onFailed(Exception e) {
			callback.onSearchFailed(e);
		}

		@Override
		public Boolean call() throws Exception {
			super.call();
			DbxClientV2 client = DbxClientV2Factory.getDbxClientV2();
			Exception e = new Exception("DbxClientV2 is null");
			if (client != null) {
				try {
					// Searches under path ("" being the root) for key; only DbxException is
					// caught.
					SearchResult result = client.files().search(path, key);
					List<SearchMatch> matches = result.getMatches();
					List<Entity> data = new ArrayList<Entity>();
					for (SearchMatch sm : matches) {
						Metadata metadata = sm.getMetadata();
						Entity entity = createEntiry(metadata);
						// Checked per match; on a stop, the matches gathered so far are dropped
						// and no callback is made.
						if (Thread.currentThread().isInterrupted()) {
							return false;
						}
						data.add(entity);
					}
					callback.onSearch(data);
					return true;
				} catch (DbxException dbx) {
					e = dbx;
				}
			}
			callback.onSearchFailed(e);
			return false;
		}
	}

	private class GetAccoutThread extends MyThread {
		private StorageServiceCallbackIfc callback;

		public GetAccoutThread(StorageServiceCallbackIfc callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void onFailed(Exception e) {
			callback.onGetAccountInfoFailed(e);
		}

		@Override
		public Boolean call() throws Exception {
			super.call();
			DbxClientV2 client = DbxClientV2Factory.getDbxClientV2();
			Exception e = new Exception("DbxClientV2 is null");
			if (client != null) {
				try {
					FullAccount account = client.users().getCurrentAccount();
					Name name = account.getName();
					String userName = name.getDisplayName();
					// An interrupt during the account request is noticed here and suppresses
					// onGetAccountInfo.
					if (Thread.currentThread().isInterrupted()) {
						return false;
					}
					callback.onGetAccountInfo(userName);
					return true;
				} catch (DbxException dbx) {
					e = dbx;
				}
			}
			callback.onGetAccountInfoFailed(e);
			return false;
		}
	}
	
	/**
	 * Drops the shared client, so the next task's MyThread.call builds a new one from whatever
	 * token is stored then.
	 */
	public void clearSelfOnExit() {
		DbxClientV2Factory.clearDbxClientV2();
	}
}
