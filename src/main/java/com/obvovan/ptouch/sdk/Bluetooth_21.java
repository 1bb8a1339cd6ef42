package com.obvovan.ptouch.sdk;

public class Bluetooth_21 {
}
