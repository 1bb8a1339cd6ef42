/*
 * Decides what kind of control-panel screen a printer model has by looking its name up, ignoring
 * case, in two fixed model tables; the empty string and names found in neither table give Other.
 */
package com.obvovan.mfc.brprint.v2.ui.scan;

public class LCDBrotherDeviceChecker {

    public enum ScreenType{
        TP,
        OneLine,
        Other
    };

    private static final String tpModels[] = {"MFC-L3770CDW","MFC-9350CDW","HL-L3270CDW","HL-3190CDW",
            "HL-L2395DW","DCP-7195DW","MFC-L2750DW","MFC-L2750DWXL","MFC-L2759DW",
            "MFC-L2750DWR","MFC-L2751DW","MFC-L2752DW","MFC-L2770DW","MFC-L2771DW","MFC-7895DW"};

    private static final String oneLineModels[] = {"HL-L2385DW","HL-L2386DW","HL-2595DW"};

    public LCDBrotherDeviceChecker(){

    }

    /**
     * The touch-panel table is searched first, so a name listed in both tables would count as TP;
     * a null name throws NullPointerException at equals.
     */
    public static ScreenType screenTypeOf(String modelName){

        if (modelName.equals("")){
            return ScreenType.Other;
        }

        for (String tpName:tpModels) {
            if (tpName.equalsIgnoreCase(modelName)){
                return ScreenType.TP;
            }
        }

        for (String oneName:oneLineModels) {
            if (oneName.equalsIgnoreCase(modelName)) {
                return ScreenType.OneLine;
            }
        }

        //New Model not yet registered

        return ScreenType.Other;
    }
}
