/*
 * Builds the app's dialogs through static factory methods. Each call creates a new builder or
 * fragment, fills in the title, message, buttons and cancel flags, and returns the result without
 * showing it. The error methods turn a failure into texts: createErrorDialog rethrows a Throwable
 * so its catch clauses route it to applyCloudError or applyGenericError. The print, scan and
 * hand-over methods branch on state enums or exception subtypes and fall back to a generic failure
 * text or to createNfcDefaultDialog. The closing section sends many alias names through five small
 * private helpers. The only shared state is two static tables filled when the class loads.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;

import com.obvovan.mfc.bbeam.nfc.exception.BBeamException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamPrintErrorException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamScanErrorException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamWifiDirectErrorException;
import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.DeviceFeatures;
import com.obvovan.mfc.brprint.v2.conv.CloudClientException;
import com.obvovan.mfc.brprint.v2.conv.PageNotFoundException;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeCapability;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeClientException;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfCapability;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfClientException;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.func.CopyFunc;
import com.obvovan.mfc.brprint.v2.dev.func.EWSFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.dev.func.ScanFunc;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.obvovan.mfc.brprint.v2.dev.scan.BrScanException;
import com.obvovan.mfc.brprint.v2.supply.SupplyInfo;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.FaxTxPhoneBookListAdapter;
import com.obvovan.mfc.handover.FailedHandOverIOException;
import com.obvovan.mfc.handover.HandOverException;
import com.obvovan.mfc.handover.HandOverIOException;
import com.obvovan.mfc.mbeam.exception.MBeamException;
import com.obvovan.mfc.mbeam.exception.MBeamMachineDisableException;
import com.obvovan.mfc.mbeam.exception.MBeamNotCapableException;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CMYK;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.common.socket.scan.ScanState;
import com.obvovan.sdk.pdflocal.PdfLocalConverterException;
import com.google.api.client.http.HttpResponseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

import com.obvovan.mfc.brprint.v2.ui.parts.dialog.MessageDialogFragment.Builder;
import validation.Checks;
import R.LocaleUtil;
import R.LocationUtil;

import static validation.ObjectUtils.firstNonNull;

/**
 * Has only static members and is used by class name. Every factory call builds a new object, so no
 * two callers ever receive the same dialog instance. The only class-level state is the pair of
 * tables set up in the static block.
 */
public class DialogFactory {
    /**
     * Maps each device function class to the string id of its title. SettingFunc and EWSFunc both
     * map to R.string.cmn_setting, so a title id alone cannot tell those two apart. A class that
     * was never put returns null from get, which throws NullPointerException if it is unboxed to
     * int.
     */
    private static final Map<Class<?>, Integer> funcTitleIds = new HashMap<Class<?>, Integer>();
    /**
     * Holds the same seven classes as funcTitleIds in a fixed order, from PrintFunc to EWSFunc,
     * because HashMap iteration order is not defined. The final modifier fixes only the reference;
     * the list itself stays mutable.
     */
    private static final ArrayList<Class<?>> funcClasses;
    static {
        // Runs once when the class is initialized, before any factory method can execute. A new
        // function class must be added both to the map and to the list here, or the two tables
        // disagree.
        funcTitleIds.put(PrintFunc.class, R.string.cmn_print);
        funcTitleIds.put(ScanFunc.class, R.string.cmn_scan);
        funcTitleIds.put(CopyFunc.class, R.string.cmn_copy);
        funcTitleIds.put(FaxTxFunc.class, R.string.cmn_fax_tx);
        funcTitleIds.put(FaxRxFunc.class, R.string.cmn_fax_rx);
        funcTitleIds.put(SettingFunc.class, R.string.cmn_setting);
        funcTitleIds.put(EWSFunc.class, R.string.cmn_setting);
        funcClasses = new ArrayList<Class<?>>();
        funcClasses.add(PrintFunc.class);
        funcClasses.add(ScanFunc.class);
        funcClasses.add(CopyFunc.class);
        funcClasses.add(FaxTxFunc.class);
        funcClasses.add(FaxRxFunc.class);
        funcClasses.add(SettingFunc.class);
        funcClasses.add(EWSFunc.class);
    }


    public static AlertDialogFragment createDualLineDialog(Context context) {
        // The two login strings are joined with a single newline into one message.
        // createSignInAlert builds the same dialog with R.string.common_login_msg4 as the second
        // line.
        String msg = context.getString(R.string.common_login_msg1) + "\n" +
                context.getString(R.string.common_login_msg2);
        // The positive slot carries the R.string.cmn_no label and the negative slot carries
        // R.string.cmn_cancel. createSignInAlert uses the same pairing of slots and labels.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.common_login_title)
                .setMessage(msg)
                .setPositiveButtonResId(R.string.cmn_no)
                .setNegativeButtonResId(R.string.cmn_cancel)
                .setCancelable(false)
                .build();
    }


