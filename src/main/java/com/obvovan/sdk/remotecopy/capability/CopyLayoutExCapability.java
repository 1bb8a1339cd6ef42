package com.obvovan.sdk.remotecopy.capability;

import java.util.ArrayList;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutEx;

/**
 * The layout and orientation pairs a device offers and the one chosen.
 */
public class CopyLayoutExCapability {
    /**
     * There is no setter here, so the list starts empty and is filled directly.
     */
    public ArrayList<CopyLayoutEx> layoutExs = new ArrayList<>();
    public CopyLayoutEx layoutEx = CopyLayoutEx.Normal;
}
