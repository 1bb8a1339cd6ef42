/*
 * Stand-in for gson's protobuf module (com.google.code.gson:gson-extras / proto ProtoTypeAdapter),
 * which is not published to a registry. Converts protobuf 2.5 messages to and from JSON through
 * their descriptors: each field under its proto field name, enums by value name, repeated fields
 * as arrays, nested messages as objects. Unknown JSON names are ignored.
 */
package com.google.gson.protobuf;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ProtoTypeAdapter implements JsonSerializer<GeneratedMessage>, JsonDeserializer<GeneratedMessage> {

    /**
     * This stub has a public no-argument constructor and takes no options: each field is written
     * under its proto field name and each enum by value name. The public gson-extras
     * ProtoTypeAdapter is built through ProtoTypeAdapter.newBuilder(), which lets the caller
     * choose how enums and field names are written.
     */
    public ProtoTypeAdapter() {
    }

    @Override
    public JsonElement serialize(GeneratedMessage src, Type typeOfSrc, JsonSerializationContext context) {
        return toJson(src);
    }

    @Override
    public GeneratedMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (!(typeOfT instanceof Class)) {
            throw new JsonParseException("not a message class: " + typeOfT);
        }
        try {
            Method newBuilder = ((Class<?>) typeOfT).getMethod("newBuilder");
            Message.Builder builder = (Message.Builder) newBuilder.invoke(null);
            merge(builder, json);
            return (GeneratedMessage) builder.build();
        } catch (JsonParseException e) {
            throw e;
        } catch (Exception e) {
            throw new JsonParseException("cannot read " + typeOfT + ": " + e, e);
        }
    }

    private static JsonObject toJson(Message message) {
        JsonObject object = new JsonObject();
        for (Map.Entry<FieldDescriptor, Object> entry : message.getAllFields().entrySet()) {
            FieldDescriptor field = entry.getKey();
            if (field.isRepeated()) {
                JsonArray array = new JsonArray();
                for (Object value : (List<?>) entry.getValue()) {
                    array.add(valueToJson(field, value));
                }
                object.add(field.getName(), array);
            } else {
                object.add(field.getName(), valueToJson(field, entry.getValue()));
            }
        }
        return object;
    }

    private static JsonElement valueToJson(FieldDescriptor field, Object value) {
        switch (field.getJavaType()) {
            case MESSAGE:
                return toJson((Message) value);
            case ENUM:
                return new JsonPrimitive(((EnumValueDescriptor) value).getName());
            case BOOLEAN:
                return new JsonPrimitive((Boolean) value);
            case STRING:
                return new JsonPrimitive((String) value);
            case BYTE_STRING:
                return new JsonPrimitive(((ByteString) value).toStringUtf8());
            default:
                return new JsonPrimitive((Number) value);
        }
    }

    private static void merge(Message.Builder builder, JsonElement json) {
        if (!json.isJsonObject()) {
            throw new JsonParseException("expected an object for " + builder.getDescriptorForType().getFullName());
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            FieldDescriptor field = builder.getDescriptorForType().findFieldByName(entry.getKey());
            JsonElement value = entry.getValue();
            if (field == null || value.isJsonNull()) {
                continue;
            }
            if (field.isRepeated()) {
                JsonArray array = value.isJsonArray() ? value.getAsJsonArray() : null;
                if (array == null) {
                    builder.addRepeatedField(field, jsonToValue(builder, field, value));
                } else {
                    for (JsonElement item : array) {
                        builder.addRepeatedField(field, jsonToValue(builder, field, item));
                    }
                }
            } else {
                builder.setField(field, jsonToValue(builder, field, value));
            }
        }
    }

    private static Object jsonToValue(Message.Builder parent, FieldDescriptor field, JsonElement json) {
        switch (field.getJavaType()) {
            case MESSAGE:
                Message.Builder child = parent.newBuilderForField(field);
                merge(child, json);
                return child.build();
            case ENUM:
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                EnumValueDescriptor value = primitive.isNumber()
                        ? field.getEnumType().findValueByNumber(primitive.getAsInt())
                        : field.getEnumType().findValueByName(primitive.getAsString());
                if (value == null) {
                    throw new JsonParseException("unknown " + field.getEnumType().getFullName() + ": " + json);
                }
                return value;
            case BOOLEAN:
                return json.getAsBoolean();
            case STRING:
                return json.getAsString();
            case BYTE_STRING:
                return ByteString.copyFromUtf8(json.getAsString());
            case INT:
                return json.getAsInt();
            case LONG:
                return json.getAsLong();
            case FLOAT:
                return json.getAsFloat();
            default:
                return json.getAsDouble();
        }
    }
}
