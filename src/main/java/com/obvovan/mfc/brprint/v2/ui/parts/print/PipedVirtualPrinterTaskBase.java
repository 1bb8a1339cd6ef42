/*
 * Runs virtual printing of a list of adapters in a background task while a progress dialog counts
 * the items. It calls startPrinter, then addImage for each item in list order, then endPrinter. On
 * success the same list is returned. On any error or cancellation it returns null and keeps the
 * cause in throwable for getThrowable.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.print;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.vp.PipedVirtualPrinter;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * PipedVirtualPrinterを使用して <DEST_V>Listの要素順に仮想プリントを実行する。
 *
 * @param <DEST_V> 仮想プリントで使用するVirtualPrinterAdapterのサブクラス
 */
public class PipedVirtualPrinterTaskBase<DEST_V extends VirtualPrinterAdapter> extends ProgressDialogTaskBase<Void, List<DEST_V>> {

    private static final String TAG = PipedVirtualPrinterTaskBase.class.getSimpleName();

    /** dest itemList、DEST_Vのリスト */
    private final List<DEST_V> itemList;

    /** PipedVirtualPrinter、ここで指定された vp.addImage(dest) を使用して仮想プリントする。 */
    private final PipedVirtualPrinter vp;

    /** 仮想プリント実行中に発生したエラーを格納する */
    private Throwable throwable = null;

    public List<DEST_V> getItemList() {
        return itemList;
    }

    /**
     * The list is kept by reference, so getItemList returns the same list that doInBackground
     * prints.
     */
    public PipedVirtualPrinterTaskBase(PipedVirtualPrinter vp, List<DEST_V> itemList) {
        this.itemList = itemList;
        this.vp = vp;
        Log.i(TAG, "ImagePrintPreviewTaskBase");
    }

    protected Throwable getThrowable() {
        return throwable;
    }

    protected void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public interface OnTaskFinishedListener {
        void onFinished(boolean result);
    }

    @Override
    protected List<DEST_V> doInBackground(Void... params) {
        // The maximum equals the item count, and the horizontal dialog is shown only when there is
        // at least one item.
        setProgressMax(itemList.size());
        if(getProgressMax() != 0) {
            showHorizontalProgressDialog();
        }

        PipedVirtualPrinter vp = this.vp;
        try {
            // endPrinter is reached only after every item has been added; a failure or
            // cancellation skips it.
            vp.startPrinter();

            int progressCounter = 0;
            for(VirtualPrinterAdapter dest : itemList) {
                // Checked before each item; turning cancellation into a VirtualPrinterException
                // routes it through the same null-returning catch as printer errors.
                if (isCancelled()) {
                    // キャンセルされたらここで抜ける
                    throw new VirtualPrinterException("isCancelled() found break.");
                }
                // A null element fails checkNotNull and lands in the general Throwable branch.
                vp.addImage(Preconditions.checkNotNull(dest));
                // Progress runs from 1 to the item count, one step per added image.
                publishProgress(++progressCounter);
            }

            vp.endPrinter();
            return itemList;
        } catch(FileNotFoundException e) {
            throwable = e; // 仮想プリントで発生したエラーをここへ格納
            return null;
        } catch(OutOfMemoryError e) {
            throwable = e; // 仮想プリントで発生したエラーをここへ格納
            return null;
        } catch(VirtualPrinterException e) {
            throwable = e; // 仮想プリントで発生したエラーをここへ格納
            return null;
        } catch(Throwable t) {
            // Only unexpected throwables are reported to the app before being stored; the three
            // expected types above are just stored.
            TheApp.failThrowable(TAG, t);
            throwable = t; // 仮想プリントで発生したエラーをここへ格納
            return null;
        }
    }

}
