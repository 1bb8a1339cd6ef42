package com.obvovan.mfc.phoenix.capabilities.model;

import com.obvovan.mfc.phoenix.XmlBase;

/**
 * The bdi:Resolution element of an option; none of its content is read.
 */
public class PsfLists extends XmlBase {
}
