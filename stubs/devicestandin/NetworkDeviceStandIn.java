// Stand-in for a network printer/scanner/fax (a device is not rebuilt here): it lets the app's Wi-Fi
// device code run against this machine. It answers only what the app's code asks, from the values it
// holds (model MFC-J999DW, node name STANDIN001, its MAC, serial, firmware, status, supplies, faxes,
// speed dials, the wireless networks it sees), on one (loopback) address:
//   - SNMP v1 on UDP 161, on the served SNMP4J (MibAgent): GET, GETNEXT and SET of the objects it
//     holds; any other object answers noSuchName; a SET stores the value.
//   - the scanner port, TCP 54921 (ScannerPort, the protocol of app/scan/ScanJob): pages it draws
//     itself in the requested area, resolution and colour mode.
//   - the raw print port, TCP 9100 (RawPrintPort): each job kept as a file in jobsFolder().
//   - HTTP on TCP 80 (DeviceWebServer: web page, icons) and HTTPS on TCP 443 with a self-signed
//     certificate: the Phoenix web service (PhoenixService: capabilities, copy capability, remote copy
//     session events, received faxes as Modified Huffman TIFF, speed dials, MIB sets) and the
//     setup-mode API (WlanSetupService: POST /wlan/setup; networks StandInHome, password
//     "standin-pass", and the open StandInGuest).
// Binding ports 80, 161 and 443 needs root (or the capability to bind low ports).
//
// API:
//   static NetworkDeviceStandIn start(String address)  binds all ports on the address (e.g. "127.0.0.1")
//   void close()                                       stops it
//   List<File> receivedJobs()                          the jobs received on 9100, oldest first (waits
//                                                      up to 10 s for a job still coming in)
//   File jobsFolder()                                  the folder they are kept in
//   void setPageCount(int pages)                       pages each scan returns (1 unless set; two
//                                                      sided scans return twice as many)
//   String getAddress(), getModelName(), getNodeName(), getSerialNumber(), getFirmwareVersion()
//   byte[] getMacAddress()
//   Object getMib(String oid)                          a held SNMP object: Integer, String or byte[]
//   void setMib(String oid, Object value)              holds a value (Integer, String or byte[]), e.g.
//                                                      an alert code or a supply level for a status run
//   static void main(String[] args)                    runs it beside the app until killed:
//                                                      address from args[0], else -Ddevice.address,
//                                                      else 127.0.0.1
package devicestandin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkDeviceStandIn {
    private final String address;
    private final String modelName = "MFC-J999DW";
    private final String nodeName = "STANDIN001";
    private final String serialNumber = "E00000S00001";
    private final String firmwareVersion = "1.00";
    private final byte[] macAddress = {0x02, 0x00, 0x00, 0x12, 0x34, 0x56};
    private final File jobsFolder;

    private final MibAgent mib;
    private final ScannerPort scanner;
    private final RawPrintPort printPort;
    private final DeviceWebServer web;

    private NetworkDeviceStandIn(String address) throws IOException {
        this.address = address;
        this.jobsFolder = Files.createTempDirectory("device-standin-jobs-").toFile();
        InetAddress inet = InetAddress.getByName(address);
        MibAgent agent = null;
        ScannerPort scan = null;
        RawPrintPort print = null;
        DeviceWebServer server = null;
        try {
            agent = new MibAgent(inet, this);
            scan = new ScannerPort(inet);
            print = new RawPrintPort(inet, jobsFolder);
            server = new DeviceWebServer(inet, this);
        } catch (IOException | RuntimeException e) {
            for (AutoCloseable part : new AutoCloseable[]{agent, scan, print, server}) {
                closeQuietly(part);
            }
            throw e;
        }
        this.mib = agent;
        this.scanner = scan;
        this.printPort = print;
        this.web = server;
    }

    /** Starts the device on the address: SNMP, the scanner, the print port and the web server. */
    public static NetworkDeviceStandIn start(String address) {
        try {
            return new NetworkDeviceStandIn(address);
        } catch (IOException e) {
            throw new IllegalStateException("can't start the device stand-in on " + address, e);
        }
    }

    public void close() {
        for (AutoCloseable part : new AutoCloseable[]{web, printPort, scanner, mib}) {
            closeQuietly(part);
        }
    }

    /** The print jobs received on port 9100, oldest first, each as one file. */
    public List<File> receivedJobs() {
        printPort.awaitIdle();
        File[] files = jobsFolder.listFiles((dir, name) -> name.endsWith(".prn"));
        List<File> jobs = new ArrayList<>(files == null ? new ArrayList<File>() : Arrays.asList(files));
        jobs.sort((a, b) -> a.getName().compareTo(b.getName()));
        return jobs;
    }

    public File jobsFolder() {
        return jobsFolder;
    }

    /** The number of pages each scan returns. */
    public void setPageCount(int pages) {
        scanner.setPageCount(pages);
    }

    /** A held SNMP object (dotted OID): an Integer, a String for text, else a byte[]; null if none. */
    public Object getMib(String oid) {
        return mib.get(oid);
    }

    /** Holds the SNMP object: an Integer as INTEGER, a String or byte[] as OCTET STRING. */
    public void setMib(String oid, Object value) {
        mib.put(oid, value);
    }

    public String getAddress() {
        return address;
    }

    public String getModelName() {
        return modelName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public byte[] getMacAddress() {
        return macAddress.clone();
    }

    private static void closeQuietly(AutoCloseable part) {
        if (part == null) {
            return;
        }
        try {
            part.close();
        } catch (Exception ignored) {
            // stopping: nothing more to do
        }
    }

    /** Runs the stand-in until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        String address = args.length > 0 ? args[0] : System.getProperty("device.address", "127.0.0.1");
        NetworkDeviceStandIn device = start(address);
        System.out.println("device stand-in " + device.getModelName() + " on " + address
                + " (SNMP 161, scanner 54921, print 9100, HTTP 80, HTTPS 443); print jobs in " + device.jobsFolder());
        Runtime.getRuntime().addShutdownHook(new Thread(device::close));
        Thread.currentThread().join();
    }
}
