package com.obvovan.sdk.remotecopy.capability;

import com.obvovan.sdk.remotecopy.enumerate.CopyEnlargeReduceType;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSizeScale;

/**
 * How a copy is enlarged or reduced: by a ratio, to fit the page or from one paper size to another.
 */
public class CopyEnlargeReduce {
    public CopyEnlargeReduceType enlargeReduceType = CopyEnlargeReduceType.Ratio;
    /**
     * The default ratio of 100 goes with the Ratio type. The layout rule checks ratio against its
     * range whatever the type.
     */
    public int ratio = 100;
    public boolean fitToPage;
    public CopyPaperSizeScale paperSizeScale = CopyPaperSizeScale.Nup_100;
}
