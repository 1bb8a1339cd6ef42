/*
 * Holds one remote copy's choices as public mutable fields, each starting at a default, so a
 * caller changes only what differs. The layout is the setting the validation rules key on: each
 * rule class tests a layout against a paper size, an enlargement, an orientation or a copy count.
 */
package com.obvovan.sdk.remotecopy.capability;

import com.obvovan.sdk.remotecopy.enumerate.CopyColorMode;
import com.obvovan.sdk.remotecopy.enumerate.CopyDensity;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayout;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutEx;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutOrientation;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSize;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperType;
import com.obvovan.sdk.remotecopy.enumerate.CopyQuality;
import com.obvovan.sdk.remotecopy.enumerate.CopyRemoveBackgroundColor;
import com.obvovan.sdk.remotecopy.enumerate.CopyRemoveBackgroundMono;

/**
 * The settings of one remote copy.
 */
public class CopySettings {
    public CopyColorMode colorMode = CopyColorMode.Mono;
    public int copies = 1;
    public CopyDensity density = CopyDensity.Normal;
    /**
     * Starts as enlargement by ratio 100, and each CopySettings gets its own instance, so changing
     * it never touches another's.
     */
    public CopyEnlargeReduce enlargeReduce = new CopyEnlargeReduce();
    public CopyLayout layout = CopyLayout.Normal;
    /**
     * Nothing in this class keeps layoutEx in step with layout and layoutOrientation; each is set
     * on its own.
     */
    public CopyLayoutEx layoutEx = CopyLayoutEx.Normal;
    public CopyLayoutOrientation layoutOrientation = CopyLayoutOrientation.Portrait;
    public CopyPaperSize paperSize = CopyPaperSize._A4;
    public CopyPaperType paperType = CopyPaperType.Plain;
    public CopyQuality quality = CopyQuality.Normal;
    public CopyRemoveBackgroundColor removeBackgroundColor = CopyRemoveBackgroundColor.Off;
    public CopyRemoveBackgroundMono removeBackgroundMono = CopyRemoveBackgroundMono.Off;
}
