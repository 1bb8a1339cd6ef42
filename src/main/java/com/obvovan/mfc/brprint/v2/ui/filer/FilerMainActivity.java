/*
 * Lets the user choose where to take content from (photos, a document file or, outside fax mode, a
 * web page), starts the matching picker or screen, and routes the chosen content onward. onCreate
 * reads the launch intent. It sets fax mode when the action is ACTION_PICK, keeps the passData
 * bundle and target class, and resolves a device UUID. onResume rebuilds the list against that
 * device and greys it when the default device is a NoDevice. onActivityResult dispatches on
 * request code. In fax mode results go back to the caller with a result code and the activity
 * finishes. Otherwise the selection is sent to startClass, or first to a spreadsheet
 * sheet-selection screen.
 */
package com.obvovan.mfc.brprint.v2.ui.filer;

import app.filer.FileExtensions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.CloudServiceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxExcelSheetSelectActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.print.ExcelSheetSelectActivity;
import com.obvovan.mfc.brprint.v2.ui.webprint.WebBrowserActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import validation.Checks;

@AndroidLayout(R.layout.filer_main)
public class FilerMainActivity extends ActivityBase {
    /**
     * Codes 0 to 4 are reused as the first five request codes in RequestCodeTO and, offset by 2,
     * as the first five codes in ResultCodeFrom.
     */
    public enum PrintType {
        PHOTO(0),
        DOCUMENT(1),
        EMAIL(2),
        CLOUD(3),
        WEB(4);

        private int nCode;

        PrintType(int code) {
            nCode = code;
        }

        public int getCode() {
            return nCode;
        }
    }

    /**
     * Request codes given to startActivityForResult and matched as plain ints in onActivityResult.
     * The first five copy PrintType codes 0 to 4, then 5 is the Storage Access Framework picker
     * and 6 the system photo picker, so no two share a value.
     */
    public enum RequestCodeTO {
        PHOTO_REQUEST(PrintType.PHOTO.getCode()),
        DOCUMENT_REQUEST(PrintType.DOCUMENT.getCode()),
        EMAIL_REQUEST(PrintType.EMAIL.getCode()),
        CLOUD_REQUEST(PrintType.CLOUD.getCode()),
        WEB_REQUEST(PrintType.WEB.getCode()),
        STORAGE_ACCESS_FRAMEWORK_REQUEST(5),
        PHOTO_PICKER_REQUEST(6);

        private int nCode;

        RequestCodeTO(int code) {
            nCode = code;
        }

        public int getCode() {
            return nCode;
        }
    }

    /**
     * Result codes exchanged with child screens and returned to the fax caller. Each of the first
     * five is its PrintType code plus 2, for example PHOTO_RESULT = 0 + 2 = 2 and WEB_RESULT = 4 +
     * 2 = 6, which leaves 7 to 10 free for the document variants. None equals RESULT_OK (-1) or
     * RESULT_CANCELED (0).
     */
    public enum ResultCodeFrom {
        PHOTO_RESULT(PrintType.PHOTO.getCode()+2),
        DOCUMENT_RESULT(PrintType.DOCUMENT.getCode()+2),
        EMAIL_RESULT(PrintType.EMAIL.getCode()+2),
        CLOUD_RESULT(PrintType.CLOUD.getCode()+2),
        WEB_RESULT(PrintType.WEB.getCode()+2),
        DOCUMENT_TXT_RESULT(7),
        DOCUMENT_OFF_RESULT(8),
        DOCUMENT_PDF_RESULT(9),
        DOCUMENT_XLS_RESULT(10);

        private int nCode;

        ResultCodeFrom(int code) {
            nCode = code;
        }

        public int getCode() {
            return nCode;
        }
    }

    public static final String DIALOG_TAG = "fmtag.nodevice.dialog" + FilerMainActivity.class.getSimpleName();


    /**
     * One row of the type list: the type opened on click, a drawable resource id, and a title
     * already resolved from string resources.
     */
    public static class PrintTypeItem {
        public PrintType type;
        public int iconRes;
        public String title;

