/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

public class CdLabelCopySetting {
}
