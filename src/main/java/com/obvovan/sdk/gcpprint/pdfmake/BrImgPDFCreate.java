/*
 * Builds a multi-page PDF file on disk, one page per JPEG image, by writing fixed byte fragments
 * and decimal numbers through a single FileOutputStream. Calls must come in order: BrImgPdfOpen
 * creates the file and writes the header, each BrImgPdfFileWrite appends an image object, a
 * content object and a page object for one image, and BrImgPdfClose appends the page tree,
 * catalog, cross-reference table and trailer before closing the stream. Object numbers are derived
 * from the count of completed pages. Each object's byte offset is read from the file's current
 * length just before the object is written, and those offsets are kept in per-page records for the
 * cross-reference table.
 */
package com.obvovan.sdk.gcpprint.pdfmake;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds the state of one output file at a time; BrImgPdfClose resets the stream, page count and
 * file so the same instance can be opened again.
 */
public class BrImgPDFCreate {
    /**
     * Capacity of the page record array allocated in BrImgPdfOpen; a 257th page would index past
     * it in GetNewPageInfo and throw ArrayIndexOutOfBoundsException.
     */
    private static final int MAX_PAGE = 256;
    /**
     * Chunk size for copying image bytes in WriteImgData, 262144 bytes.
     */
    private static final int DATA_BUFF_SIZE = 1024 * 256;
    /**
     * Scratch size for number and content text; a decimal int needs at most 11 bytes, and the
     * content stream built in WriteContStrObject stays far shorter.
     */
    private static final int CHAR_BUFF_SIZE = 1024;

    /**
     * Bytes in one line ending; it is subtracted from the content stream length and reused as the
     * two-digit width of fractional parts.
     */
    private static final int CRLF_CHAR_NUMBER = 2;
    private static final int MIN_CHAR_NUMBER = CRLF_CHAR_NUMBER;
    /**
     * Fixed width of each offset field in the cross-reference table.
     */
    private static final int XREF_LINE_SIZE = 10;

    /**
     * Page sizes are kept as integers scaled by 100 so two decimal places can be printed;
     * WriteContStrObject has a worked value.
     */
    private static final int IMAGESIZE_MULPLE_100 = 100;
    /**
     * Points per inch: pixel count divided by resolution gives inches, and multiplying by 72 gives
     * points.
     */
    private static final int PSDPI = 72;

    /**
     * Page k, counting from 0, uses 3+3k for its image, 4+3k for its content and 5+3k for the page
     * itself, so the second page uses 6, 7 and 8. The numbers below 3 belong to the objects
     * written in BrImgPdfClose, which WriteReferObject lists as entries 1 and 2.
     */
    private static final int IMAGE_OBJ_NUMBER = 3;

    private static final int ContStr_OBJ_NUMBER = 4;

    private static final int PAGE_OBJ_NUMBER = 5;

    /**
     * Each page adds three objects, so after n pages the cross-reference table holds 3+3n entries,
     * entry 0 included.
     */
    private static final int PAGEOBJ_ALL = 3;

    /**
     * Index of each per-page offset in the order WriteReferObject writes them: image, then
     * content, then page.
     */
    private static final int POSITION_OBJSIZE = 0;
    private static final int POSITION_CONT_OBJSIZE = 1;
    private static final int POSITION_PAGE_OBJSIZE = 2;

    /**
     * Fixed byte fragments written verbatim; the numbers between them are written in decimal by
     * WriteValueInStream, and the Write*Object methods set the order in which they are written.
     */
    private static final byte[] mbyPdfHeader = {
            0x25, 0x50, 0x44, 0x46, 0x2d, 0x31, 0x2e, 0x33, 0x0d, 0x0a
    };

