package com.obvovan.mfc.edittor.util;

/**
 * A page that can be previewed and printed.
 */
public interface PrintItem extends PreviewItemInterface {
}
