/*
 * Records a conversion's results for observers. openPageStream creates a file in outputDir named
 * by formatting nameFormat with the page number, and onPageSaved then writes that file's Uri into
 * the uris list given to the constructor. Calls must alternate per page: open, then saved, because
 * onPageSaved reads the outputFile the last open set.
 */
package com.obvovan.mfc.brprint.v2.conv;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Observable;

import lombok.Getter;
import lombok.Setter;

public class ConversionJob extends Observable implements ConversionListener {

    private final Context context;
    private final @Getter List<Uri> uris;
    private final File outputDir;
    private final String nameFormat;

    private @Getter PrinterSettingsInfo lastResult = null;
    private @Setter File outputFile = null;

    public ConversionJob(Context context, List<Uri> uris, File outputDir, String nameFormat) {
        this.context = context;
        this.uris = uris;
        this.outputDir = outputDir;
        this.nameFormat = nameFormat;
    }

    /**
     * Clears the previous result before a new run, so observers are first notified with null.
     */
    @Override public void onStart() {
        lastResult = null;
        this.setChanged();
        this.notifyObservers(lastResult);
    }

    @Override public void onResult(PrinterSettingsInfo result) {
        lastResult = result;
        this.setChanged();
        this.notifyObservers(result);
    }

    @Override public void onFinish() {

    }

    /**
     * A failed save or negative page leaves uris unchanged; with three uris, page 1 replaces the
     * second entry, while page 7 is appended as the fourth, not at index 7.
     */
    @Override public void onPageSaved(boolean success, int page) {
        if (success && 0 <= page) {
            Uri uri = Uri.fromFile(outputFile);
            if (page < uris.size()) {
                uris.set(page, uri);
            } else {
                uris.add(uri);
            }
            this.setChanged();
            this.notifyObservers(uri);
            // Cleared so a later onPageSaved without a new openPageStream would not reuse this
            // file.
            outputFile = null;
        }
    }

    @Override public OutputStream openPageStream(int page) throws FileNotFoundException {
        outputFile = new File(outputDir, String.format(nameFormat, page));
        return new FileOutputStream(outputFile);
    }
}
