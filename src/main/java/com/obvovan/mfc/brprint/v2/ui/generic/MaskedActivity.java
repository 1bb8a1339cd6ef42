package com.obvovan.mfc.brprint.v2.ui.generic;

import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;

/**
 * Base of the plain information screens: an ActivityBase (layout from @AndroidLayout, the app's
 * readiness and NFC handling) with nothing added.
 */
public class MaskedActivity extends ActivityBase {
}
