/*
 * Holds the density choices a device reports plus the one selected, which starts at Normal.
 * setDensities turns raw names into CopyDensity values.
 */
package com.obvovan.sdk.remotecopy.capability;

import com.obvovan.sdk.remotecopy.enumerate.CopyDensity;

import java.util.ArrayList;

import lombok.NonNull;

public class CopyDensityCapability {
    @NonNull
    public ArrayList<CopyDensity> densities;
    public CopyDensity density;

    public CopyDensityCapability(){
        densities = new ArrayList<>();
        density = CopyDensity.Normal;
    }

    /**
     * Appends to the existing list rather than replacing it, so a second call or repeated names
     * leave duplicates.
     */
    public void setDensities(@NonNull ArrayList<String> values){
        for(String value : values){
            if(value == null || value.length() == 0){
                continue;
            }

            CopyDensity item = CopyDensity.fromName(value);
            if(CopyDensity.UnKnown == item){
                continue;
            }
            this.densities.add(item);
        }
    }
}