        PrintTypeItem(PrintType type, int iconRes, String title) {
            this.type = type;
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    /**
     * The device is fixed at construction, so changing the enabled look needs a new adapter.
     * onResume does this by swapping in one built with the default device.
     */
    public static class PrintTypeAdapter extends BaseAdapter {

        private Context context;
        private List<PrintTypeItem> items;
        private LayoutInflater inflater;
        private DeviceBase device;

        public PrintTypeAdapter(Context context, List<PrintTypeItem> items, DeviceBase device) {
            this.context = context;
            this.items = items;
            this.device = device;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            return position;
        }

        /**
         * The ListView hands back recycled rows in convertView, and inflation happens only when
         * none is offered. For that reason both branches below set the enabled state explicitly. A
         * recycled row that was once disabled would otherwise stay greyed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.filer_main_item, parent, false);
            }
            final PrintTypeItem item = items.get(position);
            if (item != null) {
                ImageView imgView = Checks.checkNotNull(view.<ImageView>findViewById(R.id.picture_print_icon), "can not get icon view");
                imgView.setImageResource(item.iconRes);

                TextView typeTxt = Checks.checkNotNull(view.<TextView>findViewById(R.id.picture_print_name), "can not get title view");
                typeTxt.setText(item.title);
                // Items are shown disabled while no device is selected
                if (device instanceof NoDevice) {
                    view.setEnabled(false);
                    ((View)imgView).setEnabled(false);
                } else {
                    view.setEnabled(true);
                    ((View)imgView).setEnabled(true);
                }
            }
            return view;
        }
    }

    private PrintTypeAdapter adapter;
    private FragmentManager fragmentManager;
    private DeviceBase device;

    @AndroidView(R.id.type_list)
    private ListView listView;


    /**
     * Set in onCreate from the launch action. It decides whether a selection is returned to the
     * caller (fax) or launched in startClass (print), and whether the web row is offered.
     */
    private boolean fromFaxSend = false;
    /**
     * Target activity for the selection in print mode; onCreate cancels and finishes when it is
     * absent outside fax mode.
     */
    private Class<?> startClass;
    /**
     * Bundle from the caller, forwarded to child screens and targets; when present it is also
     * where onCreate looks for the device UUID.
     */
    private Bundle passData;

    {
        // Instance initializer, so this runs during construction, before onCreate.
        fragmentManager =  Checks.requireNonNull(super.getSupportFragmentManager());
    }

    /**
     * Shared by the adapter and the click listener. populateTypes clears and refills this same
     * list, so row positions and click indices stay aligned.
     */
    List<PrintTypeItem> items = new ArrayList<>();

    /**
     * Null until onCreate resolves it. dispatchTouchEvent tests for null before looking the device
     * up.
     */
    private UUID deviceUuid = null;

    /**
     * Called from every onResume, so the device is looked up again by UUID through the function
     * list each time. A fresh adapter and click listener then replace the old ones.
     */
    private void setupListView() {
        device = super.getApplicationContext().getFuncList().get(deviceUuid).getDevice();
        populateTypes();
        adapter = new PrintTypeAdapter(this, items, device);
        Checks.requireNonNull(listView).setAdapter(adapter);
        Checks.requireNonNull(listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i indexes items directly, matching getItemId, which returns the
                // position.
                openPrintType(items.get(i).type);
            }
        });
    }

    /**
     * Photo and document rows are always added and the web row only outside fax mode, so fax mode
     * shows two rows and print mode three.
     */
    private void populateTypes() {
        items.clear();
        items.add(new PrintTypeItem(PrintType.PHOTO, R.drawable.icon_cameraroll, this.getResources().getString(R.string.print_type_image)));
        items.add(new PrintTypeItem(PrintType.DOCUMENT, R.drawable.icon_files, this.getResources().getString(R.string.print_type_file)));
        if (!fromFaxSend) {
            items.add(new PrintTypeItem(PrintType.WEB, R.drawable.icon_web, this.getResources().getString(R.string.print_type_web_page)));
        }

    }

    /**
     * Only whether a "documentTitle" extra exists matters, not its value. Present selects the
     * fax-send title, absent the filer title.
     */
    private void applyTitle(Intent intent){
        String documentTitle = intent.getStringExtra("documentTitle");
        if (documentTitle == null){
            this.setTitle(this.getResources().getString(R.string.print_filer_title));
        } else{
            this.setTitle(this.getString(R.string.cmn_cmd_fax_send));
        }
    }

