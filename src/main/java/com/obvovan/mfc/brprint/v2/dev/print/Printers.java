/*
 * Plain data holder for a printer's description, tags, access list and request. Lombok's @Data
 * adds accessors, equals, hashCode and toString. USBPrinterAdapter obtains one through
 * GcpDescHelper and caches it.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import java.util.List;

import lombok.Data;

@Data
public class Printers {
    public String id;
    public String name;
    public String displayName;
    public String proxy;
    public String description;
    public String type;
    public String status;
    public String capsHash;
    public long createTime;
    public long updateTime;
    public long accessTime;
    public int numberOfDocuments;
    public int numberOfPages;
    public String capsFormat;
    public List<String> tags;
    public Object capabilities;
    public List<Access> access;
    public String xsrf_token;
    public Request request;
}
