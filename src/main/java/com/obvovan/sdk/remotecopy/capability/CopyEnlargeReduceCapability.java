package com.obvovan.sdk.remotecopy.capability;


/**
 * The ways of enlarging or reducing a device offers, and the one chosen.
 */
public class CopyEnlargeReduceCapability {
    public CopyRatioCapability ratioCapability;
    public CopyFitToPageCapability fitToPageCapability;
    public CopyPaperSizeScaleCapability paperSizeScaleCapability;
    /**
     * Only the chosen value starts non-null. The three capabilities stay null until they are set.
     */
    public CopyEnlargeReduce enlargeReduce = new CopyEnlargeReduce();
}
