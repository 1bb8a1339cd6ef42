package com.obvovan.mfc.edittor.util;

/**
 * A printable page made from a source image laid out on a paper.
 */
public interface PrintableImage extends PaperItem {
}
