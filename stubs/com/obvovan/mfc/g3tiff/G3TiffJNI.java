/*
 * Stand-in for the fax-image native library "g3tiff", which no registry serves and which has no
 * build for this host. The two calls of G3BitmapFactory do the same work in plain Java: the page
 * list of a TIFF file (its image file directories) as the JSON the factory reads, and one page
 * decoded from its G3 (ITU-T T.4) data to a BMP file. Decoding hands on to the JDK's TIFF reader
 * (javax.imageio), which reads CCITT T.4 pages.
 */
package com.obvovan.mfc.g3tiff;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class G3TiffJNI {
    private static final int ERR_FORMAT = 1;
    private static final int ERR_IO = 2;

    private G3TiffJNI() {
    }

    /** {"result":0,"IFD":[...]} with one entry per page; a nonzero result when the file is no TIFF. */
    static String executeGetFileInfo(String path) {
        JSONObject info = new JSONObject();
        try {
            ByteBuffer tiff;
            try {
                tiff = read(path);
            } catch (IOException e) {
                return info.put("result", ERR_IO).toString();
            }
            List<Integer> offsets = ifdOffsets(tiff);
            if (offsets == null) {
                return info.put("result", ERR_FORMAT).toString();
            }
            JSONArray ifds = new JSONArray();
            for (int i = 0; i < offsets.size(); i++) {
                int ifd = offsets.get(i);
                ifds.put(new JSONObject()
                        .put("IFDOffset", ifd)
                        .put("ImageWidth", tag(tiff, ifd, 256, 0))
                        .put("ImageLength", tag(tiff, ifd, 257, 0))
                        .put("SamplesPerPixel", tag(tiff, ifd, 277, 1))
                        .put("PageNumber", tag(tiff, ifd, 297, i))
                        .put("XResolution", tag(tiff, ifd, 282, 0))
                        .put("YResolution", tag(tiff, ifd, 283, 0)));
            }
            return info.put("result", 0).put("IFD", ifds).toString();
        } catch (JSONException | RuntimeException e) {
            return "{\"result\":" + ERR_FORMAT + "}";
        }
    }

    /** Decodes the page whose directory starts at ifdOffset to a 24-bit BMP file. */
    static void executeDecodeG3(String bmpPath, String tiffPath, int ifdOffset) {
        try {
            List<Integer> offsets = ifdOffsets(read(tiffPath));
            int page = offsets == null ? -1 : offsets.indexOf(ifdOffset);
            if (page < 0) {
                throw new IllegalArgumentException("no page at " + ifdOffset + " in " + tiffPath);
            }
            BufferedImage image;
            try (ImageInputStream in = ImageIO.createImageInputStream(new File(tiffPath))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (!readers.hasNext()) {
                    throw new IllegalArgumentException("no TIFF reader");
                }
                ImageReader reader = readers.next();
                reader.setInput(in);
                image = reader.read(page);
                reader.dispose();
            }
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.getGraphics().drawImage(image, 0, 0, null);
            if (!ImageIO.write(rgb, "bmp", new File(bmpPath))) {
                throw new IllegalStateException("no BMP writer");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ByteBuffer read(String path) throws IOException {
        return ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));
    }

    /** The offsets of the file's directories in order, or null when it is no TIFF. */
    private static List<Integer> ifdOffsets(ByteBuffer tiff) {
        if (tiff.limit() < 8) {
            return null;
        }
        if (tiff.get(0) == 'I' && tiff.get(1) == 'I') {
            tiff.order(ByteOrder.LITTLE_ENDIAN);
        } else if (tiff.get(0) == 'M' && tiff.get(1) == 'M') {
            tiff.order(ByteOrder.BIG_ENDIAN);
        } else {
            return null;
        }
        if (tiff.getShort(2) != 42) {
            return null;
        }
        List<Integer> offsets = new ArrayList<>();
        int ifd = tiff.getInt(4);
        while (ifd != 0 && ifd + 2 <= tiff.limit() && !offsets.contains(ifd)) {
            offsets.add(ifd);
            int next = ifd + 2 + 12 * (tiff.getShort(ifd) & 0xFFFF);
            ifd = next + 4 <= tiff.limit() ? tiff.getInt(next) : 0;
        }
        return offsets;
    }

    /** A tag's first value (a rational's integer part; PageNumber's page), or fallback when absent. */
    private static int tag(ByteBuffer tiff, int ifd, int tag, int fallback) {
        int count = tiff.getShort(ifd) & 0xFFFF;
        for (int i = 0; i < count; i++) {
            int entry = ifd + 2 + 12 * i;
            if ((tiff.getShort(entry) & 0xFFFF) != tag) {
                continue;
            }
            int type = tiff.getShort(entry + 2);
            switch (type) {
                case 3:
                    return tiff.getShort(entry + 8) & 0xFFFF;
                case 4:
                    return tiff.getInt(entry + 8);
                case 5:
                    int at = tiff.getInt(entry + 8);
                    long denominator = tiff.getInt(at + 4) & 0xFFFFFFFFL;
                    return denominator == 0 ? 0 : (int) ((tiff.getInt(at) & 0xFFFFFFFFL) / denominator);
                default:
                    return fallback;
            }
        }
        return fallback;
    }
}
