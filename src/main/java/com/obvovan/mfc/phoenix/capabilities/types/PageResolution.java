/*
 * Maps resolution keywords, both named levels and dpi values, to constants and turns a capability
 * feature's options into name/alternate pairs. Each option is resolved twice through PsfOption,
 * once by its name and once by its bdi alternate, with UNKNOWN as the default for both. The pair,
 * together with the option's constraint, becomes a SerioNameAltItem.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import com.obvovan.mfc.phoenix.capabilities.SerioNameAltItem;
import com.obvovan.mfc.phoenix.capabilities.model.PsfFeature;
import com.obvovan.mfc.phoenix.capabilities.model.PsfOption;

import collectionutil.EnumLookup;

import java.util.ArrayList;
import java.util.List;

public enum PageResolution {
    UNKNOWN(""),
    Automatic("bdi:Automatic"),
    High("bdi:High"),
    Normal("bdi:Normal"),
    Low("bdi:Low"),
    Dpi100("bdi:100"),
    Dpi150("bdi:150"),
    Dpi200("bdi:200"),
    Dpi200x100("bdi:200x100"),
    Dpi300("bdi:300"),
    Dpi400("bdi:400"),
    Dpi600("bdi:600");

    private final String nameValue;
    PageResolution(String nameValue) {
        this.nameValue = nameValue;
    }

    /**
     * Returns an empty list for a null feature or a null option list. An option is skipped when
     * its name resolves to UNKNOWN, or when skipBdi is set and a known alternate differs from the
     * name. With name High and alternate Dpi300, skipBdi true drops the option, while false keeps
     * both values. An UNKNOWN alternate never causes a skip.
     */
    public static List<SerioNameAltItem<PageResolution>> _createSerioNameAltItemList(PsfFeature psfFeature, boolean skipBdi) {
        final List<SerioNameAltItem<PageResolution>> serioNameAltItemList = new ArrayList<>();
        if (psfFeature != null) {
            List<PsfOption> psfOptionList = psfFeature.getPsfOptionList();
            if (psfOptionList != null) {
                PageResolution[] values = PageResolution.values();
                for (PsfOption psfOption : psfOptionList) {
                    PageResolution serioName = psfOption.getNameEnum(values, PageResolution.UNKNOWN);
                    PageResolution serioAlt = (PageResolution) psfOption.getBdiAlternateEnum(values, PageResolution.UNKNOWN);
                    if (serioName == UNKNOWN ||
                       (skipBdi && serioAlt!=UNKNOWN && serioName!=serioAlt)) {
                        continue;
                    }
                    SerioNameAltItem<PageResolution> serioNameAltItem = new SerioNameAltItem<>(serioName, serioAlt, psfOption.getConstrained());
                    serioNameAltItemList.add(serioNameAltItem);
                }
            }
        }
        return serioNameAltItemList;
    }

    public static PageResolution nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public PageResolution[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }


}
