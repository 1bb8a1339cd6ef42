/*
 * Receives the outcome of one supply check together with the site it was run for.
 */
package com.obvovan.mfc.brprint.v2.supply;

public interface CheckerCallback {
    public void onCheckResult(String site, SupplyUtil.CheckerResult result);
}
