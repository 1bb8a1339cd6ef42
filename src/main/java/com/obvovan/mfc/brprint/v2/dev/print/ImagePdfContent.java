/*
 * Carries a content type and a list of JPEG files for a print submission through the HttpContent
 * interface. It reports zero length and no retry support, and writeTo writes no bytes, so
 * consumers read the files through getJpegFileList.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import com.google.api.client.http.HttpContent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePdfContent implements HttpContent {
    public String type;
    public List<File> jpegFileList = new ArrayList<>();

    @Override
    public String getType() {
        return type;
    }

    public ImagePdfContent setType(String type) {
        this.type = type;
        return this;
    }

    public List<File> getJpegFileList(){
        return jpegFileList;
    }

    /**
     * Rejects null so getJpegFileList never returns null to the print job.
     */
    public ImagePdfContent setJpegFileList(List<File> files){
        if (files == null) {
            throw new NullPointerException("jpegFileList");
        }
        jpegFileList = files;
        return this;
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
}
