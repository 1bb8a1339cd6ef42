/*
 * Holds print request parameters as lists of strings plus a capabilities string; Lombok's @Data
 * generates getters, setters, equals, hashCode and toString.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import java.util.List;

import lombok.Data;

/**
 * 印刷パラメータクラス.
 */
@Data
public class Params {
    /**
     * タイトル.
     */
    public List<String> title = null;
    /**
     * プリンターID.
     */
    public List<String> printerid = null;
    /**
     * コンテントタイプ.
     */
    public List<String> contentType = null;

    public String capabilities;
}
