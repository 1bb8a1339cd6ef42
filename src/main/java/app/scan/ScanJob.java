/*
 * Drives one document scan against a networked scanner and hands each page image to an image
 * processor that writes files. The caller must call bind() first, which stores the device
 * description and its socket interface. commit() then checks the settings against the scanner's
 * reported capabilities, opens a command session and sends a fixed series of commands: an optional
 * document check, a configuration query, a scanner information request, an optional size
 * estimation and finally the scan itself. The session's callback feeds pages to the processor and
 * percentages to the progress interpolator, while commit() records each device reply in scanState
 * and closes the session in a finally block.
 */
package app.scan;

import android.content.Context;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanSpecialMode;
import com.obvovan.sdk.common.device.scanner.ScanType;
import com.obvovan.sdk.common.device.scanner.Scanner;
import com.obvovan.sdk.common.device.scanner.ScannerModelType;
import com.obvovan.sdk.common.presets.BrotherDeviceMasterSpec;
import com.obvovan.sdk.common.socket.ISocketConnector;
import com.obvovan.sdk.common.socket.scan.ScanState;
import com.obvovan.sdk.common.socket.scan.ScanImage;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandCallback;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandCheckDocument;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandClient;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandContext;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandDeviceConfiguration;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandEstimateDocumentSize;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandExecuteScan;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandGetScannerInformation;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandParameters;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandQueryDeviceConfiguration;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandSelectPaperSource;
import com.obvovan.sdk.scan.ScanJobController;
import com.obvovan.sdk.scan.image.ScanImageProcessor;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;

/**
 * Runs one scan over a socket connection: bind() binds the connector, commit() validates the settings,
 * negotiates parameters with the device, streams pages into the image processor and returns the
 * job result.
 */
public class ScanJob extends Job
{
    private Context context;
    private Device device = null;
    private ISocketConnector socketConnector = null;
    /**
     * Created anew on every commit() run and closed in that run's finally block; release() cancels
     * whichever session the field currently holds.
     */
    private ScanCommandClient scanSession = null;
    private ScanImageProcessor imageProcessor = null;
    private ScanJobSettings settings = null;
    /**
     * Starts as unknown error and is reset at the top of each commit() run, so a failure before any
     * device reply reports an unknown error.
     */
    private ScanState scanState = ScanState.ErrorScanUnknown;
    private Job.ProgressInterpolator progressHandler = null;
    private ScanOutputHandler outputHandler = null;
    /**
     * Stays AUTO until commit() copies the source the device reports in its scanner information
     * reply; getPaperSource() returns this value.
     */
    private ScanPaperSource paperSource = ScanPaperSource.AUTO;

    public ScanJob(ScanJobSettings settings, Context context, ScanOutputHandler scanFileHandler)
    {
        this.context = context;
        this.settings = settings;
        this.outputHandler = scanFileHandler;
        // Progress is driven from commit(): session alive pings and percentages from the device go
        // here, and commit() pushes 100 just before the scan command.
        this.progressHandler = new Job.ProgressInterpolator(scanFileHandler);

        ScanImageProcessor.ScanImageProcessorContext prop = new ScanImageProcessor.ScanImageProcessorContext();
        // Duplex is copied from the settings at construction time, so changing settings.duplex
        // afterwards does not change what the processor context holds.
        prop.noJpegImageSaveQuality = 50;
        prop.duplex = this.settings.duplex;
        // The processor saves each page into the handler's output folder and reports the file to it.
        this.imageProcessor = new ScanImageProcessor(this.context, prop, new ScanJobController(scanFileHandler.getOutputFile())
        {
            @Override
            public void onAllOfPagesCompleted()
            {
            }

            @Override
            public void onImageReadToFile(String filename, int currentPage)
            {
                outputHandler.onFileSaved(filename, currentPage);
            }
        });
    }

