/*
 * Represents the device's print function. It keeps one job ticket per kind of content (image,
 * plain text, HTML, document, map, plugin), picks among them by MIME type, and launches the file
 * picker that leads to print preview. Its visibility follows whether the current device has a
 * printer adapter, and is re-evaluated in onDeviceChanged after the base class handles the switch.
 * A lock flag, changed through setPrintLocked with an observer notification, decides both the
 * badge and whether a tap opens a locked dialog or starts the print flow. A soft reference to the
 * open preview activity lets isPrinted ask it whether it can close.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeProvider;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeValues;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItemList;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.setting.CapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.setting.FullCapabilityProvider;
import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static validation.Checks.requireNonNull;

/**
 * 印刷機能.
 */
@SerializeOption
public class PrintFunc extends FuncBase implements PrintPreviewHost, BadgeProvider {

    /**
     * The constant UUID_SELF.
     */
    public static final UUID UUID_SELF = requireNonNull(UUID.fromString("6af376c0-4ec2-11e4-916c-0800200c9a66"));
    /**
     * The constant PRINT_LOCKED.
     */
    public static final String PRINT_LOCKED = "PRINT_LOCKED";

    /**
     * Starts false in the constructor; change it through setPrintLocked so observers are told.
     */
    @Getter
    private boolean mIsPrintLocked;

    @Getter
    @Setter
    @NonNull
    @Expose
    @SerializedName("CloudJobTicket")
    private CJT.CloudJobTicket cloudJobTicket = TicketHelper.createDefaultInstance();
    /**
     * Serves PDF, both spreadsheet types and every unmatched type, including a null type passed to
     * setCloudJobTicket.
     */
    @Getter
    @Setter
    @NonNull
    @Expose
    @SerializedName("DocumentCloudJobTicket")
    private CJT.CloudJobTicket documentCloudJobTicket = TicketHelper.createDefaultInstance();
    @Getter
    @Setter
    @NonNull
    @Expose
    @SerializedName("CloudCloudJobTicket")
    private CJT.CloudJobTicket cloudCloudJobTicket = TicketHelper.createDefaultInstance();
    /**
     * Selected for text/html content.
     */
    @Getter
    @Setter
    @NonNull
    @Expose
    @SerializedName("WebCloudJobTicket")
    private CJT.CloudJobTicket webCloudJobTicket = TicketHelper.createDefaultInstance();
    /**
     * Selected for text/plain content.
     */
    @Getter
    @Setter
    @NonNull
    @Expose
    @SerializedName("EmailCloudJobTicket")
    private CJT.CloudJobTicket emailCloudJobTicket = TicketHelper.createDefaultInstance();
    /**
     * Selected only for the map-print content type.
     */
    @Getter
    @Setter
    @NonNull
    @Expose
    @SerializedName("MapCloudJobTicket")
    private CJT.CloudJobTicket mapCloudJobTicket = TicketHelper.createDefaultInstance();

    /**
     * The Plugin cloud job ticket.
     */
    @Getter
    @Setter
    @NonNull
    private CJT.CloudJobTicket pluginCloudJobTicket = TicketHelper.createDefaultInstance();

    /**
     * Fixed to TheDir.PrintFunc by the constructor and never reassigned.
     */
    @Getter
    private final TheDir theDir;

    /**
     * Gives the instance the fixed UUID_SELF and starts it unlocked with an empty preview item
     * list.
     */
    public PrintFunc() {
        this.theDir = TheDir.PrintFunc;

        this.imagePrintPreviewItemList = new ImagePrintPreviewItemList();
        this.mIsPrintLocked = false;

        super.setUuid(UUID_SELF);
    }