    private void openPrintType(PrintType type) {
        // A static WebView setting that takes effect only if called before any WebView is created.
        // It makes WebView draw the whole page rather than just the visible part.
        WebView.enableSlowWholeDocumentDraw();
        String docType = "";
        switch (type) {
            case PHOTO:
                // Below API 33 the in-app PhotoSelectActivity is used and answers under
                // PHOTO_REQUEST. From 33 the system photo picker is used with the platform's
                // maximum selection count and only JPEG or PNG. Its URIs come back as ClipData
                // under PHOTO_PICKER_REQUEST.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                    Intent intent = new Intent(FilerMainActivity.this, PhotoSelectActivity.class);
                    intent.putExtra("isFromFaxSendActivity", fromFaxSend);
                    intent.putExtra("passData", passData);
                    intent.putExtra("startClass", startClass);
                    startActivityForResult(intent, RequestCodeTO.PHOTO_REQUEST.getCode());
                } else{
                    int maxSelection = MediaStore.getPickImagesMaxLimit();
                    Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxSelection);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/jpeg", "image/png"});
                    startActivityForResult(intent, RequestCodeTO.PHOTO_PICKER_REQUEST.getCode());
                }
                // docType is only used for the usage log at the end of this method.
                docType = "Photo";
                break;
            case DOCUMENT:
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                    Intent intent = new Intent(FilerMainActivity.this, FileExplorerActivity.class);
                    intent.putExtra("isFromFaxSendActivity", fromFaxSend);
                    intent.putExtra("passData", passData);
                    intent.putExtra("startClass", startClass);
                    // Forwards the UUID extra from this activity's own launch intent, not
                    // deviceUuid, so the fallback UUID chosen in onCreate is not passed on.
                    intent.putExtra("extra.uuid", getIntent().getSerializableExtra("extra.uuid"));
                    startActivityForResult(intent, RequestCodeTO.DOCUMENT_REQUEST.getCode());
                } else{
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    String[] validTypeList = {"application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel",
                            "text/plain", "application/pdf", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, validTypeList);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

                    startActivityForResult(intent, RequestCodeTO.STORAGE_ACCESS_FRAMEWORK_REQUEST.getCode());
                }
                docType = "Documents";
                break;
            case CLOUD:
                Intent cloud_main = new Intent(FilerMainActivity.this,
                        CloudServiceMainActivity.class);
                cloud_main.putExtra("isFromFaxSendActivity", fromFaxSend);
                cloud_main.putExtra("passData", passData);
                cloud_main.putExtra("startClass", startClass);
                startActivityForResult(cloud_main, RequestCodeTO.CLOUD_REQUEST.getCode());
                docType = "Cloud Services";
                break;
            case WEB:
                Intent web_main = new Intent(FilerMainActivity.this,
                        WebBrowserActivity.class);
                web_main.putExtra("passData", passData);
                startActivityForResult(web_main, RequestCodeTO.WEB_REQUEST.getCode());
                docType = "Web";
                break;
            default:
                break;
        }
        // Usage is logged only in print mode; docType stays empty for a type with no case.
        if (!fromFaxSend) {
            BfirstLogUtils.sendLogDocTypeFunctionInfo(docType);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the resolved device is a NoDevice, every ACTION_UP anywhere on screen shows the
        // no-device dialog and is consumed, so the row click never fires. ACTION_DOWN still passes
        // through. The null test on deviceUuid comes first so the lookup is skipped before
        // onCreate has set it.
        if(ev.getAction() == MotionEvent.ACTION_UP &&
                this.deviceUuid != null &&
                super.getApplicationContext().getFuncList().get(this.deviceUuid).getDevice() instanceof NoDevice) {

            DialogFactory.createNoDeviceDialog(this).show(getSupportFragmentManager(), "");
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onBackInvoked() {
        // Sets a cancelled result with an empty intent before the inherited back handling, so the
        // caller sees a cancellation.
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackInvoked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(fromFaxSend){
            Intent intent = new Intent();
            // The image URI strings from PhotoSelectActivity are copied into a new intent and
            // returned under the same PHOTO_RESULT code.
            if (requestCode == RequestCodeTO.PHOTO_REQUEST.getCode() && resultCode == ResultCodeFrom.PHOTO_RESULT.getCode()) {
                intent.putStringArrayListExtra("imageUri", data.getStringArrayListExtra("imageUri"));
                setResult(ResultCodeFrom.PHOTO_RESULT.getCode(), intent);
                finish();
            }
            if (requestCode == RequestCodeTO.DOCUMENT_REQUEST.getCode()) {
                // Text, office and PDF results rebuild an intent from the child's data URI and
                // type and return the same code to the caller.
                if (resultCode == ResultCodeFrom.DOCUMENT_TXT_RESULT.getCode()) {
                    intent.setDataAndType(data.getData(), data.getType());
                    setResult(ResultCodeFrom.DOCUMENT_TXT_RESULT.getCode(), intent);
                    finish();
                }
                if (resultCode == ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode()) {
                    intent.setDataAndType(data.getData(), data.getType());
                    setResult(ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode(), intent);
                    finish();
                }
                if (resultCode == ResultCodeFrom.DOCUMENT_PDF_RESULT.getCode()) {
                    intent.setDataAndType(data.getData(), data.getType());
                    setResult(ResultCodeFrom.DOCUMENT_PDF_RESULT.getCode(), intent);
                    finish();
                }
                if (resultCode == ResultCodeFrom.DOCUMENT_XLS_RESULT.getCode()) {
                    // Here the child's intent itself is forwarded, reported under
                    // DOCUMENT_OFF_RESULT.
                    setResult(ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode(), data);
                    finish();
                }
            }
            if (requestCode == RequestCodeTO.CLOUD_REQUEST.getCode()) {
                if (resultCode == ResultCodeFrom.CLOUD_RESULT.getCode()) {

                }
            }
            if (requestCode == RequestCodeTO.WEB_REQUEST.getCode()) {
                if (resultCode == ResultCodeFrom.WEB_RESULT.getCode()) {

                }
            }
            if (requestCode == RequestCodeTO.EMAIL_REQUEST.getCode()) {
                if (resultCode == ResultCodeFrom.EMAIL_RESULT.getCode()) {

                }
            }
        }
        // A RESULT_OK from the system picker carries the chosen URI to handleDocumentUri.
        // handleDocumentUri starts the fax sheet-selection screen under this same request code, so
        // that screen's DOCUMENT_OFF_RESULT also lands here and is passed to the caller. A
        // cancelled picker returns no data, and the activity simply stays open.
        if(requestCode == RequestCodeTO.STORAGE_ACCESS_FRAMEWORK_REQUEST.getCode() && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (data!= null && data.getData() != null) {
                if (resultCode == RESULT_OK) {
                    handleDocumentUri(data.getData());
                }
                if (resultCode == ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode()) {
                    setResult(ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode(), data);
                    finish();
                }
            }
        }
        // Only a successful picker result that carries ClipData is handled; anything else leaves
        // the activity open with no result set.
        if (requestCode == RequestCodeTO.PHOTO_PICKER_REQUEST.getCode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && resultCode == RESULT_OK) {
            if (data != null && data.getClipData() != null &&  resultCode == RESULT_OK) {
                handleClipData(data.getClipData());
            }
        }
    }

    /**
     * Collects the string form of each ClipData item's URI, skipping items without one. In fax
     * mode the list goes back under PHOTO_RESULT and the activity finishes. In print mode
     * startClass is launched with the list and passData, and this activity stays underneath. An
     * empty list launches nothing and sets no result.
     */
    private void handleClipData(ClipData clipData) {
        ArrayList<String> retClips = new ArrayList<String>();
        for (int i = 0; i < clipData.getItemCount(); i++){
            ClipData.Item item = clipData.getItemAt(i);
            if (item.getUri() != null) {
                retClips.add(item.getUri().toString());
            }
        }
        if(fromFaxSend) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("imageUri", retClips);
            setResult(ResultCodeFrom.PHOTO_RESULT.getCode(), intent);
            finish();
        } else{
            if (startClass != null) {
                if (retClips.size() != 0) {
                    Intent intent = new Intent(this, startClass);
                    intent.putExtra("passData", passData);
                    intent.putStringArrayListExtra("imageUri",retClips);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ee) {
                        // A failed launch only records a cancelled result; the activity is not
                        // finished.
                        setResult(Activity.RESULT_CANCELED, new Intent());
                    } catch (Exception e) {
                        e.printStackTrace();
                        setResult(Activity.RESULT_CANCELED, new Intent());
                    }
                }
            } else {
                // Without a target class a cancelled result is set, but the activity stays open.
                setResult(Activity.RESULT_CANCELED, new Intent());
            }
        }
    }

    /**
     * Queries the content provider with a null projection and reads the display name from the
     * first row. The MIME type is then derived from that name's extension through FileExtensions
     * rather than asked of the resolver. An empty or null cursor does nothing.
     */
    public void handleDocumentUri(Uri uri){
        Cursor cursor = getContentResolver().query(uri,
                null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                String displayName = cursor.getString(nameIndex);

                if(fromFaxSend){
                    Intent intent = new Intent();
                    String mimeTypFilerExtensions = FileExtensions.getExtension(displayName);
                    String mimeTyp = FileExtensions.getMimeType(mimeTypFilerExtensions);

                    intent.setDataAndType(uri, mimeTyp);
                    // The read-URI grant is added only above API 29 and applies to whichever
                    // screen receives this intent.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // Spreadsheets need a sheet to be chosen before they can be faxed
                    if(MimeTypes.EXCEL_MIME_TYPES.contains(mimeTyp)){
                        intent.setClass(this, FaxTxExcelSheetSelectActivity.class);
                        intent.putExtra("extra.uuid", getIntent().getSerializableExtra("extra.uuid"));
                        startActivityForResult(intent, RequestCodeTO.STORAGE_ACCESS_FRAMEWORK_REQUEST.getCode());
                    } else {
                        // The caller tells the document kind apart by this result code, which is
                        // derived from the MIME type.
                        int t = FileOperations.getResultCode(mimeTyp);
                        setResult(t, intent);
                        finish();
                    }
                } else {
                    // In print mode spreadsheets go to ExcelSheetSelectActivity and all other
                    // types to startClass, each with passData and the URI. This activity is not
                    // finished, and a missing target activity is ignored.
                    Intent intent = new Intent();
                    String mimeTypFilerExtensions = FileExtensions.getExtension(displayName);
                    String mimeTyp = FileExtensions.getMimeType(mimeTypFilerExtensions);
                    intent.putExtra("passData", passData);
                    if (MimeTypes.EXCEL_MIME_TYPES.contains(mimeTyp)) {
                        intent.setClass(this, ExcelSheetSelectActivity.class);
                    } else {
                        intent.setClass(this, startClass);
                    }
                    intent.setDataAndType(uri,mimeTyp);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ee) {
                    }
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if building or launching the intent
            // throws.
            if(cursor!=null){
                cursor.close();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Sets the cancelled result through onBackInvoked before the inherited back handling runs.
        onBackInvoked();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the application is not ready the activity finishes at once, before any intent data is
        // read.
        if (!TheApp.getInstance().isReady()) {
        	finish();
        	return;
        }

        // Devices without the large-size flag are locked to portrait; large ones keep any
        // orientation.
        if (!this.getResources().getBoolean(R.bool.is_largesize_device)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        if (intent != null){
            applyTitle(intent);
            // A PICK action means the caller is the fax send screen
            String action = intent.getAction();
            if(action == null){
                fromFaxSend = false;
            } else{
                fromFaxSend = action.equals(Intent.ACTION_PICK);
            }
            passData = intent.getBundleExtra("passData");
            startClass = (Class<?>) intent.getSerializableExtra("startClass");
            // The UUID comes from passData when that bundle exists, otherwise from the intent
            // extra. When neither holds one, the self UUID of FaxTxFunc or PrintFunc is used
            // according to the mode, so setupListView has a key to look up.
            deviceUuid = (passData == null) ? (UUID) intent.getSerializableExtra("extra.uuid") : (UUID) passData.getSerializable("extra.uuid");
            if(deviceUuid == null){
                if (fromFaxSend){
                    deviceUuid = FaxTxFunc.UUID_SELF;
                } else{
                    deviceUuid = PrintFunc.UUID_SELF;
                }
            }
            // Print mode needs startClass as its launch target; without it the activity cancels
            // and finishes immediately.
            if(!fromFaxSend && startClass == null){
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.startTopActivity(this, false);
        DeviceBase defaultDevice = super.getApplicationContext().getDeviceList().getDefault();

        Intent intent = getIntent();
        if (intent == null) {
            reportError("no intent");
            return;
        }
        applyTitle(intent);
        setupListView();

        if (defaultDevice instanceof NoDevice) {
            PrintTypeAdapter noDeviceAdapter = new PrintTypeAdapter(this, items, defaultDevice);
            Checks.requireNonNull(listView).setAdapter(noDeviceAdapter);
        }

    }
}
