/*
 * Maps the psk: orientation keywords to Landscape and Portrait and builds the orientations that a
 * capability feature offers; each option name goes through nameValueOf, and any result equal to
 * the UNKNOWN default is skipped.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import com.obvovan.mfc.phoenix.capabilities.model.PsfFeature;
import com.obvovan.mfc.phoenix.capabilities.model.PsfOption;

import collectionutil.EnumLookup;

import java.util.ArrayList;
import java.util.List;

public enum PageOrientation {
    UNKNOWN(""),
    Landscape("psk:Landscape"),
    Portrait("psk:Portrait");
    private final String nameValue;

    PageOrientation(String nameValue) {
        this.nameValue = nameValue;
    }

    /**
     * A null feature or a null option list yields an empty, modifiable ArrayList rather than null;
     * otherwise the list keeps the option order, and a repeated option adds its constant twice.
     */
    public static List<PageOrientation> createList(PsfFeature psfFeature) {
        final List<PageOrientation> pageOrientationList = new ArrayList<>( );
        if (psfFeature!=null) {
            List<PsfOption> psfOptionList = psfFeature.getPsfOptionList();
            if (psfOptionList!=null) {
                for (PsfOption psfOption : psfOptionList) {
                    PageOrientation pageOrientation = nameValueOf(psfOption.getNameString());
                    if (pageOrientation != UNKNOWN) {
                        pageOrientationList.add(pageOrientation);
                    }
                }
            }
        }
        return pageOrientationList;
    }

    /**
     * Package-private; createList is the public way in.
     */
    static PageOrientation nameValueOf(String s) {
         return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public PageOrientation[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }

}
