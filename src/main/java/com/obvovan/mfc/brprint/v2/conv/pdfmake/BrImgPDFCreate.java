/*
 * Builds a PDF file from JPEG images, one page per image, by writing hand-formatted objects
 * straight to a FileOutputStream. A caller opens the output with brImgPdfOpen, adds pages with
 * brImgPdfFileWrite, and finishes with brImgPdfClose, which appends the page tree, catalog,
 * cross-reference table and trailer. Each page takes three consecutive object numbers (image,
 * content stream, page), derived from the running page count. Just before each object is written,
 * its byte offset is taken from the output file's current length. These offsets are kept in a
 * fixed array of per-page records until close turns them into the cross-reference table.
 */
package com.obvovan.mfc.brprint.v2.conv.pdfmake;

import android.graphics.BitmapFactory;

import com.obvovan.mfc.brprint.v2.annotations.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds one output session across calls: the target file, its open stream, the per-page records
 * and the offsets of the closing objects; brImgPdfOpen refuses a new session while mfPdfFileName
 * is still set.
 */
public class BrImgPDFCreate {
    /**
     * Minimum digits in the fractional part; a one-digit remainder gets a leading zero, so 5
     * hundredths prints as 05 rather than 5.
     */
    private static final int MIN_CHAR_NUMBER = 2;
    /**
     * Length of the line terminator at the end of the content stream; it is subtracted from the
     * counted stream length and added back when the buffer is copied.
     */
    private static final int CRLF_CHAR_NUMBER = 2;
    /**
     * Objects per page (image, content stream, page); multiplied by the page index to space out
     * each page's object numbers.
     */
    private static final int PAGEOBJ_ALL = 3;
    /**
     * Number of per-page record slots allocated in brImgPdfOpen; recording page 257 would index
     * past the end of the array.
     */
    private static final int MAX_PAGE = 256;
    /**
     * Scratch size for assembling one content stream, which is a few dozen bytes for ordinary
     * dimensions.
     */
    private static final int CHAR_BUFF_SIZE = 1024;
    /**
     * Slot indexes within a page's three cross-reference entries, in the order the objects are
     * written: image, content, page.
     */
    private static final int POSITION_OBJSIZE = 0;
    private static final int POSITION_CONT_OBJSIZE = 1;
    private static final int POSITION_PAGE_OBJSIZE = 2;
    /**
     * Points per inch; converts the image's physical size in inches into page units.
     */
    private static final int PSDPI = 72;
    /**
     * Scale factor that keeps two fractional digits in integer arithmetic; dividing by it gives
     * the integer part, and the remainder gives the hundredths.
     */
    private static final int IMAGESIZE_MULPLE_100 = 100;
    /**
     * Object number of the first page's page object; page n (0-based) uses 5 + 3n.
     */
    private static final int PAGE_OBJ_NUMBER = 5;
    /**
     * Object number of the first page's image object; page n uses 3 + 3n, and 3 + 3N is also the
     * cross-reference entry count for N pages.
     */
    private static final int IMAGE_OBJ_NUMBER = 3;
    /**
     * Object number of the first page's content stream; page n uses 4 + 3n.
     */
    private static final int ContStr_OBJ_NUMBER = 4;
    /**
     * Copy buffer for the JPEG bytes, 256 KiB per read.
     */
    private static final int DATA_BUFF_SIZE = (1024 * 256);
    /**
     * Width of each zero-padded offset field in the cross-reference table.
     */
    private static final int XREF_LINE_SIZE = 10;

    private static final int mnCntStreamObj_00 = 3;
    private static final int mnCntStreamObj_q = 4;
    private static final int mnCntStreamObj_t = 1;
    private static final int mnCntStreamObj_cm = 4;
    private static final int mnCntStreamObj_tIm = 4;
    private static final int mnCntStreamObj_Do = 5;
    private static final int mnCntStreamObj_Q = 4;
    /**
     * Target file; its current length serves as the next object's offset, and a non-null value
     * marks a session as open.
     */
    private File mfPdfFileName;
    /**
     * Offsets of the page tree, catalog and cross-reference table, captured during brImgPdfClose;
     * the first two become xref entries 2 and 1, and the last is written into the trailer.
     */
    private long mlPageTreeOffset = 0;
    private long mlCtrgOffset = 0;
    private long mlReferOffset = 0;

    /**
     * Per-page records indexed by page order, allocated with MAX_PAGE entries on open;
     * getNewPageInfo fills them and writeReferObject reads them back.
     */
    private ObjFile_Info[] mcOFileInfo = null;
    /**
     * Pages recorded so far; its value before a page is recorded sets that page's object numbers,
     * so it may advance only after all three of the page's objects are written.
     */
    int nObjPageCnt = 0;

