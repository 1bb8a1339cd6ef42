/*
 * Prints a list of image files on a network printer in two steps that must come in order. bind
 * checks that the connector has a device with a printer and exposes an ISocketConnector. commit
 * opens a socket through that connector and has a PageDescriptionLanguageBuilder turn the files
 * into data blocks in a fresh cache subfolder, writing each block to the socket as it is made. The
 * outcome is both returned as a JobState and kept as a PrintState. cancel may come from another
 * thread: it sets a volatile flag and tells the builder, the next block write then fails, and
 * commit reports a cancellation.
 */
package com.obvovan.sdk.print;

import android.content.Context;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.ISocketConnector;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.print.pdl.PageDescriptionLanguageBuilder;
import com.obvovan.sdk.print.pdl.PrintDataBlock;
import com.obvovan.sdk.print.pdl.PrintDataBlockCancel;
import com.obvovan.sdk.print.pdl.PrintDataBlockCreateCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints image files on a network device. bind takes a connector that opens sockets to the
 * device; commit turns the files into the printer's page description language and sends the
 * data over one socket connection. Subclasses print on other kinds of printer and override both.
 */
public class PrintJob extends Job {

    protected final PrintParameters mParameters;
    protected final Context mContext;
    protected final List<File> mData;
    protected final Callback mCallback;
    protected final ProgressInterpolator mProgress;

    /**
     * Starts as ErrorPrint, so a job that never finished commit reads as failed.
     */
    private volatile PrintState mPrintState = PrintState.ErrorPrint;
    private volatile boolean mCanceled = false;
    private IConnector mConnector;
    private ISocketConnector mSocketConnector;
    private PageDescriptionLanguageBuilder mBuilder;
    private ISocket mSocket;

    /**
     * Rejects missing parameters or an empty file list up front. commit later needs the context
     * for its cache folder.
     */
    public PrintJob(PrintParameters parameters, Context context, List<File> data, Callback callback) throws InvalidJobParametersException {
        if (parameters == null || data == null || data.isEmpty()) {
            throw new InvalidJobParametersException("parameters and at least one file are needed");
        }
        this.mParameters = parameters;
        this.mContext = context;
        this.mData = data;
        this.mCallback = callback;
        this.mProgress = new ProgressInterpolator(callback);
    }

    /**
     * Whether documents (as opposed to pictures) go to the device in PWG raster 2: it does when
     * it reports resolutions for that format.
     */
    public static boolean usesPwgRaster2(Device device, PrintParameters parameters) {
        // Example: a PWG raster printer, a non-image content type and a non-empty pwgraster2
        // resolution list give true; an image content type or an empty list gives false.
        return device != null && device.printer != null
                && device.printer.printerPDL == PrinterPDL.BrJpc_PWGRaster
                && parameters != null && parameters.contentType != null && !parameters.contentType.isImage
                && device.printer.capabilities.pwgraster2OutputResolutions != null
                && !device.printer.capabilities.pwgraster2OutputResolutions.isEmpty();
    }

    /** How the last run ended. */
    public PrintState getPrintState() {
        return mPrintState;
    }

    /** Records how the job ended. */
    protected void notifyPrintState(PrintState state) {
        mPrintState = state;
    }

    protected boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public void cancel() {
        mCanceled = true;
        // Read once into a local, so the null check and the call see the same builder.
        PageDescriptionLanguageBuilder builder = mBuilder;
        if (builder != null) builder.cancel();
        // onStop is called at once, before commit has noticed the cancellation.
        if (mCallback != null) mCallback.onStop();
    }

    @Override
    public boolean bind(IConnector connector) {
        if (connector == null || connector.getDevice() == null || connector.getDevice().printer == null) {
            return false;
        }
        // The socket connector is requested by interface ID. Any other result, null included,
        // fails the bind.
        IUnknown socketInterface = connector.queryInterface(ISocketConnector.ID);
        if (!(socketInterface instanceof ISocketConnector)) {
            return false;
        }
        mConnector = connector;
        mSocketConnector = (ISocketConnector) socketInterface;
        return true;
    }

