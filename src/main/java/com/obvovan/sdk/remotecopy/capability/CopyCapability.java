/*
 * A plain holder of a device's remote-copy capabilities, with one public field per group of
 * settings. Each capability field stays null until filled in. Only validationGroup is created
 * along with the object, so it is non-null unless replaced.
 */
package com.obvovan.sdk.remotecopy.capability;

import com.obvovan.sdk.remotecopy.validation.CopyValidationGroup;

/**
 * Everything a device offers for remote copy, read from its capability description.
 */
public class CopyCapability {
    public String version;
    public CopyColorModeCapability colorModeCapability;
    public CopyDensityCapability densityCapability;
    public CopyEnlargeReduceCapability enlargeReduceCapability;
    public CopyLayoutCapability layoutCapability;
    public CopyLayoutExCapability layoutExCapability;
    public CopyLayoutOrientationCapability layoutOrientationCapability;
    public CopyNumCopiesCapability numCopiesCapability;
    public CopyPaperSizeCapability paperSizeCapability;
    public CopyPaperTypeCapability paperTypeCapability;
    public CopyQualityCapability qualityCapability;
    public CopyRemoveBackgroundColorCapability removeBackgroundColorCapability;
    public CopyRemoveBackgroundMonoCapability removeBackgroundMonoCapability;
    public CopyValidationGroup validationGroup = new CopyValidationGroup();
}
