package com.obvovan.mfc.brprint.bflog.models.base;

import java.util.Map;

/**
 * A usage-log value that flattens itself into "key.sub" = "value" entries under a base key.
 */
public interface IMappable {
    /**
     * baseKey prefixes every returned key, e.g. "printing" gives "printing.copies".
     */
    Map<String, String> toMap(String baseKey);
}
