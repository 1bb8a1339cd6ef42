package com.obvovan.sdk.common.socket.scan.scancommand;

public class ScanCommandContext {
}
