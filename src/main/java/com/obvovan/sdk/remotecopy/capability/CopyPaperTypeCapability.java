/*
 * Turns paper type names into CopyPaperType values for the offered list and holds the selected
 * type, Plain unless a caller sets another.
 */
package com.obvovan.sdk.remotecopy.capability;

import com.obvovan.sdk.remotecopy.enumerate.CopyPaperType;

import java.util.ArrayList;

import lombok.NonNull;

public class CopyPaperTypeCapability {
    @NonNull
    public ArrayList<CopyPaperType> paperTypes;
    public CopyPaperType paperType;

    public CopyPaperTypeCapability(){
        this.paperTypes = new ArrayList<>();
        this.paperType = CopyPaperType.Plain;
    }

    /**
     * Appends rather than clears, so a second call leaves duplicates. Skipped entries are those
     * that are null, empty, or resolve to UnKnown.
     */
    public void setPaperTypes(@NonNull ArrayList<String> values){
        for(String value : values){
            if(value == null || value.length() == 0){
                continue;
            }

            CopyPaperType item = CopyPaperType.fromName(value);
            if(CopyPaperType.UnKnown == item){
                continue;
            }

            this.paperTypes.add(item);
        }
    }
}
