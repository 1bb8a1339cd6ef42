/*
 * Pairs each layout name with a CopyLayout and a CopyLayoutOrientation, so a layout such as
 * Nup_2in1 appears twice, once per orientation. Lookups go by name string or by layout and
 * orientation, scanning constants in declaration order.
 */
package com.obvovan.sdk.remotecopy.enumerate;

import lombok.NonNull;

public enum CopyLayoutEx {
    UnKnown("UnKnown", CopyLayout.UnKnown, CopyLayoutOrientation.UnKnown),

    Normal("Normal", CopyLayout.Normal),
    Nup_2in1("2in1", CopyLayout.Nup_2in1),
    Nup_2in1_L("2in1_L", CopyLayout.Nup_2in1, CopyLayoutOrientation.Landscape),
    Nup_2in1ID("2in1ID", CopyLayout.Nup_2in1ID),
    Nup_2in1ID_LR("2in1ID-LR",CopyLayout.Nup_2in1ID_LR),

    Nup_4in1("4in1",CopyLayout.Nup_4in1),
    Nup_4in1_L("4in1_L",CopyLayout.Nup_4in1, CopyLayoutOrientation.Landscape),

    Nup_9in1("9in1",CopyLayout.Nup_9in1),
    Nup_16in1("16in1",CopyLayout.Nup_16in1),
    Nup_25in1("25in1",CopyLayout.Nup_25in1),

    Nup_1to2x1("1to2x1",CopyLayout.Nup_1to2x1),
    Poster1to2x1("poster1to2x1",CopyLayout.Poster1to2x1),
    Poster1to2x2("poster1to2x2",CopyLayout.Poster1to2x2),
    Poster1to3x3("poster1to3x3",CopyLayout.Poster1to3x3);
    ;

    public String name;
    public CopyLayout layout;
    public CopyLayoutOrientation orientation;

    /**
     * Two-argument constants default to Portrait, so Nup_4in1 is the Portrait twin of Nup_4in1_L.
     */
    CopyLayoutEx(String name, CopyLayout layout){
        this.name = name;
        this.layout = layout;
        this.orientation = CopyLayoutOrientation.Portrait;
    }

    CopyLayoutEx(String name, CopyLayout layout, CopyLayoutOrientation orientation){
        this.name = name;
        this.layout = layout;
        this.orientation = orientation;
    }

    @NonNull
    public static CopyLayoutEx fromLayoutAndOrientation(CopyLayout layout, CopyLayoutOrientation orientation) {
        // The first match in declaration order wins. (Nup_2in1, Landscape) returns Nup_2in1_L and
        // (Nup_2in1, Portrait) returns Nup_2in1, while (Nup_9in1, Landscape) matches nothing and
        // falls through.
        for(CopyLayoutEx value : values()){
            if(value.layout.equals(layout) && value.orientation.equals(orientation)){
                return value;
            }
        }

        CopyLayoutEx unknown = UnKnown;
        unknown.layout = layout;
        unknown.orientation = orientation;
        return unknown;
    }

    @NonNull
    public static CopyLayoutEx fromName(String name){
        // Matching is exact and case-sensitive on the name field, not the constant name.
        // "2in1ID-LR" gives Nup_2in1ID_LR, while "Nup_2in1ID_LR" gives UnKnown.
        for(CopyLayoutEx value : values()){
            if(value.name.equals(name)){
                return value;
            }
        }
        // The shared UnKnown constant is returned as it is, so later lookups still compare its own
        // name.
        return UnKnown;
    }
}
