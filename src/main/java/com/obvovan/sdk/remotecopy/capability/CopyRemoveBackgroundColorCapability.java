/*
 * Converts the remove-background-color options given as strings into enum values and keeps the
 * chosen option, which starts as Off. setRemoveBackgroundColors only grows the list and never
 * changes the choice.
 */
package com.obvovan.sdk.remotecopy.capability;

import com.obvovan.sdk.remotecopy.enumerate.CopyRemoveBackgroundColor;

import java.util.ArrayList;

import lombok.NonNull;

public class CopyRemoveBackgroundColorCapability {
    @NonNull
    public ArrayList<CopyRemoveBackgroundColor> removeBackgroundColors;
    public CopyRemoveBackgroundColor removeBackgroundColor;

    public CopyRemoveBackgroundColorCapability(){
        removeBackgroundColors = new ArrayList<CopyRemoveBackgroundColor>();
        removeBackgroundColor = CopyRemoveBackgroundColor.Off;
    }

    /**
     * Each entry passes three filters in order: null, empty, then a fromName result of UnKnown.
     * For example, [null, "", x] adds x only when x names a known constant.
     */
    public void setRemoveBackgroundColors(@NonNull ArrayList<String> values){
        for(String value : values){
            if(value == null || value.length() == 0){
                continue;
            }

            CopyRemoveBackgroundColor item = CopyRemoveBackgroundColor.fromName(value);
            if(CopyRemoveBackgroundColor.UnKnown == item){
                continue;
            }
            removeBackgroundColors.add(item);
        }
    }
}
