package com.obvovan.mfc.brprint.v2.dev.func;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.gcp.descriptor.CJT;

/**
 * What the scan screen needs of a scanning function: its device, its scan tickets (the normal
 * one and the plugin one) and its output folder.
 */
public interface ScanFunctions {

    DeviceBase getDevice();

    /**
     * isPlugin picks one of two tickets. setCloudJobTicket takes the same flag, so reading and
     * writing must pass the same value.
     */
    CJT.CloudJobTicket getCloudJobTicket(boolean isPlugin);

    void setCloudJobTicket(CJT.CloudJobTicket cloudJobTicket, boolean isPlugin);

    TheDir getTheDir();
}
