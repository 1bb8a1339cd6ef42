// Part of the device stand-in (see NetworkDeviceStandIn): the raw print port, TCP 9100. Each
// connection is one job; everything it sends is kept, as it came, in the file job-NNN.prn of the jobs
// folder, so a run can read what the device received.
package devicestandin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

class RawPrintPort implements AutoCloseable {
    static final int PORT = 9100;

    private final ServerSocket server;
    private final File folder;
    private final AtomicInteger jobs = new AtomicInteger();
    private final AtomicInteger receiving = new AtomicInteger();

    RawPrintPort(InetAddress address, File folder) throws IOException {
        this.folder = folder;
        server = new ServerSocket(PORT, 10, address);
        Thread accept = new Thread(this::acceptLoop, "device-standin-print");
        accept.setDaemon(true);
        accept.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                receiving.incrementAndGet();
                Thread job = new Thread(() -> receive(socket), "device-standin-print-job");
                job.setDaemon(true);
                job.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void receive(Socket socket) {
        File file = new File(folder, String.format(Locale.US, "job-%03d.prn", jobs.incrementAndGet()));
        File partial = new File(folder, file.getName() + ".part");
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // the sender broke off: what came is kept
        } finally {
            partial.renameTo(file);
            synchronized (this) {
                receiving.decrementAndGet();
                notifyAll();
            }
        }
    }

    /** Waits (up to 10 s) until no job is being received. */
    synchronized void awaitIdle() {
        long end = System.currentTimeMillis() + 10000;
        while (receiving.get() > 0 && System.currentTimeMillis() < end) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
