/*
 * Serves one page as a sequence of streams: an in-memory header, the contents of a data file, then
 * either the extra bytes or the footer. openHeader restarts the sequence, and each later
 * nextStream call moves it one step, giving null once the page is done; length reports the
 * matching byte total.
 */
package com.obvovan.sdk.print.pdl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Internal API.
 * Class used to manage page streams
 *
 */
public class PrintDataBlockPage extends PrintDataBlock {

    /**
     * Tells nextStream what to return next: PageStart gives the data file, PageData the closing
     * bytes, PageEnd nothing.
     */
    private enum PageState {
        PageStart,
        PageData,
        PageEnd
    }

    private byte[] headerBytes;
    private File dataFile;
    private byte[] footerBytes;

    private PageState state;

    private byte[] extraBytes;

    public PrintDataBlockPage(byte[] header, byte[] footer, File dataFile) {
        this(header, footer, dataFile, null);
    }

    /**
     * Arrays are cloned so later changes by the caller leave the page unchanged; any argument may
     * be null.
     */
    public PrintDataBlockPage(byte[] header, byte[] footer, File dataFile, byte[] extra) {
        if(header!=null){
            this.headerBytes = header.clone();
        }else{
            this.headerBytes = null;
        }

        if(footer!=null){
            this.footerBytes = footer.clone();
        }else{
            this.footerBytes = null;
        }
        this.dataFile = dataFile;
        state = PageState.PageStart;
        if (extra != null) {
            extraBytes = extra.clone();
        }else{
            this.extraBytes = null;
        }
    }

    @Override
    public int length(){
        // Summed as a long since a file length is a long; a 10-byte header, 1000-byte file and
        // 4-byte footer give 1014. Extra and footer are chosen as nextStream chooses them.
        long count = 0;

        count += headerBytes == null ? 0 :headerBytes.length;
        count += dataFile == null ? 0 : dataFile.length();
        if( useExtraFooter() && extraBytes != null ){
            count += extraBytes.length;
        }else{
            count += footerBytes == null ? 0 : footerBytes.length;
        }

        return (int)count;
    }

    @Override
    protected InputStream openHeader() {
        // Resetting here lets the page be streamed again from the start.
        state = PageState.PageStart;
        return headerBytes == null ? null : new ByteArrayInputStream(headerBytes);
    }

    @Override
    protected InputStream nextStream() throws FileNotFoundException {
        InputStream stream = null;
        if( state == PageState.PageStart ){
            state = PageState.PageData;
            try {
                stream = new FileInputStream(dataFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A page without its data must not be sent as if it were whole
                throw e;
            }
        }
        else if( state == PageState.PageData ){
            // If neither extra nor footer bytes apply, null is returned, as on every call in
            // PageEnd.
            state = PageState.PageEnd;
            // Extra bytes, when given, replace the footer if the block asks for them
            if( useExtraFooter() && extraBytes != null  ){
                stream = new ByteArrayInputStream(extraBytes);
            }else if (footerBytes != null) {
                stream = new ByteArrayInputStream(footerBytes);
            }
        }
        return stream;
    }

}
