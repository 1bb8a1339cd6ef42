package com.obvovan.sdk.network.discovery;

public class PJSeriesNetConnectorDescriptor {
}
