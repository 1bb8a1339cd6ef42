package com.obvovan.sdk.evlatra;

/**
 * A job as the cloud print service reports it (JSON).
 */
public class Job {
    /**
     * All fields stay as the service's strings; nothing here parses the times.
     */
    public String id;
    public String printerid;
    public String title;
    public String status;
    public String contentType;
    public String createTime;
    public String updateTime;
}
