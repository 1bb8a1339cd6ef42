package com.obvovan.ptouch.sdk.util;

public class ByteQueue {
}
