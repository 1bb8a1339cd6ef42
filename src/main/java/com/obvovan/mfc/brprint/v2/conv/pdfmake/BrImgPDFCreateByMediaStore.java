/*
 * Builds a PDF document, one JPEG image per page, writing raw bytes into a new Downloads entry
 * created through MediaStore. A caller opens the document with brImgPdfOpen, adds pages in order
 * with brImgPdfFileWrite, and finishes with brImgPdfClose. Between these calls the instance keeps
 * the output stream, a second input stream on the same URI, the page count and an array of
 * per-page records. Each page adds three objects whose numbers come from the page count at the
 * moment of writing: the image, the content stream and the page. Close appends the page tree,
 * catalog, cross-reference table and trailer, using offsets sampled earlier from available() on
 * the input stream.
 */
package com.obvovan.mfc.brprint.v2.conv.pdfmake;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.obvovan.mfc.brprint.v2.annotations.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the state of one document at a time. brImgPdfClose clears the stream, the page count and
 * the file marker, so the same instance can open another document afterwards.
 */
public class BrImgPDFCreateByMediaStore {

    /**
     * Fixed byte sequences that writeJpegObject writes verbatim, in this order, with decimal
     * numbers inserted between them by writeValueInStream. mbyPdfHeader is written only once, by
     * writePDFHeader, at the start of the file.
     */
    private static final byte[] mbyPdfHeader = { 0x25, 0x50, 0x44, 0x46, 0x2d, 0x31, 0x2e, 0x33, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_obj = { 0x20, 0x30, 0x20, 0x6f, 0x62, 0x6a, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_bracket = { 0x3c, 0x3c, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_Type = { 0x20, 0x20, 0x2f, 0x54, 0x79, 0x70, 0x65, 0x20, 0x2f, 0x58, 0x4f, 0x62, 0x6a, 0x65, 0x63, 0x74, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_SubType = { 0x20, 0x20, 0x2f, 0x53, 0x75, 0x62, 0x74, 0x79, 0x70, 0x65, 0x20, 0x2f, 0x49, 0x6d, 0x61, 0x67, 0x65, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_Filter = { 0x20, 0x20, 0x2f, 0x46, 0x69, 0x6c, 0x74, 0x65, 0x72, 0x20, 0x2f, 0x44, 0x43, 0x54, 0x44, 0x65, 0x63, 0x6f, 0x64, 0x65, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_Width = { 0x20, 0x20, 0x2f, 0x57, 0x69, 0x64, 0x74, 0x68, 0x20 };
    private static final byte[] mbyJpegPageTreeObj_Height = { 0x20, 0x20, 0x2f, 0x48, 0x65, 0x69, 0x67, 0x68, 0x74, 0x20 };
    private static final byte[] mbyJpegPageTreeObj_Length = { 0x20, 0x20, 0x2f, 0x4c, 0x65, 0x6e, 0x67, 0x74, 0x68, 0x20 };
    private static final byte[] mbyJpegPageTreeObj_Bit = { 0x20, 0x20, 0x2f, 0x42, 0x69, 0x74, 0x73, 0x50, 0x65, 0x72, 0x43, 0x6f, 0x6d, 0x70, 0x6f, 0x6e, 0x65, 0x6e, 0x74, 0x20, 0x38, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_Color = { 0x20, 0x20, 0x2f, 0x43, 0x6f, 0x6c, 0x6f, 0x72, 0x53, 0x70, 0x61, 0x63, 0x65, 0x20, 0x2f, 0x44, 0x65, 0x76, 0x69, 0x63, 0x65, 0x52, 0x47, 0x42, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_bracketend = { 0x3e, 0x3e, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_Stream = { 0x73, 0x74, 0x72, 0x65, 0x61, 0x6d, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_CRLF = { 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_endstream = { 0x65, 0x6e, 0x64, 0x73, 0x74, 0x72, 0x65, 0x61, 0x6d, 0x0d, 0x0a };
    private static final byte[] mbyJpegPageTreeObj_endobj = { 0x65, 0x6e, 0x64, 0x6f, 0x62, 0x6a, 0x0d, 0x0a };

    /**
     * Byte sequences for the content stream object. The _obj and _endobj entries alias the
     * image-object arrays, so editing one of those arrays changes every object that uses it. The
     * single-token arrays are copied byte by byte into the buffer in writeContStrObject, using the
     * lengths held in the mnCntStreamObj_* constants.
     */
    private static final byte[] mbyCntStreamObj_obj = BrImgPDFCreateByMediaStore.mbyJpegPageTreeObj_obj;
    private static final byte[] mbyCntStreamObj_length = { 0x09, 0x3c, 0x3c, 0x2f, 0x4c, 0x65, 0x6e, 0x67, 0x74, 0x68, 0x20 };
    private static final byte[] mbyCntStreamObj_bracketend = { 0x3e, 0x3e, 0x0d, 0x0a };
    private static final byte[] mbyCntStreamObj_stream = { 0x09, 0x73, 0x74, 0x72, 0x65, 0x61, 0x6d, 0x0d, 0x0a };
    private static final byte[] mbyCntStreamObj_q = { 0x09, 0x71, 0x0d, 0x0a };
    private static final byte[] mbyCntStreamObj_t = { 0x09 };
    private static final byte[] mbyCntStreamObj_00 = { 0x30, 0x20, 0x30 };
    private static final byte[] mbyCntStreamObj_cm = { 0x63, 0x6d, 0x0d, 0x0a };
    private static final byte[] mbyCntStreamObj_tIm = { 0x09, 0x2f, 0x49, 0x6d };
    private static final byte[] mbyCntStreamObj_Do = { 0x20, 0x44, 0x6f, 0x0d, 0x0a };
    private static final byte[] mbyCntStreamObj_Q = { 0x09, 0x51, 0x0d, 0x0a };
    private static final byte[] mbyCntStreamObj_endstream = { 0x09, 0x65, 0x6e, 0x64, 0x73, 0x74, 0x72, 0x65, 0x61, 0x6d, 0x0d, 0x0a };
    private static final byte[] mbyCntStreamObj_endobj = BrImgPDFCreateByMediaStore.mbyJpegPageTreeObj_endobj;

    /**
     * Byte sequences for the per-page object built by writePageObject. The image index, the object
     * numbers and the box size are inserted between them as decimal text.
     */
    private static final byte[] mbyPageEndObj_obj = BrImgPDFCreateByMediaStore.mbyCntStreamObj_obj;
    private static final byte[] mbyPageEndObj_bracket = {0x09, 0x3c, 0x3c, 0x0d, 0x0a};
    private static final byte[] mbyPageEndObj_bracketend = { 0x3e, 0x3e, 0x0d, 0x0a };
    private static final byte[] mbyPageEndObj_Type = { 0x09, 0x2f, 0x54, 0x79, 0x70, 0x65, 0x20, 0x2f, 0x50, 0x61, 0x67, 0x65, 0x0d, 0x0a };
    private static final byte[] mbyPageEndObj_Parent = { 0x09, 0x2f, 0x50, 0x61, 0x72, 0x65, 0x6e, 0x74, 0x20, 0x32, 0x20, 0x30, 0x20, 0x52, 0x0d, 0x0a };
    private static final byte[] mbyPageEndObj_Resources = { 0x09, 0x2f, 0x52, 0x65, 0x73, 0x6f, 0x75, 0x72, 0x63, 0x65, 0x73, 0x0d, 0x0a };
    private static final byte[] mbyPageEndObj_bracket2 = { 0x09, 0x09, 0x3c, 0x3c, 0x0d, 0x0a };
    private static final byte[] mbyPageEndObj_XObject = { 0x09, 0x09, 0x2f, 0x58, 0x4f, 0x62, 0x6a, 0x65, 0x63, 0x74, 0x20, 0x3c, 0x3c, 0x2f, 0x49, 0x6d };
    private static final byte[] mbyPageEndObj_R = { 0x20, 0x30, 0x20, 0x52, 0x3e, 0x3e, 0x0d, 0x0a };
    private static final byte[] mbyPageEndObj_ProcSet = { 0x09, 0x09, 0x2f, 0x50, 0x72, 0x6f, 0x63, 0x53, 0x65, 0x74, 0x20, 0x5b, 0x2f, 0x50, 0x44, 0x46, 0x20, 0x2f, 0x49, 0x6d, 0x61, 0x67, 0x65, 0x43, 0x5d, 0x0d, 0x0a };
    private static final byte[] mbyPageEndObj_bracketend2 = { 0x09, 0x09, 0x3e, 0x3e, 0x0d, 0x0a };
    private static final byte[] mbyPageEndObj_MediaBox = { 0x09, 0x2f, 0x4d, 0x65, 0x64, 0x69, 0x61, 0x42, 0x6f, 0x78, 0x20, 0x5b, 0x30, 0x20, 0x30, 0x20 };
    private static final byte[] mbyPageEndObj_MediaBoxEnd = { 0x5d, 0x0d, 0x0a };
    private static final byte[] mbyPageEndObj_Contents = { 0x09, 0x2f, 0x43, 0x6f, 0x6e, 0x74, 0x65, 0x6e, 0x74, 0x73, 0x20, 0x5b };
    private static final byte[] mbyPageEndObj_ContentsEnd = { 0x20, 0x30, 0x20, 0x52, 0x5d, 0x0d, 0x0a };
    private static final byte[] mbyPageEndObj_t = { 0x09 };
    private static final byte[] mbyPageEndObj_endobj = BrImgPDFCreateByMediaStore.mbyCntStreamObj_endobj;

    /**
     * Opening bytes of the page tree object, written once by writePageTreeObject. Each page then
     * adds mbyPageTreeObj_tab, its page object number and mbyageTreeObj_R. The page count follows
     * mbyPageTreeObj_Count.
     */
    private static final byte[] mbyPageTreeObj_obj = { 0x32, 0x20, 0x30, 0x20,
                                                       0x6f, 0x62, 0x6a, 0x0d,
                                                       0x0a, 0x09, 0x3c, 0x3c,
                                                       0x0d, 0x0a, 0x09, 0x2f,
                                                       0x54, 0x79, 0x70, 0x65,
                                                       0x20, 0x2f, 0x50, 0x61,
                                                       0x67, 0x65, 0x73, 0x0d,
                                                       0x0a, 0x09, 0x2f, 0x4b,
                                                       0x69, 0x64, 0x73, 0x5b,
                                                       0x0d, 0x0a };
    private static final byte[] mbyPageTreeObj_tab = { 0x09, 0x09 };
    private static final byte[] mbyageTreeObj_R = { 0x20, 0x30, 0x20, 0x52, 0x0d, 0x0a };
    private static final byte[] mbyPageTreeObj_Count = { 0x09, 0x5d, 0x0d, 0x0a, 0x09, 0x2f, 0x43, 0x6f, 0x75, 0x6e, 0x74, 0x20 };
    private static final byte[] mbyPageTreeObj_endobj = { 0x0d, 0x0a, 0x09, 0x3e, 0x3e, 0x0d, 0x0a, 0x65, 0x6e, 0x64, 0x6f, 0x62, 0x6a, 0x0d, 0x0a };

    /**
     * The complete catalog object, written unchanged by writCatalogObject. Its bytes do not depend
     * on the pages.
     */
    private static final byte[] mbyCatarogObj = { 0x31, 0x20, 0x30, 0x20, 0x6f, 0x62, 0x6a, 0x0d,
                                                  0x0a, 0x20, 0x20, 0x3c, 0x3c, 0x0d, 0x0a, 0x20,
                                                  0x20, 0x20, 0x20, 0x2f, 0x54, 0x79, 0x70, 0x65,
                                                  0x20, 0x2f, 0x43, 0x61, 0x74, 0x61, 0x6c, 0x6f,
                                                  0x67, 0x0d, 0x0a, 0x20, 0x20, 0x20, 0x20, 0x2f,
                                                  0x50, 0x61, 0x67, 0x65, 0x73, 0x20, 0x32, 0x20,
                                                  0x30, 0x20, 0x52, 0x0d, 0x0a, 0x20, 0x20, 0x3e,
                                                  0x3e, 0x0d, 0x0a, 0x65, 0x6e, 0x64, 0x6f, 0x62,
                                                  0x6a, 0x0d, 0x0a};

    /**
     * Pieces of the cross-reference table. mbyXrefObj_xref is followed by the entry count,
     * mbyXrefObj_0ref supplies the fixed first entry, and mbyXrefObj_nref closes each ten-digit
     * offset entry.
     */
    private static final byte[] mbyXrefObj_xref = { 0x78, 0x72, 0x65, 0x66, 0x0d, 0x0a, 0x30, 0x20 };
    private static final byte[] mbyXrefObj_0ref = { 0x0d, 0x0a, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x20, 0x36, 0x35, 0x35, 0x33, 0x35, 0x20, 0x66, 0x0d, 0x0a };
    private static final byte[] mbyXrefObj_nref = { 0x20, 0x30, 0x30, 0x30, 0x30, 0x30, 0x20, 0x6e, 0x0d, 0x0a };

    /**
     * Trailer pieces. The entry count follows mbyTrailerObj_trailer, and mlReferOffset follows
     * mbyTrailerObj_Root; mbyTrailerObj_EOF then ends the file.
     */
    private static final byte[] mbyTrailerObj_trailer = { 0x74, 0x72, 0x61, 0x69, 0x6c, 0x65, 0x72, 0x0d, 0x0a, 0x3c, 0x3c, 0x0d, 0x0a, 0x20, 0x20, 0x20, 0x20, 0x2f, 0x53, 0x69, 0x7a, 0x65 , 0x20};
    private static final byte[] mbyTrailerObj_Root    = { 0x0d, 0x0a, 0x20, 0x20, 0x20, 0x20, 0x2f, 0x52, 0x6f, 0x6f, 0x74, 0x20, 0x31, 0x20, 0x30, 0x20, 0x52, 0x0d, 0x0a, 0x3e, 0x3e, 0x0d, 0x0a, 0x73, 0x74, 0x61, 0x72, 0x74, 0x78, 0x72, 0x65, 0x66, 0x0d, 0x0a };
    private static final byte[] mbyTrailerObj_EOF     = { 0x0d, 0x0a, 0x25, 0x25, 0x45, 0x4f, 0x46, 0x0d, 0x0a };

    /**
     * Chunk size (256 KiB) for copying image bytes in writeImgData. A full read is written
     * straight from the buffer; a shorter read goes through an array of exact size.
     */
    private static final int DATA_BUFF_SIZE = 262144;
    /**
     * Number of remainder bytes always written after the separator when a size is split into an
     * integer part and a remainder. A one-digit remainder is padded to two bytes.
     */
    private static final int MIN_CHAR_NUMBER  = 2;
    /**
     * Count of trailing bytes of mbyCntStreamObj_Q that writeContStrObject leaves out of the
     * stream Length.
     */
    private static final int CRLF_CHAR_NUMBER = 2;
    /**
     * Width of each offset entry in the cross-reference table. Shorter numbers are left-padded
     * with '0' characters to this width.
     */
    private static final int XREF_LINE_SIZE   = 10;    //byte
    /**
     * Scale factor that keeps two decimal places in integer arithmetic. Sizes are computed times
     * 100, then split with / 100 and % 100.
     */
    private static final int IMAGESIZE_MULPLE_100 = 100;
    /**
     * Capacity of mcOFileInfo. A document can hold at most this many pages, because getNewPageInfo
     * indexes the array by the page count.
     */
    private static final int MAX_PAGE = 256;

    /**
     * Offsets added to getAllPage() * PAGEOBJ_ALL to number a page's objects. With 0 pages already
     * stored, the image, content and page objects are 3, 4 and 5; with 1 page stored they are 6, 7
     * and 8. The cross-reference table lists the catalog and page tree offsets before these, so
     * those two objects take the numbers below 3.
     */
    private static final int IMAGE_OBJ_NUMBER     =  3 ;
    private static final int ContStr_OBJ_NUMBER   =  4 ;
    private static final int PAGE_OBJ_NUMBER      =  5 ;
    /**
     * Points per inch, used to turn a pixel count and a resolution into a page size: size = pixels
     * / dpi * 72.
     */
    private static final int PSDPI = 72;

    /**
     * Position of each object within a page's triple. The switch in writeReferObject uses these so
     * entries come out in image, content, page order, matching object numbers 3n+3, 3n+4 and 3n+5.
     */
    private static final int POSITION_OBJSIZE     =  0 ;
    private static final int POSITION_CONT_OBJSIZE=  1 ;
    private static final int POSITION_PAGE_OBJSIZE=  2 ;
    private static final int PAGEOBJ_ALL = 3;

    /**
     * Set by brImgPdfOpen and cleared by brImgPdfClose. While it is non-null, a further open
     * returns false without touching the current document.
     */
    private File mfPdfFileName;

    /**
     * Positions sampled from available() on mPDFInputStream just before the page tree, the catalog
     * and the cross-reference table are written. The first two become cross-reference entries; the
     * third is written after the trailer's fixed text.
     */
    private long mlPageTreeOffset = 0L;
    private long mlCtrgOffset = 0L;
    private long mlReferOffset = 0L;
    /**
     * Per-page records, allocated with MAX_PAGE slots in brImgPdfOpen. Only the first nObjPageCnt
     * slots are filled.
     */
    private ObjFile_Info[] mcOFileInfo = null;

    /**
     * Number of pages stored so far. Every object number and image index of a page is derived from
     * this value before getNewPageInfo increments it.
     */
    int nObjPageCnt = 0;
    private static final int   CHAR_BUFF_SIZE = 1024;

    /**
     * Lengths of the matching mbyCntStreamObj_* arrays, used as copy counts in writeContStrObject.
     * Each must equal its array's length, or the buffer would get partial or extra bytes.
     */
    private static final int mnCntStreamObj_q = 4, mnCntStreamObj_t = 1, mnCntStreamObj_00 = 3,
                mnCntStreamObj_cm = 4, mnCntStreamObj_tIm = 4, mnCntStreamObj_Do =5, mnCntStreamObj_Q = 4 ;

    /**
     * Stream to the MediaStore entry that receives every byte of the document. Null means no
     * document is open.
     */
    private OutputStream           mPDFoutStream    = null;
    /**
     * The image file being copied. brImgPdfFileWrite opens it for each page and closes and clears
     * it after that page is written.
     */
    private FileInputStream        mImginStream     = null;
    /**
     * Input stream on the same URI as the output. Only its available() count is used, to sample
     * object offsets.
     */
    private InputStream            mPDFInputStream = null;


    /**
     * PDF作成の準備（MediaStore版）
     */
    public boolean brImgPdfOpen(Context context,String Name, boolean IsScan) {
        // Context supplies the ContentResolver and Name becomes the display name. The method
        // returns true only when the entry is created, both streams open and the header bytes are
        // written.
        String strPathPdfBase_Dir="";

        // IsScan picks one of two fixed subfolders under the Downloads directory. The same path
        // serves as the MediaStore relative path and as the prefix of mfPdfFileName.
        if(IsScan){
            strPathPdfBase_Dir = Environment.DIRECTORY_DOWNLOADS + "/BROTHER/Scan/";
        }else{
            strPathPdfBase_Dir = Environment.DIRECTORY_DOWNLOADS + "/BROTHER/Fax/";
        }

        //初期化
        nObjPageCnt = 0;
        boolean result=false;

        // A null or empty name returns false before any state other than the page count changes.
        if (Name == null) {
            return result;
        }

        if (Name.length() == 0) {
            return result;
        }


        // Only one document per instance: if the previous document was not closed, nothing is
        // opened and false is returned.
        if (mfPdfFileName == null) {
            mfPdfFileName = new File(strPathPdfBase_Dir + Name);

            // Pageを256page分確保する
            mcOFileInfo = new ObjFile_Info[MAX_PAGE];
            // Every slot is pre-filled so that getNewPageInfo can copy into it directly.
            for (int cnt = 0; cnt < MAX_PAGE; cnt++) {
                mcOFileInfo[cnt] = new ObjFile_Info();
            }

            // MediaStore に書き込む情報の準備
            ContentValues contentValues = new ContentValues();
            // The display name, MIME type and relative path decide where the MediaStore entry
            // appears. insert returns null on failure, which becomes an IOException so the catch
            // below returns false.
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, Name);
            contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH, strPathPdfBase_Dir);

            // MediaStoreに書き込みを許可するContentnUriを取得
            ContentResolver  resolver = context.getContentResolver();
            Uri uri=null;
            try {
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI , contentValues);

                if (uri == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }

                // Both streams refer to the same entry. The input stream stays open for the life
                // of the document so later writers can sample available() as an offset.
                mPDFoutStream = resolver.openOutputStream(uri);
                mPDFInputStream= resolver.openInputStream(uri);

                if (mPDFoutStream == null) {
                    throw new IOException("Failed to get output stream.");
                }
                if (mPDFInputStream == null) {
                    throw new IOException("Failed to get input stream.");
                }

                // writePDFHeader returns false only when its write throws. Both streams are then
                // closed and set to null, so brImgPdfFileWrite and brImgPdfClose see no open
                // document.
                if (!writePDFHeader()) {
                    //一旦閉じる
                    mPDFoutStream.flush();
                    mPDFoutStream.close();
                    mPDFoutStream = null;
                    mPDFInputStream.close();
                    mPDFInputStream = null;
                    result = false;
                } else {
                    result = true;
                }

            } catch (IOException e) {
                // 失敗時は false を返す
            }

        }
        return result;
    }

    /**
     * PDFファイルにPDFHeaderを書き込む
     */
    private boolean writePDFHeader() {
        // With no output stream it writes nothing and still returns true; only a failed write
        // yields false.
        if (mPDFoutStream!= null) {
            try {
                mPDFoutStream.write(mbyPdfHeader);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 画像ファイル（JPEG）をPDFに1ページとして書き込みます。
     * nReso 画像ファイルの解像度 (pixel/inch)
     */
    public boolean brImgPdfFileWrite(String sFile, int nReso) {

        // A fresh record is filled here and copied into mcOFileInfo by getNewPageInfo after the
        // page's three objects are written.
        ObjFile_Info NewObjFile = new ObjFile_Info();
        File JpegFile = new File(sFile);
        BitmapFactory.Options options = new BitmapFactory.Options();
        boolean result = false;

        // Bounds-only decoding fills outWidth and outHeight without allocating the pixels.
        options.inJustDecodeBounds = true;

        // Paths that do not contain this substring are skipped; the method returns false and
        // writes nothing.
        if (sFile.contains("jpq" )) {

            if (mPDFoutStream!= null) {
                // Imageファイルを読む為のファイルハンドル
                if (mImginStream == null) {
                    try {
                        mImginStream = new FileInputStream(sFile);
                    } catch (FileNotFoundException e) {
                        return false;
                    }
                    // Pixel size, resolution (the same for both axes) and file length describe the
                    // page. nReso must be non-zero, because writeContStrObject and writePageObject
                    // divide by it with long division.
                    if (mImginStream != null) {
                        BitmapFactory.decodeFile(sFile, options);
                        NewObjFile.lImgPixelY = options.outHeight;
                        NewObjFile.lImgPixelX = options.outWidth;
                        NewObjFile.lResoY = NewObjFile.lResoX = nReso;

                        NewObjFile.nFileFormat = ObjFile_Info.BRIMG_JPEG;

                        // lImgSize is written as the image Length and is compared in writeImgData
                        // with the bytes actually copied.
                        NewObjFile.lImgSize = JpegFile.length();
                    }
                }
            }

            //JPEGをDCTデコード形式で書き込み
            result = true;

            // The order is fixed: image first, then the content stream, and the page object only
            // if both succeed. All three read getAllPage() before the count is incremented below,
            // so they share one page index.
            if (writeImgObject(NewObjFile, POSITION_OBJSIZE)
                    && writeContStrObject(NewObjFile, POSITION_CONT_OBJSIZE)) {
                writePageObject(NewObjFile);
            }

            // getNewPageInfo increments the page count and stores the record even when an object
            // write above returned false.
            if(getNewPageInfo(NewObjFile)==null){
                result=false;
            }

            // The image stream is closed after every page so the next call opens its own file. A
            // failed close makes the result false.
            if (mImginStream != null) {
                try {
                    mImginStream.close();
                } catch (IOException e) {
                    result = false;
                }
                mImginStream = null;
            }

        }

        return result;
    }


    /**
     * jpegの書き込み
     */
    private boolean writeImgObject(ObjFile_Info ObjFile, int nOffsetSize) {
        // Samples available() as the image object's cross-reference offset before any of its bytes
        // are written. An IOException is only printed and leaves the value at 0.
        try {
            ObjFile.lObjSize = Preconditions.checkNotNull(mPDFInputStream).available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writeJpegObject(ObjFile, nOffsetSize);
    }

    /**
     * Jpeg書き込み
     * JPG写真形式からデータをPDFへ貼り付けする
     * Objectは固定フォーマットを利用する。
     */
    private boolean writeJpegObject(ObjFile_Info ObjFile, int nOffset) {

        boolean result=true;

        long lJpegImageSize = ObjFile.lImgSize;
        // Object number 3n+3 for n pages already stored, e.g. 3 for the first page and 6 for the
        // second.
        long lObjectAllPage = (getAllPage() * PAGEOBJ_ALL) + IMAGE_OBJ_NUMBER;

        try {
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream=null");
            writeValueInStream(mPDFoutStream, (int) lObjectAllPage);
            mPDFoutStream.write(mbyJpegPageTreeObj_obj);
            mPDFoutStream.write(mbyJpegPageTreeObj_bracket);
            mPDFoutStream.write(mbyJpegPageTreeObj_Type);
            mPDFoutStream.write(mbyJpegPageTreeObj_SubType);
            mPDFoutStream.write(mbyJpegPageTreeObj_Filter);
            mPDFoutStream.write(mbyJpegPageTreeObj_Width);
            writeValueInStream(mPDFoutStream, (int) ObjFile.lImgPixelX);
            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);
            mPDFoutStream.write(mbyJpegPageTreeObj_Height);
            writeValueInStream(mPDFoutStream, (int) ObjFile.lImgPixelY);
            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);
            mPDFoutStream.write(mbyJpegPageTreeObj_Length);
            writeValueInStream(mPDFoutStream, (int) ObjFile.lImgSize);
            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);
            mPDFoutStream.write(mbyJpegPageTreeObj_Bit);
            mPDFoutStream.write(mbyJpegPageTreeObj_Color);
            mPDFoutStream.write(mbyJpegPageTreeObj_bracketend);
            mPDFoutStream.write(mbyJpegPageTreeObj_Stream);
            // Copies the whole image file from mImginStream, which must be open and positioned at
            // its start.
            writeImgData(lJpegImageSize, true, nOffset);
            mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);
            mPDFoutStream.write(mbyJpegPageTreeObj_endstream);
            mPDFoutStream.write(mbyJpegPageTreeObj_endobj);

        } catch (IOException e) {
            result=false;
        }
        return result;
    }


    /**
     * 数値を10進の文字列としてoutputstreamに書き込み、書き込んだ文字数を返す
     */
    static int writeValueInStream(OutputStream sOutput, int nValue) throws IOException {
        // Each char of the decimal form is written as one byte, so 1234 writes 4 bytes and -5
        // writes 2 including the sign. The return value is that byte count.
        String StrWork = String.valueOf(nValue);
        for (int nWork = 0; nWork < StrWork.length(); nWork++) {
            sOutput.write((byte) StrWork.charAt(nWork));
        }
        return StrWork.length();
    }


    /**
     * InsertFileSize	ファイルサイズ
     * bAddDummy	常にTrueを設定（未使用）
     * nOffsetSize	未使用
     * 戻り値 書き込んだサイズがファイルサイズと一致すれば TRUE を返す
     */
    private boolean writeImgData(long InsertFileSize, boolean bAddDummy, int nOffsetSize) throws IOException {

        Preconditions.checkNotNull(mImginStream);
        Preconditions.checkNotNull(mPDFoutStream);

        boolean result = false;
        byte[] ReadBuff = new byte[DATA_BUFF_SIZE];
        long readsize = 0;
        long lCopyMax = 0;

        // Reads until read returns 0 or -1, appending and counting each chunk. Partial reads are
        // copied into an array of exact size so no leftover buffer bytes are written.
        while ((readsize = mImginStream.read(ReadBuff)) > 0) {
            if (readsize == DATA_BUFF_SIZE) {
                mPDFoutStream.write(ReadBuff);
                lCopyMax += readsize;
            } else {
                byte[] bWorkBuff = new byte[(int) readsize];
                System.arraycopy(ReadBuff, 0, bWorkBuff, 0, (int) readsize);
                mPDFoutStream.write(bWorkBuff);
                lCopyMax += readsize;
            }
        }
        // True only when the copied total equals InsertFileSize. For example, a 300000-byte file
        // arrives as 262144 + 37856 bytes and passes.
        if (lCopyMax == InsertFileSize) {
            result = true;
        }
        return result;
    }

    /**
     * Builds the page's content stream in a 1024-byte buffer from fixed tokens, the page width and
     * height, and the image index n+1. It then writes the stream as object 3n+4, preceded by its
     * exact byte length.
     */
    private boolean writeContStrObject(ObjFile_Info ObjFile, int nOffsetSize){
        long lObjectAllPage = (getAllPage() * PAGEOBJ_ALL) + ContStr_OBJ_NUMBER;
        int lCompWidth= 0;
        int lCompHeight = 0;
        int CntWork = 0;
        byte[] ByWork = new byte [CHAR_BUFF_SIZE];
        String StrWork = "";
        boolean result=true;

        try {
            // Offset of the content object, sampled the same way as in writeImgObject.
            ObjFile.lContentObjSize = Preconditions.checkNotNull(mPDFInputStream).available();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Page size in hundredths. pixels*100/dpi is truncated to a whole number, then multiplied
        // by 72. For 2480 px at 300 dpi: 248000/300 = 826, and 826*72 = 59472, written as 594,
        // separator, 72. For 3508 px: 1169*72 = 84168, written as 841, separator, 68.
        lCompWidth = (int) ((ObjFile.lImgPixelX * IMAGESIZE_MULPLE_100 / ObjFile.lResoX) * PSDPI);
        lCompHeight = (int) ((ObjFile.lImgPixelY * IMAGESIZE_MULPLE_100 / ObjFile.lResoY) * PSDPI);

        try {
            int nWork;

            // Each block copies a token into ByWork at CntWork, then advances CntWork by the count
            // copied. CntWork therefore always equals the number of bytes used so far.
            CntWork = 0;
            for (nWork = 0; nWork < mnCntStreamObj_q; nWork++) {
                ByWork[CntWork + nWork] = mbyCntStreamObj_q[nWork];
            }
            CntWork += nWork;
            for (nWork = 0; nWork < mnCntStreamObj_t; nWork++) {
                ByWork[CntWork + nWork] = mbyCntStreamObj_t[nWork];
            }
            CntWork += nWork;
            // The width is written as its integer part, a fixed separator byte, then a remainder
            // that is always two bytes long.
            StrWork = String.valueOf(lCompWidth / IMAGESIZE_MULPLE_100);
            for (nWork = 0; nWork < StrWork.length(); nWork++) {
                ByWork[CntWork + nWork] = (byte) StrWork.charAt(nWork);
            }
            CntWork +=nWork;
            ByWork[CntWork] = 0x2e;
            CntWork +=1;

            // A one-digit remainder gets a fixed leading byte first. For example, 42 px at 300 dpi
            // gives 4200/300 = 14, and 14*72 = 1008, written as 10, separator, padding byte, 8.
            StrWork = String.valueOf(lCompWidth % IMAGESIZE_MULPLE_100);
            if (StrWork.length() >= MIN_CHAR_NUMBER) {
                for (nWork = 0; nWork < StrWork.length(); nWork++) {
                    ByWork[CntWork + nWork] = (byte) StrWork.charAt(nWork);
                }
                CntWork +=nWork;
            }else {
                ByWork[CntWork] = 0x30;
                CntWork +=1;
                for (nWork = 0; nWork < StrWork.length(); nWork++) {
                    ByWork[CntWork + nWork] = (byte) StrWork.charAt(nWork);
                }
                CntWork +=nWork;
            }
            ByWork[CntWork] = 0x20;
            CntWork +=1;
            for (nWork = 0; nWork < mnCntStreamObj_00; nWork++) {
                ByWork[CntWork + nWork] = mbyCntStreamObj_00[nWork];
            }
            CntWork +=nWork;
            ByWork[CntWork] = 0x20;
            CntWork +=1;
            // The height follows the same pattern as the width.
            StrWork = String.valueOf(lCompHeight / IMAGESIZE_MULPLE_100);
            for (nWork = 0; nWork < StrWork.length(); nWork++) {
                ByWork[CntWork + nWork] = (byte) StrWork.charAt(nWork);
            }
            CntWork +=nWork;
            ByWork[CntWork] = 0x2e;
            CntWork +=1;
            StrWork = String.valueOf(lCompHeight % IMAGESIZE_MULPLE_100 );
            if(StrWork.length() >= MIN_CHAR_NUMBER ){
                for (nWork = 0; nWork < StrWork.length(); nWork++) {
                    ByWork[CntWork + nWork] = (byte) StrWork.charAt(nWork);
                }
                CntWork +=nWork;
            }else{
                ByWork[CntWork] = 0x30;
                CntWork +=1;
                for (nWork = 0; nWork < StrWork.length(); nWork++) {
                    ByWork[CntWork + nWork] = (byte) StrWork.charAt(nWork);
                }
                CntWork +=nWork;
            }
            ByWork[CntWork] = 0x20;
            CntWork +=1;
            for (nWork= 0; nWork< mnCntStreamObj_00; nWork++) {
                ByWork[CntWork + nWork] =  mbyCntStreamObj_00[nWork];
            }
            CntWork +=nWork;
            ByWork[CntWork] = 0x20;
            CntWork +=1;

            for (nWork = 0; nWork < mnCntStreamObj_cm; nWork++) {
                ByWork[CntWork + nWork] = mbyCntStreamObj_cm[nWork];
            }
            CntWork +=nWork;
            for (nWork = 0; nWork < mnCntStreamObj_tIm; nWork++) {
                ByWork[CntWork + nWork] = mbyCntStreamObj_tIm[nWork];
            }
            CntWork +=nWork;
            // This index must match the one writePageObject writes in the same page's resource
            // entry.
            StrWork = String.valueOf(getAllPage()+1);   // image number (page number + 1)
            for (nWork = 0; nWork < StrWork.length(); nWork++) {
                ByWork[CntWork + nWork] = (byte) StrWork.charAt(nWork);
            }
            CntWork +=nWork;
            for (nWork = 0; nWork < mnCntStreamObj_Do; nWork++) {
                ByWork[CntWork + nWork] = mbyCntStreamObj_Do[nWork];
            }
            CntWork +=nWork;
            for (nWork = 0; nWork < mnCntStreamObj_Q; nWork++) {
                ByWork[CntWork + nWork] = mbyCntStreamObj_Q[nWork];
            }
            // Adds the closing token minus its last CRLF_CHAR_NUMBER bytes and takes that total as
            // the Length. It then adds those bytes back so ByWork2 still holds the whole token.
            CntWork += (nWork - CRLF_CHAR_NUMBER);
            // streamの Length は末尾の CRLF を含まない
            int nStreamLength = CntWork;
            CntWork +=CRLF_CHAR_NUMBER;

            // ByWork2 trims the buffer to the CntWork bytes actually filled.
            byte[] ByWork2 = new byte[CntWork];
            System.arraycopy(ByWork, 0, ByWork2, 0, CntWork);


            // Object number 3n+4, e.g. 4 for the first page and 7 for the second.
            writeValueInStream(mPDFoutStream, (int) lObjectAllPage);
            mPDFoutStream.write(mbyCntStreamObj_obj);
            mPDFoutStream.write(mbyCntStreamObj_length);
            writeValueInStream(mPDFoutStream, nStreamLength);
            mPDFoutStream.write(mbyCntStreamObj_bracketend);
            mPDFoutStream.write(mbyCntStreamObj_stream);
            mPDFoutStream.write(ByWork2);
            mPDFoutStream.write(mbyCntStreamObj_endstream);
            mPDFoutStream.write(mbyCntStreamObj_endobj);
            mPDFoutStream.write(0);

        } catch (IOException e) {
            result=false;
        }
        return result;
    }
    /**
     * PageObject書き込み
     */
    private boolean writePageObject(ObjFile_Info ObjFile) {
        // Object number 3n+5, the same number writePageTreeObject lists for this page.
        long lObjectAllPage = (getAllPage() * PAGEOBJ_ALL) + PAGE_OBJ_NUMBER;
        boolean result=true;

        try {
            // Offset sampled as in writeImgObject.
            ObjFile.lPageObjectObjSize = Preconditions.checkNotNull(mPDFInputStream).available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Same width and height in hundredths as writeContStrObject, so the page box matches the
        // content stream's scale.
        int lCompWidth = (int) ((ObjFile.lImgPixelX * IMAGESIZE_MULPLE_100 / ObjFile.lResoX) * PSDPI);
        int lCompHeight = (int) ((ObjFile.lImgPixelY * IMAGESIZE_MULPLE_100 / ObjFile.lResoY) * PSDPI);

        try {
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream=null");
            writeValueInStream(mPDFoutStream, (int) lObjectAllPage);
            mPDFoutStream.write(mbyPageEndObj_obj);
            mPDFoutStream.write(mbyPageEndObj_bracket);
            mPDFoutStream.write(mbyPageEndObj_Type);
            mPDFoutStream.write(mbyPageEndObj_Parent);
            mPDFoutStream.write(mbyPageEndObj_Resources);
            mPDFoutStream.write(mbyPageEndObj_bracket2);
            // Resource entry: image index n+1, a space byte, then object number 3n+3. This links
            // the page to the image written first for it.
            mPDFoutStream.write(mbyPageEndObj_XObject);
            writeValueInStream(mPDFoutStream, getAllPage() + 1);
            mPDFoutStream.write((byte)0x20);
            writeValueInStream(mPDFoutStream, (getAllPage() * PAGEOBJ_ALL) + IMAGE_OBJ_NUMBER);
            mPDFoutStream.write(mbyPageEndObj_R);
            mPDFoutStream.write(mbyPageEndObj_ProcSet);
            mPDFoutStream.write(mbyPageEndObj_bracketend2);
            // The box size is written as its integer part, a separator byte and exactly two
            // remainder bytes held in bWork. A one-digit remainder is padded with a fixed leading
            // byte, so 1008 gives 10, separator, padding byte, 8.
            mPDFoutStream.write(mbyPageEndObj_MediaBox);

            writeValueInStream(mPDFoutStream, (lCompWidth / IMAGESIZE_MULPLE_100));
            mPDFoutStream.write((byte)0x2e);

            byte[] bWork = new byte[] {0,0};

            String strWork = String.valueOf(lCompWidth % IMAGESIZE_MULPLE_100);

            // The remainder is below 100, so it has at most two characters; the cnt check only
            // keeps writes inside the two-byte array.
            if(strWork.length()>= MIN_CHAR_NUMBER){
                for(int cnt=0; cnt< strWork.length(); cnt++) {
                    if (cnt < MIN_CHAR_NUMBER) bWork[cnt] = (byte) strWork.charAt(cnt);
                }
            }else {
                bWork[0] = 0x30;
                bWork[1] = (byte)strWork.charAt(0);
            }
            mPDFoutStream.write(bWork);
            mPDFoutStream.write((byte)0x20);

            writeValueInStream(mPDFoutStream, (lCompHeight / IMAGESIZE_MULPLE_100));
            mPDFoutStream.write((byte)0x2e);

            // bWork is reused for the height. Both of its bytes are overwritten on either branch.
            strWork = String.valueOf(lCompHeight % IMAGESIZE_MULPLE_100 );

            if(strWork.length()>= MIN_CHAR_NUMBER) {
                for (int cnt = 0; cnt < strWork.length(); cnt++) {
                    if (cnt < MIN_CHAR_NUMBER) bWork[cnt] = (byte) strWork.charAt(cnt);
                }
            }else{
                bWork[0] = 0x30;
                bWork[1] = (byte)strWork.charAt(0);
            }
            mPDFoutStream.write(bWork);

            mPDFoutStream.write(mbyPageEndObj_MediaBoxEnd);
            mPDFoutStream.write(mbyPageEndObj_Contents);
            // Contents refers to object 3n+4, this page's content stream.
            writeValueInStream(mPDFoutStream, (getAllPage() * PAGEOBJ_ALL) + ContStr_OBJ_NUMBER);
            mPDFoutStream.write(mbyPageEndObj_ContentsEnd);
            mPDFoutStream.write(mbyPageEndObj_t);
            mPDFoutStream.write(mbyPageEndObj_bracketend);
            mPDFoutStream.write(mbyPageEndObj_endobj);

        } catch (IOException e) {
            result=false;
        }
        return result;
    }


    /**
     *PDFファイルにPageTreeObjectを書き込む
     */
    private boolean writePageTreeObject() {
        boolean result=false;


        try {
            // The page tree offset is sampled before its bytes are written. Unlike the other
            // samplers, an IOException here makes the whole close fail.
            mlPageTreeOffset = Preconditions.checkNotNull(mPDFInputStream).available();
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream= null");

            mPDFoutStream.write(mbyPageTreeObj_obj);
            // Lists each page's object number 3k+5 in page order. With two pages it writes 5 and
            // 8, then count 2.
            for (int nWork = 0; nWork < getAllPage(); nWork++) {
                mPDFoutStream.write(mbyPageTreeObj_tab);
                writeValueInStream(mPDFoutStream, ( nWork * PAGEOBJ_ALL) + PAGE_OBJ_NUMBER);
                mPDFoutStream.write(mbyageTreeObj_R);
            }
            mPDFoutStream.write(mbyPageTreeObj_Count);
            writeValueInStream(mPDFoutStream, getAllPage());
            mPDFoutStream.write(mbyPageTreeObj_endobj);

            result=true;

        } catch (IOException e) {
             result=false;
        }
        return result;
    }

    /**
     * PDFファイルにCatalogObjectを書き込む
     */
    private boolean writCatalogObject() {
        try {
            // Catalog offset, sampled before the write. It becomes the cross-reference entry right
            // after the fixed first one.
            mlCtrgOffset = Preconditions.checkNotNull(mPDFInputStream).available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean result=false;

        try {
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream=null").write(mbyCatarogObj);
            result=true;

        } catch (IOException e) {
            result=false;
        }
        return result;
    }


    /**
     * PDFファイルにReferObjectを書き込む
     */
    private boolean writeReferObject(){
        byte[] byWork = new byte[XREF_LINE_SIZE];
        String strWork="";
        boolean result=false;

        try {
            mlReferOffset = Preconditions.checkNotNull(mPDFInputStream).available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Entry count 3N+3 covers the fixed entry 0, the catalog and page tree entries, and three
        // entries per page. With N=2 it is 9.
        long lObjectAllPage = (getAllPage() * PAGEOBJ_ALL) + IMAGE_OBJ_NUMBER;

        try {
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream=null");
            mPDFoutStream.write(mbyXrefObj_xref);
            writeValueInStream(mPDFoutStream, (int) lObjectAllPage);
            mPDFoutStream.write(mbyXrefObj_0ref);

            // Each offset is written as ten characters, left-padded with '0'. For example, 1234
            // becomes six '0' characters followed by 1234.
            strWork = String.valueOf(mlCtrgOffset);
            if (strWork.length() < XREF_LINE_SIZE) {
                for (int Workcnt = 0; Workcnt < XREF_LINE_SIZE; Workcnt++) {
                    if (Workcnt < (XREF_LINE_SIZE - strWork.length())) {
                        byWork[Workcnt] = (byte) String.valueOf(0).charAt(0);
                    } else {
                        byWork[Workcnt] = (byte) strWork.charAt(Workcnt - (XREF_LINE_SIZE - strWork.length()));
                    }
                }
            }

            mPDFoutStream.write(byWork);
            mPDFoutStream.write(mbyXrefObj_nref);

            // The page tree offset follows the catalog offset, matching the order in which entries
            // are numbered.
            strWork = String.valueOf(mlPageTreeOffset);
            if (strWork.length() < XREF_LINE_SIZE) {
                for (int Workcnt = 0; Workcnt < XREF_LINE_SIZE; Workcnt++) {
                    if (Workcnt < (XREF_LINE_SIZE - strWork.length())) {
                        byWork[Workcnt] = (byte) String.valueOf(0).charAt(0);
                    } else {
                        byWork[Workcnt] = (byte) strWork.charAt(Workcnt - (XREF_LINE_SIZE - strWork.length()));
                    }
                }
            }

            mPDFoutStream.write(byWork);
            mPDFoutStream.write(mbyXrefObj_nref);

            ObjFile_Info Worker = null;
            int nPageCnt = 0;

            // For each page, emits the image, content and page offsets in that order. Entries
            // 3n+3, 3n+4 and 3n+5 thus line up with the numbers used when the objects were
            // written.
            while (nPageCnt < getAllPage()) {
                Worker = getPageInfo(nPageCnt);

                for (int nWork = 0; nWork < PAGEOBJ_ALL; nWork++) {
                    switch (nWork) {
                        case POSITION_OBJSIZE:
                            strWork=String.valueOf(Worker.lObjSize);
                            break;
                        case POSITION_CONT_OBJSIZE:
                            strWork=String.valueOf(Worker.lContentObjSize);
                            break;
                        case POSITION_PAGE_OBJSIZE:
                            strWork=String.valueOf(Worker.lPageObjectObjSize);
                            break;
                    }
                    if (strWork.length() < XREF_LINE_SIZE) {
                        for (int Workcnt = 0; Workcnt < XREF_LINE_SIZE; Workcnt++) {
                            if (Workcnt < (XREF_LINE_SIZE - strWork.length())) {
                                byWork[Workcnt] = (byte) String.valueOf(0).charAt(0);
                            } else {
                                byWork[Workcnt] = (byte) strWork.charAt(Workcnt - (XREF_LINE_SIZE - strWork.length()));
                            }
                        }
                    }
                    mPDFoutStream.write(byWork);
                    mPDFoutStream.write(mbyXrefObj_nref);
                }
                nPageCnt += 1;
            }
            result=true;

        } catch (IOException e) {
            result=false;
        }
        return result;
    }


    /**
     *PDFファイルにTrailerObjectを書き込み
     */
    private boolean writeTrailerObject(){
        boolean result=false;


        try {
            Preconditions.checkNotNull(mPDFoutStream, "mPDFoutStream=null");
            mPDFoutStream.write(mbyTrailerObj_trailer);
            // Same 3N+3 entry count as the cross-reference table.
            writeValueInStream(mPDFoutStream, getAllPage() * PAGEOBJ_ALL + IMAGE_OBJ_NUMBER);
            mPDFoutStream.write(mbyTrailerObj_Root);
            // mlReferOffset, sampled just before the cross-reference table was written, is cast to
            // int and written after the trailer's fixed text.
            writeValueInStream(mPDFoutStream, (int) mlReferOffset);
            mPDFoutStream.write(mbyTrailerObj_EOF);

            result=true;

        } catch (IOException e) {
            result=false;
        }
        return result;
    }


    /**
     * PDFのファイルを閉じる
     * この関数でファイルを閉じて終了する
     *
     */
    public boolean brImgPdfClose(){
        boolean result=true;

        // PDF出力stream closeの判定とfileサイズの取得の事前作業
        if(mPDFoutStream != null) {
            // The four tail writers run in this order and stop at the first failure. Each samples
            // its offset before writing; writeReferObject needs the catalog and page tree offsets,
            // and the trailer needs the table's offset.
            result = writePageTreeObject()
                    && writCatalogObject()
                    && writeReferObject()
                    && writeTrailerObject();
        }else {
            result=false;
        }

        // The output stream is flushed and closed even when a tail write failed. It is then set to
        // null along with the page count, so a new document can be opened.
        if (mPDFoutStream != null) {
            try {
                mPDFoutStream.flush();
                mPDFoutStream.close();
            } catch (IOException e) {
                result=false;
            }
            mPDFoutStream = null;
            nObjPageCnt= 0;
        }

        // Clearing the name lets the next brImgPdfOpen pass its one-document check.
        if(mfPdfFileName != null){
            mfPdfFileName = null;
        }

        return result;
    }



    /**
     * Copies the record into the slot at the current page count, advances the count and returns
     * that slot. Because the slot is indexed by the count, pages are limited to MAX_PAGE.
     */
    private ObjFile_Info getNewPageInfo(ObjFile_Info NewObjFile) {
        Preconditions.checkNotNull(mcOFileInfo,"mcOFileInfo=null. before brImgPdfOpen please");
        mcOFileInfo[nObjPageCnt].nFileFormat=NewObjFile.nFileFormat;
        mcOFileInfo[nObjPageCnt].lImgPixelX=NewObjFile.lImgPixelX;
        mcOFileInfo[nObjPageCnt].lImgPixelY=NewObjFile.lImgPixelY;
        mcOFileInfo[nObjPageCnt].lResoX=NewObjFile.lResoX;
        mcOFileInfo[nObjPageCnt].lResoY=NewObjFile.lResoY;
        mcOFileInfo[nObjPageCnt].lImgSize=NewObjFile.lImgSize;
        mcOFileInfo[nObjPageCnt].lObjSize=NewObjFile.lObjSize;
        mcOFileInfo[nObjPageCnt].lContentObjSize=NewObjFile.lContentObjSize;
        mcOFileInfo[nObjPageCnt].lPageObjectObjSize=NewObjFile.lPageObjectObjSize;
        nObjPageCnt++;

        return mcOFileInfo[nObjPageCnt-1];
    }

    /**
     * Returns null for indexes at or past the stored page count; writeReferObject only asks for
     * indexes below it.
     */
    private ObjFile_Info getPageInfo(int nCntPage) {
        if (nCntPage >= getAllPage()) return null;
        return Preconditions.checkNotNull(mcOFileInfo,"mcOFileInfo=null. before brImgPdfOpen please")[nCntPage];
    }

    /**
     * Page count stored so far. While a page is being written, it is the zero-based index n used
     * for that page's numbers.
     */
    public int getAllPage() {
        return nObjPageCnt;
    }

    /**
     * Per-page record: pixel size, resolution, image byte length, and the three sampled offsets
     * later written to the cross-reference table.
     */
    private static class ObjFile_Info {
        /**
         * The only format value; brImgPdfFileWrite sets it for every page.
         */
        private static final int BRIMG_JPEG = 0;
        int nFileFormat=BRIMG_JPEG;
        long lImgPixelX=0, lImgPixelY=0, lResoX=0, lResoY=0, lImgSize=0, lObjSize=0, lContentObjSize=0, lPageObjectObjSize=0;
    }
}
