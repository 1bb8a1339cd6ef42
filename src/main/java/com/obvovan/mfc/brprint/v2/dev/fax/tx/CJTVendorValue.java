package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * The fax send settings carried in the job ticket's "SendFax" vendor item, as JSON: the numbers
 * to dial.
 */
@Getter
@Setter
public class CJTVendorValue {
    /**
     * Starts empty, not null, so a new value has no numbers to dial.
     */
    private ArrayList<String> phoneNumbers = new ArrayList<>();
}
