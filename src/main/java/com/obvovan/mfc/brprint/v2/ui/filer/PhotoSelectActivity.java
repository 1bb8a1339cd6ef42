/*
 * Shows the device's JPEG photos in a selectable grid and passes the chosen content URIs back to
 * the caller or on to another activity. onCreate reads the caller's extras and sets up a singleton
 * image loader whose decoder pulls MediaStore thumbnails. It then starts a background task that
 * queries several MediaStore tables into the shared images list and hands that list to the grid
 * adapter. Taps toggle checks through the adapter, and the done action is enabled only while
 * something is checked; done collects the checked URIs, checks that each can be opened, then
 * returns or launches. A media broadcast, the file-not-found dialog being dismissed, or a matching
 * activity result each trigger a full reload that clears the selection.
 */
package com.obvovan.mfc.brprint.v2.ui.filer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import app.filer.ImageGridAdapter;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This activity is used for selecting photos.
 */
@AndroidLayout(R.layout.fax_photo_select)
public class PhotoSelectActivity extends ActivityBase implements AlertDialogFragment.DismissListener {
    private static PhotoSelectActivity instance = new PhotoSelectActivity();
    private static final String TAG = "tag" + PhotoSelectActivity.class.getSimpleName();
    private static final String WRONG_IMAGE_TAG = "fmtag.image.wrong"
            + PhotoSelectActivity.class.getSimpleName();
    private static final String ADD_IMAGE_PROGRESS_TAG = "fmtag.add.image.progress"
            + PhotoSelectActivity.class.getSimpleName();
    /**
     * Dialog tags; onDismissed matches FILE_NOT_FOUND_TAG to decide whether to reload.
     */
    private static final String FILE_NOT_FOUND_TAG = "tag.dialog.file.not.found."
            + PhotoSelectActivity.class.getSimpleName();

    private Context context = null;
    @AndroidView(R.id.emptyView)
    private View emptyView = null;
    private View doneView = null;
    private TextView doneText = null;
    @AndroidView(R.id.filerGrid)
    private GridView gridView = null;

    private BroadcastReceiver receiver = null;
    private ImageLoadTask loadTask;
    private ImageGridAdapter gridAdapter;
    /**
     * Filled by the load task, then given to the grid adapter; click handling indexes it by grid
     * position, so it must stay in adapter order.
     */
    private List<ImageInfo> images = new ArrayList<ImageInfo>();
    /**
     * URIs gathered in onDoneClicked; cleared on resume and on reload so each done press starts
     * from an empty list.
     */
    private ArrayList<String> imageUris = new ArrayList<String>();
    private Class<?> startClass;

    /**
     * Replaced by the adapter's own list when done is pressed.
     */
    private List<Integer> checkedPositions = new ArrayList<Integer>();
    /**
     * Keys of images whose MediaStore thumbnail could not be loaded, filled by the decoder and
     * read by isSupported.
     */
    private List<String> unsupportedPaths = new ArrayList<String>();

    /**
     * Set after registration so onStop unregisters only once.
     */
    private boolean receiverRegistered = false;
    private FragmentManager fragmentManager = requireNonNull(getSupportFragmentManager());
    private ActionBar actionBar;
    private boolean fromFaxSend = false;
    private Intent intent;
    private Bundle passData;

