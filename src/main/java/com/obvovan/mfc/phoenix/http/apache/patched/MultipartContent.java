/*
 * Splits a multipart/mixed body read from one stream into parts, handed out one at a time through
 * the Iterator interface. The constructor takes the boundary from the content type and skips
 * everything before the first delimiter. Each hasNext call checks the two bytes after the last
 * delimiter for the closing "--"; if more follows, readPart parses the part's headers and wraps
 * the body up to the next delimiter in a MultipartInputStream. All parts share one stream, so next
 * closes the previous part before reading on.
 */
package com.obvovan.mfc.phoenix.http.apache.patched;

import apache.transport.MultipartPart;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;

public class MultipartContent implements Iterator<MultipartPart> {
    private static final char CR = '\r';                // Carriage Return
    private static final char LF = '\n';                // Line Feed
    private static final String HEADER_SPLITTER = "\r\n\r\n";
    private static final String DASH2 = "--";

    /**
     * Becomes true on the closing delimiter, at the end of the stream, or on a header line without
     * a colon; after that hasNext answers false.
     */
    private boolean trueIfBoundaryEnd = false;

    private final InputStream contentStream;
    private final String boundaryString;

    /**
     * Part read ahead by hasNext and not yet returned; refHttpResponse holds the part last
     * returned by next until the following call closes it.
     */
    private MultipartPart curHttpResponse = null;
    private MultipartPart refHttpResponse = null;

    public MultipartContent(InputStream in, String contentype) throws IOException {
        contentStream = in;
        String boundary = getBoundary(contentype);
        // Each part stream stops at CR LF followed by "--" and the boundary, so the line break
        // before a delimiter never ends up in a part's content.
        boundaryString = CR + "" + LF + DASH2 + boundary;
        skipToBoundary(boundaryString.substring(2));    // skip first boundary, without CR/LF
    }

    @Override
    public boolean hasNext() {
        boolean hasPart = false;

        // Any IOException is swallowed and yields false; the end flag is left as it was, so a
        // later call reads again.
        try {
            // if current element is remainig
            if(curHttpResponse != null) {
                return true;
            }

            // is end of boundary
            if (isBoundaryEnd()) {
                return false;
            }

            // read next part bytes from stream
            curHttpResponse = readPart();
            if(curHttpResponse == null) {        // error or end of boundary
                trueIfBoundaryEnd = true;
            }

            hasPart = (curHttpResponse != null);
        } catch (IOException e) {
        }

        return hasPart;
    }

    @Override
    public MultipartPart next() {
        // close previous reference
        if(refHttpResponse != null) {
            try {
                // Closing a part's MultipartInputStream drains it up to its delimiter, which
                // leaves the shared stream where the next hasNext expects it.
                refHttpResponse.getInputStream().close();
            } catch (IOException e) {
            }
            refHttpResponse = null;
        }

        if(!hasNext()) {
            return null;
        }

        refHttpResponse = curHttpResponse;
        curHttpResponse = null;

        return refHttpResponse;
    }

    @Override
    public void remove() {
    }

    private MultipartPart readPart () throws IOException {
        // cis bounds the whole part by the next delimiter; headerStream, nested inside it, stops
        // at the blank line after the headers, so the reader, which may buffer ahead, can't pull
        // in body bytes.
        MultipartInputStream cis = new MultipartInputStream(contentStream, boundaryString);
        MultipartInputStream headerStream = new MultipartInputStream(cis, HEADER_SPLITTER);

        InputStreamReader hr = new InputStreamReader(headerStream, Charset.defaultCharset());

        String contype = null;
        String contdispo = null;

        for(int i = 0; i < 10; i++) {   // 10 is max-lines
            if(contdispo != null && contype != null) {
                break;
            }

            String line = readLine(hr);
            if(line == null || line.length() < 1) {
                break;          // Header is end.
            }

            String[]arr = line.split(":");

            if(arr.length < 2) {
                // A line without a colon ends parsing; the null makes hasNext treat the body as
                // finished.
                return null;
            } else if(arr[0].equalsIgnoreCase("Content-Disposition")) {     // HTTP/1.1 header field name
                contdispo = arr[1].trim();
            } else if(arr[0].equalsIgnoreCase("Content-Type")) {     // HTTP/1.1 header field name
                contype = arr[1].trim();
            }
        }

        // Draining the header stream leaves cis at the first body byte, and cis becomes the part's
        // content stream.
        headerStream.close();

        return new MultipartPart(contype, contdispo, cis);
    }

    private void skipToBoundary(String boundaryString) throws IOException {
        MultipartInputStream cis = new MultipartInputStream(contentStream, boundaryString);
        while(cis.read() >= 0)
            ;
        cis.close();
    }

    private boolean isBoundaryEnd() throws IOException {
        if(!trueIfBoundaryEnd) {
            trueIfBoundaryEnd = checkBoundaryEnd();
        }
        return trueIfBoundaryEnd;
    }

    private boolean checkBoundaryEnd() throws IOException {
        byte[] b2 = new byte[2];
        int r;

        // Reads the two bytes that follow a delimiter: "--" marks the closing delimiter, and fewer
        // than two bytes means the stream ended. Any other pair, such as CR LF, is consumed, so
        // the next part's headers start right after it.
        r = contentStream.read(b2);
        if(r == 1 && contentStream.read(b2, 1, 1) == 1) {
            r = 2;
        }

        if(r < 2) {
            return true;
        }

        byte[] dash2 = DASH2.getBytes("US-ASCII");
        if(Arrays.equals(b2, dash2)) {
            return true;
        }

        return false;
    }

    private String readLine(InputStreamReader in) throws IOException {
        StringBuffer strbuf = new StringBuffer();
        // With one character of lookahead, "ab\r\n" yields "ab" and consumes both line-end
        // characters; a last line with no terminator is returned whole, and an empty stream gives
        // an empty string.
        int c0 = in.read(), c1;

        for(;;) {
            c1 = in.read();
            if(c1 < 0) {
                // at end of stream, keep the last char read
                if(c0 >= 0) {
                    strbuf.append((char)c0);
                }
                break;
            }

            // if meets CR or LF
            if(c0 == CR || c1 == LF) {       // may be last
                break;
            }
            strbuf.append((char)c0);

            c0 = c1;
        }
        return strbuf.toString();
    }

    /**
     * Returns null unless the type is multipart/mixed. For example, "multipart/mixed;
     * boundary=abc" yields "abc"; a quoted value is returned without its quotes.
     */
    private String getBoundary(String contentType) {
        String boundarystr = null;

        if(contentType == null || contentType.length() < 1) {
            return null;
        }

        final String boundaryfield = "boundary=";
        final String multiparttype = "multipart/mixed";

        // The type match ignores case; when several boundary parameters appear, the last one wins.
        String[] headers = contentType.split(";");
        boolean trueIfmultipartType = false;

        for(String header : headers) {
            header = header.trim();

            if(header.equalsIgnoreCase(multiparttype)) {
                trueIfmultipartType = true;
            } else if(header.contains(boundaryfield)) {
                String[] kv = header.split("=", 2);
                // kv[0] must be boundaryfield
                if(kv.length >= 2) {
                    // kv[1] must be boundary-string
                    boundarystr = kv[1].trim().replaceAll("^\"(.*)\"$", "$1");
                }
            }
        }

        if(trueIfmultipartType) {
            return boundarystr;
        }

        return null;
    }

}