    /*
     * Create parameters for scan job
     */
    private ScanCommandContext createCommandParameters(ScanJobSettings scanSetting, Device device)
    {
        // Builds the command context from the device model data and the settings. commit() passes
        // this.settings as scanSetting, so the mix of scanSetting and this.settings reads from the
        // same object. Model size, type and alignments come from the device, the result is
        // validated before return, and commit() later refines it against the device configuration.
        ScanCommandContext params = new ScanCommandContext();

        // Country
        params.countrySpec = device.countrySpec;
        params.modelSize = device.scanner.modelSize;
        params.modelType = device.scanner.modelType;
        params.hFBAlignment = params.hADFAlignment = device.scanner.modelHorizontalAlignment;
        params.vFBAlignment = params.vADFAlignment = device.scanner.modelVerticalAlignment;
        // Brightness and contrast are fixed at the midpoint 50 and are not taken from the
        // settings.
        params.brightness = 50;
        params.contrast = 50;
        // Duplex
        params.duplex = this.settings.duplex;
        // Resolution
        params.resolution = new ScanCommandParameters.ScanResolution(this.settings.resolution.width, this.settings.resolution.height);
        // Paper Source
        params.paperSource = scanSetting.paperSource;
        // Document size
        params.setDocumentSize(settings.paperSize);
        // Scan Mode
        switch (scanSetting.colorMode)
        {
            // The scan mode and compression picked here are assigned again in the model-type
            // branches below, and those branches decide the values that take effect.
            case BlackAndWhite:
                params.scanMode = ScanCommandParameters.ScanMode.TEXT;
                params.compression = ScanCommandParameters.DataCompression.NONE;
                break;
            case FullColor:
            default:
                params.scanMode = ScanCommandParameters.ScanMode.CGRAY;
                params.compression = ScanCommandParameters.DataCompression.JPEG;
                break;
        }


        // Special setting for Document Scanner
        if (params.modelType == ScannerModelType.DocumentScanner)
        {
            // Corner Scan/normal scan
            if (settings.autoDocumentSize)
            {
                // On a document scanner, auto document size is done through corner scan mode,
                // which overrides any special mode in the settings; the plain autoDocumentSizeScan
                // flag is therefore kept off.
                params.special = ScanSpecialMode.CORNER_SCAN;
            }
            else
            {
                params.special = scanSetting.specialMode;
            }
            params.autoDocumentSizeScan = false;
            // compression
            params.compression = ScanCommandParameters.DataCompression.JPEG;
            //compression rate
            params.jpegQuality = ScanCommandParameters.JpegQuality.MID;

            // color
            switch (scanSetting.colorMode)
            {
                case BlackAndWhite:
                    params.scanMode = ScanCommandParameters.ScanMode.TEXT;
                    params.compression = ScanCommandParameters.DataCompression.NONE;
                    break;
                // Full color keeps the JPEG compression set just above, while black and white
                // switches it to none.
                case FullColor:
                default:
                    params.scanMode = ScanCommandParameters.ScanMode.CGRAY;
                    break;
            }
        }
        else
        {
            //Other
            //ScanSpecialModeのパラメータ設定（通常はNormalScan)
            params.special = scanSetting.specialMode;

            //AutoDocumentSize
            params.autoDocumentSizeScan = settings.autoDocumentSize;

            // Scan Mode
            switch (scanSetting.colorMode)
            {
                case BlackAndWhite:
                    params.scanMode = ScanCommandParameters.ScanMode.TEXT;
                    params.compression = ScanCommandParameters.DataCompression.NONE;
                    break;
                case FullColor:
                default:
                    params.scanMode = ScanCommandParameters.ScanMode.CGRAY;
                    params.compression = ScanCommandParameters.DataCompression.JPEG;
                    params.jpegQuality = ScanCommandParameters.JpegQuality.MID;
                    break;
            }
        }

        /*
         * Disable correction
         */
        if ( settings.disableCorrection )
        {
            // Turning correction off sets the ground color correction level to 0; otherwise the
            // context's own default stays.
            params.groundColorCorrectionLevel = 0;
        }

        // Runs last so that it sees every field set above.
        params.validate();
        return params;
    }

