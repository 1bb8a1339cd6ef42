package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;

/**
 * One loaded, scanned or saved file of a usage-log entry: its size in bytes, its type, the kind
 * of storage and where it came from or went to.
 */
public class FileInfo extends LoggerModelBase {
    /**
     * An int of bytes, so sizes above 2,147,483,647 (about 2 GiB) don't fit.
     */
    public int size;
    public String type;
    public String storageType;
    public String dlFrom;
    public String saveTo;
}
