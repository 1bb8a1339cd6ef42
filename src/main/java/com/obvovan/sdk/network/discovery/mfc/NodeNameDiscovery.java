package com.obvovan.sdk.network.discovery.mfc;

public class NodeNameDiscovery {
}
