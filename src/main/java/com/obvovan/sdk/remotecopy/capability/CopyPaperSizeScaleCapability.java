/*
 * Builds the list of paper-size scales on offer from their names and keeps the chosen scale,
 * Nup_100 by default, which this setter does not touch.
 */
package com.obvovan.sdk.remotecopy.capability;

import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSizeScale;

import java.util.ArrayList;

import lombok.NonNull;

public class CopyPaperSizeScaleCapability {
    @NonNull
    public ArrayList<CopyPaperSizeScale> paperSizeScales;
    public CopyPaperSizeScale paperSizeScale;

    public CopyPaperSizeScaleCapability(){
        this.paperSizeScales = new ArrayList<>();
        this.paperSizeScale = CopyPaperSizeScale.Nup_100;
    }

    public void setPaperSizeScales(@NonNull ArrayList<String> values){
        for(String value : values){
            if(value == null || value.length() == 0){
                continue;
            }

            // The identity check against the UnKnown constant drops every name fromName cannot
            // match. Null and empty names never reach the lookup.
            CopyPaperSizeScale item = CopyPaperSizeScale.fromName(value);
            if(CopyPaperSizeScale.UnKnown == item){
                continue;
            }

            this.paperSizeScales.add(item);
        }
    }
}
