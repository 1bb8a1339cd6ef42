package com.obvovan.sdk.common.socket.scan.scancommand;

public class d_2 {
}
