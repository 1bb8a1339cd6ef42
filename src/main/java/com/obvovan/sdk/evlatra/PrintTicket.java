/*
 * Models a print ticket as one public field per setting, each a small holder class whose toString
 * prints its values. No code here writes the fields, so unset object fields stay null and print as
 * "null", while int and boolean fields read 0 and false. Several items reuse the Type classes and
 * the Interval class from PrinterDescriptionSection, which ties a ticket to the value sets of that
 * description.
 */
package com.obvovan.sdk.evlatra;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

@SuppressFBWarnings(value = {"UWF_UNWRITTEN_FIELD", "SIC_INNER_SHOULD_BE_STATIC", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"}, justification = "json bean class")
public class PrintTicket {
    // This is a list rather than a single item, so any number of id and value pairs can be
    // carried; it is null when none were set.
    public List<VendorTicketItem> vendor_ticket_item;
    public ColorTicketItem color;
    public DuplexTicketItem duplex;
    public PageOrientationTicketItem page_orientation;
    public CopiesTicketItem copies;
    // Each side is a separate int, and an unset side reads as 0.
    public MarginsTicketItem margins;
    public DpiTicketItem dpi;
    public FitToPageTicketItem fit_to_page;
    public PageRangeTicketItem page_range;
    public MediaSizeTicketItem media_size;
    public CollateTicketItem collate;
    public ReverseOrderTicketItem reverse_order;

    @Override
    public String toString() {
        // Concatenating a null item gives "null" rather than throwing, so a partly filled ticket
        // still prints.
        return "PrintTicket(vendor_ticket_item=" + this.vendor_ticket_item + ", color=" + this.color + ", duplex=" + this.duplex + ", page_orientation=" + this.page_orientation + ", copies=" + this.copies + ", margins=" + this.margins + ", dpi=" + this.dpi + ", fit_to_page=" + this.fit_to_page + ", page_range=" + this.page_range + ", media_size=" + this.media_size + ", collate=" + this.collate + ", reverse_order=" + this.reverse_order + ")";
    }

    public static class ReverseOrderTicketItem {
        /**
         * The boolean cannot tell an unset value from false; only a null ReverseOrderTicketItem
         * marks the setting as absent.
         */
        public boolean reverse_order;

        @Override
        public String toString() {
            return "PrintTicket.ReverseOrderTicketItem(reverse_order=" + this.reverse_order + ")";
        }
    }


    public static class CollateTicketItem {
        public boolean collate;

        @Override
        public String toString() {
            return "PrintTicket.CollateTicketItem(collate=" + this.collate + ")";
        }
    }

    public static class MediaSizeTicketItem {
        /**
         * Sizes are whole microns held in an int, so 210 mm is 210000; the int range caps a side
         * at about 2147 metres.
         */
        public int width_microns;
        public int height_microns;
        public boolean is_continuous_feed;
        public String vendor_id;

        @Override
        public String toString() {
            return "PrintTicket.MediaSizeTicketItem(width_microns=" + this.width_microns + ", height_microns=" + this.height_microns + ", is_continuous_feed=" + this.is_continuous_feed + ", vendor_id=" + this.vendor_id + ")";
        }
    }

    public static class PageRangeTicketItem {
        /**
         * Reuses the Interval type from PrinterDescriptionSection, so a ticket's ranges take the
         * same shape as the description's.
         */
        public List<PrinterDescriptionSection.PageRange.Interval> interval;

        @Override
        public String toString() {
            return "PrintTicket.PageRangeTicketItem(interval=" + this.interval + ")";
        }
    }

    public static class FitToPageTicketItem {
        /**
         * The allowed values are whatever PrinterDescriptionSection.FitToPage.Type defines.
         */
        public PrinterDescriptionSection.FitToPage.Type type;

        @Override
        public String toString() {
            return "PrintTicket.FitToPageTicketItem(type=" + this.type + ")";
        }
    }

    public static class DpiTicketItem {
        /**
         * Horizontal and vertical are separate, so unequal values such as 600 by 300 can be
         * expressed.
         */
        public int horizontal_dpi;
        public int vertical_dpi;
        public String vendor_id;

        @Override
        public String toString() {
            return "PrintTicket.DpiTicketItem(horizontal_dpi=" + this.horizontal_dpi + ", vertical_dpi=" + this.vertical_dpi + ", vendor_id=" + this.vendor_id + ")";
        }
    }

    public static class MarginsTicketItem {
        public int top_microns;
        public int right_microns;
        public int bottom_microns;
        public int left_microns;

        @Override
        public String toString() {
            return "PrintTicket.MarginsTicketItem(top_microns=" + this.top_microns + ", right_microns=" + this.right_microns + ", bottom_microns=" + this.bottom_microns + ", left_microns=" + this.left_microns + ")";
        }
    }

    public static class CopiesTicketItem {
        /**
         * An unset item reads 0 copies, not 1.
         */
        public int copies;

        @Override
        public String toString() {
            return "PrintTicket.CopiesTicketItem(copies=" + this.copies + ")";
        }
    }

    public static class PageOrientationTicketItem {
        public PrinterDescriptionSection.PageOrientation.Type type;

        @Override
        public String toString() {
            return "PrintTicket.PageOrientationTicketItem(type=" + this.type + ")";
        }
    }


    public static class DuplexTicketItem {
        public PrinterDescriptionSection.Duplex.Type type;

        @Override
        public String toString() {
            return "PrintTicket.DuplexTicketItem(type=" + this.type + ")";
        }
    }

    public static class ColorTicketItem {
        public PrinterDescriptionSection.Color.Type type;
        public String vendor_id;

        @Override
        public String toString() {
            // Prints vendor_id before type, the reverse of the declaration order.
            return "PrintTicket.ColorTicketItem(vendor_id=" + this.vendor_id + ", type=" + this.type + ")";
        }
    }

    public static class VendorTicketItem {
        /**
         * Pairs a free-form id with its value; nothing here ties the id to any known option.
         */
        public String id;
        public String value;

        @Override
        public String toString() {
            return "PrintTicket.VendorTicketItem(id=" + this.id + ", value=" + this.value + ")";
        }
    }
}
