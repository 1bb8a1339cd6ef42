package com.obvovan.mfc.phoenix.serio.cmd;

import com.obvovan.mfc.phoenix.XmlBase;

/**
 * Server settings of a Cifs destination; none of them is read here.
 */
public class CifsParams extends XmlBase {
}
