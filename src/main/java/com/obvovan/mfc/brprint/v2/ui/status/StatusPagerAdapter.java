/*
 * Pager adapter over a fixed two-slot map. An ink-level fragment goes to position 0 and a
 * remaining-page fragment goes to position 1, whatever order addFragment receives them in.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

public class StatusPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public StatusPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The count equals the number of stored fragments, so positions only line up when slot 0
        // is filled; with only the remaining-page fragment added, the count is 1 and getItem(0)
        // returns null.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= fragments.size()) {
            return null;
        }

        return fragments.get(position);
    }

    public void addFragment(Fragment fragment) {
        // Fragments of other types are ignored, and adding a second fragment of the same kind
        // replaces the first in its slot.
        synchronized (StatusPagerAdapter.this) {
            if (fragment instanceof SimpleCartridgeInkLevelFragment) {
                fragments.put(0, fragment);
            }

            if (fragment instanceof SimpleCartridgeRempageFragment) {
                fragments.put(1, fragment);
            }
        }
    }
}