    private int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * One eighth of the heap limit, so a 256 MB heap gives a 32 MB thumbnail cache.
     */
    private int cacheSize = maxMemory / 8;
    /**
     * Holds decoded thumbnails keyed by loader URI; emptied in onStop.
     */
    private LruMemoryCache memoryCache  = new LruMemoryCache(cacheSize);
    private ContentResolver contentResolver;
    /**
     * inSampleSize is set to 2 in onCreate, before any thumbnail is decoded.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Appends one ImageInfo per JPEG row of the given MediaStore table to the list,
     * oldest-modified first; it adds nothing when the table is unavailable or empty.
     */
    private void queryImages(List<ImageInfo> images, Uri uri) {
        Cursor cur = null;
        try {
            ContentResolver cr = null == contentResolver
                ? requireNonNull(super.getApplicationContext()).getContentResolver()
                : contentResolver;
            String sortOder = MediaStore.MediaColumns.DATE_MODIFIED + " ASC";
            String selection = MediaStore.Images.Media.MIME_TYPE + " = 'image/jpeg'";
            // Only image/jpeg rows are selected, so PNG and other formats never reach the grid.
            cur = cr.query(uri, null, selection, null, sortOder);
            if (null == cur) {
                return;
            }
            // A null or empty cursor returns here, before any column lookup.
            if (!cur.moveToFirst()) {
                return;
            }
            int count = cur.getCount();
            // A missing required column throws, which the catch below swallows, so that table
            // contributes nothing.
            int column_date_index = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int column_data_index = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int column_size_index = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
            int imageId = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);

            for (int i = 0; i < count; i++) {
                long image_id = cur.getLong(imageId);
                int image_size = cur.getInt(column_size_index);
                String image_path = cur.getString(column_data_index);
                long image_date = cur.getLong(column_date_index);

                String image_thumb;
                // Rows whose file path is null or no longer on disk are skipped, so stale
                // MediaStore entries are not shown.
                if (image_path != null && new File(image_path).exists()) {
                    image_thumb = "thumb";
                    images.add(new ImageInfo(uri, image_id, image_date, image_size, image_path,
                            image_thumb));
                }
                cur.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }

    /**
     * Rebuilds the list from the external table and two named volumes, then reorders the merged
     * result with ImageInfo.DateComparator; it runs on the load task's background thread.
     */
    private void loadAllImages() {
        images.clear();
        queryImages(
                images, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        queryImages(
                images,MediaStore.Images.Media.getContentUri("phoneStorage")
        );
        queryImages(
                images, MediaStore.Images.Media.getContentUri("internaldata")
        );
        try {
            Collections.sort(images, new ImageInfo.DateComparator());
        } catch (IllegalArgumentException ex) {
            // a failed sort keeps the query order
        }
    }

    private void clearCache() {
        memoryCache.clear();
    }

    private void registerMediaReceiver() {
        // Reloads the grid when storage is mounted, unmounted, ejected or rescanned, but only once
        // setupGrid has created the adapter.
        receiver = new BroadcastReceiver() {
            private boolean isMediaAction(String action) {
                final String actions[] = new String[]{
                        "android.intent.action.MEDIA_MOUNTED",
                        "android.intent.action.MEDIA_UNMOUNTED",
                        "android.intent.action.MEDIA_SCANNER_FINISHED",
                        "android.intent.action.MEDIA_SCANNER_STARTED",
                        "android.intent.action.MEDIA_EJECT",
                };
                for (String candidate : actions) {
                    if(action.equals(candidate)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onReceive(Context c, Intent i) {
                String action = i.getAction();
                // The action is checked again against the same five actions the filter registers.
                if (action != null && isMediaAction(action)) {
                    if (gridAdapter != null) {
                        (requireNonNull(emptyView)).setVisibility(View.GONE);
                        try {
                            reloadImages();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // These media broadcasts carry a file: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("file");
        // From API 33 the flag overload is used, marking the receiver exported so these broadcasts
        // from outside the app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // Registration happens in onCreate, and onStop undoes it.
        receiverRegistered = true;
    }

    /**
     * Configures the global ImageLoader singleton; onCreate calls it before the grid is set up or
     * any load starts.
     */
    private void initImageLoader() {
        // The library's own memory and disk caches are off; thumbnails are cached by the decoder
        // in memoryCache instead.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_camera)
                .showImageForEmptyUri(2131165751)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(false).build();

        // Every request streams the camera icon resource whatever the URI, so this stream serves
        // only as the fallback image.
        ImageDownloader downloader = new ImageDownloader(){
            @Override
            public InputStream getStream(String imageUri, Object extra) {
                InputStream sb = getApplicationContext()
                        .getResources()
                        .openRawResource(R.drawable.icon_camera);
                return sb;
            }
        };

        // Decodes a grid image from the MediaStore thumbnail whose id is the loader URI, using the
        // memory cache first.
        ImageDecoder processor = new ImageDecoder() {

            @Override
            public Bitmap decode(ImageDecodingInfo input) throws IOException {
                InputStream inputStream = input.getDownloader().getStream(input.getImageUri(),
                        input.getExtraForDownloader());

                String path = input.getImageUri();
                // On a cache hit the thumbnail is returned without a MediaStore query.
                Bitmap bitmap = memoryCache.get(path);
                if (bitmap != null) {
                    return bitmap;
                }
                ContentResolver cr = null == contentResolver
                        ? requireNonNull(getApplicationContext()).getContentResolver()
                        : contentResolver;

                // The loader URI is parsed as a numeric image id; with inSampleSize 2, a 512x384
                // mini thumbnail comes back as 256x192.
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, Long.decode(input.getImageUri()),
                        MediaStore.Images.Thumbnails.MINI_KIND, decodeOptions);
                // With no thumbnail, the key is recorded as unsupported and the camera icon from
                // the downloader stream is decoded in its place; such results are not cached.
                if (null == bitmap) {
                    if (!unsupportedPaths.contains(input.getImageUri())) {
                        unsupportedPaths.add(input.getImageUri());
                    }
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } else {
                    memoryCache.put(path, bitmap);
                }

                if (null != inputStream) {
                    inputStream.close();
                }
                return bitmap;
            }
        };

        // Up to five decode threads run at once, sharing memoryCache and unsupportedPaths.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .threadPoolSize(5).imageDownloader(downloader)
                .imageDecoder(processor).denyCacheImageMultipleSizesInMemory().writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Binds the adapter and click handling; the done views used here are created in
     * onCreateOptionsMenu.
     */
    private void setupGrid() {
        gridAdapter = new ImageGridAdapter(this);
        requireNonNull(emptyView).setVisibility(View.GONE);
        requireNonNull(gridView).setAdapter(gridAdapter);
        requireNonNull(gridView).setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int pos = position;
                ImageInfo info = images.get(pos);

                // isSupported relies on the decoder having tried this tile, so a tile not yet
                // decoded counts as supported.
                if (!isSupported(info)) {
                    DialogFactory.createImageWrongDialog(PhotoSelectActivity.this)
                            .show(fragmentManager, WRONG_IMAGE_TAG);
                    return;
                }

                gridAdapter.toggleChecked(position);
                // Done is enabled only while at least one tile is checked, e.g. checking then
                // unchecking one photo disables it again.
                if (gridAdapter.getCheckedPositions().size() > 0) {
                    requireNonNull(doneView).setEnabled(true);
                    requireNonNull(doneText).setEnabled(true);
                } else {
                    requireNonNull(doneView).setEnabled(false);
                    requireNonNull(doneText).setEnabled(false);
                }
            }});
    }

    /**
     * チェックしたファイル一覧が読み込めるかどうかをチェックします.
     * @param uris URIのリスト
     * @returns true:読み込める false:読み込めない
     */
    private boolean checkUrisReadable(List<String> uris) {
        // Opens each URI in turn and fails on the first one that cannot be opened, returns no
        // stream, or reports zero bytes available, so an empty file also fails.
        InputStream stream = null;
        for (String uri : uris) {
            try {
                Uri u = android.net.Uri.parse(uri);
                stream = getContentResolver().openInputStream(u);
                if (stream != null && stream.available() > 0) {
                    // tests ok.
                } else {
                    return false;
                }
            } catch (FileNotFoundException ex) {
                return false;
            } catch (IOException ex) {
                return false;
            } finally {
                if (null != stream) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears the list, selection and gathered URIs, refreshes the grid, then starts a fresh load
     * task with its progress dialog and disables done.
     */
    private void reloadImages() {
        images.clear();
        checkedPositions.clear();
        imageUris.clear();
        requireNonNull(gridAdapter).notifyDataSetChanged();
        loadTask = new ImageLoadTask();
        loadTask.setProgressDialog(DialogFactory.createProgressDialog(this));
        loadTask.setDialogTag(ADD_IMAGE_PROGRESS_TAG);
        loadTask.setFragmentManager2(fragmentManager);
        loadTask.execute();
        // The done state is reset because the cleared selection no longer has any checked tile.
        if (requireNonNull(doneView).isEnabled()) {
            requireNonNull(doneView).setEnabled(false);
            requireNonNull(doneText).setEnabled(false);
        }
    }

    /**
     * Runs loadAllImages in the background behind a progress dialog, then gives the list to the
     * adapter.
     */
    private class ImageLoadTask extends DialogAsyncTask<Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                loadAllImages();
            } catch (Throwable t) {
                reportError("unknown error");
            }
            return null;
        }

        @Override
        protected void onPostExecute2(Void result) {
            super.onPostExecute2(result);
            // With no images the empty view is updated before the adapter receives the list.
            if (images.size() <= 0) {
                updateEmptyView();
            }
            ImageGridAdapter adapter = requireNonNull(gridAdapter);
            adapter.setImages(images);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the null check uses the argument; the field receiver is what gets unregistered, and any
     * exception, such as one for a receiver not registered, is ignored.
     */
    private void unregisterMediaReceiver(BroadcastReceiver receiver) {
        if(receiver != null) {
            try {
                unregisterReceiver(this.receiver);
            } catch(java.lang.Exception e) {

            }
        }
    }

    /**
     * Shows the empty view when the adapter holds no items and hides it otherwise; it does nothing
     * before setup or while finishing.
     */
    private void updateEmptyView() {
        if (null == gridAdapter || null == emptyView) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        if (gridAdapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the image id's decimal text, the same text the decoder records when a thumbnail is
     * missing.
     */
    private boolean isSupported(ImageInfo info) {
        return !unsupportedPaths.contains(String.valueOf(info.getId()));
    }

    @Override
    public void onDismissed(AlertDialogFragment dialog) {
        final String tag = dialog.getTag();
        // A null tag is only logged; it then matches no tag, so no reload follows.
        if (tag == null) {
            TheApp.logThrowable(TAG, new IllegalArgumentException
                    (" getTag()=null by dialog="+dialog.getClass().getSimpleName()));
        }
        // Closing the file-not-found dialog reloads the list, since the failed selection may point
        // at files that have since disappeared.
        if (FILE_NOT_FOUND_TAG.equals(tag)) {
            reloadImages();
        }
    }

    @Override
    protected void onBackInvoked() {
        // Back always cancels, returning an empty result intent.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
        super.onBackInvoked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 is the launch made from onDoneClicked; only a result code of 10 from it
        // triggers a reload.
        if (requestCode == 10
                && resultCode == 10) {
            reloadImages();
        }
    }

    @Override
    public void onBackPressed() {
        onBackInvoked();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        // Phones are locked to portrait, tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This must be set before initImageLoader, whose decoder reads these options.
        decodeOptions.inSampleSize = 2;
        contentResolver = requireNonNull(super.getApplicationContext()).getContentResolver();
        initImageLoader();

        intent = getIntent();
        if (intent != null) {
            fromFaxSend = intent.getBooleanExtra("isFromFaxSendActivity", false);
            passData = intent.getBundleExtra("passData");
            startClass = (Class<?>) intent.getSerializableExtra("startClass");
        }

        // Without either the fax-send flag or a start class there is nowhere to send the
        // selection, so the activity cancels at once.
        if (!fromFaxSend && null == startClass) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        actionBar = checkNotNull(getSupportActionBar(), "can not get the actionBar");
        requireNonNull(actionBar).show();
        requireNonNull(actionBar).setDisplayShowHomeEnabled(false);

        // The receiver is registered before setupGrid, but its callback does nothing until the
        // adapter exists.
        registerMediaReceiver();
        setupGrid();

        loadTask = new ImageLoadTask();
        loadTask.setProgressDialog(DialogFactory.createProgressDialog(this));
        loadTask.setDialogTag(ADD_IMAGE_PROGRESS_TAG);
        loadTask.setFragmentManager2(fragmentManager);
        loadTask.execute();
    }

    @SuppressLint({ "InlinedApi", "NewApi", "InflateParams" })
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single always-shown item whose custom action view is the done button.
        MenuItem itemR = menu.add(0, 0, 0, "");
        itemR.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        View actionDone = LayoutInflater.from(this).inflate(R.layout.fax_done_action_view, null);
        doneView = actionDone.findViewById(R.id.actionDone);
        doneText = ((TextView)actionDone.findViewById(R.id.doneText));

        // Done starts disabled until a tile is checked.
        requireNonNull(doneView).setEnabled(false);
        requireNonNull(doneText).setEnabled(false);
        requireNonNull(doneView).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onDoneClicked(v);
            }});
        MenuItemCompat.setActionView(itemR, actionDone);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader's memory cache is cleared only if initImageLoader ran.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    public void onDoneClicked(View v) {
        // Positions index the adapter's list, e.g. checked positions 2 and 5 add the URIs of those
        // two images.
        images = requireNonNull(gridAdapter).getImages();
        checkedPositions = requireNonNull(gridAdapter).getCheckedPositions();
        int len = checkedPositions.size();
        for (int i = 0; i < len; i++) {
            int pos = checkedPositions.get(i);
            String uri = images.get(pos).getUri().toString();
            imageUris.add(uri);
        }

        // An unreadable selection shows the file-not-found dialog, and its dismissal triggers a
        // reload.
        if (!checkUrisReadable(imageUris)) {
            DialogFactory.createFileNotFoundDialog(this).show(fragmentManager, FILE_NOT_FOUND_TAG);
            return;
        }

        // Fax-send callers get the URIs back as the result, with the PHOTO_RESULT code.
        if (fromFaxSend) {
            Intent data = new Intent();
            data.putStringArrayListExtra("imageUri", imageUris);
            setResult(FilerMainActivity.ResultCodeFrom.PHOTO_RESULT.getCode(), data);
            finish();
        } else if (null != startClass) {
            // With nothing selected the start class is not launched and the activity stays open.
            if (imageUris.size() != 0) {
                Intent intent = new Intent(this, startClass);
                intent.putExtra("passData", passData);
                intent.putStringArrayListExtra("imageUri", imageUris);

                try {
                    // Launch failures cancel and finish rather than leave the user on this screen.
                    startActivityForResult(intent, 10);
                } catch (ActivityNotFoundException e) {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                }
            }
        } else {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    protected void onResume () {
        // Cleared before super so a return to this screen starts with no gathered URIs.
        imageUris.clear();
        super.onResume();
        super.startTopActivity(this, false);
    }

    @Override
    protected void onStop() {
        // Unregisters only if registerMediaReceiver ran and onStop has not already undone it.
        if (receiverRegistered) {
            unregisterMediaReceiver(this.receiver);
            receiverRegistered = false;
        }
        // Drops cached thumbnails while stopped; they are decoded again as needed.
        clearCache();
        super.onStop();
    }
}
