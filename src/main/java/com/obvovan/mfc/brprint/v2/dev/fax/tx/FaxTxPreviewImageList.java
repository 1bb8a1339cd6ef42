/*
 * Keeps the fax send preview pages as an observable list and answers questions about them: how
 * many are checked, which are checked, whether a real image was added, and which files back the
 * checked pages. Sublists hold the same item objects, not copies, so setOutputMode or temp file
 * deletion on either list acts on the shared items. indexOf also accepts a UUID and matches it
 * against each item's image UUID.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvovan.mfc.edittor.util.ObservableArrayList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class FaxTxPreviewImageList extends ObservableArrayList<FaxTxSendPreviewItem>{
    private static final long serialVersionUID = 1L;

    public FaxTxPreviewImageList() {
        super();
    }
    public FaxTxPreviewImageList(Collection<? extends FaxTxSendPreviewItem> list) {
        super(list);
    }

    /** Uri -> File 変換する。変換できない場合はnullを返す */
    private File uriToFile(Uri in, Context context) {
        String scheme = in.getScheme();
        String path = null;

        //スキームをチェック  file://か、content://なら、ファイル変換可能
        if ("file".equals(scheme)) {
            //filescheme は uri.getPathで対応可能
            path = in.getPath();
        } else if ("content".equals(scheme)) {
            //contentschemeなら、id列とファイルパスの対応Tableを中から引っ張る
            String[] columns = {MediaStore.MediaColumns.DATA};
            ContentResolver cr = context.getContentResolver();
            // For a content URI the path comes from the MediaStore DATA column of the first row;
            // no cursor, no row or any other scheme leaves path null and the method returns null.
            Cursor c = cr.query(in, columns, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
                c.close();
            }
        }
        if (path == null) {
            return null;
        } else {
            return new File(path);
        }
    }

    /**
     * 選択中のリスト数を取得します
     * @return xxx 選択中リスト数<br>
     *   デフォルト画像があった場合は、-1 を返す。
     */
    public int countCheckedItem(){
        int count = 0;
        for( FaxTxSendPreviewItem item: this){
            if((item.isChecked()) && (item.isDefaultImage() == false) ){
                ++count;
            } else if(item.isDefaultImage()){
                // A default image ends the scan at once with -1, even if checked items were
                // already counted.
                return -1;
            }
        }
        return count;
    }

    /**
     * 一時ファイルをすべて削除します
     */
    public void deleteAllTempBitmapFile(){
        for( FaxTxSendPreviewItem item: this){
            item.deletePrintableBitmapFile();
        }
    }
    /**
     * チェックされたリストを取得します
     * @return xxx チェックされたリスト
     */
	public FaxTxPreviewImageList getCheckedSubList() {
		return subListIsChecked(true);
	}

    /** ファイル配列を取得します */
    public File[] getFileArray(Context context){
        ArrayList<File> list = new ArrayList<File>();
        for( FaxTxSendPreviewItem item: this) {
            if (item != null && item.isChecked()) {
                Uri uri = item.getPrintableBitmapUri();
                if (uri != null) {
                    // Only checked items with a printable bitmap URI contribute, in list order.
                    list.add( uriToFile(uri,context) );
                }
            }
        }
        return list.toArray(new File[0]);
    }

	/*
    *リストのオーバーライドメソッド
    *対象の要素を返すのではなく、UUIDでの一致を行う
	 */
	@Override
	public int indexOf(Object o) {
		if (o instanceof UUID){
			for (FaxTxSendPreviewItem item: super.subList(0, super.size())){
				if (item != null && item.getImageUuid().equals(o)){
					// Returns the position of the first item whose image UUID equals the given
					// one.
					return super.indexOf(item);
				}
			}
			return 0;
		}
		return super.indexOf(o);
	}

	/**
	 * プレビュー画像が追加されたか否かを判断します
	 * @return xxx プレビュー画像が追加された場合は、true
	 */
	public boolean isAddedImage() {
		boolean result = false;
		// A single item counts as added only if it is not the default image; two or more always
		// count, and an empty list never does.
		if(this.size() == 1) {
			result = !this.get(0).isDefaultImage();
		}else if(this.size() >= 1){
			result = true;
		}
		return result;
	}

	/**
	 * 出力モードを設定します
	 * @param outputMode 出力モード
	 */
	public void setOutputMode(FaxTxSendPreviewItem.OutputMode outputMode){
    	for(FaxTxSendPreviewItem item: this){
    		item.setOutputMode(outputMode);
    	}
    }

    /**
     * 指定したチェック状態のリストを取得します
     * @param checked True:チェックされている項目　False:チェックされていない項目
     * @return xxx チェック指定状態のリスト
     */
	public FaxTxPreviewImageList subListIsChecked(boolean checked) {
		FaxTxPreviewImageList NewSubList = new FaxTxPreviewImageList();

		for(FaxTxSendPreviewItem item : this) {
			// Example: checked flags true, false, true give a two-item list for true and a
			// one-item list for false.
			if(item.isChecked() == checked) {
				NewSubList.add(item);
			}
		}

		return NewSubList;
	}
}
