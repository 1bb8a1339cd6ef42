/*
 * Stores drawables in a CLASSNAME/INSTANCE wrapper in one of two forms. A BitmapDrawableUri is
 * stored as just its URI string and reloaded from that URI. A plain BitmapDrawable is stored as
 * base64 PNG bytes and decoded back into a bitmap. When a URI fails to load, nullOnError decides
 * whether the whole read fails or the drawable comes back null.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import com.obvovan.mfc.brprint.v2.dev.BitmapDrawableUri;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

class DrawableTypeAdapter implements JsonSerializer<Drawable>, JsonDeserializer<Drawable> {

    /**
     * Kept separately because deserialize's own context parameter shadows it; the methods use
     * this.context for loading URIs and resources.
     */
    private final Context context;
    private final boolean nullOnError;

    public DrawableTypeAdapter(Context context, boolean nullOnError) {
        this.context = context;
        this.nullOnError = nullOnError;
    }

    @Override
    public Drawable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        String cls = jsonObject.get("CLASSNAME").getAsString();
        if (BitmapDrawableUri.class.getSimpleName().equals(cls)) {
            Uri uri = Uri.parse(jsonObject.get("INSTANCE").getAsString());
            try {
                return new BitmapDrawableUri(this.context, uri);
            } catch (IOException e) {
                // With nullOnError set, the IOException is dropped and control falls through to
                // the final return null.
                if (!nullOnError) {
                    throw new JsonIOException("can't create BitmapDrawableUri(uri=" + uri, e);
                }
            }
        }
        else if (BitmapDrawable.class.getSimpleName().equals(cls)) {
            // NO_WRAP matches the encoding in serialize, which writes the base64 text without line
            // breaks.
            byte[] bitmap = Base64.decode(jsonObject.get("INSTANCE").getAsString(), Base64.NO_WRAP);
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
            return new BitmapDrawable(this.context.getResources(), decodeByteArray);
        } else {
            throw new JsonParseException("can't deserialize drawable CLASSNAME=" + cls);
        }
        return null;
    }

    @Override
    public JsonElement serialize(Drawable src, Type typeOfSrc, JsonSerializationContext context) {
        // This branch comes before the BitmapDrawable check, so a BitmapDrawableUri is saved by
        // its URI. If it is a BitmapDrawable subtype, the reverse order would save its pixels
        // instead.
        if(src instanceof BitmapDrawableUri) {
            BitmapDrawableUri bitmap = (BitmapDrawableUri) src;
            JsonObject jsonValue = new JsonObject();
            jsonValue.add("CLASSNAME", new JsonPrimitive(BitmapDrawableUri.class.getSimpleName()));
            jsonValue.add("INSTANCE", new JsonPrimitive(bitmap.getUri().toString()));
            return jsonValue;
        }
        if(src instanceof BitmapDrawable) {
            BitmapDrawable bitmap = (BitmapDrawable) src;
            JsonObject jsonValue = new JsonObject();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 does not reduce the image and the
            // bitmap round-trips pixel for pixel.
            bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            jsonValue.add("CLASSNAME", new JsonPrimitive(BitmapDrawable.class.getSimpleName()));
            jsonValue.add("INSTANCE", new JsonPrimitive(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)));
            return jsonValue;
        } else {
            // Any other drawable type makes serialisation fail with JsonParseException rather than
            // writing a partial wrapper.
            throw new JsonParseException("can't serialize drawable type=" + typeOfSrc);
        }
    }
}
