package com.obvovan.sdk.remotecopy.capability;

import java.util.ArrayList;
import java.util.Collections;

import lombok.NonNull;

/**
 * Holds the allowed ratio range and the chosen ratio, which starts at one hundred.
 */
public class CopyRatioCapability {
    @NonNull
    public CopyValueRange ratioRange;
    public int ratio;

    public CopyRatioCapability(){
        this.ratioRange = new CopyValueRange();
        this.ratio = 100;
    }

    /**
     * Sorts the caller's list in place when it holds no nulls, so [400, 25] gives min 25, max 400.
     * Any size other than two falls back to 25..400.
     */
    public void setRatioRange(@NonNull ArrayList<Integer> values){
        if(!values.contains(null)){
            Collections.sort(values);
        }
        if(values.size() == 2){
            this.ratioRange.minValue = values.get(0)!=null?values.get(0) :25;
            this.ratioRange.maxValue = values.get(1)!=null?values.get(1) :400;
        }else{
            this.ratioRange.minValue = 25;
            this.ratioRange.maxValue = 400;
        }
    }
}
