/*
 * Compound view for fax receive memory that inflates one layout into this LinearLayout: a title, a
 * used/total count line, a warning row and a graph. updateStatus takes device settings and fills
 * the rows. It picks a full, low or normal warning, switches the background between highlighted
 * and default, and can push the computed percentage to the embedded graph view. That percentage
 * persists in graphPercent between calls and is exposed through getFaxMemoryPph.
 */
package com.obvovan.mfc.brprint.v2.ui.status.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.mfcpcontrol.func.DeviceSettings;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;

public class FaxMemoryBox extends LinearLayout {

    /* 変数 */
    private TextView titleText;
    private TextView usageText;
    private LinearLayout warningLayout;
    private TextView warningText;
    private ImageView warningIcon;
    /**
     * Starts at 0 and is only recomputed when the counts are valid, so a call without valid counts
     * reuses the previous percentage for the graph and for getFaxMemoryPph.
     */
    private int graphPercent = 0;


    /**
     * コンストラクタ
     */
    public FaxMemoryBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as the root attaches the layout's children directly, so the
        // lookups in initViews and setGraph search this view.
        initViews(context);
    }

    /**
     * ユーザインターフェースを構成
     */
    private void initViews(Context context) {
        // インフレート元のビューを取り込み
        View view = LayoutInflater.from(context).inflate(R.layout.image_fax_memory_graph, this);

        // ボックスのスタイルを適用
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.bg_status_fax_box_default));

        // 1行目の要素
        titleText = view.findViewById(R.id.fax_memory_title);
        // 2行目の要素
        usageText = view.findViewById(R.id.fax_memory_usage);

        // 3行目の要素
        warningLayout = view.findViewById(R.id.fax_memory_warning_layout);
        warningText = view.findViewById(R.id.fax_memory_warning);
        // メモリ状態アイコン
        warningIcon = view.findViewById(R.id.fax_memory_warning_icon);
    }

    /** 背景を設定（内部用） */
    private void setBackgroundHelper(Drawable drawable) {
        this.setBackground(drawable);
    }

    /**
     * 通知内容の変更
     *
     * @param faxSettings メモリ情報の設定
     * @param isUpdateGraph グラフの更新可否
     */
    public boolean updateStatus(DeviceSettings faxSettings, boolean isUpdateGraph) {
        // The result is true only when both counts were present and pages was positive; any
        // non-null settings highlight the background, and null resets it to the default.
        boolean isExistParam = false;

        if (faxSettings != null) {
            setHighlightBackground();

            Integer total = faxSettings.getCopies();
            Integer pages = faxSettings.getPages();

            boolean isLowMemory = false;
            // Integer division: a total of 30 over 120 pages gives 25. Requiring pages to be
            // positive keeps the division away from zero.
            if (pages != null && pages > 0 && total != null) {
                graphPercent = (total * 100) / pages;
                // 1行目の要素
                String title = getContext().getString(R.string.home_recv_memory);
                if (titleText != null) {
                    titleText.setText(title);
                }

                // 2行目の要素
                if (usageText != null) {
                    usageText.setText(total + " / " + pages);
                }

                isExistParam = true;
                // メモリ残量の判定
                int diff = (pages - total);
                int limit = faxSettings.getLimit();
                // Memory is low when the remaining space is at or below the limit: with 120 pages,
                // 112 used and a limit of 10, the remainder is 8, so it counts as low.
                isLowMemory = (diff <= limit);
            }

            // Evaluated even when the counts were missing, so the full warning can appear without
            // a usage line.
            boolean isFull = faxSettings.getStorage().equals(OidFactory.BrFaxStorageMemory.Full);

            // 3行目の要素
            if (warningLayout != null && warningText != null && warningIcon != null) {

                // Full takes precedence over low memory; the two branches show the same message
                // text but different icons.
                if (isFull) {
                    // メモリフル状態を示すアイコンに変更
                    warningLayout.setVisibility(View.VISIBLE);
                    warningText.setText(getResources().getString(R.string.vw_msg_faxmemory_full));
                    warningIcon.setImageResource(R.drawable.icon_alert);
                    warningText.setVisibility(View.VISIBLE);
                } else if (isLowMemory) {
                    // メモリ使用量にもとづき、注意状態を示すアイコンに変更
                    warningLayout.setVisibility(View.VISIBLE);
                    warningText.setText(getResources().getString(R.string.vw_msg_faxmemory_full));
                    warningIcon.setImageResource(R.drawable.icon_error);
                    warningText.setVisibility(View.VISIBLE);
                } else {
                    // 通常の状態
                    warningLayout.setVisibility(View.GONE);
                    // In the normal state the text view itself is also hidden. The branches above
                    // set it back to VISIBLE when a warning is shown.
                    warningText.setText("");
                    warningText.setVisibility(View.GONE);
                }
            }
        } else {
            resetBackground();
        }

        // The graph update does not depend on faxSettings, so a call with null settings can still
        // redraw the last percentage.
        if (isUpdateGraph) {
            // グラフを更新
            setGraph(graphPercent);
        }

        return isExistParam;
    }

    /** 通常時の背景にする */
    public void resetBackground() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.bg_status_fax_box_default));
    }

    /** 変更された場合の背景にする */
    public void setHighlightBackground() {
        setBackgroundHelper(getContext().getResources().getDrawable(R.drawable.bg_status_fax_box_changed));

    }

    /** 受信メモリ使用量の割合を取得 */
    public int getFaxMemoryPph() {
        return graphPercent;
    }

    /** 見た目を構築 */
    public void setGraph(int percent) {
        // The layout's fax_memory_graph child is cast to FaxMemoryGraphView, which receives the
        // percentage to draw.
        FaxMemoryGraphView fv = (FaxMemoryGraphView) findViewById(R.id.fax_memory_graph);
        fv.setGraph(percent);
    }
}
