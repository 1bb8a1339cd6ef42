/*
 * Adapts the office client for spreadsheets by remapping page numbers. The page count it reports
 * is the size of the printer-settings sublist from the base analysis, and that DocumentInfo is
 * kept on the instance. A later page download looks up the settings entry at the requested index
 * and fetches the server page at that entry's range start instead. For that reason cmdGetPageCount
 * must run before cmdGetConvertedData on the same instance.
 */
package com.obvovan.mfc.brprint.v2.conv.office;

import android.content.Context;

import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.DocumentInfo;
import com.obvovan.mfc.brprint.v2.conv.OutputAdapter;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * ExcelIndex を経由させるように {@link OfficeClientAdapter} を実装します.<br>
 *
 */
public class ExcelIndexClientAdapter extends OfficeClientAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = ExcelIndexClientAdapter.class.getSimpleName();
    public ExcelIndexClientAdapter(Context context, CloudHttpClient adapter) {
        super(context, adapter);
    }


    /*
     * ページ数を振り替える必要があるため override します.
     */

    private DocumentInfo refDocumentInfoForGetConvertedData = null;
    private String refFileIdForGetConvertedData = null;
    private OfficeJobTicket refJobTicketForGetConvertedData = null;

    private String refConvertId = null;
    private int refSheet0 = -1;


    @Override
    public DocumentInfo cmdGetPageCount(String fileId, CloudConvertJobTicket jobTicket)
            throws IOException, HttpException, JSONException {
        // The base call starts or reuses an analyze conversion and returns the full
        // printer-settings list; only sublist(true) of it is reported here.
        DocumentInfo resultDoc = super.cmdGetPageCount(fileId, jobTicket);
        ExcelPrinterSettingList ps = resultDoc.getExcelPrinterSettingsList();
        DocumentInfo documentInfo;
        if (ps != null && !ps.isEmpty()) {
            final int resultPage = ps.sublist(true).size();
            final ExcelPrinterSettingList resultEps = ps.sublist(true);
            documentInfo = new DocumentInfo(resultPage, resultEps);
        } else {
            // With no printer settings the result has a zero count and a null list.
            documentInfo = new DocumentInfo(0, null);
        }
        // Kept for cmdGetConvertedData, replacing any result from an earlier call.
        return refDocumentInfoForGetConvertedData = documentInfo;
    }

    @Override
    public void cmdGetConvertedData(OutputAdapter stream, String fileId, int pageIndex)
            throws HttpException, IOException, JSONException {

        DocumentInfo cid = refDocumentInfoForGetConvertedData;
        if (cid == null) {
            throw new IOException("cmdGetConvertedData cid=null please before cmdGetPageCount()");
        }
        // The entry's range start is reduced by one because the base method adds one back when it
        // sends the page number. For example, pageIndex 2 with an entry starting at 5 passes 4 and
        // requests server page 5.
        super.cmdGetConvertedData(stream, fileId,
                cid.getExcelPrinterSettingsList().get(pageIndex).getPageCountRangeStart() - 1);
    }


    @Override
    public void cmdCancelProcess(String convertId) {
        // refConvertId is cancelled when held, otherwise the convertId argument; refConvertId is
        // cleared after it is cancelled.
        String id = (refConvertId != null) ? refConvertId : convertId;
        // When neither id is available, no cancel request is sent.
        if (id != null) {
            super.cmdCancelProcess(id);
            refConvertId = null;
        }
    }
}
