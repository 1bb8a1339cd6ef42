/*
 * Converts a Uri to a JSON string and back, so a saved Uri round-trips through its text form.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a Uri as its string and reads it back with Uri.parse.
 */
class UriTypeAdapter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {

    public static final UriTypeAdapter INSTANCE = new UriTypeAdapter();

    @Override
    public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
        // The full string form is written, scheme included, which Uri.parse reads back.
        return new JsonPrimitive(src.toString());
    }

    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Uri.parse does no checking, so any string gives a Uri; an array or object element fails
        // in getAsString.
        return Uri.parse(json.getAsString());
    }
}
