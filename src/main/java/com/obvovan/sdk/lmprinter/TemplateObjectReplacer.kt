package com.obvovan.sdk.lmprinter

import android.os.Parcel
import android.os.Parcelable
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class TemplateObjectReplacer private constructor() : Parcelable {

    enum class Encode(val id: Int) {
        UTF_8(0),
        SHIFT_JIS(1),
        GB_18030_2000(2)
    }

    /**
     * Class indicating how to specify the replacement location
     * - Name: Update by designating the name attribute value of the object
     * - Index: Update by designating the template index attribute value of the object
     */
    enum class Type {
        Name,
        Index
    }

    /**
     * A replacer built with a name uses only name, one built with an index uses only index; the
     * other field keeps its default.
     */
    internal var type: Type = Type.Name

    internal var name: String = ""

    internal var index: Int = 0

    internal var value: String = ""

    /**
     * Text replacement
     *
     * - For objects to be replaced, specify either object name (name) or object template index
     * (index).
     *
     * @param name String value of name attribute of object for replacement
     * @param value String value to be set in the object
     * @param encode Designate the encoding format for the character code
     */
    internal constructor(name: String, value: String, encode: Encode) : this() {
        this.type = Type.Name
        this.name = name
        this.value = value
        this.encode = encode
    }

    /**
     * Text replacement
     *
     * - For objects to be replaced, specify either object name (name) or object template index
     * (index).
     *
     * @param index Template index attribute value of object
     * @param value String value to be set in the object
     * @param encode Designate the encoding format for the character code
     */
    internal constructor(index: Int, value: String, encode: Encode) : this() {
        this.type = Type.Index
        this.index = index
        this.value = value
        this.encode = encode
    }

    internal var encode: Encode = Encode.UTF_8

    /**
     * Maps each Encode to a charset by name; Shift_JIS and GB18030 lookups depend on the runtime
     * supporting them.
     */
    internal fun charsetForEncode(): Charset {
        return when (encode) {
            Encode.UTF_8 -> {
                StandardCharsets.UTF_8
            }
            Encode.SHIFT_JIS -> {
                Charset.forName("SJIS")
            }
            Encode.GB_18030_2000 -> {
                Charset.forName("GB18030")
            }
        }
    }

    val charsetForEncodeForDebug: Charset
        get() = charsetForEncode()

    val encodeForDebug: Encode
        get() = encode

    val indexForDebug: Int
        get() = index

    val nameForDebug: String
        get() = name

    val typeForDebug: Type
        get() = type

    val valueForDebug: String
        get() = value

    override fun describeContents(): Int = 0

    /**
     * Only a marker int is written; type, name, index, value and encode are not parcelled.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    class ParcelCreator : Parcelable.Creator<TemplateObjectReplacer> {
        override fun createFromParcel(parcel: Parcel): TemplateObjectReplacer {
            // The marker int is read and discarded, and a default replacer is returned, so fields
            // set before parcelling come back as Name, "", 0, "" and UTF-8.
            parcel.readInt()
            return TemplateObjectReplacer()
        }

        override fun newArray(size: Int): Array<TemplateObjectReplacer?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateObjectReplacer> = ParcelCreator()
    }
}
