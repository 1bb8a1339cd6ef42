/*
 * Maps a reported model-name string to one of three QL models, each carrying its PrinterInfo.Model
 * constant. Unmatched names map to Undefined, whose value is null.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.ptouch.sdk.PrinterInfo;

public enum QLModel {
    QL_810W(PrinterInfo.Model.QL_810W),
    QL_820NWB(PrinterInfo.Model.QL_820NWB),
    QL_1110NWB(PrinterInfo.Model.QL_1110NWB),
    Undefined(null);

    public final PrinterInfo.Model value;

    QLModel(PrinterInfo.Model model) {
        value = model;
    }

    /**
     * Matches substrings, so "QL-820NWB" anywhere in the name is enough, and the checks run in the
     * order written. Null input returns Undefined without being searched.
     */
    public static QLModel from(String modelname){
        if(modelname == null){
            return Undefined;
        }
        if(modelname.contains("QL-810W")){
            return QL_810W;
        } else if(modelname.contains("QL-820NWB")){
            return QL_820NWB;
        } else if(modelname.contains("QL-1110NWB")) {
            return QL_1110NWB;
        }
        return Undefined;
    }
}
