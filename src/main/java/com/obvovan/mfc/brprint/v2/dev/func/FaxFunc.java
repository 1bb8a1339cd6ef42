package com.obvovan.mfc.brprint.v2.dev.func;

import static validation.Checks.requireNonNull;

import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeProvider;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeValues;

import java.util.UUID;

/**
 * The fax entry of the top screen; it holds fax send and fax receive as sub functions, is shown
 * when either of them is, and shows the badge of the first one that has a badge.
 */
@SerializeOption
public class FaxFunc extends SubFuncBase implements BadgeProvider {

    public static final UUID UUID_SELF =
            requireNonNull(UUID.fromString("b3c8e0a0-4ec2-11e4-916c-0800200c9a66"));

    public FaxFunc() {
        super.setUuid(UUID_SELF);
    }

    @Override
    public BadgeValues onGetBadge() {
        // Sub functions are asked in list order. The first badge other than NONE wins, and later
        // ones are not asked.
        for (FuncBase sub : getSubFuncList()) {
            if (sub instanceof BadgeProvider) {
                BadgeValues value = ((BadgeProvider) sub).onGetBadge();
                if (!BadgeProvider.NONE.equals(value)) {
                    return value;
                }
            }
        }
        // Reached when no sub function has a badge or the list is empty.
        return requireNonNull(BadgeProvider.NONE);
    }
}
