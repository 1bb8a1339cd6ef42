/*
 * Builds a PDF file with one JPEG image per page by writing raw PDF syntax to a FileOutputStream.
 * A caller first opens the output with open, then calls addImage once per image, then calls
 * finish, which writes the page tree, catalog, cross-reference table and trailer and closes the
 * file. Each page takes three objects numbered from the page count k at the time it is written:
 * the image XObject is 3k+3, its content stream is 3k+4 and the page is 3k+5. Objects 1 and 2 are
 * the catalog and the page tree. Each object's byte offset is read from the file length just
 * before the object is written and stored, so the xref table can list the offsets at the end.
 */
package pdf;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import validation.Checks;

/**
 * One instance handles one output file at a time: open sets pdfFile and mPDFoutStream and finish
 * clears them, and the write helpers expect both to be set.
 */
public class PdfWriter {

    /**
     * Header for PDF version 1.3; every line the writer emits ends with CR LF (0x0D 0x0A).
     */
    private final static byte pdfHeader[] = {
        '%', 'P', 'D', 'F', '-', '1', '.', '3', 0x0D, 0x0A
    };
    /**
     * Written after an object number from writeDecimal, giving for example "3 0 obj" with
     * generation 0.
     */
    private final static byte objStart[] = {
        ' ', '0', ' ', 'o', 'b', 'j', 0x0D, 0x0A
    };
    private final static byte dictStart[] = {
        '<', '<', 0x0D, 0x0A
    };
    /**
     * The arrays from here to dictEnd make up the image XObject dictionary written by
     * writeImageDictionary; the JPEG bytes go in unchanged under DCTDecode, declared as 8-bit
     * DeviceRGB.
     */
    private final static byte xObjectType[] = {
        ' ', ' ', '/', 'T', 'y', 'p', 'e', ' ', '/', 'X', 'O', 'b', 'j', 'e',
        'c', 't', 0x0D, 0x0A,
    };
    private final static byte imageSubtype[] = {
        ' ', ' ', '/', 'S', 'u', 'b', 't', 'y', 'p', 'e', ' ', '/', 'I', 'm',
        'a', 'g', 'e', 0x0D, 0x0A,
    };
    private final static byte dctFilter[] = {
        ' ', ' ', '/', 'F', 'i', 'l', 't', 'e', 'r', ' ', '/', 'D', 'C', 'T',
        'D', 'e', 'c', 'o', 'd', 'e', 0x0D, 0x0A,
    };
    /**
     * Width, Height and Length end in a space with no line break, because writeDecimal writes the
     * value and newLine then closes the line.
     */
    private final static byte widthKey[] = {
        ' ', ' ', '/', 'W', 'i', 'd', 't', 'h', ' ',
    };
    private final static byte heightKey[] = {
        ' ', ' ', '/', 'H', 'e', 'i', 'g', 'h', 't', ' ',
    };
    private final static byte lengthKey[] = {
        ' ', ' ', '/', 'L', 'e', 'n', 'g', 't', 'h', ' ',
    };
    private final static byte bitsKey[] = {
        ' ', ' ', '/', 'B', 'i', 't', 's', 'P', 'e', 'r', 'C', 'o', 'm', 'p',
        'o', 'n', 'e', 'n', 't', ' ', '8', 0x0D, 0x0A
    };
    private final static byte colorSpaceKey[] = {
        ' ', ' ', '/', 'C', 'o', 'l', 'o', 'r', 'S', 'p', 'a', 'c', 'e', ' ',
        '/', 'D', 'e', 'v', 'i', 'c', 'e', 'R', 'G', 'B', 0x0D, 0x0A,
    };
    private final static byte dictEnd[] = {
        '>', '>', 0x0D, 0x0A
    };
    private final static byte streamStart[] = {
        's', 't', 'r', 'e', 'a', 'm', 0x0D, 0x0A
    };
    private final static byte newLine[] = {
        0x0D, 0x0A
    };
    private final static byte streamEnd[] = {
        'e', 'n', 'd', 's', 't', 'r', 'e', 'a', 'm', 0x0D, 0x0A
    };
    private final static byte objEnd[] = {
        'e', 'n', 'd', 'o', 'b', 'j', 0x0D, 0x0A
    };
    /**
     * The alias fields point at the same arrays as their sources, not at copies.
     */
    private final static byte objStartRef[] = PdfWriter.objStart;
    /**
     * Opens the content-stream dictionary in writePageContent; the length digits follow, then
     * dictEndTabbed.
     */
    private final static byte lengthDictStart[] = {
        0x09, '<', '<', '/', 'L', 'e', 'n', 'g', 't', 'h', ' '
    };
    private final static byte dictEndTabbed[] = {
        '>', '>', 0x0D, 0x0A
    };
    private final static byte tabStream[] = {
        0x09, 's', 't', 'r', 'e', 'a', 'm', 0x0D, 0x0A
    };
    /**
     * tabQ through tabQEnd are the pieces of the content stream that writePageContent assembles:
     * save the graphics state, scale with cm, draw /Im<n>, restore.
     */
    private final static byte tabQ[] = {
        0x09, 'q', 0x0D, 0x0A
    };
    private final static byte tabByte[] = {
        0x09,
    };
    /**
     * Fills the two zero slots of the cm matrix that follow each size value.
     */
    private final static byte zeroTriple[] = {
        '0', ' ', '0'
    };
    private final static byte cmOperator[] = {
        'c', 'm', 0x0D, 0x0A
    };
    private final static byte tabIm[] = {
        0x09, '/', 'I', 'm'
    };
    private final static byte spaceDo[] = {
        ' ', 'D', 'o', 0x0D, 0x0A
    };
    private final static byte tabQEnd[] = {
        0x09, 'Q', 0x0D, 0x0A
    };
    private final static byte tabEndStream[] = {
        0x09, 'e', 'n', 'd', 's', 't', 'r', 'e', 'a', 'm', 0x0D, 0x0A
    };
    private final static byte objEndRef[] = PdfWriter.objEnd;
    private final static byte objStartAlias[] = PdfWriter.objStartRef;
    private final static byte tabDictStart[] = {
        0x09, '<', '<', 0x0D, 0x0A
    };
    private final static byte dictEndAlt[] = {
        '>', '>', 0x0D, 0x0A
    };
    /**
     * The arrays from here to endObjCopy build each page object in writePageDictionary; /Parent
     * always points at object 2, the page tree.
     */
    private final static byte tabTypePage[] = {
        0x09, '/', 'T', 'y', 'p', 'e', ' ', '/', 'P', 'a', 'g', 'e', 0x0D, 0x0A
    };
    private final static byte tabParent[] = {
        0x09, '/', 'P', 'a', 'r', 'e', 'n', 't', ' ', '2', ' ', '0', ' ', 'R', 0x0D, 0x0A
    };
    private final static byte tabResources[] = {
        0x09, '/', 'R', 'e', 's', 'o', 'u', 'r', 'c', 'e', 's', 0x0D, 0x0A
    };
    private final static byte tabTabDictStart[] = {
        0x09, 0x09, '<', '<', 0x0D, 0x0A
    };
    /**
     * Ends right after /Im so the page number, a space and the image object number can be added,
     * followed by spaceRefDictEnd.
     */
    private final static byte tabTabXObject[] = {
        0x09, 0x09, '/', 'X', 'O', 'b', 'j', 'e', 'c', 't', ' ', '<', '<', '/', 'I', 'm',
    };
    private final static byte spaceRefDictEnd[] = {
        ' ', '0', ' ', 'R', '>', '>', 0x0D, 0x0A
    };
    private final static byte tabTabProcSet[] = {
        0x09, 0x09, '/', 'P', 'r', 'o', 'c', 'S', 'e', 't', ' ', '[', '/', 'P', 'D', 'F',
        ' ', '/', 'I', 'm', 'a', 'g', 'e', 'C', ']', 0x0D, 0x0A
    };
    private final static byte tabTabDictEnd[] = {
        0x09, 0x09, '>', '>', 0x0D, 0x0A
    };
    /**
     * Opens the MediaBox with its lower-left corner at 0 0; the width and height in points are
     * added after it.
     */
    private final static byte tabMediaBox[] = {
        0x09, '/', 'M', 'e', 'd', 'i', 'a', 'B', 'o', 'x', ' ', '[', '0', ' ', '0', ' '
    };
    private final static byte closeBracketLine[] = {
        ']', 0x0D, 0x0A
    };
    private final static byte tabContents[] = {
        0x09, '/', 'C', 'o', 'n', 't', 'e', 'n', 't', 's', ' ', '['
    };
    private final static byte spaceRefClose[] = {
        ' ', '0', ' ', 'R', ']', 0x0D, 0x0A
    };
    private final static byte tabByteAlt[] = {
        0x09,
    };
    private final static byte endObjCopy[] = PdfWriter.objEndRef;
    /**
     * Page tree, always object 2; writePageTree fills its Kids array with one reference per page.
     */
    private final static byte pagesObject[] = {
        '2', ' ', '0', ' ', 'o', 'b', 'j', 0x0D, 0x0A, 0x09, '<', '<', 0x0D, 0x0A, 0x09,
        '/', 'T', 'y', 'p', 'e', ' ', '/', 'P', 'a', 'g', 'e', 's', 0x0D, 0x0A, 0x09, '/',
        'K', 'i', 'd', 's', '[', 0x0D, 0x0A
    };
    private final static byte tabTab[] = {
        0x09, 0x09
    };
    private final static byte refNewline[] = {
        ' ', '0', ' ', 'R', 0x0D, 0x0A
    };
    /**
     * Closes Kids and starts /Count, whose value is the page count.
     */
    private final static byte kidsClose[] = {
        0x09, ']', 0x0D, 0x0A, 0x09, '/', 'C', 'o', 'u', 'n', 't', ' '
    };
    private final static byte pagesObjectEnd[] = {
        0x0D, 0x0A, 0x09, '>', '>', 0x0D, 0x0A, 'e', 'n', 'd', 'o', 'b', 'j', 0x0D, 0x0A
    };
    /**
     * Catalog, always object 1, pointing at page tree object 2; the trailer names it as /Root.
     */
    private final static byte catalogObject[] = {
        '1', ' ', '0', ' ', 'o', 'b', 'j', 0x0D, 0x0A, ' ', ' ', '<', '<', 0x0D, 0x0A,
        ' ', ' ', ' ', ' ', '/', 'T', 'y', 'p', 'e', ' ', '/', 'C', 'a', 't', 'a', 'l', 'o', 'g',
        0x0D, 0x0A, ' ', ' ', ' ', ' ', '/', 'P', 'a', 'g', 'e', 's', ' ', '2', ' ', '0', ' ', 'R',
        0x0D, 0x0A, ' ', ' ', '>', '>', 0x0D, 0x0A, 'e', 'n', 'd', 'o', 'b', 'j', 0x0D, 0x0A
    };
    /**
     * Starts the xref table with a single subsection beginning at object 0; the entry count
     * follows.
     */
    private final static byte xrefKeyword[] = {
        'x', 'r', 'e', 'f', 0x0D, 0x0A, '0', ' '
    };
    /**
     * Entry for object 0, the head of the free list with generation 65535.
     */
    private final static byte xrefEntryZero[] = {
        0x0D, 0x0A, '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', ' ', '6', '5', '5',
        '3', '5', ' ', 'f', 0x0D, 0x0A
    };
    /**
     * Completes each in-use entry after its ten-digit offset; with CR LF each entry is 20 bytes,
     * the fixed xref entry size.
     */
    private final static byte xrefEntryLine[] = {
        ' ', '0', '0', '0', '0', '0', ' ', 'n', 0x0D, 0x0A
    };
    /**
     * /Size is followed by the object count, then startxrefTrailer names object 1 as /Root and
     * opens startxref.
     */
    private final static byte trailerStart[] = {
        't', 'r', 'a', 'i', 'l', 'e', 'r', 0x0D, 0x0A, '<', '<', 0x0D, 0x0A, ' ', ' ', ' ',
        ' ', '/', 'S', 'i', 'z', 'e', ' '
    };
    private final static byte startxrefTrailer[] = {
        0x0D, 0x0A, ' ', ' ', ' ', ' ', '/', 'R', 'o', 'o', 't', ' ', '1', ' ', '0', ' ', 'R', 0x0D, 0x0A, '>',
        '>', 0x0D, 0x0A, 's', 't', 'a', 'r', 't', 'x', 'r', 'e', 'f', 0x0D, 0x0A
    };
    private final static byte eofMarker[] = {
        0x0D, 0x0A, '%', '%', 'E', 'O', 'F', 0x0D, 0x0A
    };

