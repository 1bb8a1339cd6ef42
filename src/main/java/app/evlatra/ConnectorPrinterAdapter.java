/*
 * Adapts a device reached through an IConnector to the GenericPrinterAdapter contract. submit
 * turns the print section of the cloud job ticket into PrintParameters and forces collation on. It
 * then fits resolution and trays to the device capabilities and rejects duplex paper sizes or
 * qualities the device cannot take. Only after that does it run a PrintJob through the connector
 * and map the outcome into a SubmitResponse. Each capability helper reads the connector's Device
 * and treats a NullPointerException as "not available", falling back to false or a default. cancel
 * sets a flag that makes every later submit throw, and forwards the cancel to the job in flight.
 */
package app.evlatra;

import android.content.Context;

import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import R.DeviceTypeUtil;
import com.obvovan.sdk.common.Callback;
import lombok.Getter;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import validation.Checks;

/**
 * Google Cloud Print の記述子を使い、{@link IConnector} 経由で印刷する {@link GenericPrinterAdapter} の実装。
 */
public class ConnectorPrinterAdapter implements GenericPrinterAdapter {

    /**
     * Holds the descriptor most recently built by getDeviceDescriptor; the Gson annotations mark
     * it for serialization under the key "Printers".
     */
    @Expose
    @SerializedName("Printers")
    private PrinterDescriptor printers = null;

    /**
     * Read only by submit: a non-null value makes submit report failure even when the connector
     * returns SuccessJob.
     */
    private Exception error = null;
    /**
     * The job built by the latest submit, kept so cancel can reach it; it is assigned even when
     * the size or quality checks then reject the job.
     */
    private PrintJob printJob = null;
    /**
     * Only cancel sets this and nothing clears it, so once set every later submit throws
     * InterruptedException before building a job.
     */
    private boolean canceled = false;
    /**
     * Passed to each PrintJob that submit builds.
     */
    private Context context;

    /**
     * Lombok generates getConnector(); this connector supplies the device capabilities and runs
     * the job in submit.
     */
    @Getter
    private IConnector connector;

    public ConnectorPrinterAdapter(final Context context,
                                      final IConnector connector) {
        this.context = context;
        this.connector = connector;
    }

    /**
     * プリンターの対応解像度から解像度を設定する
     */
    private void applyResolution(final IConnector connector, final PrintParameters settings) {
        // Picks the resolution table: for BrJpc_PWGRaster devices, non-image content that
        // PrintJob.usesPwgRaster2 accepts uses pwgraster2OutputResolutions, and every other case
        // uses outputResolutions.
        try {
            Map<PrintMediaType, Map<PrintQuality, Resolution>> outputResolutions;
            final PrinterPDL pdl = connector.getDevice().printer.printerPDL;
            if (pdl == PrinterPDL.BrJpc_PWGRaster) {
                if (!settings.contentType.isImage
                        && PrintJob.usesPwgRaster2(connector.getDevice(), settings)) {
                    outputResolutions = connector.getDevice().printer.capabilities.pwgraster2OutputResolutions;
                } else {
                    outputResolutions = connector.getDevice().printer.capabilities.outputResolutions;
                }
            } else {
                outputResolutions = connector.getDevice().printer.capabilities.outputResolutions;
            }
            // This early return skips the 0x0 fallback at the end, so settings.resolution keeps
            // whatever value it had, including null.
            if (outputResolutions == null || outputResolutions.size() < 1) {
                return; /* return */
            }
            final PrintMediaType type = settings.mediaType;
            final PrintQuality quality;
            // Draft and Eco look up their own entry; Photographic and every other quality, such as
            // Document or WebPage, look up the Photographic entry.
            switch (settings.quality) {
                case Draft:
                    quality = PrintQuality.Draft;
                    break;
                case Eco:
                    quality = PrintQuality.Eco;
                    break;
                case Photographic:
                default:
                    quality = PrintQuality.Photographic;
                    break;
            }
            // When the table has no row for the media type, the inner get throws
            // NullPointerException. The catch below sends that case to the 0x0 fallback, as it
            // does a missing quality entry.
            final Resolution resolution = outputResolutions.get(type).get(quality);

            if (resolution != null) {
                settings.resolution = resolution;
                return;
            }

        } catch (NullPointerException e) {
            // NOP.
        }
        // Reached when no table entry matched; a resolution the ticket already set is kept,
        // otherwise 0x0 is used.
        if (settings.resolution == null) {
            settings.resolution = new Resolution(0, 0);
        }
    }

