/*
 * Drives one document through a CloudConvertApi and reports progress and pages to a
 * ConversionListener. convert retries runConversion. A ConversionState records each finished step,
 * so a retry resumes where the last one stopped instead of starting over. Server "not yet" errors
 * make convert wait and retry, while LocalContinueException triggers an immediate retry. Whatever
 * happens, a created job is deleted and onFinish is called.
 */
package com.obvovan.mfc.brprint.v2.conv;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.MimeTypes;

import validation.Checks;
import validation.ObjectUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * クラウドとのやり取りを行う。<br>
 */
public class CloudConverter<CAPABILITY extends ConvertCapability, JOBTICKET extends CloudConvertJobTicket> {

    private static final String TAG = CloudConverter.class.getSimpleName() + "";

    private final Context context;
    private final CloudConvertApi<? extends ConvertCapability> api;
    private final ConversionListener listener;
    /**
     * Counts immediate retries across every convert call on this instance; only the constructor
     * sets it to zero.
     */
    private int localRetries;

    public CloudConverter(Context context, CloudConvertApi<? extends ConvertCapability> api, ConversionListener listener) {
        this.context = context;
        this.api = api;
        this.listener = listener;

        localRetries = 0;
    }

    public void convert(Uri uri, String mimeType, JOBTICKET ticket) throws IOException, HttpException, JSONException {

        final ConversionState state;
        // Up to API 28, name and size come from a file path; from API 29 on they come from the
        // content resolver.
        if (Build.VERSION.SDK_INT<=28){
            state = new ConversionState(uri, mimeType); // Original
        }else {
            state = new ConversionState(uri, mimeType, context); // Target is SdkVersion29
        }

        // A file id already on the ticket skips the upload; a null id makes runConversion upload
        // and write the new id back to the ticket.
        state.fileId = ticket.getFileId();
        listener.onStart();
        try {
            // At most 15 attempts per stretch without progress. Each finished step calls
            // state.reset(), which sets attempt back to 0.
            for (state.attempt = 0; state.attempt < 15; state.attempt++) {
                try {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("detect isInterrupted=true");
                    }
                    runConversion(state, ticket);
                    break;
                } catch (LocalContinueException e) {
                    // Retried without waiting, up to 10 times per instance; the 11th is rethrown.
                    if (localRetries < 10) {
                        localRetries++;
                        continue;
                    }
                    throw e;
                } catch (CloudClientException e) {
                    if (!e.isErrorNotYet()) {
                        throw e;
                    }
                    // Waits the server's remaining time, but at least 1 second. Example: waits of
                    // 25, 25 and then 15 would reach 65 seconds, above 60, so the third error is
                    // thrown without waiting. The total restarts at each reset().
                    int waitTime = Math.max(e.getLeftTime(), 1);
                    state.waitedSeconds += waitTime;
					if (1*60 < state.waitedSeconds || state.attempt >= 14) {
                        throw e;
                    }
                    waitSeconds(waitTime);
                }
            }
        } finally {
            // Runs on success too. Pages reach the listener during downloadPage, so the job is
            // deleted only after all of them are delivered.
            if (state.jobId != null) {
                api.deleteJob(state.jobId);
            }
            listener.onFinish();
        }
    }

    /**
     * APIを叩いてページデータの読み取り(startPageJob)からページの取り込み(downloadPage)までを行う。<br>
     * 分断可能にして状態をstateに保持し、復旧を試みる。<br>
     * 復旧不可能の場合は例外をthrowする。<br>
     * 
     * @param state
     * @param ticket
     * @throws IOException
     * @throws HttpException
     * @throws JSONException
     */
    private void runConversion(ConversionState state, JOBTICKET ticket) throws IOException, HttpException, JSONException {
        if (state.capability == null) {
            state.capability = api.getCapability();
            state.reset();

        }

        // -1 means not yet checked. The limit is asked for with Long.MAX_VALUE as the ceiling. An
        // unknown size of -1 always passes. Example: a file of 12,000,000 bytes against a limit of
        // 10,000,000 throws OutOfFileSizeException.
        if (state.capsSize == -1) {
            state.capsSize = Checks.requireNonNull(state.capability).getCapsSize(Long.MAX_VALUE, state.mimeType);
            if (state.fileSize > state.capsSize) {
                throw new OutOfFileSizeException().setFileSizeByte(state.fileSize).setCapsSizeByte(state.capsSize);
            }
            state.reset();
        }

        if (state.fileId == null) {
            final String fid = state.fileId = api.createFileId();
            ticket.setFileId(fid);
            api.uploadFile(fid, state.uri, state.fileName, state.mimeType);
            state.reset();
        }

        final PrinterSettingsInfo pageInfo;
        if (state.pageInfo != null) {
            pageInfo = state.pageInfo;
        } else {
            try {
                pageInfo = state.pageInfo = api.getPageInfo(Checks.requireNonNull(state.fileId), ticket);
                // getId() is used as the page count; anything below 1 means there are no pages.
                if (pageInfo == null || pageInfo.getId() < 1) {
                    throw new PageNotFoundException();
                }
                listener.onResult(pageInfo);
                state.jobId = ObjectUtils.firstNonNullOf(state.jobId, pageInfo.getName());
                state.reset();
            } catch (CloudClientException e) {
                // A "not yet" with no server result clears the file id, so the next pass uploads
                // again. The LocalContinueException makes convert retry at once.
                if (e.isErrorNotYet() && (e.getServerResult() == null)) {
                    state.fileId = null; // 再アップロードさせる
                    throw new LocalContinueException();
                }
                throw e;
            }
        }
        // pageInfo有効状態
        if (state.jobId == null) {
            state.jobId = api.startPageJob(Checks.requireNonNull(state.fileId), pageInfo.getId(), ticket);
            state.reset();
        }

        // pageInfo有効状態
        // jobId有効状態
        for (; state.pageIndex < pageInfo.getId(); state.pageIndex++) {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException(CloudConverter.class.getSimpleName() + " isInterrupted()=true. break.");
            try {
                api.downloadPage(listener, Checks.requireNonNull(state.jobId), state.pageIndex);
                listener.onPageSaved(true, state.pageIndex);
                state.reset();
            } catch (EOFException e) {
                listener.onPageSaved(true, -1);
                return;// EOFは終了のフラグ
            } catch (IOException e) {
                listener.onPageSaved(false, state.pageIndex);
                throw e;
            } catch (HttpException e) {
                listener.onPageSaved(false, state.pageIndex);
                throw e;
            } catch (JSONException e) {
                listener.onPageSaved(false, state.pageIndex);
                throw e;
            }

        }
    }

    /**
     * Must be synchronized to call wait(). An interrupt becomes an IOException, so convert stops.
     */
    private synchronized void waitSeconds(int seconds) throws IOException {
        AppLog.d(TAG, "waitSec " + seconds);
        try {
            wait(seconds * 1000);
        } catch (InterruptedException e) {
            throw new IOException("interruputed break");
        }
    }

    /**
     * Progress of one convert call. Only attempt and waitedSeconds are cleared by reset(); every
     * other field marks a step as done.
     */
    private static class ConversionState {
        final Uri uri;
        final String mimeType;
        String fileName = "noname";
        long fileSize;

        int waitedSeconds = 0;
        ConvertCapability capability = null;
        long capsSize = -1;
        String fileId = null;
        PrinterSettingsInfo pageInfo = null;
        String jobId = null;
        int attempt = 0;
        int pageIndex = 0;

        ConversionState(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        	// For file URIs, the name is the file name with the extension mapped from the MIME
        	// type appended, or the bare name when the MIME type has no entry. The size comes from
        	// File.length().
        	if ("file".equals(uri.getScheme())) {
                // The size is read through File built from the URI path.
                File file = new File(uri.getPath());
                String exe = MimeTypes.MIME_TO_EXTENSION.get(mimeType);
                if (exe != null) {
                    fileName = file.getName() + exe;
                } else {
                    fileName = "" + file.getName();
                }
                fileSize = file.length();
            } else {
                String exe = MimeTypes.MIME_TO_EXTENSION.get(mimeType);
                if (exe != null) {
                    fileName = "noname" + exe;
                } else {
                    fileName = "noname";
                }
                fileSize = -1;
            }
        }

        /**
         * Only content URIs are queried for DISPLAY_NAME and SIZE; any other scheme, file
         * included, gets "noname" plus an extension and size -1. If the cursor is null or empty,
         * the name stays "noname" and fileSize keeps its default of 0.
         */
        ConversionState(Uri uri, String mimeType, Context context) {
            this.uri = uri;
            this.mimeType = mimeType;
			ContentResolver resolver = context.getContentResolver();
            if ("content".equals(uri.getScheme())) {
            	Cursor cursor = resolver.query(uri, null, null, null, null,null);
                try {
                    if (null != cursor && cursor.moveToFirst()){
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        // The size comes from the provider's SIZE column, or -1 when it is not given.
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        fileSize = (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) ? cursor.getLong(sizeIndex) : -1;
                    }
                } catch (Exception e) {
					String exe = MimeTypes.MIME_TO_EXTENSION.get(mimeType);
                    if (exe != null) {
                        fileName = "noname" + exe;
                    } else {
                        fileName = "noname";
                    }
                    fileSize = -1;
                }finally {
					if (null != cursor) {
						cursor.close();
					}
				}
            } else {
				String exe = MimeTypes.MIME_TO_EXTENSION.get(mimeType);
                if (exe != null) {
                    fileName = "noname" + exe;
                } else {
                    fileName = "noname";
                }
                fileSize = -1;
            }
        }

        /**
         * Called after each step succeeds, so the retry and wait budgets count only from the last
         * progress.
         */
        void reset() {
            attempt = 0;
            waitedSeconds = 0;
        }
    }

    /**
     * Marks a pass that may be retried at once. Being an IOException, it reaches callers of
     * convert as one once the retries run out.
     */
    private static class LocalContinueException extends IOException {
    }
}
