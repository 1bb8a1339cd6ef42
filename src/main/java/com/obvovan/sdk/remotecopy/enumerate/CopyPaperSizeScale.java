/*
 * Lists paper-size scales, each carrying a name, a source and target CopyPaperSize, and a ratio.
 * Lombok @Getter supplies the accessors, and fromName maps a name string back to a constant.
 */
package com.obvovan.sdk.remotecopy.enumerate;

import lombok.Getter;
import lombok.NonNull;

@Getter
public enum CopyPaperSizeScale{
    /**
     * Size-conversion entries carry ratio -1 with real from and to sizes, while Nup_100 and Nup_83
     * carry their ratio with both sizes UnKnown, so the two kinds differ by whether ratio is at
     * least zero.
     */
    UnKnown("UnKnown", CopyPaperSize.UnKnown, CopyPaperSize.UnKnown,-1),
    Nup_198_4times6_to_A4("198_4times6_to_A4", CopyPaperSize._4times6, CopyPaperSize._A4,-1),

    Nup_186_4times6_to_letter("186_4times6_to_Letter",CopyPaperSize._4times6, CopyPaperSize._letter,-1),
    Nup_141_A5_to_A4("141_A5_to_A4", CopyPaperSize._A5,CopyPaperSize._A4 ,-1),


    Nup_100("100", CopyPaperSize.UnKnown, CopyPaperSize.UnKnown,100),

    Nup_97_letter_to_A4("97_Letter_to_A4",CopyPaperSize._letter, CopyPaperSize._A4,-1),
    Nup_93_A4_to_letter("93_A4_to_Letter",CopyPaperSize._A4, CopyPaperSize._letter,-1),

    Nup_83("83", CopyPaperSize.UnKnown, CopyPaperSize.UnKnown,83),


    Nup_69_A4_to_A5("69_A4_to_A5",CopyPaperSize._A4, CopyPaperSize._A5,-1),
    Nup_47_A4_to_4times6("47_A4_to_4times6",CopyPaperSize._A4, CopyPaperSize._4times6,-1),
    Nup_46_letter_to_4times6("46_Letter_to_4times6",CopyPaperSize._letter, CopyPaperSize._4times6,-1)
    ;


    private String name;

    private CopyPaperSize from;
    private CopyPaperSize to;
    private int ratio;

    CopyPaperSizeScale(String name, CopyPaperSize from, CopyPaperSize to, int ratio){
        this.name = name;
        this.from = from;
        this.to = to;
        this.ratio = ratio;
    }

    @NonNull
    public static CopyPaperSizeScale fromName(String name) {
        // Compares each name exactly and case-sensitively, so "97_Letter_to_A4" matches but
        // "97_letter_to_A4" does not.
        for(CopyPaperSizeScale value : CopyPaperSizeScale.values()){
            if(value.getName().equals(name)){
                return value;
            }
        }

        CopyPaperSizeScale unknown = CopyPaperSizeScale.UnKnown;
        unknown.name = name;
        return unknown;
    }
}
