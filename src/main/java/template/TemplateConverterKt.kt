/*
 * Maps each raw template header, in input order, to a PtouchTemplateInfo; toTemplateInfoList
 * applies toTemplateInfo to each element.
 */
@file:JvmName("TemplateConverterKt")

package template

import com.obvovan.ptouch.sdk.PtouchTemplateInfo

fun toTemplateInfoList(rawList : ArrayList<TemplateHeaderRaw>) : ArrayList<PtouchTemplateInfo> {
    val list = ArrayList<PtouchTemplateInfo>()
    for (raw in rawList) {
        list.add(toTemplateInfo(raw))
    }
    return list
}

fun toTemplateInfo(raw: TemplateHeaderRaw) : PtouchTemplateInfo {
    // The size given is fileHeaderSize plus dataSize, e.g. 64 and 1000 give 1064.
    return PtouchTemplateInfo(
        raw.templateKey,
        raw.fileHeaderSize + raw.dataSize,
        raw.checksum,
        raw.modifiedDateEpochMill,
        raw.fileName,
        raw.modifiedDateFiletime
    )
}