    /**
     * Fragments of the per-page image object, written in declaration order by WriteJpegObject,
     * with the width, height and length numbers inserted after the Width, Height and Length parts.
     */
    private static final byte[] mbyJpegPageTreeObj_obj = {
            0x20, 0x30, 0x20, 0x6f, 0x62, 0x6a, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_bracket = {
            0x3c, 0x3c, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_Type = {
            0x20, 0x20, 0x2f, 0x54, 0x79, 0x70, 0x65, 0x20, 0x2f, 0x58,
            0x4f, 0x62, 0x6a, 0x65, 0x63, 0x74, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_SubType = {
            0x20, 0x20, 0x2f, 0x53, 0x75, 0x62, 0x74, 0x79, 0x70, 0x65, 0x20, 0x2f, 0x49,
            0x6d, 0x61, 0x67, 0x65, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_Filter = {
            0x20, 0x20, 0x2f, 0x46, 0x69, 0x6c, 0x74, 0x65, 0x72, 0x20, 0x2f, 0x44, 0x43,
            0x54, 0x44, 0x65, 0x63, 0x6f, 0x64, 0x65, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_Width = {
            0x20, 0x20, 0x2f, 0x57, 0x69, 0x64, 0x74, 0x68, 0x20
    };
    private static final byte[] mbyJpegPageTreeObj_Height = {
            0x20, 0x20, 0x2f, 0x48, 0x65, 0x69, 0x67, 0x68, 0x74, 0x20
    };

    private static final byte[] mbyJpegPageTreeObj_Length = {
            0x20, 0x20, 0x2f, 0x4c, 0x65, 0x6e, 0x67, 0x74, 0x68, 0x20
    };

    private static final byte[] mbyJpegPageTreeObj_Bit = {
            0x20, 0x20, 0x2f, 0x42, 0x69, 0x74, 0x73, 0x50, 0x65, 0x72, 0x43,
            0x6f, 0x6d, 0x70, 0x6f, 0x6e, 0x65, 0x6e, 0x74, 0x20, 0x38, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_Color = {
            0x20, 0x20, 0x2f, 0x43, 0x6f, 0x6c, 0x6f, 0x72, 0x53, 0x70, 0x61, 0x63,
            0x65, 0x20, 0x2f, 0x44, 0x65, 0x76, 0x69, 0x63, 0x65, 0x52, 0x47, 0x42, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_bracketend = {
            0x3e, 0x3e, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_Stream = {
            0x73, 0x74, 0x72, 0x65, 0x61, 0x6d, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_CRLF = {
            0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_endstream = {
            0x65, 0x6e, 0x64, 0x73, 0x74, 0x72, 0x65, 0x61, 0x6d, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_endobj = {
            0x65, 0x6e, 0x64, 0x6f, 0x62, 0x6a, 0x0d, 0x0a
    };

    /**
     * The content object reuses the image object's arrays for its opening, dictionary close and
     * end.
     */
    private static final byte mbyCntStreamObj_obj[] = mbyJpegPageTreeObj_obj;
    private static final byte mbyCntStreamObj_length[] = {
            0x09, 0x3c, 0x3c, 0x2f, 0x4c, 0x65, 0x6e, 0x67, 0x74, 0x68, 0x20
    };
    private static final byte mbyCntStreamObj_bracketend[] = mbyJpegPageTreeObj_bracketend;
    private static final byte mbyCntStreamObj_stream[] = {
            0x09, 0x73, 0x74, 0x72, 0x65, 0x61, 0x6d, 0x0d, 0x0a
    };
    private static final byte mbyCntStreamObj_q[] = {
            0x09, 0x71, 0x0d, 0x0a
    };
    private static final byte mbyCntStreamObj_t[] = {
            0x09
    };
    private static final byte mbyCntStreamObj_00[] = {
            0x30, 0x20, 0x30
    };
    private static final byte mbyCntStreamObj_cm[] = {
            0x63, 0x6d, 0x0d, 0x0a
    };
    private static final byte mbyCntStreamObj_tIm[] = {
            0x09, 0x2f, 0x49, 0x6d
    };
    private static final byte mbyCntStreamObj_Do[] = {
            0x20, 0x44, 0x6f, 0x0d, 0x0a
    };
    private static final byte mbyCntStreamObj_Q[] = {
            0x09, 0x51, 0x0d, 0x0a
    };
    private static final byte mbyCntStreamObj_endstream[] = {
            0x09, 0x65, 0x6e, 0x64, 0x73, 0x74, 0x72, 0x65, 0x61, 0x6d, 0x0d, 0x0a
    };
    private static final byte mbyCntStreamObj_endobj[] = mbyJpegPageTreeObj_endobj;

    /**
     * Fragments of the per-page page object written by WritePageObject.
     */
    private static final byte mbyPageEndObj_obj[] = mbyJpegPageTreeObj_obj;
    private static final byte mbyPageEndObj_bracket[] = {
            0x09, 0x3c, 0x3c, 0x0d, 0x0a
    };
    private static final byte mbyPageEndObj_bracketend[] = mbyJpegPageTreeObj_bracketend;
    private static final byte mbyPageEndObj_Type[] = {
            0x09, 0x2f, 0x54, 0x79, 0x70, 0x65, 0x20, 0x2f, 0x50, 0x61, 0x67, 0x65, 0x0d, 0x0a
    };
    private static final byte mbyPageEndObj_Parent[] = {
            0x09, 0x2f, 0x50, 0x61, 0x72, 0x65, 0x6e, 0x74, 0x20, 0x32, 0x20, 0x30, 0x20, 0x52, 0x0d, 0x0a
    };
    private static final byte mbyPageEndObj_Resources[] = {
            0x09, 0x2f, 0x52, 0x65, 0x73, 0x6f, 0x75, 0x72, 0x63, 0x65, 0x73, 0x0d, 0x0a
    };
    private static final byte mbyPageEndObj_bracket2[] = {
            0x09, 0x09, 0x3c, 0x3c, 0x0d, 0x0a
    };
    private static final byte mbyPageEndObj_XObject[] = {
            0x09, 0x09, 0x2f, 0x58, 0x4f, 0x62, 0x6a, 0x65, 0x63, 0x74, 0x20, 0x3c, 0x3c, 0x2f, 0x49, 0x6d
    };
    private static final byte mbyPageEndObj_R[] = {0x20, 0x30, 0x20, 0x52, 0x3e, 0x3e, 0x0d, 0x0a};
    private static final byte mbyPageEndObj_ProcSet[] = {
            0x09, 0x09, 0x2f, 0x50, 0x72, 0x6f, 0x63, 0x53, 0x65, 0x74, 0x20, 0x5b, 0x2f,
            0x50, 0x44, 0x46, 0x20, 0x2f, 0x49, 0x6d, 0x61, 0x67, 0x65, 0x43, 0x5d, 0x0d, 0x0a
    };
    private static final byte mbyPageEndObj_bracketend2[] = {
            0x09, 0x09, 0x3e, 0x3e, 0x0d, 0x0a
    };
    private static final byte mbyPageEndObj_MediaBox[] = {
            0x09, 0x2f, 0x4d, 0x65, 0x64, 0x69, 0x61, 0x42, 0x6f, 0x78, 0x20, 0x5b, 0x30, 0x20, 0x30, 0x20
    };
    private static final byte mbyPageEndObj_MediaBoxEnd[] = {
            0x5d, 0x0d, 0x0a
    };
    private static final byte mbyPageEndObj_Contents[] = {
            0x09, 0x2f, 0x43, 0x6f, 0x6e, 0x74, 0x65, 0x6e, 0x74, 0x73, 0x20, 0x5b
    };
    private static final byte mbyPageEndObj_ContentsEnd[] = {
            0x20, 0x30, 0x20, 0x52, 0x5d, 0x0d, 0x0a
    };
    private static final byte mbyPageEndObj_t[] = {
            0x09
    };
    private static final byte mbyPageEndObj_endobj[] = mbyJpegPageTreeObj_endobj;

    /**
     * Opening of the page tree, written once by WritePageTreeObject and followed by one entry per
     * page and then the page count.
     */
    private static final byte mbyPageTreeObj_obj[] = {
            0x32, 0x20, 0x30, 0x20, 0x6f, 0x62, 0x6a, 0x0d, 0x0a,
            0x09, 0x3c, 0x3c, 0x0d, 0x0a, 0x09, 0x2f, 0x54, 0x79,
            0x70, 0x65, 0x20, 0x2f, 0x50, 0x61, 0x67, 0x65, 0x73,
            0x0d, 0x0a, 0x09, 0x2f, 0x4b, 0x69, 0x64, 0x73, 0x5b, 0x0d, 0x0a
    };
    private static final byte mbyPageTreeObj_tab[] = {
            0x09, 0x09
    };
    private static final byte mbyageTreeObj_R[] = {
            0x20, 0x30, 0x20, 0x52, 0x0d, 0x0a
    };
    private static final byte mbyPageTreeObj_Count[] = {
            0x09, 0x5d, 0x0d, 0x0a, 0x09, 0x2f, 0x43, 0x6f, 0x75, 0x6e, 0x74, 0x20
    };

    private static final byte mbyPageTreeObj_endobj[] = {
            0x0d, 0x0a, 0x09, 0x3e, 0x3e, 0x0d, 0x0a,
            0x65, 0x6e, 0x64, 0x6f, 0x62, 0x6a, 0x0d, 0x0a
    };

    /**
     * Written unchanged by WritCatalogObject; it depends on no page data.
     */
    private static final byte mbyCatarogObj[] = {
            0x31, 0x20, 0x30, 0x20, 0x6f, 0x62, 0x6a, 0x0d, 0x0a,
            0x20, 0x20, 0x3c, 0x3c, 0x0d, 0x0a, 0x20, 0x20, 0x20, 0x20,
            0x2f, 0x54, 0x79, 0x70, 0x65, 0x20, 0x2f, 0x43, 0x61, 0x74,
            0x61, 0x6c, 0x6f, 0x67, 0x0d, 0x0a, 0x20, 0x20, 0x20, 0x20, 0x2f,
            0x50, 0x61, 0x67, 0x65, 0x73, 0x20, 0x32, 0x20, 0x30, 0x20, 0x52, 0x0d, 0x0a,
            0x20, 0x20, 0x3e, 0x3e, 0x0d, 0x0a, 0x65, 0x6e, 0x64, 0x6f, 0x62, 0x6a, 0x0d, 0x0a
    };

    /**
     * mbyXrefObj_xref precedes the entry count, mbyXrefObj_0ref supplies the fixed entry 0, and
     * mbyXrefObj_nref follows each 10-digit offset.
     */
    private static final byte mbyXrefObj_xref[] = {
            0x78, 0x72, 0x65, 0x66, 0x0d, 0x0a, 0x30, 0x20
    };
    private static final byte mbyXrefObj_0ref[] = {
            0x0d, 0x0a, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
            0x30, 0x30, 0x30, 0x30, 0x20, 0x36, 0x35, 0x35,
            0x33, 0x35, 0x20, 0x66, 0x0d, 0x0a
    };
    private static final byte mbyXrefObj_nref[] = {
            0x20, 0x30, 0x30, 0x30, 0x30, 0x30, 0x20, 0x6e, 0x0d, 0x0a
    };

    /**
     * Trailer fragments placed around the entry count and the cross-reference offset.
     */
    private static final byte mbyTrailerObj_trailer[] = {
            0x74, 0x72, 0x61, 0x69, 0x6c, 0x65, 0x72, 0x0d, 0x0a,
            0x3c, 0x3c, 0x0d, 0x0a, 0x20, 0x20, 0x20, 0x20, 0x2f,
            0x53, 0x69, 0x7a, 0x65, 0x20
    };
    private static final byte mbyTrailerObj_Root[] = {
            0x0d, 0x0a, 0x20, 0x20, 0x20, 0x20, 0x2f, 0x52, 0x6f, 0x6f,
            0x74, 0x20, 0x31, 0x20, 0x30, 0x20, 0x52, 0x0d, 0x0a,
            0x3e, 0x3e, 0x0d, 0x0a,
            0x73, 0x74, 0x61, 0x72, 0x74, 0x78, 0x72, 0x65, 0x66, 0x0d, 0x0a
    };
    private static final byte mbyTrailerObj_EOF[] = {
            0x0d, 0x0a, 0x25, 0x25, 0x45, 0x4f, 0x46, 0x0d, 0x0a
    };

    /**
     * Output file, non-null from BrImgPdfOpen until BrImgPdfClose; its length() is read as the
     * current write offset, because FileOutputStream writes reach the file without an in-Java
     * buffer.
     */
    private File mfPdfFileName;

    /**
     * Start offsets of the page tree, catalog and cross-reference table, set by their writers
     * during BrImgPdfClose and read by WriteReferObject and WriteTrailerObject.
     */
    private long mlPageTreeOffset = 0;
    private long mlCtrgOffset = 0;
    private long mlReferOffset = 0;

    /**
     * Per-page records filled by GetNewPageInfo; only the first nObjPageCnt entries hold page
     * data.
     */
    private ObjFile_Info[] mcOFileInfo = null;

    /**
     * Count of completed pages. During BrImgPdfFileWrite it also equals the zero-based index of
     * the page being written, because it is incremented only after all three of that page's
     * objects are out.
     */
    int nObjPageCnt = 0;

    /**
     * Open only between BrImgPdfOpen and BrImgPdfClose.
     */
    private FileOutputStream mPDFoutStream = null;
    /**
     * Open only while one image is being copied inside BrImgPdfFileWrite; while it is non-null,
     * BrImgPdfFileWrite writes nothing and returns false.
     */
    private FileInputStream mImginStream = null;

    /**
     * Size and offset data for one page; the three offset fields are byte positions in the output
     * file that the cross-reference table needs.
     */
    private static class ObjFile_Info {
        private static final int BRIMG_JPEG = 0;
        int nFileFormat = 0;
        /**
         * Pixel dimensions from the image bounds, written into the image object and used for the
         * page size.
         */
        long lImgPixelX = 0;
        long lImgPixelY = 0;
        /**
         * Resolution in pixels per inch, the divisor when the page size in points is computed.
         */
        long lResoX = 0;
        long lResoY = 0;
        /**
         * Byte count of the source file, written as the image stream length and compared with the
         * bytes actually copied.
         */
        long lImgSize = 0;
        /**
         * File offsets at which the page's image, content and page objects begin.
         */
        long lObjSize = 0;
        long lContentObjSize = 0;
        long lPageObjectObjSize = 0;
    }

    /**
     * Returns the record of a completed page, or null for an index at or past the page count.
     */
    private ObjFile_Info GetPageInfo(int lPageCnt) {
        if (lPageCnt >= GetAllPage()) {
            return null;
        }

        return mcOFileInfo[lPageCnt];
    }
    /**
     * Number of completed pages, the base for every object number computed while a page is
     * written.
     */
    public int GetAllPage() {
        return nObjPageCnt;
    }
    /**
     * Writes the image object for the current page: the object number, a dictionary with pixel
     * width, height and byte length, then the source bytes copied from mImginStream. Returns false
     * on IOException; a null output stream throws NullPointerException, which this method does not
     * catch.
     */
    private boolean WriteJpegObject(ObjFile_Info pInfo , int Compo_Type) {
        boolean bretVal = false;
        long lImgSize = pInfo.lImgSize;
        // With no pages yet the image is object 3; with two completed pages it is 9.
        long lPageObjectCnt = IMAGE_OBJ_NUMBER + GetAllPage() * PAGEOBJ_ALL;
        try {
            if (mPDFoutStream == null) {
                throw new NullPointerException("mPDFoutStream==null");
            }
            WriteValueInStream(mPDFoutStream, (int) lPageObjectCnt);

            // The object number comes first; each width, height and length number follows its
            // fragment and is closed by the CRLF fragment.
            mPDFoutStream.write(mbyJpegPageTreeObj_obj);
            mPDFoutStream.write(mbyJpegPageTreeObj_bracket);
            mPDFoutStream.write(mbyJpegPageTreeObj_Type);
            mPDFoutStream.write(mbyJpegPageTreeObj_SubType);
            mPDFoutStream.write(mbyJpegPageTreeObj_Filter);
            mPDFoutStream.write(mbyJpegPageTreeObj_Width);

            WriteValueInStream(mPDFoutStream, (int) pInfo.lImgPixelX);

            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);
            mPDFoutStream.write(mbyJpegPageTreeObj_Height);

            WriteValueInStream(mPDFoutStream, (int) pInfo.lImgPixelY);

            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);
            mPDFoutStream.write(mbyJpegPageTreeObj_Length);

            WriteValueInStream(mPDFoutStream, (int) pInfo.lImgSize);

            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);

            mPDFoutStream.write(mbyJpegPageTreeObj_Bit);
            mPDFoutStream.write(mbyJpegPageTreeObj_Color);
            mPDFoutStream.write(mbyJpegPageTreeObj_bracketend);
            mPDFoutStream.write(mbyJpegPageTreeObj_Stream);

            // Copies the whole source file between the stream markers; the length written above is
            // the file size taken in BrImgPdfFileWrite.
            WriteImgData(lImgSize, true , Compo_Type);

            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);

            mPDFoutStream.write(mbyJpegPageTreeObj_endstream);
            mPDFoutStream.write(mbyJpegPageTreeObj_endobj);
            bretVal = true;
        } catch (IOException e) {
            bretVal = false;
        }
        return bretVal;
    }
    /**
     * Writes the decimal text of lValue, one byte per character, and returns the byte count; for
     * 59472 it writes five bytes, and a negative value includes its minus sign.
     */
    static int WriteValueInStream(FileOutputStream p_out, int lValue) throws IOException {
        byte[] by = new byte[CHAR_BUFF_SIZE];
        String str = String.valueOf(lValue);
        for (int i = 0; i < str.length(); i++) {
            by[i] = (byte) str.charAt(i);
        }
        int nNDataSize = str.length();
        p_out.write(by, 0, nNDataSize);
        return nNDataSize;
    }

    /**
     * Builds the content stream text for the current page in byTmp and then writes the content
     * object holding it. The text scales the image named by the page number to the page width and
     * height in points, each printed with two fixed decimals.
     */
    private boolean WriteContStrObject(ObjFile_Info pInfo , int Compo_Type) {
        boolean bretVal = false;
        byte[] byTmp = new byte[CHAR_BUFF_SIZE];
        byte[] setByteData;
        int nNDataSize;
        // Offset is sampled before any byte of this object is written, so the cross-reference
        // entry points at the object number.
        pInfo.lContentObjSize = mfPdfFileName.length();
        long lPageObjectCnt = ContStr_OBJ_NUMBER + GetAllPage() * PAGEOBJ_ALL;
        String str = null;

            // Width in points times 100, using truncating long arithmetic: 2480 pixels at 300
            // gives 2480*100/300 = 826, times 72 = 59472, printed as 594.72. A resolution of 0
            // throws ArithmeticException from the division.
            int nLWIMGleng = (int) (pInfo.lImgPixelX * IMAGESIZE_MULPLE_100 / pInfo.lResoX * PSDPI);
            int nLHeightIMGleng = (int) (pInfo.lImgPixelY * IMAGESIZE_MULPLE_100 / pInfo.lResoY * PSDPI);

            int nSt = 0;
            int i;

            for (i = 0; i < mbyCntStreamObj_q.length; i++) {
                byTmp[i] = mbyCntStreamObj_q[i];
            }
            nSt += i;
            for (i = 0; i < mbyCntStreamObj_t.length; i++) {
                byTmp[nSt + i] = mbyCntStreamObj_t[i];
            }
            nSt += i;
            // Integer part, 59472/100 = 594 in the example.
            str = String.valueOf(nLWIMGleng / IMAGESIZE_MULPLE_100);
            for (i = 0; i < str.length(); i++) {
                byTmp[nSt + i] = (byte) str.charAt(i);
            }
            nSt += i;
            byTmp[nSt] = '.';
            nSt++;

            // Fraction part; a value below 10, such as 5, is one character long, so a '0' is
            // placed before it and it prints as .05 rather than .5.
            str = String.valueOf(nLWIMGleng % IMAGESIZE_MULPLE_100);
            if (str.length() >= MIN_CHAR_NUMBER) {
                for (i = 0; i < str.length(); i++) {
                    byTmp[nSt + i] = (byte) str.charAt(i);
                }
                nSt += i;
            } else {
                byTmp[nSt] = '0';
                nSt++;
                for (i = 0; i < str.length(); i++) {
                    byTmp[nSt + i] = (byte) str.charAt(i);
                }
                nSt += i;
            }

            byTmp[nSt] = ' ';
            nSt++;
            for (i = 0; i < mbyCntStreamObj_00.length; i++) {
                byTmp[nSt + i] = mbyCntStreamObj_00[i];
            }
            nSt += i;
            byTmp[nSt] = ' ';
            nSt++;

            // Height goes through the same integer, point and padded-fraction steps as the width.
            str = String.valueOf(nLHeightIMGleng / IMAGESIZE_MULPLE_100);
            for (i = 0; i < str.length(); i++) {
                byTmp[nSt + i] = (byte) str.charAt(i);
            }
            nSt += i;
            byTmp[nSt] = '.';
            nSt++;
            str = String.valueOf(nLHeightIMGleng % IMAGESIZE_MULPLE_100);
            if (str.length() >= MIN_CHAR_NUMBER) {
                for (i = 0; i < str.length(); i++) {
                    byTmp[nSt + i] = (byte) str.charAt(i);
                }
                nSt += i;
            } else {
                byTmp[nSt] = '0';
                nSt++;
                for (i = 0; i < str.length(); i++) {
                    byTmp[nSt + i] = (byte) str.charAt(i);
                }
                nSt += i;
            }

            byTmp[nSt] = ' ';
            nSt++;
            for (i = 0; i < mbyCntStreamObj_00.length; i++) {
                byTmp[nSt + i] = mbyCntStreamObj_00[i];
            }
            nSt += i;
            byTmp[nSt] = ' ';
            nSt++;

            for (i = 0; i < mbyCntStreamObj_cm.length; i++) {
                byTmp[nSt + i] = mbyCntStreamObj_cm[i];
            }
            nSt += i;
            for (i = 0; i < mbyCntStreamObj_tIm.length; i++) {
                byTmp[nSt + i] = mbyCntStreamObj_tIm[i];
            }
            nSt += i;
            // Image name suffix is the page index plus 1, the same name that WritePageObject puts
            // in the page resources.
            str = String.valueOf(GetAllPage() + 1);
            for (i = 0; i < str.length(); i++) {
                byTmp[nSt + i] = (byte) str.charAt(i);
            }
            nSt += i;
            for (i = 0; i < mbyCntStreamObj_Do.length; i++) {
                byTmp[nSt + i] = mbyCntStreamObj_Do[i];
            }
            nSt += i;
            for (i = 0; i < mbyCntStreamObj_Q.length; i++) {
                byTmp[nSt + i] = mbyCntStreamObj_Q[i];
            }
            nSt += i;
            // The stream /Length does not count the CRLF that ends the last line
            nNDataSize = nSt - CRLF_CHAR_NUMBER;

        // Copies only the used bytes so write() emits exactly nSt bytes.
        setByteData = new byte[nSt];
        System.arraycopy(byTmp, 0, setByteData, 0, nSt);

        try {
            // Object number 4+3k, one above this page's image.
            WriteValueInStream(mPDFoutStream, (int) lPageObjectCnt);

            mPDFoutStream.write(mbyCntStreamObj_obj);
            mPDFoutStream.write(mbyCntStreamObj_length);

            WriteValueInStream(mPDFoutStream, nNDataSize);

            mPDFoutStream.write(mbyCntStreamObj_bracketend);
            mPDFoutStream.write(mbyCntStreamObj_stream);
            mPDFoutStream.write(setByteData);

            mPDFoutStream.write(mbyCntStreamObj_endstream);
            mPDFoutStream.write(mbyCntStreamObj_endobj);
            mPDFoutStream.write(0x00);

             bretVal = true;
        } catch (IOException e) {
            bretVal = false;
        }

        return bretVal;
    }

    /**
     * Writes the page object: its parent, resources naming this page's image object, a media box
     * matching the content stream's width and height, and a reference to the content object. Sizes
     * use the same integer-and-two-digit-fraction form as WriteContStrObject.
     */
    private boolean WritePageObject(ObjFile_Info pInfo) {
        boolean bretVal = false;
        String str = null;
        // Two-byte holder for the fraction digits, shared by width and height; each branch fills
        // both bytes because the fraction is always below 100.
        byte[] byTmpData = new byte[MIN_CHAR_NUMBER];
        pInfo.lPageObjectObjSize = mfPdfFileName.length();
        int nLWWIMGleng = (int) (pInfo.lImgPixelX * IMAGESIZE_MULPLE_100 / pInfo.lResoX * PSDPI);
        int nLWHeightleng = (int) (pInfo.lImgPixelY * IMAGESIZE_MULPLE_100 / pInfo.lResoY * PSDPI);

        try {
            if (mPDFoutStream == null) {
                throw new NullPointerException("mPDFoutStream is null");
            }
            // Page object number 5+3k, which WritePageTreeObject later lists for page k.
            WriteValueInStream(mPDFoutStream, PAGE_OBJ_NUMBER + GetAllPage() * PAGEOBJ_ALL);

            mPDFoutStream.write(mbyPageEndObj_obj);
            mPDFoutStream.write(mbyPageEndObj_bracket);
            mPDFoutStream.write(mbyPageEndObj_Type);
            mPDFoutStream.write(mbyPageEndObj_Parent);
            mPDFoutStream.write(mbyPageEndObj_Resources);
            mPDFoutStream.write(mbyPageEndObj_bracket2);
            mPDFoutStream.write(mbyPageEndObj_XObject);

            // Resource name suffix and image object number, for example suffix 1 and object 3 on
            // the first page.
            WriteValueInStream(mPDFoutStream, (GetAllPage() + 1));

            mPDFoutStream.write(0x20);

            WriteValueInStream(mPDFoutStream, IMAGE_OBJ_NUMBER + GetAllPage() * PAGEOBJ_ALL);

            mPDFoutStream.write(mbyPageEndObj_R);
            mPDFoutStream.write(mbyPageEndObj_ProcSet);
            mPDFoutStream.write(mbyPageEndObj_bracketend2);
            mPDFoutStream.write(mbyPageEndObj_MediaBox);

            WriteValueInStream(mPDFoutStream, nLWWIMGleng / IMAGESIZE_MULPLE_100);

            mPDFoutStream.write(0x2e);

            str = String.valueOf(nLWWIMGleng % IMAGESIZE_MULPLE_100);
            if (str.length() >= MIN_CHAR_NUMBER)
            {
                for (int i = 0; i < str.length() && i < MIN_CHAR_NUMBER; i++) {
                    byTmpData[i] = (byte) str.charAt(i);
                }
            } else
            {
                // Pads a single fraction digit to two bytes, the same way WriteContStrObject does.
                byTmpData[0] = 0x30;
                byTmpData[1] = (byte) str.charAt(0);
            }

            mPDFoutStream.write(byTmpData);

            mPDFoutStream.write(0x20);
            WriteValueInStream(mPDFoutStream, nLWHeightleng / IMAGESIZE_MULPLE_100);

            mPDFoutStream.write(0x2e);

            str = String.valueOf(nLWHeightleng % IMAGESIZE_MULPLE_100);
            if (str.length() >= MIN_CHAR_NUMBER)
            {
                for (int i = 0; i < str.length() && i < MIN_CHAR_NUMBER; i++) {
                    byTmpData[i] = (byte) str.charAt(i);
                }
            } else
            {
                byTmpData[0] = 0x30;
                byTmpData[1] = (byte) str.charAt(0);
            }

            mPDFoutStream.write(byTmpData);

            mPDFoutStream.write(mbyPageEndObj_MediaBoxEnd);
            mPDFoutStream.write(mbyPageEndObj_Contents);

            // References this page's content object, 4+3k.
            WriteValueInStream(mPDFoutStream, ContStr_OBJ_NUMBER + GetAllPage() * PAGEOBJ_ALL);

            mPDFoutStream.write(mbyPageEndObj_ContentsEnd);
            mPDFoutStream.write(mbyPageEndObj_t);
            mPDFoutStream.write(mbyPageEndObj_bracketend);
            mPDFoutStream.write(mbyPageEndObj_endobj);

            bretVal = true;
        } catch(IOException e){
            bretVal = false;
        }

        return bretVal;
    }
    /**
     * Lists every page object 5+3k and then the page count. It is called from BrImgPdfClose after
     * the last page, so nObjPageCnt is final, and its offset becomes cross-reference entry 2.
     */
    private boolean WritePageTreeObject() {
        boolean bretVal = false;

        mlPageTreeOffset = mfPdfFileName.length();

        try {
            mPDFoutStream.write(mbyPageTreeObj_obj);

            // With two pages this writes entries for objects 5 and 8.
            for (int nCnt = 0; nCnt < GetAllPage(); nCnt++) {
                mPDFoutStream.write(mbyPageTreeObj_tab);

                WriteValueInStream(mPDFoutStream, (PAGE_OBJ_NUMBER + nCnt * PAGEOBJ_ALL));

                mPDFoutStream.write(mbyageTreeObj_R);
            }

            mPDFoutStream.write(mbyPageTreeObj_Count);

            WriteValueInStream(mPDFoutStream, GetAllPage());

            mPDFoutStream.write(mbyPageTreeObj_endobj);

           bretVal = true;
        } catch(IOException e){
            bretVal = false;
        }

        return bretVal;
    }
    /**
     * Records the catalog offset used for cross-reference entry 1 and then writes the fixed
     * catalog bytes.
     */
    private boolean WritCatalogObject()
    {

        boolean bretVal = false;
        mlCtrgOffset = mfPdfFileName.length();
        try {
            mPDFoutStream.write(mbyCatarogObj);
            bretVal = true;
        } catch (IOException e) {
            bretVal = false;
        }
        return bretVal;
    }
    /**
     * Writes the cross-reference table: the entry count, the fixed entry 0, the catalog and page
     * tree offsets, then each page's image, content and page offsets. That order matches object
     * numbers 1, 2 and then 3+3k, 4+3k, 5+3k, and each offset is a 10-digit field followed by
     * mbyXrefObj_nref.
     */
    private boolean WriteReferObject()
    {

        boolean bretVal = false;
        byte[] byInfo = new byte[XREF_LINE_SIZE];
        ObjFile_Info tmpInfo = null;
        // This start offset is what the trailer reports.
        mlReferOffset = mfPdfFileName.length();

        // With two pages, 3+2*3 = 9 entries: 0, 1, 2, and 3 to 8.
        long lAllObj = IMAGE_OBJ_NUMBER + GetAllPage() * PAGEOBJ_ALL;
        try {
            mPDFoutStream.write(mbyXrefObj_xref);
            WriteValueInStream(mPDFoutStream, (int) lAllObj);

            mPDFoutStream.write(mbyXrefObj_0ref);

            // Offsets are left-padded with '0' to a fixed width
            String szInfo = String.valueOf(mlCtrgOffset);
            // An offset of 1234 has four digits, so i from 0 to 5 writes the pad digit and i from
            // 6 to 9 copies 1, 2, 3, 4, giving 0000001234.
            if ((szInfo.length()) < XREF_LINE_SIZE) {
                for (int i = 0; i < XREF_LINE_SIZE; i++) {
                    if (i >= (XREF_LINE_SIZE - szInfo.length())) {
                        byInfo[i] = (byte) szInfo.charAt(i - (XREF_LINE_SIZE - szInfo.length()));
                    } else {
                        byInfo[i] = (byte) String.valueOf(0).charAt(0);
                    }
                }
            }

            mPDFoutStream.write(byInfo);

            mPDFoutStream.write(mbyXrefObj_nref);

            szInfo = String.valueOf(mlPageTreeOffset);
            if ((szInfo.length()) < XREF_LINE_SIZE) {
                for (int i = 0; i < XREF_LINE_SIZE; i++) {
                    if (i >= (XREF_LINE_SIZE - szInfo.length())) {
                        byInfo[i] = (byte) szInfo.charAt(i - (XREF_LINE_SIZE - szInfo.length()));
                    } else {
                        byInfo[i] = (byte) String.valueOf(0).charAt(0);
                    }
                }
            }

            mPDFoutStream.write(byInfo);

            mPDFoutStream.write(mbyXrefObj_nref);

            // Page k contributes three entries; the inner loop picks each offset by its POSITION_*
            // index.
            for (int li = 0; li < GetAllPage(); li++) {

                tmpInfo = GetPageInfo(li);
                for (int j = 0; j < PAGEOBJ_ALL; j++) {
                    if (j == POSITION_OBJSIZE) {
                        szInfo = String.valueOf(tmpInfo.lObjSize);
                    } else if (j == POSITION_CONT_OBJSIZE) {
                        szInfo = String.valueOf(tmpInfo.lContentObjSize);
                    } else if (j == POSITION_PAGE_OBJSIZE) {
                        szInfo = String.valueOf(tmpInfo.lPageObjectObjSize);
                    }

                    if ((szInfo.length()) < XREF_LINE_SIZE) {
                        for (int i = 0; i < XREF_LINE_SIZE; i++) {
                            if (i >= (XREF_LINE_SIZE - szInfo.length())) {
                                byInfo[i] = (byte) szInfo.charAt(i - (XREF_LINE_SIZE - szInfo.length()));
                            } else {
                                byInfo[i] = (byte) String.valueOf(0).charAt(0);
                            }
                        }
                    }

                    mPDFoutStream.write(byInfo);

                    mPDFoutStream.write(mbyXrefObj_nref);
                }
            }

            bretVal = true;
        } catch (IOException e) {
            bretVal = false;
        }

        return bretVal;
    }
    /**
     * Writes the trailer with the same entry count as the cross-reference table and, after
     * mbyTrailerObj_Root, the offset recorded by WriteReferObject, so it must run after that
     * method.
     */
    private boolean WriteTrailerObject() {
        boolean bretVal = false;

        try {
            mPDFoutStream.write(mbyTrailerObj_trailer);

            // Same entry count 3+3n as in the cross-reference table.
            WriteValueInStream(mPDFoutStream, (IMAGE_OBJ_NUMBER + GetAllPage() * PAGEOBJ_ALL));

            mPDFoutStream.write(mbyTrailerObj_Root);

            WriteValueInStream(mPDFoutStream, (int) mlReferOffset);

            mPDFoutStream.write(mbyTrailerObj_EOF);

            bretVal = true;
        } catch (IOException e) {
            bretVal = false;
        }

        return bretVal;
    }
    /**
     * Copies a finished page's fields into the preallocated slot at nObjPageCnt and advances the
     * count, which moves later object numbers up by three. BrImgPdfOpen fills every slot up to
     * MAX_PAGE, so the result is non-null for the first 256 pages.
     */
    private ObjFile_Info GetNewPageInfo(ObjFile_Info _pInfo) {
        mcOFileInfo[nObjPageCnt].nFileFormat = _pInfo.nFileFormat;
        mcOFileInfo[nObjPageCnt].lImgPixelX = _pInfo.lImgPixelX;
        mcOFileInfo[nObjPageCnt].lImgPixelY = _pInfo.lImgPixelY;
        mcOFileInfo[nObjPageCnt].lResoX = _pInfo.lResoX;
        mcOFileInfo[nObjPageCnt].lResoY = _pInfo.lResoY;
        mcOFileInfo[nObjPageCnt].lImgSize = _pInfo.lImgSize;
        mcOFileInfo[nObjPageCnt].lObjSize = _pInfo.lObjSize;
        mcOFileInfo[nObjPageCnt].lContentObjSize = _pInfo.lContentObjSize;
        mcOFileInfo[nObjPageCnt].lPageObjectObjSize = _pInfo.lPageObjectObjSize;

        nObjPageCnt++;

        return mcOFileInfo[nObjPageCnt - 1];
    }

    /**
     * Creates or truncates the named file and writes the header. It succeeds only with a non-empty
     * name while no file is open. The page count is reset even when the call fails, and if the
     * header write fails the stream is closed and false is returned.
     */
    public boolean BrImgPdfOpen(String pPDFFileName) {

        boolean retVal = false;

        nObjPageCnt = 0;

        if ((pPDFFileName != null) && (pPDFFileName.length() != 0) && (mfPdfFileName == null)) {
            mfPdfFileName = new File(pPDFFileName);

            // All 256 records are allocated up front, so GetNewPageInfo only fills in fields.
            mcOFileInfo = new ObjFile_Info[MAX_PAGE];
            for (int nCnt = 0; nCnt < MAX_PAGE; nCnt++) {
                mcOFileInfo[nCnt] = new ObjFile_Info();
            }

            try {
                if (mPDFoutStream == null) {
                    mPDFoutStream = new FileOutputStream(mfPdfFileName);
                    if (WritePDFHeader() == false) {
                        if (mPDFoutStream != null) {
                            mPDFoutStream.close();
                            mPDFoutStream = null;
                        }
                    } else {
                        retVal = true;
                    }
                }
            } catch (IOException e) {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Returns true when there is no stream, and false only when the write throws.
     */
    private boolean WritePDFHeader() {
        boolean retVal = true;

        if (mPDFoutStream != null) {
            try {
                mPDFoutStream.write(mbyPdfHeader);
            } catch (IOException e) {
                retVal = false;
            }
        }
        return retVal;
    }
    /**
     * Adds one page for one image file. Only names containing "jpg" are handled; any other name
     * returns false and records no page.
     */
    public boolean BrImgPdfFileWrite(String srcFname, int nResolution)
    {
        boolean bRetVal = false;
        ObjFile_Info info = new ObjFile_Info();
        boolean bImageIsJpeg;
        boolean bStreamReady = false;

        File cPrintFile = new File(srcFname);

        // Bounds-only decoding fills outWidth and outHeight without building a bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // The match is case-sensitive and can occur anywhere in the path.
        bImageIsJpeg = srcFname.contains("jpg");
        if (bImageIsJpeg) {
            // Needs an open output and no image already in progress; otherwise nothing is written
            // and false is returned.
            if ((mPDFoutStream != null) && (mImginStream == null)) {
                // A source that cannot be opened leaves mImginStream null, so no objects are
                // written.
                try {
                    mImginStream = new FileInputStream(srcFname);
                } catch (FileNotFoundException e) {
                }
                if (mImginStream != null) {
                    bStreamReady = true;
                    BitmapFactory.decodeFile(srcFname,options);
                    info.lImgPixelY = options.outHeight;
                    info.lImgPixelX = options.outWidth;
                    // One resolution serves both axes.
                    info.lResoY = info.lResoX = nResolution;
                    info.nFileFormat = ObjFile_Info.BRIMG_JPEG;
                    info.lImgSize = cPrintFile.length();
                }
            }

            // The three writers run in order and stop at the first failure. Each one samples its
            // offset and uses nObjPageCnt as the page index, so the count must not change until
            // all three are done.
            if (bStreamReady && WriteImgObject(info , 0) && WriteContStrObject(info , 0)
                    && WritePageObject(info)) {
                // The page is recorded only when all of its objects were written
                if (GetNewPageInfo(info) == null) {
                    bRetVal = false;
                } else {
                    bRetVal = true;
                }
            }

            // The image stream is closed and cleared on every path so the next call can open its
            // own; a failure while closing turns the result to false.
            if (mImginStream != null) {
                try {
                    mImginStream.close();
                } catch (IOException e) {
                    bRetVal = false;
                }
                mImginStream = null;
            }
        }

        return bRetVal;
    }
    /**
     * Finishes the file with the page tree, catalog, cross-reference table and trailer, stopping
     * at the first failure, and then closes the stream whatever the result. Resetting the stream,
     * count and file lets BrImgPdfOpen be called again. With zero pages it still writes a tree
     * with a count of 0 and a table of 3 entries; with no open stream it returns false.
     */
    public boolean BrImgPdfClose() {
        boolean retVal = false;
        if (mPDFoutStream != null) {
            retVal = WritePageTreeObject() && WritCatalogObject() && WriteReferObject()
                    && WriteTrailerObject();
            try {
                mPDFoutStream.close();
            } catch (IOException e) {
                retVal = false;
            }
            mPDFoutStream = null;
            nObjPageCnt = 0;
        }
        if (mfPdfFileName != null) {
            mfPdfFileName = null;
        }

        return retVal;
    }
    /**
     * Records the image object's start offset and then writes the object.
     */
    private boolean WriteImgObject(ObjFile_Info pInfo , int Compo_Type) {
        boolean bretVal = false;

        pInfo.lObjSize = mfPdfFileName.length();

        {
            bretVal = WriteJpegObject(pInfo , Compo_Type);
        }
        return bretVal;
    }
    /**
     * Copies mImginStream to the output in 256 KiB chunks until read returns 0 or -1, then returns
     * whether the byte total equals lImgSize. A short read is copied into an exact-size array so
     * that only the bytes read are written.
     */
    private boolean
    WriteImgData(long lImgSize, boolean bAttachHeadData , int Compo_Type ) throws IOException {
        byte[] byData = new byte[DATA_BUFF_SIZE];
        byte[] tmp;
        long l = 0;
        long nSum = 0;
        boolean bRetVal = false;

        if ((mImginStream == null) || (mPDFoutStream == null)) {
            throw new NullPointerException("mImginStream or mPDFoutStream is null");
        }
            while (true) {
                l = mImginStream.read(byData);
                if (l <= 0) {
                    break;
                } else {
                    if (l == DATA_BUFF_SIZE) {
                        mPDFoutStream.write(byData);
                    } else {
                        tmp = new byte[(int) l];
                        System.arraycopy(byData, 0, tmp, 0, (int) l);
                        mPDFoutStream.write(tmp);
                    }
                    nSum += l;
                }
            }
            // A source whose size differs from the File.length() value read earlier gives false.
            if (nSum != lImgSize) {
                bRetVal = false;
            } else {
                bRetVal = true;
            }
        return bRetVal;
    }
}
