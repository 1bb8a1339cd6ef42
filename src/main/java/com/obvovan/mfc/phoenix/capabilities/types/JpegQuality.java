/*
 * Maps JPEG quality keywords to constants and builds the list of qualities that a capability
 * feature offers by passing each option name through nameValueOf; results equal to the UNKNOWN
 * default are filtered out, and any other result, Undefined included, is kept.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import com.obvovan.mfc.phoenix.capabilities.model.PsfFeature;
import com.obvovan.mfc.phoenix.capabilities.model.PsfOption;

import collectionutil.EnumLookup;

import java.util.ArrayList;
import java.util.List;

public enum JpegQuality {
    UNKNOWN(""),
    Undefined("bdi:Unknown"),
    High("bdi:High"),
    Normal("bdi:Normal"),
    Low("bdi:Low");

    private final String nameValue;
    JpegQuality(String nameValue) {
        this.nameValue = nameValue;
    }

    /**
     * Returns an empty list when the feature or its option list is null; otherwise it keeps the
     * option order and any duplicates.
     */
    public static List<JpegQuality> createList(PsfFeature psfFeature) {
        final List<JpegQuality> jpegQualityList = new ArrayList<>( );
        if (psfFeature != null) {
            List<PsfOption> psfOptionList = psfFeature.getPsfOptionList();
            if (psfOptionList != null) {
                for (PsfOption psfOption : psfOptionList) {
                    JpegQuality jpegQuality = nameValueOf(psfOption.getNameString());
                    // Only the UNKNOWN default is dropped; Undefined and every other constant is
                    // added.
                    if (jpegQuality != UNKNOWN) {
                        jpegQualityList.add(jpegQuality);
                    }
                }
            }
        }
        return jpegQualityList;
    }

    static JpegQuality nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public JpegQuality[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }

}
