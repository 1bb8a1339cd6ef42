/*
 * Holds the inputs of a scan request: the cloud job ticket and a FileOutputFormat saying where
 * output files go and how they are named. Every setter returns its own object, so calls can be
 * chained.
 */
package com.obvovan.mfc.brprint.v2.dev.scan;

import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.File;

public class SubmitParams {
    private CJT.CloudJobTicket cloudJobTicket;
    private FileOutputFormat fileOutputFormat;

    public CJT.CloudJobTicket getCloudJobTicket() {
        return this.cloudJobTicket;
    }

    public SubmitParams setCloudJobTicket(CJT.CloudJobTicket cloudJobTicket) {
        this.cloudJobTicket = cloudJobTicket;
        return this;
    }

    public FileOutputFormat getFileOutputFormat() {
        return this.fileOutputFormat;
    }

    public SubmitParams setFileOutputFormat(FileOutputFormat fileOutputFormat) {
        this.fileOutputFormat = fileOutputFormat;
        return this;
    }

    public static class FileOutputFormat {
        /**
         * First number used in file names; there is no range check, so negative values are
         * accepted.
         */
        private int startNumber = 0;

        private File outputDir;
        /**
         * Name pattern for output files; filled through String.format with number 7, the default
         * gives scanfile007.jpg.
         */
        private String fileNameFormat;

        public FileOutputFormat() {
            this.outputDir = new File("/sdcard");
            this.fileNameFormat = "scanfile%03d.jpg";
        }

        public File getOutputDir() {
            return this.outputDir;
        }

        /**
         * Rejects null, so together with the constructor defaults getOutputDir never returns null.
         */
        public FileOutputFormat setOutputDir(File outputDir) {
            if (outputDir == null) {
                throw new NullPointerException("outputDir");
            }
            this.outputDir = outputDir;
            return this;
        }

        public String getFileNameFormat() {
            return this.fileNameFormat;
        }

        /**
         * Rejects null, so getFileNameFormat never returns null.
         */
        public FileOutputFormat setFileNameFormat(String fileNameFormat) {
            if (fileNameFormat == null) {
                throw new NullPointerException("fileNameFormat");
            }
            this.fileNameFormat = fileNameFormat;
            return this;
        }

        public int getStartNumber() {
            return this.startNumber;
        }

        public FileOutputFormat setStartNumber(int startNumber) {
            this.startNumber = startNumber;
            return this;
        }
    }
}
