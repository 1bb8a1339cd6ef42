package com.obvovan.bflog.adapter.impl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The values that describe this installation and device, added to every log entry.
 */
public class ClientController {

    /** Stands for the sender's address; the uploader puts the address it learns in its place. */
    private static final String IP_ADDRESS_PLACEHOLDER = "____IP_ADDRESS_FOR_REPLACEMENT____";
    /**
     * Created eagerly when the class loads, so there is only ever one.
     */
    private static final ClientController instance = new ClientController();

    private String clientId;

    private ClientController() {
    }

    public static ClientController getInstance() {
        return instance;
    }

    /**
     * The id is made once and kept in the client id file, so it stays the same across runs.
     */
    public synchronized String getClientId() {
        // Cached after the first call; synchronized so two threads never make two different ids.
        if (clientId != null) return clientId;
        String path = BfloggerBridge.getClientIdFilePath();
        // With no path, the id lives only in memory for this run.
        File file = path == null ? null : new File(path);
        try {
            if (file != null && file.exists()) {
                // trim drops a trailing newline or spaces around the stored id.
                clientId = FileUtils.readFileToString(file, "UTF-8").trim();
            }
        } catch (IOException ignore) {
        }
        // A blank or unreadable file gets a new UUID. A failed write is ignored, so the next run
        // makes yet another id.
        if (StringUtils.isBlank(clientId)) {
            clientId = UUID.randomUUID().toString();
            if (file != null) {
                try {
                    FileUtils.writeStringToFile(file, clientId, "UTF-8");
                } catch (IOException ignore) {
                }
            }
        }
        return clientId;
    }

    public Map<String, String> getSystemValues() {
        Map<String, String> values = new HashMap<>();
        values.put("system.clientId", getClientId());
        values.put("system.ipAddress", IP_ADDRESS_PLACEHOLDER);
        values.put("system.macAddress", BfloggerBridge.getMacAddress());
        // Only the CPU value has null turned into ""; the others go in as returned.
        values.put("system.cpuInfo", StringUtils.defaultString(BfloggerBridge.getCpuInfo()));
        values.put("system.memoryInfo", BfloggerBridge.getMemoryInfo());
        values.put("system.displayWidth", String.valueOf(BfloggerBridge.getDisplayWidth()));
        values.put("system.displayHeight", String.valueOf(BfloggerBridge.getDisplayHeight()));
        values.put("system.hasNfc", String.valueOf(BfloggerBridge.hasNfc()));
        return values;
    }
}
