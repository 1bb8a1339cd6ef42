/*
 * Worker thread that turns black-and-white bitmap files into a PJL fax file and then hands it to a
 * subclass's send step. run converts each input into a temporary MH file with FaxModJNI.MakeMHBIN.
 * It reads fax numbers from a vendor ticket item and the resolution from the DPI vendor id, has
 * PjlFaxWriter write the PJL file, then calls send. cancel clears the running flag, which run
 * checks before each conversion and before the PJL step. Failures stay in error and status for the
 * caller to read after join, and input bitmaps and MH files are deleted when run ends.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.g3tiff.FaxModJNI;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

abstract class SendFaxPjlTaskBase extends Thread {

    static private final String TAG = SendFaxPjlTaskBase.class.getSimpleName() + "";

    @Getter
    private boolean running = true;

    @Getter
    @Setter
    private Exception error = null;

    @Getter
    private File pjlFile = null;

    // 0 while working, 10 or 11 on failure, 99 when cancelled
    @Getter
    protected int status = 0;

    private String outputDir;
    private final String[] bmpPaths;
    private final CJT.PrintTicketSection printTicketSection;

    SendFaxPjlTaskBase(String outputDir, CJT.PrintTicketSection printTicketSection, final String[] bmpPaths) {
        this.outputDir = outputDir;
        this.bmpPaths = bmpPaths;
        this.printTicketSection = printTicketSection;
    }

    /**
     * Thrown inside the task when the running flag is found cleared; run maps it to status 99.
     */
    static protected class JobIsCancelled extends Exception {
        private static final long serialVersionUID = 1L;

        public JobIsCancelled(String message) {
            super(message);
        }
    }

    /**
     * dir.mkdir creates one directory level only, and the check passes if the directory was made
     * now or already existed. The MH file gets a unique temp name and is marked for deletion at
     * exit. A negative MakeMHBIN result becomes an IOException carrying that code.
     */
    private File makeMhFile(String sorceBwBitmapFilePath, String outputDir) throws IOException {
        if (sorceBwBitmapFilePath == null || outputDir == null) {
            throw new IOException("path is null");
        }
        if (!new File(sorceBwBitmapFilePath).exists()) {
            throw new IOException("sorceBwBitmapFilePath does not exist.");
        }
        File dir = new File(outputDir);
        if (!dir.mkdir() && !dir.exists()) {
            throw new IOException("can not create directory");
        }
        File file = File.createTempFile("FaxMh", ".mh", dir);
        file.deleteOnExit();
        int result = new FaxModJNI().MakeMHBIN(sorceBwBitmapFilePath, file.getPath());
        if (0 > result) {
            throw new IOException("MakeMHBIN=" + result);
        }
        return file;
    }

    /**
     * Parses the first ticket item whose id is the SendFax vendor id as JSON into CJTVendorValue.
     * With no such item, or when the parse gives null, a new default CJTVendorValue is returned.
     */
    private CJTVendorValue findVendorValue(CJT.PrintTicketSection printTicketSection) {
        CJTVendorValue vendor = null;

        for (int i = 0; i < printTicketSection.getVendorTicketItemCount(); ++i) {
            CJT.VendorTicketItem v = printTicketSection.getVendorTicketItem(i);
            if (v.getId() != null) {
                if (v.getId().equals("com.obvovan.mfc.brprint.vendorid.SendFax")) {
                    Gson gson = new Gson();
                    vendor = gson.fromJson(v.getValue(), CJTVendorValue.class);
                    break;
                }
            }
        }
        if (null != vendor) {
            return vendor;
        }
        return new CJTVendorValue();
    }

    @Override
    public void run() {

        ArrayList<String> mhFilePaths = new ArrayList<String>();

        try {
            String absoluteOutputDirPath = this.outputDir;
            for (String bmp : this.bmpPaths) {
                if (!running) {
                    throw new JobIsCancelled("the job to create MH files is cancelled");
                }
                if (bmp == null) {
                    throw new IOException("path is null");
                }
                File mh = this.makeMhFile(bmp, absoluteOutputDirPath);
                mhFilePaths.add(mh.getPath());
            }
            if (!running) {
                throw new JobIsCancelled("the job to create a PJL file is cancelled");
            }

            File file = File.createTempFile("FaxPjl", ".pjl", new File(absoluteOutputDirPath));
            if (!file.exists() && file.createNewFile()) {
                throw new IOException("can not create file");
            }
            file.deleteOnExit();

            CJTVendorValue vendor = this.findVendorValue(this.printTicketSection);
            String vendorIdStr = this.printTicketSection.getDpi().getVendorId();

            // The DPI vendor id is written verbatim as the RESOLUTION value, so it must be
            // non-empty.
            if (vendorIdStr == null || vendorIdStr.isEmpty()) {
                throw new IOException("getDpi().getVendorId() wrong");
            }

            // A negative writer code ends up in the exception message; for example, no phone
            // numbers from the ticket gives createPcFaxBin=-1.
            int result = PjlFaxWriter.write(file.getPath(), mhFilePaths, vendor.getPhoneNumbers(), vendorIdStr);
            if (0 > result) {
                throw new IOException("createPcFaxBin=" + result);
            }

            // pjlFile must be set before send, which reads it through getPjlFile.
            this.pjlFile = file;
            this.send();

        } catch (IOException e) {
            AppLog.error(TAG, e.getMessage(), e);
            this.setError(e);
            // Status 10 is set only if no code has been set already.
            if (this.status == 0) {
                this.status = 10;
            }
        } catch (JobIsCancelled e) {
            this.setError(e);
            this.status = 99;
        } catch (RuntimeException e) {
            AppLog.error(TAG, e.getMessage(), e);
            this.setError(e);
            if (this.status == 0) {
                this.status = 10;
            }
        } finally {
            // Cleanup runs on success, failure and cancel alike, so the caller's input bitmaps are
            // consumed by the task.
            for (String bmp : this.bmpPaths) {
                File bw = new File(bmp);
                if (!bw.delete()) {
                    AppLog.warn(TAG, "Cannot delete cache file. (bmp)");
                }
            }
            for (String mhFilePath : mhFilePaths) {
                File mh = new File(mhFilePath);
                if (!mh.delete()) {
                    AppLog.warn(TAG, "Cannot delete cache file. (mh)");
                }
            }
        }
    }

    /**
     * Only clears the flag; work stops at the next check, not at once.
     */
    public void cancel() {
        this.running = false;
    }

    /**
     * Called on the task thread once the PJL file exists. Implementations record their own
     * failures through setError and status.
     */
    abstract void send();

}
