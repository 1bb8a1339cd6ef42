/*
 * Line reader that can give back one line: readLine returns the pushed-back line first, then reads
 * on from the wrapped reader.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class PushbackLineReader extends BufferedReader {
    private String pushback = null;

    public PushbackLineReader(Reader in) {
        super(in);
    }

    /**
     * Holds a single line, so a second unread before readLine replaces the first; null clears the
     * slot.
     */
    public void unread(final String line) {
        pushback = line;
    }

    @Override
    public String readLine() throws IOException {
        if (pushback != null) {
            final String line = pushback;
            pushback = null;
            return line;
        }
        return super.readLine();
    }
}
