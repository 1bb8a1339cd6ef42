/*
 * Represents the device's scan function. It keeps two scan job tickets, a regular one and a plugin
 * one, chosen by a boolean flag, plus a lock flag that sets the badge and decides whether a tap
 * opens a locked dialog. Visibility follows whether the current device has a scanner adapter and
 * is refreshed in onDeviceChanged after the base class runs.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeProvider;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeValues;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItemList;
import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static validation.Checks.requireNonNull;

/**
 * スキャン機能
 */
@SerializeOption
public class ScanFunc extends FuncBase implements ScanFunctions, BadgeProvider {

    /**
     * The constant UUID.
     */
    public final static UUID UUID_SELF = requireNonNull(UUID.fromString("a192ec60-4ec2-11e4-916c-0800200c9a66"));
    /**
     * The constant SCAN_LOCKED.
     */
    public static final String SCAN_LOCKED = "scan_locked";

    /**
     * Starts false in the constructor; change it through setScanLocked so observers are told.
     */
    @Getter
    private boolean mIsScanLocked;

    /**
     * The Cloud job ticket.
     */
    @Expose
    @SerializedName("CloudJobTicket")
    private CJT.CloudJobTicket cloudJobTicket = requireNonNull(TicketHelper.createDefaultScanTicket());

    /**
     * The Plugin cloud job ticket.
     */
    private CJT.CloudJobTicket pluginCloudJobTicket = requireNonNull(TicketHelper.createDefaultScanTicket());

    /**
     * Fixed to TheDir.ScanFunc by the constructor.
     */
    @Getter
    private final TheDir theDir;

    /**
     * Gives the instance the fixed UUID_SELF and starts it unlocked with an empty preview item
     * list.
     */
    public ScanFunc() {
        this.theDir = TheDir.ScanFunc;
        this.imagePrintPreviewItemList = new ImagePrintPreviewItemList();
        this.mIsScanLocked = false;
        super.setUuid(UUID_SELF);
    }

    /**
     * GONE when the device has no scanner adapter, VISIBLE otherwise.
     */
    private void updateVisiblity(final DeviceBase deviceBase) {
        if (!deviceBase.hasScannerAdapter()) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(VISIBLE);
        }
    }

    /**
     * Gets cloud job ticket.
     *
     * @param isPlugin the is plugin
     * @return the cloud job ticket
     */
    @Override
    public CJT.CloudJobTicket getCloudJobTicket(final boolean isPlugin) {
        // true selects the plugin ticket, which has no @Expose, so Gson set to exposed fields only
        // leaves it out; the regular ticket is stored under CloudJobTicket.
        if (isPlugin) {
            return this.pluginCloudJobTicket;
        }
        return this.cloudJobTicket;
    }

    @Getter
    @Setter
    @NonNull
    private ImagePrintPreviewItemList imagePrintPreviewItemList;

    /**
     * Set cloud job ticket.
     *
     * @param cloudJobTicket the cloud job ticket
     * @param isPlugin       the is plugin
     */
    @Override
    public void setCloudJobTicket(final CJT.CloudJobTicket cloudJobTicket, final boolean isPlugin) {
        // Replaces the chosen ticket with the given one; no null check is made.
        if (isPlugin) {
            this.pluginCloudJobTicket = cloudJobTicket;
        } else {
            this.cloudJobTicket = cloudJobTicket;
        }
    }

    @Override
    public void onClickTopFuncButton(final FragmentManager v4FragmentManager, final Context context) {
        // When locked, a dialog tagged SCAN_LOCKED is shown; otherwise the base class's
        // single-argument click handling runs.
        if (this.mIsScanLocked) {
            final String title = context.getString(2131624377);
            final String message = context.getString(2131624378);
            this.showDeviceFuncLockedDialog(v4FragmentManager, context, title, message, SCAN_LOCKED);
        } else {
            super.onClickTopFuncButton(context);
        }
    }

    @Override
    public boolean onDeviceChanged(final DeviceBase newDeviceBase) {
        // Base class first, then visibility from the new device; the base result is returned.
        final boolean ret = super.onDeviceChanged(newDeviceBase);
        this.updateVisiblity(newDeviceBase);
        return ret;
    }

    @Override
    public BadgeValues onGetBadge() {
        // Locked shows the badgeSuccess badge; unlocked shows none.
        if (this.mIsScanLocked) {
            return requireNonNull(BadgeValues.badgeSuccess);
        } else {
            return requireNonNull(BadgeProvider.NONE);
        }
    }

    /**
     * Sets scan locked.
     *
     * @param isScanLocked the is scan locked
     */
    public void setScanLocked(boolean isScanLocked) {
        // Marking the object changed first is what lets notifyObservers reach observers, including
        // a parent SubFuncList's observer.
        this.mIsScanLocked = isScanLocked;
        this.setChanged();
        this.notifyObservers();
    }
}
