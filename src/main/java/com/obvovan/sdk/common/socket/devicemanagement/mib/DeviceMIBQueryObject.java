package com.obvovan.sdk.common.socket.devicemanagement.mib;

public class DeviceMIBQueryObject {
}
