/*
 * Runs one supply check for a SupplyInfo. The background step fills the check URL template from
 * the info and fetches a CheckerResult. The post-execute step then passes that result, with the
 * info's site, to the callback.
 */
package com.obvovan.mfc.brprint.v2.supply;

import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;

public class CheckerTask extends AsyncTaskWithTPE<Void, Void, SupplyUtil.CheckerResult> {

    CheckerCallback callback;
    SupplyInfo info;

    public CheckerTask(SupplyInfo info, CheckerCallback callback){
        this.info = info;
        this.callback = callback;
    }

    @Override
    protected SupplyUtil.CheckerResult doInBackground(Void... params) {
        String baseUrl = "http://update.vendor.example/Genuine/Redirect/urlcheck.aspx?model=%s&country=%s&gengo=%s&site=%s";
        String address = SupplyUtil.buildCheckUrl(baseUrl, info);
        return SupplyUtil.fetchCheckerResult(address);
    }

    @Override
    protected void onPostExecute(SupplyUtil.CheckerResult checkerResult) {
        callback.onCheckResult(info.getSite(), checkerResult);
    }
}
