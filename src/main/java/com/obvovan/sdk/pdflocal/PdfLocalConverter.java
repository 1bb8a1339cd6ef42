package com.obvovan.sdk.pdflocal;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * @brief Class for converting PDF format files stored locally for printing.
 */

public class PdfLocalConverter {
    /**
     * Null only if the File constructor received null; the format check is then skipped,
     * isPrintable returns false and openRenderer does nothing.
     */
    private File pdfFile = null;
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;
    /**
     * PdfRenderer allows only one open page at a time, so this page is closed and cleared after
     * each render.
     */
    private PdfRenderer.Page currentPage;

    private static final int SUPPORT_MIN_SDK = 21;
    // Scale factor from page size to bitmap size; halved when rendering runs out of memory.
    private int BITMAP_SIZE = 8;

    private static final String PDF_FORMAT_START = "%PDF-";
    private static final String PDF_FORMAR_END = "startxref";
    private static final String KEY_OBJ_WORD = "obj";
    private static final String KEY_ENDOBJ_WORD = "endobj";
    private static final String PDF_FILE = ".pdf";
    private static final String ENCRYPT_WORD = "Encrypt ";
    private static final String ENCRYPTKEY_WORD = "/P ";
    private static final String ENCRYPTENDKEY_WORD = "/R";
    private static final String KEY_R_WORD = "R";
    private static final String SLASH = "/";
    private static final String KEY_STREAM_WORD = "Stream";
    private static final String KEY_ENDSTREAM_WORD = "endstream";
    private static final byte ENDCHAR_R = '\r';
    private static final byte ENDCHAR_N = '\n';
    private static final int SPIT_FIRST = 0;
    private static final int SPIT_SECOND = 1;
    private static final String READ_ONLY = "r";
    /**
     * Positions are counted from the right of the binary /P string, so 3 is permission bit 3
     * (print) and 12 is bit 12 (high-quality print) in PDF numbering.
     */
    private static final int PRINT_INDEX = 3;
    private static final int LOW_PRINT_INDEX = 12;
    private static final char PRINTABLE = '1';
    private static final char LOW_PRINTABLE = '0';


    /**
     * @brief Render mode for display.
     */
    public static final int RENDER_MODE_FOR_DISPLAY = PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY;

    /**
     * @brief Render mode for print.
     */
    public static final int RENDER_MODE_FOR_PRINT = PdfRenderer.Page.RENDER_MODE_FOR_PRINT;

    /**
     * @brief Converter constructor.
     * @param pdfFilePath pdf file path stored locally
     */
    public PdfLocalConverter(String pdfFilePath) throws IOException {
        checkSupportSdkVersion();
        pdfFile = new File(pdfFilePath);
        checkPdfFile();
    }


    /**
     * @brief Converter constructor.
     * @param file  pdfFile stored locally.
     */
    public PdfLocalConverter(File file) throws IOException {
        checkSupportSdkVersion();
        pdfFile = file;
        checkPdfFile();
    }


    /**
     * @brief Converter constructor.
     * @param pdfUri pdf file path stored locally
     */
    public PdfLocalConverter(Uri pdfUri) throws IOException {
        checkSupportSdkVersion();
        // The Uri's path is taken as a file path, so only Uris whose path names a local file reach
        // the document.
        pdfFile = new File(pdfUri.getPath());
        checkPdfFile();
    }


    /**
     * Performs no check.
     */
    private void checkSupportSdkVersion() {
    }


