/*
 * Loads the OpenCV and nativeprint libraries when the class loads and keeps one process-wide list
 * of 2-in-1 preview file paths, which the instance setter appends to and the static getter
 * returns.
 */
package com.obvovan.sdk.libnative.print.image;

import java.util.ArrayList;
import java.util.List;

public class Native2in1PrintPreviewUtil {
    private static List<String> m2in1PathList;

    static {
        System.loadLibrary("opencv_java");
        System.loadLibrary("nativeprint");
        m2in1PathList = new ArrayList<String >();
    }

    public static List<String >get2in1PreviewFilePath(){
        return m2in1PathList;
    }
    /**
     * This is an instance method but writes to the static list, so every instance shares one list
     * that keeps growing.
     */
    public void set2in1PreviewFilePath(String filePath){
        m2in1PathList.add(filePath);
    }

    public static native int create2in1Image(String [][] filePath, String fileName, float[][] posistion, int forcePageNo, int rightPageCount, int layout);
}
