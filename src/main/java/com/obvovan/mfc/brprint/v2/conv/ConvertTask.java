/*
 * Runs a CloudConverter conversion in the background behind a progress dialog and returns the URIs
 * the ConversionJob has collected. The job is both the converter's listener and an Observable
 * watched by this task. Its notifications set the progress maximum once, from the page count, and
 * then publish the number of URIs saved so far.
 */
package com.obvovan.mfc.brprint.v2.conv;

import android.content.Context;
import android.net.Uri;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;

import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.apache.http.HttpException;
import org.json.JSONException;

public class ConvertTask extends DialogAsyncTask<Void, List<Uri>> implements Observer {
    @Getter
    private CloudConvertApi<? extends  ConvertCapability> api;
    @Getter
    private final CloudConvertJobTicket ticket;
    @Getter
    private final ConversionJob collector;
    @Getter
    private final String mimeType;
    protected final String tag = getClass().getSimpleName() + "";
    @Getter
    private final Uri uri;
    @Getter
    @Setter(AccessLevel.PROTECTED)
    private Throwable error = null;
    private final CloudConverter<ConvertCapability, CloudConvertJobTicket> converter;
    private boolean pageCountSet =false;

    public ConvertTask(Context context, Uri uri, String mimeType, CloudConvertJobTicket ticket, ConversionJob collector, CloudConvertApi<? extends ConvertCapability>api) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.ticket = ticket;
        // The collector doubles as the converter's ConversionListener, so the pages it saves are
        // the URIs returned at the end.
        this.converter = new CloudConverter<>(context, api, collector);
        this.api = api;
        this.collector = collector;
        // Registered in the constructor, so notifications from the very start of the conversion
        // reach update.
        collector.addObserver(this);
    }

    public  ConvertTask(Context context, ProgressDialogFragment fragment, Uri uri,  String mimeType, CloudConvertJobTicket ticket, ConversionJob collector, CloudConvertApi<? extends ConvertCapability>api) {
        super(fragment);
        this.uri = uri;
        this.mimeType = mimeType;
        this.ticket = ticket;
        this.converter = new CloudConverter<>(context, api, collector);
        this.api = api;
        this.collector = collector;
        collector.addObserver(this);
    }

    @Override
    protected List<Uri> doInBackground(Void... params) {
        // Returns null on any failure, with the cause kept in error. Only throwables outside the
        // three checked types are also logged.
        try {
            converter.convert(uri, mimeType, ticket);
            return collector.getUris();
        } catch (IOException e) {
            error = e;
        } catch (HttpException e) {
            error = e;
        } catch (JSONException e) {
            error = e;
        } catch (Throwable e) {
            TheApp.logThrowable(tag, e);
            error = e;
        }
        return null;
    }

    @Override
    public void update(Observable o, Object arg) {
        // The first time page info exists, the progress maximum becomes its page count, unless
        // that count is Integer.MAX_VALUE. The flag is set either way, so the maximum is set at
        // most once.
        PrinterSettingsInfo lastResult = collector.getLastResult();
        if(!pageCountSet&&lastResult!=null) {
            if (lastResult.getId()!=Integer.MAX_VALUE) {
                super.setProgressStyle2(lastResult.getId());
            }
            pageCountSet=true;
        }
        // Progress is the number of URIs collected so far.
        super.publishProgress(new Integer[]{collector.getUris().size()});
    }
}
