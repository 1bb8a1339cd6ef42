package com.obvovan.sdk.common.device;

import com.obvovan.sdk.common.device.fax.Fax;
import com.obvovan.sdk.common.device.phoenix.Phoenix;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.scanner.Scanner;

import java.io.Serializable;

/**
 * What is known of one device: its identity, and one object per function it offers (null when
 * it does not offer that function).
 */
public class Device implements Serializable {
    private static final long serialVersionUID = 1L;

    public CountrySpec countrySpec;
    public String modelName;
    public String macaddress;
    public String lanMac;
    public String wlanMac;
    public String widiMac;
    public String nodeName;
    public String mainVersion;
    public String subVersion;
    public String location;
    /**
     * This is an Integer so that null can mean the value was not read.
     */
    public Integer shenlongFirmVersion;
    public boolean isBocServiceSupported;
    public boolean isCopySupported;

    /**
     * Each of these is null when the device lacks the function, so check before use.
     */
    public Printer printer;
    public Scanner scanner;
    public Fax fax;
    public Phoenix phoenix;
}
