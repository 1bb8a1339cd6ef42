package com.obvovan.sdk.common.socket;

import com.obvovan.sdk.common.IUnknown;

import java.io.IOException;

/**
 * A connector that can open socket connections to its device, for the given client (a print or
 * scan session), which decides the port.
 */
public interface ISocketConnector extends IUnknown {
    String ID = "ISocketConnector";

    ISocket createConnectionSocket(Object client) throws IOException;
}
