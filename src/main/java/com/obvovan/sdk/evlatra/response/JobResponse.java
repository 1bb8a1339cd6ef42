package com.obvovan.sdk.evlatra.response;

import com.obvovan.sdk.evlatra.Job;

import java.util.List;

/**
 * The service's answer to a job list request (JSON).
 */
public class JobResponse extends Response {
    private List<Job> jobs;

    /**
     * Returns the stored list itself; null when none was set.
     */
    public List<Job> getJobs() {
        return jobs;
    }
}
