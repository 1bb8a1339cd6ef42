package com.obvovan.mfc.edittor.util;

/**
 * A page image whose layout the editor can change.
 */
public interface EditableImage extends PaperItem {
}
