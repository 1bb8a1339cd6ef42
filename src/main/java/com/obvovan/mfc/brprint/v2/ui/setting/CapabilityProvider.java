/*
 * Contract for a source of the ordered setting type ids that a configuration supports.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import java.util.List;

public interface CapabilityProvider {
	List<Integer> getCapabilities();
}