    /**
     * GONE rather than INVISIBLE when no printer adapter exists, so the entry takes no layout
     * space.
     */
    private void updateVisiblity(final DeviceBase deviceBase) {
        if (!deviceBase.hasPrinterAdapter()) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(VISIBLE);
        }
    }

    @Getter
    @Setter
    @NonNull
    private ImagePrintPreviewItemList imagePrintPreviewItemList;

    @Override
    public CapabilityProvider getPrintSettingVisiblity() {
        // A new provider is built on each call; nothing is cached.
        return new FullCapabilityProvider();
    }

    /**
     * Sets cloud job ticket type.
     *
     * @param mimeType
     *         the mime type
     */
    @Override
    public void setCloudJobTicketType(final String mimeType) {
        // Protobuf newBuilder copies the stored ticket, so the stored instance is untouched until
        // the rebuilt one replaces it at the end.
        final CJT.CloudJobTicket.Builder cloudJobTicketBuilder = CJT.CloudJobTicket.newBuilder(TicketHelper.getCloudJobTicket(this, mimeType));
        final CJT.PrintTicketSection.Builder printTicketSectionBuilder = CJT.PrintTicketSection.newBuilder(cloudJobTicketBuilder.getPrint());
        // Spreadsheet tickets keep their orientation as stored; for every other type an AUTO
        // orientation item is merged into the print section.
        if (!"application/vnd.ms-excel".equals(mimeType) && !"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
            final CJT.PageOrientationTicketItem pageOrientationTicketItem = CJT.PageOrientationTicketItem.newBuilder().setType(CDD.PageOrientation.Type.AUTO).build();
            printTicketSectionBuilder.mergePageOrientation(pageOrientationTicketItem);
        }
        // The section builder is a separate copy, so its edits reach the ticket only once it is
        // set back here.
        cloudJobTicketBuilder.setPrint(printTicketSectionBuilder);
        final CJT.CloudJobTicket cloudJobTicket = requireNonNull(cloudJobTicketBuilder.build());
        // Written back under the same MIME type it was read for.
        TicketHelper.setCloudJobTicket(this, cloudJobTicket, mimeType);
    }

    @Override
    public void onClickTopFuncButton(final FragmentManager v4FragmentManager, final Context context) {
        // When locked, a dialog tagged PRINT_LOCKED is shown instead of opening the file picker.
        if (this.mIsPrintLocked) {
            final String title = context.getString(2131624377);
            final String message = context.getString(2131624378);
            showDeviceFuncLockedDialog(v4FragmentManager, context, title, message, PRINT_LOCKED);
        } else {
            onClickTopFuncButton(context);
        }
    }

    @Override
    public void onClickTopFuncButton(final Context context) {
        // The picker receives this function's UUID and PrintPreviewActivity as the class to start
        // next; the UUID is also packed into the passData bundle.
        final Intent intent = new Intent(context, FilerMainActivity.class);
        intent.putExtra("extra.uuid", this.getUuid());
        intent.putExtra("startClass", PrintPreviewActivity.class);

        final Bundle bundle = new Bundle();
        bundle.putSerializable("extra.uuid", this.getUuid());
        intent.putExtra("passData", bundle);

        context.startActivity(intent);
    }

    @Override
    public boolean onDeviceChanged(final DeviceBase newDeviceBase) {
        // The base class runs first; visibility is then derived from the new device, and the base
        // result is returned unchanged.
        final boolean ret = super.onDeviceChanged(newDeviceBase);
        this.updateVisiblity(newDeviceBase);
        return ret;
    }

    @Override
    public BadgeValues onGetBadge() {
        // Locked shows the badgeSuccess badge; unlocked shows none.
        if (this.mIsPrintLocked) {
            return requireNonNull(BadgeValues.badgeSuccess);
        } else {
            return requireNonNull(BadgeProvider.NONE);
        }
    }

    /**
     * Sets print locked.
     *
     * @param isPrintLocked
     *         the is print locked
     */
    public void setPrintLocked(boolean isPrintLocked) {
        // setChanged must come before notifyObservers, otherwise the notification is skipped;
        // inside a SubFuncList the parent re-broadcasts it.
        this.mIsPrintLocked = isPrintLocked;
        this.setChanged();
        this.notifyObservers();
    }

    /**
     * Soft reference so the preview activity can still be garbage collected; get() may return null
     * at any time.
     */
    @Getter
    @Setter
    private SoftReference<PrintPreviewActivity> referenceActivity;

    @Override
    public boolean isPrinted() {
        // Not printed when no preview was registered or it has been collected; otherwise the
        // activity's canClose answer is the result.
        if (this.referenceActivity == null) {
            return false;
        }
        final PrintPreviewActivity activity = this.referenceActivity.get();
        if(activity == null) {
            return false;
        }
        return activity.canClose();
    }

    @Override
    public CDD.PrinterDescriptionSection getPrinterDescriptionSection() throws IOException {
        // Asks the current device's printer adapter directly; its IOException propagates to the
        // caller.
        return this.getDevice().getPrinterAdapter().getPrinterDescriptionSection();
    }

    /**
     * Checks run in order: any type containing image/ (image/png, image/jpeg) gets the image
     * ticket; exact matches pick the text, HTML, document, map or plugin ticket; anything else,
     * such as application/msword, falls back to the document ticket. A null type is rejected by
     * requireNonNull.
     */
    @Override
    public CJT.CloudJobTicket getCloudJobTicket(final String contentType) {
        if (requireNonNull(contentType).contains("image/")) {
            return this.getCloudJobTicket();
        }

        if ("text/plain".equals(contentType)) {
            return this.getEmailCloudJobTicket();
        }

        if ("text/html".equals(contentType)) {
            return this.getWebCloudJobTicket();
        }

        if ("application/pdf".equals(contentType)) {
            return this.getDocumentCloudJobTicket();
        }

        if ("application/vnd.ms-excel".equals(contentType) || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(contentType)) {
            return this.getDocumentCloudJobTicket();
        }

        if ("application/vnd.brother-mapprint".equals(contentType)) {
            return this.getMapCloudJobTicket();
        }


        if ("application/vnd.brother-ipsplugin".equals(contentType) || "application/vnd.brother-ipsplugin-cdlabel".equals(contentType)) {
            return this.getPluginCloudJobTicket();
        }

        return this.getDocumentCloudJobTicket();
    }

    @Override
    public String getFriendlyName() {
        // Delegates to the current device.
        return this.getDevice().getFriendlyName();
    }

    @Override
    public void setCloudJobTicket(CJT.CloudJobTicket cloudJobTicket, String contentType) {
        // Mirrors getCloudJobTicket's mapping, so the ticket stored for a type is the one later
        // read for it; unlike the getter, a null type is accepted and lands in the document
        // ticket.
        if (contentType != null && contentType.contains("image/")) {
            this.setCloudJobTicket(cloudJobTicket);
            return;
        }

        if ("text/plain".equals(contentType)) {
            this.setEmailCloudJobTicket(cloudJobTicket);
            return;
        }

        if ("text/html".equals(contentType)) {
            this.setWebCloudJobTicket(cloudJobTicket);
            return;
        }

        if ("application/pdf".equals(contentType)) {
            this.setDocumentCloudJobTicket(cloudJobTicket);
            return;
        }

        if ("application/vnd.ms-excel".equals(contentType) || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(contentType)) {
            this.setDocumentCloudJobTicket(cloudJobTicket);
            return;
        }

        if ("application/vnd.brother-mapprint".equals(contentType)) {
            this.setMapCloudJobTicket(cloudJobTicket);
            return;
        }


        if ("application/vnd.brother-ipsplugin".equals(contentType) || "application/vnd.brother-ipsplugin-cdlabel".equals(contentType)) {
            this.setPluginCloudJobTicket(cloudJobTicket);
            return;
        }

        this.setDocumentCloudJobTicket(cloudJobTicket);
    }
}
