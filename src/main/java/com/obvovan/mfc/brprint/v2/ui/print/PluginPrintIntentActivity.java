/*
 * Turns a plugin print URI whose host is "print" into a PrintPreviewActivity launch.
 * PluginPrintParams parses the query, copies each listed content file into the print directory and
 * keeps the print options as comma lists. Any failure marks the params as failed, and the activity
 * then closes. Otherwise the intent's type and plugin marker depend on whether a CD label size was
 * requested and on the src value. The params travel as a Serializable extra, and the files go as
 * one stream or a stream list. The static activityContext must be assigned before the params are
 * built, because their constructor reads it.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

public class PluginPrintIntentActivity extends IntentActivityBase {

    /**
     * Extra keys are derived from the class name, so the receiver must read them with these
     * constants.
     */
    public static final String EXTRA_PARAMS = PluginPrintIntentActivity.class.getName() + ".Params";
    public static final String EXTRA_PLUGIN_FLAG = PluginPrintIntentActivity.class.getName() + ".PluginFlag";
    /**
     * Context used by PluginPrintParams to open the content URI.
     */
    private static Context activityContext;

    private void startPrintPreview() {

        // Assigned before the params are constructed, because the constructor opens each content
        // URI through this context.
        activityContext = this;
        PluginPrintParams params = new PluginPrintParams(getIntent().getData());
        // Any parse, copy or validation failure ends here, without a preview.
        if (params.isError()) {
            finish();
            return;
        }
        BfirstLogUtils.sendPluginPrintFunctionInfo(params);
        Intent intent = new Intent();
        // A "CDLabel" entry in the size list selects the CD-label type; otherwise only src
        // "ipsplugin.app0" keeps its own marker.
        if (params.isFromCDApp()) {
            intent.setType("application/vnd.brother-ipsplugin-cdlabel");
            intent.putExtra(PrintPreviewActivity.EXTRA_FROM_PLUGIN, "ipsplugin.app1");
        } else {
            intent.setType("application/vnd.brother-ipsplugin");
            if ("ipsplugin.app0".equals(params.src)) {
                intent.putExtra(PrintPreviewActivity.EXTRA_FROM_PLUGIN, "ipsplugin.app0");
            } else {
                intent.putExtra(PrintPreviewActivity.EXTRA_FROM_PLUGIN, "ipsplugin.notSupport");
            }
        }

        intent.setClass(this, PrintPreviewActivity.class);
        intent.putExtra(PrintPreviewActivity.EXTRA_FROM_SHARE, true);
        intent.putExtra(EXTRA_PLUGIN_FLAG, true);
        intent.putExtra(EXTRA_PARAMS, params);
        // With one file it is sent as a single stream, otherwise as a stream list.
        if (params.getFileUris().length == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, params.getFileUris()[0]);
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uriArrayList = new ArrayList<>();
            uriArrayList.addAll(Arrays.asList(params.getFileUris()));
            intent.putExtra(Intent.EXTRA_STREAM, uriArrayList);
        }
        launchShare(intent);

    }

    @Override
    public void prepareShare() {
        super.prepareShare();
        startPrintPreview();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isDeviceTablet = getResources().getBoolean(R.bool.is_device_tablet);
        if (!isDeviceTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onItemClick2(AlertDialogFragment dialog, int which) {
        super.onItemClick2(dialog, which);
    }

    @SuppressWarnings("WeakerAccess")
    public static class PluginPrintParams implements Serializable {
        private static final String HOST = "print";

        private static final String EMPTY = "";
        private static final String ONE = "1";
        private static final String ZERO = "0";
        @Getter
        private String src;
        @Getter
        private int copies;
        private String[] files;
        @Getter
        private int dpi;
        private String[] size;
        private String[] mediaType;
        private String[] duplex;
        private String[] color;
        private String[] engine;
        @Getter
        private boolean cdLabelCopy;
        private String[] margin;
        private String[] models;
        @Getter
        private boolean error = false;

        public PluginPrintParams(Uri uri) {
            try {
                if (!HOST.equals(uri.getHost())) {
                    throw new Exception();
                }

                String path = uri.getPath();
                String tail = uri.getLastPathSegment() + "/";
                int fileSize = Integer.parseInt(get(uri.getQueryParameter("files"), ZERO));
                String[] paths = new String[fileSize];
                for (int i = 0; i < paths.length; i++) {
                    String fileName = uri.getQueryParameter("file" + (i + 1));
                    Uri contentUri = Uri.parse(path.replace("/content/", "content://").replace(tail, tail + fileName));
                    // Each file<n> is also used as a local name, so the canonical path check stops
                    // names like "../x" from writing outside the print directory.
                    File file = new File(TheDir.PrintFunc.getDir(), fileName);
                    if (!isInsideDir(TheDir.PrintFunc.getDir(), file)) {
                        throw new Exception();
                    }
                    // Reads the static context, so it fails if startPrintPreview has not set it.
                    InputStream inputStream = activityContext.getContentResolver().openInputStream(contentUri);
                    if (inputStream == null) {
                        throw new FileNotFoundException("can't open input stream, uri: " + contentUri);
                    }
                    OutputStream outputStream = new FileOutputStream(file);
                    // Copies in 1024-byte chunks until read returns -1 or 0, and flushes after
                    // each chunk.
                    byte[] bytes = new byte[1024];
                    while (true) {
                        int length = inputStream.read(bytes);
                        if (length <= 0) {
                            break;
                        }
                        outputStream.write(bytes, 0, length);
                        outputStream.flush();
                    }
                    inputStream.close();
                    outputStream.close();
                    // Stores the local copy's path, which getFileUris later turns into a file URI
                    // in the same order as file1..fileN.
                    paths[i] = file.getPath();
                }

                this.src = uri.getQueryParameter("src");
                this.copies = Integer.parseInt(get(uri.getQueryParameter("copies"), ONE));
                // Checked only after the copy loop, so with copies below 1 the files are already
                // written before the error is flagged.
                if (copies < 1 || fileSize < 1) {
                    throw new Exception();
                }
                this.files = paths;
                this.dpi = Integer.parseInt(get(uri.getQueryParameter("dpi"), ZERO));
                // A missing list parameter becomes an empty array, so its getter returns no
                // entries.
                this.size = split(get(uri.getQueryParameter("size"), EMPTY));
                this.mediaType = split(get(uri.getQueryParameter("type"), EMPTY));
                this.duplex = split(get(uri.getQueryParameter("duplex"), EMPTY));
                this.color = split(get(uri.getQueryParameter("color"), EMPTY));
                this.engine = split(get(uri.getQueryParameter("engine"), EMPTY));
                // Only a value equal to "true", ignoring case, yields true; any other present
                // value yields false.
                this.cdLabelCopy = get(uri.getQueryParameter("cdcopy"), false);
                this.margin = split(get(uri.getQueryParameter("margin"), EMPTY));
                this.models = split(get(uri.getQueryParameter("device"), EMPTY));
            } catch (Exception e) {
                error = true;
            }
        }

        private static String get(String value, String defaultValue) {
            return value == null ? defaultValue : value;
        }

        /**
         * Canonical paths resolve ".." and links before the prefix test. The separator is appended
         * so a sibling such as "/x/print2/a" fails against base "/x/print", whose prefix is
         * "/x/print/".
         */
        private static boolean isInsideDir(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }

        private static boolean get(String value, boolean defaultValue) {
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }

        /**
         * "A4,Letter" gives two entries; String.split drops trailing empty strings but keeps inner
         * ones, which the getters skip as unknown.
         */
        private static String[] split(String value) {
            return value == null || value.length() == 0 ? new String[0] : value.split(",");
        }

        /**
         * Keeps the input order and any duplicates, and drops unknown words.
         */
        public ColorProcessing[] getColors() {
            List<ColorProcessing> list = new ArrayList<>();
            for (String value : color) {
                if ("color".equals(value)) {
                    list.add(ColorProcessing.FullColor);
                } else if ("mono".equals(value)) {
                    list.add(ColorProcessing.BlackAndWhite);
                }
            }

            return list.toArray(new ColorProcessing[list.size()]);
        }

        public Duplex[] getDuplexes() {
            List<Duplex> list = new ArrayList<>();
            for (String value : duplex) {
                if ("simplex".equals(value)) {
                    list.add(Duplex.Simplex);
                } else if ("longedge".equals(value)) {
                    list.add(Duplex.FlipOnLongEdge);
                } else if ("shortedge".equals(value)) {
                    list.add(Duplex.FlipOnShortEdge);
                }
            }

            return list.toArray(new Duplex[list.size()]);
        }

        /**
         * One word can map to two types; "laser,inkjet" gives PRINT_LASER, PRINT_LED,
         * PRINT_INKJET.
         */
        public PrinterModelType[] getEngines() {
            List<PrinterModelType> list = new ArrayList<>();
            for (String value : engine) {
                if ("laser".equals(value)) {
                    list.add(PrinterModelType.PRINT_LASER);
                    list.add(PrinterModelType.PRINT_LED);
                } else if ("inkjet".equals(value)) {
                    list.add(PrinterModelType.PRINT_INKJET);
                } else if ("thermal".equals(value)) {
                    list.add(PrinterModelType.THERMAL_SENSITIVE);
                    list.add(PrinterModelType.PRINT_MOBILE);
                }
            }

            return list.toArray(new PrinterModelType[list.size()]);
        }

        public Uri[] getFileUris() {
            int count = files.length;
            Uri[] uris = new Uri[count];
            for (int i = 0; i < count; i++) {
                uris[i] = Uri.fromFile(new File(files[i]));
            }
            return uris;
        }

        public PrintMargin[] getMargins() {
            List<PrintMargin> list = new ArrayList<>();
            for (String value : margin) {
                if ("normal".equals(value)) {
                    list.add(PrintMargin.Normal);
                } else if ("borderless".equals(value)) {
                    list.add(PrintMargin.Borderless);
                }
            }

            return list.toArray(new PrintMargin[list.size()]);
        }

        /**
         * Names that MediaSize.fromName maps to Undefined are left out.
         */
        public MediaSize[] getMediaSizes() {
            List<MediaSize> list = new ArrayList<>();
            for (String value : size) {
                MediaSize mediaSize = MediaSize.fromName(value);
                if (mediaSize != MediaSize.Undefined) {
                    list.add(mediaSize);
                }
            }

            return list.toArray(new MediaSize[list.size()]);
        }

        public PrintMediaType[] getMediaTypes() {
            List<PrintMediaType> list = new ArrayList<>();
            for (String value : mediaType) {
                if ("plain".equals(value)) {
                    list.add(PrintMediaType.Plain);
                } else if ("inkjet".equals(value)) {
                    list.add(PrintMediaType.InkjetPaper);
                } else if ("glossy".equals(value)) {
                    list.add(PrintMediaType.Photographic);
                }
            }

            return list.toArray(new PrintMediaType[list.size()]);
        }

        /**
         * Returns a copy, so callers cannot change the stored list.
         */
        public String[] getModels() {
            return models.clone();
        }

        /**
         * @param target model name
         * @return true if it's in models list or it's empty list
         */
        public boolean hasModel(String target) {
            if (models == null || models.length == 0) {
                return true;
            }
            if (target == null) {
                return false;
            }
            // Removes every occurrence of the fixed prefix from target before the exact,
            // case-sensitive comparison with each model.
            target = target.replace("Brother ", "");
            for (String model : models) {
                if (model.equals(target)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True when any requested size parses to CDLabel, which decides the CD-label intent type
         * in startPrintPreview.
         */
        public boolean isFromCDApp() {
            for (MediaSize mediaSize : getMediaSizes()) {
                if (mediaSize == MediaSize.CDLabel) {
                    return true;
                }
            }
            return false;
        }
    }

}