    /**
     * Output stream for the file; FileOutputStream does not buffer, so the file's length matches
     * the bytes written so far and can serve as the write offset.
     */
    private FileOutputStream mPDFoutStream = null;
    /**
     * Input for the image currently being copied; it is opened and closed within a single
     * brImgPdfFileWrite call.
     */
    private FileInputStream mImginStream = null;
    /**
     * Header bytes, written once by writePDFHeader right after the output opens.
     */
    private static final byte[] mbyPdfHeader = {
            0x25, 0x50, 0x44, 0x46, 0x2d, 0x31, 0x2e, 0x33, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_obj = {
            0x20, 0x30, 0x20, 0x6f, 0x62, 0x6a, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_bracket = {0x3c, 0x3c, 0x0d, 0x0a};
    private static final byte[] mbyJpegPageTreeObj_Type = {
            0x20, 0x20, 0x2f, 0x54, 0x79, 0x70,
            0x65, 0x20, 0x2f, 0x58, 0x4f, 0x62, 0x6a, 0x65, 0x63, 0x74, 0x0d, 0x0a
    };
    private static final byte[] mbyJpegPageTreeObj_SubType = {
            0x20, 0x20, 0x2f, 0x53, 0x75, 0x62, 0x74, 0x79, 0x70, 0x65, 0x20,
            0x2f, 0x49, 0x6d, 0x61, 0x67, 0x65, 0x0d, 0x0a
    };

    private static final byte[] mbyJpegPageTreeObj_Filter = {
            0x20, 0x20, 0x2f, 0x46, 0x69, 0x6c, 0x74, 0x65, 0x72, 0x20,
            0x2f, 0x44, 0x43, 0x54, 0x44, 0x65, 0x63, 0x6f, 0x64, 0x65, 0x0d, 0x0a
    };

    /**
     * Key prefixes with no terminator; writeJpegObject follows each with a decimal value and then
     * mbyJpegPageTreeObj_CRLF.
     */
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
            0x20, 0x20, 0x2f, 0x43, 0x6f, 0x6c, 0x6f, 0x72, 0x53, 0x70, 0x61, 0x63, 0x65,
            0x20, 0x2f, 0x44, 0x65, 0x76, 0x69, 0x63, 0x65, 0x52, 0x47, 0x42, 0x0d, 0x0a
    };

    private static final byte[] mbyJpegPageTreeObj_bracketend = {0x3e, 0x3e, 0x0d, 0x0a};

    private static final byte[] mbyJpegPageTreeObj_Stream = {
            0x73, 0x74, 0x72, 0x65, 0x61, 0x6d, 0x0d, 0x0a
    };

    private static final byte[] mbyJpegPageTreeObj_CRLF = {0x0d, 0x0a};

    private static final byte[] mbyJpegPageTreeObj_endstream = {
            0x65, 0x6e, 0x64, 0x73, 0x74, 0x72, 0x65,
            0x61, 0x6d, 0x0d, 0x0a
    };

    private static final byte[] mbyJpegPageTreeObj_endobj = {
            0x65, 0x6e, 0x64, 0x6f, 0x62, 0x6a, 0x0d, 0x0a
    };


    /**
     * Reuses the image object's _obj fragment, which is written right after every object number.
     */
    private static final byte[] mbyCntStreamObj_obj = mbyJpegPageTreeObj_obj;


    /**
     * Opens the content stream's dictionary; writeContStrObject follows it with the counted stream
     * length.
     */
    private static final byte[] mbyCntStreamObj_length = {
            0x09, 0x3c, 0x3c, 0x2f, 0x4c, 0x65, 0x6e, 0x67, 0x74, 0x68, 0x20
    };
    private static final byte[] mbyCntStreamObj_bracketend = {0x3e, 0x3e, 0x0d, 0x0a};

    private static final byte[] mbyCntStreamObj_stream = {
            0x09, 0x73, 0x74, 0x72, 0x65, 0x61, 0x6d,
            0x0d, 0x0a
    };

    /**
     * Content stream fragments, copied in this order by writeContStrObject: _q, _t, the width,
     * _00, the height, _00, _cm, _tIm with the page's image suffix, _Do, _Q.
     */
    private static final byte[] mbyCntStreamObj_q = {0x09, 0x71, 0x0d, 0x0a};
    private static final byte[] mbyCntStreamObj_t = {0x09};
    private static final byte[] mbyCntStreamObj_00 = {0x30, 0x20, 0x30};
    private static final byte[] mbyCntStreamObj_cm = {0x63, 0x6d, 0x0d, 0x0a};
    private static final byte[] mbyCntStreamObj_tIm = {0x09, 0x2f, 0x49, 0x6d};
    private static final byte[] mbyCntStreamObj_Do = {0x20, 0x44, 0x6f, 0x0d, 0x0a};

    private static final byte[] mbyCntStreamObj_Q = {0x09, 0x51, 0x0d, 0x0a};

    private static final byte[] mbyCntStreamObj_endstream = {
            0x09, 0x65, 0x6e, 0x64, 0x73, 0x74, 0x72, 0x65,
            0x61, 0x6d, 0x0d, 0x0a
    };

    private static final byte[] mbyCntStreamObj_endobj = mbyJpegPageTreeObj_endobj;

    private static final byte[] mbyPageEndObj_obj = mbyCntStreamObj_obj;

    /**
     * Page object fragments, written in order by writePageObject around the numbers it computes.
     */
    private static final byte[] mbyPageEndObj_bracket = {0x09, 0x3c, 0x3c, 0x0d, 0x0a};

    private static final byte[] mbyPageEndObj_bracketend = {0x3e, 0x3e, 0x0d, 0x0a};

    private static final byte[] mbyPageEndObj_Type = {
            0x09, 0x2f, 0x54, 0x79, 0x70, 0x65, 0x20,
            0x2f, 0x50, 0x61, 0x67, 0x65, 0x0d, 0x0a
    };

    private static final byte[] mbyPageEndObj_Parent = {
            0x09, 0x2f, 0x50, 0x61, 0x72, 0x65, 0x6e,
            0x74, 0x20, 0x32, 0x20, 0x30, 0x20, 0x52, 0x0d, 0x0a
    };

    private static final byte[] mbyPageEndObj_Resources = {
            0x09, 0x2f, 0x52, 0x65, 0x73, 0x6f, 0x75,
            0x72, 0x63, 0x65, 0x73, 0x0d, 0x0a
    };

    private static final byte[] mbyPageEndObj_bracket2 = {0x09, 0x09, 0x3c, 0x3c, 0x0d, 0x0a};

    private static final byte[] mbyPageEndObj_XObject = {
            0x09, 0x09, 0x2f, 0x58, 0x4f, 0x62, 0x6a,
            0x65, 0x63, 0x74, 0x20, 0x3c, 0x3c, 0x2f, 0x49, 0x6d
    };

    private static final byte[] mbyPageEndObj_R = {0x20, 0x30, 0x20, 0x52, 0x3e, 0x3e, 0x0d, 0x0a};

    private static final byte[] mbyPageEndObj_ProcSet = {
            0x09, 0x09, 0x2f, 0x50, 0x72, 0x6f, 0x63, 0x53, 0x65, 0x74, 0x20,
            0x5b, 0x2f, 0x50, 0x44, 0x46, 0x20,
            0x2f, 0x49, 0x6d, 0x61, 0x67, 0x65,
            0x43, 0x5d, 0x0d, 0x0a
    };

    private static final byte[] mbyPageEndObj_bracketend2 = {0x09, 0x09, 0x3e, 0x3e, 0x0d, 0x0a};

    private static final byte[] mbyPageEndObj_MediaBox = {
            0x09, 0x2f, 0x4d, 0x65, 0x64, 0x69, 0x61,
            0x42, 0x6f, 0x78, 0x20, 0x5b, 0x30, 0x20, 0x30, 0x20
    };

    private static final byte[] mbyPageEndObj_MediaBoxEnd = {0x5d, 0x0d, 0x0a};

    private static final byte[] mbyPageEndObj_Contents = {
            0x09, 0x2f, 0x43, 0x6f, 0x6e, 0x74,
            0x65, 0x6e, 0x74, 0x73, 0x20, 0x5b
    };

    private static final byte[] mbyPageEndObj_ContentsEnd = {0x20, 0x30, 0x20, 0x52, 0x5d, 0x0d, 0x0a};

    private static final byte[] mbyPageEndObj_t = {0x09};

    private static final byte[] mbyPageEndObj_endobj = mbyCntStreamObj_endobj;

    /**
     * Opening of the page tree object; writePageTreeObject appends one reference per page, then
     * mbyPageTreeObj_Count and the page count, then mbyPageTreeObj_endobj.
     */
    private static final byte[] mbyPageTreeObj_obj = {
            0x32, 0x20, 0x30, 0x20, 0x6f, 0x62, 0x6a,
            0x0d, 0x0a, 0x09, 0x3c, 0x3c, 0x0d, 0x0a,
            0x09, 0x2f, 0x54, 0x79, 0x70, 0x65, 0x20,
            0x2f, 0x50, 0x61, 0x67, 0x65, 0x73, 0x0d,
            0x0a, 0x09, 0x2f, 0x4b, 0x69, 0x64, 0x73,
            0x5b, 0x0d, 0x0a
    };

    private static final byte[] mbyPageTreeObj_tab = {0x09, 0x09};

    private static final byte[] mbyageTreeObj_R = {0x20, 0x30, 0x20, 0x52, 0x0d, 0x0a};

    private static final byte[] mbyPageTreeObj_Count = {
            0x09, 0x5d, 0x0d, 0x0a, 0x09, 0x2f, 0x43, 0x6f,
            0x75, 0x6e, 0x74, 0x20
    };

    private static final byte[] mbyPageTreeObj_endobj = {
            0x0d, 0x0a, 0x09, 0x3e, 0x3e, 0x0d,
            0x0a, 0x65, 0x6e, 0x64, 0x6f, 0x62,
            0x6a, 0x0d, 0x0a
    };

    /**
     * Complete catalog object, written unchanged; its offset fills the first entry after entry 0
     * in the xref, so it must be object 1.
     */
    private static final byte[] mbyCatarogObj = {
            0x31, 0x20, 0x30, 0x20, 0x6f, 0x62, 0x6a,
            0x0d, 0x0a, 0x20, 0x20, 0x3c, 0x3c, 0x0d,
            0x0a, 0x20, 0x20, 0x20, 0x20, 0x2f, 0x54,
            0x79, 0x70, 0x65, 0x20, 0x2f, 0x43, 0x61,
            0x74, 0x61, 0x6c, 0x6f, 0x67, 0x0d, 0x0a,
            0x20, 0x20, 0x20, 0x20, 0x2f, 0x50, 0x61,
            0x67, 0x65, 0x73, 0x20, 0x32, 0x20, 0x30,
            0x20, 0x52, 0x0d, 0x0a, 0x20, 0x20, 0x3e,
            0x3e, 0x0d, 0x0a, 0x65, 0x6e, 0x64, 0x6f,
            0x62, 0x6a, 0x0d, 0x0a
    };

    /**
     * Start of the xref section; writeReferObject follows it with the entry count.
     */
    private static final byte[] mbyXrefObj_xref = {0x78, 0x72, 0x65, 0x66, 0x0d, 0x0a, 0x30, 0x20};

    /**
     * Ends the subsection header and supplies entry 0 of the table, the only entry not computed
     * from an offset.
     */
    private static final byte[] mbyXrefObj_0ref = {
            0x0d, 0x0a, 0x30, 0x30, 0x30, 0x30,
            0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
            0x20, 0x36, 0x35, 0x35, 0x33, 0x35,
            0x20, 0x66, 0x0d, 0x0a
    };

    /**
     * Suffix written after every ten-digit offset to complete one entry line.
     */
    private static final byte[] mbyXrefObj_nref = {0x20, 0x30, 0x30, 0x30, 0x30, 0x30, 0x20, 0x6e, 0x0d, 0x0a};

    /**
     * Trailer opening; writeTrailerObject follows it with the entry count.
     */
    private static final byte[] mbyTrailerObj_trailer = {
            0x74, 0x72, 0x61, 0x69, 0x6c, 0x65, 0x72,
            0x0d, 0x0a, 0x3c, 0x3c, 0x0d, 0x0a, 0x20,
            0x20, 0x20, 0x20, 0x2f, 0x53, 0x69, 0x7a,
            0x65, 0x20
    };

    /**
     * Fixed root reference and closing bytes, after which writeTrailerObject writes mlReferOffset.
     */
    private static final byte[] mbyTrailerObj_Root = {
            0x0d, 0x0a, 0x20, 0x20, 0x20, 0x20, 0x2f,
            0x52, 0x6f, 0x6f, 0x74, 0x20, 0x31,
            0x20, 0x30, 0x20, 0x52, 0x0d, 0x0a,
            0x3e, 0x3e, 0x0d, 0x0a, 0x73, 0x74,
            0x61, 0x72, 0x74, 0x78, 0x72, 0x65,
            0x66, 0x0d, 0x0a
    };

    /**
     * Final bytes that close the file.
     */
    private static final byte[] mbyTrailerObj_EOF = {
            0x0d, 0x0a, 0x25, 0x25, 0x45, 0x4f, 0x46,
            0x0d, 0x0a
    };

    /**
     * Starts a session: rejects a null or empty name and any call while a session is open,
     * allocates the page records, creates the file and writes the header. mfPdfFileName is set
     * before the stream is created, so if creating the file throws, the method returns false but
     * the session still counts as open until brImgPdfClose runs.
     */
    public boolean brImgPdfOpen(String mPdfFileNameIn) {
        boolean bRet = false;

        nObjPageCnt = 0;
        if (mPdfFileNameIn == null || mPdfFileNameIn.length() == 0 || mfPdfFileName != null) {
            return bRet;
        }

        mfPdfFileName = new File(mPdfFileNameIn);
        // Every slot is filled in advance so that getNewPageInfo can copy into it without
        // allocating.
        mcOFileInfo = new ObjFile_Info[MAX_PAGE];
        for (int i = 0; i < MAX_PAGE; i++) {
            mcOFileInfo[i] = new ObjFile_Info();
        }
        try {
            if (mPDFoutStream == null) {
                mPDFoutStream = new FileOutputStream(mfPdfFileName);

                // If the header write fails, the stream is closed and dropped, so brImgPdfClose
                // writes nothing further.
                if (!writePDFHeader()) {
                    mPDFoutStream.close();
                    mPDFoutStream = null;
                } else {
                    bRet = true;
                }
            }
        } catch (IOException e) {
        }

        return bRet;
    }

    /**
     * Writes the header bytes; returns true without writing when no stream is open, and false only
     * when the write throws.
     */
    private boolean writePDFHeader() {
        boolean bRet = false;
        if (mPDFoutStream != null) {
            try {
                mPDFoutStream.write(mbyPdfHeader);
            } catch (IOException e) {
                return bRet;
            }
        }
        bRet = true;
        return bRet;
    }

    /**
     * Adds one page from a JPEG file. Only names containing "jpq" are handled; any other name
     * returns false without writing anything. nFileformat is stored as both the horizontal and
     * vertical resolution, in pixels per inch given how the page size is derived. The three page
     * objects are written in order, each only if the previous one succeeded, and the page is then
     * recorded, which advances getAllPage for the next call.
     */
    public boolean brImgPdfFileWrite(String sImgFileName, int nFileformat) {

        boolean bRet = true;
        boolean bResult = false;
        ObjFile_Info OFileInfo = new ObjFile_Info();
        File fImgFile = new File(sImgFileName);

        // for img file header infomation
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read, so outWidth and outHeight are filled without decoding any
        // pixels.
        options.inJustDecodeBounds = true;

        if (sImgFileName.contains("jpq")) {
            // The image is read only when the output is open and no other image is being copied;
            // otherwise the record keeps its zero defaults.
            if (mPDFoutStream != null && mImginStream == null) {
                try {
                    mImginStream = new FileInputStream(sImgFileName);
                } catch (FileNotFoundException e) {
                    return bResult;
                }
                if (mImginStream != null) {
                    BitmapFactory.decodeFile(sImgFileName, options);
                    OFileInfo.lImgPixelY = options.outHeight;
                    OFileInfo.lImgPixelX = options.outWidth;
                    // Example: nFileformat 300 makes lResoX and lResoY 300, so a width of 2480
                    // pixels becomes 826 hundredths of an inch later on; a value of 0 would make
                    // that division throw ArithmeticException.
                    OFileInfo.lResoX = OFileInfo.lResoY = nFileformat;
                    OFileInfo.nFileFormat = ObjFile_Info.BRIMG_JPEG;
                    // The file's byte length becomes the image stream's length entry and is the
                    // amount writeImgData is expected to copy.
                    OFileInfo.lImgSize = fImgFile.length();
                }
            }
            // Order matters: each writer takes the current file length as its own object's offset,
            // so the image, content and page offsets land in the slots writeReferObject expects.
            if (writeImgObject(OFileInfo, 0)) {
                if (writeContStrObject(OFileInfo, 0)) {
                    writePageObject(OFileInfo);
                }
            }

            // Recording comes after the writes because it increments the page count that the
            // writers used for this page's object numbers.
            if (getNewPageInfo(OFileInfo) == null) {
                bRet = false;
            }

            // If closing the input throws, bResult stays false and the page is reported as failed,
            // even though its objects were already written.
            if (mImginStream != null) {
                try {
                    mImginStream.close();
                    bResult = bRet;
                } catch (IOException e) {
                }
                mImginStream = null;
            } else {
                bResult = bRet;
            }
        }

        return bResult;
    }

    /**
     * Ends the session by appending the page tree, catalog, cross-reference table and trailer in
     * that order; the && chain stops at the first failure. The stream is closed and the state
     * reset whether or not writing succeeded, so a new brImgPdfOpen is accepted afterwards.
     */
    public boolean brImgPdfClose() {
        boolean bRet = false;

        if (mPDFoutStream != null) {
            // The xref must follow the page tree and catalog because it needs their offsets, and
            // the trailer must follow the xref because it writes mlReferOffset.
            bRet = writePageTreeObject() && writCatalogObject() && writeReferObject() && writeTrailerObject();
        }

        if (mPDFoutStream != null) {
            try {
                mPDFoutStream.close();
            } catch (IOException e) {
                bRet = false;
            }
            mPDFoutStream = null;
            nObjPageCnt = 0;
        }

        if (mfPdfFileName != null) {
            mfPdfFileName = null;
        }

        return bRet;
    }

    /**
     * Stores the current file length in lObjSize as the image object's offset before any of its
     * bytes are written, then delegates to writeJpegObject.
     */
    private boolean writeImgObject(ObjFile_Info OFileInfo, int nFileformat) {

        OFileInfo.lObjSize = Preconditions.checkNotNull(mfPdfFileName, "mfPdfFileName=null").length();

        return writeJpegObject(OFileInfo, nFileformat);
    }

    /**
     * Writes page n's image object as number 3 + 3n: a dictionary holding the pixel width, pixel
     * height and byte length, followed by the JPEG bytes as the stream. Example: for the third
     * page getAllPage() is 2, so the number is 3 + 6 = 9.
     */
    private boolean writeJpegObject(ObjFile_Info OFileInfo, int nFileformat) {
        long lImgSize = OFileInfo.lImgSize;
        long lImageObjNum = IMAGE_OBJ_NUMBER + (getAllPage() * PAGEOBJ_ALL);
        boolean bRet = true;
        try {

            //create object Number
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream=null");
            writeValueInStream(mPDFoutStream, (int) lImageObjNum);

            //write obj
            mPDFoutStream.write(mbyJpegPageTreeObj_obj);

            //write '<<'
            mPDFoutStream.write(mbyJpegPageTreeObj_bracket);

            //write '/Type /XObject'
            mPDFoutStream.write(mbyJpegPageTreeObj_Type);

            //write '/Subtype /Image'
            mPDFoutStream.write(mbyJpegPageTreeObj_SubType);

            //write '/Filter /DCTDecode'
            mPDFoutStream.write(mbyJpegPageTreeObj_Filter);

            //write /Width (img X size)
            mPDFoutStream.write(mbyJpegPageTreeObj_Width);
            writeValueInStream(mPDFoutStream, (int) OFileInfo.lImgPixelX);
            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);

            mPDFoutStream.write(mbyJpegPageTreeObj_Height);
            writeValueInStream(mPDFoutStream, (int) OFileInfo.lImgPixelY);
            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);

            mPDFoutStream.write(mbyJpegPageTreeObj_Length);
            writeValueInStream(mPDFoutStream, (int) (OFileInfo.lImgSize));
            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);

