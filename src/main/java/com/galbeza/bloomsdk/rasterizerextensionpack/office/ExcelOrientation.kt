/*
 * Maps integer codes 1 and 2 to Portrait and Landscape; any other code gives Portrait.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

/**
 * Excel Orientation
 */
enum class ExcelOrientation(val value: Int) {
    Portrait(1),
    Landscape(2);

    companion object {
        fun valueOf(value: Int) = values().firstOrNull { it.value == value } ?: Portrait
    }
}
