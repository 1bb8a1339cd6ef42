package scandata;

/**
 * One block of scanned data as the scan session hands it to the image processor, and the
 * description of the page it belongs to.
 */
public class ScanData {

    /**
     * A scanned page: its index in the job and, for CD label and jacket scans, the corners of the
     * printable area found on it (x1,y1 to x4,y4).
     */
    public static class PageInfo {
        public int index;
        /**
         * The corners stay 0 unless something sets them. Only CD label and jacket scans carry
         * them.
         */
        public int x1;
        public int y1;
        public int x2;
        public int y2;
        public int x3;
        public int y3;
        public int x4;
        public int y4;
    }
}
