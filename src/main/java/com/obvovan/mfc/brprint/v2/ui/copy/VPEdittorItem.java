/*
 * Holds one pager page: a source image URI, a PaperViewParam layout and a checked flag. fromFile
 * builds it by reading the image file's bounds and auto-laying it out with the requested fit mode
 * on a default PaperViewParam.
 */
package com.obvovan.mfc.brprint.v2.ui.copy;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PaperItem;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.Serializable;

import lombok.Getter;

/**
 * <pre>
 *     ViewPagerのImageItem
 * </pre>
 */
public class VPEdittorItem implements PaperItem, Serializable {
    static final long serialVersionUID = -1;

    @Getter
    private boolean checked = true; // チェックON/OFF
    /**
     * Being transient, the URI is not serialized, and because deserialization does not run this
     * constructor, a deserialized item holds null here.
     */
    @SuppressFBWarnings(value = "SE_TRANSIENT_FIELD_NOT_RESTORED",
            justification = "no necessary to restore sourceBitmapUri")
    @Getter
    @NonNull
    private final transient Uri sourceBitmapUri; // 画像ファイルUri
    @Getter
    @NonNull
    private PaperViewParam paperViewParam; // 表示レイアウト

    /**
     * コンストラクタ
     *
     * @param sourceBitmapUri 画像ファイルUri
     * @param paperViewParam  表示レイアウト
     */
    public VPEdittorItem(
            @NonNull final Uri sourceBitmapUri,
            @NonNull final PaperViewParam paperViewParam) {
        this.sourceBitmapUri = sourceBitmapUri;
        this.paperViewParam = paperViewParam;
    }

    public static VPEdittorItem fromFile(
            @NonNull final Context context, @NonNull final File inputFile,
            @NonNull final EdittorPaperSize edittorPaperSize, @NonNull final PaperViewParam.FitInMode fitInMode) {
        @NonNull
        final Uri sourceBitmapUri = validation.Checks.requireNonNull(
                Uri.fromFile(inputFile));
        @NonNull
        final BitmapFactory.Options opt = BitmapUtils.readBounds(context, sourceBitmapUri);
        @NonNull
        final PaperViewParam paperViewParam = new PaperViewParam();
        // The layout starts from PaperViewParam defaults, so only the bounds and fitInMode shape
        // the result.
        paperViewParam.setBitmapAutoLayout(opt, fitInMode);
        return new VPEdittorItem(sourceBitmapUri, paperViewParam);
    }

    /**
     * チェックON/OFFを設定する
     *
     * @param checked true: ON / false OFF
     */
    public void setChecked(final boolean checked) {
        // Only assigns; this type is not Observable, so nobody is notified.
        this.checked = checked;
    }

    /**
     * 表示レイアウトを設定する
     *
     * @param paperViewParam 表示レイアウト
     */
    public void setPaperViewParam(@NonNull final PaperViewParam paperViewParam) {
        // Rejects null with a NullPointerException, leaving the old layout in place.
        if (paperViewParam == null) {
            throw new NullPointerException("paperViewParam is marked non-null but is null");
        }
        this.paperViewParam = paperViewParam;
    }
}
