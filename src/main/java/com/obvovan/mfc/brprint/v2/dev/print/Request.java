/*
 * Data holder for a request's time, user, user list and parameters.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import java.util.List;

import lombok.Data;

@Data
public class Request {
    public int time;
    public String user;
    public List<String> users;
    public Params params;
}
