/*
 * Holds the fields of a template header, with equality, hashing and text built from every field.
 * Both constructors are private; the no-argument one fills each field with zero, the epoch date or
 * an empty string.
 */
package template

import java.util.Date

/**
 * The mark, series code and model code are private yet still count in equals, hashCode and
 * toString.
 */
class TemplateHeaderRaw private constructor(
    private val fileHeaderMark : Int,
    val fileHeaderSize : Int,
    private val seriesCode : Int,
    private val modelCode : Int,
    val templateKey : Int,
    val checksum : Int,
    val dataSize : Int,
    val modifiedDateEpochMill : Date,
    val modifiedDateFiletime : Long,
    val fileName : String
) {
    private constructor(): this(
        fileHeaderMark = 0,
        fileHeaderSize = 0,
        seriesCode = 0,
        modelCode = 0,
        templateKey = 0,
        checksum = 0,
        dataSize = 0,
        modifiedDateEpochMill = Date(0),
        modifiedDateFiletime = 0,
        fileName = ""
    )

    /**
     * Two headers are equal only when all ten fields match, including the private ones; dates are
     * compared with Date.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateHeaderRaw) return false

        if (fileHeaderMark != other.fileHeaderMark) return false
        if (fileHeaderSize != other.fileHeaderSize) return false
        if (seriesCode != other.seriesCode) return false
        if (modelCode != other.modelCode) return false
        if (templateKey != other.templateKey) return false
        if (checksum != other.checksum) return false
        if (dataSize != other.dataSize) return false
        if (modifiedDateEpochMill != other.modifiedDateEpochMill) return false
        if (modifiedDateFiletime != other.modifiedDateFiletime) return false
        if (fileName != other.fileName) return false

        return true
    }

    /**
     * Folds the same ten fields in the same order with multiplier 31, so headers equal under
     * equals get the same hash.
     */
    override fun hashCode(): Int {
        var result = fileHeaderMark.hashCode()
        result = 31 * result + fileHeaderSize.hashCode()
        result = 31 * result + seriesCode.hashCode()
        result = 31 * result + modelCode.hashCode()
        result = 31 * result + templateKey.hashCode()
        result = 31 * result + checksum.hashCode()
        result = 31 * result + dataSize.hashCode()
        result = 31 * result + modifiedDateEpochMill.hashCode()
        result = 31 * result + modifiedDateFiletime.hashCode()
        result = 31 * result + fileName.hashCode()
        return result
    }

    /**
     * Labels use snake_case names that differ from the property names, e.g. file_header_mark for
     * fileHeaderMark.
     */
    override fun toString(): String {
        return "TemplateHeaderRaw(file_header_mark=$fileHeaderMark, file_header_size=$fileHeaderSize, series_code=$seriesCode, model_code=$modelCode, template_key=$templateKey, checksum=$checksum, data_size=$dataSize, modified_date_epochmill=$modifiedDateEpochMill, modified_date_filetime=$modifiedDateFiletime, file_name=$fileName)"
    }
}
