/*
 * Declares a deprecated cache keyed by URL that returns a stored file, stores a stream or a bitmap
 * while reporting success, and can be closed.
 */
package app.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import imageutil.StreamUtils;

@Deprecated
public interface DiskCache {
	File get(String url);

	void close();

	boolean put(String url, InputStream inputStream,
			StreamUtils.CopyListener listener) throws IOException;

	boolean putBitmap(String url, Bitmap bitmap) throws IOException;

}
