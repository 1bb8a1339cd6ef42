package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import app.firmwareupdate.MibChecker;

import javax.annotation.Nonnull;

import lombok.Generated;

public class PrinterPingTask extends DialogAsyncTask<Void, Boolean> {

    @Nonnull
    private Context context;
    @Nonnull
    private FragmentManager fragmentManager;
    private int retries = 1;
    private int timeoutMs = 1000;

    @Nonnull
    private String ipAddress;

    public PrinterPingTask(@Nonnull Context context, @Nonnull FragmentManager fragmentManager, @Nonnull String ipAddress) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.ipAddress = ipAddress;
        super.setProgressDialog(DialogFactory.createProgressDialog(context));
        super.setDialogTag("fmtag.ping.by.mib.task.base");
        super.setFragmentManager2(fragmentManager);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ret = false;
        String oid = "1.3.6.1.4.1.1240.2.3.4.1.1.0";
        try {
            MibChecker mibChecker = new MibChecker(this.ipAddress, oid);
            mibChecker.setTimeoutMs(this.timeoutMs);
            mibChecker.setRetryCount(this.retries);
            mibChecker.open();
            mibChecker.readStrings();
            mibChecker.close();
            String res = mibChecker.getResults().get(0);
            ret = true;
            return true;
        } catch (Exception e) {
            return Boolean.valueOf(ret);
        }
    }

    @Generated
    public void setRetries(int retries) {
        this.retries = retries;
    }
}
