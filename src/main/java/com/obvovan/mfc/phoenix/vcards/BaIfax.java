package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.XmlBase;

/**
 * Internet fax settings of an e-mail entry; none of its content is read.
 */
public class BaIfax extends XmlBase {
}
