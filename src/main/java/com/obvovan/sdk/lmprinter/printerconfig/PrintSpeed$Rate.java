/*
 * Lists the eight print rates; each constant's id equals the number in its name, so Rate5ips gives
 * getId() 5.
 */
package com.obvovan.sdk.lmprinter.printerconfig;

/**
 * Rates associated with print speed operation
 */
public enum PrintSpeed$Rate {
    Rate1ips(1),
    Rate2ips(2),
    Rate3ips(3),
    Rate4ips(4),
    Rate5ips(5),
    Rate6ips(6),
    Rate7ips(7),
    Rate8ips(8);

    private final int id;

    private PrintSpeed$Rate(int id) {
        this.id = id;
    }

    public final int getId()
    {
        return id;
    }
}
