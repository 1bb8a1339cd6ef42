package com.obvovan.ptouch.sdk.connection;

public class BLEWriteWithoutResponseModule {
}
