package com.obvovan.ptouch.sdk;

/**
 * Kinds of custom paper.
 */
public enum PaperKind {
    ROLL(0),
    DIE_CUT(1),
    MARKED_ROLL(2);

    /**
     * Set explicitly, so reordering the constants does not change it.
     */
    final int id;

    PaperKind(int id) {
        this.id = id;
    }
}
