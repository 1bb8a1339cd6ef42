package app.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import imageutil.StreamUtils;

@Deprecated
public interface DiskCache {
	File get(String str);

	void close();

	boolean put(String str, InputStream inputStream,
			StreamUtils.CopyListener listener) throws IOException;

	boolean putBitmap(String url, Bitmap bitmap) throws IOException;

}
