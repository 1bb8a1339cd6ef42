/*
 * Provides a single-byte charset. The decoder turns each byte below 0xA0 into the same code point
 * and each higher byte into an entry of UPPER; the encoder reverses this by searching UPPER. Both
 * coders report unmappable input by stepping back one unit, so the caller's unmappable-character
 * action sees the offending byte or char.
 */
package com.obvovan.mfc.mfcpcontrol.mib;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * HP Roman-8, the printer charset with MIB code 2004, for platforms that do not ship it. Bytes below
 * 0xA0 map to the same code points; the rest follows the table below (0xFF has no character).
 */
public class Roman8Charset extends Charset {
    private static final char[] UPPER = {
            '\u00A0', '\u00C0', '\u00C2', '\u00C8', '\u00CA', '\u00CB', '\u00CE', '\u00CF',
            '\u00B4', '\u02CB', '\u02C6', '\u00A8', '\u02DC', '\u00D9', '\u00DB', '\u20A4',
            '\u00AF', '\u00DD', '\u00FD', '\u00B0', '\u00C7', '\u00E7', '\u00D1', '\u00F1',
            '\u00A1', '\u00BF', '\u00A4', '\u00A3', '\u00A5', '\u00A7', '\u0192', '\u00A2',
            '\u00E2', '\u00EA', '\u00F4', '\u00FB', '\u00E1', '\u00E9', '\u00F3', '\u00FA',
            '\u00E0', '\u00E8', '\u00F2', '\u00F9', '\u00E4', '\u00EB', '\u00F6', '\u00FC',
            '\u00C5', '\u00EE', '\u00D8', '\u00C6', '\u00E5', '\u00ED', '\u00F8', '\u00E6',
            '\u00C4', '\u00EC', '\u00D6', '\u00DC', '\u00C9', '\u00EF', '\u00DF', '\u00D4',
            '\u00C1', '\u00C3', '\u00E3', '\u00D0', '\u00F0', '\u00CD', '\u00CC', '\u00D3',
            '\u00D2', '\u00D5', '\u00F5', '\u0160', '\u0161', '\u00DA', '\u0178', '\u00FF',
            '\u00DE', '\u00FE', '\u00B7', '\u00B5', '\u00B6', '\u00BE', '\u2014', '\u00BC',
            '\u00BD', '\u00AA', '\u00BA', '\u00AB', '\u25A0', '\u00BB', '\u00B1', '\uFFFD',
    };

    public Roman8Charset() {
        super("hp-roman8", new String[]{"roman8", "r8"});
    }

    @Override
    public boolean contains(Charset cs) {
        return cs instanceof Roman8Charset || "US-ASCII".equals(cs.name());
    }

    @Override
    public CharsetDecoder newDecoder() {
        // Both rates are 1 because every byte decodes to at most one char.
        return new CharsetDecoder(this, 1f, 1f) {
            @Override
            protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
                while (in.hasRemaining()) {
                    // Room is checked before a byte is taken, so OVERFLOW leaves the input
                    // untouched and the caller can resume once out is drained.
                    if (!out.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    }
                    int b = in.get() & 0xFF;
                    if (b < 0xA0) {
                        out.put((char) b);
                    } else if (b >= 0xA0 && UPPER[b - 0xA0] != '\uFFFD') {
                        out.put(UPPER[b - 0xA0]);
                    } else {
                        // Steps back so the bad byte stays at the input position for the caller's
                        // error action.
                        in.position(in.position() - 1);
                        return CoderResult.unmappableForLength(1);
                    }
                }
                return CoderResult.UNDERFLOW;
            }
        };
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new CharsetEncoder(this, 1f, 1f) {
            @Override
            protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
                while (in.hasRemaining()) {
                    if (!out.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    }
                    char c = in.get();
                    // A char below 0xA0 encodes as itself; for example, 0x41 gives byte 0x41. Any
                    // other char needs a table hit, and -1 means none.
                    int code = c < 0xA0 ? c : indexOfUpper(c);
                    if (code < 0) {
                        in.position(in.position() - 1);
                        return CoderResult.unmappableForLength(1);
                    }
                    out.put((byte) code);
                }
                return CoderResult.UNDERFLOW;
            }
        };
    }

    private static int indexOfUpper(char c) {
        for (int i = 0; i < UPPER.length; i++) {
            if (UPPER[i] == c && c != '\uFFFD') {
                return 0xA0 + i;
            }
        }
        return -1;
    }
}
