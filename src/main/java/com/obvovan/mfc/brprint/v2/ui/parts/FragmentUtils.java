/*
 * Applies a visitor to each non-null fragment that the activity's support fragment manager
 * currently lists, in list order. Null entries are skipped, a null manager or list visits nothing,
 * and child fragments of those fragments are not visited.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class FragmentUtils {
    public static void forEachFragment(FragmentActivity activity, FragmentVisitor v) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager != null) {
            List<Fragment> fragments = manager.getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f == null) {
                        continue;
                    }
                    v.visit(f);
                }
            }
        }
    }

    public interface FragmentVisitor {
        void visit(Fragment f);
    }
}