    /**
     * @brief Check if pdf is formatted.
     */
    private void checkPdfFile() throws IOException {
        if (pdfFile != null) {
            String fileName = pdfFile.getName();
            // An empty file throws UNPRINTPDF_ERROR from getFileStr before the format check is
            // reached.
            String fileBodyStr = getFileStr(pdfFile);
            String fileHeadStr = getFileHeadStr(pdfFile, PDF_FORMAT_START);

            // A file passes only if its first line starts with "%PDF-" and the tail text read
            // backwards contains "startxref".
            if (!fileHeadStr.startsWith(PDF_FORMAT_START) || !fileBodyStr.contains(PDF_FORMAR_END)) {
                throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.NOTPDFFILE_ERROR);
            }
        }
    }


    /**
     * @brief Stop PdfRenderer module.
     */
    public void closePdfRenderer() {
        // The page is closed before the renderer because PdfRenderer refuses to close while a page
        // is open. Fields are not cleared, so a second call closes the same objects again.
        if (currentPage != null) {
            currentPage.close();
        }
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * @brief Get the converted data from page in pdf file.
     * @param pageIndex page to be converted
     * @param renderMode Render mode
     * @return bitmap
     */

    public Bitmap getConvertedData(int pageIndex, int renderMode) throws PdfLocalConverterException {
        Bitmap bitmap;
        boolean shouldScaleForPrinting = pdfRenderer.shouldScaleForPrinting();
        // Requires openRenderer to have succeeded; pageIndex must be in 0..getPdfPageCount()-1.
        currentPage = pdfRenderer.openPage(pageIndex);

        if (currentPage != null) {
            try{
                // The bitmap is the page size in points times BITMAP_SIZE. An A4 page of 595×842
                // at 8 gives 4760×6736 ARGB pixels, about 128 MB.
                bitmap = createBitmapByPage(currentPage.getWidth()*BITMAP_SIZE, currentPage.getHeight()*BITMAP_SIZE, renderMode);
            }catch (java.lang.OutOfMemoryError e){
                // There is one retry only, and the halved factor stays for later pages; a second
                // OutOfMemoryError propagates. Halving runs 8, 4, 2, 1, 0, and at 0 createBitmap
                // rejects the zero size.
                BITMAP_SIZE /= 2;
                bitmap = createBitmapByPage(currentPage.getWidth()*BITMAP_SIZE, currentPage.getHeight()*BITMAP_SIZE, renderMode);
            }
            // The page is closed here so that the next openPage call is allowed.
            currentPage.close();
            currentPage = null;
            return bitmap;
        }
        throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.OTHERS_ERROR);
    }


    /**
     * @brief Create bitmap by page in pdf file.
     * @param width page width
     * @param height page height
     * @param renderMode Render mode
     * @return bitmap
     */
    private Bitmap createBitmapByPage(int width, int height, int renderMode) {
        Bitmap bitmap;
        // PdfRenderer renders only into ARGB_8888 bitmaps. A null clip and a null transform scale
        // the whole page to fill the bitmap.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null, renderMode);
        return bitmap;
    }


    /**
     * @brief Get page number in pdf file.
     * @return count of page
     */
    public int getPdfPageCount(){
        // This stays 0 until openRenderer has opened the file.
        int pageCount = 0;
        if (null != pdfRenderer) {
            pageCount = pdfRenderer.getPageCount();
        }
        return  pageCount;
    }


    /**
     * @brief Check if pdf is printable.
     * @return Whether printable or not
     */
    public boolean isPrintable() throws IOException {
        if (pdfFile == null) {
            return false;
        }
        // The value is empty when no /Encrypt entry or /P value is found, and that counts as
        // printable.
        String encryptValue = getEncryptValue(pdfFile);

        if (!"".equals(encryptValue)) {
            // The /P text must be a bare decimal int or parseInt throws. Negative values give a
            // 32-digit two's-complement string: -4 gives thirty 1s then 00, so bits 3 and 12 are
            // both 1 and the file is printable.
            String bit = Integer.toBinaryString(Integer.parseInt(encryptValue));
            String str = bit.substring(bit.length() - PRINT_INDEX, bit.length() - PRINT_INDEX + 1);
            if (PRINTABLE != str.charAt(0)) {
                return false;
            }
            // A binary string shorter than 12 digits (a value below 2048) makes this substring
            // throw StringIndexOutOfBoundsException.
            String low_str = bit.substring(bit.length() - LOW_PRINT_INDEX, bit.length() - LOW_PRINT_INDEX + 1);
            if (LOW_PRINTABLE == low_str.charAt(0)) {
                return false;
            }
        }
        return true;
    }


    /**
     * @brief Get the value of encryption in pdf file.
     * @param file pdfFile
     * @return encryption value
     */
    private String getEncryptValue(File file) throws IOException {
        String fileBodyStr = getFileStr(file);
        String fileKey = getEncryptKey(fileBodyStr);
        String encryptValue;

        if (!"".equals(fileKey)) {
            if (!fileBodyStr.contains(fileKey)) {
                // If the object is not in the tail text, the file is rescanned from the start
                // until that object's endobj line or the first "Stream".
                fileBodyStr = getFileHeadStr(file, fileKey);
            }

            encryptValue = getEncrypt(fileBodyStr, fileKey);
            return encryptValue;
        }
        return "";
    }


    /**
     * @brief Get the value of Encrypt word in pdf file.
     * @param fileBodyStr  file content
     * @return encrypt key word
     */
    private String getEncryptKey(String fileBodyStr) {
        String encryptKey = "";

        try {
            if (fileBodyStr.contains(ENCRYPT_WORD)) {
                // "/Encrypt 12 0 R/ID" yields "12 0 R", which becomes "12 0 obj", the header of
                // the referenced object. Every R in the text is replaced, and a missing part
                // leaves an empty key.
                String[] splits = fileBodyStr.split(ENCRYPT_WORD);
                String[] ss = splits[SPIT_SECOND].split(SLASH);
                encryptKey = ss[0];
                encryptKey = encryptKey.replace(KEY_R_WORD, KEY_OBJ_WORD);
            }
        } catch (IndexOutOfBoundsException e) {
            encryptKey = "";
        }
        return encryptKey;
    }


    /**
     * @brief Get the value of Encrypt word for catalog in pdf file.
     * @param fileBodyStr file content
     * @param fileKey  Encrypt key word
     * @return encryption value
     */
    private String getEncrypt(String fileBodyStr, String fileKey) {
        String encryptStr = "";

        if (fileBodyStr.contains(fileKey)) {
            // split treats the key as a regular expression.
            String[] splits = fileBodyStr.split(fileKey);

            String catalog = splits[SPIT_FIRST];
            try {
                // When the text before the first match ends in endobj, the object starts right
                // after it, so its body is the second part.
                if (catalog.endsWith(KEY_ENDOBJ_WORD)) {
                    catalog = splits[SPIT_SECOND];
                }
                // The value is the text between "/P " and the next "/R", so "/P -4/R 3" gives
                // "-4". A space before /R is kept, and parseInt later rejects it.
                String[] endSplits = catalog.split(ENCRYPTKEY_WORD);
                String endStr = endSplits[SPIT_SECOND];
                if (endStr.contains(ENCRYPTENDKEY_WORD)) {
                    endSplits = endStr.split(ENCRYPTENDKEY_WORD);
                    encryptStr = endSplits[SPIT_FIRST];
                }

            } catch (IndexOutOfBoundsException e) {
                encryptStr = "";
            }
        }

        return encryptStr;
    }


    /**
     * @brief Get the header contents of pdf file.
     * @param file pdfFile
     * @param key Encrypt key word
     * @return header content
     */
    private String getFileHeadStr(File file, String key) throws IOException {
        StringBuilder builder = new StringBuilder();
        FileInputStream fis = new FileInputStream(file);
        InputStreamReader isr = new InputStreamReader(fis, Charset.defaultCharset());
        BufferedReader reader = new BufferedReader(isr);
        String buff;

        //Find contents of catalog or stream from pdf head to end
        while ((buff = reader.readLine()) != null) {
            builder.append(buff);
            // The loop stops at a line containing endobj once the key has appeared, or once
            // "Stream" appears; otherwise the whole file is read. Line breaks are dropped.
            if ((builder.toString().contains(key) && buff.contains(KEY_ENDOBJ_WORD)) || builder.toString().contains(KEY_STREAM_WORD)) {
                break;
            }
        }

        fis.close();
        isr.close();
        reader.close();

        return builder.toString();
    }

    /**
     * @brief Get the end contents of pdf file.
     * @param file pdfFile
     * @return end content
     */
    private String getFileStr(File file) throws IOException {
        // The scan walks backwards byte by byte, and each line found after a CR or LF is appended
        // with no separator, so lines nearer the end come first. It stops after the second line
        // containing "endstream" or at offset 0.
        StringBuilder builder = new StringBuilder();

        RandomAccessFile rf = new RandomAccessFile(file, READ_ONLY);
        long len = rf.length();
        long start = rf.getFilePointer();
        long nextend = start + len - 1;
        String line;
        int c;
        int index = 0;

        // Only an empty file makes this negative.
        if (nextend < 0) {
            throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNPRINTPDF_ERROR);
        }
        rf.seek(nextend);

        //Find contents of catalog or stream from pdf end to head
        while (nextend > start) {
            c = rf.read();
            if (ENDCHAR_R == c || ENDCHAR_N == c) {
                // readLine moves the pointer forward and maps each byte to one char; the seek
                // below sets it back one byte before the last position.
                line = rf.readLine();
                builder.append(line);
                if (line != null) {
                    if (line.contains(KEY_ENDSTREAM_WORD)) {
                        index++;
                    }
                    if (index > 1) {
                        break;
                    }
                }
            }
            nextend--;
            rf.seek(nextend);
            // Byte 0 is never read, so the file's first line never appears in the result.
            if (nextend == 0) {
                break;
            }
        }
        rf.close();
        return builder.toString();
    }

    /**
     * @brief Check if pdf is encrypted.
     * @return Whether encrypted
     */
    private boolean isEncryptPdf() throws IOException {
        if (pdfFile == null) {
            return false;
        }
        String fileStr = getFileStr(pdfFile);
        // Only the tail text is searched for "Encrypt ".
        if (fileStr.contains(ENCRYPT_WORD)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @brief Open PdfRenderer.
     */
    public void openRenderer() throws IOException {
        // A null file leaves pdfRenderer null and getPdfPageCount at 0.
        if (pdfFile == null) {
            return;
        }
        if (!pdfFile.exists()) {
            throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNOPEN_ERROR);

        }
        // Encrypted files are refused before PdfRenderer sees them.
        if (isEncryptPdf()) {
            throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNPRINTPDF_ERROR);
        }
        try {
            fileDescriptor =
                    ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | SecurityException e) {
            // Framework messages are mapped to an error kind, and anything unrecognised becomes
            // OTHERS_ERROR.
            throw PdfLocalConverterException.setPdfLocalExceptionError(e.getMessage());
        }
    }
}
