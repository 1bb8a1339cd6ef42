/*
 * Lets Gson write and read a cloud job ticket by handing both directions to one protobuf type
 * adapter, always with the concrete ticket class rather than the type Gson passes in.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.gcp.descriptor.CJT;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.protobuf.ProtoTypeAdapter;

import java.lang.reflect.Type;

/**
 * Writes and reads a job ticket as the same JSON form as the ticket and description assets.
 */
class CloudJobTicketAdapter implements JsonSerializer<CJT.CloudJobTicket>, JsonDeserializer<CJT.CloudJobTicket> {

    private final ProtoTypeAdapter proto = new ProtoTypeAdapter();

    @Override
    public JsonElement serialize(CJT.CloudJobTicket src, Type typeOfSrc, JsonSerializationContext context) {
        return proto.serialize(src, CJT.CloudJobTicket.class, context);
    }

    @Override
    public CJT.CloudJobTicket deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The ticket class is passed as the target type, so the adapter builds that class and the
        // cast narrows its general result back to the ticket.
        return (CJT.CloudJobTicket) proto.deserialize(json, CJT.CloudJobTicket.class, context);
    }
}
