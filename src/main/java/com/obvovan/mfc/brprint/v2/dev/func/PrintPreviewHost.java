/*
 * Contract that a device-side object fulfils for the print preview screen. It supplies the working
 * directory, the device, its friendly name and printer description, the preview item list, and
 * cloud job tickets stored per string key, and it holds a soft back-reference to the preview
 * activity.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItemList;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.setting.CapabilityProvider;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.IOException;
import java.lang.ref.SoftReference;

public interface PrintPreviewHost {
    TheDir getTheDir();

    /**
     * Because the reference is soft, the activity may be collected under memory pressure, so get()
     * on it can return null.
     */
    SoftReference<PrintPreviewActivity> getReferenceActivity();

    void setReferenceActivity(SoftReference<PrintPreviewActivity> activity);

    ImagePrintPreviewItemList getImagePrintPreviewItemList();

    void setImagePrintPreviewItemList(ImagePrintPreviewItemList itemList);

    CJT.CloudJobTicket getCloudJobTicket(String key);

    void setCloudJobTicket(CJT.CloudJobTicket cloudJobTicket, String key);

    void setCloudJobTicketType(String key);

    DeviceBase getDevice();

    CharSequence getFriendlyName();

    boolean isPrinted();

    /**
     * Reading the description can fail with an IOException, which callers must handle.
     */
    CDD.PrinterDescriptionSection getPrinterDescriptionSection() throws IOException;

    CapabilityProvider getPrintSettingVisiblity();
}
