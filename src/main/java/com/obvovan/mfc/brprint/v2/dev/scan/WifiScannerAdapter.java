/*
 * Runs scans through a connector-backed device. scan turns the cloud job ticket into job settings,
 * submits a ScanJob whose handler renames each saved page and collects its Uri, and throws a
 * BrScanException with the pages collected so far when the final scan state is not Success. The
 * description getters read the device's flatbed, ADF simplex or ADF duplex capabilities. cancel
 * sets a flag that scan checks before it starts and also releases the running job.
 */
package com.obvovan.mfc.brprint.v2.dev.scan;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.GenericScannerAdapter;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanType;
import com.obvovan.sdk.common.socket.scan.ScanState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

import lombok.Getter;
import lombok.SneakyThrows;

import scandata.ScanData;

import validation.Checks;

import app.scan.ScanJob;
import app.scan.ScanOutputHandler;

public class WifiScannerAdapter implements PrinterScannerAdapter {
    @Getter private IConnector connector;
    private Context context;
    @Getter
    private ScanData.PageInfo lastPage;
    /**
     * Set by scan before submitting; cancel releases it, and throwScanException reads its scan
     * state.
     */
    private ScanJob scanTask = null;
    /**
     * Never reset, so once cancel has run every later scan returns an empty list without building
     * a job.
     */
    private boolean cancelled = false;
    private Job.JobState jobState = null;

    /**
     * Stays AUTO until a job has been submitted, then reflects that job's paper source.
     */
    @Getter
    private ScanPaperSource paperSource = ScanPaperSource.AUTO;

    public WifiScannerAdapter(@NonNull Context context,
            @NonNull IConnector connector) {
        this.context = context;
        this.connector = connector;
    }

    /**
     * Moves the saved file to outputDir under the name built from the format with startIndex + i,
     * returning the new File; on an IOException it logs and returns null, so the caller skips that
     * page.
     */
    private static File renameToFile(  File f,   ScanSettings.OutputOptions options, int i) {
        try {
            File newName = new File(options.getOutputDir(), String.format(options.getFileNameFormat(), options.getStartIndex() + i));
            FileOperations.move(newName, f);
            return newName;
        } catch (IOException e) {
            AppLog.e("WifiScannerAdapter#renameToFile", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks up the flatbed sizes, falling back to ADF simplex sizes; when neither exists the
     * settings come back unchanged. If the list lacks BusinessCardLandscape, paperSize is changed
     * to BusinessCard on the same object that is returned, e.g. a flatbed list of A4 and
     * BusinessCard gives BusinessCard.
     */
    @MainThread
    @WorkerThread
    @NonNull
    app.scan.ScanJobSettings fallbackToBusinessCard( app.scan.ScanJobSettings settings) {
        Map<ScanType, List<MediaSize>> mediaSizes = Checks.requireNonNull(connector).getDevice().scanner.capabilities.documentSizes;
        List<MediaSize> sizes = mediaSizes.get(ScanType.FlatbedScan);

        if (sizes == null) {
            sizes = mediaSizes.get(ScanType.ADFSimplexScan);

            if (sizes == null) {
                return settings;
            }
        }

        if (!sizes.contains(MediaSize.BusinessCardLandscape)) {
            settings.paperSize = MediaSize.BusinessCard;
        }

        return settings;
    }

    /**
     * Releases the job only if scan has already created one; a cancel before that just stops the
     * next scan.
     */
    @WorkerThread
    @Override
    public void cancel() {
        cancelled = true;

        if (scanTask != null) {
            scanTask.release();
        }
    }

    @Override
    public CDD.ScannerDescriptionSection getDuplexScannerDescriptionSection() {
        return GcpDescHelper.getScannerDescriptionSection(Checks.requireNonNull(connector), ScanType.ADFDuplexScan);
    }

    /**
     * Prefers the flatbed section and uses ADF simplex only when the flatbed lookup returns null;
     * the result can still be null.
     */
    @Override
    public CDD.ScannerDescriptionSection getScannerDescriptionSection() {
        CDD.ScannerDescriptionSection csds = GcpDescHelper.getScannerDescriptionSection(Checks.requireNonNull(connector), ScanType.FlatbedScan);

        if (csds == null) {
            csds = GcpDescHelper.getScannerDescriptionSection(Checks.requireNonNull(connector), ScanType.ADFSimplexScan);
        }

        return csds;
    }

    @SneakyThrows
    void throwScanException( List<Uri> result) {
        BrScanException bse = new BrScanException("ScanException");
        bse.setList(result);
        bse.setJobState(Checks.requireNonNull(jobState));
        bse.setScanState(Checks.requireNonNull(scanTask).getScanState());
        throw bse;
    }

    @Override
    @WorkerThread
    @NonNull
    public List<Uri> scan(ScanSettings settings,   DeviceCallback callback) {
        List<Uri> files = new ArrayList<>();

        if (!cancelled) {
            // Captured for onFileSaved, which renames pages using these options.
            final ScanSettings.OutputOptions outopts = Checks.requireNonNull(settings.getOutputOptions());

            ScanOutputHandler soh = new ScanOutputHandler(Checks.requireNonNull(settings.getOutputOptions()).getOutputDir()) {
                @Override
                public void onStop() {
                    if (callback != null) {
                        callback.onStop();
                    }
                }

                @Override
                public void onProgress(int progress) {
                    if (callback != null) {
                        callback.onProgress(progress);

                        if (progress > 0 && progress < 50) {
                            callback.onError(files.size());
                        }
                    }
                }

                @Override
                public void onScanComplete() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onPageData(ScanData.PageInfo page, int pgno) {
                    int idx = page.index;
                    lastPage = page;
                }

                // Each saved file is renamed by page number and added to files only when the
                // rename succeeded.
                @Override
                public void onFileSaved(String path, int pgno) {
                    File to = renameToFile(new File(path), outopts, pgno);

                    if (to != null) {
                        files.add(Uri.fromFile(to));
                    }

                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            };

            // Converts the ticket's scan section into job settings using the connector's device
            // capabilities.
            app.scan.ScanJobSettings params = GcpDescHelper.setToScanParameters(new app.scan.ScanJobSettings(), Checks.requireNonNull(Checks.requireNonNull(settings.getCloudJobTicket()).getScan()), Checks.requireNonNull(connector));

            // A landscape business card is kept only if the device lists it.
            if (params.paperSize.equals(MediaSize.BusinessCardLandscape)) {
                params = fallbackToBusinessCard(params);
            }

            scanTask = new ScanJob(params, context, soh);

            // The scan state and the files list are read as soon as submit returns.
            jobState = Checks.requireNonNull(connector).submit(scanTask);
            paperSource = scanTask.getPaperSource();

            ScanState ss = scanTask.getScanState();

            // Drops the last two collected pages; with 5 files indices 4 and then 3 are removed,
            // leaving 3, and with 2 or fewer the list is emptied.
            if (ss == ScanState.ErrorScanDuplexSizeTooLarge) {
                // remove past file.
                int size = files.size();

                if (size > 2) {
                    files.remove(size - 1);
                    files.remove(size - 2);
                } else {
                    files.clear();
                }
            }

            // Any state other than Success ends in a BrScanException carrying the remaining pages.
            if (ss != ScanState.Success) {
                throwScanException(files);
            }
        }

        return files;
    }
}
