/*
 * Pairs a fileId with a convertId, each an empty string unless given.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

data class Office2ImageInheritInfo(val fileId: String = "", val convertId: String = "")
