package com.obvovan.mfc.mfcpcontrol.mib;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stands for a printer charset that this platform does not know, carrying the charset's MIB code.
 * Two instances with the same code are equal. Text is passed through as ISO-8859-1.
 */
public class IntegerCharset extends Charset {
    private final int code;

    public IntegerCharset(int code) {
        // The name comes from the code, e.g. 2004 gives x-mib-2004; Charset equality goes by name,
        // so equal codes make equal charsets.
        super("x-mib-" + code, null);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean contains(Charset cs) {
        // Contains only a charset with the same code.
        return this.equals(cs);
    }

    @Override
    public CharsetDecoder newDecoder() {
        return StandardCharsets.ISO_8859_1.newDecoder();
    }

    @Override
    public CharsetEncoder newEncoder() {
        return StandardCharsets.ISO_8859_1.newEncoder();
    }
}
