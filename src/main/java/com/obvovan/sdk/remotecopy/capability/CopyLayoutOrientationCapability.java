/*
 * Turns layout orientations given as strings into CopyLayoutOrientation values and keeps a
 * selected orientation, Portrait by default. Filling the list never changes the selection.
 */
package com.obvovan.sdk.remotecopy.capability;

import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutOrientation;

import java.util.ArrayList;

import lombok.NonNull;

public class CopyLayoutOrientationCapability {
    @NonNull
    public ArrayList<CopyLayoutOrientation> layoutOrientations;
    public CopyLayoutOrientation layoutOrientation;

    public CopyLayoutOrientationCapability(){
        this.layoutOrientations = new ArrayList<>();
        this.layoutOrientation = CopyLayoutOrientation.Portrait;
    }

    /**
     * Null and empty entries are skipped before lookup, and names that resolve to UnKnown are
     * dropped, so input made only of such names leaves the list unchanged.
     */
    public void setLayoutOrientations(@NonNull ArrayList<String> values){
        for(String value : values){
            if(value == null || value.length() == 0){
                continue;
            }

            CopyLayoutOrientation item = CopyLayoutOrientation.fromName(value);
            if(CopyLayoutOrientation.UnKnown == item){
                continue;
            }

            layoutOrientations.add(item);
        }
    }
}
