/*
 * Sends a list of files to a remote printer through EvlaTraUtility and reports progress and the
 * final state through the callback. bind must succeed first: it takes the printer, its id and its
 * OAuth token from a connector, and commit reads all three. commit checks the parameters against
 * the printer's capabilities, may merge all files into one PDF inside a cache folder, and then
 * submits each file in order with a ticket built from the parameters. cancel stops the request
 * that is currently running, and the cache folder is deleted in a finally block once it has been
 * created.
 */
package com.obvovan.sdk.gcpprint;

import android.content.Context;

import com.obvovan.sdk.evlatra.EvlaTraUtility;
import com.obvovan.sdk.evlatra.SubmitJob;
import com.obvovan.sdk.evlatra.Ticket;
import com.obvovan.sdk.evlatra.UploadListener;
import com.obvovan.sdk.evlatra.response.SubmitJobResponse;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.gcpprint.connector.GcpPrintConnector;
import com.obvovan.sdk.gcpprint.pdfmake.MakePdfUtility;
import com.obvovan.sdk.print.PrintJob;

import java.io.File;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GcpPrinterJob extends PrintJob {

    private GcpPrintParameters mParameters = null;
    private String printerid = null;
    private String mOAuthCode = null;
    /**
     * Built over the constructor's callback; commit gives it a progress target for each file and
     * feeds it the upload progress.
     */
    private ProgressInterpolator mProgressInterpolator = null;
    private List<File> mPrintData = null;
    private GcpPrinter mPrinter = null;
    private int capsFormat;
    private EvlaTraUtility evlaTraUtility = null;
    private Context mContext = null;
    /**
     * Passed to every submitJob call in commit, so setIsContinue must be called before commit for
     * it to take effect.
     */
    private boolean isContinus = false;
    /**
     * Written into the printer's supportContentType on the PDF route and compared against
     * contentType in getMimeType.
     */
    private static final int SUPPROT_PDF = 1;
    private static final String MIME_TYPE_IMAGE = "image/jpeg";
    private static final String MIME_TYPE_PDF = "application/pdf";
    private GcpPrintConnector mConnector;
    private static final int XPS = 1000;
    private static final int PPD = 2000;

    @Override
    public String toString() {
        return "GcpPrinterJob(" +
                "mParameters=" + mParameters +
                ", printerid=" + printerid +
                ", mOAuthCode=" + mOAuthCode +
                ", mProgressInterpolator=" + mProgressInterpolator +
                ", mPrintData=" + mPrintData +
                ", mPrinter=" + mPrinter +
                ", capsFormat=" + capsFormat +
                ", evlaTraUtility=" + evlaTraUtility +
                ", mContext=" + mContext +
                ", isContinus=" + isContinus +
                ", mConnector=" + mConnector +
                ')';
    }

    /**
     * Keeps the parameters, the files and the connector for commit; the printer and its id stay
     * null until bind succeeds.
     */
    public GcpPrinterJob(GcpPrintParameters parameters, Context context, List<File> printData, GcpPrintConnector connection, Callback callback) throws InvalidJobParametersException {
        super(parameters, context, printData, callback);
        mParameters = parameters;
        mPrintData = printData;
        capsFormat = parameters.capsFormat;
        mContext = context;
        mProgressInterpolator = new ProgressInterpolator(callback);
        evlaTraUtility = new EvlaTraUtility();
        mConnector = connection;

    }

    private static final int XPS_BR = 1001;
    private static final int XPS_NS = 1002;
    private static final int XPS_PRIVATE = 1003;

    private static final int PPD_CUPS = 2001;
    private static final int PPD_PS = 2002;

    @Override
    public JobState commit() {


        File cacheFolder = null;
        try {
            // Needs mPrinter from a successful bind; a mismatch returns here, before any cache
            // folder exists.
            if (!verify(mPrinter.capabilities, mParameters)) {
                notifyPrintState(PrintState.ErrorPrintNoSupportedParameter);
                return JobState.ErrorJobParameterInvalid;
            }

            // Work folder under the app cache directory; the finally block deletes it together
            // with the temporary PDF.
            cacheFolder = createWorkDirectory(mContext.getCacheDir());

            // The double extension ".pdf.cache" fits the pattern that isPdfFile checks, where the
            // extension before the last one is read.
            File tmpPdfFile = File.createTempFile("PdfTempFile", ".pdf.cache", cacheFolder);
            String format = "image/jpeg";
            // With a Normal margin, all input files are merged into the single temporary PDF,
            // which replaces mPrintData, and the upload type becomes PDF; with any other margin
            // each file is sent as a JPEG.
            if (mParameters.margin == PrintMargin.Normal) {
                mPrinter.capabilities.supportContentType = SUPPROT_PDF;
                new MakePdfUtility(mPrintData, tmpPdfFile.getAbsolutePath(), cacheFolder).createPdfFile();
                mPrintData = new ArrayList<>();
                mPrintData.add(tmpPdfFile);
                format = "application/pdf";
            }

            // Integer share for each file: with 3 files each gets 33, so the targets are 33, 66
            // and 99. An empty list divides by zero here, and the generic catch reports
            // ErrorPrint.
            int processTimePart = 100 / mPrintData.size();
            for (int i = 0; i < mPrintData.size(); i++) {
                // Set before the upload, so the interpolator can move toward this file's target
                // while the listener reports upload progress.
                mProgressInterpolator.startInterpolateProgressCountUntil(processTimePart * (i + 1));
                File printFile = mPrintData.get(i);
                if (printFile == null) {
                    notifyPrintState(PrintState.ErrorPrintInvalidArgument);
                    return JobState.ErrorJob;
                }


                // Built again for each file from the same inputs; the boolean tells the converter
                // whether the printer model is a laser printer.
                Ticket ticket = GcpParametersConverter.getCjtFromParameters(mConnector, mPrinter.mModelType == PrinterModelType.PRINT_LASER, mPrinter.capabilities, mParameters);
                // Local time stamp at second precision, so several files sent within the same
                // second share a name.
                String jobName = "BrotherJob_" + new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss", Locale.getDefault()).format(new Date());

                SubmitJob job = evlaTraUtility.createJob(ticket, format, printerid, Arrays.asList(""), jobName, printFile);
                SubmitJobResponse response = evlaTraUtility.submitJob(job, new UploadListener() {
                    @Override
                    public void onChange(int progress) {
                        mProgressInterpolator.onUpdateProcessProgress(progress);
                    }
                }, isContinus);

                // The first file that fails stops the loop, and files sent before it stay
                // submitted. Offline, dormant and unknown printers are all reported as
                // ErrorGCPOffline with a connection failure, a missing printer as
                // ErrorGCPNotExist, and any other message as ErrorPrint.
                if (!response.isSuccess()) {

                    if (EvlaTraUtility.PRINTER_IS_OFFLINE.equals(response.getMessage())) {
                        notifyPrintState(PrintState.ErrorGCPOffline);
                        return JobState.ErrorJobConnectionFailure;
                    } else if (EvlaTraUtility.PRINTER_IS_DORMANT.equals(response.getMessage())) {
                        notifyPrintState(PrintState.ErrorGCPOffline);
                        return JobState.ErrorJobConnectionFailure;
                    } else if (EvlaTraUtility.PRINTER_IS_UNKNOWN.equals(response.getMessage())) {
                        notifyPrintState(PrintState.ErrorGCPOffline);
                        return JobState.ErrorJobConnectionFailure;
                    } else if (EvlaTraUtility.PRINTER_NOT_EXIST.equals(response.getMessage())) {
                        notifyPrintState(PrintState.ErrorGCPNotExist);
                        return JobState.ErrorJob;
                    } else {
                        notifyPrintState(PrintState.ErrorPrint);
                        return JobState.ErrorJob;
                    }
                }
            }

            // Sets the full value explicitly, because the per-file targets can end below 100 after
            // integer division, e.g. at 99 for 3 files.
            mProgressInterpolator.onUpdateProcessProgress(100);
            notifyPrintState(PrintState.Success);
            return JobState.SuccessJob;

        } catch (UnknownHostException e) {
            e.printStackTrace();
            notifyPrintState(PrintState.ErrorGCPOffline);
            return JobState.ErrorJobConnectionFailure;
        } catch (Exception e) {
            e.printStackTrace();
            notifyPrintState(PrintState.ErrorPrint);
            return JobState.ErrorJob;
        } finally {
            // Still null only when commit returned or threw before createWorkDirectory gave back a
            // folder.
            if (cacheFolder != null) {
                deleteDirectory(cacheFolder);
            }
        }
    }


    /**
     * Verifies the {@link GcpPrintParameters} against the printer capabilities.
     */
    protected boolean verify(GcpPrintCapabilities caps, GcpPrintParameters parameters) {
        // A failed check throws, and the catch turns it into false. A null or empty capability
        // list, or a maxCopyCount of 0 or less, places no limit on that parameter. Example: if
        // duplices holds only one mode and the parameters ask for another, the result is false.
        boolean verifyResult = true;
        try {

            if (caps == null || parameters == null ){
                throw new Exception();
            }

            if (caps.colorTypes != null && caps.colorTypes.size() > 0) {
                if (!caps.colorTypes.contains(parameters.colorProcessing)) {
                    throw new Exception();
                }
            }

            if (caps.duplices != null && caps.duplices.size() > 0) {
                if (!caps.duplices.contains(parameters.duplex)) {
                    throw new Exception();
                }
            }

            if (caps.paperSizes != null && caps.paperSizes.size() > 0) {
                if (!caps.paperSizes.contains(parameters.paperSize)) {
                    throw new Exception();
                }
            }

            if (caps.mediaTypes != null && caps.mediaTypes.size() > 0) {
                if (!caps.mediaTypes.contains(parameters.mediaType)) {
                    throw new Exception();
                }
            }

            if (caps.maxCopyCount > 0) {
                if (parameters.copies > caps.maxCopyCount) {
                    throw new Exception();
                }
            }

            if (caps.margins != null && caps.margins.size() > 0) {
                if (!caps.margins.contains(parameters.margin)) {
                    throw new Exception();
                }
            }

        } catch (Exception e) {
            verifyResult = false;
        }
        return verifyResult;
    }
    

    @Override
    public void cancel() {
        // The base cancel runs first, then the request in progress in evlaTraUtility is cancelled
        // as well.
        super.cancel();
        evlaTraUtility.cancelCurrentRequest();
    }

    @Override
    public boolean bind(IConnector connector) {
        // Returns false and leaves every field unchanged for a null connector or one that does not
        // expose IGcpPrinter.ID. On success the connector identifier, cast to String, becomes the
        // printer id, and the printer's OAuth token is passed to evlaTraUtility for later
        // submissions.
        if (connector != null) {
            IUnknown iunknwon = connector.queryInterface(IGcpPrinter.ID);
            if (iunknwon != null) {
                mPrinter = ((IGcpPrinter) iunknwon).getGcpPrinter();
                printerid = (String) connector.getConnectorIdentifier();
                mOAuthCode = mPrinter.mOAuthCode;
                evlaTraUtility.setOauthToken(mOAuthCode);
                return true;
            }
        }
        return false;
    }

    /**
     * JPEG is the default. A single file becomes PDF only when it is a PDF and contentType equals
     * SUPPROT_PDF; with several files, all of them being PDFs is enough, whatever contentType is.
     */
    private String getMimeType(List<File> files, int contentType) {
        String format = MIME_TYPE_IMAGE;
        boolean isImage = isImageFile(files);
        boolean isPdf = isPdfFile(files);
        if (files.size() == 1) {
            if (isPdf && contentType == SUPPROT_PDF) {
                format = MIME_TYPE_PDF;
            } else if (isImage) {
                format = MIME_TYPE_IMAGE;
            }
        }
        if (files.size() > 1) {
            if (isPdf) {
                format = MIME_TYPE_PDF;
            } else if (isImage) {
                format = MIME_TYPE_IMAGE;
            }
        }

        return format;
    }


    // Checks the extension before the last one, e.g. ".pdf" of "name.pdf.cache".
    private boolean isPdfFile(List<File> list) {
        if (list == null || list.size() == 0)
            return false;

        int size = list.size();
        String suffix = "";
        Boolean isPdf = false;
        // Returns true only if every file matches; the first file that does not match breaks the
        // loop with false.
        for (int i = 0; i < size; i++) {
            String path = list.get(i).getAbsolutePath();
            // Example: "/c/a.pdf.cache" loses ".cache" and becomes "/c/a.pdf", withoutSuffix is
            // "/c/a", and the suffix is ".pdf".
            path = path.substring(0, path.lastIndexOf(".", path.length()));
            String withoutSuffix = path.substring(0, path.lastIndexOf(".", path.length()));
            suffix = path.replace(withoutSuffix, "");
            if (".pdf".equalsIgnoreCase(suffix)) {
                isPdf = true;
            } else {
                isPdf = false;
                break;
            }
        }
        return isPdf;

    }


    // Checks the extension before the last one, e.g. ".jpg" of "name.jpg.cache".
    private boolean isImageFile(List<File> list) {
        int size = list.size();
        String suffix = "";
        Boolean isImage = false;
        // Same two-step extension parsing as isPdfFile; each file's suffix must match one of the
        // two accepted strings, compared without regard to case.
        for (int i = 0; i < size; i++) {
            String path = list.get(i).getAbsolutePath();
            path = path.substring(0, path.lastIndexOf(".", path.length()));
            String withoutSuffix = path.substring(0, path.lastIndexOf(".", path.length()));
            suffix = path.replace(withoutSuffix, "");
            if (".jpg".equalsIgnoreCase(suffix) || ".jpq".equalsIgnoreCase(suffix)) {
                isImage = true;
            } else {
                isImage = false;
                break;
            }
        }
        return isImage;

    }


    /**
     * Stores the value passed on to submitJob for every file in the next commit.
     */
    public void setIsContinue(boolean continu) {

        this.isContinus = continu;
    }
}
