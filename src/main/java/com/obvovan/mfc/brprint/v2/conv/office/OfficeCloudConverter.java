/*
 * Wraps the Office page converter so that the page numbers callers use index the Excel print
 * settings of the converted document, not its raw pages. getPageInfo must run first: it keeps the
 * filtered settings list in convertResult. downloadPage then turns a caller's page index into the
 * 0-based start page of that setting's range.
 */
package com.obvovan.mfc.brprint.v2.conv.office;

import android.content.Context;

import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.ConversionListener;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;

import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Office converter that pages by the Excel print settings of the converted document.
 */
public class OfficeCloudConverter extends OfficePageCloudConverter {
    private static final String TAG2 = "" + OfficeCloudConverter.class.getSimpleName();
    private PrinterSettingsInfo convertResult = null;
    private String conversionId = null;
    private OfficeJobTicket ticket = null;
    private String pendingId = null;
    private int pageCount = -1;

    public OfficeCloudConverter(final Context context,
                                final CloudHttpClient http) {
        super(context, http);
    }

    /**
     * Deletes the given job id and then clears the stored pending id.
     */
    @Override
    public void deleteJob(String jobId) {
        super.deleteJob(jobId);
        this.pendingId = null;
    }

    @Override
    @SneakyThrows
    public void downloadPage(final ConversionListener listener,
                             final String cid,
                             final int page) {
        // Before getPageInfo has run, convertResult is null, and the IOException is thrown
        // unchecked through @SneakyThrows.
        if (null == this.convertResult) {
            throw new IOException("cmdGetConvertedData cid=null please before cmdGetPageCount()");
        }
        // Example: if page 2's setting range starts at 7, the superclass is asked for index 6,
        // because the -1 turns the 1-based range start into a 0-based index.
        super.downloadPage(listener, cid, this.convertResult.getSettings().get(page).getPageCountRangeStart()-1);
    }

    @Override
    public PrinterSettingsInfo getPageInfo(String mId, CloudConvertJobTicket ticket) {
        ExcelPrinterSettingList settings = super.getPageInfo(mId, ticket).getSettings();
        PrinterSettingsInfo pageInfo;
        // The count is the size of the list that sublist(true) returns, not of the full settings.
        // With null or empty settings the count is 0 and the list is null.
        if (null != settings && !settings.isEmpty()) {
            pageInfo = new PrinterSettingsInfo(settings.sublist(true).size(), settings.sublist(true));
        } else {
            pageInfo = new PrinterSettingsInfo(0, null);
        }
        convertResult = pageInfo;
        return pageInfo;
    }
}