    /**
     * True only when the ejection tray list contains Auto_Output; a missing capability counts as
     * false.
     */
    private boolean hasAutoEjectionTray(final IConnector connector) {
        try {
            return connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Auto_Output);
        } catch (NullPointerException e) {
            return false;
        }

    }

    /**
     * 両面印刷時に設定されたMediaSizeがプリンターで対応しているものか調べる
     *
     * @return 対応しているならtrueを返す
     */
    private static boolean isMediaSizeSupported(final IConnector connector, final PrintParameters settings) {
        // Simplex always passes. Duplex passes for Letter, A4, B5, JISB5 and Legal, and for A5
        // only on PRINT_INKJET models. For example, duplex A5 on a non-inkjet model returns false.
        try {
            final Device device = connector.getDevice();
            if (settings.duplex == Duplex.Simplex) {
                return true;
            }
            if (!MediaSize.Letter.equals(settings.paperSize)
                    && !MediaSize.A4.equals(settings.paperSize)
                    && !MediaSize.B5.equals(settings.paperSize)
                    && !MediaSize.JISB5.equals(settings.paperSize)
                    && !MediaSize.Legal.equals(settings.paperSize)) {
                if (!MediaSize.A5.equals(settings.paperSize)) {
                    return false;
                } else if (device.printer.modelType != PrinterModelType.PRINT_INKJET) {
                    return false;
                }
            }
            // 両面はLetter,A4,B5,JIS B5,Legal、インクジェット機ならA5にも対応している

            return true;
        } catch (NullPointerException e) {
            // NOP.
        }
        // Reached only after a NullPointerException, such as a null connector or device; the size
        // then counts as unsupported.
        return false;
    }

    /**
     * 設定された給紙トレイがプリンターで選択可能なものか調べる
     *
     * @return 選択可能ならtrueを返す
     */
    private boolean isFeedingTraySupported(final IConnector connector, final PrintParameters settings) {
        // Models for which isSkipTray3Bin holds are checked against the skipTrayConstraint feeding
        // trays, and all others against paperFeedingTrays. A null list gives false, and submit
        // then switches to AutoTray.
        try {
            // skipTrayConstraintを使う機種かどうかで仕分けする
            if (DeviceTypeUtil.isSkipTray3Bin(connector)) {
                if (connector.getDevice().printer.capabilities.skipTrayConstraint.getFeedingTrays().contains(settings.feedingTray)) {
                    return true;
                }
            } else {
                if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(settings.feedingTray)) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            // NOP.
        }
        return false;
    }

    /**
     * 設定された排紙トレイがプリンターで選択可能なものか調べる
     *
     * @return 選択可能ならtrueを返す
     */
    private boolean isEjectionTraySupported(final IConnector connector, final PrintParameters settings) {
        try {
            // A null tray list gives false, and submit then picks Auto_Output or Unknown.
            if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(settings.ejectionTray)) {
                return true;
            }
        } catch (NullPointerException e) {
            // NOP.
        }
        return false;
    }

    /**
     * 設定されたQualityがプリンターで対応しているものか調べる
     *
     * @return 対応しているならtrueを返す
     */
    private static boolean isQualitySupported(final IConnector connector, final PrintParameters settings) {
        try {
            final Device device = connector.getDevice();
            boolean isEcoSupported = false;
            // Eco counts as supported if the resolution table of any media type has an Eco key.
            for (final PrintMediaType type : device.printer.capabilities.outputResolutions.keySet()) {
                if (device.printer.capabilities.outputResolutions.get(type).containsKey(PrintQuality.Eco)) {
                    isEcoSupported = true;
                }
            }
            // Draft, Photographic, Document and WebPage always pass, and Eco passes only when
            // found above. For example, Eco on a device with no Eco entries returns false, and
            // submit answers ErrorPrintNoSupportedParameter without sending.
            if (!isEcoSupported) {
                if (PrintQuality.Draft.equals(settings.quality)
                        || PrintQuality.Photographic.equals(settings.quality)
                        || PrintQuality.Document.equals(settings.quality)
                        || PrintQuality.WebPage.equals(settings.quality)) {
                    return true;
                }
            } else {
                if (PrintQuality.Draft.equals(settings.quality)
                        || PrintQuality.Photographic.equals(settings.quality)
                        || PrintQuality.Document.equals(settings.quality)
                        || PrintQuality.WebPage.equals(settings.quality)
                        || PrintQuality.Eco.equals(settings.quality)) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            // NOP.
        }
        return false;
    }

    @Override
    public void cancel() {
        // Set before forwarding, so a submit that starts later throws even when no job exists yet.
        canceled = true;
        if (printJob != null) {
            printJob.cancel();
        }
    }

    @Override
    public PrinterDescriptor getDeviceDescriptor() {
        // Rebuilds the descriptor from the connector on every call and stores it in printers.
        return Checks.requireNonNull(printers = GcpDescHelper.createPrinters(Checks.checkNotNull(connector, "Iconnector=null")));
    }

    @Override
    public CDD.PrinterDescriptionSection getPrinterDescriptionSection() {
        // Each call rebuilds the whole descriptor through getDeviceDescriptor and returns only its
        // printer section.
        return Checks.requireNonNull(GcpDescHelper.getCloudDeviceDescription(getDeviceDescriptor()).getPrinter());
    }

    /**
     * ジョブを投入する前準備、投入、投入結果の検証。
     *
     * @return 投入結果
     */
    @Override
    public SubmitResponse submit(final SubmitParams params,
                                    final DeviceCallback deviceCallback) throws InvalidJobParametersException, InterruptedException {
        // Checked first, so nothing is built or sent after cancel.
        if(canceled) {
            throw new InterruptedException("canceled");
        }
        // The content must be ImageFileContent because its jpegFileList is the page source handed
        // to PrintJob.
        if (params.getContent() == null || !(params.getContent() instanceof ImageFileContent)) {
            throw new IllegalArgumentException("params=null or content != ImagePdfContent");
        }
        // Starts from fresh PrintParameters filled from the ticket's print section, so values the
        // ticket lacks keep the PrintParameters defaults.
        final PrintParameters settings = Checks.requireNonNull(GcpDescHelper.setToPrintParameters(
                new PrintParameters(), Checks.requireNonNull(params.cloudJobTicket.getPrint())));
        // Collation is forced on whatever the ticket asked for.
        settings.collate = PrintCollate.ON;
        // Adjustments run before the job is built, because PrintJob receives this settings object.
        // The rejection checks below run after it is built but before connector.submit, so a
        // rejected job is never sent.
        applyResolution(connector, settings);
        // An unsupported or unknown feeding tray becomes AutoTray rather than failing the job.
        if (!isFeedingTraySupported(connector, settings)) {
            settings.feedingTray = PaperFeedingTray.AutoTray;
        }
        // An unsupported ejection tray becomes Auto_Output when the device lists it, otherwise
        // Unknown.
        if (!isEjectionTraySupported(connector, settings)) {
            if (hasAutoEjectionTray(connector)) {
                // 自動排紙トレイ設定の台なら
                settings.ejectionTray = PaperEjectionTray.Auto_Output;
            } else {
                settings.ejectionTray = PaperEjectionTray.Unknown;
            }
        }
        printJob = new PrintJob(
                settings, context, ((ImageFileContent)params.getContent()).jpegFileList,
                new Callback() {
                    @Override
                    public void onStop() {
                        if (deviceCallback != null) {
                            deviceCallback.onStop();
                        }
                    }

                    @Override
                    public void onProgress(final int prog) {
                        if (deviceCallback != null) {
                            deviceCallback.onProgress(prog);
                        }
                    }

                });

        final SubmitResponse result = new SubmitResponse();

        // Duplex on an unsupported paper size is reported as a parameter error, errorCode 1,
        // without contacting the device.
        if (isMediaSizeSupported(connector, settings) == false) {
            // 対応していないMediaSize
            result.success = false;
            result.message = PrintState.ErrorPrintNoSupportedParameter.name();
            result.errorCode = 1;
            return result; // 送らずに設定異常を返す
        }

        // An unsupported quality is reported the same way, also before anything is sent.
        if (isQualitySupported(connector, settings) == false) {
            // 対応していないQuality
            result.success = false;
            result.message = PrintState.ErrorPrintNoSupportedParameter.name();
            result.errorCode = 1;
            return result; // 送らずに設定異常を返す
        }

        // The connector runs the job and returns its JobState; the job's PrintState is read only
        // after that.
        final Job.JobState jobState = Checks.requireNonNull(connector).submit(printJob);
        final PrintState printState = Checks.requireNonNull(printJob).getPrintState();
        final boolean isSuccess = printState.equals(PrintState.Success);

        // Success depends on jobState and error alone; printState only supplies the failure
        // message, for example its enum name when jobState is not SuccessJob.
        if ((error == null) && (jobState.equals(Job.JobState.SuccessJob))) {
            // 成功時のみ
            result.success = true;
            result.message = "";
            result.errorCode = 0;
        } else { // 失敗、異常時
            result.success = false;
            result.message = printState.name();
            result.errorCode = 1;
        }
        return result;
    }
}
