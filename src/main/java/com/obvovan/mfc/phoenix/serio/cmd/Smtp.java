package com.obvovan.mfc.phoenix.serio.cmd;

import com.obvovan.mfc.phoenix.XmlBase;

/**
 * Mail destination of a scan; none of its settings is read here.
 */
public class Smtp extends XmlBase {
}