    /**
     * Shows only the printer-not-connected message, with no title and a single positive close
     * button, and is built not cancelable like the other single-button notices here.
     */
    public static AlertDialogFragment createSimpleMessageDialog(Context context) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage( R.string.printer_not_connected )
                .setPositiveButtonResId( R.string.close )
                .setCancelable( false )
                .build();
    }

    public static AlertDialogFragment createRetryDialog(Context context) {
        // The positive slot is labeled R.string.no and the negative slot R.string.yes, the
        // opposite of the pairing in createYesNoDialog, so code that reacts to the result must go
        // by slot.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.dialog_notice_title)
                .setMessage(R.string.enroller_information_connect_failed)
                .setPositiveButtonResId(R.string.no)
                .setNegativeButtonResId(R.string.yes)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createInfoDialog(Context context) {
        // Title and message are fixed resources, so the dialog takes no caller text. It has one
        // positive ok button and is not cancelable.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.common_enroller_title_info)
                .setMessage(R.string.common_written_agreement_msg1)
                .setPositiveButtonResId(R.string.ok)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createMessageDialogWithText(Context context, String message) {
        // The caller's message is shown as given under a fixed title, with a single positive
        // button labeled R.string.common_pjoin_ok. The message is not checked here, so a null or
        // empty string reaches the builder unchanged.
        return new AlertDialogFragment.AlertDialogBuilder( context )
                .setTitle( R.string.common_pjoin_title )
                .setMessage( message )
                .setPositiveButtonResId( R.string.common_pjoin_ok )
                .setCancelable( false )
                .build();
    }

    public static TeaserPageDialogFragment createTeaserPageDialog(final Context context, String data, final TeaserPageDialogFragment.Style style, final TeaserPageDialogFragment.ButtonListener buttonListener, final TeaserPageDialogFragment.DismissListener dismissListener) {
        // Passes data straight to setUrl and style to setStyle2. Both listeners reach the builder
        // unchanged, and the context is used only to create the builder.
        return new TeaserPageDialogFragment.Builder(context)
                .setUrl(data)
                .setStyle2(style)
                .setButtonListener(buttonListener)
                .setDismissListener(dismissListener)
                .build();
    }

    public static ProgressDialogFragment createCancellableProgress(Context context) {
        // Title and message are resolved to strings before the builder sees them, and the negative
        // button uses the platform cancel label. The built fragment then goes through
        // Checks.requireNonNull before it is returned, as in createProgressEmpty and
        // createRetryProgress.
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);
        pb.setTitle(context.getString(R.string.common_working_dialog_title));
        pb.setMessage(context.getString(R.string.common_working_dialog_message));
        pb.setNegativeTextId( android.R.string.cancel );

        return Checks.requireNonNull(pb.build());
    }

    public static AlertDialogFragment createOkNoDialog(Context context) {
        // Builds step by step rather than by chaining. It never calls setCancelable, so the
        // builder's default cancel behaviour applies, unlike the retry and info dialogs above.
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context);
        builder.setTitle(R.string.enroller_information_universal_confirm);
        builder.setMessage(R.string.enroller_information_universal_confirm_message);
        builder.setPositiveButtonResId(android.R.string.ok);
        builder.setNegativeButtonResId(android.R.string.no);
        return builder.build();
    }

    public static AlertDialogFragment createLimitDialog(Context context) {
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context);
        // String.format puts the literal 40 into the placeholder of
        // R.string.common_created_account_msg3; with a format such as "at most %d", the message
        // reads "at most 40". The only button is the negative one, labeled ok.
        builder.setMessage(String.format(context.getString(R.string.common_created_account_msg3), 40));
        builder.setNegativeButtonResId(android.R.string.ok);

        return builder.build();
    }

    public static ProgressDialogFragment createProgressWithCancel(Context context) {
        // Touches outside do not cancel the dialog. The negative cancel label and the builder's
        // default cancelable flag stay in place.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessageId(R.string.enroller_information_authenticating);
        builder.setCanceledOnTouchOutside(false);
        builder.setNegativeTextId(android.R.string.cancel);
        return builder.build();
    }

    public static AlertDialogFragment createYesNoDialog(Context context) {
        // The platform yes label goes to the positive slot and platform no to the negative slot,
        // with no cancel flag set. createRetryDialog uses the opposite slot order.
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.enroller_information_universal_info)
                .setMessage(R.string.enroller_information_universal_info_message);
        builder.setPositiveButtonResId(android.R.string.yes);
        builder.setNegativeButtonResId(android.R.string.no);
        return builder.build();
    }

    public static AlertDialogFragment createOkDialog(final Context context) {
        // Has no title and a single neutral ok button, so the message about required internet
        // access is the whole content.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage(R.string.cmn_internet_access_required)
                .setNeutralButtonResId(android.R.string.ok)
                .build();
    }

    /**
     * Assembles the detail text in three parts: R.string.cmn_detail_Japanese, then the locale
     * part, then R.string.cmn_detail_English. The locale part has text only when LocaleUtil
     * returns a non-empty name; for a name such as "fr" it becomes R.string.cmn_detaile_rPart_m
     * formatted with "fr". createErrorDetailDialog, createPrintErrorDialog, createScanErrorDialog
     * and createEditAlert all show this text.
     */
    private static String buildErrorDetail(final Context context) {
        String lang = LocaleUtil.getLocaleName(context);
        // With an empty locale name the format step is skipped and the empty string is
        // concatenated, so the two fixed parts end up joined directly.
        if(!lang.isEmpty()) {
            lang = String.format(context.getString(R.string.cmn_detaile_rPart_m), lang);
        }
        return context.getString(R.string.cmn_detail_Japanese) + lang +
                context.getString(R.string.cmn_detail_English);
    }

    public static AlertDialogFragment createNoAccessDialog(Context context) {
        // Both query-limit texts come from fixed resources, and the only button is a negative
        // close. nonNullContext is the context after the Checks.requireNonNull call.
        final Context nonNullContext = Checks.requireNonNull(context);
        return new AlertDialogFragment.AlertDialogBuilder(nonNullContext)
                .setTitle(R.string.ucs_dlg_error_query_limit_title)
                .setMessage(R.string.ucs_dlg_error_query_limit_msg)
                .setNegativeButtonResId(R.string.close)
                .build();
    }

    public static AlertDialogFragment createNotifyDialog(Context context) {
        // Shows the same conversion texts as createOkErrorAlert and the Office 2003 branch of
        // applyCloudError, but with a close label instead of ok.
        final Context nonNullContext = Checks.requireNonNull(context);
        return new AlertDialogFragment.AlertDialogBuilder(nonNullContext)
                .setTitle(R.string.cmn_convert_s)
                .setMessage(R.string.cmn_convert_m)
                .setNegativeButtonResId(R.string.close)
                .build();
    }

    public static com.obvovan.mfc.brprint.v2.ui.copy.MessageDialogFragment createCopyDialog(Context context) {
        // Creates the copy screen's MessageDialogFragment, a different class from this package's
        // MessageDialogFragment. It uses chained setters on a new instance instead of a builder;
        // the header and content are resolved strings and the icon is R.drawable.icon_dialog_info.
        return new com.obvovan.mfc.brprint.v2.ui.copy.MessageDialogFragment()
                .setHeaderText(context.getString(R.string.fax_tx_scan_retry))
                .setContextText(context.getString(R.string.fax_tx_scan_add))
                .setImageResId(R.drawable.icon_dialog_info);
    }

    public static AlertDialogFragment createNearbyWifiPermissionDialog(Context context) {
        // Starts from the API 31 message and replaces it according to the SDK level. On SDK 33 or
        // later the API 33 text is chosen only when NEARBY_WIFI_DEVICES is not granted; otherwise
        // the API 31 text stays. SDK 31 and 32 keep the API 31 text, and anything below 31 gets
        // the API 30 text. For example, SDK 34 with the permission granted shows
        // R.string.pm_message_nearby_wifi_api31.
        int msgId = R.string.pm_message_nearby_wifi_api31;
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // The permission is named by a string literal. The check sits inside the SDK 33
            // branch, the level at which Android added NEARBY_WIFI_DEVICES.
            boolean hasPermission = PermissionHelper.isPermissionGranted(context, "android.permission.NEARBY_WIFI_DEVICES");
            if (!hasPermission) {
                msgId = R.string.pm_message_nearby_wifi_api33;
            }
        } else if (android.os.Build.VERSION.SDK_INT < 31) {
            msgId = R.string.pm_message_nearby_wifi_api30;
        }

        // The close label is set as resolved text through setNegativeButtonText, not as a resource
        // id.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage(msgId)
                .setNegativeButtonText(context.getString(R.string.close))
                .build();
    }

    public static AlertDialogFragment createWarningDialog(Context context) {
        // A notice that cannot be cancelled, with no title and one positive close button. The only
        // text is the message about running several operations at once.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage( R.string.machine_error_cant_simultaneously_multiple )
                .setPositiveButtonResId( R.string.close )
                .setCancelable( false )
                .build();
    }


    public static ProgressDialogFragment createProgressEmpty(Context context) {
        // Has the same shape as createCancellableProgress but uses the processing title and an
        // explicitly empty message string.
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);
        pb.setTitle(context.getString(R.string.cmn_processing));
        pb.setMessage("");
        pb.setNegativeTextId( android.R.string.cancel );

        return Checks.requireNonNull(pb.build());
    }

    public static AlertDialogFragment createRetryCancelDialog(final Context context) {
        // Only a negative close button sits beside the retry-login title and message.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.pjoin_dialog_retry_login_title_)
                .setMessage(R.string.pjoin_dialog_retry_login_msg)
                .setNegativeButtonResId(R.string.close)
                .build();
    }

    public static AlertDialogFragment createErrorWithCloseDialog(Context context) {
        // Message-only and not cancelable, with the universal error text and a positive close
        // button.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage(R.string.enroller_information_universal_error)
                .setPositiveButtonResId(R.string.close)
                .setCancelable(false)
                .build();
    }

    public static android.support.v4.app.DialogFragment createErrorDetailDialog(Context context) {
        // Declared as the support-library DialogFragment type although the builder returns an
        // AlertDialogFragment, so callers receive the wider type. The message is the three-part
        // text from buildErrorDetail under the R.string.cmn_detail title.
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context);
        builder.setTitle(R.string.cmn_detail);
        builder.setMessage(buildErrorDetail(context));
        builder.setNegativeButtonResId(R.string.close);

        return builder.build();
    }

    public static AlertDialogFragment createPrintNoticeDialog(Context context) {
        // Not cancelable and has no title. The close label is given as resolved text in the
        // negative slot.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage(R.string.cmn_askSaveFile)
                .setNegativeButtonText(context.getString(R.string.close))
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createStatusDialog(Context context, String status, boolean fromCallback) {
        // The hint is allowed only when the tutorial feature is enabled and the call came from a
        // callback. With both true, a status of "Paper jam" becomes "Paper jam", a newline and the
        // tutorial hint, and a neutral tutorial button is added. With fromCallback false the
        // message stays "Paper jam" and only ok is shown.
        boolean canHint = DeviceFeatures.isTutorialEnabled()  && fromCallback;
        if (canHint) {
            // The null test on context guards the getString call, so a null context leaves the
            // status unchanged. This step runs before the builder receives the context.
            status +=  (null != context) ? "\n" + context.getString(R.string.msg_status_waring_to_tutorial) : "";
        }
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle(R.string.cmn_status)
                .setMessage(status)
                .setPositiveButtonResId(android.R.string.ok);

        // The neutral button depends on the same canHint value as the message, so the hint text
        // and the tutorial button always appear together.
        if (canHint) {
            builder.setNeutralButtonResId(R.string.cmn_tutorial);
        }

        return builder.build();

    }

    public static AlertDialogFragment createSimpleAlertDialog(Context context) {
        // Title and message both resolve from R.string.enroller_status, and the only button is ok
        // in the negative slot.
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context);
        builder.setTitle( context.getString(R.string.enroller_status) );
        builder.setMessage( context.getString(R.string.enroller_status) );
        builder.setNegativeButtonResId(android.R.string.ok);
        return builder.build();
    }

    public static AlertDialogFragment createInfoAlertDialog(Context context, String status) {
        // Unlike createStatusDialog, the hint depends only on the tutorial flag, with no callback
        // condition. msg starts as the caller's status and gains a newline and the hint when the
        // flag is set and the context is non-null.
        boolean canHint = DeviceFeatures.isTutorialEnabled();
        String msg = status;
        if (canHint) {
            msg += (null != context) ? "\n" + context.getString(R.string.msg_status_waring_to_tutorial) : "";
        }

        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.av_settings_information)
                .setMessage(msg)
                .setPositiveButtonResId(android.R.string.ok);
        // The flag is read again here instead of reusing canHint, so the neutral tutorial button
        // follows the value returned by this second call.
        if (DeviceFeatures.isTutorialEnabled()) {
            builder.setNeutralButtonResId(R.string.cmn_tutorial);
        }

        return builder.build();
    }

    public static ProgressDialogFragment createNonCancellableProgress(Context context) {
        // Uses -1 as the negative text id and turns both cancel flags off. createNoCancelProgress
        // is the same except that it leaves the touch-outside setting at its default.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessageId(R.string.c_home_progress_spinner);
        builder.setNegativeTextId(-1);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        return builder.build();
    }

    public static AlertDialogFragment createTitleMessageAlert(Context context) {
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context);
        builder.setTitle(context.getString(R.string.enroller_reset_title));
        builder.setMessage(context.getString(R.string.enroller_reset_message));
        builder.setNegativeButtonResId(android.R.string.ok);

        return builder.build();
    }

    public static AlertDialogFragment createRetryAlert(Context context) {
        // The positive slot carries close and the negative slot cancel, with cancelling switched
        // off. The texts are the communication-error pair.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.mfcp_tutorial_title_checking_communication_error)
                .setMessage(R.string.mfcp_tutorial_msg_checking_communication_error)
                .setPositiveButtonResId(R.string.close)
                .setNegativeButtonResId(R.string.cmn_cancel)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createPermissionAlert(Context context) {
        Context nonNullContext = Checks.requireNonNull(context);
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(nonNullContext);
        builder.setTitle(R.string.mm_title_permission_disable);
        builder.setMessage(R.string.mm_message_permission_disable);
        builder.setNegativeButtonResId(R.string.btn_cancel);
        return builder.build();
    }

    /**
     * Chooses texts by the function that the NFC hand-over targeted. Scan and Print get their own
     * failure texts, and every other CapableFunc value falls to the common-failure pair. Switching
     * on a null enum value throws NullPointerException in Java. The hand-over and beam error
     * methods use this as their fallback.
     */
    public static AlertDialogFragment createNfcDefaultDialog(Context context, NdefBrother.CapableFunc func) {
        switch ( func ) {
            case Scan:
                return new AlertDialogFragment.AlertDialogBuilder( context )
                        .setTitle( R.string.bbeam_scanning )
                        .setMessage( R.string.bbeam_scan_fail )
                        .setNegativeButtonResId( android.R.string.ok )
                        .build();
            case Print:
                return new AlertDialogFragment.AlertDialogBuilder( context )
                        .setTitle( R.string.bbeam_printing )
                        .setMessage( R.string.bbeam_print_fail )
                        .setNegativeButtonResId( android.R.string.ok )
                        .build();
            default:
                return new AlertDialogFragment.AlertDialogBuilder( context )
                        .setTitle( R.string.bbeam_common_fail )
                        .setMessage( R.string.bbeam_common_fail_sub_other )
                        .setNegativeButtonResId( android.R.string.ok )
                        .build();
        }
    }

    public static AlertDialogFragment createDeleteAlert(Context context) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.delete_title)
                .setMessage(R.string.delete_msg)
                .setNegativeButtonResId(R.string.close)
                .build();
    }

    public static ProgressDialogFragment createProgressWithText(Context context, String text) {
        final String message = String.format(context.getResources().getString(R.string.common_connecting_to_printer_format), text);
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessage(message);
        builder.setNegativeTextId(R.string.dialog_cancel);

        return builder.build();
    }

    public static MessageDialog createMessageDialog(String message, MessageDialog.MessageDialogListener listener) {
        return new MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.enroller_information_title)
                .setImageRes(R.drawable.icon_dialog_enroller)
                .setBody(message)
                .setPositiveButtonRes(R.string.close)
                .setNegativeButtonRes(R.string.cmn_cancel)
                .setListener(listener)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createDeviceAlert(Context context) {
        // Builds the same title, message and close button as createDeleteAlert. The only
        // difference is that the context goes through Checks.requireNonNull first.
        final Context nonNullContext = Checks.requireNonNull(context);
        return new AlertDialogFragment.AlertDialogBuilder(nonNullContext)
                .setTitle(R.string.delete_title)
                .setMessage(R.string.delete_msg)
                .setNegativeButtonResId(R.string.close)
                .build();

    }

    public static AlertDialogFragment createWarningAlert(Context context) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.enroller_warning_title)
                .setMessage(R.string.enroller_warning_message)
                .setPositiveButtonResId(R.string.btn_close)
                .setNegativeButtonResId(R.string.cmn_cancel)
                .setCancelable(false)
                .build();

    }

    public static AlertDialogFragment createAlertWithTitle(Context context, String message, String title) {
        // The parameter order is message first, then title, so swapping the two arguments at a
        // call site puts each text in the other slot.
        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle(title)
                .setMessage(message)
                .setNegativeButtonResId(R.string.btn_close)
                .build();
    }

    public static ProgressDialogFragment createLoadingProgress(Context context) {
        // Sets only a message resource; buttons and cancel flags keep the builder defaults.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessageId(R.string.cloudenroller_please_wait);
        return builder.build();
    }

    /**
     * Fills the given builder with a title and message chosen by exception type and error code. It
     * returns the same builder so the caller can add buttons and build. PageNotFoundException is
     * tested first, then OfficeClientException and PdfClientException by code; any other
     * CloudClientException gets the generic failure pair. The context is needed only to format the
     * size and page-limit messages.
     */
    private static AlertDialogFragment.AlertDialogBuilder applyCloudError(Context context, AlertDialogFragment.AlertDialogBuilder builder, CloudClientException cloudException) {
        // The code is read once at the start. The PageNotFoundException branch and the final else
        // do not use it.
        int code = cloudException.getErrorCode();
        if (cloudException instanceof PageNotFoundException) {
            builder.setTitle(R.string.cmn_cloudservice_outofservice_s);
            builder.setMessage(R.string.cmn_cloudservice_outofservice_m);
            return builder;
        } else if (cloudException instanceof OfficeClientException) {
            OfficeClientException officeError = (OfficeClientException) cloudException;
            switch (code) {
                // Code -7 gets the same connection texts that applyGenericError gives to network
                // exceptions.
                case -7:
                    builder.setTitle(R.string.cmn_connect_s);
                    builder.setMessage(R.string.cmn_connect_m);
                    return builder;
                // Codes 1000, 2000, 2001, 2002, 2005 and 2006 all produce the R.string.cmn_file_s
                // and R.string.cmn_file_m_ pair, through two separate case groups.
                case 1000:
                    builder.setTitle(R.string.cmn_file_s);
                    builder.setMessage(R.string.cmn_file_m_);
                    return builder;
                case 2000:
                case 2001:
                case 2002:
                case 2005:
                case 2006:
                    builder.setTitle(R.string.cmn_file_s);
                    builder.setMessage(R.string.cmn_file_m_);
                    return builder;
                case 2003:
                    builder.setTitle(R.string.cmn_convert_s);
                    builder.setMessage(R.string.cmn_convert_m);
                    return builder;
                case 2004:
                case 2011:
                    // A capability parsed from an empty JSONObject is the fallback when the
                    // exception carries none. firstNonNull evaluates both arguments, so this
                    // object is built on every pass through the case.
                    OfficeCapability officeCapability2 = new OfficeCapability(new JSONObject());
                    builder.setTitle(R.string.cmn_file_s_size);
                    // The size limit comes from getCapsSize, called with 0L and the upload MIME
                    // type, or "" when that type is null. It is multiplied by 1024 to get bytes
                    // before Formatter.formatShortFileSize turns it into text; a caps size of 2048
                    // becomes 2,097,152 bytes.
                    builder.setMessage(context.getString(R.string.cmn_file_m_capsize, new Object[]{Formatter.formatShortFileSize(context, firstNonNull(officeError.getCapability(), officeCapability2).getCapsSize(0L, firstNonNull(officeError.getUploadMime(), "")) * 1024L)}));
                    return builder;
                case 2012:
                    OfficeCapability officeCapability3 = new OfficeCapability(new JSONObject());
                    builder.setTitle(R.string.cmn_file_s_size);
                    // The page limit from getMaxPages is boxed with Integer.valueOf and inserted
                    // into the R.string.cmn_file_m_size format. The capability and MIME type fall
                    // back the same way as for codes 2004 and 2011.
                    builder.setMessage(context.getString(R.string.cmn_file_m_size, new Object[]{Integer.valueOf(firstNonNull(officeError.getCapability(), officeCapability3).getMaxPages(0, firstNonNull(officeError.getUploadMime(), "")))}));
                    return builder;
                // Codes 3000 to 3004 report a conversion failure, with the same texts as code
                // 2003.
                case 3000:
                case 3001:
                case 3002:
                case 3003:
                case 3004:
                    builder.setTitle(R.string.cmn_convert_s);
                    builder.setMessage(R.string.cmn_convert_m);
                    return builder;
                // Any other Office code, such as 1001 or 2007, gets the generic failure pair.
                default:
                    builder.setTitle(R.string.cmn_fail_s);
                    builder.setMessage(R.string.cmn_fail);
                    return builder;
            }
        } else if (cloudException instanceof PdfClientException) {
            PdfClientException pdfError = (PdfClientException) cloudException;
            switch (code) {
                // Code 1 pairs the size title with R.string.cmn_file_m. Code 12 pairs the same
                // title with R.string.cmn_file_m_size, set as a plain resource with no page
                // number.
                case 1:
                    builder.setTitle(R.string.cmn_file_s_size);
                    builder.setMessage(R.string.cmn_file_m);
                    return builder;
                case 2:
                    builder.setTitle(R.string.cmn_cloudservice_outofservice_s);
                    builder.setMessage(R.string.cmn_cloudservice_outofservice_m);
                    return builder;
                case 5:
                    // The page limit is looked up for "application/pdf" whatever was uploaded,
                    // again with a capability from an empty JSONObject as the fallback.
                    PdfCapability pdfCapability = new PdfCapability(new JSONObject());
                    builder.setTitle(R.string.cmn_file_s_size);
                    builder.setMessage(context.getString(R.string.cmn_file_m_size, new Object[]{Integer.valueOf(firstNonNull(pdfError.getCapability(), pdfCapability).getPageCount(0, "application/pdf"))}));
                    return builder;
                case 7:
                    builder.setTitle(R.string.brps_gcpConnectReason_04);
                    builder.setMessage(R.string.expired_token);
                    return builder;
                case 8:
                    builder.setTitle(R.string.cmn_convert_s);
                    builder.setMessage(R.string.cmn_convert_m);
                    return builder;
                case 10:
                    builder.setTitle(R.string.cmn_convert_s);
                    builder.setMessage(R.string.cmn_convert_m);
                    return builder;
                case 12:
                    builder.setTitle(R.string.cmn_file_s_size);
                    builder.setMessage(R.string.cmn_file_m_size);
                    return builder;
                case 99:
                    builder.setTitle(R.string.cmn_file_s);
                    builder.setMessage(R.string.cmn_file_m_);
                    return builder;
                default:
                    // Codes without a case are split at 400. For example, 404 or 500 give the
                    // file-error pair, while 3 or 42 give the conversion-error pair; negative
                    // codes also land in the conversion branch.
                    if (code >= 400) {
                        builder.setTitle(R.string.cmn_file_s);
                        builder.setMessage(R.string.cmn_file_m_);
                        return builder;
                    }
                    builder.setTitle(R.string.cmn_convert_s);
                    builder.setMessage(R.string.cmn_convert_m);
                    return builder;
            }
        } else {
            // A CloudClientException that is none of the three checked subtypes gets the generic
            // failure title and message.
            builder.setTitle(R.string.cmn_fail_s);
            builder.setMessage(R.string.cmn_fail);
            return builder;
        }
    }

    public static AlertDialogFragment createOverwriteDialog(Context context) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.cloudenroller_service_already_registered)
                .setMessage(R.string.cloudenroller_reregister_services)
                .setPositiveButtonResId(R.string.continue_)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createErrorNotice(Context context) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.enroller_type_id_title)
                .setMessage(R.string.enroller_type_id_message)
                .setPositiveButtonResId(R.string.enroller_mneumonic_resend)
                .setCancelable(false)
                .build();
    }

    /**
     * Fills the builder by checking in a fixed order. The four network exceptions come first; then
     * anything that is not a PdfLocalConverterException gets the generic failure pair; only after
     * that is the local PDF error value examined. For example, a SocketTimeoutException gives the
     * connection texts and a JSONException the failure texts. The builder is returned without
     * buttons.
     */
    private static AlertDialogFragment.AlertDialogBuilder applyGenericError(AlertDialogFragment.AlertDialogBuilder builder, Throwable throwable) {
        if (throwable instanceof UnknownHostException
                || throwable instanceof SocketTimeoutException
                || throwable instanceof ConnectException
                || throwable instanceof ConnectTimeoutException) {
            builder.setTitle(R.string.cmn_connect_s);
            builder.setMessage(R.string.cmn_connect_m);
            return builder;
        }

        // Every throwable that reaches this point and is not a PdfLocalConverterException,
        // including OutOfMemoryError, ends here with the failure pair.
        if (!(throwable instanceof PdfLocalConverterException)) {
            builder.setTitle(R.string.cmn_fail_s);
            builder.setMessage(R.string.cmn_fail);
            return builder;
        }

        // The error comes from the public pdfExceptionError field. A null value gets the same
        // generic texts as an unknown error.
        PdfLocalConverterException.PdfLocalExceptionError error = ((PdfLocalConverterException) throwable).pdfExceptionError;
        if (error == null) {
            builder.setTitle(R.string.cmn_fail_s);
            builder.setMessage(R.string.cmn_fail);
            return builder;
        }

        // UNOPEN_ERROR and NOTPDFFILE_ERROR share the out-of-service texts that applyCloudError
        // also uses for PageNotFoundException.
        if (PdfLocalConverterException.PdfLocalExceptionError.UNOPEN_ERROR == error
            || PdfLocalConverterException.PdfLocalExceptionError.NOTPDFFILE_ERROR == error) {
            builder.setTitle(R.string.cmn_cloudservice_outofservice_s);
            builder.setMessage(R.string.cmn_cloudservice_outofservice_m);
        } else if (PdfLocalConverterException.PdfLocalExceptionError.UNSUPPORTSDK_ERROR == error) {
            builder.setTitle(R.string.cmn_cloudservirce_unsupport_s);
            builder.setMessage(R.string.cmn_cloudservirce_unsupport_m);
        } else if (PdfLocalConverterException.PdfLocalExceptionError.UNPRINTPDF_ERROR == error) {
            builder.setTitle(R.string.cmn_file_s_disableprintfile);
            builder.setMessage(R.string.cmn_file_m_disableprintfile);
        } else {
            // Any other PdfLocalExceptionError value falls back to the generic failure pair.
            builder.setTitle(R.string.cmn_fail_s);
            builder.setMessage(R.string.cmn_fail);
        }

        return builder;
    }

    /**
     * Has the same content as createCancelDialog and createCancelAlertWithMessage: the caller's
     * title and message with one platform cancel button in the negative slot.
     */
    public static AlertDialogFragment createCancelAlert(Context context, String title, String message) {
        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle(title)
                .setMessage(message)
                .setNegativeButtonResId(android.R.string.cancel)
                .build();
    }

    public static AlertDialogFragment createConfirmAlert(Context context) {

        // Both texts are resolved to strings before they are set. Cancel goes in the negative slot
        // and ok in the positive slot.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(context.getString(R.string.mm_ask_confirm_removal_s))
                .setMessage(context.getString(R.string.mm_ask_confirm_removal))
                .setNegativeButtonResId(android.R.string.cancel)
                .setPositiveButtonResId(android.R.string.ok)
                .build();

    }

    /**
     * Shows the caller's texts with a single positive close button. The context does not go
     * through Checks.requireNonNull here.
     */
    public static AlertDialogFragment createOkAlert(Context context, String title, String message) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonResId(R.string.close)
                .build();
    }

    /**
     * The title is set as a resource id, while the message is resolved to a string first. The only
     * button is a positive ok.
     */
    public static AlertDialogFragment createOkOnlyAlert(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.mm_message_removal_disable)
                .setMessage(context.getString(R.string.mm_message_removal_disable_detail))
                .setPositiveButtonResId(android.R.string.ok)
                .build();
    }

    /**
     * isEnroller chooses between two title and message pairs: true gives the enroller exit texts,
     * false the first-time-setup exit texts. Both strings are resolved before
     * Checks.requireNonNull is applied, so a null context fails at the first getString call.
     */
    public static AlertDialogFragment createYesCancelAlert(Context context, boolean isEnroller) {
        String title = isEnroller ? context.getString(R.string.enroller_exit_title) : context.getString(R.string.c_first_time_setup_title_exit_setup_mode);
        String message = isEnroller ? context.getString(R.string.enroller_exit_message) : context.getString(R.string.c_first_time_setup_message_exit_setup_1);
        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonResId(android.R.string.yes)
                .setNegativeButtonResId(android.R.string.cancel)
                .build();
    }

    public static AlertDialogFragment createConfirmYesCancel(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.printer_list_remove_connector_alert_title)
                .setMessage(R.string.printer_list_remove_connector_alert_message)
                .setPositiveButtonResId( android.R.string.yes )
                .setNegativeButtonResId(android.R.string.cancel)
                .build();

    }

    /**
     * Sets a title and a close button but no message.
     */
    public static AlertDialogFragment createLocationAlert(Context context) {
        Context nonNullContext = Checks.requireNonNull(context);
        return new AlertDialogFragment.AlertDialogBuilder( nonNullContext )
                .setTitle( R.string.open_location_setting_title )
                .setNegativeButtonResId( R.string.btn_close )
                .build();

    }

    /**
     * Neither back nor touch-outside cancelling is allowed. No -1 negative text id is set, so the
     * negative text stays at the builder default.
     */
    public static ProgressDialogFragment createNonDismissProgress(Context context) {
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessageId(R.string.cloudenroller_please_wait);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        return builder.build();
    }

    /**
     * The positive slot is labeled R.string.sendfax_popup_alternate_selection_title and the
     * negative slot cancel. Both texts are resolved strings.
     */
    public static AlertDialogFragment createErrorRetryAlert(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle( context.getString(R.string.mm_message_error) )
                .setMessage( context.getString(R.string.mm_message_retry) )
                .setPositiveButtonResId(R.string.sendfax_popup_alternate_selection_title)
                .setNegativeButtonResId(R.string.cmn_cancel)
                .build();

    }

    /**
     * Maps a PrintState to texts and buttons, with one case per handled error, each returning its
     * own built dialog. Unhandled states get the generic failure pair with close. A null
     * errorState throws NullPointerException from the enum switch. Only
     * ErrorPrintConnectionFailure looks at isWiFiManualSetup.
     */
    public static android.support.v4.app.DialogFragment createPrintErrorDialog(Context context, PrintState errorState, boolean isWiFiManualSetup) {
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context);
        boolean wiFiManualSetup = isWiFiManualSetup;
        switch ( errorState ) {
            case ErrorPrintConnectionFailure:
                // With manual Wi-Fi setup the connection failure is shown as a Wi-Fi Direct
                // failure. Otherwise the buildErrorDetail text is shown, as in
                // createErrorDetailDialog.
                if (wiFiManualSetup) {
                    builder.setTitle(R.string.bbeam_printer_connection_fail);
                    builder.setMessage(R.string.bbeam_wifi_direct_common_fail);
                    builder.setNegativeButtonResId(R.string.close);
                } else {
                    builder.setTitle(R.string.cmn_detail);
                    builder.setMessage(buildErrorDetail(context));
                    builder.setNegativeButtonResId(R.string.close);
                }

                return builder.build();
            case ErrorPrintNoResponse:
                // Only the part before the first blank line is kept: for a resource "No
                // response.\n\nCheck the cable." the message is "No response.". Without any "\n\n"
                // the whole string stays in s[0].
                String message = context.getString(R.string.brps_printing_error_str_noresponse);
                String[] s = message.split("\n\n");
                builder.setTitle( R.string.cmn_printing );
                builder.setMessage(s[0]);
                builder.setNegativeButtonResId(R.string.close);
                return builder.build();
            case ErrorESConnectionFailure:
                builder.setTitle( R.string.brps_ewsErrorNoResponse1 );
                builder.setMessage( R.string.brps_ewsErrorNoResponse2 );
                builder.setNegativeButtonResId( R.string.close );
                return builder.build();

            case ErrorESOverHeat:
                builder.setTitle( R.string.brps_ewsOverHeat1 );
                builder.setMessage( R.string.brps_ewsOverHeat2 );
                builder.setNegativeButtonResId( R.string.close );
                return builder.build();

            case ErrorESNoSdCard:
                builder.setTitle( R.string.brps_sdCardNo1 );
                builder.setMessage( R.string.brps_sdCardNo2 );
                builder.setNegativeButtonResId( R.string.close );
                return builder.build();

            case ErrorESOutOfMemory:
                builder.setTitle( R.string.cmn_fail_s );
                builder.setMessage( R.string.cmn_fail );
                builder.setNegativeButtonResId( R.string.close );
                return builder.build();
            case ErrorESNoDefine:
                builder.setTitle( R.string.brps_machineUnknownError1 );
                builder.setMessage( R.string.brps_machineUnknownError2 );
                builder.setNegativeButtonResId( R.string.close );
                return builder.build();

            case ErrorPrintNoSupportedParameter:
                builder.setTitle( R.string.brps_error_str_nosupportedparameter_s );
                builder.setMessage( R.string.brps_error_str_nosupportedparameter );
                builder.setNegativeButtonResId( R.string.close );
                return builder.build();

            // The only case with two buttons: a positive button labeled
            // R.string.cmn_supported_os_settings and a negative cancel.
            case ErrorGCPOffline:
                builder.setTitle( R.string.cmn_error );
                builder.setMessage( R.string.google_cloud_print_offline_msg );
                builder.setPositiveButtonResId( R.string.cmn_supported_os_settings );
                builder.setNegativeButtonResId( R.string.cmn_cancel );
                return builder.build();

            case ErrorGCPNotExist:
                builder.setTitle( R.string.google_cloud_print );
                builder.setMessage( R.string.enrollment_error_device_not_found );
                builder.setNegativeButtonResId( android.R.string.ok );
                return builder.build();

            case ErrorESPaperEmpty:
                builder.setTitle( R.string.mlcn_es_paper_empty_error_title );
                builder.setMessage( R.string.mlcn_es_paper_empty_error_msg );
                builder.setNegativeButtonResId( android.R.string.ok );
                return builder.build();

            // Any PrintState without a case above, for example a success state passed by mistake,
            // ends with the generic failure pair.
            default:
                builder.setTitle( R.string.cmn_fail_s );
                builder.setMessage( R.string.cmn_fail );
                builder.setNegativeButtonResId( R.string.close );
                return builder.build();
        }

    }


    public static ProgressDialogFragment createNoCancelProgress(Context context) {
        // Like createNonCancellableProgress but without setCanceledOnTouchOutside(false), so the
        // touch-outside setting stays at the builder default.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessageId(R.string.c_home_progress_spinner);
        builder.setNegativeTextId(-1);
        builder.setCancelable(false);


        return builder.build();
    }

    public static AlertDialogFragment createSettingsAlert(Context context) {
        Context nonNullContext = Checks.requireNonNull(context);

        return new AlertDialogFragment.AlertDialogBuilder(nonNullContext)
                .setTitle( R.string.c_first_time_setup_title_exit_setup_mode )
                .setMessage( R.string.c_first_time_setup_message_exit_setup_1 )
                .setPositiveButtonResId( android.R.string.yes )
                .setNegativeButtonResId(android.R.string.cancel)
                .build();

    }

    public static AlertDialogFragment createOkAlertWithTitle(Context context) {
        Context nonNullContext = Checks.requireNonNull(context);

        return new AlertDialogFragment.AlertDialogBuilder(nonNullContext)
                .setTitle( R.string.c_restore_message_restore_finished_title )
                .setMessage( R.string.c_restore_message_restore_finished_message )
                .setPositiveButtonResId( android.R.string.ok )
                .build();

    }

    public static ProgressDialogFragment createProgressWithTitleSetting(Context context) {

        // The message defaults to R.string.cmn_monoproc_a_bigger_machine and switches to
        // R.string.common_working_dialog_message_usd_setting only when TheApp reports the screen
        // type as known. The check runs at call time, so the same caller can get either text.
        int resMsg = R.string.cmn_monoproc_a_bigger_machine;
        if (TheApp.getInstance().isScreenTypeKnown()) {
            resMsg = R.string.common_working_dialog_message_usd_setting;
        }

        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);
        pb.setTitle(context.getString(R.string.tabname_setting));
        pb.setMessage(context.getString(resMsg));

        pb.setNegativeTextId( android.R.string.cancel );

        return Checks.requireNonNull(pb.build());

    }

    public static ProgressDialogFragment createProgressCancelableNoTitle(Context context) {

        // Sets an R.string.dialog_cancel negative label together with setCancelable(false). The
        // touch-outside setting is left at the builder default.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessageId(R.string.c_home_progress_spinner);
        builder.setNegativeTextId(R.string.dialog_cancel);
        builder.setCancelable(false);
        return builder.build();
    }

    public static ProgressDialogFragment createProgressSaveCancel(Context context) {
        // Has the same title and message as the default branch of createProgressWithTitleSetting,
        // but no negative text (-1) and both cancel flags off.
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);
        pb.setTitle(context.getString(R.string.tabname_setting));
        pb.setMessage(context.getString(R.string.cmn_monoproc_a_bigger_machine));
        pb.setCancelable(false);
        pb.setCanceledOnTouchOutside(false);
        pb.setNegativeTextId( -1 );

        return Checks.requireNonNull(pb.build());

    }



    public static AlertDialogFragment createSingleChoiceDialog(Context context, String[] list, int defaultIndex) {
        // defaultIndex marks the item shown as checked, and the list array reaches the builder
        // unchanged. createItemListDialog builds the same list under another title.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setSingleChoiceItemsChecked(list, defaultIndex)
                .setTitle(R.string.enroller_language_title)
                .setNegativeButtonResId(R.string.cmn_cancel)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createWarnConfirmDialog(Context context) {
        Context nonNullContext = Checks.requireNonNull(context);

        // The positive label is R.string.cmn_supported_os_settings, as in the ErrorGCPOffline case
        // of createPrintErrorDialog.
        return new AlertDialogFragment.AlertDialogBuilder(nonNullContext)
                .setTitle(R.string.toolbar_restore)
                .setMessage(R.string.restore_warning_confirm)
                .setPositiveButtonResId( R.string.cmn_supported_os_settings )
                .setNegativeButtonResId(android.R.string.cancel)
                .build();
    }

    public static AlertDialogFragment createOkDialogWithTitle(Context context, String title, String message) {
        Context nonNullContext = Checks.requireNonNull(context);


        // Shows the caller's title and message with one platform ok placed in the negative slot.
        return new AlertDialogFragment.AlertDialogBuilder(nonNullContext)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButtonResId( android.R.string.ok )
                .build();


    }

    public static ProgressDialogFragment createProgressCancelable(Context context) {


        // Title and message are resource ids, with -1 negative text and setCancelable(false). The
        // touch-outside setting is not changed.
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);
        pb.setTitle( R.string.cmn_please_wait );
        pb.setMessageId( R.string.cmn_please_wait_progress );
        pb.setNegativeTextId( -1 );
        pb.setCancelable( false );

        return pb.build();

    }

    public static AlertDialogFragment createCancelDialog(Context context, String title, String message) {
        Context nonNullContext = Checks.requireNonNull(context);
        return new AlertDialogFragment.AlertDialogBuilder(nonNullContext)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButtonResId(android.R.string.cancel)
                .build();
    }

    public static NumberInputDialog createNumberInputDialog(Context context, int id_um, String input_header_text, String hint_input, int max_request_length, int max_length, boolean isShowOtpText, NumberInputDialog.NumberInputListener listener) {
        // The arguments go to setters that differ from their names: input_header_text becomes the
        // hint, hint_input the message, max_request_length the minimum value and max_length the
        // maximum. isShowOtpText switches input on or off. The positive label is close and the
        // negative label cancel.
        return new NumberInputDialog.NumberInputDialogBuilder(context)
                .setTitleRes(id_um)
                .setHint(input_header_text)
                .setMessage(hint_input)
                .setMinValue(max_request_length)
                .setMaxValue(max_length)
                .setListener(listener)
                .setPositiveButtonRes(R.string.close)
                .setNegativeButtonRes(R.string.cmn_cancel)
                .setCancelable(false)
                .setInputEnabled(isShowOtpText)
                .build();
    }

    public static com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxPhoneBookDialog createCheckFaxListDialog(Context context, FaxTxPhoneBookListAdapter.FaxNumList faxNumList, String originalFaxNum) {
        // Constructs the phone book dialog directly, passing the resolved phonebook-select title,
        // the select label, the list and the fax number in that order.
        return new com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxPhoneBookDialog(context.getString(R.string.cmn_phonebook_select), context.getString(R.string.cmn_select), faxNumList, originalFaxNum);
    }

    public static AlertDialogFragment createBusyAlert(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle( R.string.fax_tx_busy_s )
                .setMessage( R.string.fax_tx_busy )
                .setPositiveButtonResId( R.string.close )
                .setCancelable( false )
                .build();

    }

    public static AlertDialogFragment createNotConnectedAlert(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle(R.string.brps_fax_tx_nodevice_s)
                .setMessage(R.string.brps_fax_tx_nodevice)
                .setNegativeButtonResId(R.string.btn_close)
                .build();
    }

    public static AlertDialogFragment createTenItemsAlert(Context context) {
        // The literal 10 fills the placeholder of R.string.fax_tx_select_faxlist_number_exceeding.
        // The context is dereferenced here, before Checks.requireNonNull receives it at the
        // builder.
        String message = String.format( context.getString(R.string.fax_tx_select_faxlist_number_exceeding),10 );

        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setMessage(message)
                .setPositiveButtonResId(android.R.string.ok)
                .build();
    }


    public static AlertDialogFragment createRetryNoticeAlert(Context context) {


        return  new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle( R.string.cloudenroller_system_error_title )
                .setMessage( R.string.cloudenroller_system_error_message )
                .setPositiveButtonResId( R.string.close )
                .setCancelable( false )
                .build();

    }

    public static ProgressDialogFragment createNonCancelableProgressDialog(Context context) {
        // Checks the context before the builder is made. It uses -1 negative text with both cancel
        // flags off and the please-wait message, the same setup as createProgressNoCancel3.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(Checks.requireNonNull(context));


        builder.setMessageId( R.string.cmn_please_wait_progress );
        builder.setCancelable( false );
        builder.setCanceledOnTouchOutside( false );
        builder.setNegativeTextId( -1 );

        return builder.build();

    }

    public static AlertDialogFragment createSimpleOkAlert(Context context) {


        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle( R.string.af_share_disable_title )
                .setMessage( R.string.af_share_disable_message )
                .setNegativeButtonResId( android.R.string.ok )
                .build();

    }

    /**
     * Maps a cloud error code to a title and message. 41100, 41200 and 12201 ask for
     * re-authentication, 30016 for a later retry, 40022 reports invalid credentials and 70005 too
     * many devices. Any other code, for example 500, gets the system-error pair that
     * createRetryNoticeAlert also shows.
     */
    public static AlertDialogFragment createErrorCodeAlert(Context context, int errorCode , boolean withCancelButton) {

        int _title;
        int _message;

            switch ( errorCode ) {
                case 41100:
                case 41200:
                case 12201:
                    _title = R.string.cloudenroller_reauthentication_requested_title;
                    _message = R.string.cloudenroller_reauthentication_requested_message;
                    break;

                case 30016 :
                    _title = R.string.cloudenroller_please_try_a_later_title;
                    _message = R.string.cloudenroller_please_try_a_later_message;
                    break;

                case 40022 :
                    _title = R.string.cloudenroller_invalid_credentials_title;
                    _message = R.string.cloudenroller_invalid_credentials_message;
                    break;

                case 70005  :
                    _title = R.string.cloudenroller_too_many_devices_title;
                    _message = R.string.cloudenroller_too_many_devices_message;
                    break;

                default:
                    _title = R.string.cloudenroller_system_error_title;
                    _message = R.string.cloudenroller_system_error_message;
                    break;
            }



        // Both button variants are built not cancelable.
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(_title)
                .setMessage(_message)
                .setCancelable( false );

        // With withCancelButton true, a negative cancel is added next to the positive close;
        // otherwise close is the only button.
        if(withCancelButton) {
            builder.setPositiveButtonResId(R.string.close).setNegativeButtonResId(R.string.cmn_cancel);
        }
        else {
            builder.setPositiveButtonResId(R.string.close);
        }
        return builder.build();

    }

    public static AlertDialogFragment createNoteAlert(Context context) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage(R.string.common_closing_dialog_message)
                .setPositiveButtonResId(R.string.close)
                .build();
    }

    public static ImageDialogFragment createImageDialog(Context context, ImageDialogFragment.ResultListener listener) {
        // Built by chained setters on a new ImageDialogFragment, with both an icon and an image
        // resource. The negative slot is labeled R.string.ok and the positive slot
        // R.string.reg_ok.
        return new ImageDialogFragment()
                .setIconResId(R.drawable.icon_dialog_cancel_register)
                .setHeaderText( context.getString(R.string.pjoin_register_method_isPval_cancel_register_title) )
                .setContextText( context.getString(R.string.pjoin_register_method_isPval_cancel_register_message) )
                .setImageResId(R.drawable.icon_dialog_warning)
                .setNegativeText( context.getString(R.string.ok) )
                .setPositiveText( context.getString(R.string.reg_ok) )
                .setResultListener(listener);
    }

    public static AlertDialogFragment createSearchAlert(Context context) {

        // The title is set to an empty string instead of being left unset. All three button slots
        // are used: enter, cancel and a neutral help button.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle( "" )
                .setMessage(R.string.location_to_search_wifi)
                .setPositiveButtonResId(R.string.enter)
                .setNegativeButtonResId(R.string.cmn_cancel)
                .setNeutralButtonResId(R.string.location_search_help)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createItemListDialog(Context context, String[] list, int defaultIndex) {
        // Built the same way as createSingleChoiceDialog; only the title resource differs.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setSingleChoiceItemsChecked(list, defaultIndex)
                .setTitle(R.string.senefax_tx_fax_destination)
                .setNegativeButtonResId(R.string.cmn_cancel)
                .setCancelable(false)
                .build();
    }

    /**
     * Starts from the cannot-establish-connection pair and overrides it by exception type. An
     * HttpResponseException with status 400 gives the cannot-submit pair, and any other status,
     * such as 503, gives the machine-busy pair. An HttpHostConnectException gives the
     * detail-origin pair. Any other throwable, null included, keeps the defaults, since instanceof
     * is false for null.
     */
    public static AlertDialogFragment createHttpErrorAlert(Context context, Throwable throwable) {
        String _message;
        String _title = context.getString(R.string.cmn_cannot_establish_connection_title);

            _message = context.getString(R.string.cmn_cannot_establish_connection_message);

        if (throwable instanceof HttpResponseException) {
            HttpResponseException mExceptionMessage = (HttpResponseException) throwable;

            if(mExceptionMessage.getStatusCode() == 400){
                _title = context.getString(R.string.cmn_cannot_submit_title);
                _message = context.getString(R.string.cmn_cannot_submit_message);
            }
            else{
                _title = context.getString(R.string.cmn_scan_machinebusy_s);
                _message = context.getString(R.string.cmn_scan_machinebusy);
            }
        }
        else if (throwable instanceof HttpHostConnectException) {
            _title = context.getString(R.string.cmn_detail);
            _message =  context.getString(R.string.cmn_detail_origin) ;
        }


        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(_title)
                .setMessage(_message)
                .setNegativeButtonResId( android.R.string.ok )
                .build();
    }

    public static ListDialog createListDialog( int id_dialog_title, String dialog_hint, RecyclerView.Adapter itemAdapter, ListDialog.ListDialogListener dialogListener) {
        // Needs no context: the title is a resource id, the hint string becomes the message, and
        // the adapter and listener reach the builder unchanged. The only button is cancel.
        return new ListDialog.ListDialogBuilder()
                .setTitleRes(id_dialog_title)
                .setMessage(dialog_hint)
                .setAdapter(itemAdapter)
                .setListener(dialogListener)
                .setNegativeButtonRes(R.string.cmn_cancel)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createNoticeAlert(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder( context )
                .setTitle( R.string.cmn_attenstion )
                .setMessage( R.string.pa_coordinated_use_caution_message )
                .setPositiveButtonResId( R.string.close )
                .setCancelable( false )
                .build();

    }

    public static ProgressDialogFragment createRetryProgress(Context context) {
        // Resolves the title and message before passing them, keeps the platform cancel label and
        // returns through Checks.requireNonNull.
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);
        pb.setTitle(context.getString(R.string.bbeam_s));
        pb.setMessage(context.getString(R.string.cmn_monoproc_a_bigger_machine));
        pb.setNegativeTextId( android.R.string.cancel );
        return Checks.requireNonNull(pb.build());
    }

    /**
     * Chooses texts by comparing each ScanState constant with errorState through equals, so a null
     * errorState matches nothing and gets the generic failure pair instead of throwing.
     * ErrorScanWrongSwitch, ErrorScanSetInBoth and ErrorScanAutoStartMode clear the title with
     * setTitle(null).
     */
    public static AlertDialogFragment createScanRetryDialog(Context context, ScanState errorState) {
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder( Checks.requireNonNull(context));

        if(ScanState.ErrorScanADFCoverOpen.equals(errorState)){
            builder.setTitle(R.string.cmn_scan_adfcoeropen_s);
            builder.setMessage(R.string.cmn_scan_adfcoeropen);
        }else if(ScanState.ErrorScanCardTrayClose.equals(errorState)){
            builder.setTitle(R.string.cmn_scan_cardtrayclose_s);
            builder.setMessage(R.string.cmn_scan_cardtrayclose);
        }else if(ScanState.ErrorScanCardTrayOpen.equals(errorState)){
            builder.setTitle(R.string.cmn_scan_cardtrayopen_s);
            builder.setMessage(R.string.cmn_scan_cardtrayopen);
        }
        else if (ScanState.ErrorScanCoverOpen.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_coeropen_s);
            builder.setMessage(R.string.cmn_scan_coeropen);
        }else if (ScanState.ErrorScanDeviceMemoryFull.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_machinememoryfull_s);
            builder.setMessage(R.string.cmn_scan_machinememoryfull);
        } else if (ScanState.ErrorScanDocumentJam.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_documentjam_s);
            builder.setMessage(R.string.cmn_scan_documentjam);
        } else if (ScanState.ErrorScanDuplexSizeTooLarge.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_pagetoolong_s);
            builder.setMessage(R.string.cmn_scan_pagetoolong);
        } else if (ScanState.ErrorScanMultiFeed.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_docmultifeed_s);
            builder.setMessage(R.string.cmn_scan_docmultifeed);
        } else if (ScanState.ErrorScanNoPaper.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_docinvalid_s);
            builder.setMessage(R.string.cmn_scan_docinvalid);
        } else if (ScanState.ErrorScanScannerBusy.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_machinebusy_s);
            builder.setMessage(R.string.cmn_scan_machinebusy);
        } else if (ScanState.ErrorScanSecureLock.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_securelock_s);
            builder.setMessage(R.string.cmn_scan_securelock);
        } else if (ScanState.ErrorScanTopCoverOpenDuringCardSlotScanning.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_topcoeropen_s);
            builder.setMessage(R.string.cmn_scan_topcoeropen);
        } else if (ScanState.ErrorScanTopCoverOpenBeforeCardSlotScanning.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_topcoverclose_s);
            builder.setMessage(R.string.cmn_scan_topcoverclose);
        }else if (ScanState.ErrorScanCardInsertDuringADFScanning.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_cardinterruption_s);
            builder.setMessage(R.string.cmn_scan_cardinterruption);
        } else if (ScanState.ErrorScanNoCardInCardSlot.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_nocardincardslot_s);
            builder.setMessage(R.string.cmn_scan_nocardincardslot);
        } else if (ScanState.ErrorScanJamInCardSlot.equals(errorState)) {
            builder.setTitle(R.string.cmn_scan_jamincardslot_s);
            builder.setMessage(R.string.cmn_scan_jamincardslot);
        }else if (ScanState.ErrorScanWrongSwitch.equals(errorState)) {
            builder.setTitle(null);
            builder.setMessage(R.string.cmn_scan_wrongswitch);
        }else if (ScanState.ErrorScanSetInBoth.equals(errorState)) {
            builder.setTitle(null);
            builder.setMessage(R.string.cmn_scan_setinboth);
        }
        else if (ScanState.ErrorScanAutoStartMode.equals(errorState)) {
            builder.setTitle(null);
            builder.setMessage(R.string.cmn_scan_autostartmode);
        }
        else {
            builder.setTitle(R.string.cmn_fail_s);
            builder.setMessage(R.string.cmn_fail);
        }


        // The buttons are added after the branch chain, so every state gets the same pair: cancel
        // in the negative slot and retry in the positive slot.
        builder.setNegativeButtonResId(R.string.btn_cancel);
        builder.setPositiveButtonResId(R.string.btn_retry);


        return builder.build();

    }

    public static AlertDialogFragment createRetryCloseAlert(Context context) {
        // Message-only and not cancelable, with a positive close button.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage(R.string.pjoin_dialog_retry_close_title)
                .setPositiveButtonResId(R.string.close)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createSimpleAlert2(Context context) {

        Context nonNullContext = Checks.requireNonNull(context);

        return new AlertDialogFragment.AlertDialogBuilder(nonNullContext)
                .setMessage(R.string.fax_receiving_fineset_notice)
                .setPositiveButtonResId( android.R.string.ok )
                .build();

    }

    public static ProgressDialogFragment createSendingProgress(Context context) {
        // The message is the sending text with "..." appended. The negative text id is -1 and the
        // cancel flags keep their defaults.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessage(context.getString(R.string.cmn_sending) + "...");
        builder.setNegativeTextId(-1);

        return builder.build();
    }

    /**
     * Chooses texts by the BBeamException subtype and its error value. Print errors handle SFL,
     * SFL_COPY_MAX, MFC_ERROR and MEMORY_SECURITY; scan errors handle SFL, RESOURCE, OPEN_ADF,
     * OPEN_TOP_COVER and MEMORY_SECURITY. Their other values fall to createNfcDefaultDialog. Wi-Fi
     * Direct errors have their own default, the connection-failure pair. Any other subtype also
     * ends in createNfcDefaultDialog.
     */
    private static AlertDialogFragment createBBeamErrorAlert(Context context, BBeamException e, NdefBrother.CapableFunc func) {
        if (e instanceof BBeamPrintErrorException) {
            BBeamPrintErrorException ee = (BBeamPrintErrorException)e;
            switch ( ee.getError() ) {
                case SFL:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_print_sfl_fail )
                            .setMessage( R.string.bbeam_print_sfl_fail_extra )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                case SFL_COPY_MAX:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_print_overcopy_fail )
                            .setMessage( R.string.bbeam_print_overcopy_extra )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                // MFC_ERROR shows the whole no-response text, whereas createPrintErrorDialog keeps
                // only its first paragraph.
                case MFC_ERROR:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.cmn_printing )
                            .setMessage( R.string.brps_printing_error_str_noresponse )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                case MEMORY_SECURITY:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_security_fail )
                            .setMessage( R.string.bbeam_security_extra )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                default:
                    return createNfcDefaultDialog(context, func);
            }
        } else if (e instanceof BBeamScanErrorException) {
            BBeamScanErrorException ee = (BBeamScanErrorException)e;
            switch ( ee.getError() ) {
                case SFL:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_scan_sfl_fail )
                            .setMessage( R.string.bbeam_scan_sfl_fail_extra )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                case RESOURCE:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_scan_resource_fail )
                            .setMessage( R.string.bbeam_scan_resource_extra )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                case OPEN_ADF:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_scan_open_adf )
                            .setMessage( R.string.bbeam_scan_open_adf_extra )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                case OPEN_TOP_COVER:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_scan_open_top_cover )
                            .setMessage( R.string.bbeam_scan_open_top_cover_extra )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                case MEMORY_SECURITY:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_scan_security_fail )
                            .setMessage( R.string.bbeam_scan_security_extra )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                default:
                    return createNfcDefaultDialog(context, func);
            }
        } else if (e instanceof BBeamWifiDirectErrorException) {
            BBeamWifiDirectErrorException ee = (BBeamWifiDirectErrorException)e;
            switch ( ee.getError() ) {
                case CONNECTING_AS_CLIENT:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_wifi_direct_as_client_fail )
                            .setMessage( R.string.bbeam_wifi_direct_as_client_extra )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                case CONNECTION_MAX:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_wifi_direct_connection_max_fail )
                            .setMessage( R.string.bbeam_wifi_direct_connection_max_extra )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
                // Any Wi-Fi Direct error other than the two above gets the printer-connection
                // failure pair, not the NFC default.
                default:
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_printer_connection_fail )
                            .setMessage( R.string.bbeam_wifi_direct_common_fail )
                            .setNegativeButtonResId( android.R.string.ok )
                            .build();
            }
        }
        // Reached only when the exception is none of the three BBeam subtypes.
        return createNfcDefaultDialog(context, func);
    }

    public static ProgressDialogFragment createProgressWithRetry(Context context) {
        // The same as createProgressCancelable3 except that touch-outside cancelling is left at
        // the builder default.
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);

        pb.setTitle(R.string.cmn_please_wait);
        pb.setMessageId( R.string.cmn_please_wait_progress );
        pb.setNegativeTextId( android.R.string.cancel );
        return pb.build();
    }

    public static AlertDialogFragment createRetryAlert2(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.sendfax_popup_retry_title)
                .setMessage(R.string.sendfax_popup_retry_message)
                .setNegativeButtonResId( R.string.close )
                .build();
    }

    public static AlertDialogFragment createConnectionAlert(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle( R.string.cmn_standby )
                .setMessage( R.string.pa_sending_manual_document_scan_message )
                .setPositiveButtonResId( android.R.string.ok )
                .setNegativeButtonResId(android.R.string.cancel)
                .build();
    }

    public static AlertDialogFragment createWarningAlert2(Context context) {

        // Shows the same texts and close button as the ErrorESNoSdCard case of
        // createPrintErrorDialog.
        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle( R.string.brps_sdCardNo1 )
                .setMessage( R.string.brps_sdCardNo2 )
                .setNegativeButtonResId( R.string.close )
                .build();
    }

    public static AlertDialogFragment createWirelessAlert(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.wifi_setup_lost_disp_title)
                .setMessage(R.string.wifi_setup_lost_disp_text)
                .setNegativeButtonText( context.getString(R.string.close) )
                .setCancelable(false)
                .build();
    }

    /**
     * Needs no context, so the texts stay as resource ids in the MessageDialogFragment builder.
     */
    public static MessageDialogFragment createConfirmDialog(MessageDialogFragment.ButtonListener listener, boolean tracking) {
        MessageDialogFragment.Builder builder = new MessageDialogFragment.Builder()
                .setMessageResId(R.string.fax_tx_scan_self_confirm)
                .setPositiveResId(R.string.sendfax_popup_b)
                .setNegativeResId(R.string.cmn_cancel)
                .setListener(listener)
                .setCancelable(false);

        // The detail line about enabled logging is added only when tracking is true.
        if (tracking) {
            builder.setDetailResId(R.string.lk_cmn_log_enabled);
        }
        return builder.build();
    }

    public static ImageDialogFragment createImageDialogWithNegative(Context context, ImageDialogFragment.ResultListener listener) {
        return new ImageDialogFragment()
                .setIconResId(R.drawable.icon_dialog_certificate)
                .setHeaderText( context.getString(R.string.cmn_update_certfile) )
                .setContextText( context.getString(R.string.msg_filter_update_ssl_cert) )
                .setPositiveText( context.getString(R.string.cmn_install) )
                .setNegativeText( context.getString(R.string.cmn_later) )
                .setResultListener(listener);
    }

    public static ProgressFragmentDialog createProgressFragment(Context context, int progress) {
        // The initial progress value reaches the builder unchanged. The title is resolved now, and
        // the abort label is placed in the negative slot.
        ProgressFragmentDialog.ProgressFragmentBuilder builder = new ProgressFragmentDialog.ProgressFragmentBuilder(context);
        builder.setTitle(context.getString(R.string.lccn_setup_mptray));
        builder.setNegativeTextId(R.string.cmn_abort);
        builder.setInitialProgress(progress);

        String msg = null;
        if (TheApp.getInstance().isScreenTypeKnown()) {
            msg = context.getString(R.string.common_working_dialog_message_usd_setting);
        }
        // setMessage receives null unless TheApp reports a known screen type, in which case it
        // receives R.string.common_working_dialog_message_usd_setting.
        builder.setMessage(msg);

        return builder.build();
    }

    /**
     * Returns an empty MessageDialogFragment.Builder, imported at the top as Builder, so callers
     * can fill in a message dialog themselves.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public static AlertDialogFragment createDetailAlert(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle( R.string.cmn_detail_notice_title )
                .setMessage( R.string.cmn_detail_notice_message )
                .setNegativeButtonResId( R.string.close )
                .build();

    }

    /**
     * Takes the ScanState from a BrScanException, or uses ErrorScanUnknown for any other
     * throwable, and maps it to texts and buttons. ADF cover open, cover open, document jam and no
     * paper get two buttons: R.string.cmn_fail_again in the negative slot and
     * R.string.cmn_cancel_s in the positive slot. Every other state has a single negative close.
     */
    public static AlertDialogFragment createScanErrorDialog(Context context, Throwable throwable, DeviceBase device) {
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context);

        ScanState scanState = ScanState.ErrorScanUnknown;
        if (throwable instanceof BrScanException) {
            BrScanException sdkException = (BrScanException) throwable;
            // A BrScanException that returns null here matches none of the equals tests and ends
            // in the generic failure branch.
            scanState =  sdkException.getScanState();
        }

        if (ScanState.ErrorScanADFCoverOpen.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_adfcoeropen_s);
            builder.setMessage(R.string.cmn_scan_adfcoeropen);
            builder.setNegativeButtonResId(R.string.cmn_fail_again);
            builder.setPositiveButtonResId( R.string.cmn_cancel_s);
        } else if (ScanState.ErrorScanCardTrayClose.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_cardtrayclose_s);
            builder.setMessage(R.string.cmn_scan_cardtrayclose);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanCardTrayOpen.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_cardtrayopen_s);
            builder.setMessage(R.string.cmn_scan_cardtrayopen);
            builder.setNegativeButtonResId(R.string.close);
        } else if(ScanState.ErrorScanConnectionFailure.equals(scanState) || ScanState.ErrorScanDeviceNotFound.equals(scanState)) {

            // Connection failure and device not found share the buildErrorDetail text, the same
            // detail shown for print connection failures.
            builder.setTitle(R.string.cmn_detail);
            builder.setMessage(buildErrorDetail(context));
            builder.setNegativeButtonResId(R.string.close);

        }
        else if (ScanState.ErrorScanCoverOpen.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_coeropen_s);
            builder.setMessage(R.string.cmn_scan_coeropen);
            builder.setNegativeButtonResId(R.string.cmn_fail_again);
            builder.setPositiveButtonResId( R.string.cmn_cancel_s);
        }else if (ScanState.ErrorScanDeviceMemoryFull.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_machinememoryfull_s);
            builder.setMessage(R.string.cmn_scan_machinememoryfull);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanDocumentJam.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_documentjam_s);
            builder.setMessage(R.string.cmn_scan_documentjam);
            builder.setNegativeButtonResId(R.string.cmn_fail_again);
            builder.setPositiveButtonResId( R.string.cmn_cancel_s);
        } else if (ScanState.ErrorScanDuplexSizeTooLarge.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_pagetoolong_s);
            builder.setMessage(R.string.cmn_scan_pagetoolong);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanInvalidADFBusinessCardScanRequest.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_corinvalidscanreq_s);
            builder.setMessage(R.string.cmn_scan_corinvalidscanreq);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanMultiFeed.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_docmultifeed_s);
            builder.setMessage(R.string.cmn_scan_docmultifeed);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanNoPaper.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_docinvalid_s);
            builder.setMessage(R.string.cmn_scan_docinvalid);
            builder.setNegativeButtonResId(R.string.cmn_fail_again);
            builder.setPositiveButtonResId( R.string.cmn_cancel_s);
        } else if (ScanState.ErrorScanScannerBusy.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_machinebusy_s);
            builder.setMessage(R.string.cmn_scan_machinebusy);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanSecureLock.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_securelock_s);
            builder.setMessage(R.string.cmn_scan_securelock);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanTopCoverOpenDuringCardSlotScanning.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_topcoeropen_s);
            builder.setMessage(R.string.cmn_scan_topcoeropen);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanTopCoverOpenBeforeCardSlotScanning.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_topcoverclose_s);
            builder.setMessage(R.string.cmn_scan_topcoverclose);
            builder.setNegativeButtonResId(R.string.close);
        }else if (ScanState.ErrorScanCardInsertDuringADFScanning.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_cardinterruption_s);
            builder.setMessage(R.string.cmn_scan_cardinterruption);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanNoCardInCardSlot.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_nocardincardslot_s);
            builder.setMessage(R.string.cmn_scan_nocardincardslot);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanJamInCardSlot.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_jamincardslot_s);
            builder.setMessage(R.string.cmn_scan_jamincardslot);
            builder.setNegativeButtonResId(R.string.close);
        } else if (ScanState.ErrorScanInvalidArgument.equals(scanState)) {
            builder.setTitle(R.string.cmn_scan_invalidargument_s);
            builder.setMessage(R.string.cmn_scan_invalidargument);
            builder.setNegativeButtonResId( R.string.close);
        }
        else if (ScanState.ErrorScanWrongSwitch.equals(scanState)) {
            builder.setTitle(null);
            builder.setMessage(R.string.cmn_scan_wrongswitch);
            builder.setNegativeButtonResId(R.string.close);
        }else if (ScanState.ErrorScanSetInBoth.equals(scanState)) {
            builder.setTitle(null);
            builder.setMessage(R.string.cmn_scan_setinboth);
            builder.setNegativeButtonResId(R.string.close);
        }
        else if (ScanState.ErrorScanAutoStartMode.equals(scanState)) {
            builder.setTitle(null);
            builder.setMessage(R.string.cmn_scan_autostartmode);
            builder.setNegativeButtonResId(R.string.close);
        }
        else {
            builder.setTitle(R.string.cmn_fail_s);
            builder.setMessage(R.string.cmn_fail);
            builder.setNegativeButtonResId(R.string.close);
        }

        return builder.build();
    }

    public static AlertDialogFragment createMultiLineAlert(Context context) {

        // Both button labels are set as resolved text. createCloseNoticeAlert shows the same title
        // and message with only the close text.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle( context.getString(R.string.cmn_security_settings) )
                .setMessage( context.getString(R.string.filters_enabled_support_app) )
                .setPositiveButtonText( context.getString(R.string.click_close_and_permit) )
                .setNegativeButtonText( context.getString(R.string.filters_dialog_close) )
                .build();
    }

    /**
     * For a FailedHandOverIOException the checks run in a fixed order: missing location
     * permission, disabled location, known screen type, empty CDR list, skipped P2P, and finally
     * the Wi-Fi Direct failure. Each check returns as soon as it matches. Any other
     * HandOverIOException gets createNfcDefaultDialog.
     */
    public static AlertDialogFragment createHandOverIOErrorDialog(Context context, HandOverIOException e, NdefBrother.CapableFunc func) {

        if (e instanceof FailedHandOverIOException) {
            FailedHandOverIOException ee = (FailedHandOverIOException) e;
            // The SDK threshold is 26 when easy setup is supported and 23 otherwise. With easy
            // setup on SDK 25 both location checks are skipped; without easy setup on SDK 25 they
            // run.
            int sdk = ee.isEasySetupSupported() ? 26 : 23;
            if (Build.VERSION.SDK_INT >= sdk) {
                // Permission is tested before location, so when both are missing the permission
                // message is shown. Both dialogs use a positive R.string.sendfax_popup_b button, a
                // cancel button and setCancelable(false).
                if (!PermissionHelper.hasPermissions(context,PermissionHelper.locationPermissions(),23)) {
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_printer_connection_fail )
                            .setMessage( R.string.bbeam_wifi_setting_location_permission )
                            .setPositiveButtonResId( R.string.sendfax_popup_b )
                            .setNegativeButtonResId(R.string.cmn_cancel)
                            .setCancelable( false )
                            .build();
                }
                else if (!LocationUtil.isLocationEnabled(context)) {
                    return new AlertDialogFragment.AlertDialogBuilder( context )
                            .setTitle( R.string.bbeam_printer_connection_fail )
                            .setMessage(R.string.bbeam_wifi_setting_location)
                            .setPositiveButtonResId( R.string.sendfax_popup_b)
                            .setNegativeButtonResId(R.string.cmn_cancel)
                            .setCancelable( false )
                            .build();
                }
            }

            // Once the screen type is known, this branch returns before the CDR list and the P2P
            // flag are read.
            if (TheApp.getInstance().isScreenTypeKnown()) {
                int resMsg = R.string.bbeam_easysetup_s1;
                // Only OneLine switches to R.string.bbeam_easysetup_s3; every other screen type
                // keeps R.string.bbeam_easysetup_s1.
                switch (TheApp.screenType) {
                    case OneLine:
                        resMsg = R.string.bbeam_easysetup_s3;
                        break;
                }

                return new AlertDialogFragment.AlertDialogBuilder( context )
                        .setTitle( R.string.bbeam_title )
                        .setMessage( resMsg )
                        .setNegativeButtonResId( android.R.string.ok )
                        .build();
            }

            // An empty CDR list gives the common-failure pair, the same texts as the default
            // branch of createNfcDefaultDialog.
            if(ee.getNdefCDRList().isEmpty()) {
                return new AlertDialogFragment.AlertDialogBuilder( context )
                        .setTitle( R.string.bbeam_common_fail )
                        .setMessage( R.string.bbeam_common_fail_sub_other )
                        .setNegativeButtonResId( android.R.string.ok )
                        .build();
            }

            // A skipped P2P connection gets its own type-error texts before the general Wi-Fi
            // Direct failure below.
            if (ee.isCauseSkippedP2p()) {
                return new AlertDialogFragment.AlertDialogBuilder( context )
                        .setTitle( R.string.bbeam_p2p_type_err_ttl )
                        .setMessage( R.string.bbeam_p2p_type_err_msg )
                        .setNegativeButtonResId( android.R.string.ok )
                        .build();
            }

            return new AlertDialogFragment.AlertDialogBuilder( context )
                    .setTitle( R.string.bbeam_printer_connection_fail )
                    .setMessage( R.string.bbeam_wifi_direct_common_fail )
                    .setNegativeButtonResId( android.R.string.ok )
                    .build();
        }

        return createNfcDefaultDialog(context, func);
    }

    public static AlertDialogFragment createConfirmYesCancel2(Context context) {

        // Shows the same texts as the enroller branch of createYesCancelAlert, with the context
        // checked first.
        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle( R.string.enroller_exit_title )
                .setMessage( R.string.enroller_exit_message )
                .setPositiveButtonResId( android.R.string.yes )
                .setNegativeButtonResId(android.R.string.cancel)
                .build();
    }

    public static AlertDialogFragment createCloseNoticeAlert(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(context.getString(R.string.cmn_security_settings))
                .setMessage(context.getString(R.string.filters_enabled_support_app))
                .setNegativeButtonText(context.getString(R.string.close))
                .build();
    }

    public static AlertDialogFragment createCancelAlertWithMessage(Context context, String title, String message) {
        return new AlertDialogFragment.AlertDialogBuilder( Checks.requireNonNull(context) )
                .setTitle( title )
                .setMessage( message )
                .setNegativeButtonResId( android.R.string.cancel )
                .build();
    }

    public static AlertDialogFragment createSendAlert(Context context) {

        // The send label is in the negative slot and the cancel label in the positive slot.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage(R.string.sendfax_popup_scanning)
                .setNegativeButtonResId(R.string.send)
                .setPositiveButtonResId(R.string.sendfax_popup_cancel)
                .build();
    }

    public static ProgressDialogFragment createProgressNoCancel2(Context context) {
        // Checks the context before the builder is made. It shows the lock-login running message
        // with -1 negative text and both cancel flags off.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(Checks.requireNonNull(context));
        builder.setMessageId(R.string.action_ucs_lockLogin_running);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setNegativeTextId(-1);
        return builder.build();
    }

    /**
     * Dispatches on the exception's runtime type: MBeamException goes to createMBeamErrorAlert,
     * BBeamException to createBBeamErrorAlert, and anything else to createNfcDefaultDialog. When
     * the argument's static type is HandOverIOException, Java picks the HandOverIOException
     * overload at compile time, so such calls reach createHandOverIOErrorDialog.
     */
    public static AlertDialogFragment createHandOverErrorDialog(Context context, HandOverException e, NdefBrother.CapableFunc func) {
        if (e instanceof MBeamException) {
            return createMBeamErrorAlert(context, (MBeamException)e, func);
        }else if (e instanceof BBeamException) {
            return createBBeamErrorAlert(context, (BBeamException)e, func);
        }
        return createNfcDefaultDialog(context, func);
    }

    public static ProgressDialogFragment createProgressWithTitle(Context context) {
        // Touch-outside cancelling is off, the abort label keeps a negative button, and the
        // cancelable flag stays at its default.
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);
        pb.setTitle(R.string.lccn_setup_mptray);
        pb.setMessageId(R.string.cmn_please_wait_progress);
        pb.setNegativeTextId( R.string.cmn_abort );
        pb.setCanceledOnTouchOutside(false);

        return pb.build();
    }

    /**
     * Only the positive label resource changes with isThumbnailVisible. The InkInfoDialog receives
     * the context, model name map and uri in both cases.
     */
    public static android.support.v4.app.DialogFragment createCartridgeDialog(Context context, Map<CMYK, String> modelNameMap, SupplyInfo supplyInfo, Uri uri, boolean isThumbnailVisible) {
        if (isThumbnailVisible) {
            return new InkInfoDialog(context, modelNameMap, R.string.page_top_ink_info_with_thumbnail_positive, uri);
        }
        return new InkInfoDialog(context, modelNameMap, R.string.page_top_ink_info_positive, uri);
    }

    public static AlertDialogFragment createErrorAlert2(Context context) {

        // Shows the generic failure pair with a single neutral ok, where createErrorAlert3 uses a
        // negative close.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle( R.string.cmn_fail_s )
                .setMessage( R.string.cmn_fail )
                .setNeutralButtonResId( android.R.string.ok )
                .build();
    }

    public static ProgressDialogFragment createProgressWithResource(Context context, int res) {
        // res is resolved with getString and "..." is appended, the same pattern as
        // createSendingProgress.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessage(context.getString(res) + "...");
        builder.setNegativeTextId(-1);
        return builder.build();
    }

    public static AlertDialogFragment createShareAlert(Context context) {
        // The ok label is resolved text from R.string.ok, not the platform ok id.
        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setMessage( R.string.hint_is_auth )
                .setNegativeButtonText( context.getString(R.string.ok) )
                .build();
    }

    public static AlertDialogFragment createYesNoAlert(Context context) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.mfcp_tutorial_title_leaving_mfcp)
                .setMessage(R.string.mfcp_tutorial_msg_leaving_mfcp)
                .setPositiveButtonResId(android.R.string.yes)
                .setNegativeButtonResId(android.R.string.no)
                .build();
    }

    public static AlertDialogFragment createNotifyAlert(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage( R.string.machine_notification )
                .setNegativeButtonText( context.getString(R.string.close) )
                .setCancelable( false )
                .build();
    }

    public static AlertDialogFragment createConfirmOkCancel(Context context) {

        // Shows the same texts as createSettingsAlert, with a platform ok instead of yes in the
        // positive slot.
        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle( R.string.c_first_time_setup_title_exit_setup_mode )
                .setMessage( R.string.c_first_time_setup_message_exit_setup_1 )
                .setPositiveButtonResId( android.R.string.ok )
                .setNegativeButtonResId(android.R.string.cancel)
                .build();
    }

    /**
     * The arguments go to setters with other names: inputHint becomes the input text, maxNumber
     * the message, and isPositiveEnabled drives setInputEnabled. The positive label is close and
     * the negative label cancel.
     */
    public static InputDialog createInputDialog(Context context, String title, String inputHint, String maxNumber, boolean isPositiveEnabled, InputDialog.OnResultListener listener) {
        return new InputDialog.Builder(context)
                .setTitle(title)
                .setInputText(inputHint)
                .setMessage(maxNumber)
                .setResultListener(listener)
                .setPositiveResId(R.string.close)
                .setNegativeResId(R.string.cmn_cancel)
                .setCancelable(false)
                .setInputEnabled(isPositiveEnabled)
                .build();
    }

    public static AlertDialogFragment createInfoOk(Context context) {
        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context))
                .setTitle(R.string.cmn_information)
                .setMessage(R.string.cmn_msg_connect_fail)
                .setPositiveButtonResId(android.R.string.ok)
                .build();
    }

    /**
     * Every catch clause except the cloud one hands the caught object to applyGenericError, so
     * those clauses differ only in which one fires. Throwable catches whatever is left. A null
     * error makes the throw raise NullPointerException, which the Exception clause catches, giving
     * the generic failure pair. Every result has a single ok in the negative slot.
     */
    public static AlertDialogFragment createErrorDialog(Context context, Throwable error) {
        // Rethrown so that the catch clauses pick the handling by exception type.
        try {
            throw error;
        } catch (CloudClientException cloudException) {
            // A CloudClientException is the only case sent to applyCloudError, which receives the
            // context for its size and page formats.
            return applyCloudError(context, new AlertDialogFragment.AlertDialogBuilder(context), cloudException).setNegativeButtonResId(android.R.string.ok).build();
        } catch (PdfLocalConverterException pdfException) {
            return applyGenericError(new AlertDialogFragment.AlertDialogBuilder(context), pdfException).setNegativeButtonResId(android.R.string.ok).build();
        } catch (IOException ioException) {
            return applyGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ioException).setNegativeButtonResId(android.R.string.ok).build();
        } catch (HttpException httpException) {
            return applyGenericError(new AlertDialogFragment.AlertDialogBuilder(context), httpException).setNegativeButtonResId(android.R.string.ok).build();
        } catch (JSONException jsonException) {
            return applyGenericError(new AlertDialogFragment.AlertDialogBuilder(context), jsonException).setNegativeButtonResId(android.R.string.ok).build();
        } catch (Exception exception) {
            return applyGenericError(new AlertDialogFragment.AlertDialogBuilder(context), exception).setNegativeButtonResId(android.R.string.ok).build();
        } catch (OutOfMemoryError memoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it passes the Exception clause
            // and lands here; applyGenericError gives it the generic failure pair.
            return applyGenericError(new AlertDialogFragment.AlertDialogBuilder(context), memoryError).setNegativeButtonResId(android.R.string.ok).build();
        } catch (Throwable generic) {
            return applyGenericError(new AlertDialogFragment.AlertDialogBuilder(context), generic).setNegativeButtonResId(android.R.string.ok).build();
        }
    }

    public static AlertDialogFragment createGenericErrorAlert(Context context) {
        Context nonNullContext = Checks.requireNonNull(context);
        return new AlertDialogFragment.AlertDialogBuilder( nonNullContext )
                .setTitle( R.string.cmn_fail_s)
                .setMessage( R.string.cmn_fail_s )
                .setNegativeButtonResId( R.string.close)
                .build();
    }

    public static ProgressDialogFragment createProgressCancelable2(Context context) {
        // Resolves the waiting title and the R.string.cmn_please_wait_usd_setting message, keeps a
        // platform cancel label and returns through Checks.requireNonNull.
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);
        pb.setTitle( context.getString(R.string.cmn_waiting_title) );
        pb.setMessage( context.getString(R.string.cmn_please_wait_usd_setting) );
        pb.setNegativeTextId( android.R.string.cancel );

        return Checks.requireNonNull(pb.build());
    }

    public static AlertDialogFragment createOkErrorAlert(Context context) {
        // Shows the same conversion texts as createNotifyDialog and
        // createCloudConvertNoImageError, with ok in the negative slot.
        return new AlertDialogFragment.AlertDialogBuilder( context )
                .setTitle( R.string.cmn_convert_s )
                .setMessage( R.string.cmn_convert_m )
                .setNegativeButtonResId( android.R.string.ok )
                .build();
    }

    public static AlertDialogFragment createErrorAlert3(Context context) {

        // Shows the same texts and button as the default branch of createPrintErrorDialog.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.cmn_fail_s)
                .setMessage(R.string.cmn_fail)
                .setNegativeButtonResId(R.string.close )
                .build();
    }

    public static ProgressDialogFragment createProgressLoading(Context context) {
        // Keeps a platform cancel label while setCancelable(false) is set, and returns through
        // Checks.requireNonNull.
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);
        pb.setTitle( context.getString( R.string.title_tutorial_loading ) );
        pb.setMessageId( R.string.msg_tutorial_loading );
        pb.setNegativeTextId( android.R.string.cancel );
        pb.setCancelable( false );
        return Checks.requireNonNull(pb.build());


    }

    public static AlertDialogFragment createOkAlertCustom(Context context, String title, String message) {

        // Shows the caller's texts like createOkAlert, but the positive button is the platform ok
        // instead of close.
        return new AlertDialogFragment.AlertDialogBuilder( context )
                .setTitle( title )
                .setMessage( message )
                .setPositiveButtonResId( android.R.string.ok )
                .build();
    }

    public static AlertDialogFragment createRetryAlert3(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.cmn_fail_s)
                .setMessage(R.string.http_no_response_error_dialog_message)
                .setPositiveButtonResId( R.string.close )
                .setCancelable( false )
                .build();
    }

    public static AlertDialogFragment createInfoAlert2(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder( context )
                .setTitle( R.string.cmn_application_error_title)
                .setMessage( R.string.cmn_application_error_message )
                .setPositiveButtonResId( R.string.close )
                .setCancelable( false )
                .build();
    }

    public static android.support.v4.app.DialogFragment createConfirmMessageAlert(Context context, String message) {
        // The caller's text is inserted into R.string.enroller_camera_message through getString's
        // format arguments. The return type is the support DialogFragment base.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.cmn_camera_header)
                .setMessage(context.getString(R.string.enroller_camera_message, message) )
                .setPositiveButtonResId(android.R.string.ok)
                .setNegativeButtonResId(android.R.string.cancel)
                .build();
    }

    /**
     * is_supported_sdk chooses both the title and the two item texts. True gives the cloud URL and
     * cloud file items under R.string.cmn_slide_upload_file_title_brtagnet; false gives the earth
     * URL and earth file items under R.string.cmn_photo_from_cloud. No buttons are set, so the
     * dialog is a plain two-item list.
     */
    public static AlertDialogFragment createSelectionAlert(Context context, boolean is_supported_sdk) {
        AlertDialogFragment.AlertDialogBuilder builder = null;

        String title1 = null;
        String title2 = null;
        int resTitle = R.string.cmn_photo_from_cloud;
        if (is_supported_sdk) {
            title1 = context.getString(R.string.cmn_photo_from_cloud_url);
            title2 = context.getString(R.string.cmn_photo_from_cloud_file);
            resTitle = R.string.cmn_slide_upload_file_title_brtagnet;
        } else {
            title1 = context.getString(R.string.cmn_photo_from_earth_url);
            title2 = context.getString(R.string.cmn_photo_from_earth_file);
        }


        builder = new AlertDialogFragment.AlertDialogBuilder( context )
                .setTitle( resTitle )
                .setItemTexts( new CharSequence[]{title1,title2} );
        return builder.build();
    }

    public static AlertDialogFragment createMessageOnlyAlert(Context context) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage(R.string.msg_tutorial_loadpw_close)
                .setPositiveButtonResId(R.string.tutorial_logout_btn)
                .setNegativeButtonResId(R.string.msg_tutorial_loadpw_login)
                .build();
    }

    public static ProgressDialogFragment createCancelableProgressMessage(Context context, String message) {
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);


        pb.setTitle(R.string.cmn_please_wait);
        pb.setMessage(message);
        pb.setNegativeTextId( android.R.string.cancel );
        pb.setCanceledOnTouchOutside(false);

        return pb.build();



    }

    public static MessageDialogFragment createAlternateConfirm(MessageDialogFragment.ButtonListener listener, boolean tracking) {

        // Has the same structure as createConfirmDialog and createSecondConfirm and differs in the
        // message and the positive label. tracking adds the logging detail line.
        MessageDialogFragment.Builder builder = new MessageDialogFragment.Builder()
                .setMessageResId( R.string.press_ok_to_see_summary )
                .setPositiveResId( R.string.lockfunc_dlg_directauth)
                .setNegativeResId( R.string.cmn_cancel )
                .setListener(listener)
                .setCancelable(false);

        if (tracking) {
            builder.setDetailResId( R.string.lk_cmn_log_enabled );
        }
        return builder.build();
    }

    public static AlertDialogFragment createEditAlert(Context context) {
        // Shows the buildErrorDetail text under the editor error title, with ok in the negative
        // slot.
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(context);
        builder.setTitle(context.getString(R.string.editor_error_title));
        builder.setMessage(buildErrorDetail(context));
        builder.setNegativeButtonResId(android.R.string.ok);

        return builder.build();
    }

    public static ProgressDialogFragment createProgressCancelable3(Context context) {
        // Shows the please-wait title and message with a cancel label, and touches outside do not
        // cancel.
        ProgressDialogFragment.ProgressDialogBuilder pb = new ProgressDialogFragment.ProgressDialogBuilder(context);
        pb.setTitle(R.string.cmn_please_wait);
        pb.setMessageId( R.string.cmn_please_wait_progress );
        pb.setNegativeTextId( android.R.string.cancel );
        pb.setCanceledOnTouchOutside(false);

        return pb.build();

    }

    public static MessageDialogFragment createSecondConfirm(MessageDialogFragment.ButtonListener listener, boolean tracking) {

        MessageDialogFragment.Builder builder = new MessageDialogFragment.Builder()
                .setMessageResId( R.string.press_ok_to_reset_fun_permission )
                .setPositiveResId( R.string.sendfax_popup_b)
                .setNegativeResId( R.string.cmn_cancel )
                .setListener(listener)
                .setCancelable(false);

        if (tracking) {
            builder.setDetailResId( R.string.lk_cmn_log_enabled );
        }
        return builder.build();
    }

    public static AlertDialogFragment createWaitAlert(Context context) {


        // Has only a positive stop button and is not cancelable.
        return new AlertDialogFragment.AlertDialogBuilder( context )
                .setTitle( R.string.pa_image_capture_standby_s )
                .setMessage( R.string.pa_image_capture_standby )
                .setPositiveButtonResId( R.string.cmn_stop )
                .setCancelable( false )
                .build();

    }

    public static ProgressDialogFragment createProgressNoCancel3(Context context) {

        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessageId( R.string.cmn_please_wait_progress );
        builder.setCancelable( false );
        builder.setCanceledOnTouchOutside( false );
        builder.setNegativeTextId( -1 );
        return builder.build();

    }

    /**
     * For MBeamMachineDisableException the disable reasons are scanned in order, and the first
     * Power entry returns the machine-disable dialog; other reasons pass through the switch. With
     * no Power entry, an empty list included, the result is createNfcDefaultDialog, the same as
     * for MBeamNotCapableException and every other MBeamException.
     */
    private static AlertDialogFragment createMBeamErrorAlert(Context context, MBeamException e, NdefBrother.CapableFunc func) {
        if (e instanceof MBeamMachineDisableException) {
            MBeamMachineDisableException mbE = (MBeamMachineDisableException)e;
            for (NdefBrother.DisableBy disableBy
                    : mbE.getDisableBy()) {
                switch ( disableBy ) {
                    case Power:
                        return new AlertDialogFragment.AlertDialogBuilder( context )
                                .setTitle( R.string.nfc_machine_disable_s )
                                .setMessage( R.string.nfc_machine_disable )
                                .setNegativeButtonResId( android.R.string.ok )
                                .build();
                }
            }
            return createNfcDefaultDialog(context, func);
        } else if (e instanceof MBeamNotCapableException) {
            return createNfcDefaultDialog(context, func);
        }
        return createNfcDefaultDialog(context, func);
    }

    public static AlertDialogFragment createRetryAlert4(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder( context )
                .setTitle( R.string.lockfunc_dlg_error_failed )
                .setMessage( R.string.lockfunc_dlg_error_retry )
                .setPositiveButtonResId( R.string.lockfunc_dlg_tryagain )
                .setNegativeButtonResId(R.string.lockfunc_dlg_close)
                .setCancelable( false )
                .build();

    }

    public static AlertDialogFragment createWifiAlert(Context context, String wifiTitle) {

        // The title is a fixed string literal, not a resource, and the caller's wifiTitle is
        // placed in the message slot.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle("かざして無線LAN接続")
                .setMessage(wifiTitle)
                .setPositiveButtonResId(R.string.close)
                .setNegativeButtonResId(R.string.cmn_cancel)
                .build();

    }

    public static AlertDialogFragment createAlertWithTitle2(Context context) {


        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle( R.string.editor_error_title )
                .setMessage( R.string.editor_error_msg )
                .setPositiveButtonResId( R.string.close)
                .setCancelable( false )
                .build();

    }

    public static AlertDialogFragment createRetryAlert5(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder( context )
                .setTitle( R.string.lockfunc_dlg_error_failed_sprint )
                .setMessage( R.string.lockfunc_dlg_error_retry_sprint )
                .setPositiveButtonResId( R.string.s_logout )
                .setNegativeButtonResId(R.string.lockfunc_dlg_close)
                .setCancelable( false )
                .build();

    }

    public static AlertDialogFragment createMessageAlert(Context context, String error_Msg) {

        Context nonNullContext = Checks.requireNonNull(context);


        // Shows the caller's error text under the R.string.cmn_detail title with a negative close,
        // after the context check.
        return new AlertDialogFragment.AlertDialogBuilder(nonNullContext).setTitle(R.string.cmn_detail)
                .setMessage(error_Msg)
                .setNegativeButtonResId(R.string.close).build();


    }

    public static AlertDialogFragment createRetryAlert6(Context context) {

        return new AlertDialogFragment.AlertDialogBuilder( context )
                .setTitle( R.string.lockfunc_dlg_error_updatemfpstatus )
                .setMessage( R.string.lockfunc_dlg_error_start_logout )
                .setPositiveButtonResId( R.string.cmn_stop )
                .setNegativeButtonResId(R.string.cmn_cancel)
                .setCancelable( false )
                .build();

    }

    public static AlertDialogFragment createMessageNoTitle(Context context, String errorMsg) {

        return new AlertDialogFragment.AlertDialogBuilder(Checks.requireNonNull(context)).setMessage(errorMsg).setNegativeButtonResId(R.string.close).build();


    }

    public static AlertDialogFragment createSignInAlert(Context context) {
        // Builds the same dialog as createDualLineDialog except that the second line comes from
        // R.string.common_login_msg4.
        String msg = context.getString(R.string.common_login_msg1) + "\n" +
                context.getString(R.string.common_login_msg4);
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(R.string.common_login_title)
                .setMessage(msg)
                .setPositiveButtonResId(R.string.cmn_no)
                .setNegativeButtonResId(R.string.cmn_cancel)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createLoginAlert(Context context) {


        return new AlertDialogFragment.AlertDialogBuilder(context).
                setMessage(R.string.common_retrying)
                .setPositiveButtonResId(R.string.close)
                .setCancelable(false)
                .build();


    }

    public static ProgressDialogFragment createProgressPlain(Context context) {


        // Sets only the spinner message and -1 negative text; both cancel flags keep the builder
        // defaults.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);

        builder.setMessageId(R.string.c_home_progress_spinner);

        builder.setNegativeTextId(-1);

        return builder.build();


    }

    // ---- Dialogs asked for by the screens and tasks under these names. ----

    private static AlertDialogFragment message(Context context, int titleId, int messageId) {
        // Base for most message aliases below: a resource title and message with one platform ok
        // in the negative slot and default cancel flags.
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setNegativeButtonResId(android.R.string.ok)
                .build();
    }

    /**
     * Takes strings instead of resource ids; otherwise it is the same as message, and callers
     * resolve any resource text before passing it.
     */
    private static AlertDialogFragment messageText(Context context, String title, String message) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButtonResId(android.R.string.ok)
                .build();
    }

    /**
     * The caller chooses the positive label, and the negative slot is always the platform cancel.
     */
    private static AlertDialogFragment confirm(Context context, int titleId, int messageId, int positiveId) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButtonResId(positiveId)
                .setNegativeButtonResId(android.R.string.cancel)
                .build();
    }

    /**
     * With cancelable false, it sets -1 as the negative text id and turns off setCancelable; the
     * touch-outside setting is never changed here. With true, the negative text and cancel flag
     * keep the builder defaults.
     */
    private static ProgressDialogFragment progress(Context context, int messageId, boolean cancelable) {
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessageId(messageId);
        if (!cancelable) {
            builder.setNegativeTextId(-1);
            builder.setCancelable(false);
        }
        return builder.build();
    }

    /**
     * Behaves like progress but takes the message as a string, for text formatted or resolved by
     * the caller.
     */
    private static ProgressDialogFragment progressText(Context context, String message, boolean cancelable) {
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessage(message);
        if (!cancelable) {
            builder.setNegativeTextId(-1);
            builder.setCancelable(false);
        }
        return builder.build();
    }

    // progress

    public static ProgressDialogFragment createProgressDialog(Context context) {
        // The cancelable please-wait progress, which newProgressDialog also returns.
        return progress(context, R.string.cmn_please_wait_progress, true);
    }

    /** style 1 shows a horizontal bar (ProgressDialog.STYLE_HORIZONTAL), used while pages are counted. */
    public static ProgressDialogFragment createProgressDialog(Context context, int style) {
        // Unlike the progress helper, it sets only the message and the style; the negative text
        // and cancel flags keep their defaults.
        ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
        builder.setMessageId(R.string.cmn_processing);
        builder.setProgressStyle(style);
        return builder.build();
    }

    public static ProgressDialogFragment createProgressDialog(Context context, String message) {
        return progressText(context, message, true);
    }

    public static ProgressDialogFragment newProgressDialog(Context context) {
        return createProgressDialog(context);
    }

    /**
     * Forwards style unchanged to createProgressDialog(Context, int).
     */
    public static ProgressDialogFragment createDialogFragment(Context context, int style) {
        return createProgressDialog(context, style);
    }

    /**
     * Not cancelable, with R.string.dlg_canceling as the message. createCancelingNoCancel and
     * createCancelProgressDialog return this same dialog.
     */
    public static ProgressDialogFragment createCancelingDialog(Context context) {
        return progress(context, R.string.dlg_canceling, false);
    }

    public static ProgressDialogFragment createCancelingNoCancel(Context context) {
        return createCancelingDialog(context);
    }

    public static ProgressDialogFragment createCancelProgressDialog(Context context) {
        return createCancelingDialog(context);
    }

    public static ProgressDialogFragment createAddImageProgressDialog(Context context) {
        return progress(context, R.string.cmn_processing, true);
    }

    public static ProgressDialogFragment createSendFaxProgressDialog(Context context) {
        return progress(context, R.string.cmn_sending, true);
    }

    /**
     * Built not cancelable, unlike the processing and sending progress dialogs around it.
     */
    public static ProgressDialogFragment createSavingImageDialog(Context context) {
        return progress(context, R.string.dlg_saving, false);
    }

    /**
     * createConvertProgressDialog, createCloudConvertProgressDialog and createOfficeConvertDialog
     * all return this converting progress.
     */
    public static ProgressDialogFragment createPrintConvertDialog(Context context) {
        return progress(context, R.string.dlg_converting, true);
    }

    public static ProgressDialogFragment createConvertProgressDialog(Context context) {
        return createPrintConvertDialog(context);
    }

    public static ProgressDialogFragment createCloudConvertProgressDialog(Context context) {
        return createPrintConvertDialog(context);
    }

    public static ProgressDialogFragment createOfficeConvertDialog(Context context) {
        return createPrintConvertDialog(context);
    }

    /**
     * Uses the please-wait message without cancelling, like
     * createCloudserviceSignInProgressNoCancel.
     */
    public static ProgressDialogFragment createDeviceQueryProgressDialog(Context context) {
        return progress(context, R.string.cmn_please_wait_progress, false);
    }

    public static ProgressDialogFragment createPreviewProgressDialog(Context context) {
        return progress(context, R.string.common_msg_is_loading, true);
    }

    public static ProgressDialogFragment createPrintProgressDialog(Context context) {
        return progress(context, R.string.cmn_printing, true);
    }

    /**
     * The connect label is resolved first because progressText takes a string;
     * createConnectingToWiFiDirect returns this.
     */
    public static ProgressDialogFragment createWifiDirectProgressDialog(Context context) {
        return progressText(context, context.getString(R.string.common_main_sub_label_connect), true);
    }

    public static ProgressDialogFragment createConnectingToWiFiDirect(Context context) {
        return createWifiDirectProgressDialog(context);
    }

    public static ProgressDialogFragment createSearching(Context context) {
        return progress(context, R.string.dlg_searching, true);
    }

    public static ProgressDialogFragment createSearchingDialog(Context context) {
        return createSearching(context);
    }

    public static ProgressDialogFragment createProcessingDialogNoCancel(Context context) {
        return progress(context, R.string.cmn_processing, false);
    }

    /**
     * createEmailSelectionDialog, createLoadingDialog, createListProgressDialog and
     * createPreviewProgressDialog build identical cancelable loading progress dialogs.
     */
    public static ProgressDialogFragment createEmailSelectionDialog(Context context) {
        return progress(context, R.string.common_msg_is_loading, true);
    }

    public static ProgressDialogFragment createLoadingDialog(Context context) {
        return progress(context, R.string.common_msg_is_loading, true);
    }

    public static ProgressDialogFragment createListProgressDialog(Context context) {
        return progress(context, R.string.common_msg_is_loading, true);
    }

    /**
     * serviceName is inserted into R.string.downloading_from_service through getString's format
     * arguments.
     */
    public static ProgressDialogFragment createDownloadProgressDialog(Context context, String serviceName) {
        return progressText(context, context.getString(R.string.downloading_from_service, serviceName), true);
    }

    public static ProgressDialogFragment createCaptureProgressDialog(Context context) {
        return progress(context, R.string.cmn_processing, true);
    }

    public static ProgressDialogFragment createCloudserviceSignInProgressNoCancel(Context context) {
        return progress(context, R.string.cmn_please_wait_progress, false);
    }

    public static ProgressDialogFragment createWaitingDialog(Context context) {
        return progress(context, R.string.cmn_please_wait_progress, true);
    }

    // messages

    public static AlertDialogFragment createErrorDialog(Context context) {
        // The overload without a throwable always gives the generic failure pair; the Throwable
        // overload maps a specific failure.
        return message(context, R.string.cmn_fail_s, R.string.cmn_fail);
    }

    /**
     * Returns exactly what createErrorDialog(context, error) returns, including the generic pair
     * for a null error; createCloudConvertError does the same.
     */
    public static AlertDialogFragment newErrorDialog(Context context, Throwable error) {
        return createErrorDialog(context, error);
    }

    public static AlertDialogFragment createCloudConvertError(Context context, Throwable error) {
        return createErrorDialog(context, error);
    }

    /**
     * newEmptyResultDialog, newNoPreviewDialog and createNoResultDialog all return this
     * conversion-error message.
     */
    public static AlertDialogFragment createCloudConvertNoImageError(Context context) {
        return message(context, R.string.cmn_convert_s, R.string.cmn_convert_m);
    }

    public static AlertDialogFragment newEmptyResultDialog(Context context) {
        return createCloudConvertNoImageError(context);
    }

    public static AlertDialogFragment newNoPreviewDialog(Context context) {
        return createCloudConvertNoImageError(context);
    }

    public static AlertDialogFragment createNoResultDialog(Context context) {
        return createCloudConvertNoImageError(context);
    }

    /**
     * Forwards all three arguments unchanged to createPrintErrorDialog.
     */
    public static android.support.v4.app.DialogFragment createPrintStateDialog(Context context, PrintState errorState, boolean isWiFiManualSetup) {
        return createPrintErrorDialog(context, errorState, isWiFiManualSetup);
    }

    /**
     * createPrintTimeOutErrorDialog and createTimeoutErrorDialog return this timeout message.
     */
    public static AlertDialogFragment createTimeoutDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.easySetup_common_error_connect_timeout1);
    }

    public static AlertDialogFragment createPrintTimeOutErrorDialog(Context context) {
        return createTimeoutDialog(context);
    }

    public static AlertDialogFragment createTimeoutErrorDialog(Context context) {
        return createTimeoutDialog(context);
    }

    /**
     * Shows the same connection pair as createDeviceServerErrorDialog and
     * createConnectionFailedDialog(Context).
     */
    public static AlertDialogFragment createRequestErrorDialog(Context context) {
        return message(context, R.string.cmn_connect_s, R.string.cmn_connect_m);
    }

    /**
     * Takes title then message, while createDeviceFuncLockedDialog takes message then title; both
     * pass them to messageText in the right order.
     */
    public static AlertDialogFragment createLockedDialog(Context context, String title, String message) {
        return messageText(context, title, message);
    }

    /**
     * The two-argument form supplies the secure-function-locked title around the caller's message.
     */
    public static AlertDialogFragment createLockedDialog(Context context, String message) {
        return messageText(context, context.getString(R.string.error_secure_func_locked_title), message);
    }

    public static AlertDialogFragment createDeviceFuncLockedDialog(Context context, String message, String title) {
        return messageText(context, title, message);
    }

    public static AlertDialogFragment createSecureFunctionLockDialog(Context context) {
        return message(context, R.string.error_secure_func_locked_title, R.string.error_secure_func_locked_msg);
    }

    public static AlertDialogFragment createAuthPublicLockedOutDialog(Context context) {
        return message(context, R.string.error_secure_func_locked_title, R.string.dlg_auth_locked_out);
    }

    public static AlertDialogFragment createAuthPublicPasswordIncorrectDialog(Context context) {
        return message(context, R.string.common_login_title, R.string.common_login_msg2);
    }

    public static AlertDialogFragment createDeviceServerErrorDialog(Context context) {
        return message(context, R.string.cmn_connect_s, R.string.cmn_connect_m);
    }

    public static AlertDialogFragment createNfcUnsupportedDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_nfc_unsupported);
    }

    /**
     * A confirm dialog with a settings label; createNfcDisabledDialog and
     * createNfcDisablePrintErrorDialog return the same dialog.
     */
    public static AlertDialogFragment createNfcDisableDialog(Context context) {
        return confirm(context, R.string.cmn_error, R.string.dlg_nfc_disabled, R.string.cmn_setting);
    }

    public static AlertDialogFragment createNfcDisabledDialog(Context context) {
        return createNfcDisableDialog(context);
    }

    public static AlertDialogFragment createNfcDisablePrintErrorDialog(Context context) {
        return createNfcDisableDialog(context);
    }

    public static AlertDialogFragment createNfcBeamAbandonedDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.error_nfc_cannot_connect_msg);
    }

    /**
     * createNoPermissionDialog returns this permission message.
     */
    public static AlertDialogFragment createNoStoragePermissionDialog(Context context) {
        return message(context, R.string.mm_title_permission_disable, R.string.error_permission_alert_long_message);
    }

    public static AlertDialogFragment createNoPermissionDialog(Context context) {
        return createNoStoragePermissionDialog(context);
    }

    public static AlertDialogFragment createNoStorageDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.disk_full);
    }

    /**
     * createUnsupportedFormatDialog returns this. The file dialogs below share the
     * R.string.cmn_file_s title and differ only in the message resource.
     */
    public static AlertDialogFragment createFormatDialog(Context context) {
        return message(context, R.string.cmn_file_s, R.string.cmn_file_m_disableprintfile);
    }

    public static AlertDialogFragment createUnsupportedFormatDialog(Context context) {
        return createFormatDialog(context);
    }

    public static AlertDialogFragment createImageWrongDialog(Context context) {
        return message(context, R.string.cmn_file_s, R.string.cmn_file_m_);
    }

    public static AlertDialogFragment createFileNotFoundDialog(Context context) {
        return message(context, R.string.cmn_file_s, R.string.cmn_file_m);
    }

    public static AlertDialogFragment createFileNotSaveDialog(Context context) {
        return message(context, R.string.cmn_file_s, R.string.dlg_file_not_saved);
    }

    /**
     * The printed-file confirmations share the notice title and a cancel button and differ in
     * message and positive label.
     */
    public static AlertDialogFragment createPreviousNotPrintedDialog(Context context) {
        return confirm(context, R.string.dialog_notice_title, R.string.dlg_previous_not_printed, android.R.string.ok);
    }

    public static AlertDialogFragment createFileNotPrintedDialog(Context context) {
        return confirm(context, R.string.dialog_notice_title, R.string.dlg_file_not_printed, android.R.string.ok);
    }

    public static AlertDialogFragment createConfirmFilePrintedDialog(Context context) {
        return confirm(context, R.string.dialog_notice_title, R.string.dlg_file_printed_confirm, android.R.string.ok);
    }

    public static AlertDialogFragment createCheckPrintDialog(Context context) {
        return confirm(context, R.string.dialog_notice_title, R.string.dlg_check_print, R.string.cmn_print);
    }

    /**
     * createDeleteEditedImageDialog returns this confirmation.
     */
    public static AlertDialogFragment createEditedImageDeleteDialog(Context context) {
        return confirm(context, R.string.delete_title, R.string.dlg_edited_image_delete, android.R.string.ok);
    }

    public static AlertDialogFragment createDeleteEditedImageDialog(Context context) {
        return createEditedImageDeleteDialog(context);
    }

    /**
     * createCreatingFaxImageErrorDialog returns this fax job error.
     */
    public static AlertDialogFragment createFaxJobErrorDialog(Context context) {
        return message(context, R.string.cmn_fail_s, R.string.dlg_fax_job_error);
    }

    public static AlertDialogFragment createCreatingFaxImageErrorDialog(Context context) {
        return createFaxJobErrorDialog(context);
    }

    public static AlertDialogFragment createSendFaxErrorDialog(Context context) {
        return message(context, R.string.cmn_fail_s, R.string.dlg_send_fax_error);
    }

    /**
     * The three fax-number errors share the R.string.cmn_error title and differ only in message.
     */
    public static AlertDialogFragment createTooLongNumberDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_fax_number_too_long);
    }

    public static AlertDialogFragment newCannotAddNumberDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_fax_number_cannot_add);
    }

    public static AlertDialogFragment newNumberOverLimitDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_fax_number_over_limit);
    }

    /**
     * A confirm dialog with a select label; createSelectDeviceDialog and createDeviceSelectDialog
     * return the same dialog.
     */
    public static AlertDialogFragment createNoDeviceDialog(Context context) {
        return confirm(context, R.string.dialog_notice_title, R.string.dlg_no_device, R.string.cmn_select);
    }

    public static AlertDialogFragment createSelectDeviceDialog(Context context) {
        return createNoDeviceDialog(context);
    }

    public static AlertDialogFragment createDeviceSelectDialog(Context context) {
        return createNoDeviceDialog(context);
    }

    /**
     * Confirms a change of shared device, with ok and cancel.
     */
    public static AlertDialogFragment createChangeDeviceShareDialog(Context context) {
        return confirm(context, R.string.dialog_notice_title, R.string.dlg_change_device_share, android.R.string.ok);
    }

    /**
     * createNoDeviceCapsMismatchDialog and createNotMatchDialog return this mismatch message.
     */
    public static AlertDialogFragment createCapsMismatchDialog(Context context) {
        return message(context, R.string.dialog_notice_title, R.string.dlg_caps_mismatch);
    }

    public static AlertDialogFragment createNoDeviceCapsMismatchDialog(Context context) {
        return createCapsMismatchDialog(context);
    }

    public static AlertDialogFragment createNotMatchDialog(Context context) {
        return createCapsMismatchDialog(context);
    }

    /**
     * Confirms invalid input or output settings, with ok and cancel.
     */
    public static AlertDialogFragment createInvalidInputOutputDialog(Context context) {
        return confirm(context, R.string.dialog_notice_title, R.string.dlg_invalid_input_output, android.R.string.ok);
    }

    public static AlertDialogFragment createAdsShareErrorDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_ads_share_error);
    }

    /**
     * Shows the caller's message under the R.string.cmn_connect_s title.
     */
    public static AlertDialogFragment createNetworkErrorDialog(Context context, String message, boolean isWifi) {
        return messageText(context, context.getString(R.string.cmn_connect_s), message);
    }

    /**
     * Uses the R.string.cmn_error title. The boolean overload and createValidateDeviceFailedDialog
     * return what this returns.
     */
    public static AlertDialogFragment createAlertDialog(Context context, String message) {
        return messageText(context, context.getString(R.string.cmn_error), message);
    }

    public static AlertDialogFragment createAlertDialog(Context context, String message, boolean isWifi) {
        return createAlertDialog(context, message);
    }

    /**
     * The three-argument form shows the caller's own title instead of R.string.cmn_error.
     */
    public static AlertDialogFragment createAlertDialog(Context context, String title, String message) {
        return messageText(context, title, message);
    }

    public static AlertDialogFragment createValidateDeviceFailedDialog(Context context, String message, boolean isWifi) {
        return createAlertDialog(context, message);
    }

    /**
     * The string overload below keeps the same title and replaces the message with the caller's
     * text.
     */
    public static AlertDialogFragment createConnectionFailedDialog(Context context) {
        return message(context, R.string.cmn_connect_s, R.string.cmn_connect_m);
    }

    public static AlertDialogFragment createConnectionFailedDialog(Context context, String message) {
        return messageText(context, context.getString(R.string.cmn_connect_s), message);
    }

    /**
     * Cannot-connect pair; the string overload and createNoSuchDialog keep this title with caller
     * text.
     */
    public static AlertDialogFragment createConnectFailedDialog(Context context) {
        return message(context, R.string.easySetup_common_dialog_title_cannot_connect, R.string.easysetup_connection_error);
    }

    public static AlertDialogFragment createConnectFailedDialog(Context context, String message) {
        return messageText(context, context.getString(R.string.easySetup_common_dialog_title_cannot_connect), message);
    }

    /**
     * The no-network and cloud-access messages use separate cloud service title resources.
     */
    public static AlertDialogFragment createCannotConnectDialog(Context context) {
        return message(context, R.string.cloudservice_dlg_title_nonet, R.string.cloudservice_dlg_msg_nonet);
    }

    public static AlertDialogFragment createCannotAccessDialog(Context context) {
        return message(context, R.string.cs_generic_dialog_title, R.string.cloud_service_error_body);
    }

    public static AlertDialogFragment createCloudServiceErrorDialog(Context context, String title, String message) {
        return messageText(context, title, message);
    }

    public static AlertDialogFragment createNotGoogleServiceDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_no_google_service);
    }

    /**
     * The title is the caller's service name string; the message is the sign-out resource with ok
     * and cancel.
     */
    public static AlertDialogFragment createSignOutDialog(Context context, String serviceName) {
        return new AlertDialogFragment.AlertDialogBuilder(context)
                .setTitle(serviceName)
                .setMessage(R.string.dlg_sign_out)
                .setPositiveButtonResId(android.R.string.ok)
                .setNegativeButtonResId(android.R.string.cancel)
                .build();
    }

    /**
     * The remaining single-message errors below all go through message with a fixed title and one
     * ok button.
     */
    public static AlertDialogFragment createOomDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_out_of_memory);
    }

    public static AlertDialogFragment createCaptureErrorDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_capture_error);
    }

    public static AlertDialogFragment createScanNextDialog(Context context) {
        return confirm(context, R.string.cmn_scan, R.string.dlg_scan_next, R.string.cmn_scan);
    }

    public static AlertDialogFragment createDuplexSizeErrorDialog(Context context) {
        return message(context, R.string.cmn_scan_docinvalid_s, R.string.dlg_scan_duplex_size);
    }

    public static AlertDialogFragment createBusinessCardErrorDialog(Context context) {
        return message(context, R.string.cmn_scan_docinvalid_s, R.string.dlg_scan_business_card);
    }

    public static AlertDialogFragment createBatteryLowDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_battery_low);
    }

    public static AlertDialogFragment createStackFullDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_stack_full);
    }

    public static AlertDialogFragment createPluginNotSupportedDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_plugin_not_supported);
    }

    /**
     * createHandOverIOException, newHandOverErrorDialog and the HandOverIOException overload of
     * createHandOverErrorDialog all forward unchanged to createHandOverIOErrorDialog.
     */
    public static AlertDialogFragment createHandOverIOException(Context context, HandOverIOException e, NdefBrother.CapableFunc func) {
        return createHandOverIOErrorDialog(context, e, func);
    }

    public static AlertDialogFragment newHandOverErrorDialog(Context context, HandOverIOException e, NdefBrother.CapableFunc func) {
        return createHandOverIOErrorDialog(context, e, func);
    }

    public static AlertDialogFragment createHandOverErrorDialog(Context context, HandOverIOException e, NdefBrother.CapableFunc func) {
        return createHandOverIOErrorDialog(context, e, func);
    }

    /**
     * Uses TheApp.getInstance() as the context, so it needs none from the caller;
     * newCdLabelGuidanceDialog returns this.
     */
    public static AlertDialogFragment createCDLabelPrintGuidanceDialog() {
        return new AlertDialogFragment.AlertDialogBuilder(TheApp.getInstance())
                .setTitle(R.string.cd_label_printing_title)
                .setMessage(R.string.dlg_cd_label_guidance)
                .setNegativeButtonResId(android.R.string.ok)
                .build();
    }

    public static AlertDialogFragment newCdLabelGuidanceDialog() {
        return createCDLabelPrintGuidanceDialog();
    }

    /**
     * Shows copy information under the copy title with one ok.
     */
    public static AlertDialogFragment createCopyAboutDialog(Context context) {
        return message(context, R.string.cmn_copy, R.string.dlg_copy_about);
    }

    /**
     * A confirm dialog with an install label; the three firmware aliases below return the same
     * dialog.
     */
    public static AlertDialogFragment createFirmwareUpdateDialog(Context context) {
        return confirm(context, R.string.dialog_notice_title, R.string.dlg_firmware_update, R.string.cmn_install);
    }

    public static AlertDialogFragment createFirmwareUpdateWarningDialog(Context context) {
        return createFirmwareUpdateDialog(context);
    }

    public static AlertDialogFragment createCDPluginFirmwareUpdateDialog(Context context) {
        return createFirmwareUpdateDialog(context);
    }

    public static AlertDialogFragment createCDPluginWDFirmwareUpdateDialog(Context context) {
        return createFirmwareUpdateDialog(context);
    }

    /**
     * An image dialog with no icon or image resource; the header and content are resolved strings
     * with install and later labels.
     */
    public static ImageDialogFragment createFirmUpdateDialog(Context context, ImageDialogFragment.ResultListener listener) {
        return new ImageDialogFragment()
                .setHeaderText(context.getString(R.string.dialog_notice_title))
                .setContextText(context.getString(R.string.dlg_firmware_update))
                .setPositiveText(context.getString(R.string.cmn_install))
                .setNegativeText(context.getString(R.string.cmn_later))
                .setResultListener(listener);
    }

    /**
     * Sets only a negative close text, so it offers a single button.
     */
    public static ImageDialogFragment createFaxRxHowToUseDialog(Context context, ImageDialogFragment.ResultListener listener) {
        return new ImageDialogFragment()
                .setHeaderText(context.getString(R.string.cmn_fax_rx))
                .setContextText(context.getString(R.string.dlg_fax_rx_how_to_use))
                .setNegativeText(context.getString(R.string.close))
                .setResultListener(listener);
    }

    public static AlertDialogFragment createUsbHostUnsupportedDialog(Context context) {
        return message(context, R.string.cmn_error, R.string.dlg_usb_host_unsupported);
    }

    /**
     * createNoWifiConnectionDialog returns this Wi-Fi-off confirmation.
     */
    public static AlertDialogFragment createNoWifiDialog(Context context) {
        return confirm(context, R.string.cmn_error, R.string.error_connect_wifi_off_msg, R.string.cmn_setting);
    }

    public static AlertDialogFragment createNoWifiConnectionDialog(Context context) {
        return createNoWifiDialog(context);
    }

    /**
     * createEnableBluetoothDialog returns this confirmation.
     */
    public static AlertDialogFragment createBlueTConfirmOpenDialog(Context context) {
        return confirm(context, R.string.dialog_notice_title, R.string.dlg_bluetooth_enable, android.R.string.ok);
    }

    public static AlertDialogFragment createEnableBluetoothDialog(Context context) {
        return createBlueTConfirmOpenDialog(context);
    }

    /**
     * Needs no context and is not cancelable, with ok and cancel labels kept as resource ids.
     */
    public static MessageDialogFragment createBluetoothPermissionDialog(MessageDialogFragment.ButtonListener listener, boolean shownBefore) {
        return new MessageDialogFragment.Builder()
                .setMessageResId(R.string.dlg_bluetooth_permission)
                .setPositiveResId(android.R.string.ok)
                .setNegativeResId(R.string.cmn_cancel)
                .setListener(listener)
                .setCancelable(false)
                .build();
    }

    /**
     * Uses a settings label for the positive button; showLocationPermissionDialog returns this
     * same dialog.
     */
    public static MessageDialogFragment showLocationFunctionDialog(MessageDialogFragment.ButtonListener listener, boolean shownBefore) {
        return new MessageDialogFragment.Builder()
                .setMessageResId(R.string.error_no_access_coarse_location_permission)
                .setPositiveResId(R.string.cmn_setting)
                .setNegativeResId(R.string.cmn_cancel)
                .setListener(listener)
                .setCancelable(false)
                .build();
    }

    public static MessageDialogFragment showLocationPermissionDialog(MessageDialogFragment.ButtonListener listener, boolean shownBefore) {
        return showLocationFunctionDialog(listener, shownBefore);
    }

    /**
     * Shows the same location message as the permission variant below, but under the notice title
     * with a settings label instead of the permission title with ok.
     */
    public static AlertDialogFragment createLocationServiceDialog(Context context) {
        return confirm(context, R.string.dialog_notice_title, R.string.error_no_access_coarse_location_permission, R.string.cmn_setting);
    }

    public static AlertDialogFragment createLocationPermissionDialog(Context context) {
        return confirm(context, R.string.mm_title_permission_disable, R.string.error_no_access_coarse_location_permission, android.R.string.ok);
    }

    public static AlertDialogFragment createMultipleResultDialog(Context context) {
        return message(context, R.string.dialog_notice_title, R.string.dlg_setup_multiple_devices);
    }

    public static AlertDialogFragment createInternalErrorDialog(Context context) {
        return message(context, R.string.cmn_application_error_title, R.string.cloud_internal_error_message);
    }

    /**
     * deviceName becomes the body, and the positive label is the connect text.
     */
    public static MessageDialog createSearchResultDialog(String deviceName, MessageDialog.MessageDialogListener listener) {
        return new MessageDialog.MessageDialogBuilder()
                .setTitleRes(R.string.dialog_notice_title)
                .setBody(deviceName)
                .setPositiveButtonRes(R.string.common_main_sub_label_connect)
                .setNegativeButtonRes(R.string.cmn_cancel)
                .setListener(listener)
                .setCancelable(false)
                .build();
    }

    public static AlertDialogFragment createConnectDeviceDialog(Context context) {
        return message(context, R.string.dialog_notice_title, R.string.dlg_setup_connect_device);
    }

    public static AlertDialogFragment createConnectDeviceWithLedDialog(Context context) {
        return message(context, R.string.dialog_notice_title, R.string.dlg_setup_connect_device_led);
    }

    /**
     * A confirm dialog with a stop label; createStopDialog and createSetupStopDialog return the
     * same dialog.
     */
    public static AlertDialogFragment createStopSetupDialog(Context context) {
        return confirm(context, R.string.c_first_time_setup_title_exit_setup_mode, R.string.c_first_time_setup_message_exit_setup_1, R.string.cmn_stop);
    }

    public static AlertDialogFragment createStopDialog(Context context) {
        return createStopSetupDialog(context);
    }

    public static AlertDialogFragment createSetupStopDialog(Context context) {
        return createStopSetupDialog(context);
    }

    /**
     * Gives the same result as createConnectFailedDialog(Context, String): the caller's text under
     * the cannot-connect title.
     */
    public static AlertDialogFragment createNoSuchDialog(Context context, String message) {
        return messageText(context, context.getString(R.string.easySetup_common_dialog_title_cannot_connect), message);
    }

    public static AlertDialogFragment createPasswordErrorDialog(Context context) {
        return message(context, R.string.easySetup_common_dialog_title_cannot_connect, R.string.dlg_setup_password_error);
    }

    public static AlertDialogFragment createConnectToPcDialog(Context context) {
        return message(context, R.string.dialog_notice_title, R.string.dlg_setup_connect_to_pc);
    }
}
