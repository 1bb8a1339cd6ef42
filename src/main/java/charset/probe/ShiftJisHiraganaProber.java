package charset.probe;

import charset.distribution.CharDistribution;

public class ShiftJisHiraganaProber extends CharDistribution {
    // Order of a hiragana character (lead byte 0x82), or -1 for any other character.
    @Override
    protected int charOrder(byte[] data, int offset) {
        // Reads two bytes, so offset + 1 must be inside data. For example, 0x82 0xA0 gives order
        // 1.
        int b1 = 0xFF & data[offset];
        if (b1 == 0x82) {
            b1 = 0xFF & data[offset + 1];
            // Trail bytes 0x9F..0xF1 map to orders 0..82. Any other trail byte gives -1.
            if (b1 >= 0x9F && b1 <= 0xF1) return b1 - 0x9F;
        }
        return -1;
    }
}
