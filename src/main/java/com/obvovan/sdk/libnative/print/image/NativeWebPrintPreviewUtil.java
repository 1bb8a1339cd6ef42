/*
 * Loads the OpenCV and nativeprint libraries once, declares native calls that build web-print
 * preview files, and keeps three static string lists. One list holds print file numbers, one holds
 * slice start heights and one holds preview paths. The instance setters append to these lists and
 * the static getters return those same lists. All callers share the lists, and nothing here clears
 * them.
 */
package com.obvovan.sdk.libnative.print.image;

import java.util.ArrayList;
import java.util.List;

public class NativeWebPrintPreviewUtil {
    private static List<String> printPathList;
    private static List<String> pathStartHList;
    private static List<String> mPathList;

    static {
        System.loadLibrary("opencv_java");
        System.loadLibrary("nativeprint");
        printPathList = new ArrayList<String>();
        pathStartHList = new ArrayList<String>();
        mPathList = new ArrayList<String>();
    }

    /**
     * This returns the live list rather than a copy, so a caller's changes show up for every other
     * user of the list.
     */
    public static List<String> getPrintFilePathList() {
        return printPathList;
    }

    public static List<String> getStartHeightList() {
        return pathStartHList;
    }

    public static List<String> getPreviewFilePathList() {
        return mPathList;
    }

    /**
     * Both values are stored as decimal strings, and they are appended together. As long as
     * entries are only added here, index i in both lists describes the same slice. For example,
     * (3, 1200) adds "3" and "1200" at the same index.
     */
    public void setSliceList(int fileNumber, int startHeight) {
        NativeWebPrintPreviewUtil.printPathList.add(Integer.toString(fileNumber));
        pathStartHList.add(Integer.toString(startHeight));
    }

    /**
     * Appends to the shared preview list returned by getPreviewFilePathList.
     */
    public void setPreviewFilePath(String mFilePath) {
        mPathList.add(mFilePath);
    }

    public static native void SetWebPieceLength(int index, int width, int height);

    public static native boolean SavePreviewFile(String filePath);

    public static native int nativeMakePreviewFile(final String[][] filePaths, final String fileSavePath, final int quality,
                                                   final double dpi, final float contentAreaWidth,
                                                   final int[] crops, final int direction, final float[] padding,
                                                   final float pageWidth, final float pageHeight,
                                                   final String printerModel, final String printerName,
                                                   final float minLLxInch, final float minLLyInch, final float maxURxInch, final float maxURyInch,
                                                   final int printQuality, final float density,
                                                   final int dirType,
                                                   final int[] bases, final String imageFormat, boolean isPreview);


    public static native void AddWebPreviewFilePiece(int[] wh);
}
