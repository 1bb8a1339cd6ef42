/*
 * Stand-in for the JNI class of the fax-image native library (libfaxmod), which no registry
 * serves. The same four calls do the same work in plain Java: an ARGB pixel array becomes an 8-bit
 * grayscale BMP, a grayscale BMP becomes a 1-bit black-and-white BMP, a black-and-white BMP becomes
 * Modified Huffman (ITU-T T.4, one-dimensional) fax data, and bytes are written or appended to a
 * file. Each call returns a negative number when it fails.
 */
package com.obvovan.mfc.g3tiff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class FaxModJNI {
    private static final int ERR_IO = -1;
    private static final int ERR_FORMAT = -2;

    /**
     * Writes len bytes of data to path: appended when append is 1, replacing the file otherwise.
     * Returns len.
     */
    public int DumpData(String path, byte[] data, int len, int append) {
        try (OutputStream out = new FileOutputStream(path, append == 1)) {
            out.write(data, 0, len);
            return len;
        } catch (IOException | IndexOutOfBoundsException e) {
            return ERR_IO;
        }
    }

    /**
     * Writes the width x height ARGB pixels as an 8-bit grayscale BMP, rows in array order as the
     * BMP's bottom-up rows. Transparent pixels count as white.
     */
    public int MakeGrayScaleBMP(int[] pixels, int width, int height, String path) {
        if (pixels == null || width <= 0 || height <= 0 || pixels.length < width * height) {
            return ERR_FORMAT;
        }
        final int stride = (width + 3) & ~3;
        final ByteBuffer bmp = header(width, height, 8, 256, stride * height);
        for (int i = 0; i < 256; i++) {
            bmp.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int p = pixels[y * width + x];
                final int a = (p >>> 24) & 0xFF;
                final int gray = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
                bmp.put((byte) ((gray * a + 255 * (255 - a)) / 255));
            }
            bmp.position(bmp.position() + stride - width);
        }
        return write(path, bmp.array());
    }

    /**
     * Turns an 8-, 24- or 32-bit BMP into a 1-bit BMP (palette 0 black, 1 white), keeping the row
     * order. A pixel lighter than mid-gray becomes white.
     */
    public int MakeBWBMP(String sourcePath, String bwPath) {
        final Bmp src = Bmp.read(sourcePath);
        if (src == null || (src.bits != 8 && src.bits != 24 && src.bits != 32)) {
            return ERR_FORMAT;
        }
        final int stride = ((src.width + 31) / 32) * 4;
        final ByteBuffer bmp = header(src.width, src.topDown ? -src.height : src.height, 1, 2, stride * src.rows());
        bmp.putInt(0x00000000).putInt(0x00FFFFFF);
        final int start = bmp.position();
        for (int row = 0; row < src.rows(); row++) {
            for (int x = 0; x < src.width; x++) {
                if (src.gray(row, x) >= 128) {
                    final int at = start + row * stride + x / 8;
                    bmp.put(at, (byte) (bmp.get(at) | (0x80 >> (x % 8))));
                }
            }
        }
        return write(bwPath, bmp.array());
    }

    /**
     * Encodes a 1-bit BMP top line first as Modified Huffman: each line an EOL followed by
     * alternating white and black run codes (starting with white), the page closed by six EOLs.
     */
    public int MakeMHBIN(String bwPath, String mhPath) {
        final Bmp src = Bmp.read(bwPath);
        if (src == null || src.bits != 1) {
            return ERR_FORMAT;
        }
        final BitWriter out = new BitWriter();
        for (int line = 0; line < src.rows(); line++) {
            final int row = src.topDown ? line : src.rows() - 1 - line;
            out.put(EOL, 12);
            boolean white = true;
            int x = 0;
            while (x <= src.width) {
                int run = 0;
                while (x < src.width && src.isWhite(row, x) == white) {
                    run++;
                    x++;
                }
                putRun(out, run, white);
                white = !white;
                if (x == src.width) {
                    break;
                }
            }
        }
        for (int i = 0; i < 6; i++) {
            out.put(EOL, 12);
        }
        return write(mhPath, out.toByteArray());
    }

    private static ByteBuffer header(int width, int height, int bits, int colors, int imageSize) {
        final int offset = 14 + 40 + colors * 4;
        final ByteBuffer bmp = ByteBuffer.allocate(offset + imageSize).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(offset + imageSize).putInt(0).putInt(offset);
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) bits)
                .putInt(0).putInt(imageSize).putInt(2835).putInt(2835).putInt(colors).putInt(0);
        return bmp;
    }

    private static int write(String path, byte[] bytes) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
            return bytes.length;
        } catch (IOException e) {
            return ERR_IO;
        }
    }

    /** An uncompressed BMP held in memory. */
    private static final class Bmp {
        final ByteBuffer data;
        final int width;
        final int height;
        final boolean topDown;
        final int bits;
        final int pixelOffset;
        final int stride;
        final int[] palette;

        private Bmp(ByteBuffer data) {
            this.data = data;
            pixelOffset = data.getInt(10);
            final int headerSize = data.getInt(14);
            width = data.getInt(18);
            final int h = data.getInt(22);
            topDown = h < 0;
            height = Math.abs(h);
            bits = data.getShort(28);
            final int colors = bits <= 8 ? (data.getInt(46) != 0 ? data.getInt(46) : 1 << bits) : 0;
            palette = new int[colors];
            for (int i = 0; i < colors; i++) {
                palette[i] = data.getInt(14 + headerSize + i * 4) & 0xFFFFFF;
            }
            stride = ((width * bits + 31) / 32) * 4;
        }

        static Bmp read(String path) {
            try {
                final ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
                if (data.limit() < 54 || data.get(0) != 'B' || data.get(1) != 'M' || data.getInt(30) != 0) {
                    return null;
                }
                final Bmp bmp = new Bmp(data);
                if (bmp.width <= 0 || bmp.pixelOffset + bmp.stride * bmp.height > data.limit()) {
                    return null;
                }
                return bmp;
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        int rows() {
            return height;
        }

        /** Gray level 0..255 of pixel x in stored row row. */
        int gray(int row, int x) {
            final int at = pixelOffset + row * stride;
            final int rgb;
            if (bits == 8) {
                rgb = palette[data.get(at + x) & 0xFF];
            } else {
                final int p = at + x * (bits / 8);
                rgb = (data.get(p) & 0xFF) | (data.get(p + 1) & 0xFF) << 8 | (data.get(p + 2) & 0xFF) << 16;
            }
            return (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
        }

        /** Whether pixel x of stored row row of a 1-bit image is white. */
        boolean isWhite(int row, int x) {
            final int index = (data.get(pixelOffset + row * stride + x / 8) >> (7 - x % 8)) & 1;
            final int rgb = palette[index];
            return (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000 >= 128;
        }
    }

    /** Collects codes most significant bit first. */
    private static final class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current = 0;
        private int count = 0;

        void put(int code, int length) {
            for (int i = length - 1; i >= 0; i--) {
                current = (current << 1) | ((code >> i) & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        byte[] toByteArray() {
            if (count > 0) {
                bytes.write(current << (8 - count));
                current = 0;
                count = 0;
            }
            return bytes.toByteArray();
        }
    }

    private static void putRun(BitWriter out, int run, boolean white) {
        while (run >= 2560 + 64) {
            putCode(out, EXTENDED_MAKEUP[EXTENDED_MAKEUP.length - 1]);
            run -= 2560;
        }
        if (run >= 64) {
            final int makeup = run / 64;
            putCode(out, makeup <= 27 ? (white ? WHITE_MAKEUP : BLACK_MAKEUP)[makeup - 1] : EXTENDED_MAKEUP[makeup - 28]);
            run -= makeup * 64;
        }
        putCode(out, (white ? WHITE_TERMINATING : BLACK_TERMINATING)[run]);
    }

    private static void putCode(BitWriter out, String code) {
        out.put(Integer.parseInt(code, 2), code.length());
    }

    private static final int EOL = 1;

    /** Run lengths 0 to 63. */
    private static final String[] WHITE_TERMINATING = {
            "00110101", "000111", "0111", "1000", "1011", "1100", "1110", "1111",
            "10011", "10100", "00111", "01000", "001000", "000011", "110100", "110101",
            "101010", "101011", "0100111", "0001100", "0001000", "0010111", "0000011", "0000100",
            "0101000", "0101011", "0010011", "0100100", "0011000", "00000010", "00000011", "00011010",
            "00011011", "00010010", "00010011", "00010100", "00010101", "00010110", "00010111", "00101000",
            "00101001", "00101010", "00101011", "00101100", "00101101", "00000100", "00000101", "00001010",
            "00001011", "01010010", "01010011", "01010100", "01010101", "00100100", "00100101", "01011000",
            "01011001", "01011010", "01011011", "01001010", "01001011", "00110010", "00110011", "00110100",
    };

    private static final String[] BLACK_TERMINATING = {
            "0000110111", "010", "11", "10", "011", "0011", "0010", "00011",
            "000101", "000100", "0000100", "0000101", "0000111", "00000100", "00000111", "000011000",
            "0000010111", "0000011000", "0000001000", "00001100111", "00001101000", "00001101100", "00000110111", "00000101000",
            "00000010111", "00000011000", "000011001010", "000011001011", "000011001100", "000011001101", "000001101000", "000001101001",
            "000001101010", "000001101011", "000011010010", "000011010011", "000011010100", "000011010101", "000011010110", "000011010111",
            "000001101100", "000001101101", "000011011010", "000011011011", "000001010100", "000001010101", "000001010110", "000001010111",
            "000001100100", "000001100101", "000001010010", "000001010011", "000000100100", "000000110111", "000000111000", "000000100111",
            "000000101000", "000001011000", "000001011001", "000000101011", "000000101100", "000001011010", "000001100110", "000001100111",
    };

    /** Run lengths 64 to 1728 in steps of 64. */
    private static final String[] WHITE_MAKEUP = {
            "11011", "10010", "010111", "0110111", "00110110", "00110111", "01100100", "01100101",
            "01101000", "01100111", "011001100", "011001101", "011010010", "011010011", "011010100", "011010101",
            "011010110", "011010111", "011011000", "011011001", "011011010", "011011011", "010011000", "010011001",
            "010011010", "011000", "010011011",
    };

    private static final String[] BLACK_MAKEUP = {
            "0000001111", "000011001000", "000011001001", "000001011011", "000000110011", "000000110100", "000000110101", "0000001101100",
            "0000001101101", "0000001001010", "0000001001011", "0000001001100", "0000001001101", "0000001110010", "0000001110011", "0000001110100",
            "0000001110101", "0000001110110", "0000001110111", "0000001010010", "0000001010011", "0000001010100", "0000001010101", "0000001011010",
            "0000001011011", "0000001100100", "0000001100101",
    };

    /** Run lengths 1792 to 2560 in steps of 64, the same for both colours. */
    private static final String[] EXTENDED_MAKEUP = {
            "00000001000", "00000001100", "00000001101", "000000010010", "000000010011", "000000010100", "000000010101", "000000010110",
            "000000010111", "000000011100", "000000011101", "000000011110", "000000011111",
    };
}
