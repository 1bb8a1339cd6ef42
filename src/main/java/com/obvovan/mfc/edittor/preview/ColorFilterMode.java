package com.obvovan.mfc.edittor.preview;

/**
 * The colour filter that a preview lays over its page images.
 */
public enum ColorFilterMode {
    /**
     * The only mode there is.
     */
    None,
}
