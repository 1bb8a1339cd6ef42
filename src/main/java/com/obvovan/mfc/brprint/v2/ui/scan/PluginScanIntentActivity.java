/*
 * Turns an incoming scan request URI into parsed parameters and forwards them to the scan screen.
 * When the base class calls prepareShare, startScanActivity parses the intent data into a
 * PluginScanParams. A malformed request just finishes this activity. A valid one is logged and
 * then sent, with a plugin flag, as extras of an intent to ScanMainActivity through launchShare.
 * PluginScanParams is Serializable so it can travel as an intent extra, and its array getters
 * return clones so callers cannot change the parsed lists.
 */
package com.obvovan.mfc.brprint.v2.ui.scan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.print.IntentActivityBase;
import com.obvovan.sdk.common.device.MediaSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class PluginScanIntentActivity extends IntentActivityBase {

    /**
     * Accepts only a URI whose host is scan and which carries a src query parameter; mode, size
     * and device are comma-separated lists, and cdlabel is a boolean.
     */
    public static class PluginScanParams implements Serializable {

        private static final String EMPTY = "";
        private static final String HOST = "scan";
        /**
         * Set only in the catch of the constructor; startScanActivity checks it before using any
         * other field.
         */
        private boolean error = false;

        @Getter private String        src;
        private        String[]      mode;
        private        String[]      size;
        private        String[]      models;
        @Getter private boolean       cdLabelScan;

        /**
         * A wrong host, a missing src or a null Uri (through the NullPointerException from
         * getHost) all land in the catch; models is then left null, which hasModel treats as
         * accepting any model.
         */
        public PluginScanParams(final Uri data) {
            try {
                if (!HOST.equals(data.getHost())) throw new Exception();
                src = data.getQueryParameter("src");
                if (src == null) throw new Exception();
                mode = split(get(data.getQueryParameter("mode"), EMPTY));
                size = split(get(data.getQueryParameter("size"), EMPTY));
                models = split(get(data.getQueryParameter("device"), EMPTY));
                cdLabelScan = get(data.getQueryParameter("cdlabel"), false);
            } catch (Exception e) {
                mode = new String[0];
                size = new String[0];
                error = true;
            }
        }

        @NonNull
        private static String get(@Nullable String param, @NonNull String def) {
            return param != null ? param : def;
        }

        private static boolean get(@Nullable String param, boolean def) {
            // Anything other than a case-insensitive "true" parses as false, e.g. cdlabel=yes; the
            // default is used only when the parameter is absent.
            return param != null ? Boolean.parseBoolean(param) : def;
        }

        @NonNull
        private static String[] split(@Nullable String s) {
            // The length check matters because "".split(",") yields one empty entry; entries are
            // not trimmed, so "A4, Letter" keeps the leading space on " Letter".
            return s != null && s.length() != 0 ? s.split(",") : new String[0];
        }

        @NonNull
        public MediaSize[] getMediaSizes() {
            List<MediaSize> result = new ArrayList<>();
            // Names that MediaSize.fromName maps to Undefined are dropped silently; the rest keep
            // their order.
            for (String size: this.size) {
                MediaSize mediaSize = MediaSize.fromName(size);
                if (mediaSize != MediaSize.Undefined) {
                    result.add(mediaSize);
                }
            }
            return result.toArray(new MediaSize[result.size()]);
        }

        @NonNull
        public String[] getMode() {
            return mode.clone();
        }

        @NonNull
        public String[] getModels() {
            return models.clone();
        }

        /**
         * An absent or empty device list accepts every model; otherwise every "Brother " is
         * removed and the rest must match an entry exactly and case-sensitively, e.g. "Brother
         * MFC-L2750DW" matches device=MFC-L2750DW.
         */
        public boolean hasModel(@Nullable String model) {
            if (models == null || models.length == 0) {
                return true;
            }
            if (model == null) {
                return false;
            }
            String modelName = model.replace("Brother ", "");
            for (String s : models) {
                if (s.equals(modelName)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isError() {
            return error;
        }

    }

    /**
     * Both keys are prefixed with this class's full name, so the receiving activity must use these
     * constants to read them.
     */
    public static final String PLUGIN_FLAG_EXTRA = PluginScanIntentActivity.class.getName() + ".PluginFlag";
    public static final String PARAMS_EXTRA = PluginScanIntentActivity.class.getName() + ".Params";

    @Override
    public void prepareShare() {
        super.prepareShare();
        startScanActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked to portrait only when the bcl_enabled boolean resource is false.
        if(!getResources().getBoolean(R.bool.bcl_enabled)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    private void startScanActivity() {
        PluginScanParams params = new PluginScanParams(getIntent().getData());
        // A malformed request closes this activity without logging or starting the scan screen.
        if (params.isError()) {
            finish();
            return;
        }

        BfirstLogUtils.sendPluginScanFunctionInfo(params);

        Intent intent = new Intent();
        intent.setClass(this, ScanMainActivity.class);
        intent.putExtra(PLUGIN_FLAG_EXTRA, true);
        intent.putExtra(PARAMS_EXTRA, params);

        launchShare(intent);
    }

    @Override
    public void onItemClick2(AlertDialogFragment fragment, int which) {
        super.onItemClick2(fragment,which);
    }
}
