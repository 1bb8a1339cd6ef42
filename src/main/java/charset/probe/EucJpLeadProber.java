package charset.probe;

import charset.distribution.CharDistribution;

public class EucJpLeadProber extends CharDistribution {
    // Order of a hiragana character (lead byte 0xA4), or -1 for any other character.
    @Override
    protected int charOrder(byte[] data, int offset) {
        // Reads two bytes, so offset + 1 must be inside data. For example, 0xA4 0xA2 gives order
        // 1.
        int b1 = 0xFF & data[offset];
        if (b1 == 0xA4) {
            b1 = 0xFF & data[offset + 1];
            // Trail bytes 0xA1..0xF3 map to orders 0..82. Any other trail byte gives -1.
            if (b1 >= 0xA1 && b1 <= 0xF3) return b1 - 0xA1;
        }
        return -1;
    }
}
