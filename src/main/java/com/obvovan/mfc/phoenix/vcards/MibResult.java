package com.obvovan.mfc.phoenix.vcards;

/**
 * Result of setting one MIB value: the key that was set and its SNMP status code.
 */
public class MibResult {

    /**
     * Status codes, with the values of the SNMP error-status field.
     */
    public enum MibResultStatus {
        MIB_STSCODE_OK(0),
        MIB_STSCODE_NOSUCHNAME(2),
        MIB_STSCODE_OTHER_ERROR(5);

        private final int value;

        MibResultStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Starts as the empty string; status starts at 0, which is the value of MIB_STSCODE_OK.
     */
    private String key = "";
    /**
     * The raw code; compare it with MibResultStatus.value(), e.g. 2 for NOSUCHNAME.
     */
    private int status;

    public String getKey() {
        return key;
    }

    public int getStatus() {
        return status;
    }
}
