package com.obvovan.sdk.common.device.printer;

/**
 * Which way printed sheets come out. The ids are the device's codes.
 */
public enum PrintOutputFaceDirection {
    FaceDown("01"),
    FaceUp("02");

    private final String id;

    PrintOutputFaceDirection(String id) {
        this.id = id;
    }

    /** The direction with the given code (with or without "0x"), or null. */
    public static PrintOutputFaceDirection fromId(String id) {
        if (id == null) return null;
        // Only lower-case "0x" is stripped, wherever it appears. "0x02" gives FaceUp, while "2"
        // matches nothing because the leading zero is required.
        String code = id.replace("0x", "");
        for (PrintOutputFaceDirection d : values()) {
            if (d.id.equalsIgnoreCase(code)) return d;
        }
        return null;
    }
}
