/*
 * Holds the copy qualities on offer, parsed from names, and the selected quality, Normal by
 * default. The list stays empty until setQualities runs.
 */
package com.obvovan.sdk.remotecopy.capability;

import com.obvovan.sdk.remotecopy.enumerate.CopyQuality;

import java.util.ArrayList;

import lombok.NonNull;

public class CopyQualityCapability {
    @NonNull
    public ArrayList<CopyQuality> qualities;
    public CopyQuality quality;

    public CopyQualityCapability(){
        qualities = new ArrayList<>();
        quality = CopyQuality.Normal;
    }

    /**
     * Null or empty names are skipped before lookup and UnKnown lookups are dropped. The order and
     * any duplicates of the rest are kept.
     */
    public void setQualities(@NonNull ArrayList<String> values){
        for(String value : values){
            if(value == null || value.length() == 0){
                continue;
            }

            CopyQuality item = CopyQuality.fromName(value);
            if(CopyQuality.UnKnown == item){
                continue;
            }
            this.qualities.add(item);
        }
    }
}