    /**
     * True only for ADF scans on one of the listed document scanner models, matched by exact model
     * name. commit() uses it to switch a business card page to the landscape size.
     */
    private boolean isAdfBusinessCardModel(Device device, ScanPaperSource source)
    {
        if(ScanPaperSource.ADF.equals(source))
        {
            final String[] models = { "Brother DS-640", "Brother DS-740D", "Brother DS-940DW", "Brother MDS-940DW" };
            if(device == null){
                return false;
            }
            String modelName = device. modelName;
            for(int i = 0;i < models.length;i++ )
            {
                if( models[i].equals( modelName ) ){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches by substring rather than equality, so a name such as "Brother MFC-J1010DW" matches
     * the entry "MFC-J1010DW". A true result makes commit() set both side margins to 1.
     */
    private boolean isScaleCorrectionModelB(Device device) {
        final String[] models = { "MFC-J1010DW", "MFC-J1012DW", "DCP-J1050DW", "DCP-J526N", "MFC-J739DN", "MFC-J739DWN",
                "DCP-J1140DW", "MFC-J1110DW", "MFC-J1170DW", "DCP-J914N", "DCP-J926N", "MFC-J904N", "MFC-J939DN",
                "MFC-J939DWN", "MFC-J4335DW", "MFC-J4340DW", "MFC-J4345DW", "MFC-J4535DW", "MFC-J4540DW", "MFC-J4740DW",
                "DCP-J4140N", "MFC-J4440N", "MFC-J4540N", "MFC-J4940DN", "MFC-J1205W", "DCP-J1200W", "DCP-J1200N",
                "DCP-T220", "DCP-T225", "DCP-T420W", "DCP-T425W", "DCP-T520W", "DCP-T525W",
                "DCP-T720DW", "DCP-T725DW", "DCP-T820DW", "DCP-T825DW", "MFC-T920DW", "MFC-T925DW" };
        if(device == null){
            return false;
        }
        String modelName = device.modelName;
        for(int i = 0;i < models.length;i++)
        {
            if(modelName.contains(models[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * Checks each setting against the scanner capabilities. Every failed check throws to reach the
     * single catch, and any other exception thrown along the way also ends in false.
     */
    private boolean isScanRequestValid(Scanner scanner, ScanJobSettings scanSettings)
    {
        try
        {
            if (scanner == null || scanSettings == null)
            {
                throw new Exception();
            }

            // auto document size needs scanner support, or corner scan on a document scanner
            if (!scanner.autoDocumentSizeScanSupport)
            {
                // Auto size is refused only when the scanner lacks native support and is not a
                // document scanner offering corner scan, which is the mode createCommandParameters
                // uses instead.
                if (!(scanner.modelType == ScannerModelType.DocumentScanner &&
                        scanner.capabilities.specialScanModes.contains(ScanSpecialMode.CORNER_SCAN)))
                {
                    if (scanSettings.autoDocumentSize)
                    {
                        throw new Exception();
                    }
                }
            }

            // check duplex
            if (!scanner.capabilities.duplices.contains(scanSettings.duplex))
            {
                throw new Exception();
            }

            // check paper source
            if (!scanner.capabilities.paperSources.contains(scanSettings.paperSource))
            {
                throw new Exception();
            }

            // check document size
            if (!scanSettings.autoDocumentSize)
            {
                ScanPaperSource source = scanSettings.paperSource;
                if (source == ScanPaperSource.ADF)
                {
                    // Any duplex value other than Simplex is checked against the ADF duplex size
                    // list.
                    if (scanSettings.duplex != Duplex.Simplex)
                    {
                        if (!scanner.capabilities.documentSizes.get(ScanType.ADFDuplexScan).contains(scanSettings.paperSize))
                        {
                            throw new Exception();
                        }
                    }
                    else
                    {
                        if (!scanner.capabilities.documentSizes.get(ScanType.ADFSimplexScan).contains(scanSettings.paperSize))
                        {
                            throw new Exception();
                        }
                    }
                }
                else if (source == ScanPaperSource.FB)
                {
                    if (!scanner.capabilities.documentSizes.get(ScanType.FlatbedScan).contains(scanSettings.paperSize))
                    {
                        throw new Exception();
                    }
                }
                else if (source == ScanPaperSource.AUTO)
                {
                    boolean canPrintADF;
                    boolean canPrintFB;

                    // AUTO passes if either path can take the size. For example, with A3 listed
                    // only for the flatbed and a simplex request, canPrintFB is true and
                    // canPrintADF false, so the request is valid.
                    canPrintFB = scanner.capabilities.documentSizes.containsKey( ScanType.FlatbedScan ) &&
                            scanner.capabilities.documentSizes.get(ScanType.FlatbedScan).contains(scanSettings.paperSize);

                    if (scanSettings.duplex == Duplex.Simplex)
                    {
                        canPrintADF = scanner.capabilities.documentSizes.containsKey(ScanType.ADFSimplexScan) &&
                                scanner.capabilities.documentSizes.get(ScanType.ADFSimplexScan).contains(scanSettings.paperSize);
                    }
                    else
                    {
                        canPrintADF = scanner.capabilities.documentSizes.containsKey( ScanType.ADFDuplexScan ) &&
                                scanner.capabilities.documentSizes.get(ScanType.ADFDuplexScan).contains(scanSettings.paperSize);
                    }

                    if( !( canPrintADF | canPrintFB )){
                        throw new Exception();
                    }
                }
            }

            // check color mode
            if (!scanner.capabilities.colorTypes.contains(scanSettings.colorMode))
            {
                throw new Exception();
            }

            // check resolution
            if (!scanner.capabilities.resolutions.contains(scanSettings.resolution))
            {
                throw new Exception();
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return true;
    }

    /**
     * Stores the device description even when the socket interface is missing, and returns true
     * only if queryInterface returned an object, which is then cast to ISocketConnector. commit()
     * uses both fields, so it must run after a successful bind.
     */
    @Override
    public boolean bind(IConnector connector)
    {
        if (connector != null)
        {
            this.device = connector.getDevice();

            com.obvovan.sdk.common.IUnknown extInterface = connector.queryInterface("ISocketConnector");
            if (extInterface != null)
            {
                this.socketConnector = (ISocketConnector) extInterface;
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the whole scan synchronously and returns the job state. Each device reply is stored in
     * scanState before it is checked, so after a failure getScanState() shows which step stopped.
     * Every catch branch cancels the image processor.
     */
    @Override
    public JobState commit()
    {
        JobState jobState = JobState.ErrorJob;

        try
        {
            // Reset on each run, so a value left from an earlier commit() cannot carry into this
            // one.
            scanState = ScanState.ErrorScanUnknown;

            // check scan request is valid or not
            if (!isScanRequestValid(this.device.scanner, this.settings))
            {
                // Settings are rejected before any connection is opened.
                scanState = ScanState.ErrorScanInvalidArgument;
                throw new JobExecuteException(JobState.ErrorJobParameterInvalid);
            }

            // While commands run, the session's callbacks feed page data to the image processor
            // and progress to the interpolator.
            this.scanSession = new ScanCommandClient(new ScanCommandCallback()
            {
                @Override
                public void onScanImageRead(ScanImage pageData)
                {
                    imageProcessor.onScanImageRead(pageData);
                }

                @Override
                public void onNotifyProcessAlive()
                {
                    progressHandler.onNotifyProcessAlive();
                }

                @Override
                public void onUpdateProcessProgress(int percentage)
                {
                    progressHandler.startInterpolateProgressCountUntil(percentage);
                }
            });
            // The socket is created for this session; a false bind ends the job as a connection
            // failure.
            if (!this.scanSession.bind(socketConnector.createConnectionSocket(this.scanSession)))
            {
                scanState = ScanState.ErrorScanConnectionFailure;
                throw new JobExecuteException(JobState.ErrorJobConnectionFailure);
            }

            // Useless ADF scan option for Business Card
            if (device.scanner.hardwareErrors.contains(BrotherDeviceMasterSpec.ScanHardwareError.UselessBusinessCardAdfOption)
                    && settings.paperSize == MediaSize.BusinessCard)
            {
                // For devices flagged with this hardware error and a business card size, the ADF
                // is probed first. A Success reply fails the job with the business card ADF error,
                // a host error fails it as a cancel, and any other reply lets the scan continue.
                ScanCommandCheckDocument operateADF =
                        new ScanCommandCheckDocument(ScanPaperSource.ADF);
                ScanState adfState = scanSession.requestCommand(operateADF);

                if (adfState == ScanState.Success)
                {
                    scanState = ScanState.ErrorScanInvalidADFBusinessCardScanRequest;
                    throw new JobExecuteException();
                }
                else if (adfState == ScanState.ErrorScanApplicationHostError)
                {
                    scanState = adfState;
                    throw new JobExecuteException();
                }
            }

            // Built before the query so that the device configuration reply can validate and
            // adjust it.
            ScanCommandContext params = createCommandParameters(settings, device);

            // QueryCommand
            ScanCommandQueryDeviceConfiguration queryCmd = new ScanCommandQueryDeviceConfiguration();
            scanState = scanSession.requestCommand(queryCmd);
            if (scanState != ScanState.Success)
            {
                throw new JobExecuteException();
            }

            /*
             * Add copy quality and label scan capabilities
             */
            ScanCommandDeviceConfiguration qr = queryCmd.getResult();
            // These modes are added to the reported list before qr.validate(params) runs against
            // it. The circle and square label modes are added only when the flatbed size list has
            // the CD label or CD jacket size.
            if ( qr.SpecialScanModes != null)
            {
                qr.SpecialScanModes.add(ScanSpecialMode.COPYQUALITY_SCAN);
                qr.SpecialScanModes.add(ScanSpecialMode.LABEL_COPYQUALITY_SCAN);

                if(((device.scanner.capabilities.documentSizes.get(ScanType.FlatbedScan) != null ) &&
                        device.scanner.capabilities.documentSizes.get(ScanType.FlatbedScan).contains(MediaSize.CDLabel))) {
                    qr.SpecialScanModes.add(ScanSpecialMode.LABEL_SCAN_CIRCLE);
                }

                if( ( device.scanner.capabilities.documentSizes.get(ScanType.FlatbedScan) != null ) &&
                        (device.scanner.capabilities.documentSizes.get( ScanType.FlatbedScan).contains( MediaSize.CDJacket))) {
                    qr.SpecialScanModes.add( ScanSpecialMode.LABEL_SCAN_SQUARE );
                }
            }

            // RequestParams
            params = qr.validate(params);

            //Scale correction models skip scale factor
            if (isScaleCorrectionModelA(device) ||
                    isScaleCorrectionModelC(device) || isScaleCorrectionModelB(device))
            {
                // For models in any of the three scale correction lists, the side margins are
                // forced to 1 in both directions.
                params.sideMargin.width = params.sideMargin.height = 1;
            }

            // LabelScan. read FB if select label scan mode
            if ( params.special == ScanSpecialMode.LABEL_COPYQUALITY_SCAN ) {
                // Label copy quality scans read from the flatbed, so the source is switched before
                // the scanner information request.
                ScanCommandSelectPaperSource operateFB = new ScanCommandSelectPaperSource( ScanPaperSource.FB );
                scanState = scanSession.requestCommand( operateFB );
                if ( scanState != ScanState.Success ){
                    throw new JobExecuteException();
                }

            }

            // The device answers with the source and resolution it will use, and both replace the
            // requested values.
            ScanCommandGetScannerInformation paramsCmd = new ScanCommandGetScannerInformation(params);
            scanState = scanSession.requestCommand(paramsCmd);
            if (scanState != ScanState.Success)
            {
                throw new JobExecuteException();
            }

            ScanCommandParameters.ScannerInformation result = paramsCmd.getResult();
            this.paperSource = result.mSource;
            params.resolution = result.mResolution;

            // Already selected Business Card size, then forcibly matched the Portrait direction
            if(ScanPaperSource.ADF.equals(this.paperSource) && MediaSize.BusinessCardLandscape.equals(params.documentSize))
            {
                // A landscape business card on the ADF is changed to the portrait size if the ADF
                // simplex list has it; otherwise the job fails as an invalid parameter.
                boolean businessCardMatched = false;
                List<MediaSize> docSizes = device.scanner.capabilities.documentSizes.get(ScanType.ADFSimplexScan);
                if(docSizes != null && docSizes.contains(MediaSize.BusinessCard))
                {
                    params.setDocumentSize(MediaSize.BusinessCard);
                    businessCardMatched = true;
                }

                if(!businessCardMatched)
                {
                    scanState = ScanState.ErrorScanInvalidADFBusinessCardScanRequest;
                    throw new JobExecuteException(JobState.ErrorJobParameterInvalid);
                }
            }

            // Auto size asks the device to measure the page, and the measured size then replaces
            // the document size.
            if (params.autoDocumentSizeScan)
            {
                ScanCommandEstimateDocumentSize autoDocumentParam = new ScanCommandEstimateDocumentSize(params);
                scanState = scanSession.requestCommand(autoDocumentParam);
                if (scanState != ScanState.Success)
                {
                    throw new JobExecuteException();
                }

                MediaSize size = autoDocumentParam.getResult();

                // Duplex scans that measure as A3, B4 or Ledger are refused with a dedicated
                // error.
                if (params.duplex != Duplex.Simplex &&
                        ( size == MediaSize.A3 ||  size == MediaSize.B4 ||  size == MediaSize.Ledger))
                {
                    scanState = ScanState.ErrorScanInvalidAutoScanDuplexRequest;
                    throw new JobExecuteException();
                }
                else
                {
                    params.setDocumentSize(size);
                }
            }

            // result paper source
            if ((result.mSource == null))
            {
                // Only the reply object passed to finalizeScanArea gets ADF; this.paperSource was
                // copied earlier and keeps the null.
                result.mSource = ScanPaperSource.ADF;
            }
            // Business Card (DS)
            if( isAdfBusinessCardModel( device, paperSource ) && MediaSize.BusinessCard.equals(settings.paperSize))
            {
                // For the listed document scanner models, a business card scan on the ADF uses the
                // landscape size. It is set after the portrait adjustment above, so that
                // adjustment does not undo it.
                params.setDocumentSize(MediaSize.BusinessCardLandscape);
            }
            // Computes the scan area from the final document size and the device reply; the
            // processor's image size is derived from this area.
            params.finalizeScanArea(result);

            // Width and height are the area's extents; for example, XStart 0 and XEnd 1700 give a
            // width of 1700.
            imageProcessor.setImageSize(params.scanArea.XEnd - params.scanArea.XStart,
                    params.scanArea.YEnd - params.scanArea.YStart);
            // Started before the scan command so the processor is ready when page data comes
            // through the callback.
            imageProcessor.start();

            // loading 100%
            this.progressHandler.onUpdateProcessProgress(100);
            // Execute Scan Command
            ScanCommandExecuteScan scanCmd = new ScanCommandExecuteScan(params);
            // The reply is checked only after the command returns.
            scanState = scanSession.requestCommand(scanCmd);
            if (scanState != ScanState.Success)
            {
                throw new JobExecuteException();
            }

            // The handler is told of completion before the processor is finished.
            this.outputHandler.onScanComplete();
            imageProcessor.finish();

            jobState = JobState.SuccessJob;
        }
        catch (JobExecuteException ex)
        {
            // A host error reply is reported as a cancel; otherwise the state carried by the
            // exception is used.
            if ( scanState == ScanState.ErrorScanApplicationHostError ){
                jobState = JobState.ErrorJobCancel;
            }
            else{
                jobState = ex.state;
            }
            imageProcessor.cancel();
        }
        catch (RuntimeException ex)
        {
            // Runtime exceptions are logged, the processor is cancelled and the exception is
            // rethrown, so the caller sees it after the finally block has closed the session.
            ex.printStackTrace();
            imageProcessor.cancel();

            throw ex;
        }
        catch (ConnectException ex)
        {
            // Connection failures and other checked exceptions only set scanState, so jobState
            // stays ErrorJob.
            scanState = ScanState.ErrorScanConnectionFailure;
            imageProcessor.cancel();
        }
        catch (Exception ex)
        {
            scanState = ScanState.ErrorScanUnknown;
            imageProcessor.cancel();
        }
        finally
        {
            // Close errors are logged and do not change the returned state.
            if (scanSession != null)
            {
                try
                {
                    scanSession.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return jobState;
    }

    /**
     * Cancels the current session, if there is one, and the image processor; unlike commit(), it
     * does not close the session.
     */
    public void release()
    {
        if (scanSession != null)
        {
            try
            {
                scanSession.cancel();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        imageProcessor.cancel();
    }

    /**
     * Holds the source from the latest scanner information reply, or AUTO before any reply
     * arrives.
     */
    public ScanPaperSource getPaperSource()
    {
        return this.paperSource;
    }
    /**
     * Holds the last reply or error recorded by commit(), or ErrorScanUnknown before any run.
     */
    public ScanState getScanState()
    {
        return this.scanState;
    }

    /*
    Scale correction   : MFC/DCP-J650DW/J132W/J152W/J552DW/J752DW, MFC-J245
    Brother: MFC-J650DW, MFC-J450DW, MFC-J470DW, MFC-J475DW, MFC-J285DW, MFC-J650DW
    Brother: MFC-J870DW, MFC-J870N, MFC-J875DW
    Brother: MFC-J720D, MFC-J720DW, DCP-J100, MFC-J200
    Brother: MFC-J820DN, MFC-J820DWN, MFC-J890DN, MFC-J890DWN, Rocket_Box, MFC-J980DWN
    Brother: DCP-T300, DCP-T500W, DCP-T700W, MFC-T800W
    */
    public boolean isScaleCorrectionModelA(Device device)
    {
        // Matched by exact equality with the full model name; a true result makes commit() set the
        // side margins to 1.
        final String[] models = { "Brother MFC-J650DW", "Brother DCP-J132W", "Brother DCP-J132N", "Brother DCP-J152W",
                "Brother DCP-J152N", "Brother DCP-J172W", "Brother DCP-J552DW", "Brother DCP-J552N",
                "Brother DCP-J552N-ECO", "Brother DCP-J752DW", "Brother DCP-J752N", "Brother DCP-J952N-B",
                "Brother DCP-J952N-W", "Brother DCP-J952N-ECO-B", "Brother DCP-J952N-ECO-W",
                "Brother MFC-J245", "Brother MFC-J450DW", "Brother MFC-J470DW", "Brother MFC-J475DW",
                "Brother MFC-J285DW", "Brother MFC-J650DW", "Brother MFC-J870DW", "Brother MFC-J870N",
                "Brother MFC-J875DW", "Brother MFC-J720D", "Brother MFC-J720DW", "Brother MFC-J820DN",
                "Brother MFC-J820DWN", "Brother MFC-J890DN", "Brother MFC-J890DWN", "Brother Rocket_Box",
                "Brother MFC-J980DN-B", "Brother MFC-J980DWN-B", "Brother MFC-J980DN-W",
                "Brother MFC-J980DWN-W",
                "Brother DCP-J100", "Brother DCP-J105", "Brother MFC-J200",
                "Brother DCP-T300", "Brother DCP-T500W", "Brother DCP-T700W", "Brother MFC-T800W",
                "Brother DCP-J137N", "Brother DCP-J557N", "Brother DCP-J557N-ECO", "Brother DCP-J757N",
                "Brother DCP-J957N-B", "Brother DCP-J957N-W", "Brother DCP-J957N-ECO-B", "Brother DCP-J957N-ECO-W",
                "Brother MFC-J877N",
                "Brother MFC-J727D", "Brother MFC-J727DW",
                "Brother MFC-J827DN", "Brother MFC-J827DWN", "Brother MFC-J897DN",
                "Brother MFC-J897DWN", "Brother MFC-J987DN", "Brother MFC-J987DWN" };

        if(device == null){
            return false;
        }

        String modelName = device.modelName;
        for( int i = 0; i < models.length; i++ ){
            if( models[i].equals( modelName ) ) {
                return true;
            }
        }

        return false;
    }

    /*
    Scale correction   : MFC/DCP-J4110DW/J4210N, MFC-J2310/J2510
    Brother DCP-J4110DW, DCP-J4210N, DCP-J4215N-W, DCP-J4215N-B, DCP-J4215N-ECO,
    Brother MFC-J4310DW, MFC-J4315DW, MFC-J4310DW,
    Brother MFC-J4410DW, MFC-J4415DW, MFC-J4410DW,
    Brother MFC-J4510DW, MFC-J4505DW, MFC-J4515DW, MFC-J4510DW, MFC-J4510N,
    Brother MFC-J4610DW, MFC-J4615DW, MFC-J4610DW,
    Brother MFC-J4710DW, MFC-J4910CDW, MFC-J4810DN, Rocket Box, MFC-J2510, MFC-J2310
    */
    public boolean isScaleCorrectionModelC(Device device)
    {
        // Uses the same exact-name match as isScaleCorrectionModelA, over a second list.
        final String[] models = { "Brother DCP-J4110DW", "Brother DCP-J4210N", "Brother DCP-J4215N-W", "Brother DCP-J4215N-B", "Brother DCP-J4215N-ECO",
                "Brother MFC-J4310DW", "Brother MFC-J4315DW", "Brother MFC-J4310DW",
                "Brother MFC-J4410DW", "Brother MFC-J4415DW", "Brother MFC-J4410DW",
                "Brother MFC-J4510DW", "Brother MFC-J4505DW", "Brother MFC-J4515DW", "Brother MFC-J4510DW", "Brother MFC-J4510N",
                "Brother MFC-J4610DW", "Brother MFC-J4615DW", "Brother MFC-J4610DW",
                "Brother MFC-J4710DW", "Brother MFC-J4910CDW", "Brother MFC-J4810DN", "Brother Rocket Box",
                "Brother MFC-J2310", "Brother MFC-J2510" };

        if(device == null){
            return false;
        }

        String modelName = device.modelName;
        for( int i = 0; i < models.length; i++ ){
            if( models[i].equals( modelName ) ) {
                return true;
            }
        }

        return false;
    }
}
