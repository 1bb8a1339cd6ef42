/*
 * Turns a map entry into a key=value pair in application/x-www-form-urlencoded style.
 */
package com.obvovan.sdk.lmprinter

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

internal val QueryEntryEncoder = object : Function1<Map.Entry<String, String>, CharSequence> {
    override fun invoke(entry: Map.Entry<String, String>): CharSequence {
        val key = entry.key
        val value = entry.value
        val charset = StandardCharsets.UTF_8
        // Key and value are encoded separately in UTF-8, so a space becomes +.
        return URLEncoder.encode(key, charset.toString()) + "=" + URLEncoder.encode(value, charset.toString())
    }
}