    /**
     * Every recorded offset comes from this file's length(). That works only because
     * FileOutputStream sends each write to the file without a Java-side buffer; wrapping the
     * stream in a buffer would shift the offsets.
     */
    private File pdfFile;
    /**
     * Offsets of the page tree, catalog and xref table, recorded during finish for xref entries 1
     * and 2 and for the startxref value.
     */
    private long pagesOffset = 0, catalogOffset = 0, xrefOffset = 0;
    /**
     * Fixed table of 256 slots that open creates and appendPageInfo fills in order, so a 257th
     * page would index past the array and throw ArrayIndexOutOfBoundsException.
     */
    private PdfWriter.PageInfo mcOFileInfo[] = null;
    /**
     * Pages appended so far; also the k from which the page being written numbers its objects.
     */
    int mfPdfPageCount = 0;
    private FileOutputStream mPDFoutStream = null;
    /**
     * Input over the current JPEG, open only during a single addImage call.
     */
    private FileInputStream mPDFinpStream = null;

    /**
     * Copies the fields into the next preallocated slot and then advances the page count. It must
     * run after all three write steps of a page, since each of them numbers its objects from the
     * count before this increment.
     */
    private PdfWriter.PageInfo appendPageInfo(PdfWriter.PageInfo oPageInfo2) {
        // Throws NullPointerException if open has not yet created the table.
        PageInfo[] pageInfo = Checks.checkNotNull(mcOFileInfo, "mcOFileInfo=null. before brImgPdfOpen please");

        int index = mfPdfPageCount;
        mcOFileInfo[index].rotation = oPageInfo2.rotation;
        mcOFileInfo[index].widthPixels = oPageInfo2.widthPixels;
        mcOFileInfo[index].heightPixels = oPageInfo2.heightPixels;
        mcOFileInfo[index].horizontalDpi = oPageInfo2.horizontalDpi;
        mcOFileInfo[index].verticalDpi = oPageInfo2.verticalDpi;
        mcOFileInfo[index].dataLength = oPageInfo2.dataLength;
        mcOFileInfo[index].imageOffset = oPageInfo2.imageOffset;
        mcOFileInfo[index].contentOffset = oPageInfo2.contentOffset;
        mcOFileInfo[index].pageOffset = oPageInfo2.pageOffset;
        mfPdfPageCount = index + 1;
        return pageInfo[index];
    }

