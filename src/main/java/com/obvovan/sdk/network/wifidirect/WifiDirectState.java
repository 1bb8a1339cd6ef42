package com.obvovan.sdk.network.wifidirect;

public class WifiDirectState {
}
