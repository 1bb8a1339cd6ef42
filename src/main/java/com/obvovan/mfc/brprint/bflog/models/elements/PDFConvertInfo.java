/*
 * Log model whose single public field, convertMode, is emitted by LoggerModelBase.toMap as
 * convertMode, prefixed by any base key.
 */
package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

public class PDFConvertInfo extends LoggerModelBase {
    @Setter
    @Getter
    @NonNull
    public String convertMode = "";
}
