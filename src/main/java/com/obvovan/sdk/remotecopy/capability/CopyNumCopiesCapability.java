package com.obvovan.sdk.remotecopy.capability;

import java.util.ArrayList;
import java.util.Collections;

import lombok.NonNull;

/**
 * Holds the allowed copy count range and the chosen count, which starts at one.
 */
public class CopyNumCopiesCapability {
    @NonNull
    public CopyValueRange copiesRange;
    public int copies;

    public CopyNumCopiesCapability(){
        this.copiesRange = new CopyValueRange();
        this.copies = 1;
    }

    /**
     * Sorts the caller's list in place when it holds no null, so order does not matter: [99, 1] gives
     * min 1, max 99. Any other size falls back to 1..99.
     */
    public void setCopiesRange(@NonNull ArrayList<Integer> values){
        if(!values.contains(null)){
            Collections.sort(values);
        }
        if(values.size() == 2){
            this.copiesRange.minValue = values.get(0)!=null?values.get(0) :1;
            this.copiesRange.maxValue = values.get(1)!=null?values.get(1) :99;
        }else{
            this.copiesRange.minValue = 1;
            this.copiesRange.maxValue = 99;
        }
    }
}
