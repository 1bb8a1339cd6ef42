package com.obvovan.mfc.brprint.v2.dev;

/**
 * A function with its own print settings that follow the device; it is polled like any other
 * BaseConnectorAdapter.
 */
public interface PrintSettingProvider extends BaseConnectorAdapter {
}
