/*
 * Mirrors a JSON response read by Gson: an error code and detail, plus page and size limits for
 * Word, Excel and PowerPoint, all kept as strings.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields by reflection, so a key missing from the JSON can leave a field null despite
 * its non-null type.
 */
data class Office2ImageCapability(
        @SerializedName("errorCode")
        val errorCode: String,
        @SerializedName("errorDetail")
        val errorDetail: String,
        @SerializedName("excelMaxPage")
        val excelMaxPage: String,
        @SerializedName("excelMaxSize")
        val excelMaxSize: String,
        @SerializedName("maxSize")
        val maxSize: String,
        @SerializedName("powerpointMaxPage")
        val powerpointMaxPage: String,
        @SerializedName("powerpointMaxSize")
        val powerpointMaxSize: String,
        @SerializedName("wordMaxPage")
        val wordMaxPage: String,
        @SerializedName("wordMaxSize")
        val wordMaxSize: String
)
