/*
 * Holds one template's key, size, checksum and file name, with its modified date both as a Date
 * and as a raw Long.
 */
package com.obvovan.ptouch.sdk

import java.util.Date

data class PtouchTemplateInfo (
      val key: Int,
      val fileSize: Int,
      val checkSum: Int,
      val modifiedDate: Date,
      val fileName: String,
      val rawModifiedDate: Long
) {
      private constructor() : this(0, 0, 0, Date(), "", 0L)
}
