/*
 * Carries the descriptive fields of one piece of device data, tagged by a DataKind whose numeric
 * ids map back through valueFromID.
 */
package com.obvovan.ptouch.sdk

import java.util.Date

data class PtouchDeviceDependedDataHeader (
      val dataKind: DataKind,
      val version: String,
      val name: String,
      val modifiedDate: Date,
      val dataSize: Int,
      val destinationCode: String
){
      /**
       * Fills in defaults: kind Other, empty strings, the current time and size 0.
       */
      private constructor() : this(DataKind.Other, "", "", Date(), 0, "")

      enum class DataKind(val id: Int) {
            Template(0),
            Database(1),
            Media(2),
            Font(3),
            MainFirm(4),
            BootFirm(5),
            BluetoothFirm(6),
            AnyFirm(7),
            UserData(8),
            Other(9);

            companion object {
                  @JvmStatic
                  fun valueFromID(id: Int): DataKind {
                      // Ids without a match fall back to Other, so 3 yields Font and 42 yields
                      // Other.
                      return values().firstOrNull { it.id == id } ?: Other
                  }
            }
      }
}
