/*
 * Holds the fields of one print submission; getTicketJson creates a new Gson on each call, keeps
 * it in gson, and returns ticket as JSON.
 */
package com.obvovan.sdk.evlatra;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class SubmitJob {
    public String printerid;
    public String title;
    public List<String> tags;
    public Ticket ticket;
    public String contentType;
    public File content;

    public Gson gson;

    public String getTicketJson() {
        gson = new Gson();
        return gson.toJson(ticket);
    }
}
