package com.obvovan.ptouch.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The printer command that sets a custom paper, and the problems found while making it.
 */
public class CustomPaperInfoCommandData {
    /**
     * Starts as an empty array, never null, so its length can be read without a check.
     */
    public byte[] command = new byte[0];
    public List<Map<CustomPaperInfo.ErrorParameter, CustomPaperInfo.ErrorDetail>> errorInfo = new ArrayList<>();

    /** No command, and the one problem given. */
    public CustomPaperInfoCommandData(CustomPaperInfo.ErrorParameter parameter, CustomPaperInfo.ErrorDetail detail) {
        // This map holds one entry and cannot be changed.
        errorInfo.add(Collections.singletonMap(parameter, detail));
    }
}
