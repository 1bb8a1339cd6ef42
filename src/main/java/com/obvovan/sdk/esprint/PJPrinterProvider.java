package com.obvovan.sdk.esprint;

import connector.BaseConnectorAdapter;

/**
 * Connector adapter that can also supply the PJPrinter for its connection.
 */
public interface PJPrinterProvider extends BaseConnectorAdapter {
    PJPrinter getPJPrinter();
}
