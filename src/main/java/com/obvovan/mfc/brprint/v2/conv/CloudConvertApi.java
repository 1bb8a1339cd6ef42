/*
 * Steps of a cloud conversion service, in the order CloudConverter calls them: read capability,
 * create a file id, upload, fetch page info, start a page job, download each page, and finally
 * delete the job.
 */
package com.obvovan.mfc.brprint.v2.conv;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public interface CloudConvertApi<CAPABILITY extends  ConvertCapability> {
    CAPABILITY getCapability();// capability取り出し

    String createFileId();// fileID生成

    void uploadFile(String fileId, Uri uri, String fileName, String mime) throws IOException;// ファイルアップロード

    PrinterSettingsInfo getPageInfo(String fileId, CloudConvertJobTicket ticket) throws IOException;// ページ情報の取り出し

    String startPageJob(String fileId, int id, CloudConvertJobTicket ticket) throws IOException;// 変換データ作成開始

    void downloadPage(ConversionListener listener, String jobId, int pageIdx) throws IOException, HttpException, JSONException;// 変換データ取り出し

    void deleteJob(String jobId);// 変換データ削除
}
