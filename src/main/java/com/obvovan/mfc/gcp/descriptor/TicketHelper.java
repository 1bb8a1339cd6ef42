/*
 * Builds, adjusts and compares protobuf cloud job tickets that hold print and scan settings, and
 * maps MIME types to the matching ticket slot, CDD filter file and capability provider. The
 * default factories start from an empty or given ticket and set one field per toBuilder()/build()
 * round, appending vendor items as id/value pairs. The fit methods then reconcile a previously
 * used ticket against a printer or scanner CDD section: a value is kept when the CDD offers it,
 * and otherwise replaced by the option flagged default or, failing that, the first option. The
 * plugin methods narrow a CDD section to what a plugin's parameters allow and copy those
 * parameters into a ticket. Every method is static and shares only the constants and NULL_MSG
 * below; ticket builders return new messages, and only the Excel update methods write their result
 * back into the host.
 */
package com.obvovan.mfc.gcp.descriptor;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;
import static validation.ObjectUtils.firstNonNull;

import app.print.source.PipedVirtualPrinter;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrintSettingPageSize;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSetting;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSettingList;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeJobTicket;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintPreviewHost;
import com.obvovan.mfc.brprint.v2.ui.print.PluginPrintIntentActivity;
import com.obvovan.mfc.brprint.v2.ui.scan.PluginScanIntentActivity;
import com.obvovan.mfc.brprint.v2.ui.setting.DeviceCapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.setting.EsCapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.setting.CapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.setting.PrintDocumentVisibility;
import com.obvovan.mfc.brprint.v2.ui.setting.PrintEmailVisibility;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingActivity;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.brprint.v2.ui.setting.EsLiteCapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.setting.DeviceSettingProvider;
import com.obvovan.mfc.gcp.descriptor.CDD.PrinterDescriptionSection;
import com.obvovan.mfc.gcp.descriptor.CDD.ScannerDescriptionSection;
import com.obvovan.mfc.gcp.descriptor.CDD.VendorCapability;
import com.obvovan.mfc.gcp.descriptor.CJT.CloudJobTicket;
import com.obvovan.mfc.gcp.descriptor.CJT.CloudJobTicket.Builder;
import com.obvovan.mfc.gcp.descriptor.CJT.CollateTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.ColorTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.CopiesTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.DpiTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.DuplexTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.FitToPageTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.MarginsTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.MediaSizeTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.PageOrientationTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.PrintTicketSection;
import com.obvovan.mfc.gcp.descriptor.CJT.VendorTicketItem;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance state; every member is static, so callers use the class only through its
 * static methods and constants.
 */
public class TicketHelper {

  /**
   * Media sizes are in microns, the unit of the ticket's media-size fields: A4 is 210 × 297 mm, so
   * 210000 × 297000. These values are the fallback size outside the US and Canada.
   */
  private static final int A4_HEIGHT_MICRONS = 297000;
  private static final int A4_WIDTH_MICRONS = 210000;
  /**
   * CD jacket size, 240000 wide by 120000 high; getPluginScanFilterSection uses it to recognise a
   * CUSTOM scan size option by its dimensions alone.
   */
  private static final int CDJACKET_HEIGHT_MICRONS = 120000;
  private static final int CDJACKET_WIDTH_MICRONS = 240000;
  /**
   * CD label size, a 120000-micron square; it keeps a ticket out of the borderless enlargement and
   * is the fallback size for CD plugin print tickets.
   */
  private static final int CDLABEL_HEIGHT_MICRONS = 120000;
  private static final int CDLABEL_WIDTH_MICRONS = 120000;
  /**
   * 4 × 6 inch photo size: 4 × 25400 = 101600 and 6 × 25400 = 152400 microns;
   * initDefaultCloudJobTicket tries it for images when Photo L is not chosen.
   */
  private static final int IMAGE_4x6_HEIGHT_MICRONS = 152400;
  private static final int IMAGE_4x6_WIDTH_MICRONS = 101600;
  /**
   * Photo L size, 89 × 127 mm; initDefaultCloudJobTicket tries it first for images, but only when
   * the context's country is JP.
   */
  private static final int IMAGE_Photo_L_HEIGHT_MICRONS = 127000;
  private static final int IMAGE_Photo_L_WIDTH_MICRONS = 89000;
  /**
   * getUseStdTrayInfo maps the raw value "false" to KEY_OFF and every other non-empty value to
   * KEY_ON.
   */
  private static final String KEY_FALSE = "false";
  private static final String KEY_OFF = "OFF";
  private static final String KEY_ON = "ON";
  /**
   * Letter size, 8.5 × 11 inches: 8.5 × 25400 = 215900 and 11 × 25400 = 279400 microns; chosen
   * when the locale is US or Canada.
   */
  private static final int LETTER_HEIGHT_MICRONS = 279400;
  private static final int LETTER_WIDTH_MICRONS = 215900;
  /**
   * Added to both dimensions by changeImageSizeForBorderless, so A4 at 210000 × 297000 becomes
   * 212000 × 299000 when all margins are zero.
   */
  private static final int OFFSET_FOR_BORDERLESS_MICRONS = 2000;

  /**
   * equals() uses this object in place of a null argument; only toByteArray is called there, and
   * it returns a zero-length array, so a null compares as a message with no serialized bytes.
   */
  private static final GeneratedMessage NULL_MSG = new GeneratedMessage() {

    // One shared empty array, returned on every toByteArray call, so no allocation happens per
    // comparison.
    private final byte[] nullArray = new byte[0];

    // This override and the other builder and descriptor accessors below return null; equals()
    // never calls them, so the object serves only for byte comparison and must not be passed to
    // protobuf code that needs a builder or field table.
    @Override
    protected Message.Builder newBuilderForType(GeneratedMessage.BuilderParent builderParent) {
      return null;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return null;
    }

    @Override
    public Message.Builder newBuilderForType() {
      return null;
    }

    @Override
    public Message.Builder toBuilder() {
      return null;
    }

    @Override
    public byte[] toByteArray() {
      return nullArray;
    }

    @Override
    public Message getDefaultInstanceForType() {
      return null;
    }
  };

  /**
   * Applies the scan defaults of createScanTicket to an empty default ticket, so the result has
   * only a scan section.
   */
  public static CloudJobTicket createDefaultScanTicket() {
    return createScanTicket(requireNonNull(CloudJobTicket.getDefaultInstance()));
  }

  /**
   * Chooses Letter when the default locale's country is US or CA, compared without case and
   * ignoring language, so fr_CA also gets Letter here; any other country gets A4. Each later
   * setting is applied in its own toBuilder()/build() round, and only the scan section of base
   * changes.
   */
  static CloudJobTicket createScanTicket(CloudJobTicket base) {
    // Reads the JVM default locale, not a Context configuration as isUSAorCANADA does, so the two
    // checks can see different countries.
    final Locale locale = Locale.getDefault();
    final String country = locale.getCountry();
    int imagewidth = A4_WIDTH_MICRONS;
    int imageheight = A4_HEIGHT_MICRONS;

    //区分はUSとCA のみで、他はすべてA4紙
    if (country.equalsIgnoreCase("US") || country.equalsIgnoreCase("CA")) {
      imagewidth = LETTER_WIDTH_MICRONS;
      imageheight = LETTER_HEIGHT_MICRONS;
    }

    // Protobuf messages are immutable, so each step copies base into a builder, edits the scan
    // section and rebuilds; reassigning base carries each result into the next step.
    Builder builder =  base.toBuilder();
    builder.getScanBuilder().getMediaSizeBuilder().setWidthMicrons(imagewidth).setHeightMicrons(imageheight);
    base = requireNonNull(builder.build());

    builder =  base.toBuilder();
    builder.getScanBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.NO_DUPLEX);
    base = requireNonNull(builder.build());

