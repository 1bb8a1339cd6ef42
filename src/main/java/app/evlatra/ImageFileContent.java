/*
 * Carries the JPEG files for a print job as an HttpContent, so they fit the content field of
 * SubmitParams. The printer adapters read jpegFileList directly.
 */
package app.evlatra;

import com.google.api.client.http.HttpContent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

@Accessors(chain = true)
public class ImageFileContent implements HttpContent {

	@Setter
	@NonNull
	public List<File> jpegFileList;
	
	@Override
	public String getType() {
		return mediaType;
	}

	@Override
	public long getLength() throws IOException {
		return 0;
	}

	@Override
	public boolean retrySupported() {
		return false;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
	}
	
	public String  mediaType;
	
	/**
	 * Starts with an empty, mutable list until a setter replaces it.
	 */
	public ImageFileContent() {
		jpegFileList = new ArrayList<File>();
	}
}
