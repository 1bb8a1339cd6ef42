package com.obvovan.ptouch.sdk;

/**
 * Receives each device a Bluetooth Low Energy scan finds.
 */
abstract class BLEDeviceSearcherCallback {
    /**
     * Package-private and abstract, so implementations live in this package.
     */
    abstract void onFound(BLEDeviceSearcherResult result);
}
