package com.obvovan.sdk.network.wifidirect;

public class WifiDirectP2pWrapper {
}