    /**
     * Returns null for an index at or past the page count instead of an empty preallocated slot; a
     * negative index reaches the array and throws.
     */
    private PdfWriter.PageInfo getPageInfo(int ipc) {
        int n = getPageCount();
        if (ipc >= n) {
            return null;
        }

        PageInfo[] pageInfo = Checks.checkNotNull(mcOFileInfo, "mcOFileInfo=null. before brImgPdfOpen please");
        return pageInfo[ipc];
    }

    /**
     * Records the offset for xref entry 1 before writing. finish calls this after writePageTree,
     * so in the file the catalog comes after the page tree even though its object number is lower.
     */
    private boolean writeCatalog() {
        catalogOffset = Checks.checkNotNull(pdfFile, "mfPdfFileName=null").length();

        try {
            Checks.checkNotNull(mPDFoutStream, "mPDFoutStream=null");
            mPDFoutStream.write(catalogObject);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Builds the page's content stream in a 1024-byte buffer, then writes it as object 3k+4 with
     * its /Length. The stream scales the unit image square to the page size in points with cm and
     * draws /Im(k+1) between q and Q. With two pages already written, k is 2, so this writes
     * object 10 drawing /Im3.
     */
    private boolean writePageContent(PdfWriter.PageInfo pOurInfo, int iDeg) {
        byte buffer[] = new byte[1024];

        // Offset for this page's content entry in the xref table.
        pOurInfo.contentOffset = Checks.requireNonNull(pdfFile).length();

        long objectNumber = getPageCount() * 3 + 4;

        // Page size in hundredths of a point (72 points per inch)
        int widthTicks = (int) (pOurInfo.widthPixels * 100L / pOurInfo.horizontalDpi * 72L);
        // Integer division runs before the multiply by 72, so part of an inch is truncated first.
        // For example, 2480 pixels at 300 dpi gives 248000/300 = 826, and 826 times 72 is 59472
        // hundredths, written as 594.72.
        int heightTicks = (int) (pOurInfo.heightPixels * 100L / pOurInfo.verticalDpi * 72L);

        int index;
        // Writes tab, q, CR LF, and then the tab that starts the cm line.
        for (index = 0; index < 4; ++index) {
            buffer[index] = tabQ[index];
        }
        buffer[index] = tabByte[0];
        index++;

        String widthStr = String.valueOf(widthTicks / 100);
        int jw;
        for (jw = 0; jw < widthStr.length(); jw++) {
            buffer[index + jw] = (byte) widthStr.charAt(jw);
        }
        index = index + jw;

        buffer[index] = '.';
        index++;

        String widthFrac = String.valueOf(widthTicks % 100);

        // A fraction below 10 gets a leading zero, so 59405 is written as 594.05 and not 594.5.
        if (widthFrac.length() >= 2) {
            for (jw = 0; jw < widthFrac.length(); jw++) {
                buffer[index + jw] = (byte) widthFrac.charAt(jw);
            }
            index = index + jw;
        } else {
            buffer[index] = '0';
            index++;
            for (jw = 0; jw < widthFrac.length(); jw++) {
                buffer[index + jw] = (byte) widthFrac.charAt(jw);
            }
            index = index + jw;
        }

        buffer[index] = ' ';
        index++;

        // The two zeros after the width are the b and c matrix entries, giving w 0 0 h 0 0 with no
        // rotation.
        for (jw = 0; jw < 3; jw++) {
            buffer[index + jw] = zeroTriple[jw];
        }
        index = index + jw;

        buffer[index] = ' ';
        index++;

        String heightStr = String.valueOf(heightTicks / 100);
        int jh;
        for (jh = 0; jh < heightStr.length(); jh++) {
            buffer[index + jh] = (byte) heightStr.charAt(jh);
        }
        index = index + jh;

        buffer[index] = '.';
        index++;

        String heightFrac = String.valueOf(heightTicks % 100);

        if (heightFrac.length() >= 2) {
            for (jh = 0; jh < heightFrac.length(); jh++) {
                buffer[index + jh] = (byte) heightFrac.charAt(jh);
            }
            index = index + jh;
        } else {
            buffer[index] = '0';
            index++;
            for (jh = 0; jh < heightFrac.length(); jh++) {
                buffer[index + jh] = (byte) heightFrac.charAt(jh);
            }
            index = index + jh;
        }

        buffer[index] = ' ';
        index++;

        // The last two matrix entries are the translation, so the image sits at the page origin.
        for (jh = 0; jh < 3; jh++) {
            buffer[index + jh] = zeroTriple[jh];
        }
        index = index + jh;

        buffer[index] = ' ';
        index++;

        // cmOperator carries no leading tab; the tab before each line comes from the next array.
        for (int i = 0; i < 4; i++) {
            buffer[index + i] = cmOperator[i];
        }
        index = index + 4;

        for (int i = 0; i < 4; i++) {
            buffer[index + i] = tabIm[i];
        }
        index = index + 4;

        // The resource name uses k+1, which matches the /Im<k+1> key that writePageDictionary puts
        // in the page's XObject dictionary.
        String pageStr = String.valueOf(getPageCount() + 1);

        int i;
        for (i = 0; i < pageStr.length(); i++) {
            buffer[index + i] = (byte) pageStr.charAt(i);
        }
        index = index + i;

        for (i = 0; i < 5; i++) {
            buffer[index + i] = spaceDo[i];
        }
        index = index + i;

        for (i = 0; i < 4; i++) {
            buffer[index + i] = tabQEnd[i];
        }
        // The declared stream length leaves out the trailing line break
        index = index + (i - 2);

        // dataLen adds back the CR LF so the copied bytes end with it, while /Length counts only
        // index bytes. For a first A4 page at 300 dpi (594.72 by 841.68 points), index is 43 and
        // 45 bytes are copied.
        int dataLen = index + 2;

        byte contentData[] = new byte[dataLen];
        System.arraycopy(buffer, 0, contentData, 0, dataLen);

        try {
            writeDecimal(mPDFoutStream, (int) objectNumber);
            mPDFoutStream.write(objStartRef);
            mPDFoutStream.write(lengthDictStart);
            writeDecimal(mPDFoutStream, index);
            mPDFoutStream.write(dictEndTabbed);
            mPDFoutStream.write(tabStream);
            mPDFoutStream.write(contentData);
            mPDFoutStream.write(tabEndStream);
            mPDFoutStream.write(objEndRef);
            // write(int) emits one byte of value zero after endobj; the next object's offset is
            // read from the file length, so it still points past this byte.
            mPDFoutStream.write(0);
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Copies the open JPEG to the output in chunks of 256 KiB until end of file, then returns
     * whether the total equals dataLen. It reads to end of file whatever dataLen is, so it copies
     * everything the input holds.
     */
    private boolean copyImageData(long dataLen, boolean bDelete, int iDeg) throws IOException {
        byte buffer[] = new byte[256 << 10];

        Checks.requireNonNull(mPDFinpStream);
        Checks.requireNonNull(mPDFoutStream);

        long totalRead = 0;

        for (; ; ) {
            long n = mPDFinpStream.read(buffer);
            // read returns -1 at end of file; a zero count is also treated as the end.
            if (n <= 0) {
                break;
            }

            // A full read is written as it is; a shorter read is copied into an array of the exact
            // size, so no leftover bytes from an earlier read get written.
            if (n == (256 << 10)) {
                mPDFoutStream.write(buffer);
            } else {
                int nn = (int) n;
                byte buf[] = new byte[nn];
                System.arraycopy(buffer, 0, buf, 0, nn);
                mPDFoutStream.write(buf);
            }

            totalRead = totalRead + n;
        }

        return (totalRead == dataLen);
    }

    /**
     * Records the image object's offset for the xref table before any of its bytes are written.
     */
    private boolean writeImageHeader(PdfWriter.PageInfo oPageInfo2, int iDeg) {
        oPageInfo2.imageOffset = Checks.checkNotNull(pdfFile, "mfPdfFileName=null").length();
        return writeImageDictionary(oPageInfo2, iDeg);
    }

    /**
     * Writes object 3k+3: the image dictionary, the JPEG file bytes as its stream, then endstream.
     * /Length is the file size measured in addImage.
     */
    private boolean writeImageDictionary(PdfWriter.PageInfo oPageInfo2, int iDeg) {
        long length = oPageInfo2.dataLength;
        int nObj = getPageCount() * 3 + 3;
        try {
            Checks.checkNotNull(mPDFoutStream, "mPDFoutStream=null");

            writeDecimal(mPDFoutStream, nObj);
            mPDFoutStream.write(objStart);
            mPDFoutStream.write(dictStart);
            mPDFoutStream.write(xObjectType);
            mPDFoutStream.write(imageSubtype);
            mPDFoutStream.write(dctFilter);
            mPDFoutStream.write(widthKey);
            writeDecimal(mPDFoutStream, (int) oPageInfo2.widthPixels);
            mPDFoutStream.write(newLine);
            mPDFoutStream.write(heightKey);
            writeDecimal(mPDFoutStream, (int) oPageInfo2.heightPixels);
            mPDFoutStream.write(newLine);
            mPDFoutStream.write(lengthKey);
            writeDecimal(mPDFoutStream, (int) oPageInfo2.dataLength);
            mPDFoutStream.write(newLine);
            mPDFoutStream.write(bitsKey);
            mPDFoutStream.write(colorSpaceKey);
            mPDFoutStream.write(dictEnd);
            mPDFoutStream.write(streamStart);

            copyImageData(length, true, iDeg);
            // This CR LF separates the last data byte from endstream and is not counted in
            // /Length.
            mPDFoutStream.write(newLine);

            mPDFoutStream.write(streamEnd);
            mPDFoutStream.write(objEnd);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Writes nothing and reports success when the stream is null; open calls it only after
     * creating the stream.
     */
    private boolean writeFileHeader() {
        if (mPDFoutStream != null) {
            try {
                mPDFoutStream.write(pdfHeader);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes page object 3k+5 with an XObject resource /Im(k+1) for object 3k+3, Contents for
     * object 3k+4, and a MediaBox. The MediaBox width and height in points are computed the same
     * way as the cm scaling in writePageContent, so the image fills the page.
     */
    private boolean writePageDictionary(PdfWriter.PageInfo oPageInfo2) {
        oPageInfo2.pageOffset = Checks.checkNotNull(pdfFile, "mfPdfFileName=null").length();
        int widthTicks = (int) (oPageInfo2.widthPixels * 100L / oPageInfo2.horizontalDpi * 72L);
        int heightTicks = (int) (oPageInfo2.heightPixels * 100L / oPageInfo2.verticalDpi * 72L);

        try {
            Checks.checkNotNull(mPDFoutStream, "mPDFoutStream=null");

            int nObj = getPageCount() * 3 + 5;
            writeDecimal(mPDFoutStream, nObj);
            mPDFoutStream.write(objStartAlias);
            mPDFoutStream.write(tabDictStart);
            mPDFoutStream.write(tabTypePage);
            mPDFoutStream.write(tabParent);
            mPDFoutStream.write(tabResources);
            mPDFoutStream.write(tabTabDictStart);
            mPDFoutStream.write(tabTabXObject);
            // For k = 0 this produces "/Im1 3 0 R>>" once spaceRefDictEnd follows.
            writeDecimal(mPDFoutStream, getPageCount() + 1);
            mPDFoutStream.write(' ');
            writeDecimal(mPDFoutStream, getPageCount() * 3 + 3);
            mPDFoutStream.write(spaceRefDictEnd);
            mPDFoutStream.write(tabTabProcSet);
            mPDFoutStream.write(tabTabDictEnd);
            mPDFoutStream.write(tabMediaBox);
            writeDecimal(mPDFoutStream, widthTicks / 100);
            mPDFoutStream.write('.');
            String frac = String.valueOf(widthTicks % 100);
            // nibble holds the two fraction digits. A value mod 100 has at most two digits when
            // the tick count is not negative, so 59472 gives 72 and 59405 gives 05.
            byte nibble[] = new byte[2];
            if (frac.length() >= 2) {
                for (int jj = 0; jj < frac.length() && jj < 2; jj++) {
                    nibble[jj] = (byte) frac.charAt(jj);
                }
            } else {
                nibble[0] = '0';
                nibble[1] = (byte) frac.charAt(0);
            }

            mPDFoutStream.write(nibble);
            mPDFoutStream.write(' ');
            writeDecimal(mPDFoutStream, heightTicks / 100);
            mPDFoutStream.write('.');
            String frac2 = String.valueOf(heightTicks % 100);
            if (frac2.length() >= 2) {
                for (int jj = 0; jj < frac2.length() && jj < 2; jj++) {
                    nibble[jj] = (byte) frac2.charAt(jj);
                }
            } else {
                nibble[0] = '0';
                nibble[1] = (byte) frac2.charAt(0);
            }

            mPDFoutStream.write(nibble);
            mPDFoutStream.write(closeBracketLine);
            mPDFoutStream.write(tabContents);
            // Refers to this page's content stream, object 3k+4.
            writeDecimal(mPDFoutStream, getPageCount() * 3 + 4);
            mPDFoutStream.write(spaceRefClose);
            mPDFoutStream.write(tabByteAlt);
            mPDFoutStream.write(dictEndAlt);
            mPDFoutStream.write(endObjCopy);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Writes object 2 and lists each page object ipc*3+5 in Kids, in the order the images were
     * added, with /Count set to the page count. With two pages, Kids holds 5 0 R and 8 0 R.
     */
    private boolean writePageTree() {
        int ipc;

        try {
            pagesOffset = Checks.checkNotNull(pdfFile, "mfPdfFileName=null").length();

            Checks.checkNotNull(mPDFoutStream, "mPDFoutStream= null");
            mPDFoutStream.write(pagesObject);

            for (ipc = 0; ipc < getPageCount(); ipc++) {
                mPDFoutStream.write(tabTab);
                writeDecimal(mPDFoutStream, ipc * 3 + 5);
                mPDFoutStream.write(refNewline);
            }

            mPDFoutStream.write(kidsClose);
            writeDecimal(mPDFoutStream, getPageCount());
            mPDFoutStream.write(pagesObjectEnd);
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Lists objects in number order: 0 (free), 1 the catalog, 2 the page tree, then the image,
     * content and page offsets of each page, matching the 3k+3, 3k+4, 3k+5 numbering. The count is
     * 3n+3, so two pages give 9 entries, objects 0 to 8.
     */
    private boolean writeXrefTable() {
        byte digit[] = new byte[10];
        int xrefCount;
        String offsetStr;

        // Read before the xref keyword is written, so this is the value that startxref reports.
        xrefOffset = Checks.checkNotNull(pdfFile, "mfPdfFileName=null").length();

        xrefCount = getPageCount() * 3 + 3;

        try {
            Checks.checkNotNull(mPDFoutStream, "mPDFoutStream=null");

            mPDFoutStream.write(xrefKeyword);
            writeDecimal(mPDFoutStream, xrefCount);
            mPDFoutStream.write(xrefEntryZero);
            offsetStr = String.valueOf(catalogOffset);

            // Offsets are zero-padded to ten digits
            if (offsetStr.length() < 10) {
                for (int ii = 0; ii < 10; ii++) {
                    if (ii >= 10 - offsetStr.length()) {
                        // Right-aligns the digits: for an offset of 1234 the length is 4, so
                        // positions 0 to 5 get '0' and positions 6 to 9 get 1, 2, 3, 4.
                        digit[ii] = (byte) offsetStr.charAt(ii - 10 + offsetStr.length());
                    } else {
                        String zeroStr = String.valueOf(0);
                        digit[ii] = (byte) zeroStr.charAt(0);
                    }
                }
            }
            mPDFoutStream.write(digit);
            mPDFoutStream.write(xrefEntryLine);

            offsetStr = String.valueOf(pagesOffset);

            if (offsetStr.length() < 10) {
                for (int ii = 0; ii < 10; ii++) {
                    if (ii >= 10 - offsetStr.length()) {
                        digit[ii] = (byte) offsetStr.charAt(ii - 10 + offsetStr.length());
                    } else {
                        String zeroStr = String.valueOf(0);
                        digit[ii] = (byte) zeroStr.charAt(0);
                    }
                }
            }
            mPDFoutStream.write(digit);
            mPDFoutStream.write(xrefEntryLine);

            // ipc stays below the page count, so getPageInfo returns a slot here, not null.
            for (int ipc = 0; ipc < getPageCount(); ipc++) {
                PdfWriter.PageInfo oPageInfo = getPageInfo(ipc);

                for (int type = 0; type < 3; type++) {
                    if (type == 0) {
                        offsetStr = String.valueOf(oPageInfo.imageOffset);
                    } else if (type == 1) {
                        offsetStr = String.valueOf(oPageInfo.contentOffset);
                    } else if (type == 2) {
                        offsetStr = String.valueOf(oPageInfo.pageOffset);
                    }

                    if (offsetStr.length() < 10) {
                        for (int ii = 0; ii < 10; ii++) {
                            if (ii >= 10 - offsetStr.length()) {
                                digit[ii] = (byte) offsetStr.charAt(ii - 10 + offsetStr.length());
                            } else {
                                String zeroStr = String.valueOf(0);
                                digit[ii] = (byte) zeroStr.charAt(0);
                            }
                        }
                    }
                    mPDFoutStream.write(digit);
                    mPDFoutStream.write(xrefEntryLine);
                }
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Writes /Size 3n+3, /Root 1 0 R, the offset that writeXrefTable saved after startxref, and
     * the end-of-file marker, so it must run after writeXrefTable.
     */
    private boolean writeTrailer() {
        int xrefCount;

        try {
            Checks.checkNotNull(mPDFoutStream, "mPDFoutStream=null");

            mPDFoutStream.write(trailerStart);
            xrefCount = getPageCount() * 3 + 3;
            writeDecimal(mPDFoutStream, xrefCount);
            mPDFoutStream.write(startxrefTrailer);
            writeDecimal(mPDFoutStream, (int) xrefOffset);
            mPDFoutStream.write(eofMarker);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    // Writes num as ASCII digits and returns the number of digits written
    static int writeDecimal(FileOutputStream fs, int num) throws IOException {
        String digits = String.valueOf(num);
        for (int i = 0; i < digits.length(); i++) {
            fs.write((byte) digits.charAt(i));
        }
        return digits.length();
    }

    /**
     * Writes the page tree, catalog, xref and trailer in that order and stops at the first failed
     * step, because each later step uses offsets recorded by the earlier ones. It returns false if
     * any step failed or no file was open. Clearing pdfFile lets open be called again.
     */
    public boolean finish() {
        boolean success = true;

        if ((mPDFoutStream == null)
                || !writePageTree()
                || !writeCatalog()
                || !writeXrefTable()
                || !writeTrailer()) {
            success = false;
        }

        // Closing and resetting the page count happen whether or not the writes succeeded, so the
        // file handle is always released.
        if (mPDFoutStream != null) {
            try {
                mPDFoutStream.close();
            } catch (IOException err) {
                success = false;
            }
            mPDFoutStream = null;
            mfPdfPageCount = 0;
        }

        if (pdfFile != null) {
            pdfFile = null;
        }
        return success;
    }

    /**
     * Adds one JPEG as a new page at dpi on both axes. Only paths containing "jpq" are handled;
     * any other path returns false and nothing is written. The size comes from a bounds-only
     * decode, /Length comes from the file size, and the file bytes are copied into the PDF
     * unchanged.
     */
    public boolean addImage(String srcPath, int dpi) {
        boolean success = true;
        File iFileInfo;
        int rotateDeg = 0;
        PdfWriter.PageInfo oPageInfo = new PageInfo();

        iFileInfo = new File(srcPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating the bitmap pixels.
        options.inJustDecodeBounds = true;

        if (srcPath.contains("jpq")) {
            if (mPDFoutStream != null) {
                // If the file cannot be opened, nothing is written and false is returned.
                if (mPDFinpStream == null) {
                    try {
                        mPDFinpStream = new FileInputStream(srcPath);
                    } catch (FileNotFoundException err) {
                        return false;
                    }
                    if (mPDFinpStream != null) {
                        BitmapFactory.decodeFile(srcPath, options);
                        oPageInfo.heightPixels = options.outHeight;
                        oPageInfo.widthPixels = options.outWidth;
                        // The same dpi is used for both axes; a dpi of 0 makes the page-size
                        // division in writePageContent throw ArithmeticException.
                        oPageInfo.verticalDpi = oPageInfo.horizontalDpi = dpi;
                        oPageInfo.rotation = 0;
                        oPageInfo.dataLength = iFileInfo.length();
                    }
                }
            }

            // The image, content and page objects are written in that order, and each takes its
            // number from the page count before appendPageInfo raises it. The page object is
            // skipped if either earlier step failed.
            if (writeImageHeader(oPageInfo, rotateDeg)
                    && writePageContent(oPageInfo, rotateDeg)) {
                writePageDictionary(oPageInfo);
            }
            // The page is recorded and counted whether or not the writes succeeded. appendPageInfo
            // returns a preallocated slot, so success here depends only on closing the input.
            if (appendPageInfo(oPageInfo) == null) {
                success = false;
            }

            // The input is closed and cleared so the next addImage opens its own file.
            if (mPDFinpStream != null) {
                try {
                    mPDFinpStream.close();
                } catch (IOException err) {
                    success = false;
                }
                mPDFinpStream = null;
            }
            return success;
        }
        return false;
    }

    /**
     * Starts a new PDF at pdfPath: creates or truncates the file, sets up 256 empty page slots and
     * writes the header. Returns false for a null or empty path, or while a file is still open,
     * that is, until finish clears pdfFile.
     */
    public boolean open(String pdfPath) {
        mfPdfPageCount = 0;
        if (pdfPath == null) {
            return false;
        }
        if (pdfPath.length() == 0) {
            return false;
        }
        if (pdfFile != null) {
            return false;
        }

        pdfFile = new File(pdfPath);

        mcOFileInfo = new PageInfo[256];
        for (int i = 0; i < 256; i++) {
            mcOFileInfo[i] = new PageInfo();
        }

        try {
            if (mPDFoutStream == null) {
                // A failure to create the file throws FileNotFoundException, which the IOException
                // catch below turns into false.
                mPDFoutStream = new FileOutputStream(pdfFile);
            } else {
                return false;
            }

            if (!writeFileHeader()) {
                mPDFoutStream.close();
                mPDFoutStream = null;
                return false;
            }
        } catch (IOException err) {
            return false;
        }

        return true;
    }

    public int getPageCount() {
        return mfPdfPageCount;
    }

    /**
     * Per-page record of image size, dpi, JPEG byte count and the offsets of the page's three
     * objects, which writeXrefTable reads back.
     */
    private static class PageInfo {

        int rotation = 0;
        long widthPixels = 0, heightPixels = 0, horizontalDpi = 0, verticalDpi = 0, dataLength = 0;
        /**
         * Offsets count bytes from the start of the file and are read from File.length() just
         * before each object is written.
         */
        long imageOffset = 0, contentOffset = 0, pageOffset = 0;
    }
}
