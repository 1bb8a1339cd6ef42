package com.obvovan.sdk.common.socket.scan.scancommand;

public class h_2 {
}
