/*
 * Response subtype holding one Job in the field jobs, read and written through getJob and setJob.
 */
package com.obvovan.sdk.evlatra.response;

import com.obvovan.sdk.evlatra.Job;

public class SubmitJobResponse extends Response {
    private Job jobs;

    public Job getJob() {
        return jobs;
    }

    public void setJob(Job jobs) {
        this.jobs = jobs;
    }

}
