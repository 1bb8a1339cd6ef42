// Stand-in for Koin's org.koin.ext.isInt, which the served Koin lacks: whether the string is an Int.
package org.koin.ext

/** True when the string reads as an Int. */
fun String.isInt(): Boolean = toIntOrNull() != null
