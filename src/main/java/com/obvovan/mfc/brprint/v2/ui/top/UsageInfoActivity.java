package com.obvovan.mfc.brprint.v2.ui.top;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.generic.MaskedActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;

/**
 * Shows how the app uses the information it sends (the usage terms); the text is in the layout.
 */
@AndroidLayout(R.layout.usage_info_activity)
public class UsageInfoActivity extends MaskedActivity {
}
