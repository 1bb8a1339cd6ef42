/*
 * Holds a list of print preview items and works on them as a group. It can build a new list of
 * only the checked items that have a printable bitmap, through the createInstance factory that
 * each subclass provides. It can delete each item's files, either the printable or the source
 * bitmaps alone, or all of them. It can also turn the printable bitmap URIs into File objects for
 * printing. The removal methods return this, so calls can be chained.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.print;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * ImagePrintPreviewItemのList。
 */
public abstract class AbstractImagePrintPreviewItemList<V extends ImagePrintPreviewItem> extends ArrayList<V> {

    public AbstractImagePrintPreviewItemList() {
        super();
    }

    public AbstractImagePrintPreviewItemList(int capacity) {
        super(capacity);
    }

    public AbstractImagePrintPreviewItemList(Collection<? extends V> collection) {
        super(collection);
    }

    /**
     * 無効にする
     */
    public void setChecked(boolean checked) {
        Iterator<V> iterator = iterator();
        while (iterator.hasNext()) {
            iterator.next().setChecked(false);
        }
    }

    /**
     * サブリストを返す。
     */
    public AbstractImagePrintPreviewItemList<V> sublistChecked() {
        // The new list comes from createInstance, so it has the subclass's type. Items stay in
        // their original order, and the same item objects are shared with this list rather than
        // copied.
        AbstractImagePrintPreviewItemList<V> r = createInstance();
        for (V item : this) {
            Uri thumbnail = item.getPrintableBitmapUri();
            if (item.isChecked() && (thumbnail != null)) {
                r.add(item);
            }
        }
        return r;
    }

    /**
     * サブクラスでインスタンスを生成するためのメソッド
     */
    protected abstract AbstractImagePrintPreviewItemList<V> createInstance();

    /**
     * 各アイテムのファイルを削除する
     */
    public AbstractImagePrintPreviewItemList<V> removeFiles() {
        // Calls deleteFile on each item in list order, and the items stay in the list afterwards.
        removeFiles(this);
        return this;
    }

    /**
     * 各アイテムの印刷用ビットマップファイルを削除する
     */
    public AbstractImagePrintPreviewItemList<V> removePrintableBitmapFiles() {
        removePrintableBitmapFiles(this);
        return this;
    }

    /**
     * 各アイテムの元ビットマップファイルを削除する
     */
    public AbstractImagePrintPreviewItemList<V> removeSourceBitmapFiles() {
        removeSourceBitmapFiles(this);
        return this;
    }

    /**
     * ListからFileクラスのListを取得する
     */
    public List<File> toPrintableBitmapList() {
        return toPrintableBitmapList(this);
    }

    private void removeFiles(AbstractImagePrintPreviewItemList<V> data) {
        Iterator<V> iterator = data.iterator();
        while (iterator.hasNext()) {
            iterator.next().deleteFile();
        }
    }

    private void removePrintableBitmapFiles(AbstractImagePrintPreviewItemList<V> data) {
        Iterator<V> iterator = data.iterator();
        while (iterator.hasNext()) {
            iterator.next().deletePrintableBitmapFile();
        }
    }

    private void removeSourceBitmapFiles(AbstractImagePrintPreviewItemList<V> data) {
        Iterator<V> iterator = data.iterator();
        while (iterator.hasNext()) {
            iterator.next().deleteSourceBitmapFile();
        }
    }

    private List<File> toPrintableBitmapList(AbstractImagePrintPreviewItemList<V> data) {
        List<File> files = new ArrayList<>();
        for (V item : data) {
            Uri printableBitmapUri = item.getPrintableBitmapUri();
            // Items whose URI string is empty are left out, so the returned list can be shorter
            // than this one.
            boolean isSupportInfo = printableBitmapUri.toString().equals("");
            if (isSupportInfo) {
                continue;
            }
            files.add(new File(printableBitmapUri.getPath()));
        }
        return files;
    }
}