    builder =  base.toBuilder();
    // The vendor id "Color" is paired with the standard colour type; fitScanTicket matches scan
    // colour by vendor id, so this string is what later fitting compares.
    builder.getScanBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_COLOR).setVendorId("Color");
    base = requireNonNull(builder.build());

      builder =  base.toBuilder();
      // Appends a CDLabelCopy item set to "false" to the scan section; the scan setPluginParams
      // later sets it to "true", adds it or removes it depending on the plugin's CD label flag.
      builder.getScanBuilder().addVendorTicketItem(VendorTicketItem.newBuilder().setId("CDLabelCopy").setValue("false").build());
      base = requireNonNull(builder.build());

    return base;
  }

  /**
   * create default copy ticket (scan and print sections)
   *
   * @return {@link CloudJobTicket} default copy ticket
   */

  public static CloudJobTicket createDefaultCopyTicket(Locale locale) {
    // Builds the scan section first and feeds that ticket into the print-section builder, so the
    // returned copy ticket holds both sections.
    CloudJobTicket cjt = createCopyScanTicket(
        requireNonNull(CloudJobTicket.getDefaultInstance()), locale);
    cjt = createCopyPrintTicket(cjt, locale);
    return cjt;
  }

  /**
   * Locale.equals compares language and country, so only en_US and en_CA select Letter here; fr_CA
   * is neither and gets A4, although createScanTicket would give Letter for the same country.
   */
  static CloudJobTicket createCopyPrintTicket(CloudJobTicket base, Locale locale) {

    if (locale.equals(Locale.US) || locale.equals(Locale.CANADA)) {
      Builder builder = base.toBuilder();
      builder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(LETTER_WIDTH_MICRONS)
          .setHeightMicrons(LETTER_HEIGHT_MICRONS);
      base = requireNonNull(builder.build());
    } else {
      Builder builder = base.toBuilder();
      builder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(A4_WIDTH_MICRONS)
          .setHeightMicrons(A4_HEIGHT_MICRONS);
      base = requireNonNull(builder.build());
    }

    Builder builder = base.toBuilder();
    // A copy ticket always starts at one copy, whatever copies count base carried.
    builder.getPrintBuilder().getCopiesBuilder().setCopies(1);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.NO_DUPLEX);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_COLOR);
    base = requireNonNull(builder.build());

    // From here each addVendorTicketItemBuilder call appends a new id/value pair; an item with the
    // same id already in base stays, and lookups such as getTrayValueById return whichever comes
    // first.
    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageOutputQuality")
        .setValue("Photographic");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageMediaType")
        .setValue("Plain");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    // Appends a marker item with an id and no value; hasCopyPrintTicket detects a copy job by this
    // id alone.
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("com.obvovan.mfc.brprint.vendorid.CopyPrint");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Density").setValue("5");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Roll_Printer_Case")
        .setValue("None");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("FeedMode")
        .setValue("NoFeedRollPaper");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Input_Tray_unit")
        .setValue("Auto");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Output_Bin_unit")
        .setValue("Auto");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Use_StdTray_When_Full")
        .setValue("false");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("CDLabelCopy").setValue("false");
    base = requireNonNull(builder.build());

    base = requireNonNull(base);

    // The DPI is derived from the ticket as assembled so far, so it runs after the media size and
    // vendor items are in place and getPrintDPI sees them.
    final Point printDpi = GcpDescHelper.getPrintDPI(base);
    builder = base.toBuilder();
    builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(printDpi.x).setVerticalDpi(printDpi.y);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().getFitToPageBuilder().setType(CDD.FitToPage.Type.FIT_TO_PAGE);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    // 6000 microns is 6 mm on every side, the same margins createDefaultInstance and
    // createSendFaxTicket use.
    builder.getPrintBuilder().getMarginsBuilder().setTopMicrons(6000)
        .setBottomMicrons(6000)
        .setLeftMicrons(6000)
        .setRightMicrons(6000);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().getPageOrientationBuilder()
        .setType(CDD.PageOrientation.Type.PORTRAIT);
    base = requireNonNull(builder.build());

    return base;
  }

  /**
   * Sets the scan size by the same Locale.equals rule as createCopyPrintTicket, fixes single-sided
   * standard colour and enables the scan section's copy flag; unlike createScanTicket it adds no
   * vendor items and no colour vendor id.
   */
  static CloudJobTicket createCopyScanTicket(CloudJobTicket base, Locale locale) {
    if (locale.equals(Locale.US) || locale.equals(Locale.CANADA)) {
      Builder builder = base.toBuilder();
      builder.getScanBuilder().getMediaSizeBuilder()
          .setWidthMicrons(LETTER_WIDTH_MICRONS)
          .setHeightMicrons(LETTER_HEIGHT_MICRONS);
      base = requireNonNull(builder.build());
    } else {
      Builder builder = base.toBuilder();
      builder.getScanBuilder().getMediaSizeBuilder()
          .setWidthMicrons(A4_WIDTH_MICRONS)
          .setHeightMicrons(A4_HEIGHT_MICRONS);
      base = requireNonNull(builder.build());
    }

    Builder builder = base.toBuilder();
    builder.getScanBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.NO_DUPLEX);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getScanBuilder().getColorBuilder()
        .setType(CDD.Color.Type.STANDARD_COLOR);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    // Marks the scan section as feeding a copy; addCopyScanTicket sets the same flag on an
    // existing ticket.
    builder.getScanBuilder().getCopyBuilder().setIsEnable(true);
    base = requireNonNull(builder.build());

    return base;
  }

  /**
   * Same as createCopyScanTicket except that the scan colour is monochrome.
   */
  static CloudJobTicket createFaxScanTicket(CloudJobTicket base, Locale locale) {

    if (locale.equals(Locale.US) || locale.equals(Locale.CANADA)) {
      Builder builder = base.toBuilder();
      builder.getScanBuilder().getMediaSizeBuilder()
          .setWidthMicrons(LETTER_WIDTH_MICRONS)
          .setHeightMicrons(LETTER_HEIGHT_MICRONS);
      base = requireNonNull(builder.build());
    } else {
      Builder builder = base.toBuilder();
      builder.getScanBuilder().getMediaSizeBuilder()
          .setWidthMicrons(A4_WIDTH_MICRONS)
          .setHeightMicrons(A4_HEIGHT_MICRONS);
      base = requireNonNull(builder.build());
    }

    Builder builder = base.toBuilder();
    builder.getScanBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.NO_DUPLEX);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getScanBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_MONOCHROME);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getScanBuilder().getCopyBuilder().setIsEnable(true);
    base = requireNonNull(builder.build());

    return base;

  }

  /**
   * Builds the print half of a fax ticket: Letter or A4 by locale, one copy, single-sided
   * monochrome. It uses a fixed 200 × 200 DPI with vendor id "FINE" instead of getPrintDPI, AUTO
   * orientation and local PDF conversion.
   */
  static CloudJobTicket createSendFaxTicket(CloudJobTicket base, Locale locale) {

    if (locale.equals(Locale.US) || locale.equals(Locale.CANADA)) {
      Builder builder = base.toBuilder();
      builder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(LETTER_WIDTH_MICRONS)
          .setHeightMicrons(LETTER_HEIGHT_MICRONS);
      base = requireNonNull(builder.build());
    } else {
      Builder builder = base.toBuilder();
      builder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(A4_WIDTH_MICRONS)
          .setHeightMicrons(A4_HEIGHT_MICRONS);
      base = requireNonNull(builder.build());
    }

    Builder builder = base.toBuilder();
    builder.getPrintBuilder().getCopiesBuilder().setCopies(1);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.NO_DUPLEX);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_MONOCHROME);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageOutputQuality")
        .setValue("Photographic");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    // The resolution is set directly, so this ticket does not depend on the DPI lookup the other
    // factories use.
    builder.getPrintBuilder().getDpiBuilder().setVerticalDpi(200)
        .setHorizontalDpi(200).setVendorId("FINE");
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().getFitToPageBuilder().setType(CDD.FitToPage.Type.FIT_TO_PAGE);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().getMarginsBuilder().setTopMicrons(6000)
        .setBottomMicrons(6000).setLeftMicrons(6000)
        .setRightMicrons(6000);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().getPageOrientationBuilder()
        .setType(CDD.PageOrientation.Type.AUTO);
    base = requireNonNull(builder.build());

    builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("pdf_convert_mode")
        .setValue("Local");
    base = requireNonNull(builder.build());

    return base;
  }

  /**
   * Builds the print section in one builder chain, with no scan section and no locale check:
   * always A4, 300 × 300 DPI, collate off, one copy and 6 mm margins, followed by a fixed list of
   * vendor items appended in the order written.
   */
  public static CloudJobTicket createDefaultInstance() {
    PrintTicketSection.Builder builtPrintTicketSection = PrintTicketSection.newBuilder()
        .setCollate(CollateTicketItem.newBuilder().setCollate(false))
        .setColor(
            ColorTicketItem.newBuilder().setType(CDD.Color.Type.STANDARD_COLOR))
        .setCopies(CopiesTicketItem.newBuilder().setCopies(1))
        .setDpi(DpiTicketItem.newBuilder().setHorizontalDpi(300)
            .setVerticalDpi(300))
        .setDuplex(DuplexTicketItem.newBuilder().setType(CDD.Duplex.Type.NO_DUPLEX))
        .setFitToPage(FitToPageTicketItem.newBuilder()
            .setType(CDD.FitToPage.Type.FIT_TO_PAGE))
        .setMargins(MarginsTicketItem.newBuilder()
            .setLeftMicrons(6000)
            .setTopMicrons(6000)
            .setRightMicrons(6000)
            .setBottomMicrons(6000))
        .setMediaSize(MediaSizeTicketItem.newBuilder()
            .setWidthMicrons(A4_WIDTH_MICRONS)
            .setHeightMicrons(A4_HEIGHT_MICRONS))
        .setPageOrientation(PageOrientationTicketItem.newBuilder()
            .setType(CDD.PageOrientation.Type.PORTRAIT))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("Density")
            .setValue("5"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("FeedMode")
            .setValue("NoFeedRollPaper"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("PageOutputQuality")
            .setValue("Photographic"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("PageMediaType")
            .setValue("Plain"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("Xls_Fit_to_page")
            .setValue("USE_ORIGINAL_SETTING"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("Xls_Page_orientation")
            .setValue("PORTRAIT"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("pdf_convert_mode")
            .setValue("Local"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("Input_Tray_unit")
            .setValue("Auto"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("Output_Bin_unit")
            .setValue("Auto"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("Use_StdTray_When_Full")
            .setValue("false"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("CDLabelCopy")
            .setValue("false"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("CDLabelPrintQuality")
            .setValue("CDLabelMediaNormal"))
        .addVendorTicketItem(VendorTicketItem.newBuilder()
            .setId("Roll_Printer_Case")
            .setValue("None"));
    // The print section is built before it is set, so later edits to builtPrintTicketSection
    // cannot reach the returned ticket.
    return requireNonNull(CloudJobTicket.newBuilder()
        .setPrint(builtPrintTicketSection.build())
        .build());
  }

  /**
   * Compares only the print sections: vendor items with shared ids, media size, colour type,
   * duplex type and the four margins. Copies, DPI, orientation, fit-to-page and collate are not
   * compared.
   */
  public static boolean ticketEquals(CloudJobTicket ticket1, CloudJobTicket ticket2) {
    PrintTicketSection ticketSection1 = ticket1.getPrint();
    PrintTicketSection ticketSection2 = ticket2.getPrint();

    List<VendorTicketItem> vendorTicketList1 = ticketSection1.getVendorTicketItemList();
    List<VendorTicketItem> vendorTicketList2 = ticketSection2.getVendorTicketItemList();

    // For each vendor item of ticket2, every item of ticket1 with the same id must hold the same
    // value; an id present on one side only is ignored. Example: ticket1 {Density=5} and ticket2
    // {Density=5, FeedMode=NoFeedRollPaper} pass this check.
    for (VendorTicketItem vendorTicket1 : vendorTicketList2) {
      String id1 = vendorTicket1.getId();
      String value1 = vendorTicket1.getValue();
      for (VendorTicketItem vendorTicket2 : vendorTicketList1) {
        String id2 = vendorTicket2.getId();
        String value2 = vendorTicket2.getValue();
        if (id2.equals(id1)) {
          if (!value2.equals(value1)) {
            return false;
          }
        }
      }
    }

    // Media sizes must match in both width and height; 210000×297000 against 297000×210000 counts
    // as different.
    MediaSizeTicketItem mediaSize1 = ticketSection1.getMediaSize();
    MediaSizeTicketItem mediaSize2 = ticketSection2.getMediaSize();
    if (mediaSize1.getHeightMicrons() != mediaSize2.getHeightMicrons()
        || mediaSize1.getWidthMicrons() != mediaSize2.getWidthMicrons()) {
      return false;
    }
    ColorTicketItem colorTicketItem1 = ticketSection1.getColor();
    ColorTicketItem colorTicketItem2 = ticketSection2.getColor();
    // Enum types are compared through their names, so two values of the same constant are equal.
    if (!colorTicketItem1.getType().name().equals(colorTicketItem2.getType().name())) {
      return false;
    }
    DuplexTicketItem duplexTicketItem1 = ticketSection1.getDuplex();
    DuplexTicketItem duplexTicketItem2 = ticketSection2.getDuplex();
    if (!duplexTicketItem1.getType().name().equals(duplexTicketItem2.getType().name())) {
      return false;
    }
    MarginsTicketItem marginsTicketItem1 = ticketSection1.getMargins();
    MarginsTicketItem marginsTicketItem2 = ticketSection2.getMargins();
    if (marginsTicketItem1.getTopMicrons() != marginsTicketItem2.getTopMicrons()
        || marginsTicketItem1.getRightMicrons() != marginsTicketItem2.getRightMicrons()
        || marginsTicketItem1.getBottomMicrons() != marginsTicketItem2.getBottomMicrons()
        || marginsTicketItem1.getLeftMicrons() != marginsTicketItem2.getLeftMicrons()) {
      return false;
    }
    return true;
  }

  /**
   * Starts from the ticket's print section, forces monochrome when the CDD lists fewer than two
   * colour options, then replaces the vendor items with MIME-specific defaults. The returned
   * ticket carries only a print section, so a scan section on the input ticket is not kept.
   */
  static CloudJobTicket initCloudJobTicket(final String mimeType,
      final CloudJobTicket ticket, final PrinterDescriptionSection cdd) {
    PrintTicketSection.Builder printTicketSectionBudilder = requireNonNull(ticket).getPrint().toBuilder();

    final List<CDD.Color.Option> colorOptionList = cdd.getColor().getOptionList();
    // A CDD with zero or one colour option cannot switch colour, so the ticket is set to standard
    // monochrome even if that single option is a colour type.
    if (colorOptionList == null || colorOptionList.size() < 2) {
      printTicketSectionBudilder.setColor(ColorTicketItem.newBuilder().setType(
          CDD.Color.Type.STANDARD_MONOCHROME));
    }

    // Tests for the substring "image/", so "image/jpeg" and "image/png" both take the image
    // defaults.
    if (requireNonNull(mimeType).contains("image/")) {
      return initCloudJobTicketWithImage(requireNonNull(printTicketSectionBudilder), cdd);
    }

    return initCloudJobTicketWithOutImage(mimeType, requireNonNull(printTicketSectionBudilder));
  }

  /**
   * Clears the vendor items and adds the document defaults Photographic quality, Plain media and
   * 1in1 layout, then forces monochrome for plain-text MIME. The colour set earlier by
   * initCloudJobTicket stays otherwise.
   */
  static CloudJobTicket initCloudJobTicketWithOutImage(String mimeType,
                                                       final PrintTicketSection.Builder printTicketSectionBudilder) {

    printTicketSectionBudilder.clearVendorTicketItem();
    final List<VendorTicketItem> vendorTicketItemList = printTicketSectionBudilder.getVendorTicketItemList();
    if (vendorTicketItemList.isEmpty()) {
      printTicketSectionBudilder
              .addVendorTicketItem(
                      VendorTicketItem.newBuilder().setId("PageOutputQuality").setValue("Photographic"))
              .addVendorTicketItem(VendorTicketItem.newBuilder().setId("PageMediaType").setValue("Plain"))
              .addVendorTicketItem(VendorTicketItem.newBuilder().setId("PageLayout").setValue("1in1"));
    } else {
      for (final VendorTicketItem item : vendorTicketItemList) {
        if ("PageMediaType".equals(item.getId())) {
          printTicketSectionBudilder.addVendorTicketItem(
                  VendorTicketItem.newBuilder().setId("PageMediaType").setValue("Plain"));
        } else {
          printTicketSectionBudilder.addVendorTicketItem(item);
        }
      }
    }
    // テキストメール印刷はモノクロ
    if("text/plain".equals(mimeType)){
      // Plain text is always printed monochrome, overriding whatever colour the CDD check left.
      printTicketSectionBudilder.getColorBuilder().setType(CDD.Color.Type.STANDARD_MONOCHROME);
    }
    return CloudJobTicket.newBuilder()
            .setPrint(printTicketSectionBudilder.build())
            .build();
  }

  /**
   * Clears the vendor items and adds the photo defaults: Normal quality, PhotographicGlossy media
   * and 1in1 layout. Colour is left as initCloudJobTicket set it.
   */
  static CloudJobTicket initCloudJobTicketWithImage(final PrintTicketSection.Builder printTicketSectionBudilder, final PrinterDescriptionSection cdd) {
    printTicketSectionBudilder.clearVendorTicketItem();
    final List<VendorTicketItem> vendorTicketItemList = printTicketSectionBudilder.getVendorTicketItemList();
    if (vendorTicketItemList.isEmpty()) {
      printTicketSectionBudilder
          .addVendorTicketItem(
              VendorTicketItem.newBuilder().setId("PageOutputQuality").setValue("Normal"))
          .addVendorTicketItem(
              VendorTicketItem.newBuilder().setId("PageMediaType").setValue("PhotographicGlossy"))
          .addVendorTicketItem(VendorTicketItem.newBuilder().setId("PageLayout").setValue("1in1"));
    } else {
      for (final VendorTicketItem item : vendorTicketItemList) {
        if ("PageMediaType".equals(item.getId())) {
          printTicketSectionBudilder.addVendorTicketItem(
              VendorTicketItem.newBuilder().setId("PageMediaType").setValue("Plain"));
        } else {
          printTicketSectionBudilder.addVendorTicketItem(item);
        }
      }
    }
    return CloudJobTicket.newBuilder()
        .setPrint(printTicketSectionBudilder.build())
        .build();
  }

  /**
   * Reads the country from the context's configuration locale and compares it case-sensitively
   * with "US" and "CA"; language is ignored, so fr_CA returns true.
   */
  private static boolean isUSAorCANADA(Context context) {
    if (requireNonNull(context).getResources().getConfiguration().locale.getCountry().equals("US")
        || requireNonNull(context).getResources().getConfiguration().locale.getCountry()
        .equals("CA")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same configuration lookup as isUSAorCANADA, true only for the country code "JP".
   */
  private static boolean isCountryOfJP(Context context) {
    if (requireNonNull(context).getResources().getConfiguration().locale.getCountry().equals("JP")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Picks only the print media size and returns everything else in ticket unchanged. For an image
   * MIME type, Photo L is tried first in Japan, then 4×6, and finally Letter or A4 by country;
   * other types go straight to Letter or A4.
   */
  public static CloudJobTicket initDefaultCloudJobTicket(Context context,
                                                  final String mimeType, final CloudJobTicket ticket,
                                                  final List<CDD.MediaSize.Option> mediaSizeOptionList) {
    Builder builder = ticket.toBuilder();
    if (requireNonNull(mimeType).contains("image/")) {
      Context checkedContext = requireNonNull(context);
      // Pairs hold width first, then height, in microns, matching how the sizes are written into
      // the ticket below.
      Pair<Integer, Integer> photoSizeMicrons = new Pair<>(IMAGE_4x6_WIDTH_MICRONS, IMAGE_4x6_HEIGHT_MICRONS);
      Pair<Integer, Integer> L_PhotoSizeMicrons = new Pair<>(IMAGE_Photo_L_WIDTH_MICRONS, IMAGE_Photo_L_HEIGHT_MICRONS);
      // A size counts as available when getMediaSizeLabelForPair returns something other than the
      // unknown-size label for it within mediaSizeOptionList. Example: a JP device whose options
      // include 89000×127000 gets Photo L, and without it falls through to 4×6.
      if (isCountryOfJP(context) && !SettingUtility.getUnknownSizeLabel().equals(SettingUtility.getMediaSizeLabelForPair(checkedContext, L_PhotoSizeMicrons, mediaSizeOptionList))) {
        builder.getPrintBuilder().getMediaSizeBuilder()
            .setWidthMicrons(IMAGE_Photo_L_WIDTH_MICRONS)
            .setHeightMicrons(IMAGE_Photo_L_HEIGHT_MICRONS);
      } else if (!SettingUtility.getUnknownSizeLabel().equals(SettingUtility.getMediaSizeLabelForPair(checkedContext, photoSizeMicrons, mediaSizeOptionList))) {
        builder.getPrintBuilder().getMediaSizeBuilder()
            .setWidthMicrons(IMAGE_4x6_WIDTH_MICRONS)
            .setHeightMicrons(IMAGE_4x6_HEIGHT_MICRONS);
      } else {
        // Neither photo size is in the option list, so the plain-paper regional default is used,
        // the same as for non-image types.
        if (isUSAorCANADA(context)) {
          builder.getPrintBuilder().getMediaSizeBuilder()
              .setWidthMicrons(LETTER_WIDTH_MICRONS)
              .setHeightMicrons(LETTER_HEIGHT_MICRONS);
        } else {
          builder.getPrintBuilder().getMediaSizeBuilder()
              .setWidthMicrons(A4_WIDTH_MICRONS)
              .setHeightMicrons(A4_HEIGHT_MICRONS);
        }
      }
    } else {
      // This branch passes context to isUSAorCANADA without the requireNonNull check used on the
      // image path.
      if (isUSAorCANADA(context)) {
        builder.getPrintBuilder().getMediaSizeBuilder()
            .setWidthMicrons(LETTER_WIDTH_MICRONS)
            .setHeightMicrons(LETTER_HEIGHT_MICRONS);
      } else {
        builder.getPrintBuilder().getMediaSizeBuilder()
            .setWidthMicrons(A4_WIDTH_MICRONS)
            .setHeightMicrons(A4_HEIGHT_MICRONS);
      }
    }
    // Builds a new ticket; the input ticket is not modified.
    return requireNonNull(builder).build();
  }

  /**
   * Compares two messages by their serialized bytes, with a null argument treated as NULL_MSG. Two
   * nulls are therefore equal, and messages of different types with identical bytes also compare
   * equal.
   */
  public static boolean equals(GeneratedMessage lhs, GeneratedMessage rhs) {
    final GeneratedMessage smsg = firstNonNull(lhs, NULL_MSG);
    final GeneratedMessage rmsg = firstNonNull(rhs, NULL_MSG);
    // Arrays.equals compares element by element, so the result depends only on the bytes each
    // message serializes to.
    return Arrays.equals(smsg.toByteArray(), rmsg.toByteArray());
  }

  /**
   * Builds a default print ticket on top of base for the EsDevice path. Compared with the laser
   * variant the only difference is monochrome colour; a Photo source changes quality, fit mode and
   * orientation. Vendor items are appended, so the ids here are added after any already in base.
   */
  public static CloudJobTicket createDefaultESPrintTicket(final CloudJobTicket base, final Locale locale, final SourceType sourceType) {
    CloudJobTicket newCjt = base;
    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageMediaType")
          .setValue("Plain");
      newCjt = requireNonNull(builder.build());
    }

    // Locale.equals compares language and country, so only en_US and en_CA get Letter and every
    // other locale gets A4.
    if (locale.equals(Locale.US) || locale.equals(Locale.CANADA)) {
      final Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(LETTER_WIDTH_MICRONS)
          .setHeightMicrons(LETTER_HEIGHT_MICRONS);
      newCjt = requireNonNull(builder.build());
    } else {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(A4_WIDTH_MICRONS)
          .setHeightMicrons(A4_HEIGHT_MICRONS);
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getCopiesBuilder().setCopies(1);
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageLayout").setValue("1in1");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.NO_DUPLEX);
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      // This variant fixes monochrome; createDefaultLaserPrintTicket and
      // createDefaultInkPrintTicket set standard colour at the same step.
      builder.getPrintBuilder().getColorBuilder()
          .setType(CDD.Color.Type.STANDARD_MONOCHROME);
      newCjt = requireNonNull(builder.build());
    }

    // Photo sources get Normal quality and every other SourceType gets Photographic;
    // getDpiForPhoto and getPrintDPI later read the ticket, so this choice is in place before the
    // DPI step.
    if (sourceType == SourceType.Photo) {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageOutputQuality").setValue("Normal");
      newCjt = requireNonNull(builder.build());
    } else {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageOutputQuality").setValue("Photographic");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Density").setValue("5");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Roll_Printer_Case").setValue("None");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("FeedMode").setValue("FixedPageSizeFeed");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Xls_Fit_to_page").setValue("USE_ORIGINAL_SETTING");
      newCjt = requireNonNull(builder.build());

    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Xls_Page_orientation").setValue("PORTRAIT");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("pdf_convert_mode").setValue("Local");
      newCjt = requireNonNull(builder.build());
    }

    newCjt = requireNonNull(newCjt);
    // The DPI is computed from the ticket built so far, so it follows the quality, media type and
    // size steps above and reflects their values.
    Point printDpi = GcpDescHelper.getPrintDPI(newCjt);
    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(printDpi.x).setVerticalDpi(printDpi.y);
      newCjt = requireNonNull(builder.build());
    }

    {
      // Photo fills the page, with cropping allowed by FILL_PAGE, while other sources fit the
      // whole page inside the printable area.
      if (sourceType == SourceType.Photo) {
        Builder builder = newCjt.toBuilder();
        builder.getPrintBuilder().getFitToPageBuilder().setType(CDD.FitToPage.Type.FILL_PAGE);
        newCjt = requireNonNull(builder.build());
      } else {
        Builder builder = newCjt.toBuilder();
        builder.getPrintBuilder().getFitToPageBuilder().setType(CDD.FitToPage.Type.FIT_TO_PAGE);
        newCjt = requireNonNull(builder.build());
      }
    }

    {
      Builder builder = newCjt.toBuilder();
      // 4270 microns, about 4.27 mm, on each side for both photo and document sources in this
      // variant.
      builder.getPrintBuilder().getMarginsBuilder().setTopMicrons(4270)
          .setBottomMicrons(4270)
          .setLeftMicrons(4270)
          .setRightMicrons(4270);
      newCjt = requireNonNull(builder.build());
    }

    // Photos let orientation follow the content with AUTO; other sources are fixed to portrait.
    if (sourceType == SourceType.Photo) {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getPageOrientationBuilder()
          .setType(CDD.PageOrientation.Type.AUTO);
      newCjt = requireNonNull(builder.build());
    } else {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getPageOrientationBuilder()
          .setType(CDD.PageOrientation.Type.PORTRAIT);
      newCjt = requireNonNull(builder.build());
    }

    return newCjt;
  }

  /**
   * Only Photo is tested in this class; the other constants all take the same non-photo branches
   * of the default ticket factories.
   */
  public enum SourceType {
    Photo, PdfOffice, Txt, Web, Fax, Map, Plugin,
  }

  /**
   * Same steps and values as createDefaultESPrintTicket except that colour is standard colour;
   * getDefaultTicket uses it for NfcDevice and for non-inkjet WifiDevice printers.
   */
  public static CloudJobTicket createDefaultLaserPrintTicket(final CloudJobTicket base, final Locale locale, final SourceType sourceType) {
    CloudJobTicket newCjt = base;

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageMediaType")
          .setValue("Plain");
      newCjt = requireNonNull(builder.build());
    }

    // Letter only for exact en_US or en_CA locales, otherwise A4, decided before the DPI step
    // reads the size.
    if (locale.equals(Locale.US) || locale.equals(Locale.CANADA)) {
      final Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(LETTER_WIDTH_MICRONS)
          .setHeightMicrons(LETTER_HEIGHT_MICRONS);
      newCjt = requireNonNull(builder.build());
    } else {
      final Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(A4_WIDTH_MICRONS)
          .setHeightMicrons(A4_HEIGHT_MICRONS);
      newCjt = requireNonNull(builder.build());
    }

    {
      final Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getCopiesBuilder().setCopies(1);
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageLayout").setValue("1in1");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.NO_DUPLEX);
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_COLOR);
      newCjt = requireNonNull(builder.build());
    }

    if (sourceType == SourceType.Photo) {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageOutputQuality").setValue("Normal");
      newCjt = requireNonNull(builder.build());
    } else {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageOutputQuality").setValue("Photographic");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Density").setValue("5");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Roll_Printer_Case").setValue("None");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("FeedMode").setValue("FixedPageSizeFeed");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Xls_Fit_to_page").setValue("USE_ORIGINAL_SETTING");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Xls_Page_orientation").setValue("PORTRAIT");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("pdf_convert_mode").setValue("Local");
      newCjt = requireNonNull(builder.build());
    }

    newCjt = requireNonNull(newCjt);
    // DPI comes from the ticket after all vendor items are appended, the same order the other
    // factories keep.
    final Point printDpi = GcpDescHelper.getPrintDPI(newCjt);
    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(printDpi.x).setVerticalDpi(printDpi.y);
      newCjt = requireNonNull(builder.build());
    }

    {
      if (sourceType == SourceType.Photo) {
        Builder builder = newCjt.toBuilder();
        builder.getPrintBuilder().getFitToPageBuilder()
            .setType(CDD.FitToPage.Type.FILL_PAGE);
        newCjt = requireNonNull(builder.build());
      } else {
        Builder builder = newCjt.toBuilder();
        builder.getPrintBuilder().getFitToPageBuilder()
            .setType(CDD.FitToPage.Type.FIT_TO_PAGE);
        newCjt = requireNonNull(builder.build());
      }
    }

    {
      // 4270-micron margins are applied for every source type here, photos included.
      final Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getMarginsBuilder()
          .setTopMicrons(4270)
          .setBottomMicrons(4270)
          .setLeftMicrons(4270)
          .setRightMicrons(4270);
      newCjt = requireNonNull(builder.build());
    }

    if (sourceType == SourceType.Photo) {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getPageOrientationBuilder()
          .setType(CDD.PageOrientation.Type.AUTO);
      newCjt = requireNonNull(builder.build());
    } else {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getPageOrientationBuilder()
          .setType(CDD.PageOrientation.Type.PORTRAIT);
      newCjt = requireNonNull(builder.build());
    }

    return newCjt;
  }

  /**
   * Builds the inkjet default print ticket: standard colour, tray and CD label vendor items in
   * addition to the shared ones, and margins that depend on the source. Photo sources get zero
   * margins, which later code treats as borderless.
   */
  public static CloudJobTicket createDefaultInkPrintTicket(final CloudJobTicket base, final Locale locale, final SourceType sourceType) {
    CloudJobTicket newCjt = base;

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageMediaType")
          .setValue("Plain");
      newCjt = requireNonNull(builder.build());
    }

    if (locale.equals(Locale.US) || locale.equals(Locale.CANADA)) {
      final Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(LETTER_WIDTH_MICRONS)
          .setHeightMicrons(LETTER_HEIGHT_MICRONS);
      newCjt = requireNonNull(builder.build());
    } else {
      final Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(A4_WIDTH_MICRONS)
          .setHeightMicrons(A4_HEIGHT_MICRONS);
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getCopiesBuilder().setCopies(1);
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageLayout").setValue("1in1");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.NO_DUPLEX);
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_COLOR);
      newCjt = requireNonNull(builder.build());
    }

    if (sourceType == SourceType.Photo) {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageOutputQuality").setValue("Normal");
      newCjt = requireNonNull(builder.build());
    } else {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("PageOutputQuality").setValue("Photographic");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Density").setValue("5");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Roll_Printer_Case").setValue("None");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("FeedMode").setValue("FixedPageSizeFeed");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Xls_Fit_to_page").setValue("USE_ORIGINAL_SETTING");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Xls_Page_orientation").setValue("PORTRAIT");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("pdf_convert_mode").setValue("Local");
      newCjt = requireNonNull(builder.build());
    }

    {
      // Tray items start at "Auto" and "false"; getInputTrayInfo, getOutputTrayInfo and
      // getUseStdTrayInfo read these ids back for display.
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Input_Tray_unit").setValue("Auto");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Output_Bin_unit").setValue("Auto");
      newCjt = requireNonNull(builder.build());
    }

    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("Use_StdTray_When_Full").setValue("false");
      newCjt = requireNonNull(builder.build());
    }

    {
      // CD label copy is off and the CD label print quality starts at CDLabelMediaNormal, the
      // value initCDPluginPrintQuality also restores.
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("CDLabelCopy").setValue("false");
      newCjt = requireNonNull(builder.build());
    }
    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().addVendorTicketItemBuilder().setId("CDLabelPrintQuality").setValue("CDLabelMediaNormal");
      newCjt = requireNonNull(builder.build());
    }

    newCjt = requireNonNull(newCjt);
    // DPI is derived after all vendor items and the size are set, so the tray and CD label items
    // are visible to the lookup.
    final Point printDpi = GcpDescHelper.getPrintDPI(newCjt);
    {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(printDpi.x).setVerticalDpi(printDpi.y);
      newCjt = requireNonNull(builder.build());
    }

    {
      if (sourceType == SourceType.Photo) {
        Builder builder = newCjt.toBuilder();
        builder.getPrintBuilder().getFitToPageBuilder()
            .setType(CDD.FitToPage.Type.FILL_PAGE);
        newCjt = requireNonNull(builder.build());
      } else {
        Builder builder = newCjt.toBuilder();
        builder.getPrintBuilder().getFitToPageBuilder()
            .setType(CDD.FitToPage.Type.FIT_TO_PAGE);
        newCjt = requireNonNull(builder.build());
      }
    }

    // All four margins at zero make cddMarginsToMargin report Borderless and make
    // changeImageSizeForBorderless enlarge the media; non-photo sources get 3000 microns, the same
    // value setPluginParams uses for Normal margins.
    if (sourceType == SourceType.Photo) {
      final Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getMarginsBuilder()
          .setTopMicrons(0)
          .setBottomMicrons(0)
          .setLeftMicrons(0)
          .setRightMicrons(0);
      newCjt = requireNonNull(builder.build());
    } else {
      final Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getMarginsBuilder()
          .setTopMicrons(3000)
          .setBottomMicrons(3000)
          .setLeftMicrons(3000)
          .setRightMicrons(3000);
      newCjt = requireNonNull(builder.build());
    }

    if (sourceType == SourceType.Photo) {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getPageOrientationBuilder()
          .setType(CDD.PageOrientation.Type.AUTO);
      newCjt = requireNonNull(builder.build());
    } else {
      Builder builder = newCjt.toBuilder();
      builder.getPrintBuilder().getPageOrientationBuilder()
          .setType(CDD.PageOrientation.Type.PORTRAIT);
      newCjt = requireNonNull(builder.build());
    }

    return newCjt;
  }

  /**
   * Returns "" when the ticket has no Input_Tray_unit value; otherwise wraps the raw value in an
   * option that holds only a value and asks SettingUtility for its display label.
   */
  public static String getInputTrayInfo(Context context, CloudJobTicket ticket) {
    String trayValue = getTrayValueById(ticket, "Input_Tray_unit");
    if (trayValue.length() == 0) {
      return "";
    }
    // Starting from the default instance gives an option whose only set field is the value, which
    // is all the label lookup receives.
    CDD.SelectCapability.Option option = CDD.SelectCapability.Option.getDefaultInstance().toBuilder().setValue(trayValue).build();
    return SettingUtility.getInputTrayLabel(context, option);
  }

  /**
   * Same as getInputTrayInfo, but reads Output_Bin_unit and asks for the output bin label.
   */
  public static String getOutputTrayInfo(Context context, CloudJobTicket ticket) {
    String trayValue = getTrayValueById(ticket, "Output_Bin_unit");
    if (trayValue.length() == 0) {
      return "";
    }
    CDD.SelectCapability.Option option = CDD.SelectCapability.Option.getDefaultInstance().toBuilder().setValue(trayValue).build();
    return SettingUtility.getOutputBinLabel(context, option);
  }

  /**
   * Turns the Use_StdTray_When_Full value into a display key: "" when absent, KEY_OFF for "false",
   * KEY_ON for anything else. Example: "true" or "yes" both yield "ON".
   */
  public static String getUseStdTrayInfo(CloudJobTicket ticket) {
    final String value = getTrayValueById(ticket, "Use_StdTray_When_Full");
    if (value.length() == 0) {
      return "";
    }
    if (KEY_FALSE.equals(value)) {
      return KEY_OFF;
    } else {
      return KEY_ON;
    }
  }

  /**
   * Scans the print vendor items in order and returns the first value whose id matches; "" comes
   * back both when the id is absent and when its value is empty, and callers treat both the same.
   */
  private static String getTrayValueById(CloudJobTicket ticket, String id) {
    final PrintTicketSection printTicketSection =  requireNonNull(ticket.getPrint());
    List<VendorTicketItem> vetItemList = printTicketSection.getVendorTicketItemList();
    for (VendorTicketItem vti : vetItemList) {
      if (id.equals(vti.getId())) {
        return vti.getValue();
      }
    }
    return "";
  }

  /**
   * Same first-match lookup as getTrayValueById, fixed to the pdf_convert_mode id; returns "" when
   * no such item exists.
   */
  public static String getPDFConvertMode(CloudJobTicket ticket) {
    List<VendorTicketItem> vetItemList = requireNonNull(ticket.getPrint()).getVendorTicketItemList();
    final String key = "pdf_convert_mode";
    for (VendorTicketItem vti : vetItemList) {
      if (vti.getId().equals(key)) {
        return vti.getValue();
      }
    }
    return "";
  }

  /**
   * oldTicketの各設定値をCDDで確認し、CDDに無い値はCDDのデフォルト値に置き換えてticketへ反映する.
   *
   * @param refer     比較参照CDD
   * @param ticket    反映先のチケット
   * @param oldTicket 設定値の参照元チケット
   * @return 補正後のジョブチケット
   */
  public static CloudJobTicket fitPrintTicket(PrinterDescriptionSection refer,
      CloudJobTicket ticket, CloudJobTicket oldTicket) {
    // Every value is read from oldTicket and written into ticket, so ticket supplies only what is
    // not touched here. Each setting follows one rule: keep the old value if the CDD offers it,
    // else take the option flagged default, else the first option, and keep the old value when the
    // CDD lists none.
    CloudJobTicket newTicket = ticket;

    //media_typeのチェック
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "PageMediaType");

    //mediaSize篇
    MediaSizeTicketItem mediaSizeItem = oldTicket.getPrint().getMediaSize();
    // The same loop finds both a match and the default; if several options are flagged default,
    // the last one wins because later iterations overwrite defaultOption.
    List<CDD.MediaSize.Option> mediaSizeOptionList = refer.getMediaSize().getOptionList();
    boolean needToUpdate = true;
    CDD.MediaSize.Option defaultOption = null;
    for (CDD.MediaSize.Option o : mediaSizeOptionList) {
      int widthMicron = o.getWidthMicrons();
      int heightMicron = o.getHeightMicrons();
      if (widthMicron == mediaSizeItem.getWidthMicrons()
          && heightMicron == mediaSizeItem.getHeightMicrons()) {
        needToUpdate = false;
      }
      if (o.getIsDefault()) {
        defaultOption = o;
      }
    }
    // No flagged default: the first listed option serves as default; with an empty list
    // defaultOption stays null and the old size is kept below.
    if (defaultOption == null) {
      if (mediaSizeOptionList.size() > 0) {
        defaultOption = mediaSizeOptionList.get(0);
      }
    }

    // Example: old size 100000×148000 with options A4 (default) and Letter, neither matching,
    // gives A4 210000×297000; an old Letter size matches and is kept.
    if (needToUpdate && defaultOption != null) {
      //mediaSizeがCDDに無い場合にのみ、更新の対象となる
      Builder ticketBuilder = newTicket.toBuilder();
      ticketBuilder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(defaultOption.getWidthMicrons())
          .setHeightMicrons(defaultOption.getHeightMicrons());
      newTicket = requireNonNull(ticketBuilder.build());
    } else {
      Builder ticketBuilder = newTicket.toBuilder();
      ticketBuilder.getPrintBuilder().getMediaSizeBuilder().setWidthMicrons(mediaSizeItem.getWidthMicrons())
          .setHeightMicrons(mediaSizeItem.getHeightMicrons());
      newTicket = requireNonNull(ticketBuilder.build());
    }

    //copy数(modify不要)
    CopiesTicketItem copiesItem = oldTicket.getPrint().getCopies();
    // Copies are copied verbatim; the CDD is not checked for a copies range.
    Builder ticketBuilder = newTicket.toBuilder();
    ticketBuilder.getPrintBuilder().getCopiesBuilder().setCopies(copiesItem.getCopies());
    newTicket = requireNonNull(ticketBuilder.build());

    //pageLayout
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "PageLayout");

    //Duplex
    DuplexTicketItem duplexItem = oldTicket.getPrint().getDuplex();
    // Duplex follows the same keep-or-default rule, matching options to the old value by enum
    // name.
    List<CDD.Duplex.Option> duplexOptionList = refer.getDuplex().getOptionList();
    needToUpdate = true;
    CDD.Duplex.Option defaultDuplexOption = null;
    for (CDD.Duplex.Option o : duplexOptionList) {
      if (o.getType().name().equals(duplexItem.getType().name())) {
        needToUpdate = false;
      }
      if (o.getIsDefault()) {
        defaultDuplexOption = o;
      }
    }
    if (defaultDuplexOption == null) {
      if (duplexOptionList.size() > 0) {
        defaultDuplexOption = duplexOptionList.get(0);
      }
    }
    if (needToUpdate && defaultDuplexOption != null) {
      Builder b = newTicket.toBuilder();
      b.getPrintBuilder().getDuplexBuilder().setType(defaultDuplexOption.getType());
      newTicket = requireNonNull(b.build());
    } else {
      Builder b = newTicket.toBuilder();
      b.getPrintBuilder().getDuplexBuilder().setType(duplexItem.getType());
      newTicket = requireNonNull(b.build());
    }

    //color setting
    ColorTicketItem colorItem = oldTicket.getPrint().getColor();
    // Colour options are matched by type only, but the chosen value's vendor id is copied too, so
    // a kept old colour keeps its own vendor id and a replaced one takes the default option's.
    List<CDD.Color.Option> colorOptionList = refer.getColor().getOptionList();
    needToUpdate = true;
    CDD.Color.Option defaultColorOption = null;
    for (CDD.Color.Option co : colorOptionList) {
      if (co.getType().equals(colorItem.getType())) {
        needToUpdate = false;
      }
      if (co.getIsDefault()) {
        defaultColorOption = co;
      }
    }
    if (defaultColorOption == null) {
      if (colorOptionList.size() > 0) {
        defaultColorOption = colorOptionList.get(0);
      }
    }
    if (needToUpdate && defaultColorOption != null) {
      Builder b = newTicket.toBuilder();
      b.getPrintBuilder().getColorBuilder().setType(defaultColorOption.getType())
          .setVendorId(defaultColorOption.getVendorId());
      newTicket = requireNonNull(b.build());
    } else {
      Builder b = newTicket.toBuilder();
      b.getPrintBuilder().getColorBuilder().setType(colorItem.getType())
          .setVendorId(colorItem.getVendorId());
      newTicket = requireNonNull(b.build());
    }

    // Each call appends one vendor item to newTicket when oldTicket has that id; ids missing from
    // oldTicket add nothing, so the result holds only vendor items that were present before.
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "PageOutputQuality");
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "Density");
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "Roll_Printer_Case");
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "FeedMode");

    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "Xls_Fit_to_page");
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "Xls_Page_orientation");
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "pdf_convert_mode");

    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "Input_Tray_unit");
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "Output_Bin_unit");
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "Use_StdTray_When_Full");

    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "CDLabelCopy");
    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "CDLabelPrintQuality");

    // DPI is recomputed only after PageOutputQuality, media type and size have been fitted,
    // because it is derived from the ticket in its current state.
    Point printDpi = GcpDescHelper.getPrintDPI(requireNonNull(newTicket));
    Builder b = newTicket.toBuilder();
    b.getPrintBuilder().getDpiBuilder().setHorizontalDpi(printDpi.x).setVerticalDpi(printDpi.y);
    newTicket = requireNonNull(b.build());

    //fitToPage
    FitToPageTicketItem fitToPageItem = oldTicket.getPrint().getFitToPage();
    // Fit-to-page follows the same keep-or-default rule, matching by type.
    List<CDD.FitToPage.Option> fitToPageOptionList = refer.getFitToPage().getOptionList();
    needToUpdate = true;
    CDD.FitToPage.Option defaultfitToPageOption = null;
    for (CDD.FitToPage.Option fo : fitToPageOptionList) {
      if (fo.getType().equals(fitToPageItem.getType())) {
        needToUpdate = false;
      }
      if (fo.getIsDefault()) {
        defaultfitToPageOption = fo;
      }
    }
    if (defaultfitToPageOption == null) {
      if (fitToPageOptionList.size() > 0) {
        defaultfitToPageOption = fitToPageOptionList.get(0);
      }
    }
    if (needToUpdate && defaultfitToPageOption != null) {
      Builder builder = newTicket.toBuilder();
      builder.getPrintBuilder().getFitToPageBuilder().setType(defaultfitToPageOption.getType());
      newTicket = requireNonNull(builder.build());
    } else {
      Builder builder = newTicket.toBuilder();
      builder.getPrintBuilder().getFitToPageBuilder().setType(fitToPageItem.getType());
      newTicket = requireNonNull(builder.build());
    }

    //margins
    MarginsTicketItem marginsItem = oldTicket.getPrint().getMargins();
    // A margin option matches only when all four sides equal the old margins; a single differing
    // side, such as top 3000 against 0, means the default option's margins are used.
    List<CDD.Margins.Option> marginOptionList = refer.getMargins().getOptionList();
    needToUpdate = true;
    CDD.Margins.Option defaultMarginOption = null;
    for (CDD.Margins.Option mo : marginOptionList) {
      if (mo.getTopMicrons() == marginsItem.getTopMicrons()
          && mo.getBottomMicrons() == marginsItem.getBottomMicrons()
          && mo.getLeftMicrons() == marginsItem.getLeftMicrons()
          && mo.getRightMicrons() == marginsItem.getRightMicrons()) {
        needToUpdate = false;
      }
      if (mo.getIsDefault()) {
        defaultMarginOption = mo;
      }
    }
    if (defaultMarginOption == null) {
      if (marginOptionList.size() > 0) {
        defaultMarginOption = marginOptionList.get(0);
      }
    }
    if (needToUpdate && defaultMarginOption != null) {
      Builder builder = newTicket.toBuilder();
      builder.getPrintBuilder().getMarginsBuilder()
          .setTopMicrons(defaultMarginOption.getTopMicrons())
          .setBottomMicrons(defaultMarginOption.getBottomMicrons())
          .setLeftMicrons(defaultMarginOption.getLeftMicrons())
          .setRightMicrons(defaultMarginOption.getRightMicrons());
      newTicket = requireNonNull(builder.build());
    } else {
      Builder builder = newTicket.toBuilder();
      builder.getPrintBuilder().getMarginsBuilder().setTopMicrons(marginsItem.getTopMicrons())
          .setBottomMicrons(marginsItem.getBottomMicrons())
          .setLeftMicrons(marginsItem.getLeftMicrons())
          .setRightMicrons(marginsItem.getRightMicrons());
      newTicket = requireNonNull(builder.build());
    }

    //pageOrientation
    PageOrientationTicketItem pageOrientationItem = oldTicket.getPrint().getPageOrientation();
    // Orientation is fitted last, using the same keep-or-default rule matched by type.
    List<CDD.PageOrientation.Option> pageOrientationOptionList
        = refer.getPageOrientation().getOptionList();
    needToUpdate = true;
    CDD.PageOrientation.Option defaultPageOrientationOption = null;
    for (CDD.PageOrientation.Option poo : pageOrientationOptionList) {
      if (poo.getType().equals(pageOrientationItem.getType())) {
        needToUpdate = false;
      }
      if (poo.getIsDefault()) {
        defaultPageOrientationOption = poo;
      }
    }
    if (defaultPageOrientationOption == null) {
      if (pageOrientationOptionList.size() > 0) {
        defaultPageOrientationOption = pageOrientationOptionList.get(0);
      }
    }
    if (needToUpdate && defaultPageOrientationOption != null) {
      Builder builder = newTicket.toBuilder();
      builder.getPrintBuilder().getPageOrientationBuilder()
          .setType(defaultPageOrientationOption.getType());
      newTicket = requireNonNull(builder.build());
    } else {
      Builder builder = newTicket.toBuilder();
      builder.getPrintBuilder().getPageOrientationBuilder().setType(pageOrientationItem.getType());
      newTicket = requireNonNull(builder.build());
    }
    return newTicket;
  }

  /**
   * Fits only media size, page orientation and pdf_convert_mode from oldTicket against the CDD,
   * using the same keep-or-default rule as fitPrintTicket. Every other print field comes unchanged
   * from ticket.
   */
  public static CloudJobTicket fitFaxSendTicket(PrinterDescriptionSection refer,
                                                CloudJobTicket ticket, CloudJobTicket oldTicket) {
    CloudJobTicket newTicket = ticket;
    MediaSizeTicketItem mediaSizeItem = oldTicket.getPrint().getMediaSize();
    List<CDD.MediaSize.Option> mediaSizeOptionList = refer.getMediaSize().getOptionList();
    boolean needToUpdate = true;
    CDD.MediaSize.Option defaultOption = null;
    for (CDD.MediaSize.Option o : mediaSizeOptionList) {
      int widthMicron = o.getWidthMicrons();
      int heightMicron = o.getHeightMicrons();
      if (widthMicron == mediaSizeItem.getWidthMicrons()
          && heightMicron == mediaSizeItem.getHeightMicrons()) {
        needToUpdate = false;
      }
      if (o.getIsDefault()) {
        defaultOption = o;
      }
    }
    if (defaultOption == null) {
      if (mediaSizeOptionList.size() > 0) {
        defaultOption = mediaSizeOptionList.get(0);
      }
    }

    if (needToUpdate && defaultOption != null) {
      //mediaSizeがCDDに無い場合にのみ、更新の対象となる
      Builder ticketBuilder = newTicket.toBuilder();
      ticketBuilder.getPrintBuilder().getMediaSizeBuilder()
          .setWidthMicrons(defaultOption.getWidthMicrons())
          .setHeightMicrons(defaultOption.getHeightMicrons());
      newTicket = requireNonNull(ticketBuilder.build());
    } else {
      Builder ticketBuilder = newTicket.toBuilder();
      ticketBuilder.getPrintBuilder().getMediaSizeBuilder().setWidthMicrons(mediaSizeItem.getWidthMicrons())
          .setHeightMicrons(mediaSizeItem.getHeightMicrons());
      newTicket = requireNonNull(ticketBuilder.build());
    }

    PageOrientationTicketItem pageOrientationItem = oldTicket.getPrint().getPageOrientation();
    List<CDD.PageOrientation.Option> pageOrientationOptionList = refer.getPageOrientation().getOptionList();
    needToUpdate = true;
    CDD.PageOrientation.Option defaultPageOrientationOption = null;
    for (CDD.PageOrientation.Option poo : pageOrientationOptionList) {
      if (poo.getType().equals(pageOrientationItem.getType())) {
        needToUpdate = false;
      }
      if (poo.getIsDefault()) {
        defaultPageOrientationOption = poo;
      }
    }
    if (defaultPageOrientationOption == null) {
      if (pageOrientationOptionList.size() > 0) {
        defaultPageOrientationOption = pageOrientationOptionList.get(0);
      }
    }
    if (needToUpdate && defaultPageOrientationOption != null) {
      Builder builder = newTicket.toBuilder();
      builder.getPrintBuilder().getPageOrientationBuilder().setType(defaultPageOrientationOption.getType());
      newTicket = requireNonNull(builder.build());
    } else {
      Builder builder = newTicket.toBuilder();
      builder.getPrintBuilder().getPageOrientationBuilder().setType(pageOrientationItem.getType());
      newTicket = requireNonNull(builder.build());
    }

    newTicket = fitPrintVendorItem(refer, newTicket, oldTicket, "pdf_convert_mode");
    return newTicket;
  }

  /**
   * Fits the scan section of oldTicket against a scanner CDD: media size from refer.getSize(),
   * duplex and colour. It uses the same keep-or-default rule as fitPrintTicket, and the print
   * section of ticket is untouched.
   */
  public static CloudJobTicket fitScanTicket(ScannerDescriptionSection refer,
                                      CloudJobTicket ticket, CloudJobTicket oldTicket) {
    CloudJobTicket newTicket = ticket;

    MediaSizeTicketItem mediaSizeItem = oldTicket.getScan().getMediaSize();
    List<CDD.MediaSize.Option> mediaSizeOptionList = refer.getSize().getOptionList();
    boolean needToUpdate = true;
    CDD.MediaSize.Option defaultOption = null;
    for (CDD.MediaSize.Option o : mediaSizeOptionList) {
      int widthMicron = o.getWidthMicrons();
      int heightMicron = o.getHeightMicrons();
      if (widthMicron == mediaSizeItem.getWidthMicrons()
          && heightMicron == mediaSizeItem.getHeightMicrons()) {
        needToUpdate = false;
      }
      if (o.getIsDefault()) {
        defaultOption = o;
      }
    }
    if (defaultOption == null) {
      if (mediaSizeOptionList.size() > 0) {
        defaultOption = mediaSizeOptionList.get(0);
      }
    }

    if (needToUpdate && defaultOption != null) {
      //mediaSizeがCDDに無い場合にのみ、更新の対象となる
      Builder ticketBuilder = newTicket.toBuilder();
      ticketBuilder.getScanBuilder().getMediaSizeBuilder()
          .setWidthMicrons(defaultOption.getWidthMicrons())
          .setHeightMicrons(defaultOption.getHeightMicrons());
      newTicket = requireNonNull(ticketBuilder.build());
    } else {
      Builder ticketBuilder = newTicket.toBuilder();
      ticketBuilder.getScanBuilder().getMediaSizeBuilder().setWidthMicrons(mediaSizeItem.getWidthMicrons())
          .setHeightMicrons(mediaSizeItem.getHeightMicrons());
      newTicket = requireNonNull(ticketBuilder.build());
    }

    DuplexTicketItem duplexItem = oldTicket.getScan().getDuplex();
    List<CDD.Duplex.Option> duplexOptionList = refer.getDuplex().getOptionList();
    needToUpdate = true;
    CDD.Duplex.Option defaultDuplexOption = null;
    for (CDD.Duplex.Option o : duplexOptionList) {
      if (o.getType().name().equals(duplexItem.getType().name())) {
        needToUpdate = false;
      }
      if (o.getIsDefault()) {
        defaultDuplexOption = o;
      }
    }
    if (defaultDuplexOption == null) {
      if (duplexOptionList.size() > 0) {
        defaultDuplexOption = duplexOptionList.get(0);
      }
    }
    if (needToUpdate && defaultDuplexOption != null) {
      Builder b = newTicket.toBuilder();
      b.getScanBuilder().getDuplexBuilder().setType(defaultDuplexOption.getType());
      newTicket = requireNonNull(b.build());
    } else {
      Builder b = newTicket.toBuilder();
      b.getScanBuilder().getDuplexBuilder().setType(duplexItem.getType());
      newTicket = requireNonNull(b.build());
    }

    ColorTicketItem colorItem = oldTicket.getScan().getColor();
    List<CDD.Color.Option> colorOptionList = refer.getColor().getOptionList();
    needToUpdate = true;
    CDD.Color.Option defaultColorOption = null;
    for (CDD.Color.Option co : colorOptionList) {
      // Scan colour matches on vendor id, not type. Example: an old "FastColor" is kept only if
      // some option carries the vendor id "FastColor", even when another option has the same
      // CUSTOM_COLOR type.
      if (co.getVendorId().equals(colorItem.getVendorId())) {
        needToUpdate = false;
      }
      if (co.getIsDefault()) {
        defaultColorOption = co;
      }
    }
    if (defaultColorOption == null) {
      if (colorOptionList.size() > 0) {
        defaultColorOption = colorOptionList.get(0);
      }
    }
    if (needToUpdate && defaultColorOption != null) {
      Builder b = newTicket.toBuilder();
      b.getScanBuilder().getColorBuilder().setType(defaultColorOption.getType())
          .setVendorId(defaultColorOption.getVendorId());
      newTicket = requireNonNull(b.build());
    } else {
      Builder b = newTicket.toBuilder();
      b.getScanBuilder().getColorBuilder().setType(colorItem.getType())
          .setVendorId(colorItem.getVendorId());
      newTicket = requireNonNull(b.build());
    }

    return newTicket;
  }

  /**
   * Appends one vendor item with id vid to ticket, holding oldTicket's value if the CDD capability
   * lists it, otherwise the capability's default or first option. When oldTicket has no such item,
   * ticket is returned unchanged.
   */
  public static CloudJobTicket fitPrintVendorItem(PrinterDescriptionSection refer, CloudJobTicket ticket, CloudJobTicket oldTicket, String vid) {
    CloudJobTicket newTicket = ticket;
    List<VendorTicketItem> vetItemList = oldTicket.getPrint().getVendorTicketItemList();
    if (vetItemList == null) {
      return newTicket;
    }
    // Looks the id up in the old ticket; a missing item means nothing is appended, so the new
    // ticket will not carry vid.
    VendorTicketItem vti = GcpDescHelper.getVendorTicketItem(vetItemList, requireNonNull(vid));
    if (vti == null) {
      return newTicket;
    }
    try {
      VendorCapability vc = GcpDescHelper.getVendorCapability(refer.getVendorCapabilityList(),
          vid);

      List<CDD.SelectCapability.Option> vcOptionList = vc.getSelectCap().getOptionList();
      boolean needToUpdate = true;
      CDD.SelectCapability.Option defaultVCOption = null;
      // Example: old PageMediaType "Inkjet" with options Plain (default) and PhotographicGlossy
      // has no match, so "Plain" is appended; an old "Plain" would be kept as is.
      for (CDD.SelectCapability.Option o : vcOptionList) {
        if (o.getValue().equals(vti.getValue())) {
          needToUpdate = false;
        }
        if (o.getIsDefault()) {
          defaultVCOption = o;
        }
      }
      if (defaultVCOption == null) {
        if (vcOptionList.size() > 0) {
          defaultVCOption = vcOptionList.get(0);
        }
      }
      // A capability with no options leaves defaultVCOption null, so the old value is appended
      // even though it was not matched.
      if (needToUpdate && defaultVCOption != null) {
        Builder b = newTicket.toBuilder();
        b.getPrintBuilder().addVendorTicketItemBuilder().setId(vid)
            .setValue(defaultVCOption.getValue());
        newTicket = requireNonNull(b.build());
      } else {
        Builder b = newTicket.toBuilder();
        b.getPrintBuilder().addVendorTicketItemBuilder().setId(vid)
            .setValue(vti.getValue());
        newTicket = requireNonNull(b.build());
      }
    } catch (Exception e) {
      // Any exception while finding or reading the capability falls back to appending the old
      // value unchanged, so the id still appears in the result.
      Builder b = newTicket.toBuilder();
      b.getPrintBuilder().addVendorTicketItemBuilder().setId(vid)
          .setValue(vti.getValue());
      newTicket = requireNonNull(b.build());
    }
    return newTicket;
  }

  /**
   * Replaces the ticket's pdf_convert_mode value with the CDD option "Local" when one qualifies,
   * otherwise with the capability's first option. A ticket without the item, or any exception,
   * returns the ticket unchanged.
   */
  public static CloudJobTicket fitPdfFileConverterDefault(PrinterDescriptionSection refer, CloudJobTicket ticket, IConnector wConnector) {
    CloudJobTicket newTicket = ticket;
    List<VendorTicketItem> vetItemList = ticket.getPrint().getVendorTicketItemList();
    if (vetItemList == null) {
      return newTicket;
    }
    VendorTicketItem vti = GcpDescHelper.getVendorTicketItem(vetItemList, requireNonNull("pdf_convert_mode"));
    if (vti == null) {
      return newTicket;
    }
    try {
      VendorCapability vc = GcpDescHelper.getVendorCapability(refer.getVendorCapabilityList(),
          "pdf_convert_mode");

      List<CDD.SelectCapability.Option> vcOptionList = vc.getSelectCap().getOptionList();
      CDD.SelectCapability.Option localOption = null;
      for (CDD.SelectCapability.Option o : vcOptionList) {
        boolean isEnabled;
        // For a printer whose PDL is BrJpc_PWGRaster, a "Local" option is also gated by
        // isAvailableLocalForDefault(); other PDLs accept "Local" on the value alone. The last
        // qualifying option in the list wins.
        if (wConnector.getDevice().printer.printerPDL == PrinterPDL.BrJpc_PWGRaster) {
          isEnabled = o.getValue().equals("Local") && isAvailableLocalForDefault();
        } else {
          isEnabled = o.getValue().equals("Local");
        }
        if (isEnabled) {
          localOption = o;
        }
      }
      // No qualifying "Local" option: the first listed option is used, and an empty list leaves
      // the ticket unchanged.
      if (localOption == null) {
        if (vcOptionList.size() > 0) {
          localOption = vcOptionList.get(0);
        }
      }
      if (localOption != null) {
        Builder b = ticket.toBuilder();
        // The builder comes from the same ticket, so the index found in vetItemList points at the
        // same item; removing it and then appending puts the chosen value at the end of the vendor
        // list.
        b.getPrintBuilder().removeVendorTicketItem(vetItemList.indexOf(vti));
        b.getPrintBuilder().addVendorTicketItemBuilder().setId("pdf_convert_mode")
            .setValue(localOption.getValue());
        newTicket = requireNonNull(b.build());
      }
    } catch (Exception e) {
      return newTicket;
    }
    return newTicket;
  }

  /**
   * Consulted by fitPdfFileConverterDefault only for the PWG raster PDL, as the gate that lets
   * "Local" be chosen there.
   */
  public static boolean isAvailableLocalForDefault() {
    // ローカル変換はデフォルトとして選択してよい
    return true;
  }

  /**
   * Chooses a default print ticket factory by the host's device class, always for a PdfOffice
   * source and the JVM default locale: EsDevice gives the ES ticket, NfcDevice the laser ticket,
   * and WifiDevice the inkjet or laser ticket by printer model. Any other device gets the inkjet
   * ticket.
   */
  static CloudJobTicket getDefaultTicket(PrintPreviewHost host) {
    DeviceBase device = host.getDevice();
    if (device instanceof EsDevice) {
      return createDefaultESPrintTicket(CloudJobTicket.getDefaultInstance(), Locale.getDefault(), SourceType.PdfOffice);
    } else if (device instanceof NfcDevice) {
      return createDefaultLaserPrintTicket(CloudJobTicket.getDefaultInstance(), Locale.getDefault(), SourceType.PdfOffice);
    } else if (device instanceof WifiDevice) {
      IConnector wconnector = ((WifiDevice)device).getConnector();
      wconnector = requireNonNull(wconnector);
      // A Wi-Fi device with no printer part, or any model type other than PRINT_INKJET, falls
      // through to the laser defaults.
      if (wconnector.getDevice().printer != null &&
          wconnector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
        return createDefaultInkPrintTicket(CloudJobTicket.getDefaultInstance(), Locale.getDefault(), SourceType.PdfOffice);
      } else {
        return createDefaultLaserPrintTicket(CloudJobTicket.getDefaultInstance(), Locale.getDefault(), SourceType.PdfOffice);
      }
    } else {
      return createDefaultInkPrintTicket(CloudJobTicket.getDefaultInstance(), Locale.getDefault(), SourceType.PdfOffice);
    }
  }

  /**
   * Updates the host's ticket for mimeType with the media size and orientation of the first
   * enabled Excel print setting. When the office ticket, its setting list or the filtered list is
   * missing or empty, both values come from the device's default ticket instead.
   */
  public static void updateToExcelJobTicket(Context context, PrintPreviewHost host, OfficeJobTicket officeJobTicket, String mimeType) {
    ExcelPrinterSettingList excelPrinterSettingList = null;
    if (officeJobTicket != null) {
        excelPrinterSettingList = officeJobTicket.getExcelPrinterSettingList();
    }
    if (excelPrinterSettingList == null) {
      CloudJobTicket cjt = getDefaultTicket(host);
      CloudJobTicket ticket = host.getCloudJobTicket(mimeType);
      Builder newCjtBuilder = ticket.toBuilder();
      newCjtBuilder.getPrintBuilder().getMediaSizeBuilder()
          .setHeightMicrons(cjt.getPrint().getMediaSize().getHeightMicrons())
          .setWidthMicrons(cjt.getPrint().getMediaSize().getWidthMicrons());
      newCjtBuilder.getPrintBuilder().getPageOrientationBuilder()
          .setType(cjt.getPrint().getPageOrientation().getType());
      ticket = newCjtBuilder.build();
      host.setCloudJobTicket(ticket, mimeType);
      return;
    }
    // The list is narrowed by subListEnabled().sublist(true); an empty result takes the same
    // device-default path as a null list.
    excelPrinterSettingList = excelPrinterSettingList.subListEnabled().sublist(true);
    if (excelPrinterSettingList.isEmpty()) {
      CloudJobTicket cjt = getDefaultTicket(host);
      CloudJobTicket ticket = host.getCloudJobTicket(mimeType);
      Builder newCjtBuilder = ticket.toBuilder();
      newCjtBuilder.getPrintBuilder().getMediaSizeBuilder()
          .setHeightMicrons(cjt.getPrint().getMediaSize().getHeightMicrons())
          .setWidthMicrons(cjt.getPrint().getMediaSize().getWidthMicrons());
      newCjtBuilder.getPrintBuilder().getPageOrientationBuilder()
          .setType(cjt.getPrint().getPageOrientation().getType());
      ticket = newCjtBuilder.build();
      host.setCloudJobTicket(ticket, mimeType);
      return;
    }
    // Only the first remaining setting counts; later sheets' page sizes and orientations are
    // ignored.
    ExcelPrinterSetting s = excelPrinterSettingList.get(0);
    ExcelPrintSettingPageSize size = s.getPageSize();
    CloudJobTicket ticket = host.getCloudJobTicket(mimeType);
    Builder newCjtBuilder = ticket.toBuilder();
    // getMicrons turns the Excel page size into a width/height pair in microns, written first and
    // second into the media size.
    Pair<Integer, Integer> p = GcpDescHelper.getMicrons(size);
    CDD.PageOrientation.Type t = s.getPageOrientationType();
    newCjtBuilder.getPrintBuilder().getMediaSizeBuilder().setWidthMicrons(p.first)
        .setHeightMicrons(p.second);
    newCjtBuilder.getPrintBuilder().getPageOrientationBuilder().setType(t);
    ticket = newCjtBuilder.build();
    host.setCloudJobTicket(ticket, mimeType);
  }

  /**
   * Same flow as updateToExcelJobTicket for a fax host, except that the fallback size and
   * orientation come from createDefaultFaxTicket: Letter or A4 by locale with AUTO orientation.
   */
  public static void updateToExcelJobTicketForFax(Context context, FaxTxFunc host, OfficeJobTicket officeJobTicket) {
    ExcelPrinterSettingList excelPrinterSettingList = null;
    if (officeJobTicket != null) {
        excelPrinterSettingList = officeJobTicket.getExcelPrinterSettingList();
    }
    if (excelPrinterSettingList == null) {
      CloudJobTicket cjt = createDefaultFaxTicket(Locale.getDefault());
      CloudJobTicket ticket = host.getCloudJobTicket();
      Builder newCjtBuilder = ticket.toBuilder();
      newCjtBuilder.getPrintBuilder().getMediaSizeBuilder()
          .setHeightMicrons(cjt.getPrint().getMediaSize().getHeightMicrons())
          .setWidthMicrons(cjt.getPrint().getMediaSize().getWidthMicrons());
      newCjtBuilder.getPrintBuilder().getPageOrientationBuilder()
          .setType(cjt.getPrint().getPageOrientation().getType());
      ticket = newCjtBuilder.build();
      host.setCloudJobTicket(ticket);
      return;
    }
    excelPrinterSettingList = excelPrinterSettingList.subListEnabled().sublist(true);
    if (excelPrinterSettingList.isEmpty()) {
      CloudJobTicket cjt = createDefaultFaxTicket(Locale.getDefault());
      CloudJobTicket ticket = host.getCloudJobTicket();
      Builder newCjtBuilder = ticket.toBuilder();
      newCjtBuilder.getPrintBuilder().getMediaSizeBuilder()
          .setHeightMicrons(cjt.getPrint().getMediaSize().getHeightMicrons())
          .setWidthMicrons(cjt.getPrint().getMediaSize().getWidthMicrons());
      newCjtBuilder.getPrintBuilder().getPageOrientationBuilder()
          .setType(cjt.getPrint().getPageOrientation().getType());
      ticket = newCjtBuilder.build();
      host.setCloudJobTicket(ticket);
      return;
    }
    ExcelPrinterSetting s = excelPrinterSettingList.get(0);
    ExcelPrintSettingPageSize size = s.getPageSize();
    CloudJobTicket ticket = host.getCloudJobTicket();
    Builder newCjtBuilder = ticket.toBuilder();
    Pair<Integer, Integer> p = GcpDescHelper.getMicrons(size);
    CDD.PageOrientation.Type t = s.getPageOrientationType();
    newCjtBuilder.getPrintBuilder().getMediaSizeBuilder().setWidthMicrons(p.first)
        .setHeightMicrons(p.second);
    newCjtBuilder.getPrintBuilder().getPageOrientationBuilder().setType(t);
    ticket = newCjtBuilder.build();
    host.setCloudJobTicket(ticket);
  }

  /**
   * Reports whether width or height differ between the two print media sizes; a null ticket on
   * either side yields false, the opposite of isPaperSizeOrBorderlessChanged.
   */
  public static boolean isPaperSizeChanged(CloudJobTicket newTicket, CloudJobTicket oldTicket) {
    if (newTicket == null || oldTicket == null) {
      return false;
    }
    MediaSizeTicketItem newPaperSize = newTicket.getPrint().getMediaSize();
    MediaSizeTicketItem oldPaperSize = oldTicket.getPrint().getMediaSize();
    if (newPaperSize.getWidthMicrons() != oldPaperSize.getWidthMicrons() ||
        newPaperSize.getHeightMicrons() != oldPaperSize.getHeightMicrons()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * A null ticket on either side yields true; otherwise reports a change when the media size
   * differs or any of the four margins differs, so switching between zero and non-zero margins
   * counts.
   */
  public static boolean isPaperSizeOrBorderlessChanged(CloudJobTicket newTicket, CloudJobTicket oldTicket) {
    if (newTicket == null || oldTicket == null || newTicket.getPrint() == null || oldTicket.getPrint() == null) {
      return true;
    }
    MediaSizeTicketItem newPaperSize = newTicket.getPrint().getMediaSize();
    MediaSizeTicketItem oldPaperSize = oldTicket.getPrint().getMediaSize();
    if (newPaperSize.getWidthMicrons() != oldPaperSize.getWidthMicrons() ||  //paper size is changed
        newPaperSize.getHeightMicrons() != oldPaperSize.getHeightMicrons()) {
      return true;
    }
    MarginsTicketItem newMargin = newTicket.getPrint().getMargins();
    MarginsTicketItem oldMargin = oldTicket.getPrint().getMargins();
    if (newMargin.getTopMicrons() != oldMargin.getTopMicrons() ||  //borderless validate
        newMargin.getBottomMicrons() != oldMargin.getBottomMicrons() ||
        newMargin.getLeftMicrons() != oldMargin.getLeftMicrons() ||
        newMargin.getRightMicrons() != oldMargin.getRightMicrons()) {
      return true;
    }
    return false;
  }

  /**
   * Reads the tickets out of two virtual-printer parameter sets and reports a change when media
   * size, DPI or colour items differ by protobuf equality, or pages per sheet differ. Protobuf
   * equality covers every field, so a colour with the same type but a different vendor id counts
   * as changed.
   */
  public static boolean isPaperSizePaperQualityOrLayoutChanged(PipedVirtualPrinter.Params newTicketParams, PipedVirtualPrinter.Params oldTicketParams) {
    CloudJobTicket newTicket = newTicketParams.getCloudJobTicket();
    CloudJobTicket oldTicket = oldTicketParams.getCloudJobTicket();
    if (newTicket == null || oldTicket == null || newTicket.getPrint() == null || oldTicket.getPrint() == null) {
      return true;
    }

    MediaSizeTicketItem oldPaperSizeItem = newTicket.getPrint().getMediaSize();
    MediaSizeTicketItem newPaperSizeItem = oldTicket.getPrint().getMediaSize();
    if (newPaperSizeItem != null) {
      if (!newPaperSizeItem.equals(oldPaperSizeItem)) {
        // one of the paper size is changed
        return true;
      }
    }

    DpiTicketItem oldDpiItem = newTicket.getPrint().getDpi();
    DpiTicketItem newDpiItem = oldTicket.getPrint().getDpi();
    if (newDpiItem != null) {
      if (!newDpiItem.equals(oldDpiItem)) {
        // one of the paper quality is changed
        return true;
      }
    }

    // Pages per sheet comes from the parameter objects, not from the tickets' vendor items.
    int oldPaperLayoutValue = newTicketParams.getPagesPerSheet();
    int newPaperLayoutValue = oldTicketParams.getPagesPerSheet();
    if (newPaperLayoutValue != oldPaperLayoutValue) {
      // layout is changed
      return true;
    }

    ColorTicketItem oldPaperColorItem = newTicket.getPrint().getColor();
    ColorTicketItem newPaperColorItem = oldTicket.getPrint().getColor();
    if (newPaperColorItem != null) {
      if (!newPaperColorItem.equals(oldPaperColorItem)) {
        // one of the color is changed
        return true;
      }
    }

    return false;
  }

  /**
   * Builds the fax scan section on an empty ticket, then the fax print section on that result, so
   * the returned ticket holds both.
   */
  public static CloudJobTicket createDefaultFaxTicket(Locale locale) {
    CloudJobTicket faxTicket = createSendFaxTicket(
        createFaxScanTicket(requireNonNull(CloudJobTicket.getDefaultInstance()), locale), locale);
    return faxTicket;
  }

  /**
   * Returns the PrintFunc ticket slot for a MIME type; the "image/" substring test runs first, and
   * PDF, both spreadsheet types and any unlisted type share the document slot. setCloudJobTicket
   * uses the same mapping, so the two must change together.
   */
  public static CloudJobTicket getCloudJobTicket(PrintFunc printFunc, final String mimeType) {
    if (requireNonNull(mimeType).contains("image/")) {
      return printFunc.getCloudJobTicket();
    }

    if ("text/plain".equals(mimeType)) {
      return printFunc.getEmailCloudJobTicket();
    }

    if ("text/html".equals(mimeType)) {
      return printFunc.getWebCloudJobTicket();
    }

    if ("application/pdf".equals(mimeType)) {
      return printFunc.getDocumentCloudJobTicket();
    }

    if ("application/vnd.ms-excel".equals(mimeType)
        || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
      return printFunc.getDocumentCloudJobTicket();
    }

    if ("application/vnd.brother-mapprint".equals(mimeType)) {
      return printFunc.getMapCloudJobTicket();
    }

    if ("application/vnd.brother-ipsplugin".equals(mimeType)
        || "application/vnd.brother-ipsplugin-cdlabel".equals(mimeType)) {
      return printFunc.getPluginCloudJobTicket();
    }

    return printFunc.getDocumentCloudJobTicket();
  }

  /**
   * Writes cjt into the same slot getCloudJobTicket reads for mimeType, so a value set here is
   * what that method returns for the same type.
   */
  public static void setCloudJobTicket(PrintFunc printFunc, CloudJobTicket cjt, final String mimeType) {
    if (requireNonNull(mimeType).contains("image/")) {
      printFunc.setCloudJobTicket(cjt);
    } else if ("text/plain".equals(mimeType)) {
      printFunc.setEmailCloudJobTicket(cjt);
    } else if ("text/html".equals(mimeType)) {
      printFunc.setWebCloudJobTicket(cjt);
    } else if ("application/pdf".equals(mimeType)) {
      printFunc.setDocumentCloudJobTicket(cjt);
    } else if ("application/vnd.ms-excel".equals(mimeType)
        || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
      printFunc.setDocumentCloudJobTicket(cjt);
    } else if ("application/vnd.brother-mapprint".equals(mimeType)) {
      printFunc.setMapCloudJobTicket(cjt);
    } else if ("application/vnd.brother-ipsplugin".equals(mimeType)
        || "application/vnd.brother-ipsplugin-cdlabel".equals(mimeType)) {
      printFunc.setPluginCloudJobTicket(cjt);
    } else {
      printFunc.setDocumentCloudJobTicket(cjt);
    }
  }

  /**
   * Recomputes DPI from baseTicket's current state, then takes only the collate flag from
   * usedTicket; every other field of usedTicket is ignored.
   */
  public static CloudJobTicket mergeForVirtualPrinterTicket(CloudJobTicket baseTicket, CloudJobTicket usedTicket) {
    Point printDpi = GcpDescHelper.getPrintDPI(requireNonNull(baseTicket));
    Builder builder = baseTicket.toBuilder();
    builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(printDpi.x).setVerticalDpi(printDpi.y);
    baseTicket = requireNonNull(builder.build());
    builder = baseTicket.toBuilder();
    builder.getPrintBuilder().getCollateBuilder()
        .setCollate(usedTicket.getPrint().getCollate().getCollate());
    baseTicket = requireNonNull(builder.build());
    return baseTicket;
  }

  /**
   * Appends the item without checking for an existing id, so calling it twice with one key leaves
   * two entries.
   */
  public static CloudJobTicket addPrintVendorTicket(CloudJobTicket base, String key, String value) {
    Builder builder = base.toBuilder();
    VendorTicketItem item = VendorTicketItem.newBuilder()
        .setId(key)
        .setValue(value)
        .build();
    builder.getPrintBuilder().addVendorTicketItem(item);
    base = requireNonNull(builder.build());
    return base;
  }

  /**
   * Only the print DPI changes; it is derived from base's current size and vendor items.
   */
  public static CloudJobTicket addForVirtualPrinterTicket(CloudJobTicket base) {
    final Point printDpi = GcpDescHelper.getPrintDPI(requireNonNull(base));
    Builder builder = base.toBuilder();
    builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(printDpi.x).setVerticalDpi(printDpi.y);
    return builder.build();
  }

  /**
   * Appends the id-only CopyPrint marker that hasCopyPrintTicket looks for.
   */
  public static CloudJobTicket addCopyPrintTicket(CloudJobTicket base) {
    Builder builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("com.obvovan.mfc.brprint.vendorid.CopyPrint");
    return builder.build();
  }

  /**
   * Enables the scan section's copy flag, the same flag createCopyScanTicket sets.
   */
  public static CloudJobTicket addCopyScanTicket(CloudJobTicket base) {
    Builder builder = base.toBuilder();
    builder.getScanBuilder().getCopyBuilder().setIsEnable(true);
    return requireNonNull(builder.build());
  }

  /**
   * Appends an id-only ThroughCopy marker; removeThroughCopyTicket removes one such item.
   */
  public static CloudJobTicket addThroughCopyTicket(CloudJobTicket base) {
    Builder builder = base.toBuilder();
    builder.getPrintBuilder().addVendorTicketItemBuilder().setId("com.obvovan.mfc.brprint.vendorid.ThroughCopy");
    return builder.build();
  }

  /**
   * Removes only the first ThroughCopy marker; when none is found the original ticket object is
   * returned unchanged.
   */
  public static CloudJobTicket removeThroughCopyTicket(CloudJobTicket ticket) {
    Builder builder = ticket.toBuilder();
    List<VendorTicketItem> vetItemList = builder.getPrintBuilder().getVendorTicketItemList();
    int index = -1;
    for (int i = 0; i < vetItemList.size(); i++) {
      if (vetItemList.get(i).getId().equals("com.obvovan.mfc.brprint.vendorid.ThroughCopy")) {
        index = i;
        break;
      }
    }
    if (index != -1) {
      builder.getPrintBuilder().removeVendorTicketItem(index);
      ticket = requireNonNull(builder.build());
    }
    return ticket;
  }

  /**
   * True when any print vendor item has the CopyPrint id, whatever its value.
   */
  public static boolean hasCopyPrintTicket(CloudJobTicket ticket) {
    for (VendorTicketItem item : ticket.getPrint().getVendorTicketItemList()) {
      if ("com.obvovan.mfc.brprint.vendorid.CopyPrint".equals(item.getId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Custom and standard colour both map to FullColor; every other type, including unrecognised
   * ones, maps to BlackAndWhite. setPluginParams uses this to test whether a CDD colour option
   * supports a plugin colour mode.
   */
  private static ColorProcessing cddColorToColor(CDD.Color.Type type) {
    switch (type) {
      case CUSTOM_COLOR:
      case STANDARD_COLOR:
        return ColorProcessing.FullColor;
      case CUSTOM_MONOCHROME:
      case STANDARD_MONOCHROME:
        return ColorProcessing.BlackAndWhite;
      default:
        return ColorProcessing.BlackAndWhite;
    }
  }

  /**
   * Duplex types map one to one, and any other type is treated as Simplex.
   */
  private static Duplex cddDuplexToDuplex(CDD.Duplex.Type type) {
    switch (type) {
      case NO_DUPLEX:
        return Duplex.Simplex;
      case SHORT_EDGE:
        return Duplex.FlipOnShortEdge;
      case LONG_EDGE:
        return Duplex.FlipOnLongEdge;
      default:
        return Duplex.Simplex;
    }
  }

  /**
   * Margins count as Borderless only when all four sides are zero; anything else is Normal.
   * Example: 0, 0, 0, 3000 is Normal.
   */
  private static PrintMargin cddMarginsToMargin(int left, int top, int right, int bottom) {
    if (left == 0 && top == 0 && right == 0 && bottom == 0) {
      return PrintMargin.Borderless;
    }
    return PrintMargin.Normal;
  }

  /**
   * Maps the CDD media type strings to plugin media types; any other string, null included, falls
   * back to Plain.
   */
  private static PrintMediaType cddMediaTypeToMediaType(String value) {
    if ("Plain".equals(value)) {
      return PrintMediaType.Plain;
    }
    if ("PhotographicGlossy".equals(value)) {
      return PrintMediaType.Photographic;
    }
    if ("Inkjet".equals(value)) {
      return PrintMediaType.InkjetPaper;
    }
    return PrintMediaType.Plain;
  }

  /**
   * Builds a new ticket whose print section holds only media size, fit-to-page, margins, DPI and
   * orientation; vendor items, copies, colour, duplex, collate and any scan section are dropped.
   * With all margins zero the media grows by OFFSET_FOR_BORDERLESS_MICRONS; otherwise fit-to-page
   * is forced to FIT_TO_PAGE.
   */
  public static CloudJobTicket changeImageSizeForBorderless(CloudJobTicket ticket) {
    PrintTicketSection print = ticket.getPrint();
    if (print == null) {
      return ticket;
    }
    PrintTicketSection.Builder builder = PrintTicketSection.newBuilder();
    // A margins item that is not set reads as all zeros, so a ticket without margins also takes
    // the borderless branch.
    if (print.getMargins().getBottomMicrons() == 0 && print.getMargins().getLeftMicrons() == 0
        && print.getMargins().getRightMicrons() == 0 && print.getMargins().getTopMicrons() == 0) {
      if (print.hasMediaSize()) {
        MediaSizeTicketItem.Builder mediaSizeBuilder = MediaSizeTicketItem.newBuilder();
        // 幅・高さが120mmの用紙以外は、フチなし用に用紙サイズを広げる
        if (print.getMediaSize().getWidthMicrons() != CDLABEL_WIDTH_MICRONS
            && print.getMediaSize().getHeightMicrons() != CDLABEL_HEIGHT_MICRONS) {
          // Both dimensions grow by 2000 only when neither width nor height is 120000. Example:
          // 4×6 at 101600×152400 becomes 103600×154400, while the CD jacket at 240000×120000 is
          // left as is.
          mediaSizeBuilder.setHeightMicrons(print.getMediaSize().getHeightMicrons() + OFFSET_FOR_BORDERLESS_MICRONS);
          mediaSizeBuilder.setWidthMicrons(print.getMediaSize().getWidthMicrons() + OFFSET_FOR_BORDERLESS_MICRONS);
        } else {
          mediaSizeBuilder.setHeightMicrons(print.getMediaSize().getHeightMicrons());
          mediaSizeBuilder.setWidthMicrons(print.getMediaSize().getWidthMicrons());
        }
        builder.setMediaSize(requireNonNull(mediaSizeBuilder.build()));
      }
      if (print.hasFitToPage()) {
        builder.setFitToPage(print.getFitToPage());
      }
    } else {
      // Bordered printing keeps the size unchanged and, when a fit mode was set, replaces it with
      // FIT_TO_PAGE whatever it was.
      if (print.hasMediaSize()) {
        builder.setMediaSize(print.getMediaSize());
      }
      if (print.hasFitToPage()) {
        FitToPageTicketItem.Builder fitToPageBuilder = FitToPageTicketItem.newBuilder();
        fitToPageBuilder.setType(CDD.FitToPage.Type.FIT_TO_PAGE);
        builder.setFitToPage(requireNonNull(fitToPageBuilder.build()));
      }
    }
    if (print.hasMargins()) {
      builder.setMargins(print.getMargins());
    }
    if (print.hasDpi()) {
      builder.setDpi(print.getDpi());
    }
    if (print.hasPageOrientation()) {
      builder.setPageOrientation(print.getPageOrientation());
    }
    PrintTicketSection section = requireNonNull(builder.build());
    return CloudJobTicket.newBuilder().setPrint(section).build();
  }

  /**
   * Maps the MIME type to a FilterMode, loads that mode's CDD JSON through GcpDescHelper.loadCdd
   * and returns its printer section. For the plain plugin type, isCdLabelA4 selects the A4 CD
   * label filter; unlisted types use the office filter.
   */
  public static PrinterDescriptionSection getFilterSection(Context context, String mimeType, boolean isCdLabelA4)
      throws IOException {
    final FilterMode mode;
    if (requireNonNull(mimeType).contains("image/")) {
      mode = FilterMode.IMAGEPRINT;
    } else if ("text/plain".equals(mimeType)) {
      mode = FilterMode.TEXTPRINT;
    } else if ("text/html".equals(mimeType)) {
      mode = FilterMode.WEBPRINT;
    } else if ("application/pdf".equals(mimeType)) {
      mode = FilterMode.PDFPRINT;
    } else if ("application/vnd.ms-excel".equals(mimeType)
        || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
      mode = FilterMode.XLSOFFICEPRINT;
    } else if ("application/vnd.brother-mapprint".equals(mimeType)) {
      mode = FilterMode.MAPPRINT;
    } else if ("application/vnd.brother-ipsplugin".equals(mimeType)) {
      mode = isCdLabelA4 ? FilterMode.PLUGIN_CDLABEL_A4PRINT : FilterMode.PLUGIN_PRINT;
    } else if ("application/vnd.brother-ipsplugin-cdlabel".equals(mimeType)) {
      mode = FilterMode.PLUGIN_CDLABEL_PRINT;
    } else {
      mode = FilterMode.OFFICEPRINT;
    }
    // Loading can throw IOException, which propagates to the caller; a missing printer section
    // fails checkNotNull with the given message.
    PrinterDescriptionSection section =
        requireNonNull(GcpDescHelper.loadCdd(requireNonNull(context), mode.getJsonPath())).getPrinter();
    return checkNotNull(section, "maybe GcpDescHelper.loadCdd err");
  }

  /**
   * Returns a copy of cdd narrowed for plugin printing: only the Photographic quality option
   * survives, and media size, media type, duplex, colour and margin options are reduced to those
   * in the plugin parameters. An empty parameter array leaves that category unfiltered.
   */
  public static PrinterDescriptionSection getPluginPrintFilterSection(PrinterDescriptionSection cdd,
      PluginPrintIntentActivity.PluginPrintParams params) {
    PrinterDescriptionSection.Builder builder = cdd.toBuilder();

    // PageOutputQualityはPhotographicのみ残す
    CDD.VendorCapability.Builder qualityCapability = null;
    List<CDD.SelectCapability.Option.Builder> qualityOptions = null;
    // Only the first PageOutputQuality capability is narrowed; a CDD without one skips this step.
    for (CDD.VendorCapability.Builder capability : builder.getVendorCapabilityBuilderList()) {
      if (capability.getId().equals("PageOutputQuality")) {
        qualityCapability = capability;
        qualityOptions = capability.getSelectCapBuilder().getOptionBuilderList();
        break;
      }
    }
    if (qualityOptions != null) {
      // Removing from the end keeps earlier indexes valid: with options Normal, Photographic,
      // Fine, index 2 and then index 0 go, leaving Photographic.
      for (int i = qualityOptions.size() - 1; i >= 0; i--) {
        if (!"Photographic".equals(qualityOptions.get(i).getValue())) {
          qualityCapability.getSelectCapBuilder().removeOption(i);
        }
      }
    }

    if (params.getMediaSizes().length > 0) {
      List<CDD.MediaSize.Option.Builder> options = builder.getMediaSizeBuilder().getOptionBuilderList();
      for (int i = options.size() - 1; i >= 0; i--) {
        // Each CDD size name is turned into a MediaSize and kept only if the parameters list the
        // same constant.
        MediaSize mediaSize = GcpDescHelper.getMediaSizeFromCDDName(options.get(i).getName());
        boolean found = false;
        for (MediaSize size : params.getMediaSizes()) {
          if (size == mediaSize) {
            found = true;
          }
        }
        if (!found) {
          builder.getMediaSizeBuilder().removeOption(i);
        }
      }
    }

    if (params.getMediaTypes().length > 0) {
      CDD.VendorCapability.Builder mediaTypeCapability = null;
      List<CDD.SelectCapability.Option.Builder> mediaTypeOptions = null;
      for (CDD.VendorCapability.Builder capability : builder.getVendorCapabilityBuilderList()) {
        if (capability.getId().equals("PageMediaType")) {
          mediaTypeCapability = capability;
          mediaTypeOptions = capability.getSelectCapBuilder().getOptionBuilderList();
          break;
        }
      }
      if (mediaTypeOptions != null) {
        for (int i = mediaTypeOptions.size() - 1; i >= 0; i--) {
          String value = mediaTypeOptions.get(i).getValue();
          boolean found = false;
          for (PrintMediaType type : params.getMediaTypes()) {
            // Only Inkjet, PhotographicGlossy and Plain can be matched; a CDD value such as
            // "Envelope" is removed whenever a media type filter applies.
            found |= type == PrintMediaType.InkjetPaper && "Inkjet".equals(value)
                || type == PrintMediaType.Photographic && "PhotographicGlossy".equals(value)
                || type == PrintMediaType.Plain && "Plain".equals(value);
          }
          if (!found) {
            mediaTypeCapability.getSelectCapBuilder().removeOption(i);
          }
        }
      }
    }

    if (params.getDuplexes().length > 0) {
      List<CDD.Duplex.Option.Builder> options = builder.getDuplexBuilder().getOptionBuilderList();
      for (int i = options.size() - 1; i >= 0; i--) {
        CDD.Duplex.Type type = options.get(i).getType();
        boolean found = false;
        for (Duplex duplex : params.getDuplexes()) {
          if (duplex == Duplex.Simplex && type == CDD.Duplex.Type.NO_DUPLEX
              || duplex == Duplex.FlipOnLongEdge && type == CDD.Duplex.Type.LONG_EDGE
              || duplex == Duplex.FlipOnShortEdge && type == CDD.Duplex.Type.SHORT_EDGE) {
            found = true;
          }
        }
        if (!found) {
          builder.getDuplexBuilder().removeOption(i);
        }
      }
    }

    if (params.getColors().length > 0) {
      List<CDD.Color.Option.Builder> options = builder.getColorBuilder().getOptionBuilderList();
      for (int i = options.size() - 1; i >= 0; i--) {
        CDD.Color.Type type = options.get(i).getType();
        boolean found = false;
        for (ColorProcessing processing : params.getColors()) {
          // Grayscale and BlackAndWhite both keep STANDARD_MONOCHROME, FullColor keeps
          // STANDARD_COLOR, and custom colour options are removed whenever a colour filter
          // applies.
          if (processing == ColorProcessing.FullColor && type == CDD.Color.Type.STANDARD_COLOR
              || (processing == ColorProcessing.BlackAndWhite || processing == ColorProcessing.Grayscale)
              && type == CDD.Color.Type.STANDARD_MONOCHROME) {
            found = true;
          }
        }
        if (!found) {
          builder.getColorBuilder().removeOption(i);
        }
      }
    }

    if (params.getMargins().length > 0) {
      List<CDD.Margins.Option.Builder> options = builder.getMarginsBuilder().getOptionBuilderList();
      for (int i = options.size() - 1; i >= 0; i--) {
        // Margin options are matched by their CDD type, STANDARD or BORDERLESS, not by their
        // micron values.
        CDD.Margins.Type type = options.get(i).getType();
        boolean found = false;
        for (PrintMargin margin : params.getMargins()) {
          if (margin == PrintMargin.Normal && type == CDD.Margins.Type.STANDARD
              || margin == PrintMargin.Borderless && type == CDD.Margins.Type.BORDERLESS) {
            found = true;
          }
        }
        if (!found) {
          builder.getMarginsBuilder().removeOption(i);
        }
      }
    }
    return builder.build();
  }

  /**
   * Returns a copy of a scanner CDD narrowed to the plugin's media sizes and colour modes; an
   * empty parameter array leaves that category unfiltered.
   */
  public static ScannerDescriptionSection getPluginScanFilterSection(ScannerDescriptionSection cdd,
      PluginScanIntentActivity.PluginScanParams params) {
    ScannerDescriptionSection.Builder builder = cdd.toBuilder();
    if (params.getMediaSizes().length > 0) {
      List<CDD.MediaSize.Option.Builder> options = builder.getSizeBuilder().getOptionBuilderList();
      for (int i = options.size() - 1; i >= 0; i--) {
        CDD.MediaSize.Option.Builder option = options.get(i);
        boolean found = false;
        // CUSTOM options have no size name to map, so CD label and CD jacket are recognised by
        // exact width and height; a CUSTOM option of any other size is removed.
        if (CDD.MediaSize.Name.CUSTOM.equals(option.getName())) {
          // CUSTOMはサイズでCDラベル・CDジャケットを判定する
          for (MediaSize size : params.getMediaSizes()) {
            if (size == MediaSize.CDLabel && option.getWidthMicrons() == CDLABEL_WIDTH_MICRONS
                && option.getHeightMicrons() == CDLABEL_HEIGHT_MICRONS) {
              found = true;
            }
            if (size == MediaSize.CDJacket && option.getWidthMicrons() == CDJACKET_WIDTH_MICRONS
                && option.getHeightMicrons() == CDJACKET_HEIGHT_MICRONS) {
              found = true;
            }
          }
        } else {
          MediaSize mediaSize = GcpDescHelper.getMediaSizeFromCDDName(options.get(i).getName());
          for (MediaSize size : params.getMediaSizes()) {
            if (size == mediaSize) {
              found = true;
            }
          }
        }
        if (!found) {
          builder.getSizeBuilder().removeOption(i);
        }
      }
    }
    if (params.getMode().length > 0) {
      List<CDD.Color.Option.Builder> options = builder.getColorBuilder().getOptionBuilderList();
      for (int i = options.size() - 1; i >= 0; i--) {
        CDD.Color.Type type = options.get(i).getType();
        String vendorId = options.get(i).getVendorId();
        boolean found = false;
        for (String mode : params.getMode()) {
          // A colour option survives only if both its type and its vendor id match a requested
          // mode, e.g. "fastcolor" needs CUSTOM_COLOR with vendor id "FastColor".
          if ("color".equals(mode) && type == CDD.Color.Type.STANDARD_COLOR && "Color".equals(vendorId)
              || "fastcolor".equals(mode) && type == CDD.Color.Type.CUSTOM_COLOR && "FastColor".equals(vendorId)
              || "mono".equals(mode) && type == CDD.Color.Type.STANDARD_MONOCHROME && "Monochrome".equals(vendorId)) {
            found = true;
          }
        }
        if (!found) {
          builder.getColorBuilder().removeOption(i);
        }
      }
    }
    return builder.build();
  }

  /**
   * Chooses the settings capability provider for a MIME type, always built for the default device
   * from the app's device manager. PDF depends on whether local PDF conversion is enabled, and
   * unlisted types get the "Others" document provider.
   */
  public static CapabilityProvider getVisibilityFilter(Context context, String mimeType) {
    if (requireNonNull(mimeType).contains("image/")) {
      return new DeviceSettingProvider(TheApp.getInstance().getDeviceManager().getDefault());
    }
    if ("text/plain".equals(mimeType)) {
      return new PrintEmailVisibility(TheApp.getInstance().getDeviceManager().getDefault(),
          PrintEmailVisibility.EmailType.Text);
    }
    if ("text/html".equals(mimeType)) {
      return new EsCapabilityProvider(TheApp.getInstance().getDeviceManager().getDefault());
    }
    if ("application/pdf".equals(mimeType)) {
      // With local conversion on, PDF gets the PDF-specific document provider; otherwise it is
      // handled like any unlisted document type.
      if (SettingActivity.isLocalPdfConvertEnabled(context, mimeType)) {
        return new PrintDocumentVisibility(TheApp.getInstance().getDeviceManager().getDefault(),
            PrintDocumentVisibility.FileType.Pdf);
      }
      return new PrintDocumentVisibility(TheApp.getInstance().getDeviceManager().getDefault(),
          PrintDocumentVisibility.FileType.Others);
    }
    if ("application/vnd.ms-excel".equals(mimeType)
        || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
      return new PrintDocumentVisibility(TheApp.getInstance().getDeviceManager().getDefault(),
          PrintDocumentVisibility.FileType.Excel);
    }
    if ("application/vnd.brother-mapprint".equals(mimeType)) {
      return new EsLiteCapabilityProvider(TheApp.getInstance().getDeviceManager().getDefault());
    }
    if ("application/vnd.brother-ipsplugin".equals(mimeType)
        || "application/vnd.brother-ipsplugin-cdlabel".equals(mimeType)) {
      return new DeviceCapabilityProvider(TheApp.getInstance().getDeviceManager().getDefault());
    }
    return new PrintDocumentVisibility(TheApp.getInstance().getDeviceManager().getDefault(),
        PrintDocumentVisibility.FileType.Others);
  }

  /**
   * Resets the first CDLabelPrintQuality item to CDLabelMediaNormal; a ticket without that item
   * comes back with the same content.
   */
  public static CloudJobTicket initCDPluginPrintQuality(CloudJobTicket ticket) {
    Builder builder = ticket.toBuilder();
    for (VendorTicketItem.Builder item : builder.getPrintBuilder().getVendorTicketItemBuilderList()) {
      if ("CDLabelPrintQuality".equals(item.getId())) {
        item.setValue("CDLabelMediaNormal");
        break;
      }
    }
    return builder.build();
  }

  /**
   * Replaces the print vendor items with the photo defaults for image MIME types or the document
   * defaults otherwise, and returns a ticket holding only that print section. Unlike
   * initCloudJobTicket it does not touch colour.
   */
  public static CloudJobTicket initDefaultImageTicket(String mimeType, CloudJobTicket ticket) {
    PrintTicketSection.Builder builder = requireNonNull(ticket).getPrint().toBuilder();
    if (requireNonNull(mimeType).contains("image/")) {
      builder.clearVendorTicketItem();
      builder.addVendorTicketItem(VendorTicketItem.newBuilder().setId("PageOutputQuality").setValue("Normal"))
          .addVendorTicketItem(VendorTicketItem.newBuilder().setId("PageMediaType").setValue("PhotographicGlossy"))
          .addVendorTicketItem(VendorTicketItem.newBuilder().setId("PageLayout").setValue("1in1"));
    } else {
      builder.clearVendorTicketItem();
      builder.addVendorTicketItem(VendorTicketItem.newBuilder().setId("PageOutputQuality").setValue("Photographic"))
          .addVendorTicketItem(VendorTicketItem.newBuilder().setId("PageMediaType").setValue("Plain"))
          .addVendorTicketItem(VendorTicketItem.newBuilder().setId("PageLayout").setValue("1in1"));
    }
    return requireNonNull(CloudJobTicket.newBuilder().setPrint(builder.build()).build());
  }

  /**
   * Copies defaultTicket's margins into an A4 ticket whose margins are missing or all zero; since
   * && binds tighter than ||, the zero test needs all four sides at zero. Other sizes and non-zero
   * margins are kept.
   */
  public static CloudJobTicket setCDPluginMargin(CloudJobTicket ticket, CloudJobTicket defaultTicket) {
    // A4でフチなし(またはマージン未設定)の場合は、デフォルトのマージンを使う
    if (GcpDescHelper.getMediaSize(ticket.getPrint().getMediaSize().getWidthMicrons(),
        ticket.getPrint().getMediaSize().getHeightMicrons()) == MediaSize.A4
        && (!ticket.getPrint().hasMargins()
        || ticket.getPrint().getMargins().getBottomMicrons() == 0
        && ticket.getPrint().getMargins().getTopMicrons() == 0
        && ticket.getPrint().getMargins().getLeftMicrons() == 0
        && ticket.getPrint().getMargins().getRightMicrons() == 0)) {
      MarginsTicketItem margins = defaultTicket.getPrint().getMargins();
      Builder builder = ticket.toBuilder();
      builder.getPrintBuilder().getMarginsBuilder().setBottomMicrons(margins.getBottomMicrons())
          .setLeftMicrons(margins.getLeftMicrons()).setRightMicrons(margins.getRightMicrons())
          .setTopMicrons(margins.getTopMicrons());
      ticket = builder.build();
    }
    return ticket;
  }

  /**
   * Keeps the ticket when its media size maps to one of the plugin's sizes; otherwise switches the
   * size to the 120000-micron CD label square.
   */
  public static CloudJobTicket setCDPluginMediaSize(CloudJobTicket ticket,
      PrinterDescriptionSection section, PluginPrintIntentActivity.PluginPrintParams params) {
    MediaSize mediaSize = GcpDescHelper.getMediaSize(ticket.getPrint().getMediaSize().getWidthMicrons(),
        ticket.getPrint().getMediaSize().getHeightMicrons());
    for (MediaSize size : params.getMediaSizes()) {
      if (size == mediaSize) {
        return ticket;
      }
    }
    Builder builder = ticket.toBuilder();
    builder.getPrintBuilder().getMediaSizeBuilder().setWidthMicrons(CDLABEL_WIDTH_MICRONS)
        .setHeightMicrons(CDLABEL_HEIGHT_MICRONS);
    return builder.build();
  }

  /**
   * Uses the plugin's DPI on both axes when it is non-zero, otherwise the DPI GcpDescHelper
   * derives for the ticket and resolution flag. The first PageOutputQuality item is then set to
   * Photographic; if there is none, nothing is added.
   */
  public static CloudJobTicket setDpiForCDPlugin(CloudJobTicket ticket, boolean highResolution,
      PluginPrintIntentActivity.PluginPrintParams params) {
    Builder builder = ticket.toBuilder();
    if (params.getDpi() != 0) {
      builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(params.getDpi()).setVerticalDpi(params.getDpi());
    } else {
      Point printDpi = GcpDescHelper.getPrintDPI(ticket, highResolution);
      builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(printDpi.x).setVerticalDpi(printDpi.y);
    }
    for (VendorTicketItem.Builder item : builder.getPrintBuilder().getVendorTicketItemBuilderList()) {
      if ("PageOutputQuality".equals(item.getId())) {
        item.setValue("Photographic");
        break;
      }
    }
    return requireNonNull(builder.build());
  }

  /**
   * Sets the DPI GcpDescHelper derives for a document ticket at the given resolution flag.
   */
  public static CloudJobTicket setDpiForNotPhoto(CloudJobTicket ticket, boolean highResolution) {
    Point printDpi = GcpDescHelper.getPrintDPI(requireNonNull(ticket), highResolution);
    Builder builder = ticket.toBuilder();
    builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(printDpi.x).setVerticalDpi(printDpi.y);
    return requireNonNull(builder.build());
  }

  /**
   * Same as setDpiForNotPhoto but uses the photo DPI lookup.
   */
  public static CloudJobTicket setDpiForPhoto(CloudJobTicket ticket, boolean highResolution) {
    Point photoPrintDpi = GcpDescHelper.getPhotoPrintDPI(requireNonNull(ticket), highResolution);
    Builder builder = ticket.toBuilder();
    builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(photoPrintDpi.x).setVerticalDpi(photoPrintDpi.y);
    return requireNonNull(builder.build());
  }

  /**
   * Forces GROW_TO_PAGE fitting, whatever fit mode the ticket had.
   */
  public static CloudJobTicket setFitForPhotoPrint(CloudJobTicket ticket) {
    Builder builder = ticket.toBuilder();
    builder.getPrintBuilder().getFitToPageBuilder().setType(CDD.FitToPage.Type.GROW_TO_PAGE);
    return requireNonNull(builder.build());
  }

  /**
   * Copies both the media size and the margins from oldTicket so the two stay paired; copying only
   * the size could leave zero margins on a size where they were not chosen.
   */
  public static CloudJobTicket setOldPaperSizeToNewTicket(CloudJobTicket ticket, CloudJobTicket oldTicket) {
    MediaSizeTicketItem mediaSize = oldTicket.getPrint().getMediaSize();
    Builder builder = ticket.toBuilder();
    builder.getPrintBuilder().getMediaSizeBuilder().setWidthMicrons(mediaSize.getWidthMicrons())
        .setHeightMicrons(mediaSize.getHeightMicrons());
    ticket = requireNonNull(builder.build());
    builder = ticket.toBuilder();
    builder.getPrintBuilder().setMargins(MarginsTicketItem.newBuilder(oldTicket.getPrint().getMargins()).build());
    return requireNonNull(builder.build());
  }

  /**
   * Fills in type and vendor id from defaultTicket only when the ticket's colour has no type set;
   * an existing colour is never overwritten.
   */
  public static CloudJobTicket setPluginDefaultColor(CloudJobTicket ticket, CloudJobTicket defaultTicket) {
    if (!ticket.getPrint().getColor().hasType()) {
      Builder builder = ticket.toBuilder();
      builder.getPrintBuilder().getColorBuilder().setType(defaultTicket.getPrint().getColor().getType())
          .setVendorId(defaultTicket.getPrint().getColor().getVendorId());
      ticket = requireNonNull(builder.build());
    }
    return ticket;
  }

  /**
   * Applies plugin print parameters to the ticket: each category takes the first requested value
   * that the CDD section supports, in the order the plugin listed them, and leaves the ticket's
   * value when none is supported. Zero DPI or copies means no change, and the CD label MIME type
   * adds its own size and margin rules.
   */
  public static CloudJobTicket setPluginParams(CloudJobTicket ticket, PrinterDescriptionSection section,
      PluginPrintIntentActivity.PluginPrintParams params, String mimeType) {
    Builder builder = ticket.toBuilder();

    //mediaSize: 指定された順に、CDDで使える最初のサイズを採用する
    boolean mediaSizeFound = false;
    for (MediaSize size : params.getMediaSizes()) {
      int width = 0;
      int height = 0;
      // For the CD label MIME type, CDLabel is accepted without checking the CDD and uses the
      // 120000-micron square.
      if ("application/vnd.brother-ipsplugin-cdlabel".equals(mimeType) && size == MediaSize.CDLabel) {
        width = CDLABEL_WIDTH_MICRONS;
        height = CDLABEL_HEIGHT_MICRONS;
        mediaSizeFound = true;
      } else {
        // Other sizes must map from some CDD option's dimensions; the option's own micron values
        // are written, not a size table's.
        for (CDD.MediaSize.Option option : section.getMediaSize().getOptionList()) {
          if (size == GcpDescHelper.getMediaSize(option.getWidthMicrons(), option.getHeightMicrons())) {
            width = option.getWidthMicrons();
            height = option.getHeightMicrons();
            mediaSizeFound = true;
            break;
          }
        }
      }
      if (mediaSizeFound) {
        builder.getPrintBuilder().getMediaSizeBuilder().setWidthMicrons(width).setHeightMicrons(height);
        break;
      }
    }

    //dpi
    if (params.getDpi() != 0) {
      // A plugin DPI sets both axes, and the first PageOutputQuality item becomes Photographic to
      // go with it.
      builder.getPrintBuilder().getDpiBuilder().setHorizontalDpi(params.getDpi()).setVerticalDpi(params.getDpi());
      for (VendorTicketItem.Builder item : builder.getPrintBuilder().getVendorTicketItemBuilderList()) {
        if ("PageOutputQuality".equals(item.getId())) {
          item.setValue("Photographic");
          break;
        }
      }
    }

    //copies
    if (params.getCopies() != 0) {
      // Zero means the plugin did not request a count, so the ticket keeps its copies.
      builder.getPrintBuilder().getCopiesBuilder().setCopies(params.getCopies());
    }

    //margins
    for (PrintMargin margin : params.getMargins()) {
      // A requested margin is supported when some CDD margin option classifies to it through
      // cddMarginsToMargin, i.e. all-zero options support Borderless and any other support Normal.
      boolean supported = false;
      for (CDD.Margins.Option option : section.getMargins().getOptionList()) {
        if (margin == cddMarginsToMargin(option.getLeftMicrons(), option.getTopMicrons(),
            option.getRightMicrons(), option.getBottomMicrons())) {
          supported = true;
          break;
        }
      }
      if (!supported) {
        continue;
      }
      // Borderless writes zero on every side and Normal writes 3000 microns; the first supported
      // entry is applied and the loop stops.
      switch (margin) {
        case Borderless:
          builder.getPrintBuilder().getMarginsBuilder().setBottomMicrons(0).setLeftMicrons(0)
              .setRightMicrons(0).setTopMicrons(0);
          break;
        case Normal:
          builder.getPrintBuilder().getMarginsBuilder().setBottomMicrons(3000).setLeftMicrons(3000)
              .setRightMicrons(3000).setTopMicrons(3000);
          break;
        default:
          break;
      }
      break;
    }

    // CDラベルでサイズ指定が使えない場合はフチなしにしない
    if ("application/vnd.brother-ipsplugin-cdlabel".equals(mimeType)) {
      // Reads the margins as set so far, including ones the ticket already had before this call.
      MarginsTicketItem.Builder marginsBuilder = builder.getPrintBuilder().getMarginsBuilder();
      PrintMargin margin = cddMarginsToMargin(marginsBuilder.getLeftMicrons(), marginsBuilder.getTopMicrons(),
          marginsBuilder.getRightMicrons(), marginsBuilder.getBottomMicrons());
      // For a CD label job whose requested size was not found in the CDD, borderless margins are
      // reset to 3000 microns on each side.
      if (!mediaSizeFound && margin == PrintMargin.Borderless) {
        builder.getPrintBuilder().getMarginsBuilder().setBottomMicrons(3000).setLeftMicrons(3000)
            .setRightMicrons(3000).setTopMicrons(3000);
      }
    }

    //media type
    for (PrintMediaType type : params.getMediaTypes()) {
      // The PageMediaType item and capability are looked up again for each requested type, and
      // nothing changes unless the ticket already has that item.
      VendorTicketItem.Builder mediaTypeItem = null;
      for (VendorTicketItem.Builder item : builder.getPrintBuilder().getVendorTicketItemBuilderList()) {
        if (item.getId().equals("PageMediaType")) {
          mediaTypeItem = item;
          break;
        }
      }
      VendorCapability mediaTypeCapability = null;
      for (VendorCapability capability : section.getVendorCapabilityList()) {
        if (capability.getId().equals("PageMediaType")) {
          mediaTypeCapability = capability;
          break;
        }
      }
      // Example: requested types Photographic then Plain, with a CDD listing only Plain, skip
      // Photographic and set the item to "Plain".
      if (mediaTypeItem != null && mediaTypeCapability != null) {
        boolean supported = false;
        for (CDD.SelectCapability.Option option : mediaTypeCapability.getSelectCap().getOptionList()) {
          if (cddMediaTypeToMediaType(option.getValue()) == type) {
            supported = true;
            break;
          }
        }
        if (!supported) {
          continue;
        }
        switch (type) {
          case InkjetPaper:
            mediaTypeItem.setValue("Inkjet");
            break;
          case Plain:
            mediaTypeItem.setValue("Plain");
            break;
          case Photographic:
            mediaTypeItem.setValue("PhotographicGlossy");
            break;
          default:
            break;
        }
        break;
      }
    }

    //duplex
    for (Duplex duplex : params.getDuplexes()) {
      // Duplex support is tested by mapping each CDD option through cddDuplexToDuplex; the first
      // supported requested value is written.
      boolean supported = false;
      for (CDD.Duplex.Option option : section.getDuplex().getOptionList()) {
        if (cddDuplexToDuplex(option.getType()) == duplex) {
          supported = true;
          break;
        }
      }
      if (!supported) {
        continue;
      }
      switch (duplex) {
        case Simplex:
          builder.getPrintBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.NO_DUPLEX);
          break;
        case FlipOnLongEdge:
          builder.getPrintBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.LONG_EDGE);
          break;
        case FlipOnShortEdge:
          builder.getPrintBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.SHORT_EDGE);
          break;
        default:
          builder.getPrintBuilder().getDuplexBuilder().setType(CDD.Duplex.Type.NO_DUPLEX);
          break;
      }
      break;
    }

    //color
    for (ColorProcessing processing : params.getColors()) {
      // Colour support maps CDD types through cddColorToColor, so any custom or standard colour
      // option supports FullColor; Grayscale is then written as standard monochrome.
      boolean supported = false;
      for (CDD.Color.Option option : section.getColor().getOptionList()) {
        if (cddColorToColor(option.getType()) == processing) {
          supported = true;
          break;
        }
      }
      if (!supported) {
        continue;
      }
      switch (processing) {
        case Grayscale:
        case BlackAndWhite:
          builder.getPrintBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_MONOCHROME);
          break;
        case FullColor:
          builder.getPrintBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_COLOR);
          break;
        default:
          builder.getPrintBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_COLOR);
          break;
      }
      break;
    }

    // Writes "true" or "false" into the first existing CDLabelCopy item; a ticket without one gets
    // no item.
    for (VendorTicketItem.Builder item : builder.getPrintBuilder().getVendorTicketItemBuilderList()) {
      if ("CDLabelCopy".equals(item.getId())) {
        item.setValue(String.valueOf(params.isCdLabelCopy()));
        break;
      }
    }
    return builder.build();
  }

  /**
   * Applies plugin scan parameters to the scan section: the CDLabelCopy item is added, set or
   * removed to follow the CD label flag, the first requested size the CDD offers is used, and the
   * first mode sets colour type and vendor id.
   */
  public static CloudJobTicket setPluginParams(CloudJobTicket ticket, ScannerDescriptionSection section,
      PluginScanIntentActivity.PluginScanParams params) {
    Builder builder = ticket.toBuilder();
    VendorTicketItem.Builder cdLabelCopyItem = null;
    for (VendorTicketItem.Builder item : builder.getScanBuilder().getVendorTicketItemBuilderList()) {
      if ("CDLabelCopy".equals(item.getId())) {
        cdLabelCopyItem = item;
        break;
      }
    }
    // The item is added as "true" when missing, set to "true" when present, and removed when
    // scanning is not for a CD label; missing and not needed leaves the ticket alone.
    if (cdLabelCopyItem == null && params.isCdLabelScan()) {
      VendorTicketItem item = VendorTicketItem.newBuilder().setId("CDLabelCopy")
          .setValue(String.valueOf(true)).build();
      builder.getScanBuilder().addVendorTicketItem(item);
    } else if (cdLabelCopyItem != null && params.isCdLabelScan()) {
      cdLabelCopyItem.setValue(String.valueOf(true));
    } else if (cdLabelCopyItem != null && !params.isCdLabelScan()) {
      int indexOf = builder.getScanBuilder().getVendorTicketItemBuilderList().indexOf(cdLabelCopyItem);
      if (indexOf > -1) {
        builder.getScanBuilder().removeVendorTicketItem(indexOf);
      }
    }

    // Sizes are tried in the plugin's order, and the first one matching a CDD option's dimensions
    // is written with that option's micron values.
    for (MediaSize size : params.getMediaSizes()) {
      boolean found = false;
      int width = 0;
      int height = 0;
      for (CDD.MediaSize.Option option : section.getSize().getOptionList()) {
        if (size == GcpDescHelper.getMediaSize(option.getWidthMicrons(), option.getHeightMicrons())) {
          width = option.getWidthMicrons();
          height = option.getHeightMicrons();
          found = true;
          break;
        }
      }
      if (found) {
        builder.getScanBuilder().getMediaSizeBuilder().setWidthMicrons(width).setHeightMicrons(height);
        break;
      }
    }

    if (params.getMode().length > 0) {
      // Only the first requested mode is used; an unrecognised mode string leaves the scan colour
      // unchanged.
      String mode = params.getMode()[0];
      if ("color".equals(mode)) {
        builder.getScanBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_COLOR).setVendorId("Color");
      } else if ("fastcolor".equals(mode)) {
        builder.getScanBuilder().getColorBuilder().setType(CDD.Color.Type.CUSTOM_COLOR).setVendorId("FastColor");
      } else if ("mono".equals(mode)) {
        builder.getScanBuilder().getColorBuilder().setType(CDD.Color.Type.STANDARD_MONOCHROME)
            .setVendorId("Monochrome");
      }
    }
    return builder.build();
  }

  /**
   * Compares the two tickets through the equality of the virtual-printer parameter objects built
   * from them, so only the fields those objects use count.
   */
  public static boolean vpParamsEquals(CloudJobTicket ticket1, CloudJobTicket ticket2) {
    return new PipedVirtualPrinter.Params(ticket1).equals(new PipedVirtualPrinter.Params(ticket2));
  }

}
