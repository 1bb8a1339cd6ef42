/*
 * Hosts the print preview screen. On creation it checks that the app is ready and that storage
 * permission is granted, resolves the print function from the intent's UUID, and shows an
 * ImagePreviewFragment or a SheetPickerFragment whose arguments come from the intent's action,
 * MIME type and extras. Only one preview per print function stays live: the PrintPreviewHost holds
 * a SoftReference to it, and a new launch either finishes the earlier activity or asks whether to
 * discard its unprinted work. Device selection comes back through onActivityResult with request
 * code 101. That stores the chosen connector and runs PrintJobTask, which saves the device, fits
 * the cloud job ticket to the new printer's description and notifies the fragment. Back presses
 * and dialog clicks are dispatched by tag to close the screen, cancel work or warn about unprinted
 * files.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.generic.SflFeatureDetector;
import com.obvovan.mfc.brprint.generic.SflFeatures;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.TextPrinterBase;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintPreviewHost;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.print.EdittorItemUtil;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.FilterMode;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import static app.evlatra.PrintJobTask.TIMEOUT_TAG;
import validation.Checks;
import validation.ObjectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class PrintPreviewActivity extends ActivityBase implements AlertDialogFragment.ItemClickListener, AlertDialogFragment.DismissListener {
  /**
   * Custom actions are prefixed with this class's fully qualified name. deleteTempEmailFiles and
   * showPreviewFragment compare the incoming action against them.
   */
  public static final String ACTION_VIEW_EMAIL = PrintPreviewActivity.class.getName() + ".intent.action.VIEW_EMAIL";
  public static final String ACTION_VIEW_WEB_IMAGE = PrintPreviewActivity.class.getName() + ".intent.action.VIEW_WEB_IMAGE";

  /**
   * Some keys concatenate the Class object itself, so its toString gives "class " plus the name,
   * while others use getName or getSimpleName. Callers must use these constants rather than
   * retyping the strings, or the keys will not match.
   */
  public static final String EXTRA_OFFICE_JOB_TICKET = "extra." + PrintPreviewActivity.class + ".officeJobTicket";
  public static final String EXTRA_FROM_SHARE = "fromShare " + PrintPreviewActivity.class.getSimpleName();
  public static final String EXTRA_FROM_PLUGIN = "fromPlugin " + PrintPreviewActivity.class.getSimpleName();
  public static final String EXTRA_FROM_PRINT_PREVIEW = "fromPrintPreview " + PrintPreviewActivity.class.getSimpleName();
  public static final String EXTRA_FROM_SCAN = "fromScan " + PrintPreviewActivity.class.getSimpleName();
  public static final String EXTRA_FROM_WEB_SAVE = "fromWebSave " + PrintPreviewActivity.class.getSimpleName();
  public static final String EXTRA_LONG_IMAGE =  "extra." + PrintPreviewActivity.class.getName() + ".LONG_IMAGE";
  public static final String EXTRA_ATTACH_AUTOREMOVE =  "extra." + PrintPreviewActivity.class.getName() + ".EXTRA_O_ATTACH_AUTOREMOVE";
  public static final String EXTRA_SERVICE_ID = "extra." + PrintPreviewActivity.class + ".serviceid";
  public static final String EXTRA_IS_HTML_EMAIL = "extra." + PrintPreviewActivity.class + ".is.html.email";
  public static final String EXTRA_PRINT_ENABLED = "extra." + PrintPreviewActivity.class + ".print.enabled";

  /**
   * These are fragment tags for the dialogs this activity shows. onItemClick2 and onDismissed pick
   * their behaviour by comparing the dialog's tag against them.
   */
  public static final String TAG_FILE_NOT_PRINTED = "fmtag.confirm.file.not.printed" + PrintPreviewActivity.class.getSimpleName();
  public static final String TAG_PREVIOUS_NOT_PRINTED_CONFIRM = "fmtag.previous.not.printed.confirm" + PrintPreviewActivity.class.getSimpleName();
  public static final String TAG_CONVERT_FILE_FORMAT_NOT_SUPPORT = "fmtag.convert.file.format.not.support" + PrintPreviewActivity.class.getSimpleName();

  /**
   * This is the key into the app's function list. It comes from the "extra.uuid" extra, either
   * directly on the intent or inside a "passData" bundle, and falls back to PrintFunc.UUID_SELF
   * for shares.
   */
  private UUID funcUuid;
  private FragmentManager fragmentManager;
  /**
   * Holds the fragment most recently placed by showPreviewFragment. It is null while the
   * previous-not-printed dialog is pending, and onDismissed relies on that null to finish the
   * activity.
   */
  private BaseFragment currentFragment;
  /**
   * Holds the device icon from the device picker's result. PrintJobTask passes it to
   * setCurrentDevice together with the connector and device type.
   */
  private Bitmap previewBitmap;

  /**
   * Holds the launch intent captured by handleIntent. The previous-not-printed dialog uses it to
   * build the preview only after the user confirms.
   */
  private Intent launchIntent;
  private Context activityContext;

  /**
   * Points to an earlier preview activity for the same function, read from the host's
   * SoftReference. It can be null if none was registered or if the referent was already collected.
   */
  private PrintPreviewActivity referenceActivity;

  private  boolean fromShare = false;
  private boolean fromPluginFlag = false;
  private boolean isMapPrint = false;
  private String pluginSource;
  /**
   * Set only by setConnectorFromResult. PrintJobTask requires it to be non-null when it stores the
   * current device.
   */
  private IConnector connector ;
  private FuncBase printFunc;
  /**
   * Stays "UnknownDevice" until a device picker result supplies a type string, which then chooses
   * the connector class.
   */
  private String deviceType = Checks.requireNonNull("UnknownDevice");
  /**
   * Keeps onCreate's bundle so that handleIntent can still tell a restore from a cold start when
   * it runs later from onPermissionGranted.
   */
  private Bundle savedState ;
  /**
   * showPreviewFragment overwrites this with the intent's type, defaulting to image/jpeg.
   * PrintJobTask uses it to select both the cloud job ticket and the CDD file.
   */
  private String mimeType = "image/jpeg";

  /**
   * Acts only for ACTION_VIEW_EMAIL. It deletes the plain-text and HTML temp files named by the
   * two path extras, skips any path that is empty, and swallows every exception because it runs
   * during onDestroy.
   */
  private void deleteTempEmailFiles() {
    try {
      Intent intent = this.getIntent();
      if (intent != null) {
        String action = ObjectUtils.firstNonNull(intent.getAction(), "");
        if (ACTION_VIEW_EMAIL.equals(action)) {
          String filePath = intent.getStringExtra("intent_email_text_from_mail_path");
          if (!TextUtils.isEmpty(filePath)) {
            File tempFile = new File(filePath);
            tempFile.delete();
          }
          String filePathHtml = intent.getStringExtra("intent_email_body_path");
          if (!TextUtils.isEmpty(filePathHtml)) {
            new File(filePathHtml).delete();
          }
        }
      }
    } catch (Exception ignore) {
    }
  }

  /**
   * Builds the list of image Uris for a share. For ACTION_SEND and ACTION_VIEW it copies the
   * single stream into a temp file under TheDir.PrintFunc and returns a file Uri for it.
   * ACTION_SEND_MULTIPLE returns the given Uris without copying. The plugin source
   * "ipsplugin.app1" skips the copy and returns the raw Uri. Any other action gives an empty list,
   * and an IOException returns whatever was added so far.
   */
  private ArrayList<Uri> getSharedUris(final Intent intent) {
    ArrayList<Uri> uris = new ArrayList<Uri>();

    final String action = intent.getAction();

    InputStream in = null;
    AssetFileDescriptor afd = null;

    try {
      if (Intent.ACTION_SEND.equals(action)) {

        // Reads the single shared stream Uri from the intent's extras.
        final Uri u =
            (Uri)intent.getExtras().get(Intent.EXTRA_STREAM);

        if ("ipsplugin.app1".equals(pluginSource)){
          uris.add(u);
          return uris;
        }

        // On one specific model and manufacturer pair, a gallery provider Uri has its authority
        // rewritten before opening. On every other device the Uri is used as received.
        Uri workUri = u;
        String m = Build.MODEL;
        String mg = Build.MANUFACTURER;
        if(m.equals("Xoom") && mg.equals("Motorola")){
          if(workUri.toString().startsWith("content://com.android.gallery3d.provider")){
            String replacer = "com.google.android.gallery3d";
            String match = "com.android.gallery3d";
            workUri = Uri.parse(workUri.toString().replace(match, replacer));
          }
        }

        // The temp file is created in the print function directory before the source is opened.
        // Its name starts with "asset".
        final File tempFile = File.createTempFile("asset", ".jpq", TheDir.PrintFunc.getDir());

        afd = getContentResolver().openAssetFileDescriptor(workUri, "r");
        in = new FileInputStream(afd.getFileDescriptor());

        final FileOutputStream out = new FileOutputStream(tempFile);
        try {
          final byte[] buffer = new byte[4096];
          // Copies in 4096-byte chunks until read returns -1. For example, a 10000-byte source
          // takes three reads of 4096, 4096 and 1808 bytes.
          for (int read; (read = in.read(buffer)) != -1;) out.write(buffer, 0, read);
          // The file Uri is added only after the whole stream has been copied. If a read or write
          // throws first, the list stays empty.
          uris.add(Uri.fromFile(tempFile));
          out.flush();
          out.close();
        } finally {
          out.close();
        }
      } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {

        List<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        // Each Uri gets the same device-specific authority rewrite as the single-share case, then
        // is added unchanged in its original order.
        for (int idx = 0; idx < list.size(); idx++) {
          Uri workUri = list.get(idx);
          String m = Build.MODEL;
          String mg = Build.MANUFACTURER;
          if(m.equals("Xoom") && mg.equals("Motorola")){
            if(workUri.toString().startsWith("content://com.android.gallery3d.provider")){
              String replacer = "com.google.android.gallery3d";
              String match = "com.android.gallery3d";
              workUri = Uri.parse(workUri.toString().replace(match, replacer));
            }
          }
          uris.add(workUri);
        }
      } else if (Intent.ACTION_VIEW.equals(action)) {

        // ACTION_VIEW takes its Uri from the intent data rather than from EXTRA_STREAM, then
        // copies it just like ACTION_SEND does.
        Uri data = intent.getData();

        if ("ipsplugin.app1".equals(pluginSource)){
          uris.add(data);
          return uris;
        }

        final File tempFile = File.createTempFile("asset", ".jpq", TheDir.PrintFunc.getDir());

        afd = getContentResolver().openAssetFileDescriptor(data, "r");
        in = new FileInputStream(afd.getFileDescriptor());

        final FileOutputStream out = new FileOutputStream(tempFile);
        try {
          final byte[] buffer = new byte[4096];
          for (int read; (read = in.read(buffer)) != -1;) out.write(buffer, 0, read);
          uris.add(Uri.fromFile(tempFile));
          out.flush();
          out.close();
        } finally {
          out.close();
        }
      }
    } catch (IOException ignore) {
    } finally {
      // Closes the input stream before its descriptor. Failures here are only printed, so the list
      // built so far is still returned.
      try {
        if(in != null){
          in.close();
        }
        if(afd != null){
          afd.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return uris;
  }

  /**
   * Returns false when the app is not ready, when no UUID is found, or when the function is not a
   * PrintPreviewHost; handleIntent then finishes the activity. On a restore it returns true before
   * any fragment work, because the FragmentManager brings back the earlier fragment itself.
   */
  private boolean setUpFromIntent(Intent intent, Bundle savedInstanceState) {

    fragmentManager = getSupportFragmentManager();

    final TheApp app = getApplicationContext();

    if (!app.isReady()) {
      AppLog.log(getClass().getSimpleName(), "wrong status app finish act");
      return false;
    }
    // When a "passData" bundle is present, the UUID is read from it and the top-level "extra.uuid"
    // is ignored.
    Bundle intentExtras = intent.getBundleExtra("passData");
    if (intentExtras == null) {
      funcUuid = (UUID)intent.getSerializableExtra("extra.uuid");
    } else {
      funcUuid = (UUID)intentExtras.getSerializable("extra.uuid");
    }

    fromShare = intent.getBooleanExtra(EXTRA_FROM_SHARE, false);
    pluginSource = intent.getStringExtra(EXTRA_FROM_PLUGIN);
    fromWebSaveFlag = intent.getBooleanExtra(EXTRA_FROM_WEB_SAVE, false);
    isMapPrint = intent.getBooleanExtra("com.obvovan.mfc.mapprint", false);

    // A share that carries no UUID is bound to the app's own print function.
    if (funcUuid == null && fromShare) funcUuid = PrintFunc.UUID_SELF;

    if (funcUuid == null) {
      reportError("no uuid");
      return false;
    }

    FuncBase func = app.getFuncList().get(funcUuid);


    if (!(func instanceof PrintPreviewHost)) {

      reportError("PrintFuncInterface not found in FuncBase");
      return false;
    }

    printFunc = func;



    // return true if not from cold boot
    if (savedInstanceState != null) {
      return true;
    }

    PrintPreviewHost model = (PrintPreviewHost) func;

    // The host remembers the preview activity that currently shows it. This check finds out
    // whether another instance is still alive.
    SoftReference<PrintPreviewActivity> printPreviewRef =  model.getReferenceActivity();

    if(printPreviewRef != null){
      referenceActivity = printPreviewRef.get();
    }
    //reference exists and is valid
    if(referenceActivity != null){
      //if not printed
      if(!model.isPrinted() && !referenceActivity.isFinishing()){
        //a null current fragment makes onDismissed finish this activity
        currentFragment = null;
        final AlertDialogFragment dlg = DialogFactory.createPreviousNotPrintedDialog(this);
        dlg.show(Checks.requireNonNull(fragmentManager), TAG_PREVIOUS_NOT_PRINTED_CONFIRM);
        return true;
      }else if(!referenceActivity.isFinishing()){
        referenceActivity.finish();
      }
    }

    // Registers this activity as the live preview before showing the fragment, so the next launch
    // will find it.
    model.setReferenceActivity(new SoftReference<PrintPreviewActivity>(this));
    showPreviewFragment(intent);
    return true;
  }

  private boolean fromWebSaveFlag = false;

  /**
   * Shared by onCreate and onPermissionGranted. A missing intent is reported without finishing,
   * while a failed setup finishes the activity.
   */
  private void handleIntent() {

    Intent intent = getIntent();

    launchIntent = intent;

    if (intent == null) {
      reportError("no intent");
      return;
    }

    if (!setUpFromIntent(intent, savedState)) {
      finish();
      return;
    }

  }

  /**
   * Matches exactly the PDF, Word, PowerPoint and Excel MIME types, both legacy and Open XML. In
   * this class it only decides whether conversion data is logged.
   */
  private boolean isOfficeMimeType(String mType){
    if("application/pdf".equals(mType)){
      return true;
    }else if("application/msword".equals(mType)){
      return true;
    }else if("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mType)){
      return true;
    }else if("application/vnd.ms-powerpoint".equals(mType)){
      return true;
    }else if("application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mType)) {
      return true;
    }else if("application/vnd.ms-excel".equals(mType)){
      return true;
    }else if("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mType)){
      return true;
    }
    return false;
  }

  /**
   * An intent with no type counts as image/jpeg, so it is never logged as a conversion.
   */
  private void logConvertingData(){
    Intent intent = getIntent();
    boolean subActivity = intent.getBooleanExtra(EXTRA_FROM_SHARE, false);
    int serviceId = intent.getIntExtra(EXTRA_SERVICE_ID, -1);
    String type = intent.getType() != null ? intent.getType() : "image/jpeg";
    Uri uri = intent.getData();
    if(isOfficeMimeType(type)){
      BfirstLogUtils.sendBfLogConvertingDataInfo(subActivity, serviceId, type, uri);
    }
  }

  private void showPreviewFragment(Intent intent){
    int serviceId = intent.getIntExtra(PrintPreviewActivity.EXTRA_SERVICE_ID, -1);
    boolean isHtmlEmail = intent.getBooleanExtra(EXTRA_IS_HTML_EMAIL, false);
    String action = ObjectUtils.firstNonNull(intent.getAction(), "");
    String type = intent.getType() != null ? intent.getType() : "image/jpeg";
    // Records the type here so that PrintJobTask later loads the matching ticket and printer
    // description.
    mimeType = type;
    Uri uri = intent.getData();

    // A mixed-type multiple share gets the format dialog instead of a preview. Clicking it
    // finishes the activity through onItemClick2, and currentFragment is left untouched.
    if(action.equals(Intent.ACTION_SEND_MULTIPLE) && type.equals("*/*")){
      AlertDialogFragment dlg = DialogFactory.createFormatDialog(this);
      dlg.show(Checks.requireNonNull(fragmentManager), TAG_CONVERT_FILE_FORMAT_NOT_SUPPORT);
      return;
    }

    BaseFragment fragment;
    // The email branch is checked before the type, so an email whose type is image/ still lands
    // here. The two temp paths passed on are the same ones deleteTempEmailFiles removes on
    // destroy.
    if (ACTION_VIEW_EMAIL.equals(action)) {
      Bundle bundle = new Bundle();
      bundle.putString(ImagePreviewFragment.ACTION_KEY, action);
      bundle.putString(ImagePreviewFragment.EXTRA_TYPE, type);
      bundle.putParcelable(ImagePreviewFragment.EXTRA_DATA, intent.getData());
      bundle.putBoolean(EXTRA_FROM_SHARE, fromShare);
      bundle.putBoolean(EXTRA_FROM_PRINT_PREVIEW, true);

      bundle.putString("intent_email_text_from_mail_path",
          intent.getStringExtra("intent_email_text_from_mail_path"));
      bundle.putString("intent_email_body_path",
          intent.getStringExtra("intent_email_body_path"));
      bundle.putSerializable(ImagePreviewFragment.EXTRA_EMAIL_HEADER_PARAMS,
        TextPrinterBase.EmailHeaderParams.fromIntent(intent));
      bundle.putParcelable(ImagePreviewFragment.EXTRA_LONG_IMAGE,
              intent.getParcelableExtra(EXTRA_LONG_IMAGE));

      bundle.putSerializable("extra.uuid", funcUuid);

      fragment = new ImagePreviewFragment();
      fragment.setArguments(bundle);

      BfirstLogUtils.setBfLogEmailData(isHtmlEmail);


    } else if (ACTION_VIEW_WEB_IMAGE.equals(action)) {
      Bundle bundle = new Bundle();
      bundle.putString(ImagePreviewFragment.ACTION_KEY, action);
      bundle.putString(ImagePreviewFragment.EXTRA_TYPE, type);
      bundle.putParcelable(ImagePreviewFragment.EXTRA_DATA, intent.getData());
      bundle.putBoolean(EXTRA_FROM_SHARE, fromShare);
      bundle.putBoolean(EXTRA_FROM_PRINT_PREVIEW, true);
      bundle.putString(Intent.EXTRA_TEXT,
          intent.getStringExtra(Intent.EXTRA_TEXT));
      bundle.putString(Intent.EXTRA_HTML_TEXT,
          intent.getStringExtra(Intent.EXTRA_HTML_TEXT));
      bundle.putString(Intent.EXTRA_SUBJECT,
          intent.getStringExtra(Intent.EXTRA_SUBJECT));
      bundle.putParcelable(ImagePreviewFragment.EXTRA_LONG_IMAGE,
              intent.getParcelableExtra(EXTRA_LONG_IMAGE));

      bundle.putSerializable("extra.uuid", funcUuid);

      fragment = new ImagePreviewFragment();
      fragment.setArguments(bundle);

      BfirstLogUtils.setBfLogWebData(fromShare, serviceId);


    } else if (type.contains("image/")) {
      Bundle bundle = new Bundle();
      bundle.putSerializable("extra.uuid", funcUuid);
      bundle.putString(ImagePreviewFragment.EXTRA_TYPE, type);
      bundle.putBoolean(EXTRA_FROM_SHARE, fromShare);
      bundle.putBoolean(EXTRA_FROM_PRINT_PREVIEW, true);
      bundle.putBoolean("com.obvovan.mfc.mapprint", intent.getBooleanExtra("com.obvovan.mfc.mapprint", false));
      // A single data Uri is wrapped in a one-element list. Without data, shares go through
      // getSharedUris, and other launches convert the "imageUri" string list.
      if(uri != null){
        bundle.putParcelableArrayList(ImagePreviewFragment.EXTRA_DATA,
            new ArrayList<Uri>(Arrays.asList(uri)));

        BfirstLogUtils.setBfLogPhotoData(fromShare, new ArrayList<Uri>(Arrays.asList(uri)), serviceId);
      }else{

        ArrayList<Uri> uris = fromShare ?
            getSharedUris(intent) : EdittorItemUtil.asArrayListUri(intent.getStringArrayListExtra("imageUri"));

        bundle.putParcelableArrayList(ImagePreviewFragment.EXTRA_DATA, uris);

        // Map prints are logged through their own call instead of the photo data log.
        if (!isMapPrint) {
          BfirstLogUtils.setBfLogPhotoData(fromShare, uris, serviceId);
        } else {
          BfirstLogUtils.setBfLogMapData(uris);
        }
      }

      fragment = new ImagePreviewFragment();
      fragment.setArguments(bundle);

    } else if ("application/vnd.brother-ipsplugin".equals(type) || "application/vnd.brother-ipsplugin-cdlabel".equals(type)) {
      Bundle bundle = new Bundle();
      bundle.putSerializable("extra.uuid", funcUuid);
      bundle.putString(ImagePreviewFragment.EXTRA_TYPE, type);
      bundle.putBoolean(EXTRA_FROM_SHARE, fromShare);
      bundle.putBoolean(EXTRA_FROM_PRINT_PREVIEW, true);
      // Plugin params are forwarded only when the plugin flag on the intent is set.
      boolean fromPluginFlag = intent.getBooleanExtra(PluginPrintIntentActivity.EXTRA_PLUGIN_FLAG, false);
      bundle.putBoolean(PluginPrintIntentActivity.EXTRA_PLUGIN_FLAG, fromPluginFlag);
      if (fromPluginFlag){
        bundle.putSerializable(PluginPrintIntentActivity.EXTRA_PARAMS, intent.getSerializableExtra(PluginPrintIntentActivity.EXTRA_PARAMS));
      }
      if(uri != null){
        bundle.putParcelableArrayList(ImagePreviewFragment.EXTRA_DATA,
            new ArrayList<Uri>(Arrays.asList(uri)));

        BfirstLogUtils.setBfLogPhotoData(fromShare, new ArrayList<Uri>(Arrays.asList(uri)), serviceId);
      }else{
        ArrayList<Uri> uris = fromShare ? getSharedUris(intent) : EdittorItemUtil.asArrayListUri(intent.getStringArrayListExtra("imageUri"));
        bundle.putParcelableArrayList(ImagePreviewFragment.EXTRA_DATA, uris);

        // Plugin print logging is used when the params are a PluginPrintParams; otherwise the item
        // is logged as photo data.
        Object o = intent.getSerializableExtra(PluginPrintIntentActivity.EXTRA_PARAMS);
        if (o != null && o instanceof PluginPrintIntentActivity.PluginPrintParams){
          BfirstLogUtils.setBfLogPluginPrintData((PluginPrintIntentActivity.PluginPrintParams)o, uris);
        }else{
          BfirstLogUtils.setBfLogPhotoData(fromShare, uris, serviceId);
        }

      }

      fragment = new ImagePreviewFragment();
      fragment.setArguments(bundle);

    } else {
      OfficeJobTicket officeJobTicket = (OfficeJobTicket)intent.getSerializableExtra(EXTRA_OFFICE_JOB_TICKET);

      // Excel types without a job ticket go to the sheet picker first. With a ticket they go
      // straight to the preview.
      if (MimeTypes.EXCEL_MIME_TYPES.contains(type) && officeJobTicket == null) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra.uuid", funcUuid);
        bundle.putString(SheetPickerFragment.EXTRA_TYPE, type);
        bundle.putParcelable(SheetPickerFragment.EXTRA_DATA, uri);
        bundle.putBoolean(EXTRA_FROM_SHARE, fromShare);
        bundle.putBoolean(EXTRA_FROM_PRINT_PREVIEW, true);
        bundle.putInt(EXTRA_SERVICE_ID, serviceId);

        fragment = new SheetPickerFragment();
        fragment.setArguments(bundle);
      } else {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra.uuid", funcUuid);
        bundle.putString(ImagePreviewFragment.EXTRA_TYPE, type);
        bundle.putParcelable(ImagePreviewFragment.EXTRA_DATA, uri);
        bundle.putSerializable(ImagePreviewFragment.EXTRA_OFFICE_JOB_TICKET, officeJobTicket);
        bundle.putBoolean(EXTRA_FROM_SHARE, fromShare);
        bundle.putBoolean(EXTRA_FROM_PRINT_PREVIEW, true);


        fragment = new ImagePreviewFragment();
        fragment.setArguments(bundle);

        BfirstLogUtils.setBfLogDocData(fromShare, serviceId, type, uri);

      }
    }

    // Replaces whatever fills the content root. currentFragment is updated afterwards so that back
    // handling and dialogs act on the new fragment.
    Checks.requireNonNull(fragmentManager).beginTransaction()
            .replace(android.R.id.content, fragment)
            .commit();

    currentFragment = fragment;
  }

  /**
   * Maps the type string to a connector. WiFiDevice and WiFiDirectDevice map to NetworkConnector,
   * WiFiDevicePJ to PJSeriesNetConnector, BluetoothDevice to PJSeriesConnector, and NFCDevice to
   * NetworkDelayConnector. The serialized device must be of the matching class. Any other type
   * updates deviceType but leaves connector as it was.
   */
  public void setConnectorFromResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK && data != null) {
      Bundle extras = data.getExtras();
      if (extras != null) {
        deviceType = Checks.requireNonNull(extras.getString(FinddeviceMainActivity.selectDeviceTypeExtraKey, "UnknownDevice"));

        if (deviceType.equals("WiFiDevice") || deviceType.equals("WiFiDirectDevice")) {
          NetworkConnector device = (NetworkConnector) Checks.requireNonNull(extras.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
          connector = device;
        }else if(deviceType.equals("WiFiDevicePJ")){
          PJSeriesNetConnector device = (PJSeriesNetConnector) Checks.requireNonNull(extras.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
          connector = device;
        }

        if (deviceType.equals("BluetoothDevice")) {
          PJSeriesConnector device = (PJSeriesConnector) Checks.requireNonNull(extras.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
          connector = device;
        }else if(deviceType.equals("NFCDevice")) {
          NetworkDelayConnector device = (NetworkDelayConnector) Checks.requireNonNull(extras.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
          connector = device;
        }


      }
    }
  }

  /**
   * Returns true when finishing or when no image preview is showing. Otherwise it returns the
   * preview fragment's printing flag.
   */
  public boolean canClose() {
    if (isFinishing()) return true;

    if (currentFragment == null || !(currentFragment instanceof ImagePreviewFragment)) return true;

    ImagePreviewFragment f = (ImagePreviewFragment)currentFragment;

    return f.printing;
  }

  /**
   * Only the previous-not-printed dialog matters here. If it closes while currentFragment is still
   * null, meaning the preview was never shown, the activity finishes. After a positive answer the
   * fragment exists, so the activity stays.
   */
  @Override
  public void onDismissed(AlertDialogFragment f) {

    if (isFinishing())return;


    String tag = f.getTag();

    if (TAG_PREVIOUS_NOT_PRINTED_CONFIRM.equals(tag)){
      if(currentFragment ==null){
        finish();
      }
    }



  }


  /**
   * Has the same steps as onBackPressed. First hide a visible NFC guide, then let the fragment
   * leave its current view through switchToPagerView, then warn when items are checked and nothing
   * is printing. For example, with checkedCount 2 and printing false, the dialog appears and the
   * screen stays open.
   */
  @Override
  protected void onBackInvoked() {

    if (isFinishing())return;

    if (currentFragment != null && currentFragment instanceof ImagePreviewFragment) {
      ImagePreviewFragment f = (ImagePreviewFragment)currentFragment;
      View mGuideLayout = f.guideLayout;
      if (mGuideLayout != null && mGuideLayout.getVisibility() == View.VISIBLE) {
        f.hideNfcGuide();
        return;
      }

      boolean printing = f.printing;
      if (f.switchToPagerView()) return;

      int checkedCount = f.checkedCount;

      if (!printing && checkedCount > 0) {
        AlertDialogFragment dlg = DialogFactory.createFileNotPrintedDialog(this);
        dlg.show(Checks.requireNonNull(fragmentManager), TAG_FILE_NOT_PRINTED);
        return;
      }
    }
    super.onBackInvoked();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Request code 101 carries the device picker result. Any result other than cancel reads the
    // type and icon, but the job task runs only for RESULT_OK with a known type.
    if (requestCode == 101) {
      if (resultCode != Activity.RESULT_CANCELED) {

        // This local variable shadows the field. The field itself is updated inside
        // setConnectorFromResult.
        String deviceType = data != null ? data.getStringExtra(FinddeviceMainActivity.selectDeviceTypeExtraKey) : "UnknownDevice";
        previewBitmap = data != null ? (Bitmap) data.getParcelableExtra(FinddeviceMainActivity.selectDeviceIconExtraKey) : null;

        setConnectorFromResult(requestCode, resultCode, data);

        if( resultCode == RESULT_OK && !deviceType.equals("UnknownDevice"))
        {
          // Posting to a Handler starts the task in a later main-thread message rather than inside
          // the result callback.
          new Handler().post(new Runnable() {
            @Override
            public void run() {
              new PrintJobTask().execute();
            }
          });

        }


    }
      // Results for request 101 are consumed here and never reach the superclass.
      return;

    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    if (isFinishing())return;

    if (currentFragment != null && currentFragment instanceof ImagePreviewFragment) {
      ImagePreviewFragment f = (ImagePreviewFragment)currentFragment;
      View mGuideLayout = f.guideLayout;
      if (mGuideLayout != null && mGuideLayout.getVisibility() == View.VISIBLE) {
        f.hideNfcGuide();
        return;
      }

      boolean printing = f.printing;
      if (f.switchToPagerView()) return;

      int checkedCount = f.checkedCount;

      if (!printing && checkedCount > 0) {
        AlertDialogFragment dlg = DialogFactory.createFileNotPrintedDialog(this);
        dlg.show(Checks.requireNonNull(fragmentManager), TAG_FILE_NOT_PRINTED);
        return;
      }
    }
    super.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // After a configuration change, the preview fragment re-evaluates whether printing is enabled.
    if (currentFragment instanceof ImagePreviewFragment) {((ImagePreviewFragment)currentFragment).updatePrintEnabled();}
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The saved bundle is kept before anything else, so a deferred handleIntent can still tell a
    // restore from a cold start.
    super.onCreate(savedInstanceState);
    savedState = savedInstanceState;
    setTitle(R.string.title_print);

    final TheApp app = TheApp.getInstance();
    if(!app.isReady()){//app not ready
      finish();
      return;
    }

    // Logging errors are caught and printed so they cannot stop the activity from starting.
    try {//log
      logConvertingData();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // When the isLand resource is false, the screen is locked to portrait.
    if (!getResources().getBoolean(R.bool.isLand)) {//lock to portrait unless landscape is allowed
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    activityContext = this;
    // On API 34 and later, or when permissions are disabled, setup runs at once. Otherwise it runs
    // now only if the permission check passes, and later from onPermissionGranted if it does not.
    if (PermissionHelper.isApi34OrLater || !PermissionHelper.permissionsEnabled || PermissionHelper.checkAndRequestPermissions(this, PermissionHelper.storagePermissions(), 23, 2003)) {
      TheApp.getInstance().initDirs();
      handleIntent();
    }
  }

  @Override
  protected void onDestroy() {

    // Web-save launches own the web cache directory, so it is deleted recursively when the
    // activity is destroyed.
    if(fromWebSaveFlag){//web save cache
      FileOperations.deleteRecursively(TheDir.WebCache.getDir());
    }

    super.onDestroy();

    // Temp email files are removed after super.onDestroy, and only for the email action.
    deleteTempEmailFiles();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getApplicationContext();

    startTopActivity(this,fromShare);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

  }

  /**
   * Dispatches dialog button clicks by tag. Most branches end by finishing the activity, unless it
   * is already finishing.
   */
  @Override
  public void onItemClick2(AlertDialogFragment dlg, int which) {
    String tag = dlg.getTag();
    // On the file-not-printed dialog, a positive click closes the activity. If the activity is
    // already finishing, it instead clears the print function's preview item list.
    if(tag.equals(TAG_FILE_NOT_PRINTED)){
      if (which == DialogInterface.BUTTON_POSITIVE) {//yes
        if (isFinishing()){
          ((PrintFunc) printFunc).getImagePrintPreviewItemList().clear();
        }else{
          finish();
        }
      }
    }else if(tag.equals(TAG_PREVIOUS_NOT_PRINTED_CONFIRM)){
      // A positive answer shows the preview, finishes the earlier activity, clears the host's item
      // list and registers this activity. If the earlier activity is already finishing, it returns
      // right after showing the preview, so neither the clear nor the registration happens.
      if (which == DialogInterface.BUTTON_POSITIVE) {//yes
        Activity activity = referenceActivity;
        if(launchIntent == null){
          reportError("intent is null");
          return;
        }
        //set current fragment reference as current
        showPreviewFragment(launchIntent);

        if(activity != null){
          if(activity.isFinishing()){
            return;
          }
          activity.finish();
        }

        final TheApp app = getApplicationContext();
        FuncBase func = app.getFuncList().get(funcUuid);

        if (!(func instanceof PrintPreviewHost)) {
          reportError("PrintFuncInterface not found in FuncBase");
          return;
        }

        PrintPreviewHost model = (PrintPreviewHost) func;

        model.getImagePrintPreviewItemList().clear();

        model.setReferenceActivity(new SoftReference<PrintPreviewActivity>(this));

      } else if (which == DialogInterface.BUTTON_NEGATIVE) {//no
        if (isFinishing())return;
        finish();
      }
    }else if (TIMEOUT_TAG.equals(tag)){
      if(which == DialogInterface.BUTTON_POSITIVE){
        if(currentFragment instanceof ImagePreviewFragment){
          ((ImagePreviewFragment)currentFragment).cancelNfcTask();
        }
      }else if(which == DialogInterface.BUTTON_NEGATIVE){
        if(currentFragment instanceof ImagePreviewFragment){
          ((ImagePreviewFragment)currentFragment).cancelPrint();
        }
        if (isFinishing())return;
        finish();
      }
    } else if (TAG_CONVERT_FILE_FORMAT_NOT_SUPPORT.equals(tag)) {
      if (isFinishing()) return;
      finish();
    } else if (ImagePreviewFragment.FILE_NOT_FOUND_TAG.equals(tag)) {
      if (which == DialogInterface.BUTTON_NEGATIVE) {//No
        setResult(10);
        if (isFinishing())return;
        finish();
      }
    } else if ("dialog_permission_no_storage".equals(tag)) {
      finish();
    }
  }

  @Override
  public void onPermissionDenied(int requestCode) {
    // The dialog's tag matches the branch in onItemClick2 that finishes the activity.
    AlertDialogFragment dialog = DialogFactory.createNoStorageDialog(getBaseContext());
    dialog.show(getSupportFragmentManager(), "dialog_permission_no_storage");
  }

  @Override
  public void onPermissionGranted(int requestCode) {
    // Resumes the setup that onCreate deferred while waiting for permission.
    TheApp.getInstance().initDirs();
    handleIntent();
  }

  /**
   * Runs with a progress dialog. In the background it stores the chosen device and saves settings.
   * Back on the main thread it persists the device description for shares, refits the cloud job
   * ticket to the new printer, and tells the fragment the device changed.
   */
  private class PrintJobTask extends DialogAsyncTask<Void, Void> {
    private final String tag = "" + PrintJobTask.class.getSimpleName();
    /**
     * The app is captured when the task is built on the main thread, before execute is called.
     */
    private final TheApp app = getApplicationContext();

    public PrintJobTask() {
      super.setProgressDialog(DialogFactory.createProgressDialog(Checks.requireNonNull(activityContext)));
      super.setFragmentManager2(Checks.requireNonNull(getSupportFragmentManager()));
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      PrintPreviewActivity.this.setResumed(false);
    }

    @Override
    protected Void doInBackground(Void... params) {

      try {
        // If no connector was set, requireNonNull throws. The catch only logs it, so settings are
        // not saved, but onPostExecute2 still runs.
        app.setCurrentDevice(Checks.requireNonNull(connector), deviceType, previewBitmap);
        app.saveSettings();
      } catch(Throwable t) {
        TheApp.logThrowable(Checks.requireNonNull(tag), t);
      }
      return null;
    }

    @Override
    protected void onPostExecute2(Void v){
      super.onPostExecute2(v);
      ImagePreviewFragment f = (ImagePreviewFragment)currentFragment;
      DeviceBase deviceSelected = app.getDeviceList().getDefault();
      // Only share launches persist the device description. Wi-Fi devices have their SFL features
      // detected on a separate thread, other devices save the current SFL, and then the default
      // firmware version is written.
      if(fromShare) {
        try {
          if (deviceSelected instanceof WifiDevice) {
            saveDeviceDescription(deviceSelected);
          } else {
            ConfigStore.saveCurrentSfl();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }

        ConfigStore.writeDefaultFirmVersion();
      }

      try {
        // The new ticket is built from the host's stored ticket, the default instance, and a
        // description filtered against both the host's section and the one loaded for mimeType. It
        // is stored back under the same mimeType.
        PrintPreviewHost printFuncInterface = (PrintPreviewHost) Checks.checkNotNull(PrintPreviewActivity.this.printFunc, "printFunc");

        CJT.CloudJobTicket originalCloudjobTicket = printFuncInterface.getCloudJobTicket(mimeType);
        CDD.PrinterDescriptionSection originalPrinterDescriptionSection = printFuncInterface.getPrinterDescriptionSection();
        CDD.PrinterDescriptionSection currectPrinterDescriptionSection = loadPrinterDescription();

        CJT.CloudJobTicket cloudJobTicket = TicketHelper.fitPrintTicket(GcpDescHelper.getFilteredPrinterDescriptionSection(Checks.requireNonNull(originalPrinterDescriptionSection), Checks.requireNonNull(currectPrinterDescriptionSection)), CJT.CloudJobTicket.getDefaultInstance(), originalCloudjobTicket);
        printFuncInterface.setCloudJobTicket(cloudJobTicket, mimeType);

        f.onDeviceChanged();
        app.setDeviceChanged(true);
      } catch (NotHasCapabilityException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      BfirstLogUtils.setLogDeviceInfo(deviceSelected);//log
    }

    /**
     * Feature detection runs on its own thread. If it fails with an IOException, the shared
     * SflFeatures instance is reset and saved instead of the detected features.
     */
    private void saveDeviceDescription(final DeviceBase device){
      final Thread t = new Thread(new Runnable() {
        @Override
        public void run() {
          SflFeatureDetector detector = new SflFeatureDetector(device);
          SflFeatures sfl = null;
          try {
            sfl = detector.detectSflFeatures();
          } catch (IOException ignore) {
            sfl = SflFeatures.getInstance();
            sfl.reset();
          }
          ConfigStore.saveSfl(sfl);

        }
      });
      t.start();
    }

    /**
     * Picks the CDD JSON from mimeType, testing any image/ type first. The ipsplugin type uses the
     * CD-label A4 file only when the launch params have the source "ipsplugin.app1". Any unmatched
     * type, such as application/msword, falls through to OFFICEPRINT.
     */
    private CDD.PrinterDescriptionSection loadPrinterDescription() throws IOException {
      if (Checks.requireNonNull(mimeType).contains("image/")){
        return Checks.requireNonNull(GcpDescHelper.loadCdd(Checks.requireNonNull(activityContext), FilterMode.IMAGEPRINT.getJsonPath())).getPrinter();
      } else if ("text/plain".equals(mimeType)) {
        return Checks.requireNonNull(GcpDescHelper.loadCdd(Checks.requireNonNull(activityContext), FilterMode.TEXTPRINT.getJsonPath())).getPrinter();
      } else if ("application/pdf".equals(mimeType)) {
        return Checks.requireNonNull(GcpDescHelper.loadCdd(Checks.requireNonNull(activityContext), FilterMode.PDFPRINT.getJsonPath())).getPrinter();
      } else if ("application/vnd.ms-excel".equals(mimeType) || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
        return Checks.requireNonNull(GcpDescHelper.loadCdd(Checks.requireNonNull(activityContext), FilterMode.XLSOFFICEPRINT.getJsonPath())).getPrinter();
      } else if ("text/html".equals(mimeType)) {
        return Checks.requireNonNull(GcpDescHelper.loadCdd(Checks.requireNonNull(activityContext), FilterMode.WEBPRINT.getJsonPath())).getPrinter();
      } else if ("application/vnd.brother-mapprint".equals(mimeType)) {
        return Checks.requireNonNull(GcpDescHelper.loadCdd(Checks.requireNonNull(activityContext), FilterMode.MAPPRINT.getJsonPath())).getPrinter();
      } else if ("application/vnd.brother-ipsplugin".equals(mimeType)) {
        PluginPrintIntentActivity.PluginPrintParams params = launchIntent != null ? (PluginPrintIntentActivity.PluginPrintParams)launchIntent.getSerializableExtra(PluginPrintIntentActivity.EXTRA_PARAMS) : null;
        if (params != null && "ipsplugin.app1".equals(params.getSrc())) {
          return Checks.requireNonNull(GcpDescHelper.loadCdd(Checks.requireNonNull(activityContext), FilterMode.PLUGIN_CDLABEL_A4PRINT.getJsonPath())).getPrinter();
        } else {
          return Checks.requireNonNull(GcpDescHelper.loadCdd(Checks.requireNonNull(activityContext), FilterMode.PLUGIN_PRINT.getJsonPath())).getPrinter();
        }
      } else if ("application/vnd.brother-ipsplugin-cdlabel".equals(mimeType)) {
        return Checks.requireNonNull(GcpDescHelper.loadCdd(Checks.requireNonNull(activityContext), FilterMode.PLUGIN_CDLABEL_PRINT.getJsonPath())).getPrinter();
      }
      return Checks.requireNonNull(GcpDescHelper.loadCdd(Checks.requireNonNull(activityContext), FilterMode.OFFICEPRINT.getJsonPath())).getPrinter();
    }

  }
}