    @Override
    public JobState commit() {
        // commit without a successful bind ends as a connection failure without touching the
        // network.
        if (mSocketConnector == null) {
            notifyPrintState(PrintState.ErrorPrintConnectionFailure);
            return JobState.ErrorJobConnectionFailure;
        }
        File workDir = null;
        try {
            // Made before the socket opens. If the folder cannot be created, its IOException ends
            // the job through the connection-failure branch.
            workDir = createWorkDirectory(mContext.getCacheDir());
            mSocket = mSocketConnector.createConnectionSocket(this);
            mSocket.open();
            mBuilder = PageDescriptionLanguageBuilder.create(mConnector.getDevice().printer, mCallback);
            final List<PrintDataBlockCancel> cancelBlocks = new ArrayList<>();
            mBuilder.buildDataBlocks(mConnector.getDevice().printer, mParameters, mData, workDir, new PrintDataBlockCreateCallback() {
                @Override
                public void OnDataBlockCreated(PrintDataBlock block) throws IOException {
                    // Checked before each write. The thrown IOException stops the builder and
                    // reaches the catch below, which reports a cancellation because the flag is
                    // set.
                    if (isCanceled()) throw new IOException("canceled");
                    block.writeTo(mSocket);
                    // Each sent block counts as a sign of life for the progress interpolator.
                    mProgress.onNotifyProcessAlive();
                }

                @Override
                public void OnCancelBlockCreated(PrintDataBlockCancel block) {
                    cancelBlocks.add(block);
                }
            });
            // Progress is set to 100 only after the builder has returned, that is, after every
            // block was written.
            mProgress.onUpdateProcessProgress(100);
            notifyPrintState(PrintState.Success);
            return JobState.SuccessJob;
        } catch (OutOfMemoryException e) {
            notifyPrintState(PrintState.ErrorPrint);
            return JobState.ErrorJob;
        } catch (IOException e) {
            // Any IOException after cancel, whether thrown above or by the socket, is reported as
            // a cancellation; without cancel it counts as a lost connection.
            if (isCanceled()) {
                notifyPrintState(PrintState.ErrorPrintCancelJob);
                return JobState.ErrorJobCancel;
            }
            notifyPrintState(PrintState.ErrorPrintConnectionFailure);
            return JobState.ErrorJobConnectionFailure;
        } finally {
            // Runs on every exit: progress reporting stops, the socket closes and the temporary
            // folder and its files are deleted.
            mProgress.stop();
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException ignored) {
                    // already closed
                }
                // Cleared so that a later commit opens a fresh socket.
                mSocket = null;
            }
            // workDir is null when the folder could not be made, and nothing is deleted then.
            if (workDir != null) deleteDirectory(workDir);
        }
    }

    /**
     * Whether the printer supports every setting of the job that it lists; a list the printer
     * leaves unset does not restrict.
     */
    protected static boolean verify(PrintCapabilities caps, PrintParameters p) {
        // Each setting passes when its list is null or contains it, and a maxCopyCount of zero or
        // less means no limit. Example: maxCopyCount 99 with 100 copies fails; maxCopyCount 0 with
        // 100 copies passes.
        return caps != null && p != null
                && allows(caps.paperSizes, p.paperSize)
                && allows(caps.mediaTypes, p.mediaType)
                && allows(caps.colorTypes, p.colorProcessing)
                && allows(caps.duplices, p.duplex)
                && allows(caps.qualities, p.quality)
                && allows(caps.resolutions, p.resolution)
                && allows(caps.margins, p.margin)
                && allows(caps.orientations, p.orientation)
                && allows(caps.scales, p.scale)
                && (caps.maxCopyCount <= 0 || p.copies <= caps.maxCopyCount);
    }

    private static <T> boolean allows(List<T> supported, T value) {
        return supported == null || supported.contains(value);
    }

    /** A new, empty folder for the job's temporary files under the given folder. */
    protected static File createWorkDirectory(File parent) throws IOException {
        // The nanoTime suffix keeps apart the folders of jobs started one after another. mkdirs
        // returns false when the folder already exists, so a name clash becomes an IOException.
        File dir = new File(parent, "printjob_" + System.nanoTime());
        if (!dir.mkdirs()) throw new IOException("cannot create " + dir);
        return dir;
    }

    /** Deletes a folder and everything in it. */
    protected static void deleteDirectory(File dir) {
        // listFiles gives null for a missing or unreadable folder, and the loop is skipped then.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Subfolders are emptied first because a folder can only be deleted once it is
                // empty; failed deletes are ignored.
                if (child.isDirectory()) deleteDirectory(child);
                else child.delete();
            }
        }
        dir.delete();
    }
}
