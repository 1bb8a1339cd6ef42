/*
 * getDevice builds the Device only on its first call, under the object's lock, and hands the same
 * instance to every later caller, so a change one caller makes to it is seen by all. Each printer
 * and scanner capability list is a fresh copy of a list shared inside createDevice. The remaining
 * IConnector methods answer with constants.
 */
package com.obvovan.mfc.brprint.v2.dev;

import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanType;
import com.obvovan.sdk.common.device.scanner.Scanner;
import com.obvovan.sdk.common.presets.PrintMarginPresets;
import com.obvovan.sdk.common.presets.PrintMediaTypePresets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The connector of the app's own demo device ("MFC-STUB123", reached at "localhost"): a colour
 * inkjet printer (plain, photo and inkjet paper, with or without borders) and a flatbed/ADF
 * scanner for A4, Letter and Legal. It reaches no device, so a job
 * submitted through it ends with ErrorJobConnectionFailure.
 */
public class StubConnector implements IConnector {

    private static final long serialVersionUID = 1L;

    private Device device;

    /**
     * synchronized keeps two first calls from each building a device, which would hand out two
     * different instances.
     */
    @Override
    public synchronized Device getDevice() {
        if (device == null) {
            device = createDevice();
        }
        return device;
    }

    private static Device createDevice() {
        // The order A4, Letter, Legal matters: the subList(0, 2) calls below rely on it to take A4
        // and Letter only.
        final List<MediaSize> sizes = Arrays.asList(MediaSize.A4, MediaSize.Letter, MediaSize.Legal);
        final List<ColorProcessing> colors = Arrays.asList(ColorProcessing.BlackAndWhite, ColorProcessing.FullColor);
        final List<Duplex> duplices = Arrays.asList(Duplex.Simplex, Duplex.FlipOnLongEdge);
        final List<Resolution> resolutions = Arrays.asList(new Resolution(300, 300), new Resolution(600, 600));

        final Device device = new Device();
        device.modelName = "MFC-STUB123";
        device.nodeName = "localhost";

        final Printer printer = new Printer();
        // Each capability gets its own ArrayList copy, because Arrays.asList gives a fixed-size
        // list backed by one array, and these same lists are reused for the scanner.
        printer.capabilities.paperSizes = new ArrayList<>(sizes);
        printer.capabilities.colorTypes = new ArrayList<>(colors);
        printer.capabilities.duplices = new ArrayList<>(duplices);
        printer.capabilities.resolutions = new ArrayList<>(resolutions);
        printer.capabilities.mediaTypes = PrintMediaTypePresets.plainPhotographicInkjet;
        printer.capabilities.margins = PrintMarginPresets.allMargins;
        printer.capabilities.maxCopyCount = 99;
        device.printer = printer;

        final Scanner scanner = new Scanner();
        scanner.capabilities.paperSources = Arrays.asList(ScanPaperSource.FB, ScanPaperSource.ADF);
        final HashMap<ScanType, List<MediaSize>> documentSizes = new HashMap<>();
        // Flatbed and duplex ADF offer A4 and Letter, since subList(0, 2) stops before index 2.
        // Only simplex ADF also offers Legal.
        documentSizes.put(ScanType.FlatbedScan, new ArrayList<>(sizes.subList(0, 2)));
        documentSizes.put(ScanType.ADFSimplexScan, new ArrayList<>(sizes));
        documentSizes.put(ScanType.ADFDuplexScan, new ArrayList<>(sizes.subList(0, 2)));
        scanner.capabilities.documentSizes = documentSizes;
        scanner.capabilities.duplices = new ArrayList<>(duplices);
        scanner.capabilities.colorTypes = new ArrayList<>(colors);
        scanner.capabilities.resolutions = new ArrayList<>(resolutions);
        // An empty list: the demo scanner offers no special scan modes.
        scanner.capabilities.specialScanModes = new ArrayList<>();
        device.scanner = scanner;
        return device;
    }

    @Override
    public boolean validate() {
        // Reports success, because there is no real connection to check.
        return true;
    }

    @Override
    public Job.JobState submit(Job job) {
        return Job.JobState.ErrorJobConnectionFailure;
    }

    @Override
    public Object getConnectorIdentifier() {
        // Matches the nodeName given to the device in createDevice.
        return "localhost";
    }

    @Override
    public IUnknown queryInterface(String interfaceName) {
        // No further interfaces are exposed; every name gives null.
        return null;
    }
}
