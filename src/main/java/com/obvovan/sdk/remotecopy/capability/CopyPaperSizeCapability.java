/*
 * Keeps the paper sizes on offer, parsed from names through CopyPaperSize.fromName, together with
 * one chosen size that defaults to _A4.
 */
package com.obvovan.sdk.remotecopy.capability;

import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSize;

import java.util.ArrayList;

import lombok.NonNull;

public class CopyPaperSizeCapability {
    @NonNull
    public ArrayList<CopyPaperSize> paperSizes;
    public CopyPaperSize paperSize;

    public CopyPaperSizeCapability(){
        this.paperSizes = new ArrayList<>();
        this.paperSize = CopyPaperSize._A4;
    }

    /**
     * Input order is kept and entries are only appended. Null, empty and UnKnown results are
     * filtered out, and an empty input leaves the list as it was.
     */
    public void setPaperSizes(@NonNull ArrayList<String> values){
        for(String value : values){
            if(value == null || value.length() == 0){
                continue;
            }

            CopyPaperSize item = CopyPaperSize.fromName(value);
            if(CopyPaperSize.UnKnown == item){
                continue;
            }

            this.paperSizes.add(item);
        }
    }
}