            mPDFoutStream.write(mbyJpegPageTreeObj_Bit);
            mPDFoutStream.write(mbyJpegPageTreeObj_Color);

            mPDFoutStream.write(mbyJpegPageTreeObj_bracketend);

            mPDFoutStream.write(mbyJpegPageTreeObj_Stream);

            // Copies the JPEG bytes unchanged; the DCTDecode filter written above tells the reader
            // how to decode them.
            writeImgData(lImgSize, true, nFileformat);

            // Separates the raw image bytes from the end marker; the length entry counts only the
            // image bytes, not this terminator.
            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);

            mPDFoutStream.write(mbyJpegPageTreeObj_endstream);

            mPDFoutStream.write(mbyJpegPageTreeObj_endobj);


        } catch (IOException e) {
            return false;
        }

        return bRet;
    }

    /**
     * Writes val in decimal, one byte per character, and returns the number of bytes written.
     * Example: 594 writes the bytes for '5', '9' and '4' and returns 3; a negative value also
     * writes its '-' sign.
     */
    static int writeValueInStream(FileOutputStream mPDFoutStream, int val) throws IOException {
        int nIndex;
        byte byte_val;

        String sz = String.valueOf(val);

        for (nIndex = 0; nIndex < sz.length(); nIndex++) {
            byte_val = (byte) sz.charAt(nIndex);
            mPDFoutStream.write(byte_val);
        }

        return sz.length();
    }

    /**
     * Copies the rest of mImginStream to the output in DATA_BUFF_SIZE chunks and reports whether
     * the total copied equals lImgSize. A full chunk is written directly; a short chunk is first
     * copied into an array of exactly that size, so leftover bytes from an earlier read never
     * reach the output.
     */
    private boolean writeImgData(long lImgSize, boolean bAll, int nFileformat) throws IOException {
        byte[] byData = new byte[DATA_BUFF_SIZE];
        long lReadCount = 0;
        long lReadCountAll = 0;
        byte[] byteA;

        Preconditions.checkNotNull(mImginStream);
        Preconditions.checkNotNull(mPDFoutStream);
        // read returns -1 at the end of the stream, which ends the loop.
        while ((lReadCount = mImginStream.read(byData)) > 0) {
            if (lReadCount == DATA_BUFF_SIZE) {
                mPDFoutStream.write(byData);
            } else {
                byteA = new byte[(int) lReadCount];
                System.arraycopy(byData, 0, byteA, 0, (int) lReadCount);
                mPDFoutStream.write(byteA);
            }
            lReadCountAll += lReadCount;
        }

        return (lReadCountAll == lImgSize);
    }

    /**
     * Builds page n's content stream, object 4 + 3n, in a byte buffer so that its exact length can
     * be written before the stream. The stream scales the image to its physical size in points and
     * draws it by name; width and height are printed as fixed-point numbers with two decimals.
     * Example at 300: 2480 by 3508 pixels gives 826 and 1169 hundredths of an inch, and times 72
     * gives 59472 and 84168, printed as 594.72 and 841.68.
     */
    private boolean writeContStrObject(ObjFile_Info OFileInfo, int nFileformat) {
        byte[] byData = new byte[CHAR_BUFF_SIZE];
        int byDataSize = 0;
        int nLength;
        long lGenObjNumber = 0;
        String sz = null;
        byte[] CRLFData;
        long lResIntX;
        long lResIntY;
        long lResIntXDcm;
        long lResIntYDcm;
        byte byte_val;
        // Offset of this object, taken before any of its bytes are written, kept for the xref.
        OFileInfo.lContentObjSize = Preconditions.checkNotNull(mfPdfFileName).length();
        lGenObjNumber = ContStr_OBJ_NUMBER + (PAGEOBJ_ALL * getAllPage());
        // Integer division truncates to whole hundredths of an inch before the conversion to
        // points, so the result is a multiple of 72 hundredths of a point.
        lResIntXDcm = (OFileInfo.lImgPixelX * IMAGESIZE_MULPLE_100) / OFileInfo.lResoX;
        lResIntYDcm = (OFileInfo.lImgPixelY * IMAGESIZE_MULPLE_100) / OFileInfo.lResoY;
        // size in hundredths of a point
        lResIntX = (int) (lResIntXDcm * PSDPI);
        lResIntY = (int) (lResIntYDcm * PSDPI);
        for (nLength = 0; nLength < mbyCntStreamObj_q.length; nLength++) {
            byData[byDataSize + nLength] = mbyCntStreamObj_q[nLength];
        }
        byDataSize += nLength;
        for (nLength = 0; nLength < mbyCntStreamObj_t.length; nLength++) {
            byData[byDataSize + nLength] = mbyCntStreamObj_t[nLength];
        }
        byDataSize += nLength;


        //xcm
        sz = String.valueOf(lResIntX / IMAGESIZE_MULPLE_100); //integer value
        for (nLength = 0; nLength < sz.length(); nLength++) {
            byte_val = (byte) sz.charAt(nLength);
            byData[byDataSize + nLength] = byte_val;
        }
        byDataSize += nLength;


        byData[byDataSize++] = 0x2e; // '.'

        sz = String.valueOf(lResIntX % IMAGESIZE_MULPLE_100); // decimal value
        // Pads a one-digit remainder: 7 hundredths must print as .07, not .7, which would read as
        // seventy hundredths.
        if (sz.length() >= MIN_CHAR_NUMBER) {
            for (nLength = 0; nLength < sz.length(); nLength++) {
                byte_val = (byte) sz.charAt(nLength);
                byData[byDataSize + nLength] = byte_val;
            }
            byDataSize += nLength;
        } else {
            byData[byDataSize++] = 0x30; //'0'
            for (nLength = 0; nLength < sz.length(); nLength++) {
                byte_val = (byte) sz.charAt(nLength);
                byData[byDataSize + nLength] = byte_val;
            }
            byDataSize += nLength;
        }
        byData[byDataSize++] = 0x20; //' '
        for (nLength = 0; nLength < mbyCntStreamObj_00.length; nLength++) {
            byData[byDataSize + nLength] = mbyCntStreamObj_00[nLength];
        }
        byDataSize += nLength;


        byData[byDataSize++] = 0x20;

        //ycm
        sz = String.valueOf(lResIntY / IMAGESIZE_MULPLE_100);
        for (nLength = 0; nLength < sz.length(); nLength++) {
            byte_val = (byte) sz.charAt(nLength);
            byData[byDataSize + nLength] = byte_val;
        }
        byDataSize += nLength;


        byData[byDataSize++] = 0x2e; //'.'

        sz = String.valueOf(lResIntY % IMAGESIZE_MULPLE_100);
        if (sz.length() >= MIN_CHAR_NUMBER) {
            for (nLength = 0; nLength < sz.length(); nLength++) {
                byte_val = (byte) sz.charAt(nLength);
                byData[byDataSize + nLength] = byte_val;
            }
            byDataSize += nLength;
        } else {
            byData[byDataSize++] = 0x30;
            for (nLength = 0; nLength < sz.length(); nLength++) {
                byte_val = (byte) sz.charAt(nLength);
                byData[byDataSize + nLength] = byte_val;
            }
            byDataSize += nLength;
        }
        byData[byDataSize++] = 0x20;

        for (nLength = 0; nLength < mbyCntStreamObj_00.length; nLength++) {
            byData[byDataSize + nLength] = mbyCntStreamObj_00[nLength];
        }
        byDataSize += nLength;
        byData[byDataSize++] = 0x20;

        for (nLength = 0; nLength < mbyCntStreamObj_cm.length; nLength++) {
            byData[byDataSize + nLength] = mbyCntStreamObj_cm[nLength];
        }
        byDataSize += nLength;
        for (nLength = 0; nLength < mbyCntStreamObj_tIm.length; nLength++) {
            byData[byDataSize + nLength] = mbyCntStreamObj_tIm[nLength];
        }
        byDataSize += nLength;


        // The image name suffix is the 1-based page number, matching the name the page object
        // declares in its resources.
        sz = String.valueOf(getAllPage() + 1);

        for (nLength = 0; nLength < sz.length(); nLength++) {
            byte_val = (byte) sz.charAt(nLength);
            byData[byDataSize + nLength] = byte_val;
        }
        byDataSize += nLength;
        for (nLength = 0; nLength < mbyCntStreamObj_Do.length; nLength++) {
            byData[byDataSize + nLength] = mbyCntStreamObj_Do[nLength];
        }
        byDataSize += nLength;
        for (nLength = 0; nLength < mbyCntStreamObj_Q.length; nLength++) {
            byData[byDataSize + nLength] = mbyCntStreamObj_Q[nLength];
        }
        // The terminator copied with _Q is left out of the count but kept in CRLFData below, so
        // the written length covers the operators up to just before that terminator.
        byDataSize += (nLength - CRLF_CHAR_NUMBER);


        // create data size
        CRLFData = new byte[byDataSize + CRLF_CHAR_NUMBER];
        System.arraycopy(byData, 0, CRLFData, 0, byDataSize + CRLF_CHAR_NUMBER);

        // write file
        try {
            // Written as object 4 + 3n, between this page's image object (3 + 3n) and page object
            // (5 + 3n).
            writeValueInStream(mPDFoutStream, (int) lGenObjNumber);

            mPDFoutStream.write(mbyCntStreamObj_obj);

            mPDFoutStream.write(mbyCntStreamObj_length);

            writeValueInStream(mPDFoutStream, byDataSize);

            mPDFoutStream.write(mbyCntStreamObj_bracketend);

            mPDFoutStream.write(mbyCntStreamObj_stream);

            mPDFoutStream.write(CRLFData);

            mPDFoutStream.write(mbyCntStreamObj_endstream);

            mPDFoutStream.write(mbyCntStreamObj_endobj);

            // One zero byte follows the object; the page object's offset is taken afterwards, so
            // that offset still points at the page object's first byte.
            mPDFoutStream.write(0x00);

        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Writes page n's page object, number 5 + 3n. It refers to image object 3 + 3n under the same
     * 1-based name the content stream draws, and to content object 4 + 3n. Its media box is the
     * image's size in points, computed exactly as in writeContStrObject, so the drawn image and
     * the page coincide.
     */
    private boolean writePageObject(ObjFile_Info OFileInfo) {
        int lResIntX;
        int lResIntY;
        String sz;

        OFileInfo.lPageObjectObjSize = Preconditions.checkNotNull(mfPdfFileName, "mfPdfFileName=null").length();
        // size in hundredths of a point
        lResIntX = (int) ((OFileInfo.lImgPixelX * IMAGESIZE_MULPLE_100) / OFileInfo.lResoX * PSDPI);
        lResIntY = (int) ((OFileInfo.lImgPixelY * IMAGESIZE_MULPLE_100) / OFileInfo.lResoY * PSDPI);
        boolean bRet = true;
        try {
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream=null");
            writeValueInStream(mPDFoutStream, PAGE_OBJ_NUMBER + (PAGEOBJ_ALL * getAllPage()));

            mPDFoutStream.write(mbyPageEndObj_obj);

            mPDFoutStream.write(mbyPageEndObj_bracket);

            mPDFoutStream.write(mbyPageEndObj_Type);

            mPDFoutStream.write(mbyPageEndObj_Parent);

            mPDFoutStream.write(mbyPageEndObj_Resources);

            mPDFoutStream.write(mbyPageEndObj_bracket2);

            mPDFoutStream.write(mbyPageEndObj_XObject);

            // Example: for the first page getAllPage() is 0, so this writes name suffix 1 followed
            // by object reference 3.
            writeValueInStream(mPDFoutStream, getAllPage() + 1);

            mPDFoutStream.write(0x20);

            writeValueInStream(mPDFoutStream, getAllPage() * PAGEOBJ_ALL + IMAGE_OBJ_NUMBER);

            mPDFoutStream.write(mbyPageEndObj_R);

            mPDFoutStream.write(mbyPageEndObj_ProcSet);

            mPDFoutStream.write(mbyPageEndObj_bracketend2);

            mPDFoutStream.write(mbyPageEndObj_MediaBox);

            //xcm
            writeValueInStream(mPDFoutStream, (lResIntX / IMAGESIZE_MULPLE_100)); // integer value

            mPDFoutStream.write(0x2e); //'.'

            // Two-byte buffer: a remainder is 0 to 99, so at most two digits; a remainder of 5
            // becomes the bytes for '0' and '5'.
            byte[] sz2 = new byte[2];
            sz = String.valueOf(lResIntX % IMAGESIZE_MULPLE_100); // decimal value
            if (sz.length() >= MIN_CHAR_NUMBER) {// two or more digits
                for (int i = 0; (i < sz.length()) && (i < MIN_CHAR_NUMBER); i++) {
                    sz2[i] = (byte) sz.charAt(i);
                }
            } else {  // single digit
                sz2[0] = 0x30;  //0
                sz2[1] = (byte) sz.charAt(0);
            }
            mPDFoutStream.write(sz2);

            mPDFoutStream.write(0x20);  //' '

            //ycm
            writeValueInStream(mPDFoutStream, (lResIntY / IMAGESIZE_MULPLE_100)); // integer value

            mPDFoutStream.write(0x2e); //'.'

            // sz2 is reused; both branches overwrite both of its bytes, so nothing from the width
            // value carries over.
            sz = String.valueOf(lResIntY % IMAGESIZE_MULPLE_100); //decimal value
            if (sz.length() >= MIN_CHAR_NUMBER) { //two or more digits
                for (int i = 0; (i < sz.length()) && (i < MIN_CHAR_NUMBER); i++) {
                    sz2[i] = (byte) sz.charAt(i);
                }
            } else { // single digit
                sz2[0] = 0x30;
                sz2[1] = (byte) sz.charAt(0);
            }
            mPDFoutStream.write(sz2);

            mPDFoutStream.write(mbyPageEndObj_MediaBoxEnd);

            mPDFoutStream.write(mbyPageEndObj_Contents);

            // Content reference 4 + 3n, the object just written by writeContStrObject.
            writeValueInStream(mPDFoutStream, PAGEOBJ_ALL * getAllPage() + ContStr_OBJ_NUMBER);

            mPDFoutStream.write(mbyPageEndObj_ContentsEnd);

            mPDFoutStream.write(mbyPageEndObj_t);

            mPDFoutStream.write(mbyPageEndObj_bracketend);

            mPDFoutStream.write(mbyPageEndObj_endobj);

        } catch (IOException e) {
            return false;
        }

        return bRet;
    }

    /**
     * Writes the page tree, listing page object 5 + 3i for each i from 0 to the page count minus
     * 1, then the count. Example with two pages: references 5 and 8, count 2. Its offset is taken
     * first so that the xref can list it as object 2.
     */
    private boolean writePageTreeObject() {
        boolean bRet = false;

        try {
            mlPageTreeOffset = Preconditions.checkNotNull(mfPdfFileName, "mfPdfFileName=null").length();

            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream= null");
            mPDFoutStream.write(mbyPageTreeObj_obj);

            for (int i = 0; i < getAllPage(); i++) {
                mPDFoutStream.write(mbyPageTreeObj_tab);
                writeValueInStream(mPDFoutStream, (i * PAGEOBJ_ALL) + PAGE_OBJ_NUMBER);

                mPDFoutStream.write(mbyageTreeObj_R);

            }

            mPDFoutStream.write(mbyPageTreeObj_Count);
            writeValueInStream(mPDFoutStream, getAllPage());

            mPDFoutStream.write(mbyPageTreeObj_endobj);
            bRet = true;
        } catch (IOException e) {

        }
        return bRet;
    }

    /**
     * Writes the fixed catalog after the page tree, so in the file object 2 comes before object 1;
     * the xref is indexed by object number, so the order in the file does not matter.
     */
    private boolean writCatalogObject() {
        mlCtrgOffset = Preconditions.checkNotNull(mfPdfFileName, "mfPdfFileName=null").length();
        boolean bRet = false;
        try {
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream=null").write(mbyCatarogObj);
            bRet = true;
        } catch (IOException e) {

        }
        return bRet;
    }

    /**
     * Writes the cross-reference table: a header with the entry count, entry 0, then ten-digit
     * zero-padded offsets for the catalog, the page tree and each page's image, content and page
     * objects. Entry i must be the offset of object i, which is why the per-page slots follow the
     * same image, content, page order as brImgPdfFileWrite. Example: offset 1234 becomes
     * 0000001234.
     */
    private boolean writeReferObject() {
        byte[] byData = new byte[XREF_LINE_SIZE];
        String sz;
        int i;
        int nCount;

        mlReferOffset = Preconditions.checkNotNull(mfPdfFileName, "mfPdfFileName=null").length();
        // N pages use objects 1 to 3N + 2, plus entry 0, which gives 3N + 3 entries; for 2 pages
        // that is 9.
        long lobjectnumber = IMAGE_OBJ_NUMBER + PAGEOBJ_ALL * (long) getAllPage();

        try {
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream=null");
            mPDFoutStream.write(mbyXrefObj_xref);

            writeValueInStream(mPDFoutStream, (int) lobjectnumber);

            mPDFoutStream.write(mbyXrefObj_0ref);

            sz = String.valueOf(mlCtrgOffset);
            if (sz.length() < XREF_LINE_SIZE) {
                for (nCount = 0; nCount < XREF_LINE_SIZE; nCount++) {
                    // Right-aligns the digits: positions before 10 minus the digit count hold '0',
                    // and the remaining positions take the digits in order.
                    if (nCount >= (XREF_LINE_SIZE - sz.length())) {
                        byData[nCount] = (byte) sz.charAt(nCount - XREF_LINE_SIZE + sz.length());
                    } else {
                        byData[nCount] = (byte) String.valueOf(0).charAt(0);
                    }
                }
            }

            mPDFoutStream.write(byData);

            mPDFoutStream.write(mbyXrefObj_nref);

            sz = String.valueOf(mlPageTreeOffset);
            if (sz.length() < XREF_LINE_SIZE) {
                for (nCount = 0; nCount < XREF_LINE_SIZE; nCount++) {
                    if (nCount >= (XREF_LINE_SIZE - sz.length())) {
                        byData[nCount] = (byte) sz.charAt(nCount - XREF_LINE_SIZE + sz.length());
                    } else {
                        byData[nCount] = (byte) String.valueOf(0).charAt(0);
                    }
                }
            }
            mPDFoutStream.write(byData);
            mPDFoutStream.write(mbyXrefObj_nref);

            // getPageInfo does not return null here because n stays below getAllPage().
            for (int n = 0; n < getAllPage(); n++) {
                ObjFile_Info OFileInfo = getPageInfo(n);
                for (nCount = 0; nCount < PAGEOBJ_ALL; nCount++) {
                    if (nCount == POSITION_OBJSIZE) {
                        sz = String.valueOf(OFileInfo.lObjSize);
                    } else if (nCount == POSITION_CONT_OBJSIZE) {
                        sz = String.valueOf(OFileInfo.lContentObjSize);
                    } else if (nCount == POSITION_PAGE_OBJSIZE) {
                        sz = String.valueOf(OFileInfo.lPageObjectObjSize);
                    }


                    if (sz.length() < XREF_LINE_SIZE) {
                        for (i = 0; i < XREF_LINE_SIZE; i++) {
                            if (i >= (XREF_LINE_SIZE - sz.length())) {
                                byData[i] = (byte) sz.charAt(i - XREF_LINE_SIZE + sz.length());
                            } else {
                                byData[i] = (byte) String.valueOf(0).charAt(0);
                            }
                        }
                    }

                    mPDFoutStream.write(byData);

                    mPDFoutStream.write(mbyXrefObj_nref);
                }
            }

        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Writes the trailer with the same entry count as the xref header, the fixed root reference,
     * and mlReferOffset in decimal before the end bytes; the offset is cast to int, so it must be
     * within int range.
     */
    private boolean writeTrailerObject() {
        boolean bRet = false;

        try {
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream=null");
            mPDFoutStream.write(mbyTrailerObj_trailer);

            writeValueInStream(mPDFoutStream, IMAGE_OBJ_NUMBER + PAGEOBJ_ALL * getAllPage());

            mPDFoutStream.write(mbyTrailerObj_Root);


            writeValueInStream(mPDFoutStream, (int) mlReferOffset);

            mPDFoutStream.write(mbyTrailerObj_EOF);

            bRet = true;

        } catch (IOException e) {

        }

        return bRet;
    }

    /**
     * Copies the given record's fields into the next preallocated slot, advances the page count
     * and returns that slot. The 257th call indexes past the MAX_PAGE slots and throws
     * ArrayIndexOutOfBoundsException. It must run only after the page's three objects are written.
     */
    private ObjFile_Info getNewPageInfo(ObjFile_Info ObjFileInfoIn) {
        ObjFile_Info[] mcImgPageInfoPtr = Preconditions.checkNotNull(mcOFileInfo, "mcOFileInfo=null. before brImgPdfOpen please");
        mcImgPageInfoPtr[nObjPageCnt].nFileFormat = ObjFileInfoIn.nFileFormat;
        mcImgPageInfoPtr[nObjPageCnt].lImgPixelX = ObjFileInfoIn.lImgPixelX;
        mcImgPageInfoPtr[nObjPageCnt].lImgPixelY = ObjFileInfoIn.lImgPixelY;
        mcImgPageInfoPtr[nObjPageCnt].lResoX = ObjFileInfoIn.lResoX;
        mcImgPageInfoPtr[nObjPageCnt].lResoY = ObjFileInfoIn.lResoY;
        mcImgPageInfoPtr[nObjPageCnt].lImgSize = ObjFileInfoIn.lImgSize;
        mcImgPageInfoPtr[nObjPageCnt].lObjSize = ObjFileInfoIn.lObjSize;
        mcImgPageInfoPtr[nObjPageCnt].lContentObjSize = ObjFileInfoIn.lContentObjSize;
        mcImgPageInfoPtr[nObjPageCnt].lPageObjectObjSize = ObjFileInfoIn.lPageObjectObjSize;
        return mcImgPageInfoPtr[nObjPageCnt++];
    }

    /**
     * Returns the record for a 0-based page index, or null for an index at or beyond the page
     * count.
     */
    private ObjFile_Info getPageInfo(int nPageCnt) {
        ObjFile_Info[] mcImgPageInfoPtr;
        if (nPageCnt >= getAllPage()) {
            return null;
        }
        mcImgPageInfoPtr = Preconditions.checkNotNull(mcOFileInfo, "mcOFileInfo=null. before brImgPdfOpen please");
        return mcImgPageInfoPtr[nPageCnt];
    }

    /**
     * Number of pages recorded so far; while a page is being written it equals that page's 0-based
     * index.
     */
    public int getAllPage() {
        return nObjPageCnt;
    }

    /**
     * Per-page record of the image's pixel size, resolution and byte length, and of the three
     * object offsets the xref needs; the offsets are held in lObjSize, lContentObjSize and
     * lPageObjectObjSize.
     */
    private static class ObjFile_Info {

        /**
         * The only format value brImgPdfFileWrite assigns to a page record.
         */
        private static final int BRIMG_JPEG = 0;
        int nFileFormat = 0;
        long lImgPixelX = 0;
        long lImgPixelY = 0;
        long lResoX = 0;
        long lResoY = 0;
        long lImgSize = 0;
        long lObjSize = 0;
        long lContentObjSize = 0;
        long lPageObjectObjSize = 0;

        // constructor
        public ObjFile_Info() {
        }
    }

}
